/*
 * Confirms that the user wants to give up a forgotten passcode and start over. Its OK handler
 * takes the logon context's current connection, marks it as at logout and stores it back with
 * registration wiping switched on. It then hands the context to the LogonContextListener, choosing
 * the callback by the logon process name given to the constructor. The Cancel button only cancels
 * the dialog, and no result is reported for it here.
 */
package com.sap.maf.tools.logon.logonui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.tools.logon.manager.LogonConnection;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonContextListener;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.utilities.logger.MAFLogger;

public class ForgotPassDialog extends MAFDialog {
	private Context context;

	private String logonProcessName;

	private LogonContext logonContext;

	private LogonContextListener logonContextListener;

	/**
	 * This array is shared with the caller, not copied, so the loop in the OK handler clears the
	 * caller's own array.
	 */
	private boolean[] inputFieldEmptyCheck;

	private static final String LOG_TAG = "ForgotPassDialog";

	/**
	 * Lets the anonymous Cancel listener reach the dialog.
	 */
	private ForgotPassDialog self;

	private final static int MIN_HEIGHT = 150;

	public ForgotPassDialog(Context context, LogonContext logonContext,
			LogonContextListener logonContextListener,
			String logonProcName, boolean[] emptyCheck) {
		super(context);
		this.context = context;
		this.logonContext = logonContext;
		this.logonContextListener = logonContextListener;
		this.logonProcessName = logonProcName;
		this.inputFieldEmptyCheck = emptyCheck;
		this.self = this;

		initDialog();
	}

	private void initDialog() {

		String title = context
				.getResources()
				.getString(
						ResourceIdResolver.getResourceId(
								context,
								ResourceGroupEnum.string,
								"login_passcode_dialog_title_text"));
		String description = context
				.getResources()
				.getString(
						ResourceIdResolver.getResourceId(
								context,
								ResourceGroupEnum.string,
								"login_passcode_dialog_desc_text"));

		this.setTitle(title);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);

		final TextView tv = new TextView(context);
		tv.setText(description);
		tv.setLayoutParams(lp);

		final LinearLayout linLayout = new LinearLayout(context);
		linLayout.setMinimumHeight(MIN_HEIGHT);
		linLayout.setLayoutParams(lp);
		linLayout.setOrientation(LinearLayout.VERTICAL);

		linLayout.addView(tv);

		this.setPositiveButton(android.R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogonConnection lastLogonConnection = logonContext
						.getLogonConnection();

				// The same connection object is written back below, so the at-logout flag travels
				// with the context the listener receives.
				lastLogonConnection.setAtLogout(true);

				
				// A null name or the literal LOGOUT means there is no earlier process to resume.
				// The empty-field flags are reset, so {true, true} becomes {false, false}, and the
				// listener gets an updated context rather than a cancel.
				if (logonProcessName == null || logonProcessName.equals("LOGOUT")) {
					MAFLogger.i(LOG_TAG, "There is no saved Logon Process in shared preferences!");
					logonContext.setLogonConnection(lastLogonConnection);
					logonContext.setWipeRegistration(true);

					for (int i = 0; i < inputFieldEmptyCheck.length; i++) {
						inputFieldEmptyCheck[i] = false;
					}
					logonContextListener
					.onLogonContextUpdated(logonContext);
				}
				else {
					MAFLogger.i(LOG_TAG, "LastProcess: " + logonProcessName);
					logonContext.setLogonConnection(lastLogonConnection);
					logonContext.setWipeRegistration(true);

					// Any other name ends the flow as a cancel, still with the wipe flag set.
					logonContextListener
					.onLogonCanceled(logonContext);
				}

			}
		});

		this.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				self.cancel();

			}
		});
		// Outside touches are ignored, so a stray tap cannot dismiss the confirmation; the back
		// key is not blocked here.
		this.setCanceledOnTouchOutside(false);

		this.setContentView(linLayout);
		MAFLogger.i(LOG_TAG, "dialog is shown");
	}

}
