/*
 * Stand-in for the configuration-discovery library's OAuth2Config: the OAuth2 setting of a
 * discovered configuration.
 */
package com.sap.smp.client.mobileplace;

public class OAuth2Config extends AuthConfig {

	private static final long serialVersionUID = 1L;

	@Override
	public <T> T accept(IConfigurationVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
