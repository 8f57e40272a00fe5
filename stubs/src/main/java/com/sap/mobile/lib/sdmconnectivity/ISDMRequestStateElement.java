/*
 * Stand-in for the OData client library's request state, given to ISDMNetListener.onError: the
 * HTTP status of an error response, or -1 when no response came, and the exception if one ended
 * the exchange.
 */
package com.sap.mobile.lib.sdmconnectivity;

public interface ISDMRequestStateElement {

	int getErrorCode();

	Exception getException();
}
