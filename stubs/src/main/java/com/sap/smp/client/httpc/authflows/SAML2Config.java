/*
 * Stand-in for the HTTP conversation library's SAML2Config (an outside library that cannot be had here):
 * how a SAML2 challenge is recognised (a response header).
 */
package com.sap.smp.client.httpc.authflows;

public class SAML2Config {

	private final String authHeaderName;

	/**
	 * finishEndpoint and finishEndpointParam are dropped here, unlike in the library.
	 */
	public SAML2Config(String authHeaderName, String finishEndpoint, String finishEndpointParam) {
		this.authHeaderName = authHeaderName;
	}

	public String getAuthHeaderName() {
		return authHeaderName;
	}
}
