package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;

/**
 * Logon core listener that also takes the registration result as one outcome object.
 */
public interface LogonCoreListener2 extends LogonCoreListener {

	/**
	 * Callback for finished registration
	 *
	 * @param outcome a RegistrationSuccessOutcome, HttpFailureOutcome or GenericErrorOutcome
	 */
	void registrationFinished(IRegistrationOutcome outcome);
}
