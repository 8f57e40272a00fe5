package com.sap.maf.ext.api;

/**
 * Interface to handle MAF system error events.<br>
 * These events can be runtime exceptions thrown from MAF framework. Are defined as possible system failures. Like UI component
 * initialization failures, database access failures and so on. This interface give the possibility to the implementors to
 * provide a not crashing reaction to these events.<br>
 * It is responsibility of the developer to provide a custom implementation and register it at application startup.
 */
public interface MAFApplicationErrorListener {
	/**
	 * Handling the error thrown by the framework.<br>
	 * This method should manage the exception and decide if the normal execution should be continued or not
	 * 
	 * @param exception
	 *            the caused exception
	 * @return true if the execution should be terminated, false otherwise
	 * 
	 */
	public boolean onError(MAFException exception);
}
