/*
 * Stand-in for the OData client library's service document: the collections an OData service
 * lists.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.List;

public interface ISDMODataServiceDocument {

	List<ISDMODataCollection> getAllCollections();
}
