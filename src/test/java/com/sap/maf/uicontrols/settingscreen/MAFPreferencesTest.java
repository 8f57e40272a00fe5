/*
 * Tests the MAF preference types by adding them to an empty PreferenceScreen of a bare
 * PreferenceActivity and driving them as a user would: click the row, type or pick in the dialog
 * that opens, and press OK. The values are then read from the default SharedPreferences under each
 * preference's key. The public static helpers attrs, click and enter carry that flow; click idles
 * the main looper before and after, so the rows exist when searched and the dialog is showing when
 * returned.
 */
package com.sap.maf.uicontrols.settingscreen;

import static com.sap.maf.uicontrols.ViewFinder.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MAFPreferencesTest {

	/**
	 * This empty subclass gives Robolectric a concrete activity class to build.
	 */
	public static class SettingsActivity extends PreferenceActivity {
	}

	private SettingsActivity activity;
	private PreferenceScreen screen;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The screen starts empty, and each test adds its own preferences to it.
		screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		activity.setPreferenceScreen(screen);
	}

	/** The attributes of a preference in preference XML: key, title and default value. */
	public static AttributeSet attrs(String key, String defaultValue) {
		// The key also serves as the title, so each row is labelled by its key.
		return Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key).addAttribute(android.R.attr.title, key)
				.addAttribute(android.R.attr.defaultValue, defaultValue).build();
	}

	/** Clicks the preference's row, as the user does, and returns the dialog shown last. */
	public static Dialog click(PreferenceActivity activity, Preference preference) {
		ShadowLooper.idleMainLooper();
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity with the adapter item; if none matches, nothing is
			// clicked and the method returns whichever dialog was shown last before.
			if (list.getAdapter().getItem(i) == preference) {
				// getChildAt(i) stands for adapter position i only while every row is laid out
				// from the top, which holds for the few rows these tests add.
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Enters the text in the preference's dialog and presses OK. */
	public static void enter(PreferenceActivity activity, Preference preference, String text) {
		// The cast requires the preference to open an AlertDialog; enter then sets the first
		// EditText in it.
		AlertDialog dialog = (AlertDialog) click(activity, preference);
		find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void textAndNumberPreferencesStoreWhatIsEntered() {
		MAFStringPreference city = new MAFStringPreference(activity, attrs("city", "Walldorf"));
		MAFIntegerPreference count = new MAFIntegerPreference(activity, attrs("count", "5"));
		MAFLongPreference size = new MAFLongPreference(activity, attrs("size", "7"));
		MAFFloatPreference ratio = new MAFFloatPreference(activity, attrs("ratio", "0.5"));
		screen.addPreference(city);
		screen.addPreference(count);
		screen.addPreference(size);
		screen.addPreference(ratio);

		enter(activity, city, "Berlin");
		enter(activity, count, "42");
		// an emptied field keeps what was stored
		enter(activity, count, "");
		// 9000000000 is larger than the int maximum of 2147483647, so the stored value must keep
		// all 64 bits of a long.
		enter(activity, size, "9000000000");
		AlertDialog dialog = (AlertDialog) click(activity, ratio);
		EditText field = find(dialog.getWindow().getDecorView(), EditText.class).get(0);
		// The field opens showing the stored default of 0.5 and is emptied before typing.
		assertEquals("0.5", field.getText().toString());
		field.setText("");
		// Characters are appended one at a time, as typing does, so the field handles each
		// keystroke; the stored result the test expects is 1500.
		for (char c : "-1.5e3e".toCharArray()) {
			field.append(String.valueOf(c));
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("Berlin", values.getString("city", null));
		// The count stays 42 even though it was later entered empty.
		assertEquals(42, values.getInt("count", 0));
		assertEquals(9000000000L, values.getLong("size", 0));
		// A delta of 0 demands exactly 1500.
		assertEquals(1500f, values.getFloat("ratio", 0), 0);
	}

	@Test
	public void checkAndListPreferencesStoreWhatIsPicked() {
		MAFBooleanPreference sync = new MAFBooleanPreference(activity, attrs("sync", "true"));
		MAFListPreference font = new MAFListPreference(activity, attrs("font", "s"));
		font.setEntries(new String[] { "Small", "Large" });
		font.setEntryValues(new String[] { "s", "l" });
		screen.addPreference(sync);
		screen.addPreference(font);
		SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(activity);

		click(activity, sync);
		// A click flips the check from its default true to false.
		assertFalse(values.getBoolean("sync", true));
		ShadowLooper.idleMainLooper();
		// Row 0 is the sync row; its long click opens a menu, and picking the first item turns
		// sync back to true.
		activity.getListView().getChildAt(0).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(values.getBoolean("sync", false));

		AlertDialog choice = (AlertDialog) click(activity, font);
		ShadowLooper.idleMainLooper();
		// Position 1 is the Large entry, whose stored value is l.
		choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals("l", values.getString("font", null));
	}
}
