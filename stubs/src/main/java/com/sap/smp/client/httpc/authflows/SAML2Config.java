/*
 * Stand-in for the HTTP conversation library's SAML2Config (an outside library that cannot be had here):
 * how a SAML2 challenge is recognised (a response header) and where it finishes.
 */
package com.sap.smp.client.httpc.authflows;

public class SAML2Config {

	private final String authHeaderName;
	private final String finishEndpoint;
	private final String finishEndpointParam;

	public SAML2Config(String authHeaderName, String finishEndpoint, String finishEndpointParam) {
		this.authHeaderName = authHeaderName;
		this.finishEndpoint = finishEndpoint;
		this.finishEndpointParam = finishEndpointParam;
	}

	public String getAuthHeaderName() {
		return authHeaderName;
	}

	public String getFinishEndpoint() {
		return finishEndpoint;
	}

	public String getFinishEndpointParam() {
		return finishEndpointParam;
	}
}
