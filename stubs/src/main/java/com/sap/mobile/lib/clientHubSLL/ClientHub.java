/*
 * Stand-in for the single-sign-on client hub library's ClientHub. The client hub is a separate app
 * on the device, which is not present here: it is never available, and every request for its data
 * fails with a ClientHubException.
 */
package com.sap.mobile.lib.clientHubSLL;

import android.content.Context;

public class ClientHub {

	private static final ClientHub INSTANCE = new ClientHub();
	private static final int NOT_AVAILABLE = 1;

	public static void initInstance(String appId, Context context) {
	}

	public static ClientHub getInstance() {
		return INSTANCE;
	}

	public boolean isAvailable() {
		return false;
	}

	public boolean validateSSOPasscode(String passcode) {
		return false;
	}

	public void updateSecurityConfig(String securityConfig) throws ClientHubException {
		throw notAvailable();
	}

	public UserCredentials getCredentials() throws ClientHubException {
		throw notAvailable();
	}

	public void setCredentials(UserCredentials credentials) throws ClientHubException {
		throw notAvailable();
	}

	public ConnectionSettings getConnectionSettings() throws ClientHubException {
		throw notAvailable();
	}

	public String getUserCreationPolicy() throws ClientHubException {
		throw notAvailable();
	}

	private static ClientHubException notAvailable() {
		return new ClientHubException("The client hub is not available", NOT_AVAILABLE);
	}
}
