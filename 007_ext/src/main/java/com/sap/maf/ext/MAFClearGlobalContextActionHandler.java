/*
 * Singleton handler for the "clearGlobalContext" action. It clears every parameter of the
 * controller's global context and then sends onGlobalContextChanged to the tile that ran the
 * action, with entry and exit logging wrapped in finally.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFTile;

enum MAFClearGlobalContextActionHandler implements MAFActionExecutionHandler {

	inst;

	private final static String _MAF_LOGGER_TAG = "MAFExt.MAFClearGlobalContextActionHandler";

	@Override
	public String[] getActionIds() {
		return new String[] { "clearGlobalContext" };  //$NON-NLS-1$
	}

	@Override
	public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState,
			MAFAction action, String eventId, String sourceElementId, Object sourceElement, MAFTile tile) {
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		// write entry into log
		long lId = logger.logEntering(_MAF_LOGGER_TAG,
				"MAFClearGlobalContextActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'"); //$NON-NLS-1$
		try {
			// Clearing happens before the event, so anything reacting to it sees an empty global
			// context.
			tileController.globalContext.clearParameters();
				// send global context changed event
				tile.onEvent("onGlobalContextChanged");  //$NON-NLS-1$
		} finally {
			// write exit into log
			logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public boolean isDelegated() {
		return false;
	}

	@Override
	public boolean isLongRunning() {
		return false;
	}
}
