/*
 * Stand-in for the OData value library's FloatValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class FloatValue extends DataValue {

	private final float value;

	public FloatValue(DataType dataType, float value) {
		super(dataType);
		this.value = value;
	}

	public float getValue() {
		return value;
	}
}
