/*
 * Every static call fetches the shared IMAFLogger through getLogger and forwards to it unchanged.
 * getLogger builds it lazily on first use under the class lock: an MAFSDMLoggerAdapter if its
 * construction succeeds, else a dynamic proxy over android.util.Log. Once built, the choice is
 * kept for the life of the class.
 */
package com.sap.maf.utilities.logger;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Static logging facade of the MAF components. The calls go to an MAFSDMLoggerAdapter over the SDM
 * logger; when no SDM logger can be loaded, to android.util.Log.
 */
public final class MAFLogger {

	private static IMAFLogger logger;

	private MAFLogger() {
	}

	public static synchronized IMAFLogger getLogger() {
		if (logger == null) {
			// Only MAFLoggerImplementationNotFoundException triggers the fallback. Anything else
			// the adapter throws escapes and leaves logger null, so the next call tries again.
			try {
				logger = new MAFSDMLoggerAdapter();
			} catch (MAFLoggerImplementationNotFoundException e) {
				logger = androidLogger();
			}
		}
		return logger;
	}

	/** An IMAFLogger over android.util.Log: each call named after a level goes to Log.println. */
	private static IMAFLogger androidLogger() {
		InvocationHandler handler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				// Dispatch is by method name alone, so both overloads of d, e, i and w land in the
				// same branch and are told apart by args.length.
				String name = method.getName();
				if (name.equals("canLog")) {
					return true;
				} else if (name.equals("getLogLevel")) {
					return Log.DEBUG;
				} else if (name.equals("getSDMLoggerAsObject")) {
					return null;
				} else if (name.equals("log")) {
					// log passes the level, tag, message and throwable as args 0 to 3. A null
					// throwable adds no stack trace, e.g. log(5, "T", "m", null, loc) prints "m"
					// at WARN.
					Log.println((Integer) args[0], (String) args[1], args[2] + (args[3] == null ? "" : "\n" + Log.getStackTraceString((Throwable) args[3])));
				} else {
					// d and p print at DEBUG, i at INFO, w at WARN and v at VERBOSE; every other
					// name, e and wtf included, prints at ERROR.
					int level = "d".equals(name) || "p".equals(name) ? Log.DEBUG : "i".equals(name) ? Log.INFO
							: "w".equals(name) ? Log.WARN : "v".equals(name) ? Log.VERBOSE : Log.ERROR;
					// A third argument is the Throwable, and its stack trace follows the message
					// after a newline. For example, w(tag, "m", ex) prints "m" and then the trace
					// at WARN.
					Log.println(level, (String) args[0], args[1] + (args.length > 2 ? "\n" + Log.getStackTraceString((Throwable) args[2]) : ""));
				}
				return null;
			}
		};
		// Made with IMAFLogger's class loader, so the proxy implements exactly that one interface.
		return (IMAFLogger) Proxy.newProxyInstance(IMAFLogger.class.getClassLoader(), new Class<?>[] { IMAFLogger.class }, handler);
	}

	public static int getLogLevel() {
		return getLogger().getLogLevel();
	}

	public static Object getSDMLoggerAsObject() {
		return getLogger().getSDMLoggerAsObject();
	}

	public static void p(String tag, String message) {
		getLogger().p(tag, message);
	}

	public static void d(String tag, String message) {
		getLogger().d(tag, message);
	}

	public static void d(String tag, String message, Throwable thr) {
		getLogger().d(tag, message, thr);
	}

	public static void e(String tag, String message) {
		getLogger().e(tag, message);
	}

	public static void e(String tag, String message, Throwable thr) {
		getLogger().e(tag, message, thr);
	}

	public static void i(String tag, String message) {
		getLogger().i(tag, message);
	}

	public static void i(String tag, String message, Throwable thr) {
		getLogger().i(tag, message, thr);
	}

	public static void v(String tag, String message) {
		getLogger().v(tag, message);
	}

	public static void w(String tag, String message) {
		getLogger().w(tag, message);
	}

	public static void w(String tag, String message, Throwable thr) {
		getLogger().w(tag, message, thr);
	}

	public static void wtf(String tag, String message) {
		getLogger().wtf(tag, message);
	}

	public static void log(int logLevel, String tag, String message, Throwable thr, String location) {
		getLogger().log(logLevel, tag, message, thr, location);
	}
}
