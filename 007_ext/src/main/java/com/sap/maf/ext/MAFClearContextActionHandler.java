/*
 * Singleton handler for the "clearContext" action. It looks up tiles in the core context by the
 * mandatory target parameter. For each match, it either clears all of that tile's context
 * parameters or removes only those named by the action's other parameters, and then sends
 * onContextChanged to that tile. Entry and exit are logged, with the exit logged in finally so it
 * is written even when the action throws.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileController;

import java.util.List;

enum MAFClearContextActionHandler implements MAFActionExecutionHandler {

	inst;

	private final static String _MAF_LOGGER_TAG = "MAFExt.MAFClearContextActionHandler";

	@Override
	public String[] getActionIds() {
		return new String[] { "clearContext" };  //$NON-NLS-1$
	}

	@Override
	public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState,
			MAFAction action, String eventId, String sourceElementId, Object sourceElement, MAFTile tile) {
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		// write entry into log
		long lId = logger.logEntering(_MAF_LOGGER_TAG,
				"MAFClearContextActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'"); //$NON-NLS-1$
		try {
			MAFParameter targetParam = action.getParameter("target");  //$NON-NLS-1$
			// A missing target fails before any tile is touched.
			if (targetParam == null) {
				throw new MAFLogicException("Parameter target is mandatory for action " + action.getId());
			}
			String target = targetParam.getValueAsString();
			MAFCoreContext coreContext = MAFActivityManager.getCoreContext(tileController.mafuiManager.getCoreId());
			// An id that matches no tile yields an empty loop, so nothing is cleared and no event
			// is sent.
			List<MAFTile> targetTiles = coreContext.findTileById(target);
			for (MAFTile targetTile : targetTiles) {
				MAFTileController targetController = targetTile.getController();
				// Target is known to be present, so a size of 1 means no other keys were given;
				// for example, parameters target and customerId remove only customerId.
				if (action.getParameters().size() == 1) {
					// no custom parameters
					targetController.clearContextParameters();
				} else {				
					for (MAFParameter parameter : action.getParameters()) {
						String key = parameter.getKey();
						// The target key is compared case-insensitively so that it is never
						// removed as a context key.
						if (!key.equalsIgnoreCase("target")) {  //$NON-NLS-1$
							targetController.removeContextParameter(key);
						}
					}
				}
				// send context changed event
				targetTile.onEvent("onContextChanged");  //$NON-NLS-1$
			}
		} finally {
			// write exit into log
			logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public boolean isDelegated() {
		return true;
	}

	@Override
	public boolean isLongRunning() {
		return false;
	}
}
