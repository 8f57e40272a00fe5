/*
 * Covers logon refusals: an unauthorized backend password followed by a retry from the same form,
 * and a passcode refused as too short. It also covers a wrong current passcode or a cancel in the
 * change dialog, and a server policy that locks the passcode switch. Each outcome is read as a
 * listener event through app.next and checked against LogonCore.
 */
package com.example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.tools.logon.logonui.api.LogonUIFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the logon screens' jobs rest on: refusals, error paths and what the screens keep. */
@RunWith(RobolectricTestRunner.class)
public class LogonRulesTest {

	@Rule
	public final AppRule app = new AppRule();

	private final LogonUIFacade facade = LogonUIFacade.getInstance();

	@Test
	public void theServersRefusalsReachTheAppAndTheScreensAskAgain() throws Exception {
		// The server's password for the user differs from the one logOn sends, so the first
		// attempt is refused as HTTP unauthorized.
		app.server.getRegistration().setPassword(AppRule.USER, "Other1234");
		app.start();
		app.logOn(AppRule.PASSWORD);
		Object[] refused = app.next("onLogonFinished");
		assertEquals(LogonListener.ERROR_MSG_HTTP_UNAUTHORIZED, refused[1]);
		assertFalse((Boolean) refused[2]);
		assertFalse(LogonCore.getInstance().isRegistered());
		assertEquals("the bar's own height, the form below it in view", 58, app.view("maf_login_screen_actionbar").getHeight());

		// Typing the server's password and tapping NEXT again retries from the same form, without
		// restarting the app.
		app.type("maf_login_screen_edit_eppassword", "Other1234");
		app.tap(AppRule.NEXT);
		AppRule.waitFor(() -> app.shown("maf_login_screen_confirm_vaultpassword"));
		app.setPasscode("Short1");
		EditText passcode = (EditText) app.view("maf_login_screen_edit_vaultpassword");
		// The short passcode is refused on the field itself. As checked next, the refusal queues
		// no logon event.
		AppRule.waitFor(() -> passcode.getError() != null);
		assertEquals("The passcode is too short.", passcode.getError().toString());
		assertTrue(AppRule.events.isEmpty());
		app.setPasscode(AppRule.PASSCODE);
		assertTrue((Boolean) app.next("onLogonFinished")[2]);
	}

	@Test
	public void thePasscodeDialogReportsAWrongPasscodeAndACancelAndKeepsThePasscode() throws Exception {
		app.registerAndLogOn();
		// The current passcode typed is wrong, so the change fails with the invalid-credentials
		// message.
		facade.changeSecureStorePassword(app.activity, true);
		Dialog dialog = app.dialog();
		AppRule.type((EditText) dialog.findViewById(app.id("pass_change_current")), "Wrong1234");
		AppRule.type((EditText) dialog.findViewById(app.id("pass_change_new")), "Changed123");
		AppRule.type((EditText) dialog.findViewById(app.id("pass_change_repeated")), "Changed123");
		dialog.findViewById(0).performClick();
		Object[] refused = app.next("onSecureStorePasswordChanged");
		assertFalse((Boolean) refused[1]);
		assertEquals(LogonListener.ERROR_MSG_APP_PASS_INVALID_CREDENTIALS, refused[2]);

		facade.changeSecureStorePassword(app.activity, true);
		AppRule.button(app.dialog(), "Cancel").performClick();
		Object[] cancelled = app.next("onSecureStorePasswordChanged");
		assertFalse((Boolean) cancelled[1]);
		assertEquals(LogonListener.ERROR_MSG_APP_PASS_USER_CANCELLED_OPERATION, cancelled[2]);
		// Locking and then unlocking with the original passcode shows that neither the refusal nor
		// the cancel changed it.
		LogonCore.getInstance().lockStore();
		LogonCore.getInstance().unlockStore(AppRule.PASSCODE);
	}

	@Test
	public void aServerPolicyThatRequiresAPasscodeLocksThePasscodeSwitch() throws Exception {
		app.registerAndLogOn();
		// Without the DefaultPasswordAllowed policy that LogonJobsTest sets, the passcode is not
		// changeable. The switch is checked and disabled, while the change button stays shown.
		assertFalse(facade.isPasscodeChangable());
		facade.showPasscodeChangeScreen(app.activity);
		AppRule.idle();
		CheckBox lock = (CheckBox) app.view("maf_login_screen_toggle_passcode");
		assertTrue(lock.isChecked());
		assertFalse(lock.isEnabled());
		assertTrue(app.shown("maf_login_screen_button_change_passcode"));
	}
}
