/*
 * Stand-in for the OData value library's JsonArray (an outside library that cannot be had
 * here).
 */
package com.sap.xscript.json;

import java.util.ArrayList;
import java.util.List;

public class JsonArray {

	final List<Object> items = new ArrayList<Object>();

	public int length() {
		return items.size();
	}

	/** A JsonObject, JsonArray, String, Number, Boolean or null. */
	public Object get(int index) {
		return items.get(index);
	}
}
