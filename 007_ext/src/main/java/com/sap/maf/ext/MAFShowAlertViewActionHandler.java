/*
 * Shows a two-button alert for the "showAlertView" action and returns at once. executeAction reads
 * the title, message and cancel text from the action's parameters. It then asks the tile
 * controller's screen manager to show the dialog, with the platform's OK label as the confirm
 * text. The tile is passed along with it.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

/**
 * Handles the "showAlertView" action: an alert with a title, a message, a confirm button and a
 * cancel button. The tile hears the buttons as the events "onAlertConfirmed" and
 * "onAlertCancelled".
 */
enum MAFShowAlertViewActionHandler implements MAFActionExecutionHandler {
    inst;

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFShowAlertViewActionHandler";

    @Override
    public String[] getActionIds() {
       return new String[]{"showAlertView"};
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
                "'MAFShowAlertViewActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");

        try {
            MAFParameter titleParam = action.getParameter("alertTitle");
            // A missing title becomes an empty string, so the dialog always gets a non-null title.
            String title = titleParam != null ? titleParam.getValueAsString() : "";

            MAFParameter messageParam = action.getParameter("alertMessage");
            // A missing message also becomes an empty string.
            String message = messageParam != null ? messageParam.getValueAsString() : "";

            // Without a cancel text the alert has no cancel button and the back key closes it.
            MAFParameter cancelTextParam = action.getParameter("cancelButtonText");
            // Unlike the title and message, the cancel text stays null when the parameter is
            // missing.
            String cancelText = cancelTextParam != null ? cancelTextParam.getValueAsString() : null;

            // The confirm label can't be configured; it is the platform's android.R.string.ok in
            // the activity's resources.
            String confirmText = activityState.getActivity().getString(android.R.string.ok);

            // The call only asks for the dialog; the method doesn't wait for a button.
            tileController.mafCoreScreenManager.showAlertDialog(activityState, title, message, confirmText, cancelText, tile);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    @Override
    public boolean isLongRunning() {
        // false, because executeAction returns as soon as the dialog is requested.
        return false;
    }

    @Override
    public boolean isDelegated() {
        return true;
    }
}
