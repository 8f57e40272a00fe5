/*
 * Handles the "updateContext" action. It reads the mandatory "target" parameter and looks up every
 * tile with that id in the core context of the calling controller's UI manager. It then pushes the
 * remaining action parameters into each found tile's controller context. Each updated tile then
 * receives an "onContextChanged" event. The enum constant is the single handler instance, and it
 * reports itself as not long running and as delegated.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileController;

import java.util.List;

enum MAFUpdateContextActionHandler implements MAFActionExecutionHandler{
    /** singleton instance */
    inst;

    /** MAFExtensibilityLogger path */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFUpdateContextActionHandler";


    /**{@inheritDoc} */
    @Override
    public String[] getActionIds() {
        return new String[] { "updateContext" };
    }

    /**{@inheritDoc} */
    @Override
    public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId,
            String sourceElementId, Object sourceElement, MAFTile tile) {

        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
            "'MAFUpdateContextActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
        
        try{
            // get target tile(s)
            final MAFParameter targetParam = action.getParameter("target");
            if (targetParam == null) {
                // Without a target there is no tile to update, so the action fails here, and the
                // finally block still logs the exit.
                throw new MAFLogicException("Parameter target is mandatory for action " + action.getId());
            }

            final String target = targetParam.getValueAsString();

            final MAFCoreContext coreContext = MAFActivityManager.getCoreContext(tileController.mafuiManager.getCoreId());
            // When no tile has this id, the loop below does nothing and no event fires.
            final List<MAFTile> targetTiles = coreContext.findTileById(target);

            for (MAFTile targetTile : targetTiles) {
                final MAFTileController targetController = targetTile.getController();
                for (MAFParameter parameter : action.getParameters()) {
                    final String key = parameter.getKey();
                    
                    // The "target" key, matched ignoring case, only selects tiles and is not
                    // written into their contexts.
                    if (!key.equalsIgnoreCase("target")) {
                        // set new parameter to targetController's context
                        targetController.setContextParameter(parameter);                        
                    }
                }
                // Fired after all parameters of this tile are set, so listeners of the event see
                // the complete new context.
                targetTile.onEvent("onContextChanged");
            }  
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**{@inheritDoc} */
    @Override
    public boolean isLongRunning() {
        return false;
    }

    /**{@inheritDoc} */
    @Override
    public boolean isDelegated() {
        return true;
    }

}
