/*
 * Checked exception that carries a numeric error code alongside its message, both set once at
 * construction.
 */
package com.sap.maf.html5.android;

public class CertificateProviderException extends Exception {

    private int _errorCode;
    private String _message;

    /**
     * Package-private, so only classes in this package can create it; the superclass never
     * receives the message.
     */
    CertificateProviderException(int errorCode, String message){
         _errorCode = errorCode;
        _message = message;
    }

    public int getErrorCode(){
        return  _errorCode;
    }

    /**
     * Returns the stored field because the superclass message is never set.
     */
    @Override
    public String getMessage() {
        return _message;
    }
}
