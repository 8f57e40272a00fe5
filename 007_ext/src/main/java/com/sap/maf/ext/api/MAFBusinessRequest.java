package com.sap.maf.ext.api;

import java.util.Map;

/**
 * This interface represents the super type for all business
 * requests for the {@link MAFGenericBOManager}.
 * 
 */
public interface MAFBusinessRequest {

	/**
	 * Return the time (in milliseconds since January 1, 1970) when the request was initialized
	 * 
	 * @return long time when the request was initialized
	 */
	public long getRequestInitializationTime();

	/**
	 * Gets the request parameter value associated with the given key.
	 * 
	 * @param key
	 * @return returns the parameter
	 */
	public String getRequestParameter(String key);

	/**
	 * Return all request parameters as map
	 * 
	 * @return Map<String,String>
	 */
	public Map<String, String> getRequestParameters();

	/**
	 * Sets a request parameter with the given key and value.
	 * If the value is Null, the entry will be removed.
	 * 
	 * @param key
	 * @param value
	 */
	public void setRequestParameter(String key, String value);

	/**
	 * Sets all parameters as map
	 * 
	 * @param requestParameters
	 *            Map<String, String>
	 */
	public void setRequestParameters(Map<String, String> requestParameters);
}
