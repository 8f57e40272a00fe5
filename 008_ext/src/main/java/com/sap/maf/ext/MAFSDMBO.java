/*
 * Wraps an SDM OData entry as a generic business object, whose type is the entry's collection id
 * and whose identity is the entry id. Values are kept in storages this class creates: a default
 * storage and an inner SDM-backed storage that reads through to the wrapped entry and caches the
 * values it finds. Attribute types come first from an explicit override map, then from the entry
 * property whose Name matches. After a save succeeds, attributes listed as derived are removed
 * from the persisted object before base handling runs. Methods that read the entry need it set,
 * either by the entry constructor or by setSdmEntry.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAbstractGenericBO;
import com.sap.maf.ext.api.MAFDefaultAttributeStorage;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.sdm.SDMUtils;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.ISDMODataProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete BO class extending {@link MAFAbstractGenericBO} that wraps {@link ISDMODataEntry}
 * objects; provides these constructors to instantiate:
 * <ul>
 *   <li>{@link #MAFSDMBO(Set)}</li>
 *   <li>{@link #MAFSDMBO(Set, ISDMODataEntry)}</li>
 *   <li>{@link #MAFSDMBO(Set, String)}</li>
 *   <li>{@link #MAFSDMBO(Set, String, String)}</li>
 * </ul>
 * Where <code>derivedAttributeNames</code> parameter allows to blacklist properties to prevent them to 
 * be persisted.
 */
public class MAFSDMBO extends MAFAbstractGenericBO {
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFSDMBO";

	/**
	 * Names stripped from persisted data in onSaveSucceed; null disables that step.
	 */
	private final Set<String> derivedAttributeNames;

	private String boType;
	private String boId;

	/**
	 * Explicit type overrides, consulted before the SDM model in getAttributeType.
	 */
	private Map<String, String> attributeTypes = new HashMap<String, String>();
	/**
	 * Stays null with the String-based constructors until setSdmEntry is called; getAttributeType
	 * and the inner storage dereference it.
	 */
	private ISDMODataEntry sdmEntry;

	/* package */MAFSDMBO(Set<String> derivedAttributeNames) {
		this(derivedAttributeNames, null, null);
	}

	/* package */MAFSDMBO(Set<String> derivedAttributeNames, String boType) {
		this(derivedAttributeNames, boType, null);
	}

	/* package */MAFSDMBO(Set<String> derivedAttributeNames, String boType,
			String boId) {
		super(null);
		this.boType = boType;
		this.boId = boId;
		this.derivedAttributeNames = derivedAttributeNames;
	}

	/* package */MAFSDMBO(Set<String> derivedAttributeNames,
			ISDMODataEntry sdmEntry) {
		super(null);
		// Type and id are copied from the entry, so the entry must not be null here.
		this.boType = sdmEntry.getCollectionId();
		this.boId = sdmEntry.getId();
		this.sdmEntry = sdmEntry;
		this.derivedAttributeNames = derivedAttributeNames;
	}

	/**
	 * Package-private, so code in this package can attach an entry to an object built without one.
	 */
	void setSdmEntry(ISDMODataEntry sdmEntry) {
		this.sdmEntry = sdmEntry;
	}

	public ISDMODataEntry getSdmEntry() {
		return sdmEntry;
	}

	@Override
	public synchronized String getBOType() {
		return boType;
	}

	@Override
	public synchronized String getBOId() {
		return boId;
	}

	public synchronized void setBOId(String boId) {
		this.boId = boId;
	}

