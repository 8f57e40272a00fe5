/*
 * Stand-in for the OData client library's collection of a service document; its id is the
 * collection's href.
 */
package com.sap.mobile.lib.sdmparser;

public interface ISDMODataCollection {

	String getId();
}
