/*
 * Unchecked exception for application configuration problems. Each constructor passes its message
 * and cause straight to MAFException, which extends RuntimeException, so callers need not declare
 * it.
 */
package com.sap.maf.ext.api;

/**
 * This class represents application configuration specific exceptions.
 */
public class MAFConfigurationException extends MAFException {
	private static final long serialVersionUID = 8495695745273566667L;

	public MAFConfigurationException() {
		super();
	}

	public MAFConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public MAFConfigurationException(String message) {
		super(message);
	}

	public MAFConfigurationException(Throwable cause) {
		super(cause);
	}
}
