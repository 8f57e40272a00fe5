/*
 * Builds a dialog with a description line and a single-line masked password field. Pressing OK
 * passes the typed text to LogonCore.changeBackendPassword. A PreferencesException from that call
 * is only logged. Pressing Cancel or touching outside cancels the dialog, and the cancel listener
 * then reports false to LogonManager.onBackEndPasswordChanged. The constructor sets ctx and
 * smpLogger before calling initDialog, because building the views and the OK handler both use
 * them.
 */
package com.sap.maf.tools.logon.logonui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.logonui.api.MAFLogonUISupportabilitySettings;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * Dialog showed when the user choose Backend Password Change
 *
 */

public class BackendPassChangeDialog extends MAFDialog {

	private Context ctx;

	private static final int MIN_HEIGHT = 150;
	private static final int MIN_WITDH = 300;
	private static final String LOG_TAG = "BACKEND_PASSCHANGE_DIALOG";
	private ClientLogger smpLogger;

	public BackendPassChangeDialog(Context context) {
		super(context);
		ctx = context;
		// Obtained before initDialog runs, since the OK handler built there logs through this
		// field.
		smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logonui");

		initDialog();
	}

	private void initDialog() {
		String title = ctx.getResources().getString(
				ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
						"maf_login_screen_edit_backendpassword_label"));
		String description = ctx.getResources().getString(
				ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
						"maf_login_screen_text_backendpassword_description"));
		String hint = ctx.getResources().getString(
				ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string,
						"maf_login_screen_edit_eppassword_label"));
		setTitle(title);

		// A single LayoutParams instance, with 10-pixel margins on every side, is shared by the
		// description view and the outer layout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.setMargins(10, 10, 10, 10);
		final TextView tv = new TextView(ctx);
		tv.setText(description);
		tv.setLayoutParams(lp);

		final MAFEditText pwInput = new MAFEditText(ctx);
		pwInput.setHint(hint);
		pwInput.setSingleLine(true);
		// Combining the text class with the password variation makes the field mask the typed
		// characters.
		pwInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);

		// setMinimumWidth and setMinimumHeight take pixels, so the 300 and 150 constants are pixel
		// sizes and do not scale with screen density.
		pwInput.setMinimumWidth(MIN_WITDH);

		LinearLayout linLayout = new LinearLayout(ctx);
		linLayout.setMinimumHeight(MIN_HEIGHT);
		linLayout.setLayoutParams(lp);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.addView(tv);
		linLayout.addView(pwInput);

		setPositiveButton(android.R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    
				try {
					// The raw text is passed on without any check, so an empty field sends an
					// empty string.
					LogonCore.getInstance().changeBackendPassword(pwInput.getText().toString());
				} catch (PreferencesException pe) {
				    // The error goes to exactly one logger: MAFLogger when supportability is off,
				    // otherwise the supportability client logger.
				    if(!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
                        MAFLogger.e(LOG_TAG, pe.getLocalizedMessage()); 
                    } else {
                        smpLogger.logError(pe.getLocalizedMessage());
                    }					
				}

			}
		});
		setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() is used rather than dismiss() because only cancel triggers the
				// OnCancelListener registered below.
				cancel();
			}
		});
		setCanceledOnTouchOutside(true);
		// Either way of cancelling is reported as a password that was not changed.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LogonManager.getInstance().onBackEndPasswordChanged(false);
			}
		});
		setContentView(linLayout);
	}

}
