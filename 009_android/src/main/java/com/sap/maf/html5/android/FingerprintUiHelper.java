/*
 * Runs one fingerprint scan at a time for a dialog. The builder fixes the context and
 * FingerprintManager, and build binds the icon, status text and callback. startListening opens a
 * scan with a new CancellationSignal and stopListening closes it. The manager then calls back into
 * this object, which updates the view and tells the Callback about success or a sensor error.
 * mSelfCancelled links stopListening with onAuthenticationError, so a cancel asked for here is not
 * reported as an error.
 */
package com.sap.maf.html5.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import javax.crypto.Cipher;

/**
 * Runs the fingerprint scans of FingerprintAuthenticationDialogFragment and shows their progress in
 * the dialog's icon and status text. A recognised finger hands the authenticated cipher to the
 * callback; an unrecognised one only asks the user to try again; an error of the sensor ends the
 * scan through onError. Resources are looked up by name in MAFLogonCoreCDVPlugin.packageName, as
 * the dialog does.
 */
@TargetApi(23)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

	public interface Callback {
		/**
		 * Gets the cipher of the CryptoObject that startListening passed, now authenticated by the
		 * recognised finger.
		 */
		void onAuthenticated(Cipher cipher);

		/**
		 * Called for a sensor error that did not come from stopListening.
		 */
		void onError();
	}

	private final Context mContext;
	private final FingerprintManager mFingerprintManager;
	private final ImageView mIcon;
	private final TextView mStatus;
	private final Callback mCallback;
	/**
	 * Null between scans; startListening sets it and stopListening clears it.
	 */
	private CancellationSignal mCancellationSignal;
	/**
	 * Set by stopListening: the error that cancelling reports is then not passed on.
	 */
	private boolean mSelfCancelled;

	/**
	 * Private; instances come only from FingerprintUiHelperBuilder.build.
	 */
	private FingerprintUiHelper(Context context, FingerprintManager fingerprintManager, ImageView icon,
			TextView status, Callback callback) {
		mContext = context;
		mFingerprintManager = fingerprintManager;
		mIcon = icon;
		mStatus = status;
		mCallback = callback;
	}

	public void startListening(FingerprintManager.CryptoObject cryptoObject) {
		// A fresh signal for every scan, since a cancelled CancellationSignal stays cancelled.
		mCancellationSignal = new CancellationSignal();
		// Cleared so that errors of this new scan are reported again after an earlier
		// stopListening.
		mSelfCancelled = false;
		// cryptoObject must not be null, because onAuthenticationSucceeded reads the cipher from
		// it.
		mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
		show("ic_fingerprint", getString("fingerprint_hint"));
	}

	public void stopListening() {
		// A second call, or a call before any startListening, finds no signal and does nothing.
		if (mCancellationSignal != null) {
			// Set before cancel, since cancelling makes the manager report an error through
			// onAuthenticationError, and this flag silences it.
			mSelfCancelled = true;
			mCancellationSignal.cancel();
			mCancellationSignal = null;
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		show("ic_fingerprint_success", getString("fingerprint_success"));
		// The success icon and text are set before the callback gets the cipher.
		mCallback.onAuthenticated(result.getCryptoObject().getCipher());
	}

	@Override
	public void onAuthenticationFailed() {
		// An unrecognised finger only changes the icon and text; the callback hears nothing and
		// the scan goes on.
		show("ic_fingerprint_error", getString("fingerprint_not_recognized"));
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
		// The sensor's help text is shown as given, with the error icon.
		show("ic_fingerprint_error", helpString);
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errorString) {
		// After stopListening the cancellation error is dropped, with no change to the view and no
		// callback.
		if (!mSelfCancelled) {
			show("ic_fingerprint_error", errorString);
			mCallback.onError();
		}
	}

	private void show(String iconName, CharSequence status) {
		mIcon.setImageResource(getIdentifier(iconName, "drawable"));
		mStatus.setText(status);
	}

	private String getString(String name) {
		// A name missing from the package gives id 0, for which getString throws
		// Resources.NotFoundException.
		return mContext.getString(getIdentifier(name, "string"));
	}

	private int getIdentifier(String name, String type) {
		Resources resources = mContext.getResources();
		// Returns 0 when the package has no resource of that name and type.
		return resources.getIdentifier(name, type, MAFLogonCoreCDVPlugin.packageName);
	}

	public static class FingerprintUiHelperBuilder {
		private final Context mContext;
		private final FingerprintManager mFingerprintManager;

		public FingerprintUiHelperBuilder(Context context, FingerprintManager fingerprintManager) {
			mContext = context;
			mFingerprintManager = fingerprintManager;
		}

		/**
		 * Each build gives a separate helper with its own scan state, over the same context and
		 * manager.
		 */
		public FingerprintUiHelper build(ImageView icon, TextView status, Callback callback) {
			return new FingerprintUiHelper(mContext, mFingerprintManager, icon, status, callback);
		}
	}
}
