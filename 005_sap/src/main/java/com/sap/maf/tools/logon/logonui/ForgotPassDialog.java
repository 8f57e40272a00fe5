/*
 * Shows a confirmation dialog whose OK button marks the logon context as being at logout and sets
 * wipe registration. It then hands the context back to the listener by one of two callbacks,
 * chosen by logonProcessName. A non-null name other than "LOGOUT" is logged and reported through
 * onLogonCanceled. A null name or "LOGOUT" first clears the caller's inputFieldEmptyCheck array in
 * place and then reports through onLogonContextUpdated. Each info message goes to MAFLogger or the
 * supportability logger, depending on MAFLogonUISupportabilitySettings.
 */
package com.sap.maf.tools.logon.logonui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.tools.logon.logonui.api.MAFLogonUISupportabilitySettings;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonContextListener;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * Dialog showed when the user choose Forgot Password
 *
 */

public class ForgotPassDialog extends MAFDialog {

	private Context context;
	private static final int MIN_HEIGHT = 150;
	private LogonContext logonContext;
	private LogonContextListener logonContextListener;
	private String logonProcessName;
	private static final String LOG_TAG = "ForgotPassDialog";
	/**
	 * The array belongs to the caller and is cleared in place, so the caller sees the reset. It
	 * must be non-null whenever OK is pressed with no saved process name.
	 */
	private boolean[] inputFieldEmptyCheck;
	private ClientLogger smpLogger;


	public ForgotPassDialog(Context context, LogonContext logonContext,  LogonContextListener logonContextListener, String logonProcessName, boolean[] inputFieldEmptyCheck) {
		super(context);
		this.context = context;
		this.logonContext = logonContext;
		this.logonContextListener = logonContextListener;
		this.logonProcessName = logonProcessName;
		this.inputFieldEmptyCheck = inputFieldEmptyCheck;
		// Created before initDialog, which logs "dialog is shown" through it.
		smpLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.logonui");

		initDialog();
	}

	private void initDialog() {
		String title = context.getResources().getString(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "login_passcode_dialog_title_text"));
		String description = context.getResources().getString(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "login_passcode_dialog_desc_text"));

		setTitle(title);

		// Linear layout to add the description to the dialog
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.setMargins(10, 10, 10, 10);

		TextView tv = new TextView(context);
		tv.setText(description);
		tv.setLayoutParams(lp);

		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setMinimumHeight(MIN_HEIGHT);
		linLayout.setLayoutParams(lp);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.addView(tv);


		setPositiveButton(android.R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the branch, so the context carries it on both callback paths.
				logonContext.setAtLogout(true);

				// A value such as "LOGIN" takes the cancel path, while null or "LOGOUT" falls to
				// the update path. The null check comes first so that equals is never called on
				// null.
				if (logonProcessName != null && !logonProcessName.equals("LOGOUT")) {

					String msg_1 = "LastProcess: " + logonProcessName;
					if(!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, msg_1); 
					} else {
						smpLogger.logInfo(msg_1);
					}
                    // Set before the callback, so the listener receives a context that already has
                    // wipe registration enabled.
                    logonContext.setWipeRegistration(true);
					logonContextListener.onLogonCanceled(logonContext);
				}
				else {
					String msg_2 = "There is no saved Logon Process in shared preferences!";
					if(!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, msg_2); 
					} else {
						smpLogger.logInfo(msg_2);
					}
                    logonContext.setWipeRegistration(true);

					// Resets the empty-check flags of the input fields
					for(int i = 0; i < inputFieldEmptyCheck.length; i++) {
					    // An array of {true, false, true} becomes {false, false, false}.
					    inputFieldEmptyCheck[i] = false;
					}					    				
					
					logonContextListener.onLogonContextUpdated(logonContext);

				}
			}
		});
		setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		// Unlike the backend password dialog, a touch outside does not close this one; it closes
		// only through its buttons.
		setCanceledOnTouchOutside(false);
		setContentView(linLayout);

		// Logged at construction, at the end of initDialog, not when show() is actually called.
		String msg = "dialog is shown";
		if(!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, msg); 
		} else {
			smpLogger.logInfo(msg);
		}
	}
}
