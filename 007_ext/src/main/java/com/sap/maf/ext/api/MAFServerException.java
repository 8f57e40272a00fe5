/*
 * Backend failure exception derived from MAFDataException. Handlers catching MAFDataException
 * therefore also receive it. Constructors forward their message and cause unchanged to the
 * superclass.
 */
package com.sap.maf.ext.api;

/**
 * This class represents the server/backend specific exceptions.
 */
public class MAFServerException extends MAFDataException {
	private static final long serialVersionUID = 8495695745273566667L;

	public MAFServerException() {
		super();
	}

	public MAFServerException(String message, Throwable cause) {
		super(message, cause);
	}

	public MAFServerException(String message) {
		super(message);
	}

	public MAFServerException(Throwable cause) {
		super(cause);
	}
}
