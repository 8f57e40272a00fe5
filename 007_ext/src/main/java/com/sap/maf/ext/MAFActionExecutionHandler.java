package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFTile;

/**
 * this is the interface for implementation of the action handlers
 */
interface MAFActionExecutionHandler {

	/**
	 * 
	 * @return Action IDs processed by this handler implementation
	 */
	public String[] getActionIds();
	/**
	 * 
	 * @return true if the action is long running
	 */
	public boolean isLongRunning();
	/**
	 * execute the action 
	 * @param controller current tile controller
	 * @param activityState current activity state
	 * @param activityHandler current action
	 * @param tileId current tileId
	 * @param actionId current action id
	 * @param navigationPoint current navigationPoint
	 * @param currentTile current tile
	 */
	public void executeAction(final MAFDefaultTileController controller,
			final MAFActivityState activityState, final MAFAction activityHandler,
			final String tileId,final String actionId,final Object navigationPoint,
			MAFTile currentTile);
	/**
	 * 
	 * @return true if the execution of this action is delegated to another layer
	 */
	public boolean isDelegated();
}
