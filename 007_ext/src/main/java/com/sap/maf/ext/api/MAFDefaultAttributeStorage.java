/*
 * Keeps a business object's string attributes in a HashMap keyed by attribute name, for
 * MAFAbstractGenericBO. Each method wraps one map call between logEntering and logExiting on the
 * shared extensibility logger, which pairs the two through the returned id.
 */
package com.sap.maf.ext.api;

import com.sap.maf.ext.MAFExtensibilityLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * MAF implementation of an attribute map, stores and retrieves Model attributes
 */
public class MAFDefaultAttributeStorage implements MAFAbstractGenericBO.AttributeStorage {

	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultAttributeStorage";

	/**
	 * A key may map to null, so hasAttribute, not a null result from getValue, tells whether an
	 * attribute is present.
	 */
	private final Map<String, String> attributeMap = new HashMap<String, String>();

	@Override
	public boolean hasAttribute(String attributeName) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "hasAttribute", "attributeName");
		// The finally block logs the exit even when the map call throws, so the entering and
		// exiting entries stay paired.
		try {
			return attributeMap.containsKey(attributeName);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public String getValue(String attributeName) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getValue", "attributeName");
		try {
			return attributeMap.get(attributeName);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public String setValue(String attributeName, String value) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "setValue", "attributeName", "value");
		try {
			// Returns the previous value, or null when the attribute is new or held null.
			return attributeMap.put(attributeName, value);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public String removeValue(String attributeName) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "removeValue", "attributeName");
		try {
			return attributeMap.remove(attributeName);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public Set<String> getAttributes() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getAttributes");
		try {
			// Copies the keys, so callers can change the returned set without affecting the stored
			// attributes.
			return new HashSet<String>(attributeMap.keySet());
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
}
