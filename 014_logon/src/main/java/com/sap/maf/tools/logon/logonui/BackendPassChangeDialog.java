/*
 * Asks the user for a new backend password in a dialog that holds a description and one masked
 * text field. Pressing OK passes the typed text to LogonCore's changeBackendPassword. A
 * PreferencesException from that call is logged, not rethrown. Every way of cancelling reports
 * false to the LogonListener given to the constructor. All views and handlers are built once, in
 * the constructor.
 */
package com.sap.maf.tools.logon.logonui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.configuration.PreferencesException;

public class BackendPassChangeDialog extends MAFDialog {
	private Context context;
	private LogonListener logonListener;
	/**
	 * Reference to the dialog itself, used inside the anonymous click listener, where this would
	 * name the listener instead.
	 */
	private BackendPassChangeDialog self;

	private final static int MIN_HEIGHT = 150;
	/**
	 * Minimum width of the password field in pixels, the unit setMinimumWidth takes; the layout's
	 * minimum height comes from MIN_HEIGHT.
	 */
	private final static int MIN_WITDH = 300;
	private static final String LOG_TAG = "BackendPassChangeDialog";


	public BackendPassChangeDialog(Context context, LogonListener listener) {
		super(context);
		this.context = context;
		this.logonListener = listener;
		this.self = this;

		// Must run after context is stored, since every resource lookup in initDialog reads it.
		initDialog();
	}

	private void initDialog() {
		String title = context
				.getResources()
				.getString(
						ResourceIdResolver.getResourceId(
								context,
								ResourceGroupEnum.string,
								"maf_login_screen_edit_backendpassword_label"));

		String description = context
				.getResources()
				.getString(
						ResourceIdResolver
								.getResourceId(
										context,
										ResourceGroupEnum.string,
										"maf_login_screen_text_backendpassword_description"));

		String hint = context
				.getResources()
				.getString(
						ResourceIdResolver.getResourceId(
								context,
								ResourceGroupEnum.string,
								"maf_login_screen_edit_eppassword_label"));

		this.setTitle(title);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object is shared by the description and the layout, so both get 10-pixel
		// margins on every side.
		lp.setMargins(10, 10, 10, 10);

		final TextView tv = new TextView(context);
		tv.setText(description);
		tv.setLayoutParams(lp);

		final MAFEditText pwInput = new MAFEditText(context);
		pwInput.setHint(hint);
		pwInput.setSingleLine(true);
		// Combining the text class with the password variation masks the typed characters.
		pwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwInput.setMinimumWidth(MIN_WITDH);

		final LinearLayout linLayout = new LinearLayout(context);
		linLayout.setMinimumHeight(MIN_HEIGHT);
		linLayout.setLayoutParams(lp);
		linLayout.setOrientation(LinearLayout.VERTICAL);

		linLayout.addView(tv);
		linLayout.addView(pwInput);


		this.setPositiveButton(android.R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// The text is passed as typed, even when empty; this handler itself neither
					// dismisses the dialog nor calls the listener.
					LogonCore.getInstance().changeBackendPassword(
							pwInput.getText().toString());
				} catch (PreferencesException e) {
					MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				}
			}
		});

		this.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel listener below reports the refusal.
				self.cancel();

			}
		});


		// The Cancel button, an outside touch and the back key all cancel, and every cancel is
		// reported to the listener as a password that was not changed.
		this.setCanceledOnTouchOutside(true);
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The value is always false, because no code in this class reports a successful
				// change.
				logonListener.onBackendPasswordChanged(false);
			}
		});

		this.setContentView(linLayout);
	}




}
