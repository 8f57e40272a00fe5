package com.sap.maf.ext.api;

import java.util.Map;
import java.util.Set;

/**
 * This interface contains all methods to handle BOs created by the MAF runtime.
 * Implementation is provided by MAF, customers or partners can only consume these methods.
 * </p>
 * It contains the access to get the IDs and get the values of the object stored for easy access.
 * For accessing dynamic values like attributes which need unpleasant casting the general key/value
 * map can be used. It also allows to change the appearance of the UI and solving UI challenges
 * flexible by using extra values.
 * </p>
 * The interface also holds methods to handle undo operations supported by the framework. When 
 * storing the lifecycle information is changed and reloaded BOs are handled in the same way as
 * the original ones.
 */
public interface MAFGenericBO {

	/**
	 * Delimiter value to be used to access attributes that have more complex
	 * structures, for example: AccountName/Street, where each object in the structure
	 * is separated by this delimiter.
	 */
	public final String COMPLEX_DELIMITER = "/";

	/**
	 * Gets the BOType for this BO
	 * @return String
	 */
	public String getBOType();

	/**
	 * Gets the ID of this BO
	 * @return String
	 */
	public String getBOId();

	/**
	 * Sets the ID of this BO.
	 * @param id
	 */
	public void setBOId(String id);

	/**
	 * Gets the attributes of this BO. The returned
	 * Set maps one-to-one to the attributes available
	 * for this BO. The set can be edited but do not have any influence
	 * on the BO. See other methods for manipulation of the BO data.
	 * @return Set<String>
	 */
	public Set<String> getAttributes();

	/**
	 * Check if the BO has a value for the given attribute.
	 * The attribute name is used as key and it does not matter
	 * where the attribute is stored and accessed.
	 * @param attribute
	 * @return boolean
	 */
	public boolean hasAttribute(String attribute);

	/**
	 * Access a value by using the given attribute name. If the
	 * name is not an attribute then no value can be returned (so null is returned).
	 * The attribute is stored using a string a can be any string.
	 * @param attributeName
	 * @return String
	 */
	public String getValue(String attributeName);

	/**
	 * Gets the value recursively for complex attributes,
	 * for example: PartnerFunction/AdditionalInformation/Notes 
	 * when retrieving an abstract object the framework will
	 * also get a typecode (if defined). Use the regular getValue method
	 * to access this typecode.
	 * @see {@link #getValue(String)}
	 * @param attributeNames a String list
	 * @return String
	 */
	public String getValue(String ... attributeNames);

	/**
	 * Set a value by using the given attribute name. The value
	 * will not be shown (read) until a reload of the model. P.e. setting
	 * an account name to "Sold-to Party" will not change the model until
	 * a reload happen. For display purpose add a displayName in the set of
	 * values which is reloaded.
	 * @param attributeName
	 * @param attributeValue
	 */
	public void setValue(String attributeName, String attributeValue);

	/**
	 * Remove the given attribute from the BO.
	 * @param attributeName
	 */
	public void removeValue(String attributeName);

	/**
	 * Interface defining the return value and current type. It is used to make type safe
	 * retrieves (e. g. using the correct getValue() call) and allow conversion (using a
	 * BO converter).
	 */
	public interface MAFValueType {
		/**
		 * The value is always held as a string; getType names the type to read it as, for
		 * conversion by a converter.
		 */
		public String getValue();
		public String getType();
	}

	/**
	 * Get the type of the attribute. The BO does not know the type; this is
	 * stored with the generator. You can let the converter determine the type
	 * by calling this method. 
	 * @param attributeName
	 * @return {@link MAFValueType} type.
	 */
	public MAFValueType getValueType(String attributeName);

	/**
	 * Determine the type of the attribute.
	 * Convenience method of {@link #getValueType(String)}.
	 * @param attributeName
	 * @return String
	 */
	public String getAttributeType(String attributeName);

	/**
	 * Sets the type of the attribute.
	 * @param attribute
	 * @param value 
	 */
	public void setAttributeType(String attribute, String value);

	/**
	 * Adds the current values to the pending buffers. If any UPD value are
	 * present set the value. Additionally the values which are only none
	 * create/none changed changed are copied into the add pending buffer.
	 */
	public void pushUndoBuffer();

	/**
	 * Pops the undo buffers and restore the owning BO. During Undo2.0 the buffers
	 * (i.e. changePending, addPending and removePending) do not need to be
	 * changed. Only the undo elements which are specific have to be reinserted
	 * into the model.
	 */
	public void popUndoBuffer();

	/**
	 * Resets the all buffers for undo. Removes all entries. This allows a
	 * complete depth on Undo2.0.
	 */
	public void resetUndoBuffers();

	/**
	 * Flag says the BO attributes where changed and an upload may be needed.
	 * @return boolean
	 */
	public boolean isDirty();

	/**
	 * Save lifecycle hook that sits alongside onSaveSucceed and onSaveFailed, which report the
	 * outcome of a save.
	 */
	public void onStartSave();
	
	/**
	 * Get the values of the BO in one bulk.
	 * This map is currently readonly. For change use other methods.
	 * @return Map<String,String>
	 */
	public Map<String, String> getValues();

	/**
	 * Sets the the flag to true for non draft extension. The iterator
	 * flagging not an invalid model handles this.
	 */
	public void onSaveSucceed(MAFGenericBO bo);

	/**
	 * Sets the flag to should save.
	 */
	public void onSaveFailed();

	/**
	 * Persists the current changes to the BO by storing
	 * the complete BO.
	 * @param bo that shall be persisted.
	 */
	public void persist(MAFGenericBO bo);
}
