package com.example.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.tools.logon.logonui.api.LogonUIFacade;
import com.sap.maf.tools.logon.manager.LogonContext;

/**
 * The app's start: the logon screens (registration, app passcode, unlock), then the app's own
 * screens once the user is logged on.
 */
public class MainActivity extends Activity implements LogonListener {

	static final String APP_ID = "com.example.app";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogonUIFacade facade = LogonUIFacade.getInstance();
		facade.init(this, this, APP_ID);
		setContentView(facade.logon());
	}

	/**
	 * The user is registered and the secure store is open.
	 * LEAD: start the configuration-driven tile UI here.
	 */
	void onLoggedOn() {
	}

	/** Reported on the logon threads: the app goes on on its UI thread. */
	@Override
	public void onLogonFinished(final String message, boolean loggedOn, LogonContext logonContext) {
		if (loggedOn) {
			runOnUiThread(this::onLoggedOn);
		} else {
			showMessage(message);
		}
	}

	@Override
	public void onSecureStorePasswordChanged(boolean success, String message) {
		if (!success) {
			showMessage(message);
		}
	}

	@Override
	public void onBackendPasswordChanged(boolean success) {
	}

	@Override
	public void onUserDeleted() {
	}

	@Override
	public void onApplicationSettingsUpdated() {
	}

	@Override
	public void registrationInfo() {
	}

	@Override
	public void objectFromSecureStoreForKey() {
	}

	@Override
	public void onRefreshCertificate(boolean success, String message) {
	}

	private void showMessage(final String message) {
		if (message != null && message.length() > 0) {
			runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
		}
	}
}
