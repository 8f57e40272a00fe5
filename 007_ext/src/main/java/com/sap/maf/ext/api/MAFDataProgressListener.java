package com.sap.maf.ext.api;

/**
 * Interface used for listener which finished the retrieve of data.
 */
public interface MAFDataProgressListener {

	/**
	 * This method is called when the retrieve of data was completed. This event allows the processing of all results in one call separated for all actions.
	 * 
	 * @param result
	 *            the result for the single update
	 */
	public void onDataRetrieveSuccess(MAFDataResult result);

	/**
	 * This method is called every time when a single retrieve has been finished. The event can be fired several time. The result containes a status whether it is finished or not.
	 * 
	 * @param binding
	 *            the binding information used for this retrieve
	 * @param result
	 *            the result of this update
	 */
	public void onDataRetrieveUpdate(MAFBinding binding, MAFDataResult result);

	/**
	 * This method is called when the progress of data retrieve has been canceled. The original exception of the retrieve is provided by the result object.
	 * 
	 * @param result
	 *            the result for the retrieve
	 */
	public void onDataRetrieveFailed(MAFDataResult result);
}
