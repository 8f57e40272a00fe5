package com.sap.maf.ext.api;

/**
 * Adapter for MAFGenericBOResultListener in which every callback is empty, so a subclass overrides
 * only the outcomes it needs. Any callback left alone is silently ignored, failures included, so a
 * subclass that must report errors has to override the matching failed callback.
 */
public abstract class MAFAbstractGenericBOResultListener implements MAFGenericBOResultListener {

	/**
	 * Callback method invoked when the generic delete succeed
	 * 
	 * @param genericBO
	 *            The updated generic business object
	 */
	@Override
	public void onDeleteSucceed(MAFGenericBO genericBO) {
	}

	/**
	 * Callback method invoked when the generic delete failed
	 * 
	 * @param exception
	 *            The {@link MAFException} that caused the result feed operation to fail
	 * @param genericBO
	 *            The not updated generic business object
	 */
	@Override
	public void onDeleteFailed(MAFException exception, MAFGenericBO genericBO) {
	}

	/**
	 * Callback method invoked when the generic insert succeed
	 * 
	 * @param genericBO
	 *            The updated generic business object
	 */
	@Override
	public void onInsertSucceed(MAFGenericBO genericBO) {
	}

	/**
	 * Callback method invoked when the generic insert failed
	 * 
	 * @param exception
	 *            The {@link MAFException} that caused the result feed operation to fail
	 * @param genericBO
	 *            The not updated generic business object
	 */
	@Override
	public void onInsertFailed(MAFException exception, MAFGenericBO genericBO) {
	}

	/**
	 * Callback method invoked when the generic update succeed
	 * 
	 * @param genericBO
	 *            The updated generic business object
	 */
	@Override
	public void onUpdateSucceed(MAFGenericBO genericBO) {
	}

	/**
	 * Callback method invoked when the generic update failed
	 * 
	 * @param exception
	 *            The {@link MAFException} that caused the result feed operation to fail
	 * @param genericBO
	 *            The not updated generic business object
	 */
	@Override
	public void onUpdateFailed(MAFException exception, MAFGenericBO genericBO) {
	}

	/**
	 * Callback method invoked when the generic retrieve succeed
	 * 
	 * @param resultFeed
	 *            The resulting collection
	 * @param request
	 *            The completed {@link MAFBusinessRequest}
	 */
	@Override
	public void onRetrieveSucceed(MAFGenericBOList resultFeed, MAFBusinessRequest request) {
	}

	/**
	 * Callback method invoked when the generic retrieve failed
	 * 
	 * @param exception
	 *            The {@link MAFException} that caused the result feed operation to fail
	 * @param request
	 *            The not completed {@link MAFBusinessRequest}
	 */
	@Override
	public void onRetrieveFailed(MAFException exception, MAFBusinessRequest request) {
	}

}
