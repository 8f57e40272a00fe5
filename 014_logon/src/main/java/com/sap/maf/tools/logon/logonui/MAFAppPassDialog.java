/*
 * Presents a passcode dialog in one of three modes, chosen in initDialog from the pwChange flag
 * and the logon context's passcode state: delete (current field only), create (new and confirm
 * fields) or change (all three). Text watchers record in inputFieldEmptyCheck which fields hold
 * text and call enableSetPasscodeButton, which enables the positive button only when every visible
 * field is non-empty. The positive button passes the entered values to
 * LogonManager.setVaultPassword and updates the passcode state on success. It then reports the
 * outcome to the LogonContextListener, and cancel reports a user-cancelled error through the same
 * callback.
 */
package com.sap.maf.tools.logon.logonui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.manager.LogonContextListener;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.utilities.logger.MAFLogger;

public class MAFAppPassDialog extends MAFDialog {

	private Context ctx;
	private MAFEditText oldpw, newpw, confpw;
	private LogonContextListener logonContextListener;
	private LogonCore.DVType dvType;
	private static final String LOG_TAG = "MAFAppPassDialog";
	/**
	 * False selects the delete mode; true selects create or change, depending on the stored
	 * passcode state.
	 */
	private boolean pwChange;

	/*
	 * Referring to the EditText fields WRT 1. oldpw, 2. newpw, 3. confpw
	 */
	private boolean inputFieldEmptyCheck[] = { false, false, false };
	private Button setPasscodeButton;
	/**
	 * Lets the anonymous listeners refer to the dialog itself, since inside them this means the
	 * listener object.
	 */
	private MAFAppPassDialog self;

	public MAFAppPassDialog(Context context,
			LogonContextListener logonContextListener, LogonCore.DVType dvType,
			boolean pwChange) {
		super(context);
		this.ctx = context;
		this.dvType = dvType;
		this.pwChange = pwChange;
		this.self = this;
		this.logonContextListener = logonContextListener;
		// Runs last because the mode selection in initDialog reads ctx and pwChange, so both must
		// already be assigned.
		initDialog();
	}

	private void initDialog() {

		setContentView(ResourceIdResolver.getResourceId(ctx,
				ResourceIdResolver.ResourceGroupEnum.layout,
				"maf_app_pass_dialog"));
		String posButtonName = "";

		oldpw = (MAFEditText) findViewById(ResourceIdResolver.getResourceId(
				ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"pass_change_current"));
		newpw = (MAFEditText) findViewById(ResourceIdResolver.getResourceId(
				ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"pass_change_new"));
		confpw = (MAFEditText) findViewById(ResourceIdResolver.getResourceId(
				ctx, ResourceIdResolver.ResourceGroupEnum.id,
				"pass_change_repeated"));

		// Read once when the dialog is built; true means a passcode already exists, which turns a
		// pwChange request into the change mode instead of create.
		boolean passcodeState = LogonManager.getInstance()
				.getLogonContext(ctx).getPasscodeState();

		if (pwChange == false) {

			// Only the delete operation comes here.
			setTitle(ctx.getResources().getString(
					ResourceIdResolver.getResourceId(ctx,
							ResourceIdResolver.ResourceGroupEnum.string,
							"app_pass_dialog_cbox_delpasscode_text")));
			posButtonName = "app_pass_done_text";
			newpw.setVisibility(View.GONE);
			confpw.setVisibility(View.GONE);
			oldpw.setVisibility(View.VISIBLE);
		} else if (passcodeState == false) {
			// For Create Passcode operation
			setTitle(ctx.getResources().getString(
					ResourceIdResolver.getResourceId(ctx,
							ResourceIdResolver.ResourceGroupEnum.string,
							"app_pass_createpasscode_title_text")));
            posButtonName = "app_pass_dialog_button_setpasscode_text";
			newpw.setVisibility(View.VISIBLE);
			confpw.setVisibility(View.VISIBLE);
			oldpw.setVisibility(View.GONE);

		} else if (passcodeState == true) {
			// For Change Passcode Operation
			setTitle(ctx.getResources().getString(
					ResourceIdResolver.getResourceId(ctx,
							ResourceIdResolver.ResourceGroupEnum.string,
							"pass_change_dialog_title")));
			posButtonName = "app_pass_done_text";
			newpw.setVisibility(View.VISIBLE);
			confpw.setVisibility(View.VISIBLE);
			oldpw.setVisibility(View.VISIBLE);
		} else {

			setTitle(ctx.getResources().getString(
					ResourceIdResolver.getResourceId(ctx,
							ResourceIdResolver.ResourceGroupEnum.string,
							"app_pass_confirmpasscode_title_text")));
			posButtonName = "app_pass_dialog_button_setpasscode_text";
		}

		// Blocks Back presses and outside touches, so the user can only leave the dialog through
		// its buttons.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setPositiveButton(
				ResourceIdResolver.getResourceId(ctx,
						ResourceIdResolver.ResourceGroupEnum.string,
						posButtonName), setPasscodeButtonOnClickListener);
		setPasscodeButton = (Button) this
				.findViewById(0);

