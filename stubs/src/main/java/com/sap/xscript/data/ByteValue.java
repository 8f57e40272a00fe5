/*
 * Stand-in for the OData value library's ByteValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class ByteValue extends DataValue {

	private final byte value;

	public ByteValue(DataType dataType, byte value) {
		super(dataType);
		this.value = value;
	}

	public byte getValue() {
		return value;
	}
}
