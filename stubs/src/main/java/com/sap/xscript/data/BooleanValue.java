/*
 * Stand-in for the OData value library's BooleanValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class BooleanValue extends DataValue {

	private final boolean value;

	public BooleanValue(DataType dataType, boolean value) {
		super(dataType);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}
}
