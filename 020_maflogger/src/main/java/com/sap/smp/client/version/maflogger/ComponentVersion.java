package com.sap.smp.client.version.maflogger;

/**
 * Class containing version info.
 */
public final class ComponentVersion {

   /**
    * Gets component group.
    *
    * @return component group.
    */
   public static final String getGroup() {
      return "com.sap.smp.sdk.android";
   }

   /**
    * Gets component artifact.
    *
    * @return component artifact.
    */
   public static final String getArtifact() {
     return "MAFLogger";
   }

   /**
    * Gets component version.
    *
    * @return component version.
    */
   public static final String getVersion() {
      return "3.15.0";
   }

   /**
    * Gets component build time.
    *
    * @return component build time.
    */
   public static final String getBuildTime() {
      return "2017:05:12:12:14";
   }

   /**
    * Gets component commit hash.
    *
    * @return component commit hash.
    */
   public static final String getGitCommit() {
      return "8a701b3520b54c1d4cb192fc408bbfec8a48682b";
   }

   /**
    * Gets component git branch.
    *
    * @return component git branch.
    */
   public static final String getGitBranch() {
      // Returns literal placeholder text, never null, so callers can concatenate or print it
      // without a null check.
      return "n/a";
   }

   /**
   * Gets all the version information for the component.
   *
   * @return all the version information for the component.
   */
   public static final String getAllInfo() {
      // Each bracketed field repeats the literal returned by its getter above rather than calling
      // it, so any value changed in a getter must be changed here too. Otherwise this combined
      // string and the individual getters will disagree.
      return "[group: com.sap.smp.sdk.android]"
         + " [artifact: MAFLogger]"
         + " [version: 3.15.0]"
         + " [buildTime: 2017:05:12:12:14]"
         + " [gitCommit: 8a701b3520b54c1d4cb192fc408bbfec8a48682b]"
         + " [gitBranch: n/a]";
   }
}
