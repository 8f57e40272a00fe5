/*
 * Stand-in for the legacy messaging server client's ODPAppSettings. No messaging server answers
 * here, so there are no settings to read.
 */
package com.sybase.mobile.lib.client;

import com.sybase.persistence.DataVault;

public class ODPAppSettings {

	/**
	 * Always throws here, unlike the real client, which returns the application endpoint.
	 */
	public static String getApplicationEndPoint() throws ODPException {
		throw new ODPException("No messaging server answers");
	}

	public static DataVault.DVPasswordPolicy getPasswordPolicy() throws ODPException {
		throw new ODPException("No messaging server answers");
	}
}
