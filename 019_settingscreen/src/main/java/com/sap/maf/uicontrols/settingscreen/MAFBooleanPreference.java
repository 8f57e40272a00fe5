/*
 * Provides a checkbox preference whose row toggles on tap and, on long press, opens a dialog
 * offering restore-default or the opposite check state. The stored boolean is read from the
 * default SharedPreferences when the row view is created, with android:defaultValue as fallback.
 * Dialog choices are posted to a Handler as Runnables that call setChecked. Labels are loaded from
 * string resources in every constructor, and getView styles the row and passes its checkbox to
 * MAFUIFactory.
 */
package com.sap.maf.uicontrols.settingscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

/**
 * Replacedment for the CheckedBoxPreference.
 * Add to xml in preference fragment : 
 *         <pre>
 * 		    &lt;com.sap.maf.uicontrols.settingscreen.MAFBooleanPreference
 *              android:key="boolean_preference_SampleKey2"
 *   	        android:defaultValue="true"
 *   	        android:summary="Boolean Preference Summary"
 *   	        android:title="Boolean Preference" /&gt;
 *   	        
 * Defaults are saved in String XML: 
 * 	    &lt;string name="boolean_preference_SampleKey2"&gt; SharedPreferences.busianessLogicValue &lt;/string&gt;
 *      &lt;string name="boolean_preference_edit_preference"&gt;Edit Preference&lt;/string&gt;
 *      &lt;string name="boolean_preference_uncheck"&gt;Uncheck&lt;/string&gt;
 *      &lt;string name="boolean_preference_check"&gt;Check&lt;/string&gt;
 *      &lt;string name="preference_restore_default"&gt;Restore Default&lt;/string&gt;
 *      * </pre>
 *      No android:defaultValue selected == false 
 */

