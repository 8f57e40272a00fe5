/*
 * Implements MAFUIManager for a single core ID. switchScreen starts the configured tile activity
 * class and stores the tile instance ID in the intent. Progress, alert and modal-tile dialogs are
 * not shown directly: each is wrapped in a DialogCreator and handed to the verified
 * MAFDefaultActivityState through addDialog, which later calls create with the activity and state
 * to use. Each created dialog's dismiss listener removes its creator from that state again. The
 * progress indicator, progress-dialog dismissal and toasts are posted to the activity's UI thread,
 * and most public methods bracket their work with logEntering and a logExiting in a finally block.
 */
package com.sap.maf.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFEventListener;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.uicontrols.view.MAFDialogWithProgressBar;
import com.sap.maf.uicontrols.view.MAFToast;

/**
 * Default implementation of MAFUIManager
 *
 */
class MAFDefaultUIManager implements MAFUIManager {

    /**
     * Core ID this manager serves: it tags new tiles in switchScreen, selects the active activity
     * state in dismissScreen and dismissModal, and looks up the core context in showModal.
     */
    private final long coreId;
    /**
     * Activity class that switchScreen launches for every tile; it is package-private rather than
     * private.
     */
    final Class<? extends MAFTileActivity> activityClass;

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultUIManager";
    
    /**
     * Separate log tag for tracing when dialogs are shown and dismissed, shared by the dialog
     * creators and their dismiss listeners.
     */
    static final String _DIALOG_TRACK_LOG_TAG = "MAFExt.DialogTracking";

    /**
     * Constructs the default UI manager for the provided Core ID and the activity class specified
     * @param coreId
     * @param activityClass
     */
    MAFDefaultUIManager(long coreId, Class<? extends MAFTileActivity> activityClass) {
        this.coreId = coreId;
        this.activityClass = activityClass;
    }

    public long getCoreId() {
        return coreId;
    }

