package com.sap.smp.client.version.maflogoncore;

/**
 This class provides the component version information as defined during build
 */

public final class ComponentVersion {
    /**
     * get the group name of this component.
     * @return group name
     */
    public static final String getGroup(){
        return "com.sap.smp.sdk.android";
    }

    /**
     * get the artifact name of this component.
     * @return artifact name
     */
    public static final String getArtifact(){
        return "MAFLogonCore";
    }

    /**
     * get the version of this component.
     * @return version name
     */
    public static final String getVersion(){
        return "3.16.9";
    }

    /**
     * get the time of this build.
     * @return build time
     */
    public static final String getBuildTime(){
        // The value is colon-separated year:month:day:hour:minute, not ISO 8601.
        return "2018:03:26:16:01";
    }

    /**
     * get the sha-1 of the Git commit
     * @return Git commit SHA-1 value
     */
    public static final String getGitCommit() {
        return "e2dabf15bea28a1523488f2caac96c52f1dc8d9f";
    }

    /**
     * get the branch name from which this component was built.
     * @return branch name, if available, otherwise 'n/a'
     */
    public static final String getGitBranch() {
        // Returns the literal "n/a" rather than null when no branch was recorded.
        return "n/a";
    }

    /**
     * get all component info
     * @return assembled component info (group, artifact, version, buildtime, git commit, git branch) in one string
     */
    public static final String getAllInfo(){
        // Each field is printed as "[name: value]" with one space between fields, e.g. "[group:
        // com.sap.smp.sdk.android] [artifact: MAFLogonCore] ...". Every getter returns a constant,
        // so the string is the same on every call.
        return "[group: " + getGroup()
                +"] [artifact: " + getArtifact()
                +"] [version: " + getVersion()
                +"] [buildTime: " + getBuildTime()
                +"] [gitCommit: " + getGitCommit()
                +"] [gitBranch: " + getGitBranch()
                +"]";
    }
}
