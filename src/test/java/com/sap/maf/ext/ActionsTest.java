/*
 * Drives a tile screen built from actions.xml through its buttons under Robolectric and checks
 * what each action leaves behind: dialogs, navigation, toasts, a call intent, context labels,
 * business-object edits written to the data service, and failure alerts. setUp starts the activity
 * with an application data source adapter whose delete fails whenever refuseDeletes is set, so a
 * test sets that flag before clicking. The helpers content, label and click all work on the
 * activity's content view, and label picks a text by its position in the list TileRig.texts
 * returns. The last test calls a tile controller directly, with no activity, to check progress
 * reporting after an action throws.
 */
package com.sap.maf.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActionInfo;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFBOResult;
import com.sap.maf.ext.api.MAFDataException;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOResultListener;
import com.sap.maf.ext.api.MAFPerformProgressListener;
import com.sap.maf.ext.api.MAFPerformResult;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.uicontrols.ViewFinder;
import com.sap.maf.uicontrols.view.MAFDialogWithProgressBar;
import com.sap.maf.uicontrols.view.MAFFilterDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	/**
	 * The rule is shared by every test: setUp takes the builder, the data source and the started
	 * activity from it, and the tests read stored entities back through rig.read.
	 */
	@Rule
	public final TileRig rig = new TileRig();
	private MAFTileActivity activity;
	/**
	 * deleteGenericBO reads this flag on every call, so it must be set before the delete button is
	 * clicked; while it is false, deletes go to the superclass.
	 */
	private boolean refuseDeletes;

	@Before
	public void setUp() throws Exception {
		rig.install("actions.xml");
		MAFCoreBuilder builder = rig.builder(false);
		// an app's own adapter that names a derived attribute: saves go on as without one
		builder.setApplicationDataSourceAdapter(new MAFSDMDataSourceAdapter(rig.source()) {
			@Override
			protected Set<String> getDerivedAttributes(String boType) {
				return Collections.singleton("Summary");
			}

			@Override
			public MAFBOResult deleteGenericBO(final MAFGenericBO bo, final MAFGenericBOResultListener listener) {
				if (!refuseDeletes) {
					return super.deleteGenericBO(bo, listener);
				}
				// The failure is reported on a new thread rather than the caller's, so the test
				// has to wait for the alert with TileRig.await instead of asserting right after
				// the click.
				new Thread(() -> listener.onDeleteFailed(new MAFDataException("refused"), bo)).start();
				// This returns at once with an empty result list; the outcome the test checks
				// arrives only through onDeleteFailed.
				return new MAFBOResult(new MAFDefaultBOList(), true);
			}
		});
		activity = rig.start(builder);
		// No test may click before the data-bound label shows Chai 18.00, or its clicks could run
		// before the initial data load.
		TileRig.await(() -> label(2).equals("Chai 18.00"));
	}

	private View content() {
		return activity.findViewById(android.R.id.content);
	}

	/**
	 * The index is a position in the text list; for example, index 2 is the label that reads Chai
	 * 18.00 once setUp has returned.
	 */
	private String label(int index) {
		return TileRig.texts(content()).get(index);
	}

	private void click(String button) {
		TileRig.click(content(), button);
	}

	@Test
	public void navigateShowModalDismissModalAndBackChangeTheScreen() throws Exception {
		click("modal");
		Dialog modal = ShadowDialog.getLatestDialog();
		assertTrue(TileRig.texts(modal.getWindow().getDecorView()).contains("modal"));
		TileRig.click(modal.getWindow().getDecorView(), "close");
		assertFalse(modal.isShowing());

		click("navigate");
		// The next started activity's first text includes the current item's name, so it reads
		// from Chai.
		assertEquals("from Chai", TileRig.texts(rig.next(activity).findViewById(android.R.id.content)).get(0));
		click("back");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void toastsCallsProgressAndAlertsShowAndAFalseConditionSkipsItsAction() throws Exception {
		click("toast");
		// With no note set, one click shows two toasts, ending with without a note; once context
		// sets the note, the same click raises the count by only one, because the false condition
		// skipped one action.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("without a note", ShadowToast.getTextOfLatestToast());
		click("context");
		click("toast");
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("shown", ShadowToast.getTextOfLatestToast());

		// The call action needs CALL_PHONE; the shadow records the started ACTION_CALL intent
		// instead of dialling.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click("call");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.fromParts("tel", "5552222", null), call.getData());

		click("progress");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof MAFDialogWithProgressBar && progress.isShowing());
		click("done");
		assertFalse(progress.isShowing());

		click("alert");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Really?", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button click posted, so the confirmed toast
		// exists before it is read; the negative button below needs the same step.
		ShadowLooper.idleMainLooper();
		assertEquals("confirmed", ShadowToast.getTextOfLatestToast());
		click("alert");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextAndGlobalContextAreSetAndCleared() throws Exception {
		click("context");
		// The label joins the context note and the global user; clear empties both and leaves only
		// the fixed text around them.
		assertEquals("note noted, user ann", label(0));
		click("clear");
		assertEquals("note , user ", label(0));
	}

	@Test
	public void boEditsUndoAndSavesReachTheDataService() throws Exception {
		click("edit");
		// Label 1 shows the edited object's name, category and price; undo brings back the price
		// of 0.00 it had before the edit.
		assertEquals("Ikura Beverages 4.50", label(1));
		click("undo");
		assertEquals("Ikura Beverages 0.00", label(1));
		click("edit");
		click("save");
		// The save finishes asynchronously, so the test waits for its saved toast before reading
		// the store.
		TileRig.await(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
		// rig.read returns the stored entity as text, so the checks look for the property elements
		// of the newly created Products(5).
		assertTrue(rig.read("Products(5)").contains("<d:Name>Ikura</d:Name>"));
		assertTrue(rig.read("Products(5)").contains("4.50</d:Price>"));

		click("update");
		TileRig.await(() -> rig.read("Products(1)").contains("20.00</d:Price>"));
		TileRig.await(() -> rig.read("Products(5)").contains("5.00</d:Price>"));
		// Update changes Products(1) to 20.00 and Products(5) to 5.00, and the missing Products(6)
		// shows it changed existing entities rather than adding one.
		assertFalse(rig.read("Products").contains("Products(6)"));

		click("delete");
		// Once Chai is deleted, the third label moves on to Chang 19.00.
		TileRig.await(() -> label(2).equals("Chang 19.00"));
		assertFalse(rig.read("Products").contains("Chai"));

		click("filter");
		TileRig.await(() -> ShadowDialog.getLatestDialog() instanceof MAFFilterDialog);
		ListView categories = ViewFinder.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// performItemClick needs a row view, so one is built from the adapter for position 2, the
		// third category.
		categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
		TileRig.await(() -> label(1).equals("Ikura Meat 5.00"));
		click("forget");
		// Forget drops the unsaved category choice, so the label returns to Beverages but keeps
		// the price of 5.00 that update stored.
		assertEquals("Ikura Beverages 5.00", label(1));
	}

	@Test
	public void aSaveThatFailsStopsTheActionsAndShowsItsAlert() throws Exception {
		click("bad save");
		TileRig.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("not saved", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// No toast at all shows that the actions after the failed save never ran.
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(rig.read("Products").contains("Products(5)"));
	}

	@Test
	public void aDeleteThatFailsStopsTheActionsAndShowsItsAlert() throws Exception {
		refuseDeletes = true;
		click("delete");
		TileRig.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("failed", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Chai is still stored because the overridden delete never called the superclass.
		assertTrue(rig.read("Products").contains("Chai"));
	}

	@Test
	public void anActionThatThrowsLeavesTheNextCallItsProgressUpdates() throws Exception {
		// The collaborators are null, so only the two overridden methods do any work;
		// getActionInfo sets its first flag for the slow action alone.
		MAFDefaultTileController controller = new MAFDefaultTileController(null, null, null, null, null, null) {
			@Override
			public MAFActionInfo getActionInfo(MAFAction action, MAFActivityState activityState, String eventId, String sourceElementId,
					Object sourceElement, MAFTile tile) {
				return new MAFActionInfo(action.getId().equals("slow"), false);
			}

			@Override
			public void performAction(MAFAction action, MAFActivityState activityState, String eventId, String sourceElementId,
					Object sourceElement, MAFTile tile) {
				if (action.getId().equals("broken")) {
					throw new IllegalStateException("broken");
				}
			}
		};
		// A throw from performAction must reach the caller of performActions; fail marks the case
		// where it does not.
		try {
			controller.performActions(null, Arrays.asList((MAFAction) new MAFDefaultAction("broken")), null, null, null, null, null);
			fail();
		} catch (IllegalStateException expected) {
		}
		// The listener may be called on another thread, so an atomic counter and a latch are used;
		// the latch opens on either success or failure, so await returns in both cases.
		final AtomicInteger updates = new AtomicInteger();
		final CountDownLatch done = new CountDownLatch(1);
		controller.performActions(null, Arrays.asList((MAFAction) new MAFDefaultAction("slow")), null, null, null, null,
				new MAFPerformProgressListener() {
					public void onPerformSuccess(MAFPerformResult result) {
						done.countDown();
					}

					public void onPerformUpdate(MAFAction action, MAFPerformResult result) {
						updates.incrementAndGet();
					}

					public void onPerformFailed(MAFPerformResult result) {
						done.countDown();
					}
				});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The single slow action must give exactly one update, which shows the earlier broken call
		// left nothing behind that suppresses or repeats updates.
		assertEquals(1, updates.get());
	}
}
