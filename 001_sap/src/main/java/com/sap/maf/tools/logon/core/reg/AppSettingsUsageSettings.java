/*
 * Immutable holder of three client-usage settings from app settings: whether app-specific usage
 * keys are on, whether usage reports are collected, and the maximum connection wait time for
 * usage. The constructor sets all three once, and the getters only read them.
 */
package com.sap.maf.tools.logon.core.reg;

/**
 * The client usage settings from app settings.
 */
public class AppSettingsUsageSettings {

	private final boolean enableAppSpecificClientUsageKeys;
	private final boolean collectClientUsageReports;
	private final int maxConnectionWaitTimeForClientUsage;

	public AppSettingsUsageSettings(boolean enableAppSpecificClientUsageKeys, boolean collectClientUsageReports,
			int maxConnectionWaitTimeForClientUsage) {
		this.enableAppSpecificClientUsageKeys = enableAppSpecificClientUsageKeys;
		this.collectClientUsageReports = collectClientUsageReports;
		this.maxConnectionWaitTimeForClientUsage = maxConnectionWaitTimeForClientUsage;
	}

	public boolean isEnableAppSpecificClientUsageKeys() {
		return enableAppSpecificClientUsageKeys;
	}

	public boolean isCollectClientUsageReports() {
		return collectClientUsageReports;
	}

	public int getMaxConnectionWaitTimeForClientUsage() {
		return maxConnectionWaitTimeForClientUsage;
	}
}
