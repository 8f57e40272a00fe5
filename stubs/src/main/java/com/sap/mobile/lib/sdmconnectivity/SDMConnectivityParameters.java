/*
 * Stand-in for the OData client library's connectivity parameters: the service's base URL.
 */
package com.sap.mobile.lib.sdmconnectivity;

public class SDMConnectivityParameters implements ISDMConnectivitiyParameters {

	private String baseUrl;

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}
}
