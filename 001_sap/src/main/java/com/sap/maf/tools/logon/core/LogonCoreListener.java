package com.sap.maf.tools.logon.core;

import com.sybase.persistence.DataVault;

/**
 * Callbacks from the logon core. The constants are implicitly public static final. Negative codes
 * are local failures, 7xxxx codes are registration failures, 8xxxx codes are communication
 * failures, and the 4xx values are HTTP status numbers.
 */
public interface LogonCoreListener {

    // error mapping
    static final int ERROR_URL_NOT_PERMITTED = 22;
    static final int ERROR_NULL_RESPONSE = -1;
    static final int ERROR_EXCEPTION = -2;
    static final int ERROR_NO_IMO_LIBRARY = -3;

    static final int REGISTRATION_FAILED_UNKNOWN_ERROR = 70003;
    static final int REGISTRATION_LISTENER_NULL = 70004;
    static final int CAPTCHA_LISTENER_NULL = 70009;

    static final int HTTP_ERROR = 80001;
    static final int PARSE_ERROR = 80002;
    static final int NETWORK_ERROR = 80003;
    static final int AUTHENTICATION_ERROR = 80004;

    /**
     * These keep the HTTP status numbers unchanged, so a received status code can be compared with
     * them directly.
     */
    static final int HTTP_BAD_REQUEST = 400;
    static final int HTTP_UNAUTHORIZED = 401;
    static final int HTTP_FORBIDDEN = 403;
    static final int HTTP_NOT_FOUND = 404;

    /**
     * Callback for finished registration
     * 
     * @param success
     * @param statusMessage
     * @param statusCode
     * @param pwdPolicy
     *            - null value if no backend password policy is present
     */
    void registrationFinished(boolean success, String statusMessage, int statusCode, DataVault.DVPasswordPolicy pwdPolicy);

    /**
     * Callback for finished deregistration
     * 
     * @param removeCertSucess
     */
    void deregistrationFinished(boolean removeCertSucess);

    /**
     * Callback after the password was changed in the backend
     */
    void backendPasswordChanged(boolean bSuccess);

    /**
     * Callback for finished settings update
     */
    void applicationSettingsUpdated();

    /**
     * Callback for uploaded trace
     */
    void traceUploaded();
}
