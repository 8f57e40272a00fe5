/*
 * Shows that MAFSecurePreference on a settings screen reads and writes the same vault that
 * LogonCore set up and persisted. Each test registers and persists through the rule, builds
 * MAFPreferencesTest.SettingsActivity, adds a secure preference keyed "pin", and drives its dialog
 * with the enter and click helpers. Values are then checked through LogonCore.getObjectFromStore
 * or the EditText of a reopened dialog.
 */
package com.sap.maf.tools.logon.core;

import static com.sap.maf.uicontrols.ViewFinder.find;
import static com.sap.maf.uicontrols.settingscreen.MAFPreferencesTest.attrs;
import static com.sap.maf.uicontrols.settingscreen.MAFPreferencesTest.click;
import static com.sap.maf.uicontrols.settingscreen.MAFPreferencesTest.enter;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.sap.maf.uicontrols.settingscreen.MAFPreferencesTest;
import com.sap.maf.uicontrols.settingscreen.MAFSecurePreference;
import com.sap.maf.uicontrols.settingscreen.MAFSecureStore;
import com.sap.maf.uicontrols.settingscreen.MAFSecureStoreManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The setting screen's secure preference keeps its value in the vault that logon has set up. */
@RunWith(RobolectricTestRunner.class)
public class MAFSecurePreferenceTest {

	@Rule
	public final LogonCoreRule rule = new LogonCoreRule();

	/**
	 * Replaces the activity's preference screen with a new one holding only the secure preference
	 * keyed "pin".
	 */
	private static MAFSecurePreference pinOn(PreferenceActivity activity) {
		PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		activity.setPreferenceScreen(screen);
		MAFSecurePreference pin = new MAFSecurePreference(activity, attrs("pin", ""));
		screen.addPreference(pin);
		return pin;
	}

	@Test
	public void theSecurePreferenceStoresInTheVaultLogonPersisted() throws Exception {
		rule.registerAndPersist();
		PreferenceActivity activity = Robolectric.buildActivity(MAFPreferencesTest.SettingsActivity.class).setup().get();
		MAFSecurePreference pin = pinOn(activity);

		enter(activity, pin, "4711");
		// The entered secret is read back from LogonCore's vault under the preference key.
		assertEquals("4711", rule.core.getObjectFromStore("pin"));
		Dialog again = click(activity, pin);
		// Reopening the dialog fills its EditText with the stored secret.
		assertEquals("4711", find(again.getWindow().getDecorView(), EditText.class).get(0).getText().toString());
	}

	@Test
	public void okOnADialogOpenedWhileTheStoreWasMissingKeepsTheStoredSecret() throws Exception {
		rule.registerAndPersist();
		PreferenceActivity activity = Robolectric.buildActivity(MAFPreferencesTest.SettingsActivity.class).setup().get();
		MAFSecurePreference pin = pinOn(activity);
		enter(activity, pin, "4711");

		MAFSecureStoreManager stores = MAFSecureStoreManager.getInstance();
		MAFSecureStore vault = stores.getSecureStore();
		// The manager's store is null only while the dialog opens; the finally block puts it back
		// even if click throws.
		stores.setSecureStore(null);
		AlertDialog dialog;
		try {
			dialog = (AlertDialog) click(activity, pin);
		} finally {
			stores.setSecureStore(vault);
		}
		// OK is pressed after the store is back; idleMainLooper runs the work posted by the click
		// before the vault is read, and the secret must still be "4711".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("4711", rule.core.getObjectFromStore("pin"));
	}
}
