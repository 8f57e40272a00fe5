/*
 * Fixed identification strings for the settings-screen component, returned one field per getter.
 * getAllInfo joins all six fields in a single bracketed string, which the style helper logs when
 * it loads.
 */
package com.sap.smp.client.version.mafsettingscreen;

public final class ComponentVersion {

	public static final String getGroup() {
		return "com.sap.smp.sdk.android";
	}

	public static final String getArtifact() {
		return "MAFSettingScreen";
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

	public static final String getGitBranch() {
		return "n/a";
	}

	public static final String getAllInfo()
	{
		// This is a separate literal, so it must be edited together with the individual getters.
		return "[group: com.sap.smp.sdk.android] [artifact: MAFSettingScreen] [version: 3.15.0] [buildTime: 2017:05:12:12:14] [gitCommit: 8a701b3520b54c1d4cb192fc408bbfec8a48682b] [gitBranch: n/a]";
	}
}
