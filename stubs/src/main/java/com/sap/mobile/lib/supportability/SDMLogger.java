/*
 * Stand-in for the SDM logging library's SDMLogger (an outside library that cannot be had here).
 * Keeps the latest entries in memory and echoes them to android.util.Log. MAFSDMLoggerAdapter finds
 * its methods by reflection among the ones declared on this class, so each is declared here.
 */
package com.sap.mobile.lib.supportability;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class SDMLogger implements ILogger {

	private static final int MAX_ENTRIES = 1000;

	/** One logged line. */
	public static class LogEntry {
		private final long time;
		private final int level;
		private final String tag;
		private final String message;

		LogEntry(int level, String tag, String message) {
			this.time = System.currentTimeMillis();
			this.level = level;
			this.tag = tag;
			this.message = message;
		}

		@Override
		public String toString() {
			return new Date(time) + " " + "??VDIWEA".charAt(Math.min(level, 7)) + "/" + tag + ": " + message;
		}
	}

	private final ArrayDeque<LogEntry> entries = new ArrayDeque<LogEntry>();
	private int logLevel = Log.DEBUG;

	public boolean canLog() {
		return true;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public void log(int level, String tag, String message, Throwable thr, String location) {
		if (level < logLevel) {
			return;
		}
		String text = (location == null ? "" : location + " ") + message
				+ (thr == null ? "" : "\n" + Log.getStackTraceString(thr));
		Log.println(level, tag, text);
		synchronized (entries) {
			if (entries.size() == MAX_ENTRIES) {
				entries.removeFirst();
			}
			entries.addLast(new LogEntry(level, tag, text));
		}
	}

	public void p(String tag, String message) {
		log(Log.DEBUG, tag, message, null, null);
	}

	public void d(String tag, String message) {
		log(Log.DEBUG, tag, message, null, null);
	}

	public void d(String tag, String message, Throwable thr) {
		log(Log.DEBUG, tag, message, thr, null);
	}

	public void i(String tag, String message) {
		log(Log.INFO, tag, message, null, null);
	}

	public void i(String tag, String message, Throwable thr) {
		log(Log.INFO, tag, message, thr, null);
	}

	public void v(String tag, String message) {
		log(Log.VERBOSE, tag, message, null, null);
	}

	public void w(String tag, String message) {
		log(Log.WARN, tag, message, null, null);
	}

	public void w(String tag, String message, Throwable thr) {
		log(Log.WARN, tag, message, thr, null);
	}

	public void e(String tag, String message) {
		log(Log.ERROR, tag, message, null, null);
	}

	public void e(String tag, String message, Throwable thr) {
		log(Log.ERROR, tag, message, thr, null);
	}

	public void wtf(String tag, String message) {
		log(Log.ASSERT, tag, message, null, null);
	}

	/** The kept entries, oldest first. */
	public Enumeration<LogEntry> getLogElements() {
		synchronized (entries) {
			return new Vector<LogEntry>(entries).elements();
		}
	}
}
