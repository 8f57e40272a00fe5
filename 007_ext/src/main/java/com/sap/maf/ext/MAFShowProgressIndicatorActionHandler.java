/*
 * Handles the "showProgressIndicator" action. The action must carry a "progressId" parameter, and
 * its string value is passed to the controller's screen manager to show a progress indicator for
 * the current activity.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

@SuppressWarnings("PMD.SingularField")
enum MAFShowProgressIndicatorActionHandler implements MAFActionExecutionHandler {
    /**
     * Single enum constant used as the handler's only instance.
     */
    inst;

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFShowProgressIndicatorActionHandler";


    @Override
    public String[] getActionIds() {
       // The one action id this handler is registered for.
       return new String[]{"showProgressIndicator"};
    }

    @Override
    public void executeAction(MAFDefaultTileController tileController,
                              MAFActivityState activityState,
                              MAFAction action,
                              String eventId,
                              String sourceElementId,
                              Object sourceElement,
                              MAFTile tile){

        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFShowProgressIndicatorActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");

        try {

            MAFParameter idParam = action.getParameter("progressId");
            // A missing progressId fails with the action id in the message, before the screen
            // manager is called; the finally block still logs the exit.
            if (idParam == null) {
                throw new MAFLogicException(
                        "Parameter progressId is mandatory for action " + action.getId());
            }
            // The id is passed on as a string, whatever the parameter's original type.
            tileController.mafCoreScreenManager.showProgressIndicator(activityState, idParam.getValueAsString());

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    @Override
    public boolean isLongRunning() {
        // Not long running: the request is handed to the screen manager and the method returns.
        return false;
    }

    @Override
    public boolean isDelegated() {
        return true;
    }
}
