/*
 * Stand-in for the OData value library's DecimalValue (an outside library that cannot be had here).
 */
package com.sap.xscript.data;

public class DecimalValue extends DataValue {

	private final java.math.BigDecimal value;

	public DecimalValue(DataType dataType, java.math.BigDecimal value) {
		super(dataType);
		this.value = value;
	}

	public java.math.BigDecimal getValue() {
		return value;
	}
}
