package com.sap.smp.client.version.maflogger;

/** 
 * <p>
 * Class representing current component's version.
 * </p>
 * 
 */
public final class ComponentVersion {

	/**
	 * Group id
	 * 
	 * @default com.sap.smp.sdk.android
	 * 
	 */
	public static final String getGroup() {
		return "com.sap.smp.sdk.android";
	}

	/**
	 * Artifactid
	 * 
	 * @default MAFLogger
	 * 
	 */
	public static final String getArtifact() {
		return "MAFLogger";
	}

	/**
	 * Version
	 * 
	 * @default 3.16.17
	 * 
	 */
	public static final String getVersion() {
		return "3.16.17";
	}

	/**
	 * Build time
	 * 
	 * @default 2018:12:14:08:54
	 * 
	 */
	public static final String getBuildTime() {
		// The fields are separated by colons, not in an ISO format, so parse by splitting on ':'
		// rather than with a standard date parser.
		return "2018:12:14:08:54";
	}

	/**
	 * Git commit
	 * 
	 * @default 4f41d7e06f332d1b0cfbd4513bcb533538530faf
	 * 
	 */
	public static final String getGitCommit() {
		return "4f41d7e06f332d1b0cfbd4513bcb533538530faf";
	}

	/**
	 * Git branch
	 * 
	 * @default n/a
	 * 
	 */
	public static final String getGitBranch() {
		return "n/a";
	}
	
	/**
	 * Version info
	 * 
	 */
	public static final String getAllInfo() {
		String version;
		
		// This literal repeats each getter's value instead of calling the getters, so any value
		// edited above must also be edited here or the two will disagree.
		version = "[group: com.sap.smp.sdk.android] [artifact: MAFLogger]"
				+ " [version: 3.16.17] [buildTime: 2018:12:14:08:54]"
				+ " [gitCommit: 4f41d7e06f332d1b0cfbd4513bcb533538530faf] [gitBranch: n/a]";

		return version;
	}

}
