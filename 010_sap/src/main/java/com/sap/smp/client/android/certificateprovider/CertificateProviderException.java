/*
 * Carries an int error code and a message from a certificate provider. getMessage returns the
 * stored message, because the super constructor gets none.
 */
package com.sap.smp.client.android.certificateprovider;

/**
 * Thrown by a {@link CertificateProvider} that cannot do what it is asked; carries the provider's
 * error code and message, the same pair that
 * {@link CertificateProviderListener#onGetCertificateFailure(int, String)} reports.
 */
public class CertificateProviderException extends Exception {

	private int errorCode;
	private String message;

	/**
	 * Throwable's own message stays null; toString and getLocalizedMessage reach the text through
	 * the overridden getMessage.
	 */
	public CertificateProviderException(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
