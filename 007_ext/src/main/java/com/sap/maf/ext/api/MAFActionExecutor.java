package com.sap.maf.ext.api;

import java.util.List;

/**
 * Runs actions for the framework in two ways. performActions takes the whole list for an event and
 * returns a MAFPerformResult that carries the outcome and the next step. performAction runs one
 * action and returns nothing. getActionInfo is asked before an action runs, so it must answer from
 * the action and its arguments without executing it.
 */
public interface MAFActionExecutor {

	/**
	 * Execute a list of actions using the provided activity state, controller name, event name, custom object and tile. More
	 * specific this means the list of actions related to the event will be executed (which actions should be executed for which
	 * event and in what order is defined in the activity).
	 * 
	 * @param activityState
	 *            activity's state
	 * @param actions
	 *            list of actions related to the firing event
	 * @param controllerName
	 *            controller's name related to the firing event
	 * @param eventName
	 *            name of the firing event
	 * @param customObject
	 *            custom object instance related to the firing event
	 * @param tile
	 *            tile instance related to the firing event
	 * @param progressListener
	 *            listener callback object for the various progress events
	 * @return a result value which tells if the execution was successful and what is the next action to perform
	 */
	public MAFPerformResult performActions(final MAFActivityState activityState, final List<MAFAction> actions,
			final String controllerName, final String eventName, final Object customObject, final MAFTile tile,
			final MAFPerformProgressListener progressListener);

	/**
	 * Get additional information for an action.
	 * <p/>
	 * Because the MAF framework supports transparent progress tracking for each action is required to know whether an action
	 * should be executed with or without progress tracking support before even actually performing it. This method provides this
	 * required information when the method is called with the appropriate action instance as argument.
	 * 
	 * @param action
	 *            the action for which information, if progress tracking is supported, is required
	 * @param activityState
	 *            activity's state
	 * @param controllerName
	 *            controller's name related to the firing event
	 * @param eventName
	 *            name of the firing event
	 * @param customObject
	 *            custom object instance related to the firing event
	 * @param tile
	 *            tile instance related to the firing event
	 * @return the information whether progress tracking is supported for the action or not
	 */
	public MAFActionInfo getActionInfo(final MAFAction action, final MAFActivityState activityState,
			final String controllerName, final String eventName, final Object customObject, final MAFTile tile);

	/**
	 * Perform (execute) an action immediately, using additionally provided activity state, controller name, event name, custom
	 * object and tile arguments. This method is called by the framework if progress tracking support is enabled for the action
	 * based on information provided by {@link #getActionInfo(MAFAction, MAFActivityState, String, String, Object, MAFTile)}.
	 * 
	 * @param action
	 *            the action to be executed
	 * @param activityState
	 *            activity's state
	 * @param controllerName
	 *            controller's name related to the firing event
	 * @param eventName
	 *            name of the firing event
	 * @param customObject
	 *            custom object instance related to the firing event
	 * @param tile
	 *            tile instance related to the firing event
	 */
	public void performAction(final MAFAction action, final MAFActivityState activityState, final String controllerName,
			final String eventName, final Object customObject, final MAFTile tile);
}
