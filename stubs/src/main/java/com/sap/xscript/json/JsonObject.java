/*
 * Stand-in for the OData value library's JsonObject (an outside library that cannot be had
 * here).
 */
package com.sap.xscript.json;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonObject {

	final Map<String, Object> members = new LinkedHashMap<String, Object>();

	/** A JsonObject, JsonArray, String, Number, Boolean or null (also for a missing member). */
	public Object get(String name) {
		return members.get(name);
	}

	public JsonObject getObject(String name) {
		Object value = members.get(name);
		return value instanceof JsonObject ? (JsonObject) value : null;
	}

	public JsonArray getArray(String name) {
		Object value = members.get(name);
		return value instanceof JsonArray ? (JsonArray) value : null;
	}

	public void setArray(String name, JsonArray value) {
		members.put(name, value);
	}
}
