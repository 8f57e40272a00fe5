/*
 * Starts the logon UI with this activity as its listener and, once logon succeeds, connects to the
 * data service and switches to the tile UI. The listener callbacks come from the logon UI.
 * onLogonFinished moves the blocking work to a new thread, which posts UI changes back with
 * runOnUiThread. Failures and unsuccessful results reach the user as long toasts.
 */
package com.example.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sap.maf.ext.MAFCoreBuilder;
import com.sap.maf.ext.MAFSDMDataSourceAdapter;
import com.sap.maf.sdm.SDMSource;
import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.tools.logon.logonui.api.LogonUIFacade;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.mobile.lib.sdmconnectivity.SDMConnectivityParameters;

/**
 * The app's start: the logon screens (registration, app passcode, unlock), then the app's own
 * screens, the configuration-driven tile UI, once the user is logged on.
 */
public class MainActivity extends Activity implements LogonListener {

	static final String APP_ID = "com.example.app";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogonUIFacade facade = LogonUIFacade.getInstance();
		facade.init(this, this, APP_ID);
		// logon is called after init has given the facade this activity as context and listener,
		// and the view it returns becomes the content.
		setContentView(facade.logon());
	}

	/**
	 * The user is registered and the secure store is open: the configuration-driven tile UI, in
	 * the shipped default configuration, over the data service behind the application endpoint
	 * that registration returned, with the user's backend account. Runs off the UI thread, since
	 * the data service's model is loaded first.
	 */
	void onLoggedOn() {
		try {
			LogonCore logonCore = LogonCore.getInstance();
			LogonCoreContext logonContext = logonCore.getLogonContext();
			SDMConnectivityParameters parameters = new SDMConnectivityParameters();
			parameters.setBaseUrl(logonCore.getAppSettings().getApplicationEndPointURL() + "/");
			parameters.setUserName(logonContext.getBackendUser());
			parameters.setUserPassword(logonContext.getBackendPassword());
			final SDMSource source = new SDMSource(this, parameters);
			// loadModel runs on the background thread before any UI is built, so the tile UI
			// starts only with a loaded model.
			source.loadModel();
			runOnUiThread(() -> {
				MAFCoreBuilder.setDefaultConfiguration(this, R.raw.maf_default_layout, R.raw.maf_default_style);
				new MAFCoreBuilder(this, false, new MAFSDMDataSourceAdapter(source)).build().switchScreen(this);
			});
		} catch (Exception e) {
			showMessage(e.getMessage());
		}
	}

	@Override
	public void onLogonFinished(final String message, boolean loggedOn, LogonContext logonContext) {
		if (loggedOn) {
			// A new thread keeps the network work of onLoggedOn off the main thread.
			new Thread(this::onLoggedOn).start();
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
		// Null and empty messages are dropped; the toast is posted to the UI thread, so callers on
		// logon or worker threads can use this method.
		if (message != null && message.length() > 0) {
			runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
		}
	}
}
