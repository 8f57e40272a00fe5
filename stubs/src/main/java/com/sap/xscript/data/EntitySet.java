/*
 * Stand-in for the OData value library's EntitySet (an outside library that cannot be had
 * here).
 */
package com.sap.xscript.data;

public class EntitySet {

	private final String name;
	private final EntityType entityType;

	public EntitySet(String name, EntityType entityType) {
		this.name = name;
		this.entityType = entityType;
	}

	public String getName() {
		return name;
	}

	public EntityType getEntityType() {
		return entityType;
	}
}
