/*
 * Handles the "uiRefresh" action by copying the action's parameters into the calling tile
 * controller's context and then refreshing the tile, either one UI element or all of it. The
 * single enum constant serves as the shared handler, and it reports itself as not long running and
 * as delegated.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

enum MAFUiRefreshActionHandler implements MAFActionExecutionHandler{
    /** singleton instance */
    inst;

    /** MAFExtensibilityLogger path */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFUiRefreshActionHandler";

    /**{@inheritDoc} */
    @Override
    public String[] getActionIds() {
        return new String[] { "uiRefresh" };
    }

    /**{@inheritDoc} */
    @Override
    public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId,
            String sourceElementId, Object sourceElement, MAFTile tile) {

        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
            "'MAFUiRefreshActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");

        try {
            final MAFParameter targetParam = action.getParameter("targetUIElementId");
            // Holds null when the action has no targetUIElementId parameter.
            final String target = (targetParam != null) ? targetParam.getValueAsString() : null;

            for (MAFParameter parameter : action.getParameters()) {
                final String key = parameter.getKey();
                // The target key is matched ignoring case and is kept out of the context, since it
                // only selects what gets refreshed.
                if (!key.equalsIgnoreCase("targetUIElementId")) {
                    tileController.setContextParameter(parameter);
                }
            }

            // An empty target counts as absent, so a value of "" refreshes the whole tile rather
            // than one element.
            if ((target != null) && !("".equals(target))) {
                tile.refresh(target);
            } else {
                tile.refresh();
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
