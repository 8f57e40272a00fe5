/*
 * Edits a long-valued setting through a dialog holding one digits-only text field, reading and
 * writing the default SharedPreferences under the preference key. The constructor parses
 * android:defaultValue and loads the restore-default label. onCreateDialogView fills the field
 * from storage, the field's context menu can put the default back, and onDialogClosed parses and
 * commits the text only when the positive button closed the dialog. showDialog and getView hand
 * the dialog window and the list row to MAFPreferenceStyleHelper for coloring.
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
 * This is a Long Preference field Dialog, ie it is a SharedPreference stored with key.
 * The dialog layout is taken from the preference's dialog layout resource; if none was given,
 * a vertical LinearLayout is created. This dialog contains an EditText
 * to edit the Long preference.
 */

public class MAFLongPreference extends DialogPreference {
	protected Context mContext;
	protected MAFEditText et;
	protected ViewGroup layout;
	protected SharedPreferences sh;
	/**
	 * Fallback used when android:defaultValue is missing or not a plain decimal long; it is also
	 * what the restore-default menu item writes into the field.
	 */
	protected Long defaultValue = 0L;
	protected String p_string_restore_default;
	private String mLogTag = "MAFLongPreference";
	

	public MAFLongPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A missing attribute yields null, which Long.parseLong rejects with
		// NumberFormatException, so it ends up as 0, as does text such as "12.5" or "abc".
		String defValueStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		try{ 
			defaultValue = Long.parseLong(defValueStr);
		} catch (NumberFormatException e){
			MAFLogger.e(mLogTag, e.getMessage());
			defaultValue = 0L;
			MAFLogger.d(mLogTag, "Default value was set to: 0l");
		}
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
		readStringValues();
	}
	
	/**
	 * Read once at construction, so the label stays fixed for the life of this preference object.
	 */
	private void readStringValues(){
		int p_string_restore_default_id = ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "preference_restore_default");
		p_string_restore_default = mContext.getText(p_string_restore_default_id).toString();
	}

	/**
	 * Builds a new field on each dialog open; a supplied layout is inflated without a parent and
	 * the field is appended as its last child.
	 */
	protected View onCreateDialogView(){
		int layoutID = getDialogLayoutResource();
		if (layoutID == 0){
			layout = new LinearLayout(mContext);     //default layout if no xml provided
			((LinearLayout)layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
			MAFLogger.i(mLogTag, "No layout was defined in pref xml therefore createing a default");

		} else{
			layout = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutID, null);
			MAFLogger.i(mLogTag, "Layout was inflated and added to dialog");
		}

		String key = getKey();
		et = new MAFEditText(mContext);
		et.setSingleLine(true);
		et.setSelectAllOnFocus(true);
		InputFilter[] filters = new InputFilter[1];
		// DigitsKeyListener with no arguments accepts only 0-9, so signs and decimal points are
		// dropped as they are typed or pasted.
		filters[0] = new DigitsKeyListener();
		et.setFilters(filters);
		Long initValue = null; 
		// getLong returns defaultValue when the key has never been written; the check below
		// compares values only, so a stored value equal to the default also takes the first log
		// branch.
		initValue = sh.getLong(key, defaultValue);
		if(initValue.longValue()==defaultValue.longValue()){
			MAFLogger.d(mLogTag, "Preference was initialized with android:defaultValue with key:"+key);
		}else{
			MAFLogger.d(mLogTag, "Preference was initialized with value from SharedPreferences with key:"+key);
		}
		
		et.setText(new Long(initValue).toString());
		MAFUIFactory.getInstance().customizeEditText(et);
		MAFLogger.d(mLogTag, "EditText was customized by MAFUIFactory");
		
		layout.addView(et);

		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult){
		super.onDialogClosed(positiveResult);
		// On a negative or neutral close storage is untouched and whatever was typed is discarded.
		if (positiveResult){
			MAFLogger.d(mLogTag, " Positiv button was pressed");
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sh.edit();
			String typedString = et.getText().toString();
			try{
				// Empty text, or digits beyond Long.MAX_VALUE such as "9223372036854775808", fail
				// to parse. Too many digits are saved as Long.MAX_VALUE; empty text keeps the stored value.
				editor.putLong(getKey(), Long.parseLong(typedString));
			} catch(NumberFormatException e){
				MAFLogger.e(mLogTag, "NumberFormatException thrown in onDialogClosed(). Probably too high long was given.");
				if (typedString.length() > 0) {
					editor.putLong(getKey(),Long.MAX_VALUE);
				}
			}
			editor.commit();
			MAFLogger.d(mLogTag, "Value was saved to SharedPreferences");
		} else{ 
			MAFLogger.d(mLogTag, "Negativ or Neutral button was pressed");
		}
	}

	/**
	 * super.showDialog creates and shows the dialog first; before that call getDialog would have
	 * nothing to skin.
	 */
	@SuppressWarnings("null")
	protected void showDialog(Bundle state){
		super.showDialog(state);
		Dialog d = getDialog(); 
		Window w = d.getWindow();
		View decorView = w.getDecorView();
		ViewGroup decVG = (ViewGroup) decorView;
		
		MAFPreferenceStyleHelper.colorize(decVG, mContext);
		MAFLogger.d(mLogTag, "Dialog was skinned");
	}
	
	
	/**
	 * The parent list is styled before the row is built, so every row request recolors the list
	 * background and its TextView children again.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		MAFPreferenceStyleHelper.stylePrefScreen(parent);
		ViewGroup v = (ViewGroup) super.getView(convertView, parent);
		
		return MAFPreferenceStyleHelper.getView(v);
	}
	
	/**
	 * Field with an extra context-menu entry that refills it with the default; nothing is stored
	 * until the dialog closes with the positive button.
	 */
	private class MAFEditText extends EditText implements MenuItem.OnMenuItemClickListener{

		public MAFEditText(Context context) {
			super(context);
		}
		
		@Override
		protected void onCreateContextMenu(ContextMenu menu) {
			super.onCreateContextMenu(menu);
			String[] res = new String[1];
			res[0] = p_string_restore_default;
			menu.add(res[0]).setOnMenuItemClickListener(this);	
			MAFLogger.d(mLogTag, "Restore default to Context menu");
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Example: with android:defaultValue="30" the field reads "30" again after the click.
			// Returning true marks the click as handled.
			setText(new Long(defaultValue).toString());
			MAFLogger.d(mLogTag, "Preference was reset to default");
			return true;
		}
		
	}

}
