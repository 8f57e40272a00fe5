/*
 * Stand-in for the configuration-discovery library's IConfigurationVisitor: one method per kind of
 * authentication setting.
 */
package com.sap.smp.client.mobileplace;

public interface IConfigurationVisitor<T> {

	T visit(OAuth2Config config);

	T visit(Saml2Config config);

	T visit(GenericConfig config);
}
