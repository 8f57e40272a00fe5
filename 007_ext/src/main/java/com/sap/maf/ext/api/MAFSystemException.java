/*
 * Unchecked exception for system-level failures. It is a direct MAFException subclass whose
 * constructors forward their message and cause unchanged.
 */
package com.sap.maf.ext.api;

/**
 * This class represents the system specific exceptions.
 */
public class MAFSystemException extends MAFException {
	private static final long serialVersionUID = 8495695745273566667L;

	public MAFSystemException() {
		super();
	}

	public MAFSystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public MAFSystemException(String message) {
		super(message);
	}

	public MAFSystemException(Throwable cause) {
		super(cause);
	}
}
