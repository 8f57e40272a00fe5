/*
 * Stand-in for the OData value library's CharValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class CharValue extends DataValue {

	private final char value;

	public CharValue(DataType dataType, char value) {
		super(dataType);
		this.value = value;
	}

	public char getValue() {
		return value;
	}
}
