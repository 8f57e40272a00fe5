/*
 * Stand-in for the OData value library's StringValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class StringValue extends DataValue {

	private final String value;

	public StringValue(DataType dataType, String value) {
		super(dataType);
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
