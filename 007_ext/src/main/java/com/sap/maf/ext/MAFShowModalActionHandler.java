/*
 * Handles the "showModal" action, which opens another tile modally. The "target" parameter names
 * the tile to open and is mandatory. Every other action parameter is copied into a new tile
 * context. The controller's screen manager then shows the target tile modally with that context.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileContext;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("PMD.SingularField")
enum MAFShowModalActionHandler implements MAFActionExecutionHandler {
    /**
     * Single enum constant used as the handler's only instance.
     */
    inst;//NOPMD

    private static final String _MAF_LOGGER_TAG = "MAFShowModalActionHandler";

    @Override
    public String[] getActionIds() {
       // The one action id this handler is registered for.
       return new String[]{"showModal"};
    }

    @Override
    public void executeAction(final MAFDefaultTileController tileController,
                              final MAFActivityState activityState,
                              final MAFAction action,
                              final String eventId,
                              final String sourceElementId,
                              final Object sourceElement,
                              final MAFTile tile) {

        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFShowModalActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");

        try {

            MAFParameter targetParam = action.getParameter("target") ;
            // Without a target there is no tile to open, so the action fails with the action id in
            // the message; the finally block still logs the exit.
            if( targetParam== null){
                throw new MAFLogicException("Parameter target is mandatory for action "+action.getId());
            }
            String targetTileId = targetParam.getValueAsString();

            // The list is copied so that removing "target" below leaves the action's own parameter
            // list unchanged.
            List<MAFParameter> navigateParams = new ArrayList<MAFParameter>(action.getParameters());
            // The target id is consumed here and is not passed on as a context parameter of the
            // opened tile.
            MAFParameter.Util.removeParameter(navigateParams, "target");
            MAFTileContext tileContext = new MAFDefaultTileContext();
            // For action parameters target=T2 and id=42, tile T2 is opened with a context holding
            // only id=42.
            MAFParameter.Util.mergeParameterValues(tileContext.getParameters(),navigateParams);
            tileController.mafCoreScreenManager.showModal(activityState,targetTileId, tileContext);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    @Override
    public boolean isLongRunning() {
        // Not long running: the call only hands the request to the screen manager and returns.
        return false;
    }

    @Override
    public boolean isDelegated() {
        return true;
    }
}
