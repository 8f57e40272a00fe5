/*
 * Stand-in for the OData value library's PropertyInfoList (an outside library that cannot be
 * had here).
 */
package com.sap.xscript.data;

import java.util.ArrayList;
import java.util.List;

public class PropertyInfoList {

	private final List<PropertyInfo> items = new ArrayList<PropertyInfo>();

	public void add(PropertyInfo item) {
		items.add(item);
	}

	public int length() {
		return items.size();
	}

	public PropertyInfo get(int index) {
		return items.get(index);
	}
}
