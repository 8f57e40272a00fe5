/*
 * Stand-in for the SDM logging library's SDMLogger (an outside library that cannot be had here).
 * Keeps the latest entries in memory and echoes them to android.util.Log unless logToAndroid(false)
 * is set. MAFSDMLoggerAdapter finds its methods by reflection among the ones declared on this class,
 * so each is declared here.
 */
package com.sap.mobile.lib.supportability;

import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.Predicate;

public class SDMLogger implements ILogger {

	private static final int MAX_ENTRIES = 1000;

	/** One logged line. */
	public static class LogEntry {
		private final long time;
		private final int pid;
		private final int level;
		private final String tag;
		private final String message;

		LogEntry(int level, String tag, String message) {
			this.time = System.currentTimeMillis();
			this.pid = Process.myPid();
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
	private boolean toAndroid = true;
	private boolean fullLocation = true;
	private String header;

	public boolean canLog() {
		return true;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public boolean logsToAndroid() {
		return toAndroid;
	}

	public void logToAndroid(boolean toAndroid) {
		this.toAndroid = toAndroid;
	}

	/** Whether an entry's text starts with the location given with it. */
	public boolean logsFullLocation() {
		return fullLocation;
	}

	public void logFullLocation(boolean fullLocation) {
		this.fullLocation = fullLocation;
	}

	/** The first line that write puts out. */
	public void setHeaderData(String deviceInfo, String applicationId, String applicationVersionInfo, String softwareName,
			String softwareVersionInfo, String user, String deviceConnectionInformation, String connectionType, String host) {
		header = String.join(", ", deviceInfo, applicationId, applicationVersionInfo, softwareName, softwareVersionInfo, user,
				deviceConnectionInformation, connectionType, host);
	}

	public void log(int level, String tag, String message, Throwable thr, String location) {
		if (level < logLevel) {
			return;
		}
		String text = (location == null || !fullLocation ? "" : location + " ") + message
				+ (thr == null ? "" : "\n" + Log.getStackTraceString(thr));
		if (toAndroid) {
			Log.println(level, tag, text);
		}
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

	public void p(String tag, String message, String location) {
		log(Log.DEBUG, tag, message, null, location);
	}

	public void d(String tag, String message) {
		log(Log.DEBUG, tag, message, null, null);
	}

	public void d(String tag, String message, Throwable thr) {
		log(Log.DEBUG, tag, message, thr, null);
	}

	public void d(String tag, String message, String location) {
		log(Log.DEBUG, tag, message, null, location);
	}

	public void d(String tag, String message, Throwable thr, String location) {
		log(Log.DEBUG, tag, message, thr, location);
	}

	public void i(String tag, String message) {
		log(Log.INFO, tag, message, null, null);
	}

	public void i(String tag, String message, Throwable thr) {
		log(Log.INFO, tag, message, thr, null);
	}

	public void i(String tag, String message, String location) {
		log(Log.INFO, tag, message, null, location);
	}

	public void i(String tag, String message, Throwable thr, String location) {
		log(Log.INFO, tag, message, thr, location);
	}

	public void v(String tag, String message) {
		log(Log.VERBOSE, tag, message, null, null);
	}

	public void v(String tag, String message, String location) {
		log(Log.VERBOSE, tag, message, null, location);
	}

	public void v(String tag, String message, Throwable thr) {
		log(Log.VERBOSE, tag, message, thr, null);
	}

	public void v(String tag, String message, Throwable thr, String location) {
		log(Log.VERBOSE, tag, message, thr, location);
	}

	public void w(String tag, String message) {
		log(Log.WARN, tag, message, null, null);
	}

	public void w(String tag, String message, Throwable thr) {
		log(Log.WARN, tag, message, thr, null);
	}

	public void w(String tag, String message, String location) {
		log(Log.WARN, tag, message, null, location);
	}

	public void w(String tag, String message, Throwable thr, String location) {
		log(Log.WARN, tag, message, thr, location);
	}

	public void w(String tag, Throwable thr) {
		log(Log.WARN, tag, Log.getStackTraceString(thr), null, null);
	}

	public void w(String tag, Throwable thr, String location) {
		log(Log.WARN, tag, Log.getStackTraceString(thr), null, location);
	}

	public void e(String tag, String message) {
		log(Log.ERROR, tag, message, null, null);
	}

	public void e(String tag, String message, Throwable thr) {
		log(Log.ERROR, tag, message, thr, null);
	}

	public void e(String tag, String message, String location) {
		log(Log.ERROR, tag, message, null, location);
	}

	public void e(String tag, String message, Throwable thr, String location) {
		log(Log.ERROR, tag, message, thr, location);
	}

	public void wtf(String tag, String message) {
		log(Log.ASSERT, tag, message, null, null);
	}

	public void wtf(String tag, String message, String location) {
		log(Log.ASSERT, tag, message, null, location);
	}

	public void wtf(String tag, String message, Throwable thr) {
		log(Log.ASSERT, tag, message, thr, null);
	}

	public void wtf(String tag, String message, Throwable thr, String location) {
		log(Log.ASSERT, tag, message, thr, location);
	}

	public void wtf(String tag, Throwable thr) {
		log(Log.ASSERT, tag, Log.getStackTraceString(thr), null, null);
	}

	public void wtf(String tag, Throwable thr, String location) {
		log(Log.ASSERT, tag, Log.getStackTraceString(thr), null, location);
	}

	/** The kept entries, oldest first. */
	public Enumeration<LogEntry> getLogElements() {
		synchronized (entries) {
			return new Vector<LogEntry>(entries).elements();
		}
	}

	/** The newest amount entries, oldest first. */
	public Vector<LogEntry> getLogElements(int amount) {
		Vector<LogEntry> all = select(entry -> true);
		return new Vector<LogEntry>(all.subList(Math.max(0, all.size() - amount), all.size()));
	}

	public Vector<LogEntry> getLogElementsByTag(String tag) {
		return select(entry -> tag.equals(entry.tag));
	}

	public Vector<LogEntry> getLogElementsByTimeStamp(long startTime, long stopTime) {
		return select(entry -> entry.time >= startTime && entry.time <= stopTime);
	}

	public Vector<LogEntry> getLogElementsByPID(long pid) {
		return select(entry -> entry.pid == pid);
	}

	/** No caller gives an entry a correlation id, so none matches. */
	public Vector<LogEntry> getLogElementsByCorrelationId(String correlationId) {
		return new Vector<LogEntry>();
	}

	private Vector<LogEntry> select(Predicate<LogEntry> wanted) {
		Vector<LogEntry> found = new Vector<LogEntry>();
		synchronized (entries) {
			for (LogEntry entry : entries) {
				if (wanted.test(entry)) {
					found.add(entry);
				}
			}
		}
		return found;
	}

	/** The header set, if any, then one line an entry, oldest first. */
	public void write(BufferedWriter writer) throws IOException {
		if (header != null) {
			writer.write(header);
			writer.newLine();
		}
		for (LogEntry entry : getLogElements(MAX_ENTRIES)) {
			writer.write(entry.toString());
			writer.newLine();
		}
		writer.flush();
	}

	/** Drops the oldest entries until at most threshold are kept. */
	public void cleanUp(int threshold) {
		synchronized (entries) {
			while (entries.size() > threshold) {
				entries.removeFirst();
			}
		}
	}

	/** Ends the logging session: the kept entries are dropped. */
	public void terminate() {
		synchronized (entries) {
			entries.clear();
		}
	}
}
