package com.sap.maf.uicontrols.settingscreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialogBuilder;
import com.sap.maf.utilities.logger.MAFLogger;

/**
 * Replacedment for the ListPreference.
 * To create a call on android:Entries and android:entryValues with Strings stored in string.xml:
 *       <pre> 
 *  &lt;com.sap.maf.uicontrols.settingscreen.MAFListPreference
 *       android:defaultValue="@string/soapServiceSwitchTo1" 
 *       android:entries="@array/string_preference_list_name1" 
 *       android:entryValues="@array/string_preference_list_value1"
 *       android:key="my_stringPreference1"
 *       android:summary="Select an e-Mail client" 
 *       android:title="@string/list_preference_title1" /&gt;
 * </pre>
 * 
 * Note: The defaultValue value is the value, not an index of the list
 *       It can be read with getPreferenceManager().
 *       getSharedPreferences().getString("my_stringPreference1","")
 * 
 * 		 A 'cancel' button is added to the dialog.
 */

public class MAFListPreference extends ListPreference {

	protected Context mContext;
	protected String title;
	protected String p_string_cancel;
	private Dialog dialog;

	private String mLogTag = "MAFListPreference";

	public MAFListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// this was the only way found of doing this since reading out the title gives the resource back.
		title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
		if (title != null) {
			if (title.startsWith("@")) {
				int title_id = Integer.parseInt(title.substring(1));
				title = mContext.getText(title_id).toString();
			}
		}
		readStringValues();
	}

	private void readStringValues() {

		int p_string_cancel_id = ResourceIdResolver.getResourceId(mContext,
				ResourceIdResolver.ResourceGroupEnum.string, "list_preference_cancel");
		p_string_cancel = mContext.getText(p_string_cancel_id).toString();

	}

	@Override
	protected void showDialog(Bundle state) {
		// There are weird functions from factory usage.
		MAFUIFactory uf = MAFUIFactory.getInstance();
		// The casts below require the factory's builder to be an AlertDialog.Builder.
		MAFDialogBuilder dialogBuilder = uf.getDialogBuilder(mContext);
		MAFLogger.d(mLogTag, "DialogBuilder was created via MAFUIFactory");
		// The key becomes the title and stays stored in the field for later dialogs.
		if (title == null) {
			title = getKey();
			MAFLogger.i(mLogTag, "No title information therefor the key was set as title");
		}
		((AlertDialog.Builder) dialogBuilder).setTitle(title);

		((AlertDialog.Builder) dialogBuilder).setNegativeButton(p_string_cancel, this);

		// Runs after the title and the cancel button are set. ListPreference adds the entries and
		// the current selection here.
		onPrepareDialogBuilder((AlertDialog.Builder) dialogBuilder);

		dialog = ((AlertDialog.Builder) dialogBuilder).create();

		// Dismissing calls onDialogClosed, which stores the chosen value. Without this listener
		// nothing is saved.
		dialog.setOnDismissListener(this);

		dialog.show();
		MAFLogger.d(mLogTag, "Dialog created");
	}

	/**
	 * Returns the dialog built in showDialog above, which does not call super.showDialog.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * A picked item reaches here as the positive button. The platform then dismisses the dialog
	 * that its own showDialog keeps, which is not this one, so it is dismissed here; the dismiss
	 * stores the pick.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		dialog.dismiss();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// First get correct color
		MAFPreferenceStyleHelper.stylePrefScreen(parent);
		ViewGroup v = (ViewGroup) super.getView(convertView, parent);
		return MAFPreferenceStyleHelper.getView(v);
	}
}
