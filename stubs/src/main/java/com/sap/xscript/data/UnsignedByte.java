/*
 * Stand-in for the OData value library's UnsignedByte (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class UnsignedByte extends DataValue {

	private final int value;

	public UnsignedByte(DataType dataType, int value) {
		super(dataType);
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
