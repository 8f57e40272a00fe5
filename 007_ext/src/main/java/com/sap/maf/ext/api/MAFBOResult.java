package com.sap.maf.ext.api;

/**
 * This class represents a retrieve result from the managed data source.
 */
public class MAFBOResult {

	/**
	 * Never null after construction: both constructors reject a null list with MAFDataException,
	 * so getResultData needs no null check.
	 */
	private MAFGenericBOList resultData;
	/**
	 * Stays false when the one-argument constructor is used.
	 */
	private boolean dataPending = false;

	public MAFBOResult(MAFGenericBOList resultData) {
		if (resultData == null) {
			throw new MAFDataException("Result data is null!");
		}
		this.resultData = resultData;
	}

	public MAFBOResult(MAFGenericBOList resultData, boolean dataPending) {
		if (resultData == null) {
			throw new MAFDataException("Result data is null!");
		}
		this.resultData = resultData;
		this.dataPending = dataPending;
	}

	/**
	 * Gets the result list data.
	 * 
	 * @return the result list data
	 */
	public MAFGenericBOList getResultData() {
		return resultData;
	}

	/**
	 * Checks if more data is pending.
	 * 
	 * @return true, if more data is pending.
	 */
	public boolean isDataPending() {
		return dataPending;
	}

}
