/*
 * Stand-in for the OData client library's entity type.
 */
package com.sap.mobile.lib.sdmparser;

import java.util.List;

public interface ISDMODataEntityType {

	List<ISDMODataProperty> getProperties();
}
