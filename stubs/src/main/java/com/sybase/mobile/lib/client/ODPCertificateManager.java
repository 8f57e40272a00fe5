/*
 * Stand-in for the legacy messaging server client's ODPCertificateManager (that client and its
 * server are not available here): only its certificate description type is used.
 */
package com.sybase.mobile.lib.client;

public class ODPCertificateManager {

	public static class ODPCertInfo {
	}
}
