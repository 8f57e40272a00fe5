/*
 * Stand-in for the supportability library's ClientLogLevel (an outside library that cannot be had
 * here): the levels of a ClientLogger, lowest first.
 */
package com.sap.smp.client.supportability;

import android.util.Log;

public enum ClientLogLevel {
	DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR);

	final int priority;

	ClientLogLevel(int priority) {
		this.priority = priority;
	}

	/** True when a logger set to the given level writes entries of this level. */
	public boolean isEnabled(ClientLogLevel loggerLevel) {
		return loggerLevel != null && compareTo(loggerLevel) >= 0;
	}
}
