package com.sap.maf.uicontrols.settingscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.Locale;

/**
 * Replacedment for the EditTextPreference to accomidate floats.
 * Add to xml: 
 *        <pre>
 * 		&lt;com.sap.maf.uicontrols.settingscreen.MAFFloatPreference
 *          android:defaultValue="0.9f"
 *   	    android:key="@string/number_preference_SampleKey2"
 *   	    android:summary="Float/Double only" 
 *   	    android:title="Float/Double Preference" /&gt;
 * </pre>      	    

 */

public class MAFFloatPreference extends DialogPreference {
	protected ViewGroup layout;
	protected EditText et;
	protected SharedPreferences sh;
	/**
	 * Taken from android:defaultValue; 0 when the attribute is absent.
	 */
	protected float defaultValue = 0;
	protected Context mContext;

	protected String p_string_restore_default;

	private String mLogTag = "MAFFloatPreference";

	/**
	 * Lowercase only. Text is lowercased before every check against it, so "1E5" is handled as
	 * "1e5".
	 */
	private static final char exponentChar = 'e';

	/**
	 * This class is needed so a custom context menu works for the entire view
	 */
	private class MAFEditText extends EditText implements MenuItem.OnMenuItemClickListener {

		public MAFEditText(Context context) {
			super(context);
		}

		@Override
		protected void onCreateContextMenu(ContextMenu menu) {
			super.onCreateContextMenu(menu);
			// create context menu dialog
			String[] res = { p_string_restore_default };
			// Adding support for context Menu. In this case duplicates method only.
			menu.add(res[0]).setOnMenuItemClickListener(this);
			MAFLogger.d(mLogTag, "Restore default to Context menu");
		}

		public boolean onMenuItemClick(MenuItem item) {
			// Changes only the field. Nothing is stored until the positive button is pressed.
			setText(new Float(defaultValue).toString());
			MAFLogger.d(mLogTag, "Preference was reset to default");
			return true;
		}
	}

	public MAFFloatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs is dereferenced here, so this preference can only be built from XML.
		defaultValue = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
		readStringValues();
	}

	private void readStringValues() {

		int p_string_restore_default_id = ResourceIdResolver.getResourceId(mContext,
				ResourceIdResolver.ResourceGroupEnum.string, "preference_restore_default");
		p_string_restore_default = mContext.getText(p_string_restore_default_id).toString();

	}

	@Override
	protected View onCreateDialogView() {
		int layoutID = getDialogLayoutResource();
		// 0 means no dialog layout was set in the preference XML. A vertical LinearLayout with 10
		// px padding is used instead.
		if (layoutID == 0) {
			layout = new LinearLayout(mContext);
			((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
			MAFLogger.i(mLogTag, "No layout was defined in pref xml therefore createing a default");
		} else {
			// A layout will be defined in loaded
			layout = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutID, null);
			MAFLogger.i(mLogTag, "Layout was inflated and added to dialog");
		}
		String key = getKey();

		// creating EditText
		et = new MAFEditText(mContext) {

			@Override
			protected void onTextChanged(CharSequence text, int start, int before, int count) {
				super.onTextChanged(text, start, before, count);

				if (text.toString().length() == 0)
					return;

				// only interested when added
				if (start != 0) {
					// setText below reports a change starting at 0. That skips this block, so the
					// rewrite does not loop.
					String s = text.toString().trim();
					s = s.toLowerCase(Locale.ENGLISH);

					// remove all but one 'e' from it
					while (s.indexOf(exponentChar) != s.lastIndexOf(exponentChar)) {
						// Cuts characters from the end until a single 'e' remains, e.g. "1e5e3"
						// becomes "1e5e", then "1e5".
						s = s.substring(0, s.length() - 1);
					}

					// Make sure it isn't xxx.e
					if (s.indexOf(exponentChar) != -1 && s.endsWith(".")) {
						// Drops a trailing dot once an 'e' is present, e.g. "2e." becomes "2e".
						s = s.substring(0, s.length() - 1);
					}

					et.setText(s);
					et.setSelection(s.length()); // do this after setText to put
													// the cursor at the end
				}

			}
		};

		et.setSingleLine(true);

		// Marking over all Text when clicked
		et.setSelectAllOnFocus(true);

		InputFilter[] filters = new InputFilter[1];
		filters[0] = new FloatFilter(false, true);
		et.setFilters(filters);

		float initValue = sh.getFloat(key, defaultValue);

		if (initValue == defaultValue) {
			MAFLogger.d(mLogTag, "Preference was initialized with android:defaultValue with key:" + key);
		} else {
			MAFLogger.d(mLogTag, "Preference was initialized with value from SharedPreferences with key:" + key);
		}

		// Float.toString can produce exponent form, e.g. 1e10f gives "1.0E10". The lowercasing
		// elsewhere accepts this.
		et.setText(new Float(initValue).toString());

		// customize the edit text
		MAFUIFactory.getInstance().customizeEditText(et);
		MAFLogger.d(mLogTag, "EditText was customized by MAFUIFactory");

		layout.addView(et);

		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Important leave this in!
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			MAFLogger.d(mLogTag, " Positiv button was pressed");

			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);

			SharedPreferences.Editor editor = sh.edit();
			// trim and make lowercase
			String numberStr = et.getText().toString().trim().toLowerCase(Locale.US);

			// Account for special strings.
			if (numberStr.equals("") || numberStr.startsWith(".")) {
				// Order matters: this runs first, so "" becomes "0" and ".5" becomes "0.5".
				numberStr = "0" + numberStr;
			}
			if (numberStr.endsWith(String.valueOf(exponentChar))) {
				// "2e" becomes "2e0".
				numberStr = numberStr + "0";
			}
			// Again seems like overkill is there somthing to just ignor the 'e'
			// thing?
			if (numberStr.startsWith(String.valueOf(exponentChar))) {
				// Prepends the int 1, so "e3" becomes "1e3".
				numberStr = 1 + numberStr;
			}
			// The filter and the fixes above must leave text that parseFloat accepts. Otherwise
			// NumberFormatException propagates from here.
			editor.putFloat(getKey(), Float.parseFloat(numberStr));
			editor.commit();
			MAFLogger.d(mLogTag, "Value was saved to SharedPreferences");
		} else {
			MAFLogger.d(mLogTag, "Negativ or Neutral button was pressed");
			// Else nothing.
		}
	}

	@Override
	protected void showDialog(Bundle state) {
		// super.showDialog must run first; getDialog returns null until it has.
		super.showDialog(state);

		Dialog d = getDialog();
		Window w = d.getWindow();
		View decorView = w.getDecorView();
		ViewGroup decVG = (ViewGroup) decorView;

		// Propgation through view tree in order to get right color
		MAFPreferenceStyleHelper.colorize(decVG, mContext);

		MAFLogger.d(mLogTag, "Dialog was skinned");
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// First get correct color
		MAFPreferenceStyleHelper.stylePrefScreen(parent);
		ViewGroup v = (ViewGroup) super.getView(convertView, parent);
		return MAFPreferenceStyleHelper.getView(v);
	}

}
