/*
 * Success result pairing a message with a DVPasswordPolicy. isSuccessful is fixed to true, so a
 * listener that sees true can cast to this type to read the policy, which comes back exactly as
 * the constructor got it, null included.
 */
package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;
import com.sybase.persistence.DataVault.DVPasswordPolicy;

/**
 * A successful registration with the password policy to apply to the data vault.
 */
public class RegistrationSuccessOutcome implements IRegistrationOutcome {

	private final String message;
	private final DVPasswordPolicy policy;

	public RegistrationSuccessOutcome(String message, DVPasswordPolicy policy) {
		this.message = message;
		this.policy = policy;
	}

	@Override
	public boolean isSuccessful() {
		return true;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public DVPasswordPolicy getPolicy() {
		return policy;
	}
}
