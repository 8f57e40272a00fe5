/*
 * Stand-in for the OData client library's request manager type: sends a request and answers its
 * listener.
 */
package com.sap.mobile.lib.sdmconnectivity;

public interface ISDMRequestManager {

	void makeRequest(ISDMRequest request);
}
