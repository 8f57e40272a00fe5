/*
 * Process-wide singleton holding a logging switch and an application context.
 * LogonCoreContext.getConnId reads the switch to choose between its ClientLogger and MAFLogger.
 */
package com.sap.maf.tools.logon.core;

import android.content.Context;

/**
 * Chooses where the logon core logs: through the supportability ClientLogger (when used) or
 * through MAFLogger (the default).
 */
public class MAFLogonCoreSupportabilitySettings {

	private static final MAFLogonCoreSupportabilitySettings INSTANCE = new MAFLogonCoreSupportabilitySettings();

	/**
	 * Volatile, so a switch made on one thread is seen by logging calls on other threads without
	 * locking.
	 */
	private volatile boolean usingSupportability;
	private volatile Context applicationContext;

	private MAFLogonCoreSupportabilitySettings() {
	}

	public static MAFLogonCoreSupportabilitySettings getInstance() {
		return INSTANCE;
	}

	/**
	 * @param useSupportability true to log through the supportability ClientLogger
	 * @param context a context of the application
	 */
	public void useSupportability(boolean useSupportability, Context context) {
		this.usingSupportability = useSupportability;
		// A null context keeps the previous one while the flag still changes. Keeping the
		// application context rather than the one passed avoids holding a shorter-lived context
		// such as an activity.
		if (context != null) {
			this.applicationContext = context.getApplicationContext();
		}
	}

	public boolean isUsingSupportability() {
		return usingSupportability;
	}

	/**
	 * @return the application context given to useSupportability, or null
	 */
	public Context getApplicationContext() {
		return applicationContext;
	}
}
