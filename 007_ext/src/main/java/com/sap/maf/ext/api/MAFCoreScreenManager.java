package com.sap.maf.ext.api;

import android.app.Activity;

/**
 * This interface contains screen management-related functionality.
 */
public interface MAFCoreScreenManager {

	/**
	 * Switches to a new screen.
	 * 
	 * @param activity
	 *            the activity
	 */
	public void switchScreen(Activity activity);

	/**
	 * Switches to a new screen.
	 * 
	 * @param activity
	 *            the activity
	 * @param alias
	 *            the alias
	 */
	public void switchScreen(Activity activity, String alias);

	/**
	 * Switches to a new screen.
	 * 
	 * @param activity
	 *            the activity
	 * @param alias
	 *            the alias
	 * @param tileContext
	 *            the tile context
	 */
	public void switchScreen(Activity activity, String alias, MAFTileContext tileContext);

	/**
	 * Dismisses the current screen.
	 */
	public void dismissScreen();

	/**
	 * Shows a modal dialog.
	 * 
	 * @param activityState
	 *            the activity state
	 */
	public void showModal(MAFActivityState activityState);

	/**
	 * Shows a modal dialog.
	 * 
	 * @param activityState
	 *            the activity state
	 * @param alias
	 *            the alias
	 */
	public void showModal(MAFActivityState activityState, String alias);

	/**
	 * Shows a modal dialog.
	 * 
	 * @param activityState
	 *            the activity state
	 * @param alias
	 *            the alias
	 * @param tileContext
	 *            the tile context
	 */
	public void showModal(MAFActivityState activityState, String alias, MAFTileContext tileContext);

	/**
	 * Dismisses the modal dialog currently being displayed.
	 */
	public void dismissModal();

	/**
	 * Shows an alert dialog.
	 * 
	 * @param activityState
	 *            the activity state
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param positiveButton
	 *            the positive button
	 * @param negativeButton
	 *            the negative button
	 * @param eventListener
	 *            the event listener
	 */
	public void showAlertDialog(MAFActivityState activityState, String title, String message, String positiveButton, String negativeButton,
			MAFEventListener eventListener);

	/**
	 * Shows a progress dialog.
	 * 
	 * @param activityState
	 *            the activity state
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param positiveButton
	 *            the positive button
	 * @param negativeButton
	 *            the negative button
	 * @param eventListener
	 *            the event listener
	 */
	public void showProgressDialog(MAFActivityState activityState, String title, String message, String positiveButton, String negativeButton,
			MAFEventListener eventListener);

	/**
	 * Shows a progress indicator.
	 * 
	 * @param activityState
	 *            the activity state
	 * @param message
	 *            the message to display
	 */
	public void showProgressIndicator(MAFActivityState activityState, String message);

	/**
	 * Dismisses a dialog.
	 * 
	 * @param activityState
	 *            the activity state
	 * @param dialogId
	 *            the dialog id
	 */
	public void dismissDialog(MAFActivityState activityState, String dialogId);

	/**
	 * Shows a toast.
	 * 
	 * @param activityState
	 *            the activity state
	 * @param message
	 *            the message
	 * @param duration
	 *            the duration
	 */
	public void showToast(MAFActivityState activityState, String message, Integer duration);
}
