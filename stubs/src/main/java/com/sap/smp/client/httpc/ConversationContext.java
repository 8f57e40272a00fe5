/*
 * Stand-in for the HTTP conversation library's ConversationContext (an outside library that cannot be had here):
 * state kept across the restarts of one conversation.
 */
package com.sap.smp.client.httpc;

import java.util.HashMap;
import java.util.Map;

public class ConversationContext {

	private final Map<String, Map<String, Object>> stateMaps = new HashMap<String, Map<String, Object>>();

	/** The named map of this conversation; null if it does not exist and create is false. */
	public synchronized Map<String, Object> getStateMap(String name, boolean create) {
		Map<String, Object> map = stateMaps.get(name);
		if (map == null && create) {
			map = new HashMap<String, Object>();
			stateMaps.put(name, map);
		}
		return map;
	}
}
