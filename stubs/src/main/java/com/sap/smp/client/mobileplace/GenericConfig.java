/*
 * Stand-in for the configuration-discovery library's GenericConfig: an authentication setting known
 * only by its type name (e.g. "certificate.sdkprovider").
 */
package com.sap.smp.client.mobileplace;

public class GenericConfig extends AuthConfig {

	private static final long serialVersionUID = 1L;

	private final String authType;

	public GenericConfig(String authType) {
		this.authType = authType;
	}

	public String getAuthType() {
		return authType;
	}

	@Override
	public <T> T accept(IConfigurationVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
