/*
 * Failure result of a registration carrying a message and a detailed error code; isSuccessful is
 * fixed to false, so a listener can branch on it before reading the code.
 */
package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;

/**
 * A registration that failed without an HTTP answer; the detailed error code tells why (5000 to
 * 5004).
 */
public class GenericErrorOutcome implements IRegistrationOutcome {

	private final String message;
	private final int detailedErrorCode;

	public GenericErrorOutcome(String message, int detailedErrorCode) {
		this.message = message;
		this.detailedErrorCode = detailedErrorCode;
	}

	@Override
	public boolean isSuccessful() {
		return false;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public int getDetailedErrorCode() {
		return detailedErrorCode;
	}
}
