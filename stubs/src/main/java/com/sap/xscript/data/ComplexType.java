/*
 * Stand-in for the OData value library's ComplexType (an outside library that cannot be had
 * here).
 */
package com.sap.xscript.data;

public class ComplexType {

	private final String name;
	private final PropertyInfoList properties = new PropertyInfoList();

	public ComplexType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PropertyInfoList getStructuralProperties() {
		return properties;
	}
}
