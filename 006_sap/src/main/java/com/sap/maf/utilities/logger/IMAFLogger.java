/*
 * Declares the logging calls that MAFLogger forwards to its chosen implementation. There are
 * per-level calls by tag and message, some also taking a Throwable, plus a general log call that
 * takes the level as a number. Two queries, canLog and getLogLevel, report whether and at which
 * level logging happens.
 */
package com.sap.maf.utilities.logger;

/**
 * A logger that MAFLogger hands its calls to. Log levels follow android.util.Log (3 = DEBUG,
 * 4 = INFO, 5 = WARN, 6 = ERROR).
 */
public interface IMAFLogger {

	boolean canLog();

	int getLogLevel();

	void p(String tag, String message);

	void d(String tag, String message);

	void d(String tag, String message, Throwable thr);

	void e(String tag, String message);

	void e(String tag, String message, Throwable thr);

	void i(String tag, String message);

	void i(String tag, String message, Throwable thr);

	void v(String tag, String message);

	void w(String tag, String message);

	void w(String tag, String message, Throwable thr);

	void wtf(String tag, String message);

	void log(int logLevel, String tag, String message, Throwable thr, String location);

	Object getSDMLoggerAsObject();
}
