/*
 * Stand-in for the OData client library's connectivity parameters (an outside library that cannot
 * be had here). The name keeps the library's spelling, which the callers use.
 */
package com.sap.mobile.lib.sdmconnectivity;

public interface ISDMConnectivitiyParameters {

	String getBaseUrl();

	String getUserName();

	String getUserPassword();
}
