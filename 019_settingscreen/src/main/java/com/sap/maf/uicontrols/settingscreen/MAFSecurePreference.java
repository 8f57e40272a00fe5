/*
 * Edits a string setting kept in the MAFSecureStore registered with MAFSecureStoreManager rather
 * than in SharedPreferences, through a dialog with one password field. On each dialog open the
 * field is filled from the store under the preference key; if no store is registered or the read
 * throws, the field is disabled and shows the logon message. On a positive close the text is
 * written back only when a store exists and the field is enabled. Dialog and row coloring go
 * through MAFPreferenceStyleHelper as in the other preferences.
 */
package com.sap.maf.uicontrols.settingscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

/**
 * Secure text preference, stored in the secure store provided by MAFSecureStoreManager
 */

public class MAFSecurePreference extends DialogPreference {
	private Context mContext;
	private EditText et;
	private ViewGroup layout;
	private String p_string_logon;
	private String LOG_TAG = "MAF_SECURE_PREFERENCE";
	/**
	 * Holds the manager, not the store; the store is fetched on each open and close, so one
	 * registered after construction is still used.
	 */
	private MAFSecureStoreManager storeMan = MAFSecureStoreManager.getInstance();
	

	public MAFSecurePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		readStringValues();
	}
	
	private void readStringValues(){
		int p_string_logon_id = ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string, "secure_preference_logon");
		p_string_logon = mContext.getText(p_string_logon_id).toString();
	}

	protected View onCreateDialogView(){
		int layoutID = getDialogLayoutResource();
		if (layoutID == 0){
			layout = new LinearLayout(mContext);     
			((LinearLayout)layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
			MAFLogger.i(LOG_TAG, "No layout was defined in pref xml therefore createing a default");

		} else{
			layout = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutID, null);
			MAFLogger.i(LOG_TAG, "Layout was inflated and added to dialog");
		}

		
		// Stays empty when the store is missing or the read throws, so the disabled field shows no
		// text.
		String initValue = "";
		et = MAFUIFactory.getInstance().getPasswordEditText(mContext, true, true);
		et.setSelectAllOnFocus(true);
		MAFSecureStore store = storeMan.getSecureStore();
		boolean error = false;
		if (store != null){
			try {
				initValue = store.getObjectFromStore(getKey());
			} catch (Exception e) {
				error = true;
				MAFLogger.e(LOG_TAG, e.getMessage());
			}
		}
		
		if (store == null || error){
			et.setError(p_string_logon);
			et.setEnabled(false);
			MAFLogger.e(LOG_TAG, "Secure store isn't available!");
		}

		et.setText(initValue);
		
		layout.addView(et);

		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult){
		super.onDialogClosed(positiveResult);
		if (positiveResult){
			MAFLogger.d(LOG_TAG, " Positiv button was pressed");
			MAFSecureStore store = storeMan.getSecureStore();
			boolean error = false;
			// A field disabled when the dialog opened blocks the write even if a store was
			// registered meanwhile; any exception from the write is logged and disables the field.
			if (store != null && et.isEnabled()){
				try {
					store.addObjectToStore(getKey(), et.getText().toString());
					MAFLogger.d(LOG_TAG, "Value was saved to DataVault");
				} catch (Exception e) {
					error = true;
					MAFLogger.e(LOG_TAG, e.getMessage());
				}

			}
			if (store == null || error){
				et.setEnabled(false);
				MAFLogger.e(LOG_TAG, "Secure store isn't available!");
			}
		} else{ 
			MAFLogger.d(LOG_TAG, "Negativ or Neutral button was pressed");
		}
	}

	@SuppressWarnings("null")
	protected void showDialog(Bundle state){
		super.showDialog(state);
		Dialog d = getDialog(); 
		Window w = d.getWindow();
		View decorView = w.getDecorView();
		ViewGroup decVG = (ViewGroup) decorView;
		
		MAFPreferenceStyleHelper.colorize(decVG, mContext);
		MAFLogger.d(LOG_TAG, "Dialog was skinned");
	}
	
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		MAFPreferenceStyleHelper.stylePrefScreen(parent);
		ViewGroup v = (ViewGroup) super.getView(convertView, parent);
		
		return MAFPreferenceStyleHelper.getView(v);
	}

}