public class MAFBooleanPreference extends CheckBoxPreference implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Row built in onCreateView; the click and long-click listeners are set on it, so the whole
	 * row responds.
	 */
	protected ViewGroup mView;
	protected CheckBox cb = null;

	/**
	 * Read from android:defaultValue by the attribute-set constructors, and false when the
	 * attribute is absent or the one-argument constructor is used. It serves both as the read
	 * fallback and as the target of restore default.
	 */
	protected boolean defaultValue = false;
	/**
	 * Null until onCreateView has run at least once.
	 */
	protected String key;
	protected Context mContext;

	/**
	 * Dialog labels, looked up by resource name through ResourceIdResolver in readStringValues;
	 * the context must hold all four named strings.
	 */
	protected String p_string_restore_default;
	protected String p_string_check;
	protected String p_string_uncheck;
	protected String p_string_edit_preference;

	private String mLogTag = "MAFBooleanPreference";
	// Handler used to post the selected changes
	protected final Handler mHandler = new Handler();

	/**
	 * Posted rather than run directly, so setChecked happens after the dialog click callback
	 * returns, on the looper of the thread that created mHandler.
	 */
	final Runnable mRestoreDefault = new Runnable() {
		public void run() {
			setChecked(defaultValue);
		}
	};

	/**
	 * Flips the current state, which matches the second dialog item: it always offers the opposite
	 * of the state shown when the dialog was built.
	 */
	final Runnable mChangeSelection = new Runnable() {
		public void run() {
			setChecked(!isChecked());
		}
	};

	public MAFBooleanPreference(Context context) {
		super(context);
		mContext = context;
		readStringValues();

	}

	public MAFBooleanPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			defaultValue = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "defaultValue",
					false);
		}
		mContext = context;
		readStringValues();
	}

	public MAFBooleanPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultValue = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "defaultValue",
				false);
		mContext = context;
		readStringValues();
	}

	private void readStringValues() {

		int p_string_restore_default_id = ResourceIdResolver.getResourceId(mContext,
				ResourceIdResolver.ResourceGroupEnum.string, "preference_restore_default");
		p_string_restore_default = mContext.getText(p_string_restore_default_id).toString();

		int p_string_check_id = ResourceIdResolver
				.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "boolean_preference_check");
		p_string_check = mContext.getText(p_string_check_id).toString();

		int p_string_uncheck_id = ResourceIdResolver.getResourceId(mContext,
				ResourceIdResolver.ResourceGroupEnum.string, "boolean_preference_uncheck");
		p_string_uncheck = mContext.getText(p_string_uncheck_id).toString();

		int p_string_edit_preference_id = ResourceIdResolver.getResourceId(mContext,
				ResourceIdResolver.ResourceGroupEnum.string, "boolean_preference_edit_preference");
		p_string_edit_preference = mContext.getText(p_string_edit_preference_id).toString();
	}

	/**
	 * The value is restored here, not in a constructor, and setChecked runs before the superclass
	 * builds the row so the row shows it. A stored value equal to the default is logged as the
	 * default case.
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		// Key will only be read when onCreateView in called!!
		key = getKey();

		// Reading from SharedPreferences
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean init = sh.getBoolean(key, defaultValue);// READ FROM
														// SHAREDPREFERENCES

		// logging
		if (init == defaultValue) {
			MAFLogger.d(mLogTag, "MAFBooleanPreference was initialized with android:defaultValue with key:" + key);
		} else {
			MAFLogger.d(mLogTag, "MAFBooleanPreference was initialized with value from SharedPreferences with key:"
					+ key);
		}

		// Setting setChecked
		setChecked(init);

		// Creating view & setting click listeners
		mView = (ViewGroup) super.onCreateView(parent);
		mView.setOnLongClickListener(this);
		mView.setOnClickListener(this);
		MAFLogger.d(mLogTag, "MAFBooleanPreference listeners was sets");

		// This method is not allowed to return null.
		return mView;
	}

	/**
	 * Index 0 is always restore default; index 1 is Uncheck when checked and Check otherwise. For
	 * example, when checked the items are Restore Default and Uncheck, and choosing index 1 posts
	 * mChangeSelection, which sets false. Returning true consumes the long press.
	 */
	public boolean onLongClick(View view) {
		// create context menu dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String[] items = { p_string_restore_default, p_string_check, p_string_uncheck };
		String[] contextText = new String[2];
		contextText[0] = items[0];
		if (isChecked()) {
			contextText[1] = items[2];

		} else {
			contextText[1] = items[1];

		}

		builder.setTitle(p_string_edit_preference);
		builder.setItems(contextText, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case 0:
					MAFLogger.d(mLogTag, "Restore to default was selected");
					mHandler.post(mRestoreDefault);
					break;
				case 1:
					MAFLogger.d(mLogTag, "Checked / Unchecked was selected");
					mHandler.post(mChangeSelection);
					break;
				// contextText has only indexes 0 and 1, so list taps never reach this branch.
				default:
					MAFLogger.e(mLogTag, "This shouldn't happen, invalid id!");
					break;
				}

			}
		});

		AlertDialog alert = builder.create();
		alert.show();

		return true;
	}

	/**
	 * The row's own click listener replaces the list's item click, so the preference's checkbox
	 * toggle is invoked here explicitly.
	 */
	public void onClick(View view) {
		super.onClick();
	}

	/**
	 * Styles the parent first, then finds the checkbox by its position in the platform row layout.
	 * On SDK above 10 it is the first child of child 2; otherwise it is the first child of child
	 * 1. The row returned by MAFPreferenceStyleHelper.getView is returned instead of the raw row.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// First get correct color
		MAFPreferenceStyleHelper.stylePrefScreen(parent);
		ViewGroup v = (ViewGroup) super.getView(convertView, parent);
		CheckBox cb = null;

		// This is janky yes
		if (Build.VERSION.SDK_INT > 10) {
			// API 11 and above
			cb = (CheckBox) ((ViewGroup) v.getChildAt(2)).getChildAt(0);
		} else {
			// API 10 : GINGERBREAD_MR1
			cb = (CheckBox) ((ViewGroup) v.getChildAt(1)).getChildAt(0);
		}

		// customize the checkbox
		MAFUIFactory.getInstance().customizeCheckBox(cb);
		MAFLogger.i(mLogTag, "Checkbox was customized by MAFUIFactory");
		return MAFPreferenceStyleHelper.getView(v);
	}

}
