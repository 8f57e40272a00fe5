package com.sap.maf.ext.api;

/**
 * This class represents the logic and validation specific exceptions.
 */
public class MAFLogicException extends MAFException {
	private static final long serialVersionUID = 8495695745273566667L;

	/**
	 * Unchecked through MAFException; a handler for MAFException also receives logic and
	 * validation failures.
	 */
	public MAFLogicException() {
		super();
	}

	public MAFLogicException(String message, Throwable cause) {
		super(message, cause);
	}

	public MAFLogicException(String message) {
		super(message);
	}

	public MAFLogicException(Throwable cause) {
		super(cause);
	}
}
