/*
 * Keeps the UI state of one tile-backed activity: which tile and core context it belongs to, a
 * queue of dialog creators, a shared progress dialog with its messages, a title-bar progress
 * indicator, and modal tile dialogs. prepareNewTile writes the two ids into a launch intent,
 * getAssociatedTile reads them back from saved state or extras, and handleOnSaveInstanceState
 * writes them out for recreation. handleOnResume and handleOnPause set and clear a static
 * active-state slot, and handleOnPause removes the tile from its core context only when the
 * activity really finishes. Dialog creators queue behind the progress dialog; dismissing its last
 * message or removing a creator moves the queue forward. setActivity must be called before any
 * method that touches the activity.
 */
package com.sap.maf.ext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFUIException;
import com.sap.maf.uicontrols.view.MAFDialogWithProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of {@link MAFActivityState}
 * 
 */
final class MAFDefaultActivityState implements MAFActivityState {

	/**
	 * Narrows the interface argument to this implementation and throws MAFUIException for any
	 * other implementation, so callers can reach package-private members after this check.
	 */
	static MAFDefaultActivityState verify(MAFActivityState providedActivityState) {
		if (!(providedActivityState instanceof MAFDefaultActivityState)) {
			throw new MAFUIException("The provided MAFActivityState object is of the wrong type: " + providedActivityState.getClass().getName() + ". Make sure to use only the object provided by MAFActivityManager.provideActivityState() when invoking MAF Extensibility API methods with MAFActivityState arguments!");
		}
		return (MAFDefaultActivityState) providedActivityState;
	}

	private final static String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultActivityState";

	/**
	 * Constant in which Tile instance Id will be associated with the intent
	 */
	private static final String EXTRA_TILEID = "EXTRA_TILEID";

	/**
	 * Constant in which Core context Id will be associated with the intent
	 */
	private static final String EXTRA_COREID = "EXTRA_COREID";

