package com.sap.maf.ext.api;

/**
 * Interface used for listener which finished the execution of {@link MAFAction}s.
 */
public interface MAFPerformProgressListener {

	/**
	 * This method is called when the execution of actions was completed. This event allows the processing of all results in one call separated for all actions.
	 * 
	 * @param result
	 *            the result for the single update
	 */
	public void onPerformSuccess(MAFPerformResult result);

	/**
	 * This method is called every time when a single {@link MAFAction} has been successfully executed. The event can be fired several time. The result containes a status whether it is finished
	 * or not.
	 * 
	 * @param action
	 *            the action which was executed immediately before
	 * @param result
	 *            the result of this update
	 */
	public void onPerformUpdate(MAFAction action, MAFPerformResult result);

	/**
	 * This method is called when the execution of update of data has been canceled. The original exception of the model update is provided by the result object.
	 * 
	 * @param result
	 *            the result for the action execution
	 */
	public void onPerformFailed(MAFPerformResult result);
}
