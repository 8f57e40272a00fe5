/*
 * Exposes fixed build identification strings through static getters, each returning a constant; no
 * state is kept and calls may come in any order.
 */
package com.sap.smp.client.version.mafcalendar;

public final class ComponentVersion {

    public final static String getGroup() {
        return "com.sap.mobile.maf.ui.android";
    }

    public final static String getArtifact() {
        return "mafcalendar";
    }

    public final static String getVersion() {
        return "1.211.0";
    }

    public final static String getBuildTime() {
        return "2016-01-25 23:34";
    }

    public final static String getGitCommit() {
        return "8e9665a93df477d1e820450c576235d01664d7e4";
    }

    public final static String getGitBranch() {
        return "rel-1.211";
    }

    /**
     * Repeats the six other getters' values as labeled bracketed pairs, but as its own literal, so
     * changing one getter leaves this string unchanged.
     */
    public final static String getAllInfo() {
        return "[group: com.sap.mobile.maf.ui.android] [artifact: mafcalendar] [version: 1.211.0] [buildTime: 2016-01-25 23:34] [gitCommit: 8e9665a93df477d1e820450c576235d01664d7e4] [gitBranch: rel-1.211]";
    }
}
