/*
 * Stand-in for the OData value library's DataValue (an outside library that cannot be had
 * here): a value and its type.
 */
package com.sap.xscript.data;

public abstract class DataValue {

	private final DataType dataType;

	protected DataValue(DataType dataType) {
		this.dataType = dataType;
	}

	public DataType getDataType() {
		return dataType;
	}
}
