/*
 * Stand-in for the OData value library's IntegerValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class IntegerValue extends DataValue {

	private final java.math.BigInteger value;

	public IntegerValue(DataType dataType, java.math.BigInteger value) {
		super(dataType);
		this.value = value;
	}

	public java.math.BigInteger getValue() {
		return value;
	}
}
