package com.sap.maf.ext.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Abstraction layer for a particular UI state, which is displayed while a specific MAF activity is active currently in
 * foreground. MAF uses this interface to expose a particular activity instance and attach custom api specific objects to the
 * UI state.
 */
public interface MAFActivityState {

	/**
	 * Get the associated activity from the specific UI state.
	 * 
	 * @return the associated activity
	 * 
	 */
	public Activity getActivity();

	/**
	 * Get the associated tile from the specific UI state.
	 * 
	 * @param savedState
	 *            a specific saved state
	 * @return the associated tile
	 */
	public MAFTile getAssociatedTile(Bundle savedState);

	/**
	 * Attach custom objects to the UI state.
	 * <p/>
	 * The attached object can be accessed by using {@link #getCustomObject()} method.
	 * 
	 * @param customObject
	 *            custom object which will be attached to the UI state
	 */
	public void setCustomObject(Object customObject);

	/**
	 * Get the previous attached custom object.
	 * 
	 * @return the previous attached custom object
	 */
	public Object getCustomObject();

	/**
	 * Callback method for the onResume lifecycle method for an activity state.
	 */
	public void handleOnResume();

	/**
	 * Callback method for the onWindowFocusChanged lifecycle method for an activity state.
	 * 
	 * @param hasFocus
	 *            whether focus has been acquired or lost
	 */
	public void handleOnWindowFocusChanged(boolean hasFocus);

	/**
	 * Callback method for the onPause lifecycle method for an activity state.
	 * 
	 * @param destroyed
	 *            whether it has been destroyed or not
	 */
	public void handleOnPause(boolean destroyed);

	/**
	 * Callback method for the onSaveInstanceState lifecycle method for an activity state.
	 * 
	 * @param state
	 *            the saved instance state
	 */
	public void handleOnSaveInstanceState(Bundle state);

	/**
	 * Callback method for the onDestroy lifecycle method for an activity state.
	 */
	public void handleOnDestroy();
}
