/*
 * Stand-in for the OData value library's PropertyInfo (an outside library that cannot be had
 * here): one property of an entity or complex type as the service metadata declares it.
 */
package com.sap.xscript.data;

public class PropertyInfo {

	private final String name;
	private final DataType type;
	private final boolean nullable;
	private final boolean readOnly;

	public PropertyInfo(String name, DataType type, boolean nullable, boolean readOnly) {
		this.name = name;
		this.type = type;
		this.nullable = nullable;
		this.readOnly = readOnly;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	public DataType getDataType() {
		return type;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	/** Navigation properties are not read from the metadata, so every property is structural. */
	public boolean isNavigation() {
		return false;
	}
}
