/*
 * Stand-in for the OData value library's ComplexValueList (an outside library that cannot be had
 * here).
 */
package com.sap.xscript.data;

import java.util.ArrayList;
import java.util.List;

public class ComplexValueList extends DataValue {

	private final List<ComplexValue> items = new ArrayList<ComplexValue>();

	public ComplexValueList(DataType dataType) {
		super(dataType);
	}

	public void add(ComplexValue item) {
		items.add(item);
	}

	public int length() {
		return items.size();
	}

	public ComplexValue get(int index) {
		return items.get(index);
	}
}
