/*
 * Exercises the logon UI end to end under Robolectric. Each test starts the app through AppRule
 * and drives the logon screens by view id name. It reads the outcomes the facade reports as named
 * listener events through app.next, then checks them against LogonCore's state and the
 * registration held by app.server. The facade comes from getInstance and is shared, so defaults
 * and hidden fields set on it are undone in a finally block. Private helpers find the passcode
 * dialog among the shown dialogs, fill its fields, press its confirm control and assert the
 * store-password callback.
 */
package com.example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.tools.logon.core.reg.AppSettingsProperty;
import com.sap.maf.tools.logon.core.reg.IAppSettingsDownloadListener;
import com.sap.maf.tools.logon.core.reg.IAppSettingsUploadListener;
import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.tools.logon.logonui.api.LogonUIFacade;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.uicontrols.ViewFinder;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.IReceiveEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The logon screens' jobs from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LogonJobsTest {

	@Rule
	public final AppRule app = new AppRule();

	private final LogonUIFacade facade = LogonUIFacade.getInstance();

	@Test
	public void firstStartRefusesABadServerUrlThenRegistersSetsThePasscodeAndLogsOn() throws Exception {
		app.start();
		assertTrue(app.shown("maf_splash_screen"));
		// The splash screen's login button leads to the registration form. idle runs the posted UI
		// work so the URL field exists and is shown.
		app.view("splash_screen_button_login").performClick();
		AppRule.idle();
		EditText url = (EditText) app.view("maf_login_screen_edit_supserverurl");
		assertTrue(url.isShown());

		// Port, protocol and credentials are filled first, so that only the URL is wrong in the
		// two NEXT taps that follow.
		app.type("maf_login_screen_edit_supserverport", String.valueOf(app.server.getPort()));
		app.view("maf_login_screen_toggle_protocol").performClick();
		app.type("maf_login_screen_edit_epuser", AppRule.USER);
		app.type("maf_login_screen_edit_eppassword", AppRule.PASSWORD);
		// With the URL empty, NEXT leaves a "required" error on the field instead of submitting.
		app.tap(AppRule.NEXT);
		assertEquals("This field is required.", String.valueOf(url.getError()));
		app.type("maf_login_screen_edit_supserverurl", "http://127.0.0.1");
		app.tap(AppRule.NEXT);
		assertEquals("The value is not valid.", String.valueOf(url.getError()));
		// Neither refusal queued a listener event, so validation stopped before any registration
		// request.
		assertTrue(AppRule.events.isEmpty());

		app.type("maf_login_screen_edit_supserverurl", "127.0.0.1");
		app.tap(AppRule.NEXT);
		// The confirm-passcode field appears only once registration has gone through. setPasscode
		// then fills and submits the new passcode.
		AppRule.waitFor(() -> app.shown("maf_login_screen_confirm_vaultpassword"));
		app.setPasscode(AppRule.PASSCODE);
		// In an onLogonFinished event, element 2 is the success flag and element 1 the message, as
		// the other tests read them.
		Object[] finished = app.next("onLogonFinished");
		assertTrue((Boolean) finished[2]);
		// The server must hold the connection id that LogonCore now records, which shows the
		// registration reached it.
		assertTrue(app.server.getRegistration().hasConnection(LogonCore.getInstance().getLogonContext().getConnId()));
		assertTrue(LogonCore.getInstance().isStoreOpen());
	}

	@Test
	public void nextStartUnlocksWithTheRightPasscodeOnly() throws Exception {
		// registerAndLogOn leaves a registered app with a passcode, so the next start shows the
		// unlock field without the confirm field.
		app.registerAndLogOn();
		app.start();
		assertTrue(app.shown("maf_login_screen_edit_vaultpassword"));
		assertFalse(app.shown("maf_login_screen_confirm_vaultpassword"));
		app.type("maf_login_screen_edit_vaultpassword", "Wrong1234");
		app.tap(AppRule.UNLOCK);
		// A wrong passcode ends the logon with false and leaves the store locked. The same field
		// then takes the right passcode.
		assertFalse((Boolean) app.next("onLogonFinished")[2]);
		assertFalse(LogonCore.getInstance().isStoreOpen());
		app.type("maf_login_screen_edit_vaultpassword", AppRule.PASSCODE);
		app.tap(AppRule.UNLOCK);
		assertTrue((Boolean) app.next("onLogonFinished")[2]);
		assertTrue(LogonCore.getInstance().isStoreOpen());

		// getRegistrationInfo builds a view of the stored settings; its fields are read without
		// the view being put on screen.
		View info = facade.getRegistrationInfo(app.activity);
		assertEquals("127.0.0.1", text(info, "maf_login_screen_edit_supserverurl"));
		assertEquals(String.valueOf(app.server.getPort()), text(info, "maf_login_screen_edit_supserverport"));
		// Saved before deleteUser, because the deregistration check at the end needs it.
		String connectionId = LogonCore.getInstance().getLogonContext().getConnId();
		facade.deleteUser();
		app.next("onUserDeleted");
		// waitFor polls, since isRegistered may turn false only some time after the onUserDeleted
		// event.
		AppRule.waitFor(() -> !LogonCore.getInstance().isRegistered());
		assertFalse("the server saw the deregistration", app.server.getRegistration().hasConnection(connectionId));
	}

	@Test
	public void thePasscodeScreenChangesDeletesAndCreatesTheAppPasscode() throws Exception {
		// Allowing a default password is what lets the passcode switch be turned off later in this
		// test. Without it the switch is locked, as LogonRulesTest checks.
		app.server.getRegistration().setPasswordPolicy("DefaultPasswordAllowed", "true");
		app.registerAndLogOn();
		facade.showPasscodeChangeScreen(app.activity);
		AppRule.idle();
		CheckBox lock = (CheckBox) app.view("maf_login_screen_toggle_passcode");
		assertTrue(lock.isChecked());
		app.view("maf_login_screen_button_change_passcode").performClick();
		// First phase: change the passcode with the change button. The dialog asks for both the
		// current and the new passcode.
		passcodeDialog(AppRule.PASSCODE, "Changed123");
		assertSecureStorePasswordChanged();
		// Locking and unlocking with the new passcode shows the secure store itself took the
		// change.
		LogonCore.getInstance().lockStore();
		LogonCore.getInstance().unlockStore("Changed123");

		// Second phase: unchecking the switch removes the passcode. The dialog asks only for the
		// current one, and the restart below then logs on without an unlock screen.
		lock.performClick();
		passcodeDialog("Changed123", null);
		assertSecureStorePasswordChanged();
		assertFalse(facade.isPasscodeSet());
		app.start();
		assertTrue("no passcode, no unlock screen", (Boolean) app.next("onLogonFinished")[2]);

		// Third phase: with no passcode the switch opens unchecked, and checking it asks only for
		// a new passcode.
		facade.showPasscodeChangeScreen(app.activity);
		AppRule.idle();
		lock = (CheckBox) app.view("maf_login_screen_toggle_passcode");
		assertFalse(lock.isChecked());
		lock.performClick();
		passcodeDialog(null, "Created123");
		assertSecureStorePasswordChanged();
		assertTrue(facade.isPasscodeSet());
		LogonCore.getInstance().lockStore();
		LogonCore.getInstance().unlockStore("Created123");
	}

	@Test
	public void registrationInfoBackendPasswordAndDeleteUser() throws Exception {
		app.registerAndLogOn();
		View info = facade.getRegistrationInfo(app.activity);
		// The view is put on the activity and idled so it is laid out as a real screen. count then
		// checks that the server URL field appears exactly once.
		app.activity.setContentView(info);
		AppRule.idle();
		assertEquals("127.0.0.1", text(info, "maf_login_screen_edit_supserverurl"));
		assertEquals(String.valueOf(app.server.getPort()), text(info, "maf_login_screen_edit_supserverport"));
		assertEquals(AppRule.USER, text(info, "maf_login_screen_edit_epuser"));
		assertEquals("one registration, shown once", 1, AppRule.count(info, app.id("maf_login_screen_edit_supserverurl")));

		// The user's password is changed on the server first, so the value typed into the dialog
		// is the one the server accepts.
		app.server.getRegistration().setPassword(AppRule.USER, "Changed777");
		facade.changeBackendPassword(app.activity);
		Dialog dialog = app.dialog();
		AppRule.type(ViewFinder.first(dialog.getWindow().getDecorView(), EditText.class), "Changed777");
		// Pressing the view with id 0 confirms the dialog, as passcodeDialog also does.
		dialog.findViewById(0).performClick();
		// For onBackendPasswordChanged, element 1 is the success flag; a cancel reports false.
		assertTrue((Boolean) app.next("onBackendPasswordChanged")[1]);
		facade.changeBackendPassword(app.activity);
		AppRule.button(app.dialog(), "Cancel").performClick();
		assertFalse("cancel is reported", (Boolean) app.next("onBackendPasswordChanged")[1]);

		String connectionId = LogonCore.getInstance().getLogonContext().getConnId();
		facade.deleteUser();
		app.next("onUserDeleted");
		AppRule.waitFor(() -> !LogonCore.getInstance().isRegistered());
		assertFalse(app.server.getRegistration().hasConnection(connectionId));
		// After deleteUser the secure store is no longer available at all, not merely locked.
		assertFalse(LogonCore.getInstance().isStoreAvailable());
	}

	@Test
	public void defaultsHiddenFieldsAndTheSplashScreensButtons() throws Exception {
		// Set before start so the form is built with them. The finally block clears both, so later
		// tests get the plain form.
		facade.setDefaultValue(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL, "127.0.0.1");
		facade.isFieldHidden(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID, true);
		try {
			app.start();
			assertTrue(facade.isAtSplashScreen());
			app.view("splash_screen_button_login").performClick();
			AppRule.idle();
			assertEquals("127.0.0.1", ((TextView) app.view("maf_login_screen_edit_supserverurl")).getText().toString());
			assertTrue(app.shown("maf_login_screen_edit_supserverport"));
			assertFalse(app.shown("maf_login_screen_edit_supserverfarmid"));

			// showSplashScreen(true) brings the splash back so its sample-data button can be
			// tried.
			facade.showSplashScreen(true);
			AppRule.idle();
			app.view("splash_screen_button_sample_data").performClick();
			// The demo button ends logon with success false and the demo-mode message. Element 3
			// is a LogonContext flagged as demo.
			Object[] demo = app.next("onLogonFinished");
			assertEquals(LogonListener.ERROR_MSG_DEMO_MODE, demo[1]);
			assertFalse((Boolean) demo[2]);
			assertTrue(((LogonContext) demo[3]).isDemoMode());
		} finally {
			facade.setDefaultValue(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL, null);
			facade.isFieldHidden(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID, false);
		}
	}

	@Test
	public void appSettingsDownloadAndUpdateThroughTheFacade() throws Exception {
		app.registerAndLogOn();
		// Listener callbacks arrive off the test thread, so they go into a blocking queue that the
		// test polls with a timeout.
		final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
		AppSettings settings = LogonCore.getInstance().getAppSettings();
		settings.setListener(new IAppSettingsDownloadListener() {
			@Override
			public void appSettingsDownloadFinished() {
				results.add("downloaded");
			}

			@Override
			public void appSettingsDownloadFailed() {
				results.add("download failed");
			}
		});
		facade.downloadAppSettings();
		// Waits up to 20 seconds for the first callback, then one more second to make sure no
		// second callback follows.
		assertEquals("downloaded", results.poll(20, TimeUnit.SECONDS));
		assertNull("a second download callback", results.poll(1, TimeUnit.SECONDS));
		assertEquals(LogonCore.getInstance().getLogonContext().getConnId(), settings.getApplicationConnectionId());
		assertEquals(AppRule.USER, settings.getUserName());
		assertEquals(3, settings.getSettingProperties().get(AppSettings.PASSWORD_POLICY_RETRY_LIMIT).getValue());
		assertEquals("logon-plugin", settings.getFeatureVectorPolicies().get("logon").getPluginName());

		// Swapping in an upload listener sends the update's outcome to the same queue.
		settings.setListener(new IAppSettingsUploadListener() {
			@Override
			public void updateAppSettingsFinished() {
				results.add("updated");
			}

			@Override
			public void updateAppSettingsFailed() {
				results.add("update failed");
			}
		});
		HashMap<String, AppSettingsProperty> writable = settings.getWritableSettings();
		// Only an entry of the writable map is changed. After the update, the full property map
		// reads back the new value.
		writable.get(AppSettings.CUSTOM_CUSTOM1).setValue("set in the app");
		facade.updateAppSettings(writable);
		assertEquals("updated", results.poll(20, TimeUnit.SECONDS));
		assertEquals("set in the app", settings.getSettingProperties().get(AppSettings.CUSTOM_CUSTOM1).getValue());
	}

	@Test
	public void theLogonConfiguratorAnswersTheBackendsChallengeWithTheStoredCredentials() throws Exception {
		app.registerAndLogOn();
		// The facade's configurator sets up a fresh conversation manager for the logon. The
		// request then goes to the application endpoint's root URL.
		HttpConversationManager manager = facade.getLogonConfigurator(app.activity).configure(new HttpConversationManager(app.activity));
		final LinkedBlockingQueue<String> responses = new LinkedBlockingQueue<String>();
		IHttpConversation conversation = manager.create(new URL(LogonCore.getInstance().getLogonContext().getAppEndPointUrl() + "/"));
		// Status and body are joined into one string, so a single poll yields both and a failed
		// assertion prints the whole response.
		conversation.setResponseListener(event -> responses.add(event.getResponseStatusCode() + " "
				+ IReceiveEvent.Util.getResponseBody(event.getReader())));
		conversation.start();
		String response = responses.poll(20, TimeUnit.SECONDS);
		// A 200 whose body holds a service element means the backend accepted the stored
		// credentials. A timeout leaves response null and fails here with a NullPointerException.
		assertTrue(response, response.startsWith("200 ") && response.contains("<service"));
	}

	/** Fills the app passcode dialog (null: a field the dialog does not show) and confirms it. */
	private void passcodeDialog(String current, String changed) throws Exception {
		// the passcode dialog on screen: other dialogs (e.g. the logon progress) may come and go meanwhile
		final Dialog[] open = new Dialog[1];
		// The lambda stores the dialog it found in a one-element array, because a lambda can only
		// capture effectively final locals. This way the dialog is not searched for twice.
		AppRule.waitFor(() -> (open[0] = passcodeDialog()) != null);
		Dialog dialog = open[0];
		// Field visibility must match which arguments are non-null, so passing null also checks
		// that the dialog hides that field.
		assertEquals(current != null, shownIn(dialog, "pass_change_current"));
		assertEquals(changed != null, shownIn(dialog, "pass_change_new"));
		if (current != null) {
			AppRule.type((EditText) dialog.findViewById(app.id("pass_change_current")), current);
		}
		if (changed != null) {
			// The new passcode goes into both the new and the repeated field, so the dialog sees a
			// matching repeat.
			AppRule.type((EditText) dialog.findViewById(app.id("pass_change_new")), changed);
			AppRule.type((EditText) dialog.findViewById(app.id("pass_change_repeated")), changed);
		}
		dialog.findViewById(0).performClick();
		// Runs the work posted by the confirm click, so the callback can be taken next.
		AppRule.idle();
	}

	private Dialog passcodeDialog() {
		// Dialogs that Robolectric recorded but that are already dismissed are skipped by
		// isShowing. Returns the first showing dialog with a new-passcode field, or null.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown.findViewById(app.id("pass_change_new")) != null) {
				return shown;
			}
		}
		return null;
	}

	private boolean shownIn(Dialog dialog, String idName) {
		// Throws NullPointerException when the dialog has no view with that id name.
		return dialog.findViewById(app.id(idName)).getVisibility() == View.VISIBLE;
	}

	private void assertSecureStorePasswordChanged() throws Exception {
		// In this event, element 1 is the success flag and element 2 the failure text.
		Object[] changed = app.next("onSecureStorePasswordChanged");
		assertTrue((Boolean) changed[1]);
		assertNull("no failure text on success", changed[2]);
	}

	private String text(View root, String idName) {
		// The id name is resolved through app.id. The view must be a TextView, or the cast throws.
		return ((TextView) root.findViewById(app.id(idName))).getText().toString();
	}
}
