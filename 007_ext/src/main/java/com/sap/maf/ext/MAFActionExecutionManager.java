/*
 * Keeps a single lookup table from action id to the handler that executes that action. The table
 * is filled once, when the enum constant is created, and afterwards it is only read through
 * getHandler. Each registered handler adds one entry for every id returned by its getActionIds.
 */
package com.sap.maf.ext;

import java.util.HashMap;
import java.util.Map;

/**
 * this class holds all action execution handler implementations
 */
enum MAFActionExecutionManager {
	inst;

	private final Map<String, MAFActionExecutionHandler> handlers = new HashMap<String, MAFActionExecutionHandler>();

	/**
	 * Registration order matters: if two handlers report the same id, the handler registered later
	 * replaces the earlier one in the map.
	 */
	private MAFActionExecutionManager() {
		registerActionHandler(MAFBackActionHandler.inst);
		registerActionHandler(MAFClearContextActionHandler.inst);
		registerActionHandler(MAFClearGlobalContextActionHandler.inst);
		registerActionHandler(MAFCopyActionHandler.inst);
		registerActionHandler(MAFDataReloadActionHandler.inst);
		registerActionHandler(MAFDeleteActionHandler.inst);
		registerActionHandler(MAFDismissProgressViewActionHandler.inst);
		registerActionHandler(MAFManageUndoBufferActionHandler.inst);
		registerActionHandler(MAFPhoneCallActionHandler.inst);
		registerActionHandler(MAFSaveActionHandler.inst);
		registerActionHandler(MAFShowAlertViewActionHandler.inst);
		registerActionHandler(MAFShowProgressIndicatorActionHandler.inst);
		registerActionHandler(MAFShowProgressViewActionHandler.inst);
		registerActionHandler(MAFToastActionHandler.inst);
		registerActionHandler(MAFNavigateActionHandler.inst);
		registerActionHandler(MAFShowModalActionHandler.inst);
		registerActionHandler(MAFDismissModalActionHandler.inst);
		registerActionHandler(MAFUiRefreshActionHandler.inst);
		registerActionHandler(MAFUpdateContextActionHandler.inst);
		registerActionHandler(MAFUpdateGlobalContextActionHandler.inst);
		registerActionHandler(MAFShowFilterDialogActionHandler.inst);
		
	}

	private void registerActionHandler(final MAFActionExecutionHandler handler) {
		for (String actionId : handler.getActionIds()) {
			handlers.put(actionId, handler);
		}

	}

	/**
	 * Returns null for an id that no registered handler reported.
	 */
	MAFActionExecutionHandler getHandler(final String actionId) {
		return handlers.get(actionId);
	}
}
