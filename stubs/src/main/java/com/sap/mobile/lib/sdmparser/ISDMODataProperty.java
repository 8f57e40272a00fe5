/*
 * Stand-in for the OData client library's property: its metadata attributes by local name (Name,
 * Type, DefaultValue, creatable, updatable, semantics...), its value when read from an entry, and
 * its child properties when complex.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.List;

public interface ISDMODataProperty {

	String getName();

	String getType();

	String getSemantics();

	String getDefaultValue();

	boolean isCreatable();

	boolean isUpdatable();

	boolean isComplex();

	List<ISDMODataProperty> getChildPropertiesData();

	String getAttribute(String... names);

	String getValue();
}
