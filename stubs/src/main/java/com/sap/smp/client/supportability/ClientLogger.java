/*
 * Stand-in for the supportability library's ClientLogger (an outside library that cannot be had
 * here): writes the entries at or above its level to android.util.Log under its id.
 */
package com.sap.smp.client.supportability;

import android.util.Log;

public class ClientLogger {

	private final String id;
	private volatile ClientLogLevel logLevel = ClientLogLevel.INFO;

	ClientLogger(String id) {
		this.id = id;
	}

	public ClientLogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(ClientLogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public void log(ClientLogLevel level, String message) {
		log(level, message, null);
	}

	public void log(ClientLogLevel level, String message, Throwable throwable) {
		if (level.isEnabled(logLevel)) {
			Log.println(level.priority, id, throwable == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(throwable));
		}
	}

	public void logDebug(String message) {
		log(ClientLogLevel.DEBUG, message, null);
	}

	public void logInfo(String message) {
		log(ClientLogLevel.INFO, message, null);
	}

	public void logWarning(String message) {
		log(ClientLogLevel.WARNING, message, null);
	}

	public void logError(String message) {
		log(ClientLogLevel.ERROR, message, null);
	}

	public void logError(String message, Throwable throwable) {
		log(ClientLogLevel.ERROR, message, throwable);
	}
}
