package com.sap.maf.ext.api;

/**
 * This class represents the data handling and connection specific exceptions.
 */
public class MAFDataException extends MAFException {
	private static final long serialVersionUID = 8495695745273566667L;

	/**
	 * Parent of MAFConnectionException and MAFServerException; MAFBOResult throws it when given a
	 * null result list.
	 */
	public MAFDataException() {
		super();
	}

	public MAFDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public MAFDataException(String message) {
		super(message);
	}

	public MAFDataException(Throwable cause) {
		super(cause);
	}

}
