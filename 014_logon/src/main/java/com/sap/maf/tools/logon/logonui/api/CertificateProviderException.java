/*
 * Adds no state or behaviour. The code and message go unchanged to the library exception, so code
 * that catches the library type also catches this one.
 */
package com.sap.maf.tools.logon.logonui.api;

/**
 * The error of the logon UI's CertificateProvider: the certificate provider library's exception under
 * the logon UI's package.
 */
public class CertificateProviderException extends com.sap.smp.client.android.certificateprovider.CertificateProviderException {

	public CertificateProviderException(int errorCode, String message) {
		super(errorCode, message);
	}
}
