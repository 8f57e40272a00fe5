/*
 * Stand-in for the OData client library's property (an outside library that cannot be had here).
 * A property of a schema carries the attributes of its EDMX Property element by local name; a
 * property of an entry is a copy of its schema property (when known) with the entry's value.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SDMODataProperty implements ISDMODataProperty {

	final Map<String, String> attributes = new LinkedHashMap<String, String>();
	final List<ISDMODataProperty> children = new ArrayList<ISDMODataProperty>();
	boolean complex;
	String value;

	SDMODataProperty(String name) {
		attributes.put("Name", name);
	}

	/** A copy of this property's attributes, without value and children. */
	SDMODataProperty copy() {
		SDMODataProperty copy = new SDMODataProperty(getName());
		copy.attributes.putAll(attributes);
		copy.complex = complex;
		return copy;
	}

	static SDMODataProperty find(List<ISDMODataProperty> properties, String name) {
		for (ISDMODataProperty property : properties) {
			if (property.getName().equals(name)) {
				return (SDMODataProperty) property;
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return attributes.get("Name");
	}

	@Override
	public String getType() {
		return attributes.get("Type");
	}

	@Override
	public String getSemantics() {
		return attributes.get("semantics");
	}

	@Override
	public String getDefaultValue() {
		return attributes.get("DefaultValue");
	}

	/** Creatable unless the metadata says creatable="false". */
	@Override
	public boolean isCreatable() {
		return !"false".equals(attributes.get("creatable"));
	}

	/** Updatable unless the metadata says updatable="false". */
	@Override
	public boolean isUpdatable() {
		return !"false".equals(attributes.get("updatable"));
	}

	@Override
	public boolean isComplex() {
		return complex;
	}

	@Override
	public List<ISDMODataProperty> getChildPropertiesData() {
		return children;
	}

	/** The value of the first of the named attributes that the property has. */
	@Override
	public String getAttribute(String... names) {
		for (String name : names) {
			if (attributes.containsKey(name)) {
				return attributes.get(name);
			}
		}
		return null;
	}

	@Override
	public String getValue() {
		return value;
	}
}
