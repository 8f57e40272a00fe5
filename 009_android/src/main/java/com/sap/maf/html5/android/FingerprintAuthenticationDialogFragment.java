/*
 * Shows a fingerprint dialog that, depending on its stage, authenticates with an encrypt or
 * decrypt cipher or moves on to the device credential screen, and reports the outcome to the
 * parent plugin. The caller must set the stage, the parent and the matching cipher before the
 * dialog appears, because onResume wraps that cipher in a CryptoObject and every callback calls
 * into the parent. The UI helper is built in onCreateView, started in onResume and stopped in
 * onPause, and its callbacks lead to onAuthenticated or onError. Every layout, string and view id
 * is looked up by name in the plugin's package at runtime.
 */
package com.sap.maf.html5.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import javax.crypto.Cipher;

/**
 * Fingerprint and KeyguardManager credential APIs used here need API level 23.
 */
@TargetApi(23)
public class FingerprintAuthenticationDialogFragment extends DialogFragment
		implements FingerprintUiHelper.Callback {

	private static final String TAG = "FingerprintAuthDialog";

	// Request code for configuring the authentication
	private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

	private Button mCancelButton;
	private Button mSecondDialogButton;
	private View mFingerprintContent;

	/**
	 * If setStage is never called, the dialog listens with the decrypt cipher.
	 */
	private Stage mStage = Stage.FINGERPRINT_DECRYPT;

	private MAFLogonCoreCDVPlugin mParent;

	private KeyguardManager mKeyguardManager;

	private Cipher mDecryptCipher;
	private Cipher mEncryptCipher;

	private FingerprintUiHelper mFingerprintUiHelper;
	private FingerprintUiHelper.FingerprintUiHelperBuilder mFingerprintUiHelperBuilder;

	public FingerprintAuthenticationDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment keeps its stage, parent and ciphers across configuration changes, so
		// the setters need not be called again.
		setRetainInstance(true);

		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
		mKeyguardManager = (KeyguardManager) getContext().getSystemService(
				Context.KEYGUARD_SERVICE);
		// Only the builder is made here, because the helper also needs the icon and status views,
		// which exist only after inflation in onCreateView.
		mFingerprintUiHelperBuilder = new FingerprintUiHelper.FingerprintUiHelperBuilder(getContext(),
				getContext().getSystemService(FingerprintManager.class));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int fingerprint_auth_dialog_title_id = getResources().getIdentifier("fingerprint_auth_dialog_title", "string",
				MAFLogonCoreCDVPlugin.packageName);
		getDialog().setTitle(getString(fingerprint_auth_dialog_title_id));

		int fingerprint_dialog_container_id = getResources().getIdentifier("fingerprint_dialog_container", "layout",
				MAFLogonCoreCDVPlugin.packageName);
		View v = inflater.inflate(fingerprint_dialog_container_id, container, false);
		int cancel_button_id = getResources().getIdentifier("cancel_button", "id",
				MAFLogonCoreCDVPlugin.packageName);
		mCancelButton = (Button) v.findViewById(cancel_button_id);
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				// The stage name, such as "FINGERPRINT_DECRYPT", tells the parent which flow was
				// cancelled.
				mParent.onCancelled(mStage.name());
			}
		});

		int second_dialog_button_id = getResources().getIdentifier("second_dialog_button", "id",
				MAFLogonCoreCDVPlugin.packageName);
		mSecondDialogButton = (Button) v.findViewById(second_dialog_button_id);
		mSecondDialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});
		int fingerprint_container_id = getResources().getIdentifier("fingerprint_container", "id",
				MAFLogonCoreCDVPlugin.packageName);
		mFingerprintContent = v.findViewById(fingerprint_container_id);
		int new_fingerprint_enrolled_description_id= getResources().getIdentifier("new_fingerprint_enrolled_description", "id",
				MAFLogonCoreCDVPlugin.packageName);

		int fingerprint_icon_id = getResources().getIdentifier("fingerprint_icon", "id",
				MAFLogonCoreCDVPlugin.packageName);

		int fingerprint_status_id = getResources().getIdentifier("fingerprint_status", "id",
				MAFLogonCoreCDVPlugin.packageName);
		mFingerprintUiHelper = mFingerprintUiHelperBuilder
				.build((ImageView) v.findViewById(fingerprint_icon_id),
						(TextView) v.findViewById(fingerprint_status_id), this);
		// Runs last, since it sets text and visibility on the views found above; for PASSWORD it
		// may launch the credential screen immediately.
		updateStage();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Earlier listening is stopped first, then one cipher is chosen by stage; in the PASSWORD
		// stage nothing listens.
		mFingerprintUiHelper.stopListening();
		if (mStage == Stage.FINGERPRINT_ENCRYPT) {
			mFingerprintUiHelper.startListening(new FingerprintManager.CryptoObject(mEncryptCipher));
		}
		if (mStage == Stage.FINGERPRINT_DECRYPT) {
			mFingerprintUiHelper.startListening(new FingerprintManager.CryptoObject(mDecryptCipher));
		}

	}

	public void setStage(Stage stage) {
		mStage = stage;
	}

	public void setParent(MAFLogonCoreCDVPlugin parent) {
		mParent = parent;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the sensor while the dialog is not in the foreground; onResume starts it again.
		mFingerprintUiHelper.stopListening();
	}

	public void setDecryptCipher(Cipher cipher) {
		mDecryptCipher = cipher;
	}

	public void setEncryptCipher(Cipher cipher) {
		mEncryptCipher = cipher;
	}

	/**
	 * Both fingerprint stages show only Cancel and the fingerprint area, because the second button
	 * is labelled but hidden. In the PASSWORD stage without a secure lock screen, only a toast is
	 * shown and the dialog stays open.
	 */
	private void updateStage() {
		int cancel_id = getResources().getIdentifier("cancel", "string",
				MAFLogonCoreCDVPlugin.packageName);
		switch (mStage) {
		case FINGERPRINT_ENCRYPT:
		case FINGERPRINT_DECRYPT:
			mCancelButton.setText(cancel_id);
			int use_backup_id = getResources().getIdentifier("use_backup", "string",
					MAFLogonCoreCDVPlugin.packageName);
			mSecondDialogButton.setText(use_backup_id);
			mSecondDialogButton.setVisibility(View.GONE);
			mFingerprintContent.setVisibility(View.VISIBLE);
			break;
		case PASSWORD:
			if (!mKeyguardManager.isKeyguardSecure()) {
				// Show a message that the user hasn't set up a lock screen.
				int secure_lock_screen_required_id = getResources().getIdentifier("secure_lock_screen_required", "string",
						MAFLogonCoreCDVPlugin.packageName);
				Toast.makeText(getContext(),
						getString(secure_lock_screen_required_id),
						Toast.LENGTH_LONG).show();
				return;
			}
			showAuthenticationScreen();
			break;
		default:
			break;
		}
	}

	private void showAuthenticationScreen() {
		// Create the Confirm Credentials screen with the default title and description
		Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null,  null);
		if (intent != null) {
			startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes go to the default handling.
		if (requestCode != REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// As in onAuthenticated, a confirmed PASSWORD stage reports nothing; a cancel is reported.
		dismiss();
		if (resultCode != Activity.RESULT_OK) {
			mParent.onCancelled(mStage.name());
		}
	}

	@Override
	public void onAuthenticated(Cipher cipher) {
		// The parent runs the cryptographic step with the cipher the sensor unlocked and receives
		// its result; the PASSWORD stage reports nothing here, and the dialog closes in every
		// case.
		switch (mStage) {
		case FINGERPRINT_DECRYPT:
			mParent.onScannedDecrypt(mParent.tryDecrypt(cipher));
			break;
		case FINGERPRINT_ENCRYPT:
			mParent.onScannedEncrypt(mParent.tryEncrypt(cipher));
			break;
		default:
			break;
		}
		dismiss();

	}

	@Override
	public void onError() {
		// The parent is told before the dialog closes.
		mParent.onError();
		dismiss();
	}

	/**
	 * Both fingerprint stages share one layout and differ only in the cipher used and the parent
	 * method called on success.
	 */
	public enum Stage {
		FINGERPRINT_ENCRYPT, FINGERPRINT_DECRYPT, PASSWORD;
	}
}
