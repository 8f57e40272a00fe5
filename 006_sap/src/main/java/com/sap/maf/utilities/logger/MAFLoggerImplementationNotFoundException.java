/*
 * Checked exception that only wraps its cause; MAFLogger.getLogger catches it to switch to
 * android.util.Log.
 */
package com.sap.maf.utilities.logger;

/**
 * Thrown when the SDM logger that MAFSDMLoggerAdapter forwards to cannot be loaded.
 */
public class MAFLoggerImplementationNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public MAFLoggerImplementationNotFoundException(Throwable cause) {
		super(cause);
	}
}