	/**
	 * Stores both ids under the same keys that getAssociatedTile reads, so an activity started
	 * with this intent can find its tile. The id returned by logEntering is paired with logExiting
	 * in finally, so the exit is logged even if putExtra throws.
	 */
	static void prepareNewTile(long coreId, long tileInstanceIdentifier, Intent intent) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "prepareNewTile", "coreId", "tile", "intent");
		try {
			intent.putExtra(MAFDefaultActivityState.EXTRA_COREID, coreId);
			intent.putExtra(MAFDefaultActivityState.EXTRA_TILEID, tileInstanceIdentifier);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * Returns the currently active activity state
	 * 
	 * @param coreId
	 *            The core context Id (currently ignored)
	 * @return the active {@link MAFDefaultActivityState}, or null if none is resumed
	 */
	static MAFDefaultActivityState getActiveState(long coreId) {
		// The returned value is the shared static slot written by handleOnResume and cleared by
		// handleOnPause of any instance, so it is the last resumed state or null.
		return MAFDefaultActivityState.activeState;
	}

	/**
	 * Static, so there is one slot shared by all instances rather than one per core context.
	 */
	private static MAFDefaultActivityState activeState;

	/**
	 * Volatile so that other threads see the instance set by setActivity. Most methods here
	 * dereference it without a null check, so setActivity has to run first.
	 */
	private volatile Activity activity;

	/**
	 * Boxed so that null can mean the id is not known; getAssociatedTile fills it and
	 * handleOnSaveInstanceState and handleOnPause act only when it and the tile id are both set.
	 */
	private Long coreId;

	private Long tileInstanceIdentifier;

	/**
	 * While this is non-null, isProgressDialogPresent is true, and newly added dialog creators
	 * wait in the queue instead of being created.
	 */
	private MAFDialogWithProgressBar progressDialog;

	/**
	 * Insertion order matters: when the displayed message is dismissed, dismissProgressMessage
	 * shows the first remaining entry, which is the oldest registered one.
	 */
	private final Map<String, DialogContents> shownProgressMessages = new LinkedHashMap<String, DialogContents>();

	/**
	 * An empty set means the title-bar indicator is hidden. showProgressIndicator(String) adds an
	 * id only when the set is empty, so it holds at most one id.
	 */
	private final Set<String> shownProgressIndicators = new HashSet<String>();

	/**
	 * Builds a dialog for the given activity. It may be called again for a new activity instance
	 * when dialogs are rebuilt after focus returns.
	 */
	interface DialogCreator {

		Dialog create(Activity activity, MAFDefaultActivityState state);

	}

	/**
	 * A queue of dialog creators. Those in shownCreators are on screen; the rest wait behind a
	 * progress dialog.
	 */
	private final List<DialogCreator> creators = new ArrayList<DialogCreator>();

	/**
	 * The creators in the queue whose dialogs were created. The others wait behind a progress dialog.
	 */
	private final Set<DialogCreator> shownCreators = new HashSet<DialogCreator>();

	/**
	 * Raised by setActivity and cleared at the first focus gain in handleOnWindowFocusChanged.
	 */
	private boolean showDialogState;

	/**
	 * Held weakly so that this list does not keep dismissed dialogs alive; cleared entries are
	 * pruned in unregisterModalTileDialog.
	 */
	private final List<WeakReference<Dialog>> modalTileDialogs = new ArrayList<WeakReference<Dialog>>();

	/**
	 * Kept in step with modalTileDialogs so that dismissAllModalTileDialogs can also drop these
	 * creators from the queue.
	 */
	private final List<WeakReference<DialogCreator>> modalTileDialogCreators = new ArrayList<WeakReference<DialogCreator>>();

	/**
	 * Holds what the progress dialog should display for one message id, plus the creator to
	 * release from the queue when that message is dismissed.
	 */
	private static class DialogContents {

		final String title;

		final String message;

		final DialogCreator creator;

		DialogContents(String title, String message, DialogCreator creator) {
			this.title = title;
			this.message = message;
			this.creator = creator;
		}
	}

	/**
	 * Returns the {@link Activity} associated with this {@link MAFActivityState}
	 * 
	 * @return the associated activity
	 */
	@Override
	public Activity getActivity() {
		return this.activity;
	}

	public Long getCoreId(){
		return coreId;
	}
	
	
	/**
	 * {@inheritDoc}
	 **/
	@Override
	public MAFTile getAssociatedTile(Bundle savedInstanceState) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "getAssociatedTile", "savedInstanceState");
		try {
			// Requires setActivity to have run. Intent extras are the fallback source when no
			// saved state holds the ids.
			Bundle extras = this.activity.getIntent().getExtras();
			// Reset before the lookup so that an id from an earlier call does not survive when
			// neither source provides one. Bundle.getLong returns 0 for a missing key, so extras
			// without the key give 0 rather than null.
			this.coreId = null;
			// Saved state is checked first because it holds what handleOnSaveInstanceState wrote
			// for this tile before the activity was recreated.
			if (savedInstanceState != null && savedInstanceState.containsKey(MAFDefaultActivityState.EXTRA_COREID)) {
				this.coreId = savedInstanceState.getLong(MAFDefaultActivityState.EXTRA_COREID);
			} else if (extras != null) {
				this.coreId = extras.getLong(MAFDefaultActivityState.EXTRA_COREID);
			}
			this.tileInstanceIdentifier = null;
			if (savedInstanceState != null && savedInstanceState.containsKey(MAFDefaultActivityState.EXTRA_TILEID)) {
				this.tileInstanceIdentifier = savedInstanceState.getLong(MAFDefaultActivityState.EXTRA_TILEID);
			} else if (extras != null) {
				this.tileInstanceIdentifier = extras.getLong(MAFDefaultActivityState.EXTRA_TILEID);
			}
			MAFTile tile = null;
			// Both ids and an existing core context are needed. If any is missing, control falls
			// through to the warning and null is returned.
			if (this.coreId != null && this.tileInstanceIdentifier != null) {
				MAFCoreContext coreContext = MAFActivityManager.getCoreContext(this.coreId);
				if (coreContext != null) {
					tile = coreContext.getTile(this.tileInstanceIdentifier);
					if (tile != null) {
						mafExtLogger.log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "Associated Tile (", Long.toString(this.tileInstanceIdentifier), ") has been resolved from core context (", Long.toString(this.coreId), ")");
					} else {
						mafExtLogger.log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "No Tile has been found with instance Id: '", Long.toString(this.tileInstanceIdentifier), "' in core context with Id: '", Long.toString(this.coreId), "'");
					}
					// May return null when the context exists but holds no such tile; that case is
					// logged at debug level, not as a warning.
					return tile;
				}
			}
			mafExtLogger.log(Log.WARN, MAFDefaultActivityState._MAF_LOGGER_TAG, "No Tile has been found ", this.tileInstanceIdentifier == null ? "Tile instance Id is null " : "", this.coreId == null ? "Core context Id is null " : "");
			return tile;
		} finally {
			mafExtLogger.logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public void setCustomObject(Object customObject) {
		this.customObject = customObject;
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public Object getCustomObject() {
		return this.customObject;
	}

	private Object customObject;

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public void handleOnResume() {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "handleOnResume");
		try {
			// Registered as active before the indicator is restored.
			MAFDefaultActivityState.activeState = this;

			// Indicator ids survive pause, so a title-bar indicator that was still requested is
			// shown again on the resumed activity.
			if (!this.shownProgressIndicators.isEmpty()) {
				showProgressIndicator();
				mafExtLogger.log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "ProgressIndicator has been restored after onResume");
			}
		} finally {
			mafExtLogger.logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleOnWindowFocusChanged(boolean hasFocus) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "handleOnWindowFocusChanged", "hasFocus");
		try {
			if (hasFocus) {
				// setActivity raises this flag, so the dialogs that were on screen are rebuilt on
				// the new activity at its first focus gain. Clearing the flag keeps later focus changes
				// from creating duplicates.
				if (this.showDialogState) {
					this.showDialogState = false;
					if (this.creators != null && !this.creators.isEmpty()) {
						mafExtLogger.log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "Recreating dialogs at onWindowFocus for new activity instance", this.tileInstanceIdentifier == null ? "Tile instance Id is null " : "", this.coreId == null ? "Core context Id is null " : "");
						// Only the dialogs that were on screen are rebuilt; queued ones follow as the queue advances.
						for (DialogCreator creator : new ArrayList<DialogCreator>(this.creators)) {
							if (this.shownCreators.contains(creator)) {
								creator.create(this.activity, this);
							}
						}
					}
				}
			}
		} finally {
			mafExtLogger.logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public void handleOnPause(boolean isFinishing) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "handleOnPause", "isFinishing");
		try {
			// Cleared unconditionally, even if another instance resumed in between and took the
			// slot.
			MAFDefaultActivityState.activeState = null;
			// Check whether activity is finishing or rotating
			if (isFinishing && this.coreId != null && this.tileInstanceIdentifier != null) {
				// In case activity is really finishing tile need to be removed from the coreContext
				MAFCoreContext coreContext = MAFActivityManager.getCoreContext(this.coreId);
				if (coreContext != null) {
					coreContext.removeTile(this.tileInstanceIdentifier);
				}
				mafExtLogger.log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "Removing finsihing activity instance (", Long.toString(this.tileInstanceIdentifier), ") from core context (", Long.toString(this.coreId), ")");
			} else {
				mafExtLogger.log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "Finsihing activity instance is not removed from core context", this.tileInstanceIdentifier == null ? "Tile instance Id is null " : "", this.coreId == null ? "Core context Id is null " : "");
			}
		} finally {
			mafExtLogger.logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public void handleOnSaveInstanceState(Bundle bundle) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "handleOnSaveInstanceState", "bundle");
		try {
			// Writes nothing unless both ids are known; getAssociatedTile then finds no keys in
			// the saved state and falls back to the intent extras.
			if (this.coreId != null && this.tileInstanceIdentifier != null) {
				bundle.putLong(MAFDefaultActivityState.EXTRA_COREID, this.coreId);
				bundle.putLong(MAFDefaultActivityState.EXTRA_TILEID, this.tileInstanceIdentifier);
			}

		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	public void handleOnDestroy() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "handleOnDestroy");
		try {
			// Only drops the reference. The dialog is not dismissed, and the registered messages
			// and queued creators are kept.
			this.progressDialog = null;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void setActivity(Activity activity) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "setActivity", "activity");
		try {
			this.activity = activity;
			// This makes the next focus gain rebuild the shown dialogs on this activity.
			this.showDialogState = true;
			mafExtLogger.log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "Activity is set");
		} finally {
			mafExtLogger.logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void setProgressDialog(MAFDialogWithProgressBar progressDialog) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "setProgressDialog", "progressDialog");
		try {
			this.progressDialog = progressDialog;
			// The new dialog starts with no messages, so registerProgressDialogMessage calls must
			// come after this call.
			this.shownProgressMessages.clear();
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	boolean isProgressDialogPresent() {
		return this.progressDialog != null;
	}

	/**
	 * @param id
	 *            message id
	 * @param title
	 *            message title
	 * @param message
	 *            message
	 * @param creator
	 *            creator of the dialog showing the message
	 */
	void registerProgressDialogMessage(String id, String title, String message, DialogCreator creator) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "registerProgressDialogMessage", "id", "title", "message", "creator");
		try {
			// Ignored when no progress dialog is set. A second registration with the same id is
			// dropped, so the first title and message stay.
			if (this.progressDialog != null && !this.shownProgressMessages.containsKey(id)) {
				this.shownProgressMessages.put(id, new DialogContents(title, message, creator));
			}
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void dismissProgressMessage(String id) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "dismissProgressMessage", "id");
		try {
			// The indicator is handled before the progress-dialog check, so the title bars are
			// hidden even when no progress dialog exists.
			this.shownProgressIndicators.remove(id);
			if (this.shownProgressIndicators.isEmpty()) {
				// No progress indicators left, hide the progress bars
				this.activity.setProgressBarIndeterminateVisibility(false);
				this.activity.setProgressBarVisibility(false);
			}

			if (this.progressDialog == null) {
				return;
			}

			// Example: messages a then b are registered; dismissing a shows b's title and message;
			// dismissing b empties the map, dismisses the dialog and nulls it. Because the field
			// is nulled before removeDialogCreator runs, that call can show the next queued
			// dialog.
			DialogContents removedDialogContents = this.shownProgressMessages.remove(id);
			if (removedDialogContents != null) {
				if (this.shownProgressMessages.isEmpty()) {
					if (this.progressDialog.isShowing()) {
						this.progressDialog.dismiss();
					}
					this.progressDialog = null;
				} else {
					DialogContents nextContents = this.shownProgressMessages.entrySet().iterator().next().getValue();
					this.progressDialog.setTitle(nextContents.title);
					this.progressDialog.setMessage(nextContents.message);
				}
				removeDialogCreator(removedDialogContents.creator);
			}
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void showProgressIndicator(String id) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "showProgressIndicator", "id");
		try {
			// Only the first requester shows the indicator. Ids requested while one is registered
			// are not recorded, so dismissing that first id hides the indicator for all callers.
			if (this.shownProgressIndicators.isEmpty()) {
				showProgressIndicator();
				this.shownProgressIndicators.add(id);
			}
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void resetProgressDialogState() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "resetProgressDialogState");
		try {
			// Forgets all progress state without dismissing any dialog that is on screen.
			this.progressDialog = null;
			this.shownProgressMessages.clear();
			this.shownProgressIndicators.clear();
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void addDialog(final DialogCreator creator) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "addDialog", "creator");
		try {
			// Queue changes and dialog creation go through the UI thread; Android runs the
			// Runnable at once when already on that thread.
			this.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MAFDefaultActivityState.this.creators.add(creator);
					// When a progress dialog is present the creator only waits in the queue;
					// removeDialogCreator creates it later.
					if (!isProgressDialogPresent()) {
						createAndShowDialog(creator);
					}
				}
			});
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	private void createAndShowDialog(final DialogCreator creator) {
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MAFExtensibilityLogger.getInstance().log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "-----> Starting UI thread execution of 'void MAFDefaultActivityState.createAndShowDialog(...).new Runnable() {...}.run()");
				try {
					MAFExtensibilityLogger.getInstance().log(Log.INFO, "MAFExt.DialogTracking", "Creating dialog: " + creator);
					// Marked as shown before create runs, so the focus-gain rebuild and
					// removeDialogCreator treat it as on screen.
					MAFDefaultActivityState.this.shownCreators.add(creator);
					creator.create(MAFDefaultActivityState.this.activity, MAFDefaultActivityState.this);
				} finally {
					MAFExtensibilityLogger.getInstance().log(Log.DEBUG, MAFDefaultActivityState._MAF_LOGGER_TAG, "<---- Finishing UI thread execution of 'void MAFDefaultActivityState.createAndShowDialog(...).new Runnable() {...}.run()");
				}
			}
		});
	}

	void removeDialogCreator(DialogCreator creator) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "removeDialogCreator", "creator");
		try {
			MAFExtensibilityLogger.getInstance().log(Log.INFO, "MAFExt.DialogTracking", "Removing creator: " + creator);
			// The index is taken before removal, so afterwards the same index points at the
			// following creator. Example: queue [A, B, C], removing B (index 1) leaves [A, C], and
			// C at index 1 is created if it is not already shown.
			int index = this.creators.indexOf(creator);
			this.creators.remove(creator);
			this.shownCreators.remove(creator);
			// The next creator is shown only when it was still queued and no progress dialog holds
			// it back. A creator removed twice (index -1) shows nothing.
			if (index >= 0 && index < this.creators.size() && !isProgressDialogPresent()) {
				final DialogCreator nextDialog = this.creators.get(index);
				if (!this.shownCreators.contains(nextDialog)) {
					createAndShowDialog(nextDialog);
				}
			}
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void showModalTileDialog(Dialog dialog, DialogCreator creator) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "showModalTileDialog", "dialog", "creator");
		try {
			// Both references are recorded before show, so unregisterModalTileDialog and
			// dismissAllModalTileDialogs can find the pair.
			this.modalTileDialogs.add(new WeakReference<Dialog>(dialog));
			this.modalTileDialogCreators.add(new WeakReference<DialogCreator>(creator));
			dialog.show();
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void unregisterModalTileDialog(Dialog dialog, DialogCreator creator) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "unregisterModalTileDialog", "dialog", "creator");
		try {
			// Each loop also drops cleared references it passes, and stops at the first match, so
			// entries after the match are not pruned.
			for (ListIterator<WeakReference<Dialog>> itMTDs = this.modalTileDialogs.listIterator(); itMTDs.hasNext();) {
				WeakReference<Dialog> dialogRef = itMTDs.next();
				Dialog currentDialog = dialogRef.get();
				if (currentDialog == null) { // remove cleared references
					itMTDs.remove();
				} else if (dialog == currentDialog) {
					itMTDs.remove();
					break;
				}
			}

			for (ListIterator<WeakReference<DialogCreator>> itMTDCs = this.modalTileDialogCreators.listIterator(); itMTDCs.hasNext();) {
				WeakReference<DialogCreator> dialogCreatorRef = itMTDCs.next();
				DialogCreator currentDialogCreator = dialogCreatorRef.get();
				if (currentDialogCreator == null) { // remove cleared references
					itMTDCs.remove();
				} else if (creator == currentDialogCreator) {
					itMTDCs.remove();
					break;
				}
			}

			// Also releases the creator from the dialog queue, which may create the next queued
			// dialog.
			removeDialogCreator(creator);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	void dismissAllModalTileDialogs() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "dismissAllModalTileDialogs");
		try {
			// Iterates over a copy of the list. Only dialogs that still exist and are showing get
			// dismiss calls; afterwards the whole list is cleared.
			for (WeakReference<Dialog> dialogRef : new ArrayList<WeakReference<Dialog>>(this.modalTileDialogs)) {
				Dialog dialog = dialogRef.get();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			this.modalTileDialogs.clear();
			// Creators are taken out of the queue directly instead of through removeDialogCreator,
			// so no queued dialog is created as a result.
			for (WeakReference<DialogCreator> dialogCreatorRef : this.modalTileDialogCreators) {
				DialogCreator dialogCreator = dialogCreatorRef.get();
				if (dialogCreator != null) {
					this.creators.remove(dialogCreator);
					this.shownCreators.remove(dialogCreator);
				}
			}
			this.modalTileDialogCreators.clear();
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	boolean areModalTileDialogsPresent() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "areModalTileDialogsPresent");
		try {
			// True as soon as any referenced dialog has not been collected, whether or not it is
			// still showing.
			for (WeakReference<Dialog> dialogRef : this.modalTileDialogs) {
				if (dialogRef.get() != null) {
					return true;
				}
			}
			return false;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * Shows the indeterminate progress indicator in the window title
	 */
	private void showProgressIndicator() {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(MAFDefaultActivityState._MAF_LOGGER_TAG, "showProgressIndicator");
		try {
			// The title view is made visible only if the window has one; the indeterminate
			// progress bar is turned on either way.
			View titleView = this.activity.findViewById(android.R.id.title);
			if (titleView != null) {
				titleView.setVisibility(View.VISIBLE);
			}
			this.activity.setProgressBarIndeterminateVisibility(true);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(MAFDefaultActivityState._MAF_LOGGER_TAG, lId);
		}
	}
}
