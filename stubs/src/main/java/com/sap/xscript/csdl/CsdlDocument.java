/*
 * Stand-in for the OData value library's CsdlDocument (an outside library that cannot be had
 * here): the types and entity sets of a service's metadata, types by namespace-qualified name.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;

import java.util.HashMap;
import java.util.Map;

public class CsdlDocument {

	final Map<String, ComplexType> complexTypes = new HashMap<String, ComplexType>();
	final Map<String, EntityType> entityTypes = new HashMap<String, EntityType>();
	final Map<String, EntitySet> entitySets = new HashMap<String, EntitySet>();
	int versionCode;

	public Map<String, EntitySet> getEntitySets() {
		return entitySets;
	}

	public EntitySet getEntitySet(String name) {
		return entitySets.get(name);
	}

	public ComplexType getComplexType(String name) {
		return complexTypes.get(name);
	}

	public EntityType getEntityType(String name) {
		return entityTypes.get(name);
	}

	/** The OData version as a number: 100, 200 or 300 for DataServiceVersion 1.0, 2.0 or 3.0. */
	public int getVersionCode() {
		return versionCode;
	}
}
