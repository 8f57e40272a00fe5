/*
 * Exposes fixed identifying metadata for this component through static getters that each return a
 * constant string, and getAllInfo packs the same six values into one string of bracketed
 * label-value pairs.
 */
package com.sap.smp.client.version.maflocaleawarecontrols;

public final class ComponentVersion {
  public static final String getGroup() {
  	return "com.sap.mobile.maf.ui.android";
  }
  
  public static final String getArtifact() {
  	return "maflocaleawarecontrols";
  }
  
  public static final String getVersion() {
  	return "1.211.0";
  }
  
  public static final String getBuildTime() {
  	return "2016-01-25 23:34";
  }
  
  public static final String getGitCommit() {
  	return "8e9665a93df477d1e820450c576235d01664d7e4";
  }
  
  public static final String getGitBranch() {
  	return "rel-1.211";
  }
  
  /**
   * This literal is not built from the other getters, so changing any single value also means
   * editing it here.
   */
  public static final String getAllInfo() {
  	return "[group: com.sap.mobile.maf.ui.android] [artifact: maflocaleawarecontrols] [version: 1.211.0] [buildTime: 2016-01-25 23:34] [gitCommit: 8e9665a93df477d1e820450c576235d01664d7e4] [gitBranch: rel-1.211]";
  }
}
