/*
 * Connection failure exception. It extends MAFDataException, so any handler catching
 * MAFDataException or MAFException also catches it. Constructors only forward their message and
 * cause upward.
 */
package com.sap.maf.ext.api;

/**
 * This class represents the connection specific exceptions.
 */
public class MAFConnectionException extends MAFDataException {
	private static final long serialVersionUID = 8495695745273566667L;

	public MAFConnectionException() {
		super();
	}

	public MAFConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public MAFConnectionException(String message) {
		super(message);
	}

	public MAFConnectionException(Throwable cause) {
		super(cause);
	}
}
