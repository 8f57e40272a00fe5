package com.sap.maf.ext.api;

/**
 * This class is used to request a collection of generic business objects
 * of the specified <I>BOType</I>. This request implementation can be used when no selection
 * criteria is provided, e.g. retrieve all BOs of the given type.
 */
public interface MAFBusinessCollection extends MAFBusinessRequest {
	/**
	 * Gets the BO type.
	 * 
	 * @return String
	 */
	public String getBOType();

	/**
	 * Sets the BO type for retrieving the collection list.
	 * 
	 * @param boType
	 */
	public void setBOType(String boType);
}
