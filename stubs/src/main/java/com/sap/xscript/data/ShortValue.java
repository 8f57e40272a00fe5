/*
 * Stand-in for the OData value library's ShortValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class ShortValue extends DataValue {

	private final short value;

	public ShortValue(DataType dataType, short value) {
		super(dataType);
		this.value = value;
	}

	public short getValue() {
		return value;
	}
}
