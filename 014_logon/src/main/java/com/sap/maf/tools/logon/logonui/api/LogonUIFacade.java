package com.sap.maf.tools.logon.logonui.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonState;
import com.sap.maf.tools.logon.logonui.BackendPassChangeDialog;
import com.sap.maf.tools.logon.logonui.LogonDataView;
import com.sap.maf.tools.logon.logonui.LogonView;
import com.sap.maf.tools.logon.logonui.MAFAppPassDialog;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.tools.logon.manager.LogonManager.LogonManagerException;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.request.HttpsTrustManager.HttpsClientCertInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Facade for the logon UI 
 *
 */
public class LogonUIFacade {

	private static final String LOG_TAG = "LOGONUI_FACADE";
	private LogonManager logonManager = null;
	private Context context;
	private LogonView logonView;
	private LogonListener logonListener;
	private Activity logonPassChangeActivity;
	private Map<SharedPreferenceKeys, String> defaults = new HashMap<SharedPreferenceKeys, String>();

	private LogonUIFacade() {
		logonManager = LogonManager.getInstance();
	}

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
	 * makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		public static final LogonUIFacade INSTANCE = new LogonUIFacade();
	}

	public static LogonUIFacade getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public void registerCertificateProvider(CertificateProvider certProv) {
		if (logonManager != null) {
			logonManager.registerCertificateProvider(certProv);
		}
	}

	/**
	 * Returns the context passed to init only when it is an Activity, and null otherwise
	 * (including before init).
	 */
	public Context getActivityContext() {
		Context retVal = null;
		if (context instanceof Activity) {
			retVal = this.context;
		}
		return retVal ;
	}

	/**
	 * Initialize logon UI
	 * 
	 * @param listener
	 *            logon listener
	 * @param c
	 *            Logon context
	 * @param appID
	 *            application id
	 */
	public void init(LogonListener listener, Context c, String appID) {

		MAFLogger.i(LOG_TAG, "initialization started");
		this.logonListener = listener;
		this.context = c;
		try {
			logonManager.init(listener, c, appID);
		} catch (LogonManagerException e) {
			// Returning here skips creating the view. logonView keeps its previous value, which is
			// null if init never got this far, so logon() would then return null.
			logonListener.onLogonFinished("Initialization failed", false,logonManager.getLogonContext(this.context));
			return;
		}
		// The view is registered with the manager, and its splash state is chosen, before
		// handleLogon runs.
		logonView = new LogonView(c);
		logonManager.setLogonView(logonView);
		// The splash screen is shown only while the app is not yet registered.
		if (LogonCore.getInstance().isRegistered()) {
			logonView.enableSplashScreen(false);
		} else {
			logonView.enableSplashScreen(true);
		}
		logonManager.handleLogon();
		MAFLogger.i(LOG_TAG, "initialization finished");

	}

	/**
	 * set default values
	 * 
	 * @param keyStr
	 *            @see SharedPreferenceKeys
	 * @param value
	 */
	public void setDefaultValue(String keyStr, String value) {
		// valueOf throws IllegalArgumentException for a name that is not a SharedPreferenceKeys
		// constant.
		SharedPreferenceKeys key = SharedPreferenceKeys.valueOf(keyStr);
		if (key != null) {
			// A later value for the same key replaces the earlier one. Values are only applied
			// when logon() is called.
			defaults.put(key, value);
		}
	}

	/**
	 * use this method to set a different logon listener
	 * 
	 * @param listener
	 */
	public void setLogonListener(LogonListener listener) {
		this.logonListener = listener;
	}
	/**
	 * applies the default values unless Afaria provisioning is complete and returns the logon view
	 */
	public LogonView logon() {
		// Defaults are applied on every call, so values set after init still take effect. Calling
		// equals on the constant treats a null state as not provisioned.
		AfariaStatus aState = logonManager.getLogonContext(context).getAfariaState();

		if (!AfariaStatus.kAfariaStatusProvisionComplete.equals(aState)) {
			logonManager.applyDefaults(defaults);
		}
		
		return logonView;
	}

	/**
	 * call the logon manager to delete a user
	 */
	public void deleteUser() {
		try {
			// A logout failure is only logged. The listener below is still told that the user was
			// deleted.
			LogonManager.getInstance().resolveLogout();
		} catch (LogonManagerException e) {
			MAFLogger.e(LOG_TAG, e.getMessage());
		}
		// logonListener must be set through init or setLogonListener before this call.
		logonListener.onUserDeleted();
		MAFLogger.i(LOG_TAG, "user deleted");
	}

	/**
	 * call logon core interface to lock secure store
	 */
	public void lockSecureStore() {
		try {
			LogonCore.getInstance().lockStore();
		} catch (LogonCoreException e) {
			MAFLogger.e(LOG_TAG, "locking secure store failed: " + e.getLocalizedMessage());
		}	
	}
	
	/**
	 * Request application passcode from user in order to change it
	 * 
	 * @param c
	 *            context used for the dialog if no passcode change activity is set
	 */
	public void changeSecureStorePassword(Context c, boolean pwChange) {

		// With alwaysoff no dialog is shown and no callback fires.
		DVType dtype = LogonCore.getInstance().getLogonContext().getDVType();

		if (!DVType.alwaysoff.equals(dtype)) {
			// An activity remembered by showPasscodeChangeScreen takes precedence over c, and it
			// stays in use for later calls.
			Context createContext = (logonPassChangeActivity != null ? logonPassChangeActivity
					: c);
			MAFAppPassDialog mafAppPassDialog = new MAFAppPassDialog(
					createContext, logonManager, dtype, pwChange);
			mafAppPassDialog.show();
		}
	}

	public void changeBackendPassword(Context c) {
		BackendPassChangeDialog bpcd = new BackendPassChangeDialog(c,
				logonListener);
		bpcd.show();
	}
	
	/**
	 * Update application settings
	 * 
	 * @param c
	 */
	public void updateApplicationSettings(Context c) {
		LogonCore.getInstance().updateApplicationSettings();
	}
	
	public View getRegistrationInfo(Context c) {

		LogonDataView logonDataView = new LogonDataView(c,
				logonManager.getLogonContext(c));
		return logonDataView;

	}
	
	/**
	 * Get the client certificate info
	 * @param appID the application id
	 * @return the client certificate info
	 * @throws LogonCoreException
	 */
	public static  HttpsClientCertInfo getClientCertInfo(String appID) throws LogonCoreException {
		return LogonCore.getClientCertInfo(appID);
	}
	
	public String getObjectFromSecureStoreFromKey(String secureStoreKey) {
		// Returns "" when the store read throws, so a failed read looks like a stored empty
		// string.
		String value = "";
		
		try {
			value = LogonCore.getInstance().getObjectFromStore(secureStoreKey);
		} catch (LogonCoreException e) {
			MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
		}
		
		return value;
	}
	
	public LogonState getLogonState() {
		return getLogonCore().getLogonState();
	}
	public LogonCore getLogonCore(){
		return LogonCore.getInstance();
	}
	
	/**
	 * check if the DV type is either defaulton or defaultoff
	 */
	public boolean isPasscodeChangable() {
		// Only defaulton and defaultoff allow a change; alwayson and alwaysoff do not.
		return DVType.defaultoff.equals(LogonCore.getInstance()
				.getLogonContext().getDVType())
				|| DVType.defaulton.equals(LogonCore.getInstance().getLogonContext().getDVType());		
	}
	
	public boolean isPasscodeSet(){
		return LogonManager.getInstance().getPasscodeState();
	}
	
	/**
	 * Method to launch demo mode: marks the connection as demo mode and
	 * reports the logon as finished
	 *
	 */
	public void startDemoMode() {
		// Uses the context from init. Demo mode reports the logon with an empty message and
		// isInitSucc false.
		LogonContext lgc = this.logonManager.getLogonContext(this.context);
		lgc.getLogonConnection().setDemoMode(true);
		this.logonListener.onLogonFinished("", false, lgc);
	}

	/**
	 * Method to check whether we are sitting on the Splash Screen
	 * 
	 * @return boolean status
	 */
	public boolean isAtSplashScreen(){
		// Requires a successful init, which is what creates logonView.
		return this.logonView.isAtSplashScreen();
	}
	
	/**
	 * Method to enable or disable the Splash screen
	 * @param status
	 */
	public void showSplashScreen(boolean status){
		this.logonView.enableSplashScreen(status);
	}
	
	public View showPasscodeChangeScreen(Activity c) {

		// Stored so that later changeSecureStorePassword calls open their dialog on this activity.
		this.logonPassChangeActivity = c;
		logonView.showPassCodeLockLayout(c);
		return logonView;
	}
	
	/**
	 * call logon manager to refresh the certificate 
	 * @param c
	 */
	public void refreshCertificate(Context c) {
		if (logonManager != null) {
			logonManager.refreshCertificate(c);
		}
	}
}
