/*
 * Handles the "showProgressView" action by asking the controller's screen manager to show a
 * progress dialog. A "progressId" parameter is required. The title, message and cancel button text
 * are optional and default to empty strings. The originating tile is passed along with these
 * values.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

@SuppressWarnings("PMD.SingularField")
enum MAFShowProgressViewActionHandler implements MAFActionExecutionHandler {
    /**
     * Single enum constant used as the handler's only instance.
     */
    inst;

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFShowProgressViewActionHandler";

    @Override
    public String[] getActionIds() {
       // The one action id this handler is registered for.
       return new String[]{"showProgressView"};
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
                "'MAFShowProgressViewActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");

        try {

            MAFParameter idParam = action.getParameter("progressId");
            // Only progressId is mandatory; without it the action fails with its id in the message
            // and no dialog is requested.
            if (idParam == null) {
                throw new MAFLogicException("Parameter progressId is mandatory for action " + action.getId());
            }

            MAFParameter titleParam = action.getParameter("progressTitle");
            // An absent optional parameter becomes "" rather than null, so the screen manager
            // always receives non-null strings for the three texts.
            String title = titleParam != null ? titleParam.getValueAsString() : "";

            MAFParameter messageParam = action.getParameter("progressMessage");
            String message = messageParam != null ? messageParam.getValueAsString() : "";

            MAFParameter cancelTextParam = action.getParameter("cancelButtonText");
            String cancelText = cancelTextParam != null ? cancelTextParam.getValueAsString() : "";

            // The tile is passed along with the id and texts, unlike in the progress indicator
            // action.
            tileController.mafCoreScreenManager.showProgressDialog(activityState, idParam.getValueAsString(), title, message, cancelText, tile);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    @Override
    public boolean isLongRunning() {
        // Not long running: the dialog request is handed off and the method returns.
        return false;
    }

    @Override
    public boolean isDelegated() {
        return true;
    }
}
