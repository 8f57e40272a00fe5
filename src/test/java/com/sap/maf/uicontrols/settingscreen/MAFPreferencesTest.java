package com.sap.maf.uicontrols.settingscreen;

import static com.sap.maf.uicontrols.ViewFinder.find;
import static org.junit.Assert.assertEquals;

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

	public static class SettingsActivity extends PreferenceActivity {
	}

	private SettingsActivity activity;
	private PreferenceScreen screen;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		activity.setPreferenceScreen(screen);
	}

	private AttributeSet attrs(String key, String defaultValue) {
		return Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key).addAttribute(android.R.attr.title, key)
				.addAttribute(android.R.attr.defaultValue, defaultValue).build();
	}

	private Dialog open(Preference preference) {
		ShadowLooper.idleMainLooper();
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private void enter(Preference preference, String text) {
		AlertDialog dialog = (AlertDialog) open(preference);
		find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void numberAndTextPreferencesStoreWhatIsEntered() {
		MAFIntegerPreference count = new MAFIntegerPreference(activity, attrs("count", "5"));
		screen.addPreference(count);
		enter(count, "42");
		SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(42, values.getInt("count", 0));
	}
}
