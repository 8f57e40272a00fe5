/*
 * Callback contract through which the logon flow reports completion, cancellation, updates and
 * failures (with an error code and cause), asks the app which kind of input is under way, and
 * signals policy violations, password changes and SSO pin expiry.
 */
package com.sap.maf.tools.logon.manager;

public interface LogonContextListener {
	
	public static final String ERROR_APP_PASS_USER_CANCELLED_OPERATION = "ERROR_APP_PASS_USER_CANCELLED_OPERATION";
	
	public static final String ERROR_APP_PASS_INVALID_CREDENTIALS = "ERROR_APP_PASS_INVALID_CREDENTIALS";

    void onLogonFinished(LogonContext context);
	
    void onLogonCanceled(LogonContext context);
    
    void onLogonContextUpdated(LogonContext context);
    
    void onLogonFailed(LogonContext context, String errCode,Throwable e);
    
    boolean onIsPasswordInput();
    
    void onPasswordGiven();
    
	void onAfariaCredentialsInput();
    
	boolean onIsCredentialsInput();
	
	boolean onIsDataAndCredentialsInput();
	
	
	
	void onPolicyViolation();
	
	void onBackEndPasswordChanged(boolean isAsyncMode);
	
	void onSSOPinExpired();
	
	void onSecureStorePasswordChanged(boolean isAsyncMode, String error);




	
}
