/*
 * Stand-in for the legacy messaging server client's ODPException (that client and its server
 * are not available here).
 */
package com.sybase.mobile.lib.client;

public class ODPException extends Exception {

	private static final long serialVersionUID = 1L;

	public ODPException(String message) {
		super(message);
	}
}
