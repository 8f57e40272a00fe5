/*
 * Stand-in for the configuration-discovery library's Saml2Config: the SAML2 setting of a discovered
 * configuration (the challenge header and the finish endpoint).
 */
package com.sap.smp.client.mobileplace;

public class Saml2Config extends AuthConfig {

	private static final long serialVersionUID = 1L;

	private final String authHeaderName;
	private final String finishEndpointUri;
	private final String finishEndpointRedirectParam;

	public Saml2Config(String authHeaderName, String finishEndpointUri, String finishEndpointRedirectParam) {
		this.authHeaderName = authHeaderName;
		this.finishEndpointUri = finishEndpointUri;
		this.finishEndpointRedirectParam = finishEndpointRedirectParam;
	}

	public String getAuthHeaderName() {
		return authHeaderName;
	}

	public String getFinishEndpointUri() {
		return finishEndpointUri;
	}

	public String getFinishEndpointRedirectParam() {
		return finishEndpointRedirectParam;
	}

	@Override
	public <T> T accept(IConfigurationVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
