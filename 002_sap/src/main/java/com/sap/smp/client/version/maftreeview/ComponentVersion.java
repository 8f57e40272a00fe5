package com.sap.smp.client.version.maftreeview;

/**
 * The ComponentVersion class enables retrieval of the Component version and its Git commit information.
 */
@SuppressWarnings("all")
public final class ComponentVersion {

    /**
     * The Maven group which the Component belongs to
     */
    public static final String getGroup() {
        return "com.sap.mobile.maf.ui.android";
    }

    /**
     * The Maven artifact name of the Component
     */
    public static final String getArtifact() {
        return "maftreeview";
    }

    /**
     * The Maven version of the Component
     */
    public static final String getVersion() {
        return "1.211.0";
    }

    /**
     * The timestamp when the Component was built
     */
    public static final String getBuildTime() {
        // Plain text at minute precision with no time zone offset.
        return "2016-01-25 23:34";
    }
    
    /**
     * The hash of the Git commit used to build the Component
     */
    public static final String getGitCommit() {
        // The full 40-character hash rather than an abbreviated one.
        return "8e9665a93df477d1e820450c576235d01664d7e4";
    }

    /**
     * The name of the Git branch used to build the Component
     */
    public static final String getGitBranch() {
        return "rel-1.211";
    }

	/**
	 * The Component version information as a single string 
	 */
    public static final String getAllInfo() {
    	// Built from the getters rather than repeating the literals, so a change to any getter
    	// appears here too. Each field is written as [name: value], separated by single spaces.
    	return "[group: " + getGroup() + "] [artifact: " + getArtifact() + "] [version: " + getVersion() + "] [buildTime: " + getBuildTime() + "] [gitCommit: " + getGitCommit() + "] [gitBranch: " + getGitBranch() + "]";
    }

}
