/*
 * Stand-in for the OData value library's BinaryValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class BinaryValue extends DataValue {

	private final byte[] value;

	public BinaryValue(DataType dataType, byte[] value) {
		super(dataType);
		this.value = value;
	}

	public byte[] getValue() {
		return value;
	}
}
