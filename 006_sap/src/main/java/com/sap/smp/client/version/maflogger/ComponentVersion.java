/*
 * Exposes fixed build metadata for the logger artifact through static getters, each returning a
 * string literal with nothing computed at run time.
 */
package com.sap.smp.client.version.maflogger;

final public class ComponentVersion {

    public static final String getGroup() {
        return "com.sap.mobile.maf.tools.android";
    }

    public static final String getArtifact() {
        return "maflogger";
    }

    public static final String getVersion() {
        return "1.213.4";
    }

    public static final String getBuildTime() {
        return "2016-09-15 13:51";
    }

    public static final String getGitCommit() {
        return "904d8e67de4dd7d092d85f63d767d153f75dc741";
    }

    public static final String getGitBranch() {
        return "origin/rel-1.213";
    }

    /**
     * Returns every field in one bracketed string, but as its own literal, so editing any single
     * getter leaves this text stale unless it is changed too.
     */
    public static final String getAllInfo() {
        return "[group: com.sap.mobile.maf.tools.android] [artifact: maflogger] [version: 1.213.4] [buildTime: 2016-09-15 13:51] [gitCommit: 904d8e67de4dd7d092d85f63d767d153f75dc741] [gitBranch: origin/rel-1.213]";
    }
}
