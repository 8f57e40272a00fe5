package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFTile;

/**
 * Handle *default* navigation back action
 */
enum MAFBackActionHandler implements MAFActionExecutionHandler {
	/**
	 * The single enum constant makes this a singleton.
	 */
	inst;

    /**
     * @see MAFActionExecutionHandler
     */
    public boolean isDelegated() {
    	return true;
    }

    /**
     * @see MAFActionExecutionHandler
     */
    public boolean isLongRunning() {
    	return false;
    }

    /**
     * Returns the handled action ids:
     *
     * {"back"}
     */
    public String[] getActionIds() {
    	return new String[]{ "back" };
    }

    /**
     * Handle "back" press:
     * - close all modal tile dialogs
     * - if there are none, finish the activity
     * @see MAFActionExecutionHandler
     */
    public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId, String sourceElementId, Object sourceElement, MAFTile tile) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long logContext = logger.logEntering(_MAF_LOGGER_TAG, "MAFBackActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
        try {
            MAFDefaultActivityState das = MAFDefaultActivityState.verify(activityState);
            // One back press closes every open modal tile dialog at once. The activity is finished
            // only when no modal dialog is open.
            if (das.areModalTileDialogsPresent()) {
                das.dismissAllModalTileDialogs();
            } else {
                // This goes through the passed-in activityState, not the verified das, to reach
                // the activity.
                activityState.getActivity().finish();
            }
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, logContext);
        }
    }

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFBackActionHandler";
}
