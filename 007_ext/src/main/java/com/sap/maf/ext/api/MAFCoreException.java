/*
 * Unchecked exception for core failures. It is a direct MAFException subclass, and each
 * constructor forwards its message and cause unchanged to that superclass.
 */
package com.sap.maf.ext.api;

/**
 * This class represents core specific exceptions.
 */
public class MAFCoreException extends MAFException {
	private static final long serialVersionUID = 8495695745273566667L;

	public MAFCoreException() {
		super();
	}

	public MAFCoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public MAFCoreException(String message) {
		super(message);
	}

	public MAFCoreException(Throwable cause) {
		super(cause);
	}
}
