package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* This class is the default immutable implementation of the MAFParameter interface
*/
public final class MAFDefaultParameter implements MAFParameter {
	
	private final String key;
	private final Object value;
	private final String configurationString;
	
	/**
	 * Constructor with key and value
	 * @param key Parameter key
	 * @param value Parameter value
	 */
	public MAFDefaultParameter(String key, Object value) {
		this.key = key;
		this.value = value;
		this.configurationString = null;
	}

	/**
	 * Constructor with key, value and original (UI Descriptor) configuration string
	 * @param key Parameter key
	 * @param value Parameter value
	 * @param confString Original reference string as found in the UI Descriptor
	 */
	public MAFDefaultParameter(String key, Object value, String confString) {
		this.key = key;
		this.value = value;
		this.configurationString = confString;
	}

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFParameter#getKey()
     */
	@Override
	public String getKey() {
		return key;
	}

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFParameter#getValue()
     */
	@Override
	public Object getValue() {
		return value;
	}

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFParameter#getValueAsString()
     */
	@Override
	public String getValueAsString() {
		// A null value yields null, not the string "null".
		return (value != null)?value.toString():null;
	}
	
	@Override
	public String getConfigurationString() {
		return configurationString;
	}

	/**
	 * Check if this parameter equals to another one.
	 * Two parameters are equals if their key and value are equals
	 * 
	 * @param o parameter to be compared
	 * @return true, iff o equals to this parameter
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;

		// The class is final, so this check admits only this exact class and keeps equals
		// symmetric. The configuration string is not compared, so parameters that differ only in
		// it are equal.
		if (!(o instanceof MAFDefaultParameter))
			return false;

		MAFDefaultParameter another = (MAFDefaultParameter)o;
		return ((this.key != null)? this.key.equals(another.key) : another.key == null)
				&&((this.value != null)? this.value.equals(another.value) : another.value == null);
	}
	
	/**
	 * Obtain the hash code of this parameter.
	 * 
	 * @return The hash code.
	 */
	@Override
	public int hashCode() {
		// Uses the same two fields as equals. With key hash 1 and value hash 2 the result is 34*17
		// + 17*2 = 612; int overflow wraps silently.
		int ret  = 17*((key != null)?key.hashCode():0);
		ret = 34*ret + 17*((value != null)?value.hashCode():0);
		return ret;
	}
	
	/**
	 * Utility class
	 */
	public static class Util {
		
		/**
		 * Converts a parameter map into a List of MAFParameters
		 * 
		 * @param parameterMap
		 * @return List of MAFParameter
		 */
		public static List<MAFParameter> convert(Map<String, Object>parameterMap) {
			List<MAFParameter> result = new ArrayList<MAFParameter>();
			// A null map throws NullPointerException. The result follows the map's iteration
			// order, and no entry carries a configuration string.
			for (Map.Entry<String, Object> entry: parameterMap.entrySet())
				result.add(new MAFDefaultParameter(entry.getKey(),entry.getValue()));	
			return result;
		}
	}
}
