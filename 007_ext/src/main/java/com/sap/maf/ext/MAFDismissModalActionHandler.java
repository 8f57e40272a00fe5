/*
 * Action handler for the "dismissModal" action id that closes the current modal screen through the
 * tile controller's core screen manager. It reads no action parameters and keeps no state.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFTile;

enum MAFDismissModalActionHandler implements MAFActionExecutionHandler
{
	/**
	 * The single enum constant makes the handler a shared, stateless singleton.
	 */
	inst;

	private static final String _MAF_LOGGER_TAG = "MAFDismissModalActionHandler";

	@Override
	public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, MAFAction action, String eventId, String sourceElementId,
		Object sourceElement, MAFTile tile)
	{
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG,
			"'MAFDismissModalActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
		try
		{
			// tileController is dereferenced directly, so a null controller fails here; the
			// finally block still logs the exit.
			tileController.mafCoreScreenManager.dismissModal();
		}
		finally
		{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public String[] getActionIds()
	{
		return new String[] { "dismissModal" };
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
