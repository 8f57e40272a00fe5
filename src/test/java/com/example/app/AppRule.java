/*
 * JUnit rule that starts a local server before each test and stops it, together with any activity,
 * afterwards. Tests call start or registerAndLogOn to launch RecordingActivity under Robolectric,
 * then drive fields and action bar items by resource name or id. Logon work runs on other threads,
 * so each step idles the main looper, and waitFor polls until a view or a callback appears.
 * RecordingActivity pushes every listener callback into a static queue, which next reads in
 * arrival order.
 */
package com.example.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.server.StandInServer;
import com.sap.maf.ext.MAFTileActivity;
import com.sap.maf.ext.TileRig;
import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.uicontrols.ViewFinder;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts the stand-in server on 127.0.0.1 and the app's launcher Activity, drives the logon
 * screens as a user does, and records what the logon UI reports to its listeners.
 */
public class AppRule extends ExternalResource {

	/**
	 * Credentials typed on the first logon screen, and the passcode set after registration.
	 */
	static final String USER = "alice";
	static final String PASSWORD = "Wonderland1";
	static final String PASSCODE = "Passcode1";

	/** The logon screen's action bar items (LogonView's item ids). */
	static final int NEXT = 1000;
	static final int SET_PASSCODE = 1001;
	static final int UNLOCK = 1002;

	StandInServer server;
	MainActivity activity;
	/** The activity start() launches: the launcher, recording what it is told. */
	Class<? extends MainActivity> launcher = RecordingActivity.class;
	private ActivityController<? extends MainActivity> controller;
	/**
	 * Static because Robolectric constructs RecordingActivity, which has no reference to the rule;
	 * a blocking queue because callbacks come from other threads. before() clears it so that
	 * events from an earlier test do not leak.
	 */
	static final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	@Override
	protected void before() throws Exception {
		events.clear();
		// as in a new process, where the logon manager made itself the core's listener
		LogonCore.getInstance().setLogonCoreListener(LogonManager.getInstance());
		server = new StandInServer().start();
	}

	@Override
	protected void after() {
		if (controller != null) {
			// Runs the activity down through pause, stop and destroy in lifecycle order.
			controller.pause().stop().destroy();
		}
		server.stop();
	}

	/** Starts the app as the launcher does; the store of an earlier start is locked, as at a new process. */
	MainActivity start() throws Exception {
		if (controller != null) {
			LogonCore.getInstance().lockStore();
			controller.pause().stop().destroy();
		}
		// setup takes the activity through create, start and resume until it is visible; the idle
		// that follows runs what it posted.
		controller = Robolectric.buildActivity(launcher).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** The first start's logon screen: the stand-in server (plain HTTP), alice and the password; then Next. */
	void logOn(String password) {
		view("splash_screen_button_login").performClick();
		idle();
		type("maf_login_screen_edit_supserverurl", "127.0.0.1");
		type("maf_login_screen_edit_supserverport", String.valueOf(server.getPort()));
		view("maf_login_screen_toggle_protocol").performClick();
		type("maf_login_screen_edit_epuser", USER);
		type("maf_login_screen_edit_eppassword", password);
		tap(NEXT);
	}

	/** The set-passcode screen: the passcode twice, then Done. */
	void setPasscode(String passcode) {
		type("maf_login_screen_edit_vaultpassword", passcode);
		type("maf_login_screen_confirm_vaultpassword", passcode);
		tap(SET_PASSCODE);
	}

	/** First start to the end: registered, passcode set, logged on. */
	void registerAndLogOn() throws Exception {
		start();
		logOn(PASSWORD);
		waitFor(() -> shown("maf_login_screen_confirm_vaultpassword"));
		setPasscode(PASSCODE);
		Object[] finished = next("onLogonFinished");
		// Index 1 is the message and index 2 the loggedOn flag, in the layout of
		// RecordingActivity's arrays.
		assertTrue("not logged on: " + finished[1], (Boolean) finished[2]);
	}

	/** The tile UI's root tile, which the launcher started once logged on. */
	MAFTileActivity tiles() throws Exception {
		// Polls until Robolectric records an activity started from the launcher.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return TileRig.next(activity);
	}

	View view(String idName) {
		return activity.findViewById(id(idName));
	}

	int id(String idName) {
		// getIdentifier yields 0 when no id has that name.
		return activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
	}

	boolean shown(String idName) {
		View view = view(idName);
		return view != null && view.isShown();
	}

	/** Types into a field as a user does: the field has the focus. */
	void type(String idName, String text) {
		type((EditText) view(idName), text);
	}

	static void type(EditText field, String text) {
		field.requestFocus();
		field.setText(text);
		// Idling after setText runs anything the edit posted before the next step.
		idle();
	}

	/** Taps an item of the logon screen's action bar. */
	void tap(int itemId) {
		View item = activity.findViewById(itemId);
		assertNotNull("no action " + itemId, item);
		item.performClick();
		idle();
	}

	/** The button of a dialog that shows the text. */
	static Button button(Dialog dialog, String text) {
		for (Button button : ViewFinder.find(dialog.getWindow().getDecorView(), Button.class)) {
			// contentEquals compares the characters of the CharSequence label, which may be a
			// Spanned, where equals would need a String.
			if (text.contentEquals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	/** How many views under root carry the id. */
	static int count(View view, int id) {
		int count = 0;
		for (View each : ViewFinder.find(view, View.class)) {
			count += each.getId() == id ? 1 : 0;
		}
		return count;
	}

	Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds: the logon work runs on its own threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Twenty seconds in all. Each turn idles the main looper so that messages posted from
		// worker threads run, then sleeps briefly so those threads can progress. The last idle
		// flushes what the final step posted.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			Thread.sleep(10);
		}
		idle();
	}

	/** The next callback, which must be the named one: {name, arguments...}. */
	Object[] next(String name) throws Exception {
		// One-element array because the lambda may only capture effectively final locals; it
		// stores the polled event for the check below. Since poll removes the event, a wrong event
		// is no longer there for later next calls.
		final Object[][] event = new Object[1][];
		waitFor(() -> (event[0] = events.poll()) != null);
		if (!name.equals(event[0][0])) {
			throw new AssertionError("expected " + name + " but got " + event[0][0] + " " + java.util.Arrays.toString(event[0]));
		}
		return event[0];
	}

	/**
	 * The launcher Activity, recording what the logon UI reports to it (its listener since init)
	 * before it goes on as the launcher does.
	 */
	public static class RecordingActivity extends MainActivity {

		@Override
		public void onLogonFinished(String message, boolean loggedOn, LogonContext logonContext) {
			// The event is recorded before delegating, so the test sees the callback before super
			// starts the thread for onLoggedOn.
			events.add(new Object[] { "onLogonFinished", message, loggedOn, logonContext });
			super.onLogonFinished(message, loggedOn, logonContext);
		}

		@Override
		public void onSecureStorePasswordChanged(boolean success, String message) {
			events.add(new Object[] { "onSecureStorePasswordChanged", success, message });
			super.onSecureStorePasswordChanged(success, message);
		}

		@Override
		public void onBackendPasswordChanged(boolean success) {
			events.add(new Object[] { "onBackendPasswordChanged", success });
			super.onBackendPasswordChanged(success);
		}

		@Override
		public void onUserDeleted() {
			events.add(new Object[] { "onUserDeleted" });
			super.onUserDeleted();
		}
	}
}
