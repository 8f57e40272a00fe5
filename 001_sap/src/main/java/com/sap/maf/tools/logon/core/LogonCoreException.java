/*
 * Checked exception carrying a text error code next to the message, so callers can branch on
 * getErrorCode, for instance to match a data vault code, without parsing the message.
 */
package com.sap.maf.tools.logon.core;

/**
 * Error of the logon core. The error code is a text: for data vault failures it is the vault's
 * numeric error code (e.g. "51"), otherwise a short name.
 */
public class LogonCoreException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public LogonCoreException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public LogonCoreException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
