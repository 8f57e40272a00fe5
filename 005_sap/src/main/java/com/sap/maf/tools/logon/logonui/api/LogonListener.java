/*
 * Defines the callbacks through which the logon flow reports its outcomes, plus fixed message
 * strings passed as err_msg. The facade keeps registered listeners in a synchronized hash set and
 * forwards each callback to every member while holding the set's lock. Adding the same instance
 * twice therefore yields one call, and calls arrive in no defined order.
 */
package com.sap.maf.tools.logon.logonui.api;

import com.sap.maf.tools.logon.manager.LogonContext;

public interface LogonListener {
  /**
   * Interface fields are implicitly public static final, so these are shared constants that
   * listeners can compare err_msg against.
   */
  public String ERROR_MSG_INIT_FAILED = "Initialization failed!";
  public String ERROR_MSG_DEMO_MODE = "Demo mode!";
  public String ERROR_MSG_LOGGED_ON = "User is logged on!";
  public String ERROR_MSG_LOGGED_OUT = "User is logged out!";
  public String ERROR_MSG_LOGON_CANCELED = "Logon canceled!";
  public String ERROR_MSG_INVALID_SSO_PASSCODE = "Invalid SSO Passcode!";
  public String ERROR_MSG_URL_NOT_PERMITTED = "Can not register. URL is not permitted!";
  public String ERROR_MSG_NULL_RESPONSE = "Registration failed: no server response!";
  public String ERROR_MSG_REGISTRATION_FAILED = "Registration failed!";
  public String ERROR_MSG_IN_LOGON_FIELDS = "At least one of the input fields contains invalid data!";
  public String ERROR_MSG_PASSCODE_TIMEOUT = "Timeout has expired on App Passcode input!";
  public String ERROR_MSG_SSO_PASS_USER_CANCELLED_OPERATION = "User cancelled the SSO Passcode entry operation!";
  public String ERROR_MSG_SSO_PASS_USER_FORGOT = "User forgot the SSO Passcode!";
  public String ERROR_MSG_AFARIA_CLIENT_NOT_AVAILABLE = "Afaria client is not available!";
  public String ERROR_MSG_NO_IMO = "IMO library isn't found!";
  public String ERROR_MSG_REGISTRATION_FAILED_UNKNOWN_ERROR = "Registration failed: unknown error!";
  public String ERROR_MSG_REGISTRATION_LISTENER_NULL = "No registration listener!";
  public String ERROR_MSG_CAPTCHA_LISTENER_NULL = "No CAPTCHA listener!";
  public String ERROR_MSG_HTTP_ERROR = "Http error!";
  public String ERROR_MSG_HTTP_BAD_REQUEST = "Http error: Bad request!";
  public String ERROR_MSG_HTTP_UNAUTHORIZED = "Http error: Unauthorized!";
  public String ERROR_MSG_HTTP_FORBIDDEN = "Http error: Forbidden!";
  public String ERROR_MSG_HTTP_NOT_FOUND = "Http error: Not found!";
  public String ERROR_MSG_PARSE_ERROR = "Parser error!";
  public String ERROR_MSG_NETWORK_ERROR = "Host is unreachable!";
  public String ERROR_MSG_AUTHENTICATION_ERROR = "User authentication error!";
  
  
  public String ERROR_MSG_APP_PASS_USER_CANCELLED_OPERATION = "User cancelled the App Passcode change operation";
  public String ERROR_MSG_APP_PASS_INVALID_CREDENTIALS = "Invalid credentials for App Passcode change";
  public String ERROR_MSG_APP_PASS_CHANGE_FAILED = "App Passcode change failed";
  
  /**
   * The facade calls this with ERROR_MSG_INIT_FAILED and false when manager init throws, and with
   * ERROR_MSG_DEMO_MODE and false from startDemoMode. Read user_logged_on together with err_msg,
   * since a false result can mean demo mode rather than failure.
   */
  public void onLogonFinished (String err_msg, boolean user_logged_on, LogonContext logonCtx); 
  
  public void onSecureStorePasswordChanged(boolean success, String err_msg);
  
  public void onBackendPasswordChanged(boolean success);
  
  /**
   * The facade calls this after attempting logout even when that logout threw, so it does not
   * prove credentials were removed.
   */
  public void onUserDeleted();
  
  public void onApplicationSettingsUpdated();
  
  public void registrationInfo();
  
  public void objectFromSecureStoreForKey();

  public void onRefreshCertificate(boolean success, String err_msg);
}