	/**
	 * Returns the value of the attribute addressed by the given names joined
	 * with "/" as a path.
	 * 
	 * @param attributeNames
	 *            One or more attribute names
	 * @return string value of the addressed attribute
	 */
	public synchronized String getValue(String... attributeNames) {
		// Debug tracing is on at log levels of 3 or below; the exit message is logged in finally,
		// so it appears even when the body throws.
		boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

		if (_isDebugEnabled) {
			MAFLogger
					.d(_MAF_LOGGER_TAG,
							">>>>> Entering 'String MAFSDMBO.getValue(attributeNames)'");
		}

		try {
			// Joins names with "/": ("Address", "City") gives "Address/City"; an empty array gives
			// an empty key.
			StringBuilder key = new StringBuilder();
			for (String attributeName : attributeNames) {
				if (key.length() > 0) {
					key.append("/");
				}
				key.append(attributeName);
			}
			// The joined path is passed as one name, and the SDM storage splits such names on "/"
			// to walk nested properties.
			return getValue(key.toString());
		} finally {
			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								"<<<<< Exiting 'String MAFSDMBO.getValue(attributeNames)'");
			}
		}
	}

	/**
	 * Returns one attribute value and its type.
	 * 
	 * @param attributeName
	 *            the attribute name
	 * @return the standard {@link MAFValueType} representing the attribute
	 *         <i>(type & value)</i>
	 */
	public MAFValueType getValueType(final String attributeName) {
		// The returned view holds no values; each call queries this object again, so it reflects
		// later changes.
		return new MAFValueType() {

			@Override
			public String getValue() {
				return MAFSDMBO.this.getValue(attributeName);
			}

			@Override
			public String getType() {
				return MAFSDMBO.this.getAttributeType(attributeName);
			}
		};
	}

	/**
	 * Return the type for given attribute name
	 * 
	 * @param attributeName
	 *            the attribute name
	 * @return returns the type for one attribute. The type is based on the SDM
	 *         model
	 */
	public synchronized String getAttributeType(String attributeName) {
		boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

		if (_isDebugEnabled) {
			MAFLogger
					.d(_MAF_LOGGER_TAG,
							">>>>> Entering 'String MAFSDMBO.getAttributeType(attributeName)'");
		}

		// Overrides from setAttributeType take precedence over the model.
		String attrType = attributeTypes.get(attributeName);

		try {
			if (attrType != null) {
				return attrType;
			}

			// Matches only properties whose Name attribute equals the given name; the first match
			// wins, and no match yields null.
			List<ISDMODataProperty> properties = sdmEntry
					.getPropertiesDataWithAttribute("Name", attributeName);
			if (properties.isEmpty()) {
				return null;
			} else {
				ISDMODataProperty prop = properties.get(0);
				return prop.getType();
			}
		} finally {
			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								"<<<<< Exiting 'String MAFSDMBO.getAttributeType(attributeName)'");
			}
		}
	}

	/**
	 * The method provides a means for workaround the corner case when a value
	 * is written as an attribute, but it is not married to the model: therefore
	 * type information is not available.
	 */
	public synchronized void setAttributeType(String attributeName, String type) {
		boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

		if (_isDebugEnabled) {
			MAFLogger
					.d(_MAF_LOGGER_TAG,
							">>>>> Entering 'void MAFSDMBO.setAttributeType(attributeName, type)'");
		}

		try {
			// Storing null leaves no override in effect, because lookup treats null as absent and
			// falls back to the model.
			attributeTypes.put(attributeName, type);
		} finally {
			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								"<<<<< Exiting 'void MAFSDMBO.setAttributeType(attributeName, type)'");
			}
		}
	}

	@Override
	public synchronized void onSaveSucceed(MAFGenericBO persistentData) {
		if (derivedAttributeNames != null && persistentData != null) {
			// Keeps only the names that are also derived: attributes {A, B, C} and derived {B, X}
			// remove only B.
			Set<String> attributesToRemove = persistentData.getAttributes();
			attributesToRemove.retainAll(derivedAttributeNames);
			for (String attributeName : attributesToRemove) {
				persistentData.removeValue(attributeName);
			}
		}
		// Base handling runs only after the derived attributes are removed.
		super.onSaveSucceed(persistentData);
	}

	@Override
	protected AttributeStorage createStorage() {
		boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

		if (_isDebugEnabled) {
			MAFLogger.d(_MAF_LOGGER_TAG,
					">>>>> Entering 'AttributeStorage MAFSDMBO.createStorage()'");
		}

		try {
			return new MAFDefaultAttributeStorage();
		} finally {
			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								"<<<<< Exiting 'AttributeStorage MAFSDMBO.createStorage()'");
			}
		}
	}

	@Override
	protected AttributeStorage createPersistentStorage(
			MAFGenericBO persistentData) {
		boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

		if (_isDebugEnabled) {
			MAFLogger
					.d(_MAF_LOGGER_TAG,
							">>>>> Entering 'AttributeStorage MAFSDMBO.createPersistentStorage(persistentData)'");
		}

		try {
			// The inner instance reads the sdmEntry field at each call, so an entry attached later
			// is still used; each new storage starts with an empty cache.
			return new SDMAttributeStorage();
		} finally {
			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								"<<<<< Exiting 'AttributeStorage MAFSDMBO.createPersistentStorage(persistentData)'");
			}
		}
	}

	@Override
	public boolean equals(Object object) {
		// An object that lacks an id or type equals nothing, not even itself.
		if (boId == null || boType == null) {
			return false;
		}
		if (object instanceof MAFGenericBO) {
			MAFGenericBO otherBO = (MAFGenericBO) object;
			// Compares case-insensitively against any MAFGenericBO, not just MAFSDMBO.
			return boType.equalsIgnoreCase(otherBO.getBOType())
					&& boId.equalsIgnoreCase(otherBO.getBOId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only the type's length, which stays consistent with case-insensitive equality
		// because such equal strings have equal length; "Orders" hashes to 6.
		return (boType == null ? 0 : boType.length());
	}

	/**
	 * Local overrides and cached reads sit in attributeMap, and the wrapped entry is the fallback.
	 */
	class SDMAttributeStorage implements AttributeStorage {
		private final Map<String, String> attributeMap = new HashMap<String, String>();

		@Override
		public boolean hasAttribute(String attributeName) {
			boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								">>>>> Entering 'boolean MAFSDMBO.DefaultAttributeStorage.hasAttribute(attributeName)'");
			}

			try {
				// Local entries include written and removed names, since removal stores "" and so
				// still counts as present.
				if (attributeMap.containsKey(attributeName)) {
					return true;
				}

				// A slash-separated name such as "a/b" is split into path segments for a nested
				// lookup.
				if (attributeName.contains("/")) {
					return sdmEntry.getPropertyValue(attributeName
							.split("/")) != null;
				} else {
					return sdmEntry.getPropertyValue(attributeName) != null;
				}

			} finally {
				if (_isDebugEnabled) {
					MAFLogger
							.d(_MAF_LOGGER_TAG,
									"<<<<< Exiting 'boolean MAFSDMBO.DefaultAttributeStorage.hasAttribute(attributeName)'");
				}
			}
		}

		@Override
		public String getValue(String attributeName) {
			boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								">>>>> Entering 'String MAFSDMBO.DefaultAttributeStorage.getValue(attributeName)'");
			}

			try {
				// Looked-up non-null values are cached, so later reads of the same name skip the
				// SDM entry.
				String attributeValue = attributeMap.get(attributeName);
				// A cached "" is non-null, so a removed attribute reads as "" and does not fall
				// back to the entry.
				if (attributeValue == null) {
					if (attributeName.contains("/")) {
						attributeValue = sdmEntry
								.getPropertyValue(attributeName
										.split("/"));
					} else {
						attributeValue = sdmEntry.getPropertyValue(attributeName);
					}
					// Misses are not cached, so each read of an absent attribute queries the entry
					// again.
					if (attributeValue != null) {
						attributeMap.put(attributeName, attributeValue);
					}
				}
				return attributeValue;
			} finally {
				if (_isDebugEnabled) {
					MAFLogger
							.d(_MAF_LOGGER_TAG,
									"<<<<< Exiting 'String MAFSDMBO.DefaultAttributeStorage.getValue(attributeName)'");
				}
			}
		}

		@Override
		public String setValue(String attributeName, String value) {
			boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								">>>>> Entering 'String MAFSDMBO.DefaultAttributeStorage.setValue(attributeName, value)'");
			}

			try {
				// Returns only the previous local value, never the value held in the entry.
				return attributeMap.put(attributeName, value);
			} finally {
				if (_isDebugEnabled) {
					MAFLogger
							.d(_MAF_LOGGER_TAG,
									"<<<<< Exiting 'String MAFSDMBO.DefaultAttributeStorage.setValue(attributeName, value)'");
				}
			}
		}

		@Override
		public String removeValue(String attributeName) {
			boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								">>>>> Entering 'void MAFSDMBO.DefaultAttributeStorage.removeValue(attributeName)'");
			}

			try {
				// Stores "" instead of deleting the key, which masks the entry value in later
				// reads.
				return attributeMap.put(attributeName, "");
			} finally {
				if (_isDebugEnabled) {
					MAFLogger
							.d(_MAF_LOGGER_TAG,
									"<<<<< Exiting 'void MAFSDMBO.DefaultAttributeStorage.removeValue(attributeName)'");
				}
			}
		}

		@Override
		public Set<String> getAttributes() {
			boolean _isDebugEnabled = MAFLogger.getLogLevel() <= 3;

			if (_isDebugEnabled) {
				MAFLogger
						.d(_MAF_LOGGER_TAG,
								">>>>> Entering 'Set<String> MAFSDMBO.DefaultAttributeStorage.getAttributes()'");
			}

			try {
				// Union of local names and the entry's property names, built as a new set so
				// callers can modify it without touching attributeMap.
				Set<String> result = new HashSet<String>(attributeMap.keySet());
				result.addAll(SDMUtils.getPropertyNames(sdmEntry));
				return result;
			} finally {
				if (_isDebugEnabled) {
					MAFLogger
							.d(_MAF_LOGGER_TAG,
									"<<<<< Exiting 'Set<String> MAFSDMBO.DefaultAttributeStorage.getAttributes()'");
				}
			}
		}

	}

}
