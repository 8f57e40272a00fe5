/*
 * Keeps a tile's parameters in a list and its bound business-object lists in a map keyed by
 * binding id. A context starts empty, takes the entries of a given parameter list, or is filled
 * from another context through MAFTileContext.Util.merge. setData replaces or removes a binding
 * and carries the previous list's selected BO over to the new list, while getData never returns
 * null. Logged methods pair logEntering with logExiting in a finally block, so the exit is logged
 * even when the body throws.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTileContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MAFDefaultTileContext implements MAFTileContext {
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultTileContext";
	 /**
	  * getParameters returns this list itself, so callers that add or remove parameters change
	  * this context directly.
	  */
	 private final List<MAFParameter> parameters = new ArrayList<MAFParameter>();
	 private final Map<String,MAFGenericBOList> bindingData = new HashMap<String,MAFGenericBOList>();
	 
	 /**
	  * Default constructor
	  */
	public MAFDefaultTileContext() {
		super();
	}
	
	/**
	 * Constructor with MAFParameters
	 * @param parameters List of MAFParameters
	 */
	public MAFDefaultTileContext(List<MAFParameter> parameters) {
		// addAll copies the elements into this context's own list, so later changes to the passed
		// list do not show here; a null list throws NullPointerException.
		this.parameters.addAll(parameters);
	}
	
	/**
	 * Constructor which creates a MAFDefaultTileContext from a MAFTileContext
	 * 
	 * @param tileContext Another tile context
	 */
	public MAFDefaultTileContext(MAFTileContext tileContext) {
        long lId = MAFExtensibilityLogger.getInstance().
          logEntering(_MAF_LOGGER_TAG,
			       "MAFDefaultTileContext",
			       "tileContext");
        try {
        	// The filling work is delegated to MAFTileContext.Util.merge with this new instance
        	// and the source context.
        	MAFTileContext.Util.merge(this, tileContext);
        }
        finally {
        	MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

    /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFTileContext#getParameters()
     */
	 @Override
	 public List<MAFParameter> getParameters() {
		return parameters;
	 }

     /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFTileContext#getBindings()
     */
	 @Override
	 public Set<String> getBindings() {
         long lId = MAFExtensibilityLogger.getInstance().
           logEntering(_MAF_LOGGER_TAG, "getBindings");
         try {
        	 // A new set is returned, so removing ids from it leaves the bindings untouched, and
        	 // later setData calls do not show in a set already handed out.
        	 return new HashSet<String>(bindingData.keySet());
         }
         finally {
        	 MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
         }
	 }

     /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFTileContext#getData(java.lang.String)
     */
	 @Override
	public MAFGenericBOList getData(String bindingId) {
         long lId = MAFExtensibilityLogger.getInstance().
           logEntering(_MAF_LOGGER_TAG, "getData", "bindingId");
         try {
			MAFGenericBOList data = bindingData.get(bindingId);
			// The empty fallback is created on every call and is never stored, so filling it does
			// not create a binding.
			return (data != null)? data : new MAFDefaultBOList();
         }
         finally {
        	 MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
         }
	}

     /* (non-Javadoc)
     * @see com.sap.maf.ext.api.MAFTileContext#setData(java.lang.String, com.sap.maf.ext.api.MAFGenericBOList)
     */
	@Override
	public void setData(String bindingId, MAFGenericBOList data) {
         MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
         long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setData", "bindingId", "data");
         try {
        	 if (data != null) {
        		 String selectedBOId = null;
        		 MAFGenericBOList previousData = bindingData.get(bindingId);
        		 
        		 // Setting the same list instance again returns early, which keeps its current
        		 // selection and skips the debug log; the exit is still logged.
        		 if (data == previousData)
        			 return;

        		 // Copy the selection
        		 if (previousData != null) {
            		 // The selection is carried over by BO id, for example if the old list had BO
            		 // "A1" selected, the new list gets setSelection("A1").
            		 MAFGenericBO selectedBO = previousData.getSelectedBO();
            		 if (selectedBO != null)
            			 selectedBOId = selectedBO.getBOId();
        		 }

        		 // The new list is stored before the copied selection is applied to it.
        		 bindingData.put(bindingId, data);
        		 if (selectedBOId != null)
        			 data.setSelection(selectedBOId);
        		 
        		 mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Data with bindingId '", bindingId, "' has been updated in TileContext");
        	 }
        	 else {
        		 // A null list removes the binding, after which getData returns a fresh empty list
        		 // for that id.
        		 bindingData.remove(bindingId);
        		 mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Data with bindingId '", bindingId, "' has been removed from TileContext");
        	 }
         }
         finally {
        	 mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
         }
	}
}
