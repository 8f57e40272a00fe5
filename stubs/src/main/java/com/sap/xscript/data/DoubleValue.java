/*
 * Stand-in for the OData value library's DoubleValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class DoubleValue extends DataValue {

	private final double value;

	public DoubleValue(DataType dataType, double value) {
		super(dataType);
		this.value = value;
	}

	public double getValue() {
		return value;
	}
}
