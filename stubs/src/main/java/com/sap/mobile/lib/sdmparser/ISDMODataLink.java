/*
 * Stand-in for the OData client library's link of an Atom entry.
 */
package com.sap.mobile.lib.sdmparser;

public interface ISDMODataLink {

	String getHref();

	String getRel();
}
