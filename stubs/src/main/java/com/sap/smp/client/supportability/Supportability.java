/*
 * Stand-in for the supportability library's Supportability (an outside library that cannot be had
 * here): hands out one ClientLogger per id.
 */
package com.sap.smp.client.supportability;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Supportability {

	private static final Supportability INSTANCE = new Supportability();
	private final Map<String, ClientLogger> loggers = new HashMap<String, ClientLogger>();

	public static Supportability getInstance() {
		return INSTANCE;
	}

	public synchronized ClientLogger getClientLogger(Context context, String id) {
		ClientLogger logger = loggers.get(id);
		if (logger == null) {
			logger = new ClientLogger(id);
			loggers.put(id, logger);
		}
		return logger;
	}
}
