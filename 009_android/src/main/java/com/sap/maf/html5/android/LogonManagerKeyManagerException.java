package com.sap.maf.html5.android;

/**
 * LogonManagerKeyManagerException represents the problems that can happen while initializing
 * a LogonManagerKeyManager.
 * 
 * LOGONEXCEPTION: A generic problem happened while getting the client certificate.
 * NOCERTIFICATE: No certificate was retrieved from Logon Manager.
 * CERTNOTVALID: Certificate has expired or is not yet valid.
 */
public class LogonManagerKeyManagerException extends Exception{
	/**
	 * Lets callers tell the failures apart. LOGONEXCEPTION and CERTNOTVALID carry the original
	 * exception as the cause.
	 */
	public enum Reason {
		NOCERTIFICATE, LOGONEXCEPTION, CERTNOTVALID
	}
	private Reason _reason;
	/**
	 * No cause is attached; the constructor uses this only for NOCERTIFICATE.
	 */
	public LogonManagerKeyManagerException(Reason reason){
		_reason = reason;
	}
	
	public LogonManagerKeyManagerException(Reason reason, Exception originalException){
		_reason = reason;
		initCause(originalException);
	}

	public Reason getReason() {
		return _reason;
	}
}
