/*
 * Stand-in for the OData value library's IntValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class IntValue extends DataValue {

	private final int value;

	public IntValue(DataType dataType, int value) {
		super(dataType);
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
