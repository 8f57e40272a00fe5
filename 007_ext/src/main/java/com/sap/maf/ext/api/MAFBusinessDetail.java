package com.sap.maf.ext.api;

/**
 * Request a detail object for a given <I>BOType</I> and <I>Id</I>.
 */
public interface MAFBusinessDetail extends MAFBusinessRequest {
	/**
	 * Gets the BO type for retrieving the detail.
	 * 
	 * @return String
	 */
	public String getBOType();

	/**
	 * Gets the BO id for retrieving the details.
	 * 
	 * @return String
	 */
	public String getBOId();
}
