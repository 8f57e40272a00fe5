/*
 * Failure result holding only the server's message; isSuccessful is fixed to false, and unlike
 * GenericErrorOutcome it carries no detailed error code.
 */
package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;

/**
 * A registration the server refused with an HTTP status.
 */
public class HttpFailureOutcome implements IRegistrationOutcome {

	private final String message;

	public HttpFailureOutcome(String message) {
		this.message = message;
	}

	@Override
	public boolean isSuccessful() {
		return false;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
