/*
 * Stand-in for the OData value library's EntityValue (an outside library that cannot be had
 * here): the values of one entity by property name.
 */
package com.sap.xscript.data;

public class EntityValue extends ComplexValue {

	public EntityValue(DataType dataType, EntityType entityType) {
		super(dataType, entityType);
	}

	public EntityType getEntityType() {
		return (EntityType) getComplexType();
	}

	public ComplexValueList getComplexList(PropertyInfo property) {
		return (ComplexValueList) getValue(property);
	}
}
