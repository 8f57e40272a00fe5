package com.sap.maf.ext.api;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * The parameter of one element. The parameter is a key/value pair used to define a single value in the context of a parent object. The parameter is an immutable object to allow simple and clean
 * handling of related data.
 */
public interface MAFParameter {

	/**
	 * Gets the key of the parameter.
	 * 
	 * @return the key
	 */
	public String getKey();

	/**
	 * Gets the object value of the parameter.
	 * 
	 * @return the object value
	 */
	public Object getValue();

	/**
	 * Gets the string value of the parameter.
	 * 
	 * @return the string value
	 */
	public String getValueAsString();

	/**
	 * Gets a configuration string representing this parameter. The configuration string can be evaluated e. g. for updating and fill an offline configuration.
	 * 
	 * @return the configuration string for this parameter.
	 */
	public String getConfigurationString();

	/**
	 * Utility class.
	 */
	public static class Util {
		/**
		 * Private constructor: this class holds static helpers only.
		 */
		private Util() {
		}

		/**
		 * Sets a parameter to the list of parameters. If the parameter already exists in the list the parameter is updated.
		 * 
		 * @param parameters
		 *            the list of parameters
		 * @param parameter
		 *            the new parameter
		 */
		public static void setParameter(List<MAFParameter> parameters, MAFParameter parameter) {
			// Replaces the first entry whose key matches case-insensitively, keeping its position;
			// later duplicates remain. Null entries are skipped, but a non-null entry with a null
			// key throws NullPointerException.
			ListIterator<MAFParameter> itParameters = parameters.listIterator();
			while (itParameters.hasNext()) {
				MAFParameter currentParameter = itParameters.next();
				if (currentParameter != null && currentParameter.getKey().equalsIgnoreCase(parameter.getKey())) {
					itParameters.set(parameter);
					return;
				}
			}

			// Reached only when no key matched; the list must support add.
			parameters.add(parameter);
		}

		/**
		 * Gets the parameter with the given key from a list of parameters.
		 * 
		 * @param parameters
		 *            the list of parameters
		 * @param key
		 *            the key of the parameter
		 * @return the parameter or NULL if no parmater with the given key could be found.
		 */
		public static MAFParameter getParameter(List<MAFParameter> parameters, String key) {
			// Matching ignores case, so "Name" finds an entry keyed "NAME", and the first match
			// wins. A null key never matches, since equalsIgnoreCase(null) is false.
			for (MAFParameter parameter : parameters) {
				if (parameter != null && parameter.getKey().equalsIgnoreCase(key)) {
					return parameter;
				}
			}

			return null;
		}

		/**
		 * Gets the parameter value with the given key from a list of parameters.
		 * 
		 * @param parameters
		 *            the list of parameters
		 * @param key
		 *            the key of the parameter
		 * @return the parameter value or NULL if no parameter with the given key could be found.
		 */
		public static Object getParameterValue(List<MAFParameter> parameters, String key) {
			MAFParameter parameter = getParameter(parameters, key);
			return parameter != null ? parameter.getValue() : null;
		}

		/**
		 * Gets the parameter value with the given key from a list of parameters as string.
		 * 
		 * @param parameters
		 *            the list of parameters
		 * @param key
		 *            the key of the parameter
		 * @return the parameter value as string or NULL if no parameter with the given key could be found.
		 */
		public static String getParameterValueAsString(List<MAFParameter> parameters, String key) {
			MAFParameter parameter = getParameter(parameters, key);
			return parameter != null ? parameter.getValueAsString() : null;
		}

		/**
		 * Removes a parameter.
		 * 
		 * @param parameters
		 *            the list of parameters
		 * @param key
		 *            the key of the parameter
		 * @return the parmameter or <code>null</code> if no parameter with the given key could be found
		 */
		public static MAFParameter removeParameter(List<MAFParameter> parameters, String key) {
			// Removes only the first match; other entries whose keys differ only in case stay in
			// the list.
			ListIterator<MAFParameter> itParameters = parameters.listIterator();
			while (itParameters.hasNext()) {
				MAFParameter parameter = itParameters.next();
				if (parameter != null && parameter.getKey().equalsIgnoreCase(key)) {
					itParameters.remove();
					return parameter;
				}
			}

			return null;
		}

		/**
		 * Merge a source list of parameters into a target list. The parameters of the source list are overwriting or added to the target parameters.
		 * 
		 * @param targetParameters
		 *            the target list
		 * @param sourceParameters
		 *            the source list
		 */
		public static void mergeParameterValues(List<MAFParameter> targetParameters, List<MAFParameter> sourceParameters) {
			// Maps each lowercased target key to its index, mirroring the case-insensitive lookups
			// above. With duplicate target keys the later index wins, so only that entry gets
			// overwritten.
			Map<String, Integer> targetParamIdxMap = new HashMap<String, Integer>();
			int i = 0;
			for (MAFParameter parameter : targetParameters) {
				if (parameter == null) {
					// null entries still occupy a list position
					i++;
					continue;
				}

				String key = parameter.getKey();
				targetParamIdxMap.put(key != null ? key.toLowerCase() : null, i++);
			}

			// Source entries are applied in order. An appended key is not added to the index, so
			// two source entries with the same new key are both appended.
			for (MAFParameter parameter : sourceParameters) {
				if (parameter == null) {
					continue;
				}

				String key = parameter.getKey();
				key = key != null ? key.toLowerCase() : null;
				Integer targetIdx = targetParamIdxMap.get(key);
				if (targetIdx != null) {
					targetParameters.set(targetIdx, parameter);
				} else {
					targetParameters.add(parameter);
				}
			}
		}

		/**
		 * Keys keep their original case here, so keys differing only in case stay separate; for
		 * equal keys the later entry wins.
		 */
		public static Map<String, Object> convert(List<MAFParameter> parameters) {
			Map<String, Object> result = new HashMap<String, Object>();
			for (MAFParameter parameter : parameters) {
				if (parameter != null) {
					result.put(parameter.getKey(), parameter.getValue());
				}
			}

			return result;
		}

		/**
		 * Same rules as convert, with values taken from getValueAsString.
		 */
		public static Map<String, String> convertToString(List<MAFParameter> parameters) {
			Map<String, String> result = new HashMap<String, String>();
			for (MAFParameter parameter : parameters) {
				if (parameter != null) {
					result.put(parameter.getKey(), parameter.getValueAsString());
				}
			}

			return result;
		}
	}
}
