/*
 * Stand-in for the OData value library's LongValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class LongValue extends DataValue {

	private final long value;

	public LongValue(DataType dataType, long value) {
		super(dataType);
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
