/*
 * Supplies fixed build metadata for this component through static getters, and getAllInfo joins
 * all six values into one labelled summary line.
 */
package com.sap.smp.client.version.maflogoncore;

public final class ComponentVersion {
    public static final String getGroup() {
        return "com.sap.smp.sdk.android";
    }

    public static final String getArtifact() {
        return "MAFLogonCore";
    }

    public static final String getVersion() {
        return "3.15.0";
    }

    public static final String getBuildTime() {
        return "2017:05:12:12:14";
    }

    public static final String getGitCommit() {
        return "8a701b3520b54c1d4cb192fc408bbfec8a48682b";
    }

    /**
     * Returns the literal n/a rather than null, so callers always get a string.
     */
    public static final String getGitBranch() {
        return "n/a";
    }

    /**
     * Calls each getter instead of repeating the literals, so changing a getter also changes this
     * line; bracketed fields are separated by single spaces.
     */
    public static final String getAllInfo() {
        return "[group: " + getGroup() + "] " +
                "[artifact: " + getArtifact() + "] " +
                "[version: " + getVersion() + "] " +
                "[buildTime: " + getBuildTime() + "] " +
                "[gitCommit: " + getGitCommit() + "] " +
                "[gitBranch: " + getGitBranch() + "]";
    }
}
