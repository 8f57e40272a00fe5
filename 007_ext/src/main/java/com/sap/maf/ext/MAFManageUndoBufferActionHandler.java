/*
 * Runs the three undo-buffer actions on a business object. The action's target parameter must hold
 * a MAFGenericBO, and the action id picks whether that object's undo buffer is pushed, popped or
 * reset. inst is the single instance, and getActionIds lists the ids it serves.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

enum MAFManageUndoBufferActionHandler implements MAFActionExecutionHandler {
	inst;

	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFManageUndoBufferActionHandler";

	/**
	 * {@inheritDoc}
	 */
	public String[] getActionIds() {
		return new String[] { "pushUndoBuffer", "popUndoBuffer",
			"emptyUndoBuffer" };
	}

	/**
	 * {@inheritDoc}
	 */
	public void executeAction(
		MAFDefaultTileController tileController,
		MAFActivityState activityState,
		MAFAction action,
		String eventId,
		String sourceElementId,
		Object sourceElement,
		MAFTile tile) {

		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFManageUndoBufferActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
		// logExiting sits in finally, so the exit is logged with the entry's id even when a
		// MAFLogicException is thrown.
		try {
			// get target
			MAFParameter targetParam = action.getParameter("target");
			String actionId = action.getId();
			if (targetParam == null) {
				throw new MAFLogicException("Parameter target is mandatory for action "
					+ actionId);
			}

			// target must be a business object
			Object objTarget = targetParam.getValue();
			if (!(objTarget instanceof MAFGenericBO)) {
				throw new MAFLogicException("Parameter target"
					+ " must be a MAFGenericBO for action " + actionId);
			}
			MAFGenericBO bo = (MAFGenericBO)objTarget;
			if ("pushUndoBuffer".equals(actionId)) {
				bo.pushUndoBuffer();
			} else if ("popUndoBuffer".equals(actionId)) {
				bo.popUndoBuffer();
			} else { // emptyUndoBuffer
				bo.resetUndoBuffers();
			}
		} finally {
			logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLongRunning() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isDelegated() {
		return false;
	}

}
