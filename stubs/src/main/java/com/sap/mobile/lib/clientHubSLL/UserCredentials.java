/*
 * Stand-in for the single-sign-on client hub library's UserCredentials (the client hub is a
 * separate app on the device, not present here): credentials exchanged with it.
 */
package com.sap.mobile.lib.clientHubSLL;

public class UserCredentials {

	private String username;
	private String password;
	private String credentialType;
	private String certificate;
	private String ssoToken;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public void setSSOToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}
}
