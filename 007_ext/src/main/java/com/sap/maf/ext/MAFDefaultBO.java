/*
 * Business object identified by a type and an optional id, with a lazily built table of attribute
 * type names kept beside the attribute values the superclass holds. Accessors and mutators are
 * synchronized on the instance. Most operations wrap their work in a logger entering/exiting pair
 * whose exit call sits in a finally block, so it runs on both return and exception. Equality and
 * hashing rest only on type and id.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFAbstractGenericBO;
import com.sap.maf.ext.api.MAFDefaultAttributeStorage;
import com.sap.maf.ext.api.MAFGenericBO;

import java.util.HashMap;
import java.util.Map;

public class MAFDefaultBO extends MAFAbstractGenericBO {
  //logger tag
  private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultBO";

  /**
   * Type and id are the whole identity used by equals and hashCode; either may be null.
   */
  private String boType;
  private String boId;
  
  //map to store attributes types
  private Map<String, String> attributeTypes;
  
  /**
   * Leaves type and id null, and since there is no type setter, equals returns false for this
   * object against any argument.
   */
  MAFDefaultBO() {
    this(null, null);
  }

  public MAFDefaultBO(String boType) {
    this(boType, null);
  }

  public MAFDefaultBO(String boType, String boId) {
    super(null);
    // The logger returns an id that the matching logExiting in the finally block takes, which
    // pairs the entry and exit records.
    long _lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,
                                                                 "MAFDefaultBO", "boType", "boId");
    try {
      this.boType = boType;
      this.boId = boId;
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }

  @Override
  public synchronized String getBOType() {
    return boType;
  }

  @Override
  public synchronized String getBOId() {
    return boId;
  }

  /**
   * Only the id can be replaced after construction; a new id changes equals results but not
   * hashCode, which reads only the type.
   */
  public synchronized void setBOId(String boId) {
    MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
    long _lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setBOId", "boId");
    try {
      this.boId = boId;

      mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                       "MAFDefaultBO's Id has been reset.");
    } finally {
      mafExtLogger.logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }

  /**
   * Joins the names with '/' into one path and passes it to getValue(String), e.g. ("address",
   * "city") gives "address/city".
   */
  public synchronized String getValue(String... attributeNames) {
    long _lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getValue",
                                                                 "attributeNames");
    try {
      StringBuilder key = new StringBuilder();
      // A separator goes before every name except the first, so the path has none leading or
      // trailing.
      for (String attributeName : attributeNames) {
        if (key.length() > 0) {
          key.append("/");
        }
        key.append(attributeName);
      } 
      return getValue(key.toString());
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }

  /**
   * Returns a view on the value and the type of the given attribute.
   */
  public MAFValueType getValueType(final String attributeName) {
    // The view holds no copy: each call reads the current value and type through the synchronized
    // methods, so it reflects later changes.
    return new MAFValueType() {
      public String getValue() {
        return MAFDefaultBO.this.getValue(attributeName);
      }
      public String getType() {
        return MAFDefaultBO.this.getAttributeType(attributeName);
      }
    };
  }

  public synchronized String getAttributeType(String attributeName) {
    long _lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,
                                                                 "getAttributeType",
                                                                 "attributeName");       
    try {
      // The map is created only by setAttributeType, so every lookup returns null until that
      // method is first called.
      if(attributeTypes == null) {
        return null;
      }
      return attributeTypes.get(attributeName);
    }
    finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }

  public synchronized void setAttributeType(String attributeName, String type) {
    long _lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,
                                                                 "setAttributeType",
                                                                 "attributeName", "type");         
     try {
       // A repeated attribute name overwrites its earlier type.
       if(attributeTypes == null) {
         attributeTypes = new HashMap<String, String>();
       }
       attributeTypes.put(attributeName, type);
     }
     finally {
       MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, _lId);
     }
  }

  /**
   * Adds only logging and the instance lock around the superclass handling.
   */
  public synchronized void onSaveSucceed(MAFGenericBO persistentData) {
    long _lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "onSaveSucceed",
                                                                 "persistentData");
    try {
      super.onSaveSucceed(persistentData);
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }

  @Override
  protected AttributeStorage createStorage() {
    long _lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "createStorage");

    try {
      return new MAFDefaultAttributeStorage();
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }

  /**
   * Ignores persistentData and, like createStorage, returns a new MAFDefaultAttributeStorage on
   * every call.
   */
  @Override
  protected AttributeStorage createPersistentStorage(MAFGenericBO persistentData) {
    long _lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG,
                                                                 "createPersistentStorage",
                                                                 "persistentData");

    try {
      return new MAFDefaultAttributeStorage();
    } finally {
      MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, _lId);
    }
  }
  
  //returns true if BOType and BOId are equals
  @Override
  public boolean equals(Object object) {
    // An object missing its type or id equals nothing; otherwise any MAFGenericBO with the same
    // type and id, compared ignoring case, matches, e.g. type "Order" with id "7" equals "ORDER"
    // with "7".
    if ((boId == null) || (boType == null)) {
      return false;
    }
    if (!(object instanceof MAFGenericBO)) {
      return false;
    }
    MAFGenericBO otherBO = (MAFGenericBO) object;
    return boType.equalsIgnoreCase(otherBO.getBOType()) &&
         boId.equalsIgnoreCase(otherBO.getBOId());
  }
  
  //calculate hashcode based on BOType length
  @Override
  public int hashCode() {
    // Case-insensitively equal types have the same length, e.g. "Order" and "ORDER" both give 5,
    // which keeps this consistent with equals.
    return (boType == null) ? 0 : boType.length();
  }
}
