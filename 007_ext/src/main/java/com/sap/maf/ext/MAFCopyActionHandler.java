package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

/**
 * <p>
 * Action handler for action <code>copy</code>.</p>
 * <p> The handler copies each parameter of the declaring action to the target instance of <code>MAFGenericBO</code>.
 * However, the handler does not copy the parameter <code>target</code>.</p>
 * 
 * <p> In case that the parameter <code>target</code> is null or it is not of type <code>MAFGenericBO</code>,
 * a <code>MAFLogicException</code> is thrown.</p>
 */
enum MAFCopyActionHandler implements MAFActionExecutionHandler
{
    /**
     * A single-constant enum gives one shared instance. The handler keeps no state between calls.
     */
    inst;
    
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFCopyActionHandler";
    
	@Override
	public String[] getActionIds() {
		return new String[] {"copy"};
	}

	@Override
	public void executeAction(MAFDefaultTileController tileController,
			MAFActivityState activityState, MAFAction action, String eventId,
			String sourceElementId, Object sourceElement, MAFTile tile) 
	{
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "MAFCopyActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
		try
        {
		    // A missing "target" parameter fails the action before any value is copied.
		    MAFParameter targetParam = action.getParameter("target");
		    if (targetParam == null) 
		    {
		        throw new MAFLogicException("Parameter target is mandatory for action " + action.getId());
		    }
		    Object objTarget = targetParam.getValue();
		    // instanceof is false for null, so a null target value is rejected here as well.
		    if (objTarget instanceof MAFGenericBO == false) 
		    {
		        throw new MAFLogicException("Parameter target must be a MAFGenericBO for action " + action.getId());            
		    }
		    
		    MAFGenericBO bo = (MAFGenericBO) objTarget;
	        for (MAFParameter parameter: action.getParameters()) 
	        {
	            final String key = parameter.getKey();
	            // The skip ignores case, so a key such as "Target" is never copied either.
	            if ("target".equalsIgnoreCase(key) == false)
	            {
	                // Values are always copied in their string form, whatever the parameter's
	                // type. A key that appears more than once leaves the last value on the target.
	                bo.setValue(key, parameter.getValueAsString());
	            }
	        }
        } 
		finally
        {
		    // Runs even when a MAFLogicException is thrown, so the entering log is always closed.
		    logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	@Override
	public boolean isLongRunning() {
		return false;
	}

	@Override
	public boolean isDelegated() {
		return false;
	}
	
	
}
