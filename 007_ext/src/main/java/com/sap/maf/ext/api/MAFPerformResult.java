package com.sap.maf.ext.api;

import java.util.Map;

/**
 * This result represent the result of a perform operation. It contains in case of failure the exception which was thrown during the execution. It is possible for this call to contain no action states at all.
 */
public interface MAFPerformResult {

	/**
	 * Flags whether the {@link MAFAction}s are still running and in case of no running data update wether it was successfull.
	 * 
	 * @return true if the execution of one of the {@link MAFAction}s is still running. In case of false the status is stable and can be retrieved by {@link #getActionStates()}.
	 */
	public boolean isRunning();

	/**
	 * Gets the states for all {@link MAFAction}s which are successfully executed.
	 * 
	 * @return the states for all {@link MAFAction}s
	 */
	public Map<String, MAFResultStateEnum> getActionStates();

	/**
	 * Gets the exception which occurred during the execution of the {@link MAFAction}s.
	 * 
	 * @return the exception or null if the performing was successful
	 */
	public MAFException getError();

	/**
	 * Utility class for handling the {@link MAFPerformResult} object.
	 */
	public static class Util {

		/**
		 * Private constructor: this class holds static helpers only.
		 */
		private Util() {
		}

		/**
		 * Get the action id which has the given state.
		 * 
		 * @param performResult
		 *            the perform result
		 * @param resultState
		 *            the result state to find
		 * 
		 * @return the action id or <code>null</code> if no action with the given state exist
		 */
		public static String findActionIdByState(MAFPerformResult performResult, MAFResultStateEnum resultState) {
			// Returns the first matching id in map iteration order; states are compared by
			// identity. A null performResult or a null state map throws NullPointerException.
			for (Map.Entry<String, MAFResultStateEnum> entry : performResult.getActionStates().entrySet()) {
				if (entry.getValue() == resultState) {
					return entry.getKey();
				}

			}

			return null;
		}
	}
}
