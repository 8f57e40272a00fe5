package com.sap.maf.ext.api;

/**
 * This class is the base exception class for the MAF.
 */
public class MAFException extends RuntimeException {
	private static final long serialVersionUID = 8495695745273566667L;

	/**
	 * All constructors delegate to RuntimeException, so every MAF exception is unchecked.
	 */
	public MAFException() {
		super();
	}

	public MAFException(String message, Throwable cause) {
		super(message, cause);
	}

	public MAFException(String message) {
		super(message);
	}

	public MAFException(Throwable cause) {
		super(cause);
	}
}
