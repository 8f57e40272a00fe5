/*
 * Handles the "updateGlobalContext" action by handing the whole parameter list of the action to
 * the global context held by the calling tile controller. Unlike the tile-context handlers,
 * nothing is filtered out and no tile is refreshed or notified. The single enum constant is the
 * handler, and it reports itself as not long running and, unlike them, as not delegated.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFTile;

enum MAFUpdateGlobalContextActionHandler implements MAFActionExecutionHandler{
    /** singleton instance */
    inst;

    /** MAFExtensibilityLogger path */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFUpdateGlobalContextActionHandler";

    /**{@inheritDoc} */
    @Override
    public String[] getActionIds() {
        return new String[] { "updateGlobalContext" };
    }

    /**{@inheritDoc} */
    @Override
    public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId,
            String sourceElementId, Object sourceElement, MAFTile tile) {

        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
            "'MAFUpdateGlobalContextActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");

        try {

            final MAFGlobalContext globalContext = tileController.globalContext;
            // All parameters pass through in one call, including any key named target.
            globalContext.setParameters(action.getParameters());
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
        return false;
    }
}
