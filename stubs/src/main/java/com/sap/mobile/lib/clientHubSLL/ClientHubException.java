/*
 * Stand-in for the single-sign-on client hub library's ClientHubException (the client hub is a
 * separate app on the device, not present here).
 */
package com.sap.mobile.lib.clientHubSLL;

public class ClientHubException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public ClientHubException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
