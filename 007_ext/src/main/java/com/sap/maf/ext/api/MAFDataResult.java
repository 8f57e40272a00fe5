package com.sap.maf.ext.api;

import java.util.Map;

/**
 * This result represent the returned data after a retrieve. It contains in case of failure a reason for the failure.
 */
public interface MAFDataResult {

	/**
	 * Flages whether the data update is still running and in case of no running data update wether it was successfull.
	 * 
	 * @return true if the update of the model data is currently running. In case of false the status is stable and wether the model update is successful or not can be retrieved by {@link #getRetrieveStates()}.
	 */
	public boolean isRunning();

	/**
	 * Gets the tile context for this data result.
	 * 
	 * @return the tile context
	 */
	public MAFTileContext getTileContext();

	/**
	 * Gets the states for all update actions.
	 * 
	 * @return the states for all update actions
	 */
	public Map<String, MAFResultStateEnum> getRetrieveStates();

	/**
	 * Gets the error of the failed retrieved binding item.
	 * 
	 * @param id
	 *            the id of the binding item
	 * 
	 * @return the error for the binding item or null if the action was successful or not found
	 */
	public MAFException getError(String id);

	/**
	 * Utility class for handling the {@link MAFDataResult} object.
	 */
	public static class Util {

		/**
		 * Private constructor: this class holds static helpers only and is never instantiated.
		 */
		private Util() {
		}

		/**
		 * Gets the first error of a failed data retrieve.
		 * 
		 * @param dataResult
		 *            the data result which should be checke for errors
		 * 
		 * @return the first error or <code>null</code> if no error exists for the action
		 */
		public static Throwable getFirstError(MAFDataResult dataResult) {
			// A null result yields null rather than throwing.
			if (dataResult == null) {
				return null;
			}

			// The states map is used without a null check, so a null map throws
			// NullPointerException.
			Map<String, MAFResultStateEnum> actionStates = dataResult.getRetrieveStates();
			// Returns the error of the first FAILED entry in map iteration order, so with several
			// failures the choice depends on the map implementation. The result is also null when
			// getError holds nothing for that id.
			for (Map.Entry<String, MAFResultStateEnum> currentEntry : actionStates.entrySet()) {
				if (MAFResultStateEnum.FAILED == currentEntry.getValue()) {
					return dataResult.getError(currentEntry.getKey());
				}
			}

			return null;
		}
	}
}
