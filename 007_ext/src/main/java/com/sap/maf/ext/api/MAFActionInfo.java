package com.sap.maf.ext.api;

/**
 * Holds information about the characteristics of a specific action.
 */
public final class MAFActionInfo {
	/**
	 * Whether the action is long running or not.
	 */
	public final boolean longRunning;
	/**
	 * Whether the action is delegated, which means that a time-consuming operation is performed by the implementation somewhere
	 * where the UI is not required to stay in a waiting state for the operation to finish.
	 */
	public final boolean delegated;

	/**
	 * Create a new action info instance for an action with the given characteristics.
	 * 
	 * @param longRunning
	 *            whether the action is long running or not
	 * @param delegated
	 *            whether the action is delegated, which means that a time-consuming operation is performed by the implementation
	 *            somewhere where the UI is not required to stay in a waiting state for the operation to finish
	 */
	public MAFActionInfo(boolean longRunning, boolean delegated) {
		// Both flags are fixed at construction. The class is final and its fields are public
		// final, so an instance never changes after it is handed out and can be shared.
		this.longRunning = longRunning;
		this.delegated = delegated;
	}
}