		setNegativeButton(ResourceIdResolver
				.getResourceId(ctx,
						ResourceIdResolver.ResourceGroupEnum.string,
						"app_pass_dialog_button_cancel_text"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is cancelled first, then the listener is told the operation
						// failed with the user-cancelled code, so callers see cancelling as an
						// unsuccessful result.
						self.cancel();
						logonContextListener.onSecureStorePasswordChanged(
								false, "ERROR_APP_PASS_USER_CANCELLED_OPERATION");
					}
				});

		// Starts disabled because no field holds text yet; the watchers below enable it once the
		// required fields are filled.
		setPasscodeButton.setEnabled(false);

		/*
		 * Based on the input in edit text, the SetPassCodeButton would be
		 * enabled.
		 */

		oldpw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only edits made while this field has focus update its flag, so text changed on
				// an unfocused field leaves the flag and the button as they were.
				if (oldpw.isFocused()) {
					if (s.length() > 0) {
						// Index 0 is true when the current-passcode field holds text; indexes 1
						// and 2 follow the same rule for the new and confirm fields.
						inputFieldEmptyCheck[0] = true;
					} else {
						inputFieldEmptyCheck[0] = false;
					}
					enableSetPasscodeButton();
				}
			}
		});
		newpw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (newpw.isFocused()) {

					if (s.length() > 0) {
						inputFieldEmptyCheck[1] = true;
					} else {
						inputFieldEmptyCheck[1] = false;
					}
					enableSetPasscodeButton();
				}
			}
		});

		confpw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (confpw.isFocused()) {

					if (s.length() > 0) {
						inputFieldEmptyCheck[2] = true;
					} else {
						inputFieldEmptyCheck[2] = false;
					}
					enableSetPasscodeButton();
				}
			}
		});
	}

	/**
	 * Derives the required fields from which fields are visible, so it needs no mode flag: new and
	 * confirm only means create, all three means change, and current only means delete. In create
	 * mode, text in new but an empty confirm gives flags {false, true, false}, so the result is
	 * true && false and the button stays disabled.
	 */
	private void enableSetPasscodeButton() {

		boolean enableButton = false;

		if (oldpw.getVisibility() == View.GONE
				&& newpw.getVisibility() == View.VISIBLE
				&& confpw.getVisibility() == View.VISIBLE) {

			enableButton = (inputFieldEmptyCheck[1] && inputFieldEmptyCheck[2]);
		} else if (oldpw.getVisibility() == View.VISIBLE
				&& newpw.getVisibility() == View.VISIBLE
				&& confpw.getVisibility() == View.VISIBLE) {

			enableButton = (inputFieldEmptyCheck[0] && inputFieldEmptyCheck[1] && inputFieldEmptyCheck[2]);
		} else if (oldpw.getVisibility() == View.VISIBLE
				&& newpw.getVisibility() == View.GONE
				&& confpw.getVisibility() == View.GONE) {

			enableButton = inputFieldEmptyCheck[0];
		}
		// Any other visibility combination leaves enableButton false, so the button stays
		// disabled.
		setPasscodeButton.setEnabled(enableButton);
	}

	private View.OnClickListener setPasscodeButtonOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// All three fields are read in every mode; the branch below decides which values are
			// passed on.
			String oldPass = oldpw.getText().toString();
			String newPass = newpw.getText().toString();
			String confPass = confpw.getText().toString();

			// The delete path is taken only for a delete request while the data vault type is
			// defaulton; every other case goes through the set/change call below, including a
			// delete request under another type.
			if (dvType.equals(LogonCore.DVType.defaulton) && pwChange == false) {
				MAFLogger.i(LOG_TAG, "trying to delete app passcode");
				// Only the current passcode is passed here, with null for the new and confirm
				// values; the boolean result decides which updates follow.
				boolean bsuccess = LogonManager.getInstance()
						.setVaultPassword(null, oldPass, null,
								logonContextListener);
				if (bsuccess) {
					LogonManager.getInstance().setPasscodeState(false);
					// On success, both the manager's passcode flag and the connection's DV type
					// are updated before the listener hears of success.
					LogonManager.getInstance().getLogonContext(ctx)
							.getLogonConnection()
							.setDvType(LogonCore.DVType.defaultoff);
					logonContextListener.onSecureStorePasswordChanged(true, "");
				} else {
					logonContextListener.onSecureStorePasswordChanged(false,
							"ERROR_APP_PASS_INVALID_CREDENTIALS");
				}

			} else {
				if (LogonManager.getInstance().setVaultPassword(newPass,
						oldPass, confPass, logonContextListener)) {
					// A successful set or change marks a passcode as present; the listener gets an
					// empty message on success and the invalid-credentials code on failure.
					LogonManager.getInstance().setPasscodeState(true);
					logonContextListener.onSecureStorePasswordChanged(true, "");

				} else {
					logonContextListener.onSecureStorePasswordChanged(false,
							"ERROR_APP_PASS_INVALID_CREDENTIALS");
				}
			}
		}
	};

}
