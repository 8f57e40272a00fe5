/*
 * Stand-in for the OData value library's JsonReader (an outside library that cannot be had
 * here): parses a JSON text (over org.json) into JsonObject, JsonArray, String, Number, Boolean
 * and null.
 */
package com.sap.xscript.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

public class JsonReader {

	private JsonReader() {
	}

	public static Object read(String text) {
		try {
			return convert(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException("Not JSON: " + e.getMessage(), e);
		}
	}

	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject from = (JSONObject) value;
			JsonObject to = new JsonObject();
			for (Iterator<String> names = from.keys(); names.hasNext();) {
				String name = names.next();
				to.members.put(name, convert(from.get(name)));
			}
			return to;
		}
		if (value instanceof JSONArray) {
			JSONArray from = (JSONArray) value;
			JsonArray to = new JsonArray();
			for (int i = 0; i < from.length(); i++) {
				to.items.add(convert(from.get(i)));
			}
			return to;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
