/*
 * Stand-in for the OData client library's entry (an outside library that cannot be had here).
 */
package com.sap.mobile.lib.sdmparser;

import java.util.List;

public interface ISDMODataEntry {

	String getId();

	void putId(String id);

	String getCollectionId();

	void setCollectionId(String collectionId);

	ISDMODataSchema getSchema();

	ISDMODataLink getSelfLink();

	List<ISDMODataLink> getLinks();

	String getPrefixForUri(String namespaceUri);

	void putPropertyValue(String name, String value);

	String getPropertyValue(String... path);

	List<ISDMODataProperty> getPropertiesDataWithAttribute(String attribute, String value);

	String toXMLString();
}
