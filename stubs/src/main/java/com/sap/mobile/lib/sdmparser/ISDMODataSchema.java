/*
 * Stand-in for the OData client library's schema: the entity types of an EDMX $metadata document.
 */
package com.sap.mobile.lib.sdmparser;

public interface ISDMODataSchema {

	ISDMODataEntityType getEntityTypeForCollection(String collectionId);
}
