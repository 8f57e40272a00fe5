package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;

/**
 * A registration the server refused with an HTTP status.
 */
public class HttpFailureOutcome implements IRegistrationOutcome {

	private final String message;
	private final int httpStatusCode;

	public HttpFailureOutcome(String message, int httpStatusCode) {
		this.message = message;
		this.httpStatusCode = httpStatusCode;
	}

	@Override
	public boolean isSuccessful() {
		return false;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
