/*
 * Carries out the "navigate" action by switching the screen to another tile. It reads the
 * mandatory "target" parameter as the id of the tile to show. Every other parameter of the action
 * is copied into a new tile context. The activity, the target id and that context are then passed
 * to the controller's screen manager. The exit is logged in a finally block, so it is recorded
 * even when the target is missing and an exception is thrown.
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

/**
 * Implementation of the action handler which executes the navigation action.
 * To be used with the {@link MAFDefaultTileController}
 */

enum MAFNavigateActionHandler  implements MAFActionExecutionHandler {
	/**
	 * The single enum constant is the shared handler instance, and it holds no per-call state.
	 */
	inst;
	
	/**
	 * The tag of the logger for the instances of this class.
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFNavigateActionHandler";
	
	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFActionExecutionHandler#getActionIds()
	 */
	@Override
	public String[] getActionIds() {
		return new String[] { "navigate" };
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFActionExecutionHandler#executeAction(com.sap.maf.ext.MAFDefaultTileController, com.sap.maf.ext.api.MAFActivityState, com.sap.maf.ext.api.MAFAction, java.lang.String, java.lang.String, java.lang.Object, com.sap.maf.ext.api.MAFTile)
	 */
	@Override
	public void executeAction(MAFDefaultTileController tileController,
			MAFActivityState activityState, MAFAction action, String eventId,
			String sourceElementId, Object sourceElement, MAFTile tile) {
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFNavigateActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
		
		try {
			MAFParameter targetParam = action.getParameter("target");
			// A missing target is rejected before any screen work is done, so no half-built
			// context is ever passed on.
			if (targetParam == null) {
				throw new MAFLogicException("Parameter target is mandatory for action "+action.getId());
			}
			String targetTileId = targetParam.getValueAsString();
			// A new list is built so that removing "target" below leaves the action's own
			// parameter list untouched.
			List<MAFParameter> navigateParams = new ArrayList<MAFParameter>(action.getParameters());
			
			MAFParameter.Util.removeParameter(navigateParams, "target");
			MAFTileContext tileContext = new MAFDefaultTileContext();
			// The new screen's context receives only the remaining parameters. For example,
			// target=detail and id=42 switch to tile "detail" with a context holding id=42 alone.
			MAFParameter.Util.mergeParameterValues(tileContext.getParameters(), navigateParams);
			tileController.mafCoreScreenManager.switchScreen(activityState.getActivity(), targetTileId, tileContext);
		} finally {
			logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFActionExecutionHandler#isLongRunning()
	 */
	@Override
	public boolean isLongRunning() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFActionExecutionHandler#isDelegated()
	 */
	@Override
	public boolean isDelegated() {
		return true;
	}

}
