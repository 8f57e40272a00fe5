package com.sap.maf.tools.logon.logonui.api;

import com.sap.maf.tools.logon.manager.LogonContext;

/**
 * Interface to be implemented by every class that needs to receive asynchronous
 * notifications from the LP
 * 
 */
public interface LogonListener {
	/*
	 * Error messages
	 */
	// Initialization
	public final String ERROR_MSG_INIT_FAILED = "Initialization failed";
	/**
	 * Interface fields are implicitly static and final. LogonUIFacade.init reports an init failure
	 * with a literal equal to ERROR_MSG_INIT_FAILED, so keep the two texts identical.
	 */
	public final String ERROR_MSG_INVALID_SSO_PASSCODE = "Invalid SSO Passcode";

	// Registration
	public final String ERROR_MSG_URL_NOT_PERMITTED = "Can not register. URL is not permitted";
	public final String ERROR_MSG_NULL_RESPONSE = "Registration failed: no server response";
	public final String ERROR_MSG_REGISTRATION_FAILED = "Registration failed";
	public final String ERROR_MSG_IN_LOGON_FIELDS = "At least one of the input fields contains invalid data";

	// Passcode timeout
	public final String ERROR_MSG_PASSCODE_TIMEOUT = "Timeout has expired on App Passcode input";
	
	// SSO Passcode operation cancel
	public final String ERROR_MSG_SSO_PASS_USER_CANCELLED_OPERATION = "User cancelled the SSO Passcode entry operation";
	
	public final String ERROR_MSG_SSO_PASS_USER_FORGOT = "User forgot the SSO Passcode";
	
	// Afaria
	public final String ERROR_MSG_AFARIA_CLIENT_NOT_AVAILABLE = "Afaria client is not available";
	
	// IMO
	public final String ERROR_MSG_NO_IMO = "IMO library isn't found!";
	
	// App Passcode
	public final String ERROR_MSG_APP_PASS_USER_CANCELLED_OPERATION = "User cancelled the App Passcode change operation";
	public final String ERROR_MSG_APP_PASS_INVALID_CREDENTIALS = "Invalid credentials for App Passcode change";
	public final String ERROR_MSG_APP_PASS_CHANGE_FAILED = "App Passcode change failed";
	
	// Methods
	/**
	 * Called when the login process is finished.
	 * 
	 * @param actionResultMessage
	 *            optional message which indicates reason of logon failure.
	 */
	void onLogonFinished(String actionResultMessage, boolean isInitSucc,
			LogonContext context);

	/**
	 * Called when the Change application Passcode process succeeds or fails.
	 * 
	 * @param success
	 * @param message
	 */
	void onSecureStorePasswordChanged(boolean success, String message);

	/**
	 * Called when the Change backend password process ends with success -
	 * onBackendPasswordChanged(true) or failure -
	 * onBackendPasswordChanged(false).
	 * 
	 * @param success
	 */
	void onBackendPasswordChanged(boolean success);

	/**
	 * LogonUIFacade.deleteUser calls this even when the logout itself threw, so it does not prove
	 * that the logout succeeded.
	 */
	void onUserDeleted();

	void onApplicationSettingsUpdated();
	
	public void registrationInfo();
	
	public void objectFromSecureStoreForKey();

	/**
	 * Reports the outcome of a certificate refresh started through
	 * LogonUIFacade.refreshCertificate.
	 */
	public void onRefreshCertificate(boolean success,String message);
}
