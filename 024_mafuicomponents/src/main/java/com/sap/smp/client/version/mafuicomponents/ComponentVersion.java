/*
 * Reports fixed build metadata for the component as string constants, and getAllInfo joins all six
 * values into one labelled line.
 */
package com.sap.smp.client.version.mafuicomponents;

public final class ComponentVersion {

    public static final String getGroup(){
        return "com.sap.smp.sdk.android";
    }

    public static final String getArtifact(){
        return "MAFUIComponents";
    }

    public static final String getVersion(){
        return "3.15.0";
    }

    public static final String getBuildTime(){
        return "2017:05:12:12:14";
    }

    public static final String getGitCommit(){
        return "8a701b3520b54c1d4cb192fc408bbfec8a48682b";
    }

    public static final String getGitBranch(){
        return "n/a";
    }

    /**
     * Calls each getter rather than repeating the literals, so this line always matches the single
     * values; each field is written as "[label: value]", with a space between fields.
     */
    public static final String getAllInfo(){
        return "[group: " + getGroup()
                 + "] [artifact: " + getArtifact()
                 + "] [version: " + getVersion()
                 + "] [buildTime: " + getBuildTime()
                 + "] [gitCommit: " + getGitCommit()
                 + "] [gitBranch: " + getGitBranch()
                 + "]";
    }
}
