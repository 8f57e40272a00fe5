package com.sap.maf.ext;

import android.app.Activity;

import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFEventListener;
import com.sap.maf.ext.api.MAFException;

/**
 * A facade to provide all needed information from the UI to the MAFCoreContext
 */
interface MAFUIManager {

    /**
     * Switches the screen.
     * @param ctx activity
     * @param screenId switch to screen with this ID.
     */
    public void switchScreen(final Activity ctx, final long screenId) throws MAFException;

    /**
     * Shows a modal dialog.
     * @param ctx activity state
     * @param dialogId the modal dialog that should be shown.
     */
    public void showModal(final MAFActivityState ctx, final long dialogId);

    /**
     * Dismisses any modal dialog shown
     */
    public void dismissModal() throws MAFException;

    /*
     * Dismisses the active screen.
     */
    public void dismissScreen();

    /**
     * Show a toast containing the text.
     * @param ctx activity state
     * @param message text of the toast
     * @param duration display duration
     */
    public void showToast(MAFActivityState ctx, String message, final Integer duration);

    /**
     * Shows an alert dialog.
     * @param ctx activity state
     * @param title of the dialog
     * @param text of the dialog
     * @param positiveButtonText caption of the positive button
     * @param negativeButtonText caption of the negative button
     * @param listener that handles a corresponding event
     */
    public void showAlertDialog(MAFActivityState ctx, String title, String text, String positiveButtonText, String negativeButtonText, MAFEventListener listener);

    /**
     * Shows a progress dialog.
     * @param ctx activity state
     * @param title of the dialog
     * @param message of the dialog
     * @param positiveButtonText caption of the positive button
     * @param negativeButtonText caption of the negative button
     * @param listener that handles a corresponding event
     */
    public void showProgressDialog(MAFActivityState ctx, String title, String message, String positiveButtonText, String negativeButtonText, final MAFEventListener listener);

    /**
     * Dismisses a progress dialog.
     * @param ctx activity state
     */
    public void dismissProgressDialog(MAFActivityState ctx, String title);

    
    /**
     * Shows a progress indicator.
     * 
     * @param ctx activity state
     * @param message to display
     */
    public void showProgressIndicator(MAFActivityState ctx, String message);

    
    /**
     * Method to retrieve the underlying platform specific core id.
     */
    public long getCoreId();
}
