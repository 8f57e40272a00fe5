/*
 * Stand-in for the single-sign-on client hub library's ConnectionSettings (the client hub is a
 * separate app on the device, not present here): the server settings it would hand out.
 */
package com.sap.mobile.lib.clientHubSLL;

public class ConnectionSettings {

	private String host;
	private String port;
	private String farmId;
	private String domain;
	private String relayServerURLsuffix;
	private boolean isHttps;
	private String securityConfig;

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getFarmId() {
		return farmId;
	}

	public String getDomain() {
		return domain;
	}

	public String getRelayServerURLsuffix() {
		return relayServerURLsuffix;
	}

	public boolean getIsHttps() {
		return isHttps;
	}

	public String getSecurityConfig() {
		return securityConfig;
	}
}
