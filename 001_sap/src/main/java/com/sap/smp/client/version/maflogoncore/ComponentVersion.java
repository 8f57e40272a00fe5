/*
 * Reports fixed build metadata through static string getters, and getAllInfo joins every field
 * into one labelled, bracketed line; nothing is stored, so the calls need no order.
 */
package com.sap.smp.client.version.maflogoncore;

public final class ComponentVersion {
	public static final String getGroup() { return "com.sap.mobile.maf.tools.android"; }
	public static final String getArtifact() { return "maflogoncore"; }
	public static final String getVersion() { return "1.213.4"; }
	public static final String getBuildTime() { return "2016-09-15 14:03"; }
	public static final String getGitCommit() { return "d6587dd3e22ccba506385d87ead542c43b5f5ad4"; }
	public static final String getGitBranch() { return "origin/rel-1.213"; }
	
	/**
	 * The values here are literals rather than calls to the getters, so a change to any getter
	 * needs a matching edit here.
	 */
	public static final String getAllInfo() {
		return "[group: com.sap.mobile.maf.tools.android]" + " [artifact: maflogoncore]" + " [version: 1.213.4]" + " [buildTime: 2016-09-15 14:03]" + " [gitCommit: d6587dd3e22ccba506385d87ead542c43b5f5ad4]" + " [gitBranch: origin/rel-1.213]";
	}

}
