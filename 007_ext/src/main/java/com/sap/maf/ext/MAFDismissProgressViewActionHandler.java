/*
 * Action handler for the "dismissProgressView" action id that closes one progress dialog. The
 * required "progressId" action parameter picks the dialog, and its string value goes with the
 * activity state to the core screen manager's dismissDialog.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

enum MAFDismissProgressViewActionHandler implements MAFActionExecutionHandler
{

	/**
	 * The single enum constant makes the handler a shared, stateless singleton.
	 */
	inst;

	/**
	 * Logging constant.
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDismissProgressViewActionHandler";

	@Override
	public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId, String sourceElementId,
		Object sourceElement, MAFTile tile)
	{
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG,
			"'MAFDismissProgressViewActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
		try
		{
			// getParameter returns null when the action defines no progressId, and that case is
			// caught by the check below.
			MAFParameter idParam = action.getParameter("progressId");

			if (idParam == null)
			{
				// A missing id fails with a message such as "Parameter progressId is mandatory for
				// action X", where X is the action id; the finally block still logs the exit.
				throw new MAFLogicException("Parameter progressId is mandatory for action " + action.getId());
			}
			else
			{
				tileController.mafCoreScreenManager.dismissDialog(activityState, idParam.getValueAsString());
			}
		}
		finally
		{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public String[] getActionIds()
	{
		return new String[] { "dismissProgressView" };

	}

	@Override
	public boolean isLongRunning()
	{
		return false;
	}

	@Override
	public boolean isDelegated()
	{
		return true;
	}
}
