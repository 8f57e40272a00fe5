/*
 * Handles the dataReload action for a tile. It reads a binding id from the action's mandatory
 * target parameter, clears the data held for that binding in the tile context, and stores a new
 * list holding the action's parameters as the reload parameters for the same binding on the tile
 * controller. The handler is a single enum constant, runs synchronously and reports itself as
 * delegated.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

import java.util.ArrayList;
import java.util.List;

enum MAFDataReloadActionHandler implements MAFActionExecutionHandler {
    inst;

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDataReloadActionHandler";

    public String[] getActionIds() {
        return new String[] { "dataReload" };
    }

    public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId,
        String sourceElementId, Object sourceElement, MAFTile tile) {

        // ensure logger tracing activated
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "MAFDataReloadActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
        try {
            MAFParameter targetParam = action.getParameter("target");
            if (targetParam == null) {
                // A missing target stops the action before any data is cleared, and the finally
                // block still closes the trace entry.
                throw new MAFLogicException("Parameter target is mandatory for action " + action.getId());
            }
            String bindingId = targetParam.getValueAsString();
    
            // Force reloading by deleting the current data
            tileController.tileContext.setData(bindingId, null);
    
            // Pass a copy of the action parameters for the reload
            List<MAFParameter> actionParamList = new ArrayList<MAFParameter>();
            actionParamList.addAll(action.getParameters());
            // The binding id is the shared key, so the data cleared above and the parameters
            // stored here refer to the same binding.
            tileController.setReloadParameters(bindingId, actionParamList);   
        } finally {
          // ensure logger tracing completed
          logger.logExiting(_MAF_LOGGER_TAG , lId);
        }
    }

    public boolean isLongRunning() {
        return false;
    }

    public boolean isDelegated() {
        return true;
    }

}
