package com.sap.maf.ext.api;

/**
 * This class is used to request a collection of generic business objects
 * of the specified <I>BOType</I>. This request implementation can be used when a
 * filter string is provided instead of relationship based parameters, like
 * in {@link MAFBusinessRelation}.
 * 
 */
public interface MAFBusinessQuery extends MAFBusinessRequest {
	/**
	 * Gets the BO type.
	 * 
	 * @return String
	 */
	public String getBOType();

	/**
	 * Sets the BO type used for the collection list query.
	 * 
	 * @param boType
	 */
	public void setBOType(String boType);

	/**
	 * Gets the filter string.
	 * 
	 * @return String
	 */
	public String getFilter();

	/**
	 * Sets filter for the collection query request.
	 * 
	 * @param filter
	 *            for String type.
	 */
	public void setFilter(String filter);
}
