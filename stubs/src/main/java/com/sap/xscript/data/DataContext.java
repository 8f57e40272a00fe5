/*
 * Stand-in for the OData value library's DataContext (an outside library that cannot be had
 * here): resolves the types and entity sets named while values are read.
 */
package com.sap.xscript.data;

public abstract class DataContext {

	private int versionCode;

	public abstract Object getDocument(DataType dataType, String location);

	public abstract ComplexType getComplexType(String name);

	public abstract EntityType getEntityType(String name);

	public abstract EntitySet getEntitySet(String name);

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/** The context for reading an entity of the given set: this one. */
	public DataContext forEntity(EntitySet entitySet) {
		return this;
	}
}
