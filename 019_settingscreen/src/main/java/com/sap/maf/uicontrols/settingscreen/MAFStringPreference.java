/*
 * Edits a string setting through a dialog with one text field, stored in the default
 * SharedPreferences under the preference key. The constructor takes android:defaultValue and loads
 * the restore-default label. onCreateDialogView fills the field from storage or the default, the
 * field's context menu can put the default back, and onDialogClosed commits the text only on a
 * positive close. showDialog and getView pass the dialog window and the list row to
 * MAFPreferenceStyleHelper for coloring.
 */
package com.sap.maf.uicontrols.settingscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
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
 * This is a String Preference field Dialog, ie it is a SharedPreference stored with key.
 * The dialog layout is taken from the preference's dialog layout resource; if none was given,
 * a vertical LinearLayout is created. This dialog contains an EditText
 * to edit the string preference.
 */

public class MAFStringPreference extends DialogPreference {
	protected Context mContext;
	protected EditText et;
	protected ViewGroup layout;
	protected SharedPreferences sh;
	/**
	 * The "" initializer is always replaced in the constructor by the raw android:defaultValue
	 * text, which is null when the attribute is absent.
	 */
	protected String defaultValue = "";
	protected String p_string_restore_default;
	private String mLogTag = "MAFStringPreference";
	

	public MAFStringPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
		readStringValues();
	}
	
	private void readStringValues(){
		int p_string_restore_default_id = ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "preference_restore_default");
		p_string_restore_default = mContext.getText(p_string_restore_default_id).toString();
	}

	protected View onCreateDialogView(){
		int layoutID = getDialogLayoutResource();
		if (layoutID == 0){
			layout = new LinearLayout(mContext);     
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
		String initValue = ""; 
		// Falls back to defaultValue only when the key was never written; a stored empty string is
		// shown as empty.
		initValue = sh.getString(key, defaultValue);
		et.setText(initValue);
		
		MAFUIFactory.getInstance().customizeEditText(et);
		layout.addView(et);

		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult){
		super.onDialogClosed(positiveResult);
		if (positiveResult){
			MAFLogger.d(mLogTag, " Positiv button was pressed");
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sh.edit();
			// The typed text is stored as is, including an empty string; commit writes
			// synchronously before the log line runs.
			editor.putString(getKey(), et.getText().toString());
			editor.commit();
			MAFLogger.d(mLogTag, "Value was saved to SharedPreferences");
		} else{ 
			MAFLogger.d(mLogTag, "Negativ or Neutral button was pressed");
		}
	}

	/**
	 * The dialog exists only after super.showDialog, so skinning must follow that call.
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
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Restyles the parent list on every row request, before the row itself is built and
		// colored.
		MAFPreferenceStyleHelper.stylePrefScreen(parent);
		ViewGroup v = (ViewGroup) super.getView(convertView, parent);
		
		return MAFPreferenceStyleHelper.getView(v);
	}
	
	/**
	 * Context-menu entry that refills the field with defaultValue; storage changes only when the
	 * dialog later closes with the positive button.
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
			setText(defaultValue);
			MAFLogger.d(mLogTag, "Preference was reset to default");
			return true;
		}
		
	}

}
