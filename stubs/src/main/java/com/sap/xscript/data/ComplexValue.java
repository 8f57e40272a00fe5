/*
 * Stand-in for the OData value library's ComplexValue (an outside library that cannot be had
 * here): the values of one complex-type instance by property name.
 */
package com.sap.xscript.data;

import java.util.HashMap;
import java.util.Map;

public class ComplexValue extends DataValue {

	private final ComplexType complexType;
	private final Map<String, DataValue> values = new HashMap<String, DataValue>();

	public ComplexValue(DataType dataType, ComplexType complexType) {
		super(dataType);
		this.complexType = complexType;
	}

	public ComplexType getComplexType() {
		return complexType;
	}

	public void setValue(PropertyInfo property, DataValue value) {
		values.put(property.getName(), value);
	}

	public DataValue getValue(PropertyInfo property) {
		return values.get(property.getName());
	}
}
