/*
 * Checked exception for data-source failures that may carry string debug attributes, keyed by the
 * KEY_ constants such as OData message and error code or HTTP status and reason. Only the
 * three-argument constructor stores such a map; every other constructor leaves it null, and both
 * getters then return null.
 */
package com.sap.maf.sdm;

import java.util.HashMap;

public class SDMSourceException extends  Exception {

	private static final long serialVersionUID = -6788347056039069523L;

	
	public static final String KEY_ODATA_MESSAGE = "KEY_ODATA_MESSAGE";
	public static final String KEY_ODATA_ERRORCODE = "KEY_ODATA_ERRORCODE";
	public static final String KEY_ODATA_LANG = "KEY_ODATA_LANG";
    public static final String KEY_ODATA_XMLSRC = "KEY_ODATA_XMLSRC";
	public static final String KEY_HTTPSTATUS = "KEY_HTTPSTATUS";
    public static final String KEY_HTTPREASON = "KEY_HTTPREASON";
    
    public static final String KEY_SUP_ERRORCODE = "KEY_SUP_ERRORCODE";
    
	private final HashMap<String, String> debugAttributes;
	
	public SDMSourceException() {
		super();
		debugAttributes = null;
	}
	
	public SDMSourceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		debugAttributes = null;
	}
	
	public SDMSourceException(String detailMessage) {
		super(detailMessage);
		debugAttributes = null;
	}
	
	public SDMSourceException(Throwable throwable) {
		super(throwable);
		debugAttributes = null;
	}
	
	/**
	 * The map is kept by reference, so later changes by the caller show through the getters.
	 */
	public SDMSourceException(String detailMessage, Throwable throwable, HashMap<String, String> debugAttributes) {
		
		super(detailMessage, throwable);
		this.debugAttributes = debugAttributes;
		
	}
	
	@SuppressWarnings("unchecked")
	public HashMap<String, String> getDebugAttributes() {
		// Most constructors leave the debug attributes unset
		if (this.debugAttributes == null) {
			return null;
		}
		// Shallow clone, so changing the returned map leaves the stored one untouched.
		return (HashMap<String, String>) this.debugAttributes.clone();
	}
	
	public String getDebugAttributes(String key) {
		if (this.debugAttributes == null) {
			return null;
		}
		return this.debugAttributes.get(key);
	}

}
