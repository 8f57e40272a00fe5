/*
 * Returns fixed build identification strings for the logon UI component, one constant per getter.
 */
package com.sap.smp.client.version.maflogonui;

public final class ComponentVersion {

	public static final String getGroup(){
		return "com.sap.smp.sdk.android";
	}

	public static final String getArtifact(){
		return "MAFLogonUI";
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
	 * Repeats the literals instead of calling the getters above, so changing one getter's value
	 * also needs the same change here.
	 */
	public static final String getAllInfo(){
		return "[group: com.sap.smp.sdk.android] [artifact: MAFLogonUI] [version: 3.15.0] [buildTime: 2017:05:12:12:14] [gitCommit: 8a701b3520b54c1d4cb192fc408bbfec8a48682b] [gitBranch: n/a]";
	}
}
