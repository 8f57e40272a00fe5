package com.sap.maf.ext.api;

/**
 * This interface is for result handling of a business object.
 */
public interface MAFGenericBOResultListener {

	/**
	 * Delete of an object caused a succeed delete of this object.
	 * @param object the generic business object.
	 */
	public void onDeleteSucceed(MAFGenericBO object);
	/**
	 * Delete of an object caused an failed delete of this object.
	 * @param error that caused the failure
	 * @param object the generic business object.
	 */
	public void onDeleteFailed(MAFException error, MAFGenericBO object);

	/**
	 * Insert of an object caused a succeed insert of this object.
	 * @param object the generic business object.
	 */
	public void onInsertSucceed(MAFGenericBO object);
	/**
	 * Insert of an object caused an failed insert of this object.
	 * @param error that caused the failure
	 * @param object
	 */
	public void onInsertFailed(MAFException error, MAFGenericBO object);

	/**
	 * Save of an object caused a succeed save of this object.
	 * @param object the saved generic business object result.
	 */
	public void onUpdateSucceed(MAFGenericBO object);
	/**
	 * Save of an object caused a failed save of this object. This means
	 * the save to backend failed and no save to any local database was
	 * done.
	 * @param error that caused the save to fail
	 * @param object on which the save failed
	 */
	public void onUpdateFailed(MAFException error, MAFGenericBO object);

	/**
	 * Get caused a succeed result for this get to backend.
	 * An error pops up at this stage when an error happen at the backend side or
	 * while proceded at client side.
	 * @param businessObjectListResult
	 * @param request for this retrieve
	 */
	public void onRetrieveSucceed(MAFGenericBOList businessObjectListResult, MAFBusinessRequest request);
	/**
	 * Interface for handling failed retrieves of {@link MAFGenericBO}s (list). 
	 * @param exception the cause for the failed retrieve
	 * @param request defining the request for this retrieve
	 */
	public void onRetrieveFailed(MAFException exception, MAFBusinessRequest request);
}
