/*
 * Stand-in for the configuration-discovery library's AuthConfig (an outside library that cannot be
 * had here): one authentication setting of a discovered configuration, handed to a visitor.
 */
package com.sap.smp.client.mobileplace;

import java.io.Serializable;

public abstract class AuthConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract <T> T accept(IConfigurationVisitor<T> visitor);
}
