/*
 * Stand-in for the OData client library's network listener. onSuccess gets every exchange the
 * server answered below 400; onError gets error statuses (with the response) and failed exchanges
 * (with no response).
 */
package com.sap.mobile.lib.sdmconnectivity;

public interface ISDMNetListener {

	void onSuccess(ISDMRequest request, ISDMResponse response);

	void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement state);
}
