/*
 * Singleton logger that filters messages by an on/off switch and by an effective level, then hands
 * them to MAFLogger. Ordinary messages go through the log overloads, and forceLog skips both
 * filters. Method tracing uses pairs of calls: logEntering stores a message body under a fresh id
 * and returns that id, and logExiting takes the id back, removes the body and reuses its text.
 */
package com.sap.maf.ext;

import com.sap.maf.utilities.logger.MAFLogger;

import java.util.HashMap;
import java.util.Map;

public class MAFExtensibilityLogger {

	static MAFExtensibilityLogger self = new MAFExtensibilityLogger();
	private static final String _MAF_LOGGER_TAG = "MAFExt.Core.Logging." + MAFExtensibilityLogger.class.getSimpleName();

	final static long INTERNAL_LOGGING_ERROR = 0x01;
	final static long INITIALIZATION_ERROR_NO_ERROR_LISTENER = 0x02;
	final static long REQUEST_FAILED_ERROR = 0x0B;
	final static long UNHANDLED_UITHREAD_ERROR = 0x14;
	/**
	 * Names for levels 0 to 7, used only to print the level in setMinLogLevel. Levels 0 and 1 keep
	 * their digits "0" and "1", and levels of 8 or more are printed as plain numbers.
	 */
	private static final String[] LogLevelString = new String[8];
	static {
		for (int i = 0; i <= 7; ++i) {
			LogLevelString[i] = Integer.toString(i);
		}
		LogLevelString[7] = "ASSERT";
		LogLevelString[6] = "ERROR";
		LogLevelString[5] = "WARNING";
		LogLevelString[4] = "INFO";
		LogLevelString[3] = "DEBUG";
		LogLevelString[2] = "VERBOSE";
	}

	private boolean logMethodBoundaries = true;
	private boolean logForExtensibility = true;
	private int minLogLevel = 4;

	/**
	 * Entries are added by logEntering and removed by logExiting. An entry stays only while its
	 * exit call has not yet run.
	 */
	private Map<Long, StringBuffer> boundaryMessageBody = new HashMap<Long, StringBuffer>();
	/**
	 * Next tracing id. It starts at 1000, so a real id is never -1 and can never clash with the
	 * "not logged" return value.
	 */
	long lId = 1000;

	private MAFExtensibilityLogger() {
		// empty
	}

	public static MAFExtensibilityLogger getInstance() {
		return self;
	}

	public void setLogMethodBoundaries(boolean logMethodBoundaries) {
		if (logMethodBoundaries) {
			// Goes through the normal level check, so this notice only appears when logging is on
			// and the effective level is 3 or lower.
			log(3, _MAF_LOGGER_TAG, "Logging method enerting end exiting is now turned ON");
		} else {
			log(3, _MAF_LOGGER_TAG, "Logging method enerting end exiting is now turned OFF");
		}
		this.logMethodBoundaries = logMethodBoundaries;
	}

	public void setLoggingEnabled(boolean logForExtensibility) {
		if (logForExtensibility) {
			// Forced, so the notice appears even when logging is being turned off. It is written
			// before the flag changes.
			log(4, true, _MAF_LOGGER_TAG, null, -1l, "MAF Extensibility logging is now turned ON");
		} else {
			log(4, true, _MAF_LOGGER_TAG, null, -1l, "MAF Extensibility logging is now turned OFF");
		}
		this.logForExtensibility = logForExtensibility;
	}

	public void setMinLogLevel(int minLogLevel) {

		if (logForExtensibility) {
			// Example: setMinLogLevel(6) prints "MAF Extensibility log level is now: ERROR", and
			// setMinLogLevel(9) prints "...: 9".
			log(4, true, _MAF_LOGGER_TAG, null, -1l, "MAF Extensibility log level is now: ",
					(minLogLevel < LogLevelString.length) ? LogLevelString[minLogLevel] : Integer.toString(minLogLevel));
		}
		this.minLogLevel = minLogLevel;
	}

	public long logEntering(String tag, String methodName, String... parameterNames) {
		// Tracing is verbose only. It returns -1 unless both flags are on and the effective level
		// is 2 or lower.
		if (!logMethodBoundaries || !logForExtensibility || getLogLevel() > 2) {
			return -1;
		}

		StringBuffer logMessageBody = new StringBuffer(" (");
		logMessageBody.append(lId);
		logMessageBody.append(") '");
		logMessageBody.append(methodName);
		logMessageBody.append("' with parameters ");
		logMessageBody.append("(");

		for (String parameterName : parameterNames) {
			logMessageBody.append(parameterName);
			logMessageBody.append(",");
		}
		// drop the trailing separator
		if (parameterNames.length > 0) {
			// Example: parameters ("a","b") produce " (1000) 'm' with parameters (a,b)". With no
			// parameters the result is "()".
			logMessageBody.setLength(logMessageBody.length() - 1);
		}
		logMessageBody.append(")");
		boundaryMessageBody.put(lId, logMessageBody);

		StringBuffer logMessage = new StringBuffer("Entering");
		logMessage.append(logMessageBody);
		MAFLogger.v(tag, logMessage.toString());

		// Returns the current id and then increments it, so the next call gets 1001.
		return lId++;
	}

	public void logExiting(String tag, long enteringId) {
		// The body is removed before the filter check, so the map does not grow when exit logging
		// is off.
		StringBuffer logMessageBody = boundaryMessageBody.remove(enteringId);
		if (logMethodBoundaries && logForExtensibility && getLogLevel() <= 2) {

			StringBuffer logMessage = new StringBuffer("Exiting");
			if (logMessageBody != null) {
				logMessage.append(logMessageBody);
				MAFLogger.v(tag, logMessage.toString());
			} else {
				// No stored body, for example id -1 after logging was turned on between the two
				// calls. A bare "Exiting" is logged, followed by a warning with issue id 1.
				MAFLogger.d(tag, logMessage.toString());
				log(5, _MAF_LOGGER_TAG, null,
						INTERNAL_LOGGING_ERROR,
						"Method exiting log can not be generated. Invalid enetring id. Search log for methods with 'Entering...' log but without 'Exiting...' log");

			}
		}
	}

	public void log(int logLevel, String tag, String... logMessageParts) {
		log(logLevel, tag, null, -1, logMessageParts);
	}

	public void log(int logLevel, String tag, Throwable throwable, long issueId, String... logMessageParts) {
		log(logLevel, false, tag, throwable, issueId, logMessageParts);
	}

	public void log(int logLevel, boolean forceLog, String tag, Throwable throwable, long issueId, String... logMessageParts) {

		// forceLog bypasses both the enabled flag and the level filter.
		if (!forceLog && (!logForExtensibility || getLogLevel() > logLevel))
			return;

		StringBuffer logMessage = new StringBuffer();

		// A non-negative issue id becomes a prefix. For example, REQUEST_FAILED_ERROR gives "11: "
		// followed by the parts joined with no separator.
		if (issueId >= 0) {
			logMessage.append(issueId);
			logMessage.append(": ");
		}

		for (String logMessagePart : logMessageParts) {
			logMessage.append(logMessagePart);
		}

		MAFLogger.log(logLevel, tag, logMessage.toString(), throwable, null);
	}

	private int getLogLevel() {
		// A higher number is stricter, so the stricter of the global and local levels wins.
		// Example: a global level of 3 with minLogLevel 4 gives 4, so log(3,...) is dropped.
		return Math.max(MAFLogger.getLogLevel(), minLogLevel);
	}
}
