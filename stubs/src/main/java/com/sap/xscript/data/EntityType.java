/*
 * Stand-in for the OData value library's EntityType (an outside library that cannot be had
 * here).
 */
package com.sap.xscript.data;

public class EntityType extends ComplexType {

	public EntityType(String name) {
		super(name);
	}

	public PropertyInfoList getPropertyList() {
		return getStructuralProperties();
	}
}
