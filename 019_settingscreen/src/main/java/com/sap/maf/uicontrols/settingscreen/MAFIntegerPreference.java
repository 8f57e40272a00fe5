/*
 * Edits an integer preference in a dialog. onCreateDialogView builds a single-line, digits-only
 * field prefilled with the stored value or android:defaultValue. onDialogClosed parses the field
 * and commits it to the default SharedPreferences only when the positive button closed the dialog.
 * The field is kept in et, so a dialog view must exist before the dialog closes. A context menu on
 * the field can put the default back into the text, and showDialog and getView pass the dialog and
 * the row through MAFPreferenceStyleHelper for coloring.
 */
package com.sap.maf.uicontrols.settingscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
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

/**
 * Replacedment for the EditTextPreference to accommodate integers.
 * Add to xml in in preference fragment : 
 *          <pre>
 *  	&lt;com.sap.maf.uicontrols.settingscreen.MAFIntegerPreference 
 *      android:defaultValue="0"
 *   	android:key="@string/number_preference_SampleKey1" 
 *   	android:summary="Integer only" 
 *   	android:title="Integer Preference" /&gt;
 *   	</pre>  
 *   	
 *   	
 */

public class MAFIntegerPreference extends DialogPreference {
	protected ViewGroup layout;
	protected EditText et;
	protected SharedPreferences sh;
	/**
	 * android:defaultValue as an int, 0 if absent; used as the read fallback and by the
	 * context-menu reset.
	 */
	protected int defaultValue = 0;
	protected String title = "";
	protected Context mContext;
	protected int calls = 0;

	protected String p_string_restore_default;

	private String mLogTag = "MAFIntegerPreference";

	/**
	 * This class is needed so a custom context menu works for the entire view
	 *
	 */
	private class MAFEditText extends EditText implements MenuItem.OnMenuItemClickListener {

		public MAFEditText(Context context, String key) {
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
			// Only the text changes; nothing is stored unless the dialog is then closed with the
			// positive button.
			setText(new Integer(defaultValue).toString());
			MAFLogger.d(mLogTag, "Preference was reset to default");
			return true;
		}
	}

	public MAFIntegerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
		readStringValues();
	}

	private void readStringValues() {

		int p_string_restore_default_id = ResourceIdResolver.getResourceId(mContext,
				ResourceIdResolver.ResourceGroupEnum.string, "preference_restore_default");
		p_string_restore_default = mContext.getText(p_string_restore_default_id).toString();

	}

	/**
	 * A new layout and text field are built each time the dialog opens, replacing et, which
	 * onDialogClosed then reads.
	 */
	protected View onCreateDialogView() {
		int layoutID = getDialogLayoutResource();

		// Zero means no dialog layout resource was set on the preference. An inflated layout must
		// be a ViewGroup because et is added to it.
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

		et = new MAFEditText(mContext, key);
		et.setSingleLine(true);

		// Marking over all Text when clicked
		et.setSelectAllOnFocus(true);

		// There cannot be any decimal point!
		InputFilter[] filters = new InputFilter[1];
		// The no-argument DigitsKeyListener accepts only 0-9, so a minus sign is rejected too. The
		// text is therefore empty or a digit string, and parsing can fail only on empty text or
		// overflow.
		filters[0] = new DigitsKeyListener();
		et.setFilters(filters);

		// Falls back to defaultValue only when the key has no stored entry; a stored value equal
		// to the default is logged as the default case.
		int initValue = sh.getInt(key, defaultValue);

		if (initValue == defaultValue) {
			MAFLogger.d(mLogTag, "Preference was initialized with android:defaultValue with key:" + key);
		} else {
			MAFLogger.d(mLogTag, "Preference was initialized with value from SharedPreferences with key:" + key);
		}

		et.setText(new Integer(initValue).toString());

		MAFUIFactory uf = MAFUIFactory.getInstance();
		uf.customizeEditText(et);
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

			// The same default preferences that the cached sh field refers to.
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);

			SharedPreferences.Editor editor = sh.edit();
			String typedString = et.getText().toString();
			// parseInt throws on empty text as well as on values above 2147483647, and both cases
			// land in the catch below.
			try {
				editor.putInt(getKey(), Integer.parseInt(typedString));
			} catch (NumberFormatException e) {
				// Typed larger than Integer.MAX_VALUE
				MAFLogger.e(mLogTag,
						"NumberFormatException thrown in onDialogClosed(). Probably too high int was given.");
				// Too many digits, e.g. "3000000000", store 2147483647; empty text keeps the
				// stored value.
				if (typedString.length() > 0) {
					editor.putInt(getKey(), Integer.MAX_VALUE);
				}
			}
			// commit writes synchronously, so the value is saved before this method returns.
			editor.commit();
			MAFLogger.d(mLogTag, "Value was saved to SharedPreferences");
		} else {
			MAFLogger.d(mLogTag, "Negativ or Neutral button was pressed");
		}
	}

	/**
	 * super.showDialog creates and shows the dialog first, so getDialog returns it here; colorize
	 * then walks the window's decor view.
	 */
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		Dialog d = getDialog();
		Window w = d.getWindow();
		View decorView = w.getDecorView();
		ViewGroup decVG = (ViewGroup) decorView;

		// Propgation through view tree in order to get right color
		MAFPreferenceStyleHelper.colorize(decVG, mContext);

		MAFLogger.d(mLogTag, "Dialog was skinned");
	}

	/**
	 * Styles the parent before the superclass builds the row, then returns the helper's version of
	 * that row.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// First get correct color
		MAFPreferenceStyleHelper.stylePrefScreen(parent);
		ViewGroup v = (ViewGroup) super.getView(convertView, parent);

		return MAFPreferenceStyleHelper.getView(v);
	}
}
