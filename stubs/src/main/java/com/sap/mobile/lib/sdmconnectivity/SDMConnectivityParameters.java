/*
 * Stand-in for the OData client library's connectivity parameters: the service's base URL and the
 * account that the requests authenticate with (Basic auth), if any.
 */
package com.sap.mobile.lib.sdmconnectivity;

public class SDMConnectivityParameters implements ISDMConnectivitiyParameters {

	private String baseUrl;
	private String userName;
	private String userPassword;

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	@Override
	public String getUserPassword() {
		return userPassword;
	}
}