    public void switchScreen(Activity activity, long tileInstanceIdentifier) throws MAFException {
        final MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        
        // logEntering returns an id that must be handed back to logExiting; the finally block
        // writes the exit entry even when prepareNewTile or startActivityForResult throws.
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "switchScreen", "activity", "mafTile");
        try {
            // Initialize screen
            Intent intent = new Intent(activity, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Store the instance identifier of the tile for being recovered
            // at the activity switching...
            MAFDefaultActivityState.prepareNewTile(coreId, tileInstanceIdentifier, intent);
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Switching to screen with Tile instance: ", Long.toString(tileInstanceIdentifier));
            // Started from the caller's activity with a fixed request code, so the tile screen is
            // stacked on top of that activity.
            activity.startActivityForResult(intent, 894265);
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    public void showProgressDialog(final MAFActivityState activityState,
                                   final String id, final String title,
                                   final String message, final String cancelText,
                                   final MAFEventListener cancelListener) {
        long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "showProgressDialog", "activityState", "id",
                                                  "title", "message", "cancelText", "cancelListener");
        try {
            // verify yields the concrete MAFDefaultActivityState, whose queueing and
            // dialog-tracking methods the creator below depends on.
            final MAFDefaultActivityState das = MAFDefaultActivityState.verify(activityState);

            // Only built here; the state's addDialog decides when create runs and passes in the
            // activity and state to use, and that das parameter shadows the outer one inside
            // create.
            MAFDefaultActivityState.DialogCreator creator =
                    new MAFDefaultActivityState.DialogCreator() {
    
                        public Dialog create(final Activity activity, final MAFDefaultActivityState das) {
                            MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _DIALOG_TRACK_LOG_TAG, "showProgressDialog: " + id);
                            try {
                                MAFDialogWithProgressBar pd = null;
                                // If MAFDialogWithProgressBar is already present, we just
                                // want to register the new message awaiting in queue for
                                // being displayed when it or the current MAFDialogWithProgressBar
                                // is dismissed...
                                if (!das.isProgressDialogPresent()) {
                                    // A dialog is built only when the state reports none present;
                                    // any later request returns null from create and merely queues
                                    // its message with the existing dialog.
                                    final MAFDialogWithProgressBar progressDialog = new MAFDialogWithProgressBar(activity);
                                    pd = progressDialog;
                                    // Back and outside taps cannot close it, so the user's only
                                    // way out is the negative button, which exists only when both
                                    // cancelText and cancelListener are non-null.
                                    progressDialog.setCancelable(false);
                                    progressDialog.setTitle(title);
                                    progressDialog.setMessage(message);
                                    if (cancelText != null && cancelListener != null) {
                                        progressDialog.setNegativeButton(cancelText, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The state's progress record is reset before
                                                // dismissing, and the caller is told afterwards with
                                                // the event name onProgressCanceled.
                                                das.resetProgressDialogState();
                                                progressDialog.dismiss();
                                                cancelListener.onEvent("onProgressCanceled");
                                            }
                                        });
                                    }
                                    // Inside the listener, this would refer to the listener
                                    // itself, so the creator is captured here for removal when the
                                    // dialog is dismissed.
                                    final MAFDefaultActivityState.DialogCreator enclosingCreator = this;
                                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            MAFExtensibilityLogger.getInstance().log(Log.INFO, _DIALOG_TRACK_LOG_TAG, "ProgressDialog is dismissing: " + id);
                                            das.removeDialogCreator(enclosingCreator);
                                        }
                                    });
                                    progressDialog.show();
                                    // Recorded only after show, so from then on
                                    // isProgressDialogPresent is true and later creators fall into
                                    // the queueing path.
                                    das.setProgressDialog(progressDialog);
                                }
                                // Runs in both branches: every request's id, title and message are
                                // registered with the state together with this creator, whether it
                                // built the dialog or not.
                                das.registerProgressDialogMessage(id, title, message, this);
                                // Null when an existing progress dialog was reused instead of a
                                // new one being created.
                                return pd;
                            } finally {
                                MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "<<<<< Exiting 'Dialog MAFDefaultUIManager.showProgressDialog(...).new DialogCreator() {...}.create(activity)'");
                            }
                        }
    
                        public String toString() {
                            return "ProgressDialog creator - " + super.toString();
                        }
                    };
            das.addDialog(creator);
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    public void showProgressIndicator( final MAFActivityState activityState, final String id) {
        long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "showProgressIndicator", "activityState", "id");
        try {
            // Display the read only progress bar
            final MAFDefaultActivityState das = MAFDefaultActivityState.verify(activityState);
            // Posted to the activity's UI thread, so this method returns before the indicator is
            // actually shown.
            das.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "-----> Thread starting with ID '" + Thread.currentThread().getId() + "' and with priority " + Thread.currentThread().getPriority() + " at 'void MAFDefaultUIManager.showProgressIndicator(...).new Runnable() {...}.run()");
                    try {
                        das.showProgressIndicator(id);
                    } finally {
                        MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "<---- Thread finishing with ID '" + Thread.currentThread().getId() + "' and with priority " + Thread.currentThread().getPriority() + " at 'void MAFDefaultUIManager.showProgressIndicator(...).new Runnable() {...}.run()");
                    }
                }
            });
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

   
    public void dismissProgressDialog(final MAFActivityState activityState, final String id) {
        long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "dismissProgressDialog", "activityState", "id");
        try {
            final MAFDefaultActivityState das = MAFDefaultActivityState.verify(activityState);

            // Dismissal by id is posted to the UI thread; dismissProgressMessage on the state
            // decides what to close or dequeue for that id.
            activityState.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    MAFExtensibilityLogger.getInstance().log(Log.INFO, _DIALOG_TRACK_LOG_TAG, "dismissProgressDialog: " + id);
                    MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "-----> Starting UI thread execution of 'void MAFDefaultUIManager.dismissProgressDialog(...).new Runnable() {...}.run()");
                    try {
                        das.dismissProgressMessage(id);
                   } finally {
                        MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG , "<---- Finishing UI thread execution of 'void MAFDefaultUIManager.dismissProgressDialog(...).new Runnable() {...}.run()");
                   }
                }
            });
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
    

    public void showAlertDialog(final MAFActivityState activityState,
                                final String title, final String message,
                                final String confirmText, final String cancelText,
                                final MAFEventListener eventListener) {
        long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "dismissProgressDialog", "activityState", "id");
        try {
            final MAFDefaultActivityState das = MAFDefaultActivityState.verify(activityState);
            MAFDefaultActivityState.DialogCreator creator =
                new MAFDefaultActivityState.DialogCreator() {
                    public Dialog create(Activity activity, final MAFDefaultActivityState das) {
                        MAFExtensibilityLogger.getInstance().log(Log.INFO, _DIALOG_TRACK_LOG_TAG, "showAlertDialog: " + title + ",  " + message);
                        MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, ">>>>> Entering 'Dialog MAFDefaultUIManager.showAlertDialog(...).new DialogCreator() {...}.create(activity)'");
                        try {
                            // The dialog starts non-cancelable; only the branch without a
                            // listener-backed cancel button turns back-button cancelling on.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
                                                                   .setMessage(message)
                                                                   .setCancelable(false);
                            // A confirm button appears only when both confirmText and
                            // eventListener are non-null; it reports onAlertConfirmed first and
                            // then cancels the dialog.
                            if (confirmText != null) {
                                if (eventListener != null) {
                                    builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener(){
                                        public void onClick(DialogInterface dialog, int which) {
                                            eventListener.onEvent("onAlertConfirmed");
                                            dialog.cancel();
                                        }
                                    });
                                }
                            }
                            // With both a cancel text and a listener, the negative button reports
                            // onAlertCancelled; otherwise the dialog becomes cancelable and its
                            // negative button only cancels. Example: cancelText "No" with a null
                            // listener gives a silent "No" button plus back-button dismissal.
                            if (cancelText != null && eventListener != null) {
                                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        eventListener.onEvent("onAlertCancelled");
                                        dialog.cancel();
                                    }
                                });
                            } else {
                                builder.setCancelable(true); // Allow the user for hiting back button...
                                builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                            }
                            // The dismiss listener is attached before show, so however the dialog
                            // closes, this creator is removed from the state.
                            AlertDialog dialog = builder.create();
                            final MAFDefaultActivityState.DialogCreator enclosingCreator = this;
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    MAFExtensibilityLogger.getInstance().log(Log.INFO, _DIALOG_TRACK_LOG_TAG, "AlertDialog is dismissing: " + title + ",  " + message);
                                    das.removeDialogCreator(enclosingCreator);
                                }
                            });
                            // Unlike the progress dialog, every alert request builds and returns
                            // its own dialog; nothing is merged or queued here.
                            dialog.show();
                            return dialog;
                        } finally {
                            MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "<<<<< Exiting 'Dialog MAFDefaultUIManager.showAlertDialog(...).new DialogCreator() {...}.create(activity)'");
                        }
                    }

                    public String toString() {
                        return "AlertDialog creator - " + super.toString();
                    }
                };

            das.addDialog(creator);
        } finally { 
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    public void dismissScreen() {
        long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "dismissScreen");
        try {
            // Finishes the activity of whichever state is active for this core; when none is
            // active, nothing happens.
            MAFDefaultActivityState activeState = MAFDefaultActivityState.getActiveState(coreId);
            if (activeState != null) {
                Activity activity = activeState.getActivity();
                activity.finish();
            }
         } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    public void dismissModal() throws MAFException {
        long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "dismissModal");
        try {
            MAFDefaultActivityState das = MAFDefaultActivityState.getActiveState(coreId);
            if (das == null) {
                MAFExtensibilityLogger.getInstance().log(Log.WARN, _MAF_LOGGER_TAG, "No active default activity state was present at this point!");
            } else {
                // Every modal tile dialog the state holds is closed, not only the most recent one.
                das.dismissAllModalTileDialogs();
            }
       } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    public void showModal(final MAFActivityState activityState, final long tileInstanceIdentifier) {
        long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "showModal", "activityState", "mafTile");
        try {
            final MAFDefaultActivityState das = MAFDefaultActivityState.verify(activityState);
            // The tile is resolved now, at call time, and captured by the creator, so create uses
            // this tile even if the state runs it later.
            final MAFCoreContext coreContext = MAFActivityManager.getCoreContext(coreId);
            final MAFTile mafTile = coreContext.getTile(tileInstanceIdentifier);

            MAFDefaultActivityState.DialogCreator creator = new MAFDefaultActivityState.DialogCreator() {
                public String toString() {
                    return "Modal tile dialog creator - " + super.toString();
                }

                public Dialog create(final Activity activity, final MAFDefaultActivityState das) {
                    MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, ">>>>> Entering 'Dialog MAFDefaultUIManager.showModal(...).new DialogCreator() {...}.create(activity)'");
                    try {
                        final Dialog dialog = new Dialog(activity);
                        // The tile is bound to the state passed into create before its view is
                        // requested and set as the dialog content.
                        mafTile.setActivityState(das);
                        dialog.setContentView(mafTile.getView(false));
                        String title = mafTile.getTitle();
                        // A title is set only when the tile supplies one; null leaves the dialog's
                        // default.
                        if (title != null) {
                            dialog.setTitle(title);
                        }
                        final MAFDefaultActivityState.DialogCreator enclosingCreator = this;
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Dismiss also from MAFDefaultActivityState
                                das.unregisterModalTileDialog(dialog, enclosingCreator);
                                //Remove the tile from core context
                                MAFCoreContext coreContext = MAFActivityManager.getCoreContext(MAFDefaultUIManager.this.coreId);
                                // The core context is looked up again by coreId at dismiss time,
                                // not taken from the call-time lookup; it is gone once the core is released.
                                if (coreContext != null) {
                                    // Dismissing the modal dialog also removes the tile instance
                                    // from the core, so the same tile instance ID cannot be shown
                                    // again afterwards.
                                    coreContext.removeTile(tileInstanceIdentifier);
                                }
                            }
                        });
                        // Showing is delegated to the state, which receives both dialog and
                        // creator so that unregisterModalTileDialog can match them on dismiss.
                        das.showModalTileDialog(dialog, this);

                        return dialog;
                    } finally {
                        MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "<<<<< Exiting 'Dialog MAFDefaultUIManager.showModal(...).new DialogCreator() {...}.create(activity)'");
                    }
                }
            };
            das.addDialog(creator);
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    public void showToast(final MAFActivityState activityState, final String text, Integer duration) {
        // A null duration falls back to 1, which is passed unchanged to MAFToast.makeText.
        if (duration == null) {
            duration = 1;
        }
        // An effectively final copy is needed because duration is reassigned above and so cannot
        // be captured by the anonymous Runnable.
        final Integer length = duration;
        activityState.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The activity is read again on the UI thread at the moment the toast is built.
                MAFToast.makeText(activityState.getActivity(), text, length).show();
            }
        });
    }
}
