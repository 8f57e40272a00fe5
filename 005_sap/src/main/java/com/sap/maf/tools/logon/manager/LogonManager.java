/*
 * Drives app onboarding, vault unlock and logout as a single shared instance that sits between a
 * logon view, an app-supplied LogonListener and the LogonCore engine. init fills a map of field
 * definitions and starts the core, setLogonView supplies the view, and handleLogon either reports
 * an existing logon or hands the context to the view. The view calls back through
 * LogonContextListener methods, and onLogonContextUpdated moves resolution to a background thread
 * where internalResolveLogonContext registers, unlocks the vault or deregisters, depending on the
 * context flags. That worker thread blocks on this object's monitor whenever it needs user input
 * or an SSO passcode, and the UI-side callbacks wake it; certificate requests block the same way
 * on a MyCertificateProviderListener. Core callbacks such as registrationFinished then create and
 * configure the secure store, persist auth configs, and report success or a mapped error text to
 * the app's listener.
 */
package com.sap.maf.tools.logon.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.widget.EditText;
import android.widget.Toast;

import com.sap.maf.tools.logon.configurator.LogonConfigurationVisitor;
import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.reg.AppSettings.SETTINGS_VERSION;
import com.sap.maf.tools.logon.core.reg.IMOChannelReflection;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.tools.logon.logonui.LogonView;
import com.sap.maf.tools.logon.logonui.SSOPasscodeEntryDialog;
import com.sap.maf.tools.logon.logonui.api.CertificateProvider;
import com.sap.maf.tools.logon.logonui.api.CertificateProviderException;
import com.sap.maf.tools.logon.logonui.api.CertificateProviderListener;
import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.tools.logon.logonui.api.MAFLogonUISupportabilitySettings;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;
import com.sap.maf.uicontrols.view.MAFToast;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;
import com.sap.mobile.lib.clientHubSLL.ClientHubException;
import com.sap.smp.client.mobileplace.AuthConfig;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.X509KeyManager;

/**
 * Logon manager to interact with Logon UI.
 * 
 * For handling logon process it is necessary to implement {@link LogonListener} which is called when the onboarding
 * next screen is necessary.
 * 
 * Call init method to initialize LogonManager, then call handleLogon method to start onboarding.
 * 
 * The Singleton pattern is used for implementation.
 * 
 */
public class LogonManager implements LogonCoreListener, LogonContextListener {

	private static final String LOG_TAG = "LOGON_MANAGER";

	/**
	 * These codes travel as LogonManagerException error codes and are looked up in errorStringMap
	 * by onLogonFailed. ERROR_UNDEFINED_UI_FIELD, ERROR_INVALID_VAULT_PASSWORD,
	 * ERROR_UNLOCK_VAULT, ERROR_REMOVE_VAULT and ERROR_SSO_PASS_UNEXPECTED have no entry there, so
	 * they end in the general "Registration failed!" text plus the exception message.
	 */
	private static final String ERROR_UNDEFINED_UI_FIELD = "ERROR_UNDEFINED_UI_FIELD";
	private static final String ERROR_IN_LOGON_FIELDS = "ERROR_IN_LOGON_FIELDS";
	private static final String ERROR_INVALID_VAULT_PASSWORD = "ERROR_INVALID_VAULT_PASSWORD";
	private static final String ERROR_PASSCODE_TIMEOUT = "PASSCODE_TIMEOUT";
	private static final String ERROR_UNLOCK_VAULT = "ERROR_UNLOCK_VAULT";
	private static final String ERROR_REMOVE_VAULT = "ERROR_REMOVE_VAULT";
	private static final String ERROR_INVALID_SSO_PASSCODE = "ERROR_INVALID_SSO_PASSCODE";
	private static final String ERROR_SSO_PASS_USER_CANCELLED_OPERATION = "ERROR_SSO_PASS_USER_CANCELLED_OPERATION";
	private static final String ERROR_SSO_PASS_USER_FORGOT = "ERROR_SSO_PASS_USER_FORGOT";
	private static final String ERROR_SSO_PASS_UNEXPECTED = "ERROR_SSO_PASS_UNEXPECTED";

	private static final String ERROR_AFARIA_CLIENT_NOT_AVAILABLE = "ERROR_AFARIA_CLIENT_NOT_AVAILABLE";

	/**
	 * Accepts dot-separated labels of letters and digits, where a hyphen may appear inside a label
	 * but not at either end; a scheme, a port, a path or a slash all fail. For example, "ab-c.d1"
	 * matches, while "-ab.c" and "ab.c/" do not.
	 */
	private static final String REGEXP_SERVER_URL = "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$"; // <host name>
	/**
	 * The alternatives are grouped by digit count and none starts with zero, so "0" and "080" are
	 * rejected. Five-digit values are limited by the last alternatives: "65535" matches through
	 * 6553[0-6], while "65540" matches none of them.
	 */
	private static final String REGEXP_SERVER_PORT = "^([1-9]|[1-9][0-9]|[1-9][0-9][0-9]|[1-9][0-9][0-9][0-9]|[1-5][0-9][0-9][0-9][0-9]|6[0-4][0-9][0-9][0-9]|65[0-4][0-9][0-9]|655[0-2][0-9]|6553[0-6])$"; // <integer 1-65536>
	/**
	 * Allows an optional leading slash, then one or more allowed characters, each optionally
	 * followed by a slash, then an optional "?" and query characters. For example, "/a/b?x=1"
	 * matches.
	 */
	private static final String REGEXP_URL_SUFFIX = "^[/]?([a-zA-Z0-9\\$;:@&\\-\\+!\\*'\\(\\),_=%\\.][/]?)+[\\?]?([a-zA-Z0-9\\$;:@&\\-\\+!\\*'\\(\\),_=%\\.])*"; // <Path abs> 

	/**
	 * isAfariaAvailable asks the PackageManager for this package name to decide whether the
	 * provisioning client is installed.
	 */
	private static final String AFARIA_PACKAGE_NAME = "com.Android.Afaria";
	/**
	 * persistAuthConfigs stores the i-th config under this prefix plus i, for example
	 * "AUTH_CONF_0" and "AUTH_CONF_1". getAuthConfigs reads the keys back from index 0 until one
	 * returns null.
	 */
	private static final String AUTH_CONF_KEY = "AUTH_CONF_";

	/**
	 * Used to turn int error codes into strings by concatenation, and to blank credential fields
	 * after registration.
	 */
	private static final String EMPTY = "";

	/**
	 * Assigned only in init, so every log call that goes through the supportability branch depends
	 * on init having run.
	 */
	private ClientLogger smpLogger;
	/**
	 * Static and set by registerCertificateProvider; null means no provider, and every use checks
	 * it first.
	 */
	private static CertificateProvider certProv;
	/**
	 * Null until setAuthConfigs or the lazy load in getAuthConfigs. internalResolveLogonContext
	 * visits these configs, and persistAuthConfigs writes them into the secure store.
	 */
	private List<AuthConfig> authConfs;

	/**
	 * Guarded by this object's monitor: resolveLogonContext resets it to false before waiting for
	 * the SSO passcode, and notifyManager sets it to true.
	 */
	private boolean mcimReady = false;

	// Default constants
	private final int passcodeScreenTimeout = 15 * 60 * 1000; // 15 min * 60 *
																// 1000 millisec

	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Copied from the logon context at the start of each resolveLogonContext, so doIMOVault sees
	 * the current value when it decides whether to run the HTTPS procedure.
	 */
	private boolean isHttpsConnection = false;
	/**
	 * Several methods cast this to Activity to post work with runOnUiThread, so those paths need
	 * init to have received an Activity.
	 */
	private Context ctx;

	/**
	 * The current logon context, replaced by handleLogon, resolveLogonContext, resolveLogout and
	 * registrationFinished. The timeout runnable, onPasswordGiven, setVaultPassword and
	 * applyDefaults read it.
	 */
	private LogonContext lgCtx;

	/**
	 * Stays null when the reflective construction in init fails; only the IMO vault path uses it.
	 */
	private IMOChannelReflection imoChannel;
	/**
	 * The core singleton. The constructor registers this manager as its listener, so core
	 * callbacks such as registrationFinished arrive here.
	 */
	private final LogonCore lgCore;

	private String appId;
	private LogonListener logonListener = null;

	private LogonView logonView = null;

	/**
	 * Handshake flag guarded by this monitor: each on...Input method sets it to false and waits,
	 * and onPasswordGiven sets it to true and calls notifyAll.
	 */
	private boolean userInputReceived = false;
	/**
	 * Consulted by onLogonFailed only when the error code parses as an integer. HTTP statuses such
	 * as 401 share this map with the numeric library codes.
	 */
	private static Map<Integer, String> errorIntMap = new HashMap<Integer, String>();
	/**
	 * Consulted by onLogonFailed for non-numeric codes and by onSecureStorePasswordChanged for its
	 * error strings.
	 */
	private static Map<String, String> errorStringMap = new HashMap<String, String>();
	

	/**
	 * Only held and handed out here; the setter replaces the whole map reference.
	 */
	private Map<SharedPreferenceKeys, Boolean> fieldVisibility = new HashMap<SharedPreferenceKeys, Boolean>();
	

	/**
	 * Set by onLogonFailed when a 401 arrives while stored client hub credentials exist. When it
	 * is set, the next onPasswordGiven starts a new registration instead of waking a waiting
	 * thread.
	 */
	private boolean secondAttempt = false;

	static {
		// IMO error codes
		errorIntMap.put(22, "Can not register. URL is not permitted!");
		errorIntMap.put(-1, "Registration failed: no server response!");
		errorIntMap.put(-3, "IMO library isn't found!");
		errorIntMap.put(70003, "Registration failed: unknown error!");
		errorIntMap.put(70004, "No registration listener!");
		errorIntMap.put(70009, "No CAPTCHA listener!");
		errorIntMap.put(80001, "Http error!");
		errorIntMap.put(80002, "Parser error!");
		errorIntMap.put(80003, "Host is unreachable!");
		errorIntMap.put(80004, "User authentication error!");

		errorIntMap.put(400, "Http error: Bad request!");
		errorIntMap.put(401, "Http error: Unauthorized!");
		errorIntMap.put(403, "Http error: Forbidden!");
		errorIntMap.put(404, "Http error: Not found!");

		errorStringMap.put(ERROR_IN_LOGON_FIELDS, "At least one of the input fields contains invalid data!");
		errorStringMap.put(ERROR_PASSCODE_TIMEOUT, "Timeout has expired on App Passcode input!");
		errorStringMap.put(ERROR_INVALID_SSO_PASSCODE, "Invalid SSO Passcode!");
		errorStringMap.put(ERROR_SSO_PASS_USER_CANCELLED_OPERATION, "User cancelled the SSO Passcode entry operation!");
		errorStringMap.put(ERROR_SSO_PASS_USER_FORGOT, "User forgot the SSO Passcode!");

		errorStringMap.put(ERROR_AFARIA_CLIENT_NOT_AVAILABLE, "Afaria client is not available!");

		// These two keys are matched against the error argument of onSecureStorePasswordChanged,
		// not against registration errors.
		errorStringMap.put("ERROR_APP_PASS_INVALID_CREDENTIALS", "Invalid credentials for App Passcode change");
		errorStringMap.put("ERROR_APP_PASS_USER_CANCELLED_OPERATION", "User cancelled the App Passcode change operation");
	}

	/**
	 * Runs once, on the first getInstance call. It binds this instance to the core as its listener
	 * before any other method can run.
	 */
	private LogonManager() {
		this.lgCore = LogonCore.getInstance();
		this.lgCore.setLogonCoreListener(this);
	}

	/**
	 * Requires init and setLogonView to have been called first. It reads a fresh context from the
	 * core, reports an already opened session straight to the listener without showing any UI, and
	 * otherwise lets the view drive the flow.
	 */
	public void handleLogon() {
		this.lgCtx = getInstance().getLogonContext(ctx);
		if (this.lgCtx.isUserLoggedOn()) {
			this.logonListener.onLogonFinished("User is logged on!", true, this.lgCtx);
			return;
		}
		this.logonView.resolveLogonContext(this.lgCtx, this, ctx);
	}

	/**
	 * The JVM initializes this holder class once, on first access, so only one manager is ever
	 * built, even when callers run concurrently.
	 */
	private static class SingletonHolder {
		public static final LogonManager INSTANCE = new LogonManager();
	}

	public static LogonManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/* Supported and mandatory registration fields */
	private final Map<String, LogonField> supFields = new HashMap<String, LogonField>();
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
	 * first getInstance call must happen on a thread that has a Looper; the timeout runnable later
	 * runs on that thread.
	 */
	private final Handler timeOutHandler = new Handler();
	/**
	 * registrationFinished posts this runnable 15 minutes after a successful registration and
	 * removes it once the store has been created. If it fires, the registration is undone and the
	 * listener is told the passcode input timed out.
	 */
	private final Runnable timeOutRunnable = new Runnable() {

		@Override
		public void run() {
			// With the logout flag set, internalResolveLogonContext always takes the deregister
			// branch.
			lgCtx.setAtLogout(true);
			try {
				LogonManager.this.internalResolveLogonContext(lgCtx);
			} catch (LogonManagerException e) {
				String resolveFailMsg = "Failed to resolve logon context!";
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, resolveFailMsg);
				else
					smpLogger.logError(resolveFailMsg);
			}
			String timeoutMsg = "Calling onLogonFailed with timeout.";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, timeoutMsg);
			else
				smpLogger.logInfo(timeoutMsg);
			// ERROR_PASSCODE_TIMEOUT is non-numeric, so onLogonFailed maps it through
			// errorStringMap to the timeout text.
			onLogonFailed(lgCtx, ERROR_PASSCODE_TIMEOUT,
					new LogonManagerException(ERROR_PASSCODE_TIMEOUT, "Timeout has expired on passcode input."));
		}
	};

	/**
	 * Set up manager, create all supported and mandatory input fields for registration.
	 * 
	 * @param listener
	 *            LogonListener
	 * @param context
	 *            application context used by the manager
	 * @param aAppId
	 *            Application ID
	 * @throws LogonManagerException
	 */
	public void init(LogonListener listener, Context context, String aAppId) throws LogonManagerException {
		// The context and app id are kept for the manager's whole life; the app id is written into
		// the core context before each registration.
		ctx = context;
		appId = aAppId;

		this.logonListener = listener;

		// The logger is obtained before the first log call below, because the supportability
		// branch writes through it.
		smpLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.logonui");
		String msg = "Initialization of input fields";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, msg);
		else
			smpLogger.logInfo(msg);
		// Supported registration fields (the boolean flag marks mandatory ones)

		supFields.put("SUP_SERVER_URL", new DefaultLogonField(
				"SUP_SERVER_URL", true, REGEXP_SERVER_URL, 2048));
		// Each regex constant is passed as the third argument of its field; a second init replaces
		// every entry, since the keys repeat.
		supFields.put("ENDPOINTUSER",
				new DefaultLogonField("ENDPOINTUSER", true, null, 512));
		supFields.put("ENDPOINTPASSWORD",
				new DefaultLogonField("ENDPOINTPASSWORD", true, null, 255));

		supFields.put("AFARIAUSER",
				new DefaultLogonField("AFARIAUSER", false, null, 512));
		supFields.put("AFARIAPASSWORD",
				new DefaultLogonField("AFARIAPASSWORD", false, null, 255));

		supFields.put("USERNAME",
				new DefaultLogonField("USERNAME", false, null, 128));
		supFields.put("ACTIVATIONCODE",
				new DefaultLogonField("ACTIVATIONCODE", false, null, 10));
		supFields.put("GENERAL_VAULT_PASSWORD", new DefaultLogonField(
				"GENERAL_VAULT_PASSWORD", false, null, 255));

		supFields.put("SUP_SERVER_PORT", new DefaultLogonField(
				"SUP_SERVER_PORT", true, REGEXP_SERVER_PORT, 5));
		supFields.put("SUP_SERVER_FARMID", new DefaultLogonField(
				"SUP_SERVER_FARMID", false, null, 255));
		supFields.put("SECURITYCONFIG", new DefaultLogonField(
				"SECURITYCONFIG", false, null, 255));
		supFields.put("URL_SUFFIX", new DefaultLogonField(
				"URL_SUFFIX", false, REGEXP_URL_SUFFIX, 2048));
		supFields.put("MCIMPASSCODE", new DefaultLogonField(
				"MCIMPASSCODE", false, null, 255));
		supFields.put("GATEWAYCLIENT", new DefaultLogonField(
				"GATEWAYCLIENT", false, null, 128));
		supFields.put("DOMAIN", new DefaultLogonField(
				"DOMAIN", false, null, 128));
		supFields.put("SUP_PINGPATH", new DefaultLogonField(
				"SUP_PINGPATH", false, REGEXP_URL_SUFFIX, 2048));

		try {
			// The IMO channel is loaded through reflection. When the class is missing this is
			// logged only at info level, and imoChannel stays null.
			imoChannel = new IMOChannelReflection();
		} catch (ClassNotFoundException e) {
			String libraryMissingMsg = e.getLocalizedMessage() + " library is missing.";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, libraryMissingMsg);
			else
				smpLogger.logInfo(libraryMissingMsg);
		} catch (InstantiationException e) {
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());
		}

		// The core is started last, after the field map exists, because core callbacks build
		// contexts from these fields.
		lgCore.init(context, aAppId);
	}

	/**
	 * @throws LogonManagerException
	 *             with code ERROR_UNLOCK_VAULT if locking failed
	 */
	public void lockVault() throws LogonManagerException {
		// Wraps the core failure in ERROR_UNLOCK_VAULT, keeping the core exception as the cause.
		try {
			lgCore.lockStore();
		} catch (LogonCoreException e) {
			throw new LogonManagerException(ERROR_UNLOCK_VAULT, "Vault couldn't be locked!", e);
		}
	}

	public void setPasscodeState(boolean passcodeState) {
		// commit writes synchronously, so getPasscodeState sees the new value as soon as this
		// returns.
		SharedPreferences prefs = ctx.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
		Editor pEditor = prefs.edit();
		pEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), passcodeState);
		pEditor.commit();
	}

	public boolean getPasscodeState() {

		// Defaults to true. On the first read the default is also written, so later reads find a
		// stored value.
		boolean pState = true;
		SharedPreferences prefs = ctx.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
		if (prefs.contains(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString()))
			pState = prefs.getBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), true);
		else {
			SharedPreferences.Editor pEditor = prefs.edit();
			pEditor.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), pState);
			pEditor.commit();
		}
		return pState;
	}

	public void resolveLogonContextAsync(final LogonContext logonContext, final LogonContextListener logonContextListener) {
		// forceAsync only moves the listener callbacks onto the thread pool; the resolution itself
		// still runs, and may block, on the calling thread.
		resolveLogonContext(logonContext, logonContextListener, true);
	}
	
	/**
	 * Provides method to process the given {@link LogonContext}. 
	 * When process is done the result is passed to provided {@link LogonContextListener}.
	 * 
	 * @param logonContext LogonContext which is computed
	 * @param logonContextListener LogonContextListener by which result is passed
	 * @throws IllegalArgumentException when null is given at least one of method arguments
	 */
	private void resolveLogonContext(final LogonContext logonContext,
			final LogonContextListener logonContextListener, final boolean forceAsync) {
		
		String startMsg = "start onboarding process";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, startMsg);
		else
			smpLogger.logInfo(startMsg);

		// The arguments are checked after the start message is logged, so a null argument still
		// leaves that log entry.
		if (logonContext == null)
			throw new IllegalArgumentException("LogonContext must not be null");
		if (logonContextListener == null)
			throw new IllegalArgumentException("LogonContextListener must not be null");
		// The HTTPS flag is captured before resolving so that doIMOVault, reached inside the
		// resolve below, sees the value for this context.
		isHttpsConnection = logonContext.isServerHttps();
		try {
			this.lgCtx = logonContext;
			this.lgCtx.setApplicationContext(ctx);

			String internalResolveMsg = "internal resolve started";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, internalResolveMsg);
			else
				smpLogger.logInfo(internalResolveMsg);
			// This call may block on this object's monitor waiting for UI input that is posted to
			// the UI thread, so it must not run on the UI thread. Its exceptions are caught below
			// and reported to the listener.
			internalResolveLogonContext(logonContext);

			// After a logout the listener receives a new context rebuilt from the core, carrying a
			// logout connection, through onLogonCanceled. When neither the logout nor the
			// vault-screen flag is set, nothing is reported here, and the outcome of a
			// registration arrives later through registrationFinished.
			if (logonContext.isAtLogout()){

				final LogonContext emptyLogonContext = this.getLogonContext(null);
				
				emptyLogonContext.setLogonConnection(LogonConnection.getInstanceOnLogout());
								
				if (forceAsync) {
					
					threadPool.execute(new Runnable() {

						@Override
						public void run() {
							logonContextListener.onLogonCanceled(emptyLogonContext);
						}

					});

				} else {
					
					logonContextListener.onLogonCanceled(emptyLogonContext);
				}
				
			} else if (logonContext.isAtVaultScreen()) {

				// True when the core reports an invalid SSO pin.
				boolean ssoExpired =  MCIMStatus.mcimInvalidPin.equals(LogonCore.getInstance()
						.getLogonContext().getMCIMState());
				// True only when the client hub library is present and available, no SSO pin is
				// stored yet, and the SSO step was not skipped.
				boolean mcimInstalled = ClientHubAccessHelper.getInstance()
						.isLibrary()
						&& ClientHub.getInstance().isAvailable()
						&& this.lgCore.getLogonContext().getSSOPin() == null
						&& !MCIMStatus.mcimSkipped.equals(this.lgCore
								.getLogonContext().getMCIMState());
				
				// The SSO dialog is requested on a pool thread while this thread blocks in the
				// loop below, until notifyManager runs.
				if (mcimInstalled || (ssoExpired && !MCIMStatus.mcimSkipped.equals(this.lgCore
						.getLogonContext().getMCIMState()))) {

					threadPool.execute(new Runnable() {

						@Override
						public void run() {

							logonContextListener.onSSOPinExpired();

						}

					});

					// Wait until notifyManager() is called after the SSO passcode entry
					synchronized (this) {

						// The flag is reset before waiting so that an earlier notifyManager cannot
						// satisfy this wait. The loop also absorbs spurious wakeups, and an
						// interrupt is only logged before the thread waits again.
						this.mcimReady = false;

						while (!mcimReady) {

							try {

								this.wait();

							} catch (InterruptedException e) {

								String interruptMsg = "Manager is interrupted!";
								if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
									MAFLogger.e(LOG_TAG, interruptMsg);
								else
									smpLogger.logError(interruptMsg);
							}
						}

					}

					// The MCIM state produced by the passcode entry is saved, so it survives a
					// restart.
					SharedPreferences prefs = ctx.getSharedPreferences(
							"MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
					Editor pEditor = prefs.edit();

					pEditor.putString(SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS
							.toString(), this.lgCore.getLogonContext().getMCIMState()
							.toString());
					pEditor.commit();

					final MCIMStatus status = this.lgCore.getLogonContext().getMCIMState();
					
					// Only these three states let the flow continue without error.
					if (MCIMStatus.mcimValidPin.equals(status) 
							|| MCIMStatus.mcimProvisionComplete.equals(status)
							|| MCIMStatus.mcimProvisionedLogonData.equals(status)) {

						String mcimCorrectMsg = "MCIM pin is correct";
						if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.i(LOG_TAG, mcimCorrectMsg);
						} else {
							smpLogger.logInfo(mcimCorrectMsg);
						}

					} else {

						// The checks run in this order: an invalid pin first, then a cancelled
						// dialog, then any state other than skipped, which counts as forgotten or
						// unexpected. A skipped state tells the core to skip the passcode, and the
						// flow goes on to finish the logon.
						if (MCIMStatus.mcimInvalidPin.equals(status)) {

							throw new LogonManagerException(ERROR_INVALID_SSO_PASSCODE, "invalid pin");

						} else if (SSOPasscodeEntryDialog.isCanceled()) {

							throw new LogonManagerException(ERROR_SSO_PASS_USER_CANCELLED_OPERATION, "user canceled operation");

						} else if (!MCIMStatus.mcimSkipped.equals(status)) {

							if (SSOPasscodeEntryDialog.isForgot()) {
								
								throw new LogonManagerException(ERROR_SSO_PASS_USER_FORGOT, "user forgot sso pin");

							} else {

								throw new LogonManagerException(ERROR_SSO_PASS_UNEXPECTED, "unexpected error");
							}

						} else {

							this.lgCore.skipSSOPasscode();

						}

					}
					
				}
				
				// Reached on the vault-screen path once the vault is unlocked and any SSO check
				// has passed.
				if (forceAsync) {

					threadPool.execute(new Runnable() {

						@Override
						public void run() {

							logonContextListener.onLogonFinished(logonContext);

						}
					});

				} else {

					logonContextListener.onLogonFinished(logonContext);

				}

			}
			
		} catch (final DataVaultException e) {
			// The exception message itself is passed on as the error code.
			String msg = "Vault password error!";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, msg, e);
			else
				smpLogger.logError(msg);
			
			if (forceAsync) {

				threadPool.execute(new Runnable() {

					@Override
					public void run() {

						logonContextListener.onLogonFailed(logonContext, e.getMessage(), e);

					}
				});

			} else {
				logonContextListener.onLogonFailed(logonContext, e.getMessage(), e);
			}
			
		} catch (final LogonManagerException e) {
			// The log text combines the exception message with its cause's message, when there is
			// a cause.
			String msg = "Calling onLogonFailed, ";
			if (e != null) {
				msg = msg + e.getMessage();
				if (e.getCause() != null)
					msg = msg + ", " + e.getCause().getMessage();

				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.i(LOG_TAG, msg);
				else
					smpLogger.logInfo(msg);

				if (forceAsync) {

					threadPool.execute(new Runnable() {

						@Override
						public void run() {

							logonContextListener.onLogonFailed(logonContext, e.getErrorCode(), e);

						}

					});

				} else {

					// The listener receives the exception's error code, for example
					// ERROR_IN_LOGON_FIELDS, not its message.
					logonContextListener.onLogonFailed(logonContext, e.getErrorCode(), e);
				}

			}
		} catch (final LogonCoreException lce) {
			
			// A LogonCoreException is logged and reported to the listener as a failed logon.
			String msg = "Failed to validate SSO Pincode from MCIM!";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, msg);
			else
				smpLogger.logError(msg);

			if (forceAsync) {
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						// Reported under ERROR_SSO_PASS_UNEXPECTED, which has no errorStringMap
						// entry, so onLogonFailed shows the general text.
						logonContextListener.onLogonFailed(logonContext, ERROR_SSO_PASS_UNEXPECTED, lce);
					}
				});
			} else {
				logonContextListener.onLogonFailed(logonContext, ERROR_SSO_PASS_UNEXPECTED, lce);
			}
		}

	}

	/**
	 * Falls back to a context read from the core when none is held, then deregisters, removes the
	 * store and deletes any stored certificate.
	 */
	public void resolveLogout() throws LogonManagerException {

		if (this.lgCtx == null) {
			this.lgCtx = getLogonContextFromCore(ctx);
		}

		if (this.lgCtx != null) {
			this.lgCtx.setAtLogout(true);

			// With the logout flag set, internalResolveLogonContext takes the deregister branch.
			this.internalResolveLogonContext(this.lgCtx);

		}

		try {
			this.lgCore.removeStore();
			if (certProv != null)
				certProv.deleteStoredCertificate();
		} catch (LogonCoreException e) {
			// If the store cannot be removed, this exception leaves before the flags below are
			// cleared. A certificate deletion failure, by contrast, is only logged.
			throw new LogonManagerException(ERROR_REMOVE_VAULT, "Vault couldn't be removed!", e);
		} catch (CertificateProviderException e) {
			String msg = "Delete stored certificate error!";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, msg, e);
			else
				smpLogger.logError(msg);
		}

		// Clearing the three flags returns the context to its initial state, ready for a new
		// onboarding.
		if (this.lgCtx != null) {
			this.lgCtx.setAtLogout(false);
			this.lgCtx.setAtVaultScreen(false);
			this.lgCtx.setAtPasscodeInput(false);
		}
	}

	/**
	 * Unlocks the store with the entered password. If the unlock fails and the store no longer
	 * exists, the IMO user is deleted and the flow continues. It then optionally runs the HTTPS
	 * procedure and starts the IMO client, where reflection errors are only logged.
	 */
	private void doIMOVault(LogonContext logonContext) throws LogonManagerException {
		String unlockStartMsg = "Unlock DataVault process started";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, unlockStartMsg);
		else
			smpLogger.logInfo(unlockStartMsg);

		// Throws ERROR_UNDEFINED_UI_FIELD or ERROR_IN_LOGON_FIELDS before any unlock attempt.
		checkFieldValues(logonContext, "GENERAL_VAULT_PASSWORD");

		try {
			String pwd = logonContext.getLogonField("GENERAL_VAULT_PASSWORD")
					.getStrValue();
			this.lgCore.unlockStore(pwd);
			String unlockDoneMsg = "DataVault successfully unlocked";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, unlockDoneMsg);
			else
				smpLogger.logInfo(unlockDoneMsg);
		} catch (LogonCoreException lex) {

			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, lex.getMessage(), lex);
			else
				smpLogger.logError(lex.getMessage(), lex);

			// A store that still exists means the password was wrong. A missing store falls
			// through to resetting the IMO user without throwing.
			if (this.lgCore.isStoreAvailable()) {

				throw new LogonManagerException(ERROR_INVALID_VAULT_PASSWORD, "Invalid vault password", lex);

			} else {

				// Reset IMO Credentials
				try {

					this.imoChannel.deleteIMOUser();

				} catch (IllegalArgumentException e) {

					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					else
						smpLogger.logError(e.getLocalizedMessage());
				}

			}
		}

		if (isHttpsConnection) {

			try {

				this.imoChannel.httpsProcedure(this);

			} catch (IllegalArgumentException e) {

				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				else
					smpLogger.logError(e.getLocalizedMessage());
			}

		}

		try {

			this.imoChannel.startClient();

		} catch (IllegalArgumentException e) {

			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());

		} catch (IllegalAccessException e) {

			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());

		} catch (InvocationTargetException e) {

			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());

		}
	}

	/**
	 * Unlocks the store for the REST channel and records specific core codes in the LogonView's
	 * static flags. Every failure ends in ERROR_INVALID_VAULT_PASSWORD.
	 */
	private void doRESTVault(LogonContext logonContext) throws LogonManagerException {
		String unlockStartMsg = "Unlock DataVault process started";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, unlockStartMsg);
		else
			smpLogger.logInfo(unlockStartMsg);

		checkFieldValues(logonContext, "GENERAL_VAULT_PASSWORD");

		try {
			String pwd = logonContext.getLogonField("GENERAL_VAULT_PASSWORD")
					.getStrValue();
			boolean pState = logonContext.getPasscodeState();
			// When the passcode is turned off, the store is unlocked with null instead of the
			// field value.
			if (!pState) {
				pwd = null;
			}
			this.lgCore.unlockStore(pwd);
			String unlockDoneMsg = "DataVault successfully unlocked";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, unlockDoneMsg);
			else
				smpLogger.logInfo(unlockDoneMsg);
		} catch (LogonCoreException lex) {
			// Code 57 sets the passcode-expired flag, which setVaultPassword reads to skip its
			// unlock step.
			if (lex.getErrorCode().equals(String.valueOf(57))) {
				LogonView.setPasscodeExpired(true);
			}
			// Codes 50 through 56 set the policy-changed flag, which setVaultPassword also reads.
			// Any other code leaves both flags unchanged.
			if ((50 == Integer.parseInt(lex.getErrorCode())
					|| Integer.parseInt(lex.getErrorCode()) == 56
					|| Integer.parseInt(lex.getErrorCode()) == 52
					|| Integer.parseInt(lex.getErrorCode()) == 54
					|| Integer.parseInt(lex.getErrorCode()) == 55
					|| Integer.parseInt(lex.getErrorCode()) == 53
					|| Integer.parseInt(lex.getErrorCode()) == 51
							)) {
				
				LogonView.setPolicyChanged(true);
			}
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, lex.getMessage(), lex);
			else
				smpLogger.logError(lex.getMessage(), lex);

			// When the store is gone, the context is switched to logout and deregistered before
			// the invalid-password error is thrown.
			if (!this.lgCore.isStoreAvailable()) {
				logonContext.setAtLogout(true);
				internalResolveLogonContext(logonContext);
			}
			throw new LogonManagerException(ERROR_INVALID_VAULT_PASSWORD, "Invalid vault password", lex);
		}
	}

	/**
	 * Used for channels other than IMO and REST. Both failure cases throw
	 * ERROR_INVALID_VAULT_PASSWORD and differ only in the message, depending on whether the store
	 * still exists.
	 */
	private void doVault(LogonContext logonContext) throws LogonManagerException {

		String unlockStartMsg = "Unlock DataVault process started";
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, unlockStartMsg);
		else
			smpLogger.logInfo(unlockStartMsg);

		checkFieldValues(logonContext, "GENERAL_VAULT_PASSWORD");

		try {
			String pwd = logonContext.getLogonField("GENERAL_VAULT_PASSWORD")
					.getStrValue();
			this.lgCore.unlockStore(pwd);
			String unlockDoneMsg = "DataVault successfully unlocked";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, unlockDoneMsg);
			else
				smpLogger.logInfo(unlockDoneMsg);
		} catch (LogonCoreException lex) {
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, lex.getMessage(), lex);
			else
				smpLogger.logError(lex.getMessage(), lex);
			if (this.lgCore.isStoreAvailable()) {

				throw new LogonManagerException(ERROR_INVALID_VAULT_PASSWORD, "Invalid vault password", lex);

			} else {

				throw new LogonManagerException(ERROR_INVALID_VAULT_PASSWORD, "Vault has been deleted.", lex);
			}
		}
	}

	/**
	 * Checks, if all specified field are valid
	 * 
	 * @param logonContext
	 *            LogonContext which is checked
	 * @param fieldIds
	 *            LogonField identifiers which are checked
	 * @throws LogonManagerException
	 */
	private void checkFieldValues(LogonContext logonContext, String... fieldIds) throws LogonManagerException {
		// Fields already marked VALID are skipped. A true return from validateField counts as an
		// error, and once hasErrors is true the || short-circuits, so the remaining fields are not
		// validated.
		boolean hasErrors = false;
		for (String fieldId : fieldIds) {
			LogonField field = logonContext.getLogonField(fieldId);
			if (field == null) {
				// An id that is not in the context fails at once, before later ids are checked.
				throw new LogonManagerException(ERROR_UNDEFINED_UI_FIELD, "Unknown field: " + fieldId);
			}
			if (field.getValidationState().equals(LogonField.ValidationStateEnum.VALID))
				continue;
			hasErrors = hasErrors || field.validateField();
		}
		if (hasErrors) {
			throw new LogonManagerException(ERROR_IN_LOGON_FIELDS, "At least one of the input fields contains invalid data");
		}
	}

	/**
	 * Method performs logon operations - registers user to SUP, accesses DataVault etc.
	 * 
	 * @param logonContext
	 * @throws LogonManagerException
	 */
	private void internalResolveLogonContext(LogonContext logonContext) throws LogonManagerException {

		boolean isCertificateSDKProvider = false;

		// Each auth config is visited with a new visitor bound to the held lgCtx, not to the
		// parameter. The loop stops at the first visitor that returns true, and that result
		// prevents the certificate request further down.
		if (authConfs != null) {

			for (Iterator<AuthConfig> iterator = authConfs.iterator(); iterator.hasNext();) {

				AuthConfig authConf = iterator.next();
				LogonConfigurationVisitor visitor = new LogonConfigurationVisitor(ctx, this.lgCtx, appId, certProv);
				isCertificateSDKProvider = (Boolean) authConf.accept(visitor);

				if (isCertificateSDKProvider) {
					break;
				}
			}

		}

		// Branch choice, by example: not registered and not logging out means register;
		// registered, on the vault screen and not logging out means unlock; logging out always
		// means deregister.
		boolean isLogout = logonContext.isAtLogout();
		boolean isDVScreen = logonContext.isAtVaultScreen();

		boolean isUserRegistered = this.lgCore.isRegistered();
		Channel channel = logonContext.getChannel();

		// A new registration first discards any old store and stored certificate. Failing to
		// remove the store aborts with ERROR_REMOVE_VAULT, while a certificate error is only
		// logged.
		if (!isUserRegistered && !isLogout) {

			try {

				this.lgCore.removeStore();
				if (certProv != null)
					certProv.deleteStoredCertificate();

			} catch (LogonCoreException e) {

				throw new LogonManagerException(ERROR_REMOVE_VAULT, "Vault couldn't be removed!", e);

			} catch (CertificateProviderException e) {

				String msg = "Delete stored certificate error!";
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, msg, e);
				else
					smpLogger.logError(msg, e);
			}

			// MCIM part

			String pin = logonContext.getLogonField("MCIMPASSCODE").getStrValue();
			// The SSO path runs only when the context says MCIM and the step has not been skipped;
			// otherwise the provisioning-state path below runs.
			if (logonContext.isMcim() && logonContext.getMCIMState() != MCIMStatus.mcimSkipped) {

				// With no pin, the failure is reported, the state becomes mcimNoPin and the method
				// returns without registering.
				if (pin == null || pin.length() <= 0) { // Check, if pin provided.

					this.onLogonFailed(logonContext, ERROR_INVALID_SSO_PASSCODE,
							new LogonManagerException(ERROR_INVALID_SSO_PASSCODE, "SSO Passcode null or empty"));
					logonContext.setMCIMState(MCIMStatus.mcimNoPin);
					return;

				} else {

					try {

						// A failure to set the passcode is only logged; the state read back from
						// the core afterwards decides what happens next.
						this.lgCore.setSSOPasscode(pin.toString());

					} catch (LogonCoreException e) {

						if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
							MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
						else
							smpLogger.logError(e.getLocalizedMessage());
					}

					// The parameter is replaced with a context rebuilt from the core, so values
					// provisioned through SSO are the ones used for the register call below.
					logonContext = getLogonContextFromCore(ctx);

					// With provisioned logon data and the certificate policy, the certificate
					// comes from the provider when one exists; otherwise the provisioning client
					// must be installed, or ERROR_AFARIA_CLIENT_NOT_AVAILABLE is thrown. Any other
					// policy asks for credentials. An invalid pin fails and returns, and states
					// not listed here fall through to registration.
					if (logonContext.getMCIMState() == MCIMStatus.mcimProvisionedLogonData) {

						UserCreationPolicy ucPolicy = logonContext.getUserCreationPolicy();

						if (UserCreationPolicy.certificate.equals(ucPolicy)) {

							if (certProv != null) {
								// *** Retrieves the certificate from Certificate Provider ***
								getCertificateFromProvider(certProv);
							} else {
								if (!this.isAfariaAvailable()) {

									throw new LogonManagerException(ERROR_AFARIA_CLIENT_NOT_AVAILABLE, "Afaria is not available");

								} else {

									this.onAfariaCredentialsInput();
								}
							}
						} else {

							this.onIsCredentialsInput();

						}

					} else if (logonContext.getMCIMState() == MCIMStatus.mcimProvisionUnexpectedError
							|| logonContext.getMCIMState() == MCIMStatus.mcimProvisionedCredentials
							|| logonContext.getMCIMState() == MCIMStatus.mcimNoInformation) {

						this.onIsDataAndCredentialsInput();

					} else if (logonContext.getMCIMState() == MCIMStatus.mcimInvalidPin) {

						this.onLogonFailed(logonContext, ERROR_INVALID_SSO_PASSCODE,
								new LogonManagerException(ERROR_INVALID_SSO_PASSCODE, "Invalid SSO Passcode"));
						logonContext.setMCIMState(MCIMStatus.mcimNoPin);
						return;
					}

				}

			} else {

				// Afaria part

				AfariaStatus aState = logonContext.getAfariaState();

				// Provisioning that is already complete is handled before the credential loop,
				// which then does not run.
				if (AfariaStatus.kAfariaStatusProvisionComplete.equals(aState)) {

					this.onAfariaProvisioningComplete(logonContext);
				}

				// Repeats while the core still needs credentials: the entered user and password
				// are pushed to the core, the state is read again, the context is rebuilt and the
				// matching screen is shown. When the credentials screen returns, the loop tries
				// again with the new input.
				while (AfariaStatus.kAfariaStatusCredentialsNeeded.equals(aState)) {

					char[] aUser = this.lgCtx.getLogonField("AFARIAUSER").getCharValue();
					char[] aPwd = this.lgCtx.getLogonField("AFARIAPASSWORD").getCharValue();
					this.lgCore.setAfariaCredentials(String.valueOf(aUser), String.valueOf(aPwd));

					// The state is reread from the core, since setAfariaCredentials is what moves
					// it on.
					aState = this.lgCore.getLogonContext().getAfariaState();

					logonContext = getLogonContextFromCore(ctx);

					switch (aState) {

					case kAfariaStatusProvisionDataNotAvailable:
						this.onIsDataAndCredentialsInput();
						break;
					case kAfariaStatusProvisionComplete:
						this.onAfariaProvisioningComplete(logonContext);
						break;
					case kAfariaStatusCredentialsNeeded:
						this.onAfariaCredentialsInput();
						break;
					default:
						this.onIsDataAndCredentialsInput();
						break;
					}

				}
				
				// The provider is asked for a certificate only when no auth config handled it, the
				// policy is certificate, a provider exists and provisioning is not complete,
				// because onAfariaProvisioningComplete already fetches one in that case.
				if (!isCertificateSDKProvider) {
					// Certificate Provider

					UserCreationPolicy ucPolicy = logonContext.getUserCreationPolicy();

					if (UserCreationPolicy.certificate.equals(ucPolicy) && certProv != null
							&& !AfariaStatus.kAfariaStatusProvisionComplete.equals(aState)) {

						// *** Retrieves the certificate from Certificate Provider ***
						getCertificateFromProvider(certProv);
					}
				}

			}

			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					LogonManager.this.logonView.showProgress(ctx);

				}
			});

			// Progress is posted to the UI thread before the core is given a context built from
			// the fields. The outcome arrives through registrationFinished.
			this.lgCore.register(this.getCoreFromLogonContext(logonContext));

		} else if (isDVScreen && !isLogout) {

			// The channel decides which unlock routine runs; each one throws on failure.
			switch (channel) {

			case IMO:

				doIMOVault(logonContext);

				break;

			case REST:

				doRESTVault(logonContext);

				break;

			default:

				doVault(logonContext);
				break;
			}
			
			// The secrets are cleared only after a successful unlock, because a failed unlock
			// throws before reaching this point.
			logonContext.clearLogonField("GENERAL_VAULT_PASSWORD");
			logonContext.clearLogonField("ENDPOINTUSER");
			logonContext.clearLogonField("ENDPOINTPASSWORD");
			logonContext.clearLogonField("AFARIAUSER");
			logonContext.clearLogonField("AFARIAPASSWORD");
			
		} else if (isLogout) { // deregister user

			// The certificate cleanup that follows a deregistration happens in
			// deregistrationFinished.
			this.lgCore.deregister();

		}

	}

	/**
	 * Blocks until the provider answers. The lock on the callback is taken before getCertificate,
	 * so a notify from another thread cannot happen before wait starts, and the isNotified loop
	 * also covers a callback that completes synchronously.
	 */
	private void getCertificateFromProvider(CertificateProvider provider) throws LogonManagerException {
		MyCertificateProviderListener callback = new MyCertificateProviderListener(ctx);
		synchronized (callback) {

			provider.getCertificate(callback);
			while (!callback.isNotified()) {

				try {

					callback.wait();

				} catch (InterruptedException e) {
					
					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
						MAFLogger.e(LOG_TAG, e.getMessage());
					else
						smpLogger.logError(e.getMessage());
				}
			}
		}

		// The int code becomes a string code: for example, 404 becomes "404", which onLogonFailed
		// later maps to the Not found text when this manager is the listener.
		if (!callback.isSuccess()) {
			
			int eCode = callback.getErrorCode();
			String eMsg = callback.getErrorMsg();
			throw new LogonManagerException(eCode + EMPTY, eMsg);

		}
	}

	/**
	 * Under the certificate policy this waits for the provider's certificate; with no provider,
	 * nothing happens. Under any other policy it asks for credentials only when the endpoint user
	 * is still empty.
	 */
	private void onAfariaProvisioningComplete(LogonContext logonContext) throws LogonManagerException {

		UserCreationPolicy uPolicy = logonContext.getUserCreationPolicy();

		if (UserCreationPolicy.certificate.equals(uPolicy)) {

			// *** Retrieves the certificate from Certificate Provider ***

			if (this.certProv != null) {

				MyCertificateProviderListener callback = new MyCertificateProviderListener(ctx);

				synchronized (callback) {

					this.certProv.getCertificate(callback);
					while (!callback.isNotified()) {
						try {
							// An interrupt here is written to both loggers, unlike the other
							// waits, which choose one.
							callback.wait();
						} catch (InterruptedException e) {
							MAFLogger.e(LOG_TAG, e.getMessage());
							smpLogger.logError(e.getMessage());
						}
					}
				}
				if (!callback.isSuccess()) {
					int eCode = callback.getErrorCode();
					String eMsg = callback.getErrorMsg();
					throw new LogonManagerException((eCode + EMPTY), eMsg);
				}
			}

		} else if (logonContext.getLogonField("ENDPOINTUSER").getStrValue() == null
				|| logonContext.getLogonField("ENDPOINTUSER").getStrValue().length() == 0) {

			// Blocks until onPasswordGiven reports that the credentials were entered.
			this.onIsCredentialsInput();
		}
	}

	/**
	 * Detects whether the provisioning client is installed; PackageManager throws
	 * NameNotFoundException when the package is absent.
	 */
	private boolean isAfariaAvailable() {

		PackageManager pm = ctx.getPackageManager();

		try {

			pm.getPackageInfo(AFARIA_PACKAGE_NAME, PackageManager.GET_META_DATA);

		} catch (NameNotFoundException e) {

			return false;

		}

		return true;
	}

	/**
	 * Method for validating old password and setting new one.
	 * 
	 * @param newPass
	 *            new password
	 * @param oldPass
	 *            old password
	 * @param confPass
	 *            confirm new password
	 * @param logonListener
	 *            listener
	 * @return <code>true</code> if the password was changed, <code>false</code> in other case
	 */
	public boolean setVaultPassword(String newPass, String oldPass, String confPass, LogonContextListener logonListener) {

		// Returns false when the new passcode and its confirmation differ. A null new passcode
		// skips that comparison.
		boolean ret = false;
		if (newPass != null && !newPass.equals(confPass))
			return ret;
		// An empty old passcode (the hidden field when one is created) is passed to the core as null.
		if ("".equals(oldPass))
			oldPass = null;

		// This local variable shadows the field but refers to the same core singleton.
		LogonCore lgCore = LogonCore.getInstance();

		// A closed store is unlocked with the old passcode first, unless the passcode has expired
		// or the policy has changed. In those two cases the change is attempted with the store
		// still closed.
		if (!lgCore.isStoreOpen()) {
			if (!LogonView.isPasscodeExpired() && !LogonView.isPolicyChanged()) {
				try {
					lgCore.unlockStore(oldPass);
				} catch (LogonCoreException e) {
					return false;
				}
				if (!lgCore.isStoreOpen())
					return false;
			}
		}

		// The passcode-enabled state is read from the held context, so a logon context must
		// already be set.
		boolean isPwdOn = lgCtx.getPasscodeState();

		try {

			// Clears both LogonView flags only after the core accepts the change.
			lgCore.changeApplicationPassword(oldPass, newPass, isPwdOn);
			ret = true;
			LogonView.setPasscodeExpired(false);
			LogonView.setPolicyChanged(false);
		} catch (LogonCoreException e) {

			ret = false;
		}

		return ret;
	}

	public void setLogonSharedPreference(Context context, SharedPreferenceKeys key, String value) {
		Editor preferenceEditor = context.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE)
				.edit();
		// This key is stored as a boolean through Boolean.parseBoolean: "TRUE" becomes true, while
		// "yes" or null becomes false. Every other key is stored as a string.
		if (key == SharedPreferenceKeys.PREFERENCE_ID_MOBILEPLACE) {
			preferenceEditor.putBoolean(key.toString(), Boolean.parseBoolean(value));
		}else{
		preferenceEditor.putString(key.toString(), value);
		}
		preferenceEditor.commit();
	}

	public String getLogonSharedPreference(Context context, SharedPreferenceKeys key) {
		SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE",
				Context.MODE_PRIVATE);
		// Returns "defvalue" when the key is missing. Android's getString throws
		// ClassCastException for a key stored as a boolean, such as PREFERENCE_ID_MOBILEPLACE.
		return preferences.getString(key.toString(), "defvalue");
	}

	public boolean getHttpsConnection() {

		return this.isHttpsConnection;
	}

	public void setHttpsConnection(boolean enabled) {

		this.isHttpsConnection = enabled;
	}

	/**
	 * Carries a string error code separately from the message; resolveLogonContext passes that
	 * code to the listener's onLogonFailed.
	 */
	public static class LogonManagerException extends Exception {

		private static final long serialVersionUID = -2239070213732599113L;
		private final String errorCode;

		/**
		 * @return the errorCode
		 */
		public String getErrorCode() {
			return this.errorCode;
		}

		public LogonManagerException(String errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}

		public LogonManagerException(String errorCode, String message, Throwable root) {
			super(message, root);
			this.errorCode = errorCode;
		}

	}



	/**
	 * Returns a LogonContext built from the current core logon context
	 * 
	 * @return LogonContext
	 */
	public LogonContext getLogonContext(Context ctx) {
		// Every call builds a new LogonContext from the core's current state.
		return this.getLogonContextFromCore(ctx);
	}

	private LogonContext getLogonContextFromCore(Context ctx) {
		
		// Copies the core's values into the supFields entries in place, so the map keeps the last
		// values read from the core.
		LogonCoreContext lgcCtx = this.lgCore.getLogonContext();

		LogonConnection logonConnection = new LogonConnection(lgcCtx.getChannel(), lgcCtx.getDVType(),
				lgcCtx.getUserCreationPolicy(),lgcCtx.isMCIM(), lgcCtx.isAfaria(),
				lgcCtx.isHttps());
		try {

			// Credentials are copied only when both the user and the password are present;
			// otherwise the previous field values stay. A LogonCoreException skips the rest of
			// this block.
			if (lgcCtx.getBackendUser() != null && lgcCtx.getBackendPassword() != null) {
				this.supFields.get("ENDPOINTPASSWORD").setValue(
						lgcCtx.getBackendPassword());
				this.supFields.get("ENDPOINTUSER").setValue(
						lgcCtx.getBackendUser());
			}
			if (lgcCtx.getAfariaUser() != null && lgcCtx.getAfariaPassword() != null) {
				this.supFields.get("AFARIAUSER").setValue(
						String.valueOf(lgcCtx.getAfariaUser()));
				this.supFields.get("AFARIAPASSWORD").setValue(
						String.valueOf(lgcCtx.getAfariaPassword()));
			}
		} catch (LogonCoreException e) {

			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());
		}

		this.supFields.get("USERNAME")
				.setValue(lgcCtx.getSupUserName());
		this.supFields.get("ACTIVATIONCODE").setValue(lgcCtx.getSupPassword());
		this.supFields.get("SUP_SERVER_URL").setValue(lgcCtx.getHost());
		this.supFields.get("SUP_SERVER_PORT").setValue(
				lgcCtx.getPort().toString());
		this.supFields.get("SUP_SERVER_FARMID").setValue(lgcCtx.getFarmId());
		this.supFields.get("SECURITYCONFIG").setValue(lgcCtx.getSecurtityConfig());
		this.supFields.get("URL_SUFFIX").setValue(lgcCtx.getResourcePath());
		this.supFields.get("GATEWAYCLIENT").setValue(lgcCtx.getGatewayClient());
		this.supFields.get("DOMAIN").setValue(lgcCtx.getDomain());
		this.supFields.get("SUP_PINGPATH").setValue(lgcCtx.getPingpath());

		// The context's flags come from the connection values read above, and the last core
		// exception is carried over so the UI can show it.
		LogonContext lgCtx =  new LogonContext(logonConnection, this.supFields);
		lgCtx.setApplicationContext(ctx);
		lgCtx.setPwdPolicyWritable(lgcCtx.isVaultTimeoutWritable());
		lgCtx.setLastException(lgcCtx.getLastException());
		
		return lgCtx;
		
	}

	/**
	 * Writes the field values into the core's own context object and returns that same object,
	 * ready for register.
	 */
	private LogonCoreContext getCoreFromLogonContext(LogonContext lgCtx) {

		LogonCoreContext lgcCtx = LogonCore.getInstance().getLogonContext();

		lgcCtx.setAppId(appId);

		lgcCtx.setFarmId(lgCtx.getLogonField("SUP_SERVER_FARMID").getStrValue());
		lgcCtx.setHost(lgCtx.getLogonField("SUP_SERVER_URL").getStrValue());
		// The port field is converted with getIntValue, while the other values are passed as
		// strings.
		lgcCtx.setPort(lgCtx.getLogonField("SUP_SERVER_PORT")
				.getIntValue());
		lgcCtx.setRegistered(lgCtx.isRegistered());
		lgcCtx.setResourcePath(lgCtx.getUrlSuffix());
		lgcCtx.setGatewayClient(lgCtx.getGatewayClient());
		lgcCtx.setDomain(lgCtx.getDomain());
		lgcCtx.setPingpath(lgCtx.getPingPath());
		lgcCtx.setSecureStoreOpen(lgCtx.isUserLoggedOn());
		lgcCtx.setLastException(lgCtx.getLastException());
		lgcCtx.setSecurtityConfig(lgCtx.getLogonField("SECURITYCONFIG")
				.getStrValue());

		lgcCtx.setSupPassword(lgCtx.getLogonField("ACTIVATIONCODE").getStrValue());
		lgcCtx.setSupUserName(lgCtx.getLogonField("USERNAME").getStrValue());

		// If one credential setter throws, the setters after it in this block are skipped and the
		// error is only logged.
		try {

			lgcCtx.setBackendUser(lgCtx.getLogonField("ENDPOINTUSER").getStrValue());
			lgcCtx.setBackendPassword(lgCtx.getLogonField("ENDPOINTPASSWORD").getStrValue());
			lgcCtx.setAfariaUser(lgCtx.getLogonField("AFARIAUSER").getCharValue());
			lgcCtx.setAfariaPassword(lgCtx.getLogonField("AFARIAPASSWORD").getCharValue());

		} catch (LogonCoreException e) {

			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			else
				smpLogger.logError(e.getLocalizedMessage());
		}

		return lgcCtx;

	}

	/**
	 * On success this prompts for a passcode and loops until the secure store is built, then
	 * reports the finished logon. On failure the numeric code goes to onLogonFailed. In every case
	 * the progress indicator is hidden at the end.
	 */
	public void registrationFinished(final boolean success, final String message, final int errorCode,
			final DVPasswordPolicy policy) {

		try {

			this.lgCtx = getLogonContextFromCore(ctx);

			if (success) {
				String successMsg = "Calling onLogonFinished with " + message + ", " + errorCode;
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.i(LOG_TAG, successMsg);
				else
					smpLogger.logInfo(successMsg);
	
				// Starts the 15-minute passcode timeout, after which timeOutRunnable deregisters.
				this.timeOutHandler.postDelayed(this.timeOutRunnable, this.passcodeScreenTimeout);
	
				// When the vault type is alwaysoff, no prompt is shown and the loop runs with
				// whatever the password field holds.
				if (!DVType.alwaysoff.equals(this.lgCtx.getDvType())) {
	
					this.onIsPasswordInput();
	
				}
	
				// Both flags are set before the loop; atPasscodeInput keeps the loop running until
				// the store setup succeeds.
				this.lgCtx.setAtPasscodeInput(true);
				this.lgCtx.setAtVaultScreen(true);
				while (this.lgCtx.isAtPasscodeInput()) {
	
					LogonCore lgCore = LogonCore.getInstance();
	
					try {
	
						// Each attempt starts by removing the store, so a retry never builds on a
						// half-made store.
						lgCore.removeStore();
	
						String pwd = this.lgCtx.getLogonField("GENERAL_VAULT_PASSWORD")
								.getStrValue();
						// An empty password field is passed to the core as null.
						if ("".equals(pwd))
							pwd = null;
	
						boolean isPwdOn = this.lgCtx.getPasscodeState();
	
						lgCore.createStore(pwd, isPwdOn);
						lgCore.unlockStore(pwd);
	
						this.lgCtx.setPwdPolicy(policy);
	
						// The lock timeout is set to 0 before the policy is applied to the store.
						policy.setLockTimeout(0);
						lgCore.setSecureStorePasswordPolicy(policy);
	
						// Locking and unlocking again after the policy is set leaves the store
						// open under that policy before registration data is persisted into it.
						lgCore.lockStore();
						lgCore.unlockStore(pwd);
						lgCore.persistRegistration();
						// Needs the open store, since the configs are written into it.
						this.persistAuthConfigs();
						this.lgCtx.setAtPasscodeInput(false);
						this.timeOutHandler.removeCallbacks(this.timeOutRunnable);
						this.lgCtx.setLastException("");
						this.onLogonFinished(this.lgCtx);
						
					} catch (LogonCoreException e) {
	
						// The core's error code is stored so the next context built from the core
						// carries it as the last exception.
						lgCore.getLogonContext().setLastException(e.getErrorCode());
						
						this.onPolicyViolation();
	
						String policyMsg = "Password policy has been violated!";
						if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
							MAFLogger.w(LOG_TAG, policyMsg);
						else
							smpLogger.logWarning(policyMsg);
	
						// The passcode screen is shown again; the loop then retries with the new
						// input.
						this.onIsPasswordInput();
					} finally {
						
						// Runs after every attempt, successful or not, so endpoint and
						// provisioning credentials do not stay in the shared field map.
						this.supFields.get("ENDPOINTPASSWORD").setValue(EMPTY);
						this.supFields.get("ENDPOINTUSER").setValue(EMPTY);
						this.supFields.get("AFARIAUSER").setValue(EMPTY);
						this.supFields.get("AFARIAPASSWORD").setValue(EMPTY);
					}
				}
	
			} else {
				String failureMsg = "Calling onLogonFailed with message: <" + message + ">, " + errorCode;
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.i(LOG_TAG, failureMsg);
				else
					smpLogger.logInfo(failureMsg);
				// The int code becomes a string, for example 401 becomes "401", which
				// onLogonFailed checks for the second-attempt path.
				this.onLogonFailed(this.lgCtx, errorCode + EMPTY, new LogonManagerException(errorCode + EMPTY, message));
			}
			
		} finally {
			// Runs on every path, including exceptions thrown from the success branch.
			this.logonView.hideProgress();
		}

	}

	/**
	 * Each config is written with Java serialization under the key prefix plus its list index. If
	 * serialization fails, confBytes stays null and that null is what is passed to
	 * addObjectToStore.
	 */
	private void persistAuthConfigs() {

		if (authConfs != null && authConfs.size() > 0) {

			for (int i = 0; i < authConfs.size(); i++) {

				AuthConfig config = authConfs.get(i);

				byte[] confBytes = null;

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = null;

				try {

					// writeObject throws NotSerializableException, an IOException, when a config
					// is not Serializable.
					oos = new ObjectOutputStream(bos);
					oos.writeObject(config);
					confBytes = bos.toByteArray();

				} catch (IOException ex) {

					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
						MAFLogger.e(LOG_TAG, ex.getMessage());
					else
						smpLogger.logError(ex.getMessage());
				} finally {

					if (oos != null) {

						try {

							oos.close();

						} catch (IOException e) {

							String msg = "Error during persisting auth configs!";
							if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
								MAFLogger.e(LOG_TAG, msg, e);
							else
								smpLogger.logError(msg);

						}
					}
				}

				try {

					lgCore.addObjectToStore(AUTH_CONF_KEY + i, confBytes);

				} catch (LogonCoreException e) {

					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
						MAFLogger.e(LOG_TAG, e.getMessage());
					else
						smpLogger.logError(e.getMessage());
				}
			}
		}
	}

	/**
	 * The stored certificate is deleted whatever the success value is; a failure is only logged.
	 */
	public void deregistrationFinished(boolean success) {

		try {

			if (certProv != null)
				certProv.deleteStoredCertificate();

		} catch (CertificateProviderException e) {

			String msg = "Delete stored certificate error!";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, msg, e);
			else
				smpLogger.logError(msg);

		}

	}



	public void backendPasswordChanged(boolean success) {
		this.onBackEndPasswordChanged(success);
	}

	

	public void applicationSettingsUpdated() {
		// Not implemented
	}

	public void traceUploaded() {
		// Not implemented
	}



	/**
	 * Returns false when no context has been set yet.
	 */
	public boolean isAtLogout() {
		if (this.lgCtx != null) {
			return this.lgCtx.isAtLogout();
		}
		return false;
	}

	/**
	 * Called once the SSO passcode entry ends; it wakes the thread waiting in resolveLogonContext.
	 */
	public void notifyManager() {
		synchronized (this) {
			this.mcimReady = true;
			this.notifyAll();
		}
	}

	/**
	 * A context at logout is reported with success false; otherwise success is true. The message
	 * is empty in both cases.
	 */
	@Override
	public void onLogonFinished(LogonContext logonContext) {

		this.logonView.hideProgress();
		if (logonContext.isAtLogout()) {

			this.logonListener.onLogonFinished(EMPTY, false, logonContext);
		} else {
			this.logonListener.onLogonFinished(EMPTY, true, logonContext); 
		}
	}

	/**
	 * For a logout, the store and certificate are removed first, and errors there are only logged.
	 * The listener is then told the logon was cancelled in every case.
	 */
	@Override
	public void onLogonCanceled(LogonContext logonContext) {
		if (logonContext.isAtLogout())
			try {
				this.resolveLogout();
			} catch (LogonManagerException e) {
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, e.getMessage());
				else
					smpLogger.logError(e.getMessage());
			}
		this.logonListener.onLogonFinished("Logon canceled!", false, logonContext);
	}

	/**
	 * Progress is shown on the calling thread, while the resolution runs on a new thread because
	 * it can block waiting for input. Callbacks come back to this manager through the thread pool.
	 */
	@Override
	public void onLogonContextUpdated(final LogonContext logonContext) {
		
		this.logonView.showProgress(ctx);

		final LogonContext lc = logonContext;

		new Thread(new Runnable() {

			@Override
			public void run() {
				resolveLogonContextAsync(lc, LogonManager.this);
			}
		}).start();
	}

	/**
	 * A 401 with client hub credentials and a valid SSO pin asks the user to re-enter the endpoint
	 * password and marks a second attempt. Any other failure is mapped to a message and reported
	 * to the listener as unsuccessful.
	 */
	@Override
	public void onLogonFailed(LogonContext logonContext, String errorCode, Throwable root) {
		this.logonView.hideProgress();
		String logonFailedMsg = "Logon failed. Error code: " + errorCode;
		if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, logonFailedMsg, root);
		else
			smpLogger.logInfo(logonFailedMsg);
		
		String pin = logonContext.getLogonField("MCIMPASSCODE").getStrValue();
		
		boolean credentials = false;
		
		// credentials is true only when the client hub returns credentials without throwing.
		if (ClientHubAccessHelper.getInstance().isLibrary()) {

			try {
				ClientHub.getInstance().getCredentials();
				credentials = true;
			} catch (ClientHubException e1) {
				credentials = false;
			}
		}
		
		// The || and && short-circuit, so validateSSOPasscode runs only for a "401" code when the
		// library is present.
		if (errorCode != null && errorCode.equals("401") 
				&& ClientHubAccessHelper.getInstance().isLibrary()
				&& ClientHub.getInstance().validateSSOPasscode(pin) && credentials) {
			
			this.secondAttempt  = true;
			
			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					int resId = ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.string, "login_screen_hint_eppassword");
					String eTxt = ctx.getResources().getString(resId);
					MAFToast.makeText(ctx.getApplicationContext(), eTxt, Toast.LENGTH_LONG).show();
					EditText vpEditText = (EditText) logonView.findViewById(ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.id, "maf_login_screen_edit_eppassword"));
					vpEditText.setError(eTxt);
					LogonManager.this.logonView.hideProgress();
					LogonManager.this.logonView.showCredentialsInputInvalidPwd();
				}
			});
		
		} else {
			String errorMessage = null;
			Integer errorCodeInt = null;
			try {
				// A non-numeric or null code makes parseInt throw NumberFormatException, which
				// sends the lookup to errorStringMap. A null key is allowed in HashMap and finds
				// no entry.
				errorCodeInt = Integer.parseInt(errorCode);
			} catch (NumberFormatException e) {
				String msg = "Error code '" + errorCode + "' is not a parseable integer.";
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.i(LOG_TAG, msg);
				else
					smpLogger.logInfo(msg);
			}
			if (errorCodeInt != null) {
				errorMessage = errorIntMap.get(errorCodeInt);
			} else {
				errorMessage = errorStringMap.get(errorCode);
			}
	
			// Fallback example: ERROR_REMOVE_VAULT has no mapping, so the text becomes
			// "Registration failed! - Vault couldn't be removed!".
			if (errorMessage == null) {
				String noMappingMsg = "No mapping for error code '" + errorCode + "', using general error message.";
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.i(LOG_TAG, noMappingMsg);
				else
					smpLogger.logInfo(noMappingMsg);
				errorMessage = "Registration failed!";
				if (root != null && root.getMessage() != null) {
					errorMessage += (" - " + root.getMessage());
				}
			}
			this.logonListener.onLogonFinished(errorMessage, false, logonContext);
		}
	}

	/**
	 * Shows the passcode screen on the UI thread, then blocks the calling thread until
	 * onPasswordGiven sets userInputReceived. It always returns true.
	 */
	@Override
	public boolean onIsPasswordInput() {

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LogonManager.this.logonView.hideProgress();
				LogonManager.this.logonView.showPassCodeInput();

			}
		});

		synchronized (this) {
			this.userInputReceived = false;
			while (!this.userInputReceived) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
						MAFLogger.e(LOG_TAG, e.getMessage());
					else
						smpLogger.logError(e.getMessage());
				}
			}
		}
		return true;
	}

	/**
	 * Same handshake as the passcode prompt, but with the credentials screen.
	 */
	@Override
	public boolean onIsCredentialsInput() {

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LogonManager.this.logonView.hideProgress();
				LogonManager.this.logonView.showCredentialsInput();

			}
		});

		synchronized (this) {
			this.userInputReceived = false;
			while (!this.userInputReceived) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
						MAFLogger.e(LOG_TAG, e.getMessage());
					else
						smpLogger.logError(e.getMessage());
				}
			}
		}
		return true;
	}

	/**
	 * Same handshake with the provisioning credentials screen; the credential loop in
	 * internalResolveLogonContext then retries with the new values.
	 */
	@Override
	public void onAfariaCredentialsInput() {

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LogonManager.this.logonView.hideProgress();
				LogonManager.this.logonView.showAfariaCredentialsScreen();

			}
		});

		synchronized (this) {
			this.userInputReceived = false;
			while (!this.userInputReceived) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
						MAFLogger.e(LOG_TAG, e.getMessage());
					else
						smpLogger.logError(e.getMessage());
				}
			}
		}

	}

	/**
	 * Same handshake with the full logon screen for server data and credentials.
	 */
	@Override
	public boolean onIsDataAndCredentialsInput() {

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LogonManager.this.logonView.hideProgress();
				LogonManager.this.logonView.showLogonScreen();

			}
		});

		synchronized (this) {
			this.userInputReceived = false;
			while (!this.userInputReceived) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
						MAFLogger.e(LOG_TAG, e.getMessage());
					else
						smpLogger.logError(e.getMessage());
				}
			}
		}
		return true;
	}

	/**
	 * In a second attempt, registration restarts on a new thread with the held context, and no
	 * waiting thread is woken. Otherwise the waiting on...Input call is released.
	 */
	@Override
	public void onPasswordGiven() {
		

		if (secondAttempt) {
			
			Thread regThread = new Thread(new Runnable() {

				@Override
				public void run() {
					LogonCore.getInstance().register(getInstance().getCoreFromLogonContext(lgCtx));
				}
			});
			regThread.start();
			logonView.showProgress(ctx);
			secondAttempt = false;
		} else {

			synchronized (this) {
				this.userInputReceived = true;
				this.notifyAll();
			}
		}

	}

	/**
	 * Only shows a toast on the UI thread; it does not block. registrationFinished prompts again
	 * right after it.
	 */
	@Override
	public void onPolicyViolation() {

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int resId = ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.string, "app_pass_error_msg_password_policy_violated");
				String text = ctx.getResources().getString(resId);
				MAFToast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onBackEndPasswordChanged(boolean success) {
		this.logonListener.onBackendPasswordChanged(success);
	}

	/**
	 * Only shows the dialog; the thread waiting in resolveLogonContext resumes when notifyManager
	 * is called.
	 */
	@Override
	public void onSSOPinExpired() {

		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				new SSOPasscodeEntryDialog(ctx).show();
			}
		});
	}

	/**
	 * Updates the view, maps the error text and reports to the listener. On success an unmapped
	 * error yields a null message. When a failed change has deleted the store, it logs out,
	 * restarts handleLogon and shows the splash screen.
	 */
	@Override
	public void onSecureStorePasswordChanged(boolean success, String error) {
		this.logonView.secureStorePasswordChanged(success, error);

		String errorMessage = null;
		errorMessage = errorStringMap.get(error);

		if (errorMessage == null && !success) {
			String noMappingMsg = "No mapping for error '" + error + "', using general error message.";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, noMappingMsg);
			else
				smpLogger.logInfo(noMappingMsg);
			errorMessage = "App Passcode change failed";
		}

		this.logonListener.onSecureStorePasswordChanged(success, errorMessage);

		if (!success && !this.lgCore.isStoreAvailable()) {

			String storeDeletedMsg = "Store is deleted after certain number of unsuccessful password change attempts: initiating logout process";
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.d(LOG_TAG, storeDeletedMsg);
			else
				smpLogger.logDebug(storeDeletedMsg);

			try {
				
				this.resolveLogout();
				
			} catch (LogonManagerException e) {
				
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, e.getMessage());
				else
					smpLogger.logError(e.getMessage());
			
			}
			
			this.handleLogon();
			this.logonView.enableSplashScreen(true);
		}
	}

	public void setLogonView(LogonView logonView) {
		this.logonView = logonView;
	}

	/**
	 * Needs a held context. It applies only non-empty defaults, leaves the version unchanged when
	 * none of the known values matches, and sets only the certificate user creation policy.
	 */
	public void applyDefaults(Map<SharedPreferenceKeys, String> defaults) {

		Map<String, LogonField> fields = this.lgCtx.getLogonFields();

		String supServerUrl = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL);
		String userName = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_USERNAME);
		String supServerPort = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT);
		String supServerFarmId = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID);
		String securityConfig = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG);
		String urlSuffix = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX);
		String pingPath = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_PINGPATH);
		String gwClient = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_GATEWAYCLIENT);
		String domain = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN);
		String https = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS);
		String userCreationStr = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY);
		String regServiceVersion = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_REGISTRATIONSERVICEVERSION);

		if (regServiceVersion != null && !regServiceVersion.isEmpty()) {
			// Version names are compared case-insensitively with each enum's toString value.
			if (regServiceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_LATEST.toString())) {
				this.lgCore.getLogonContext().setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_LATEST);
			} else if (regServiceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V1.toString())) {
				this.lgCore.getLogonContext().setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_V1);
			} else if (regServiceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V2.toString())) {
				this.lgCore.getLogonContext().setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_V2);
			} else if (regServiceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V3.toString())) {
				this.lgCore.getLogonContext().setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_V3);
			} else if (regServiceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_DEFAULT.toString())) {
				this.lgCore.getLogonContext().setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_DEFAULT);
			}
		}

		
		if (userCreationStr != null
				&& userCreationStr.equalsIgnoreCase(UserCreationPolicy.certificate.toString())) {
			this.lgCore.getLogonContext().setUserCreationPolicy(UserCreationPolicy.certificate);
		}
		

		if (domain != null && domain.length() > 0) {
			this.lgCore.getLogonContext().setDomain(domain);
		}


		// The challenge code is set even when it is absent, which replaces any earlier value with
		// null.
		String otp = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_CHALLENGECODE);
		this.lgCtx.setChallengeCode(otp);
		
		if (userName != null && !userName.isEmpty()) {
			LogonField field = fields.get("ENDPOINTUSER");
			field.setValue(userName);
		}
		if (supServerUrl != null && !supServerUrl.isEmpty()) {
			LogonField field = fields.get("SUP_SERVER_URL");
			field.setValue(supServerUrl);
		}
		if (supServerPort != null && !supServerPort.isEmpty()) {
			LogonField field = fields.get("SUP_SERVER_PORT");
			field.setValue(supServerPort);
		}
		if (supServerFarmId != null && !supServerFarmId.isEmpty()) {
			LogonField field = fields.get("SUP_SERVER_FARMID");
			field.setValue(supServerFarmId);
		}
		if (securityConfig != null && !securityConfig.isEmpty()) {
			LogonField field = fields.get("SECURITYCONFIG");
			field.setValue(securityConfig);
		}
		if (urlSuffix != null && !urlSuffix.isEmpty()) {
			LogonField field = fields.get("URL_SUFFIX");
			field.setValue(urlSuffix);
		}
		if (pingPath != null && !pingPath.isEmpty()) {
			LogonField field = fields.get("SUP_PINGPATH");
			field.setValue(pingPath);
		}
		if (gwClient != null && !gwClient.isEmpty()) {
			LogonField field = fields.get("GATEWAYCLIENT");
			field.setValue(gwClient);
		}
		if (domain != null && !domain.isEmpty()) {
			LogonField field = fields.get("DOMAIN");
			field.setValue(domain);
		}

		// Only a case-insensitive "false" changes HTTPS; no value here turns it on.
		if (https != null && Boolean.FALSE.toString().equalsIgnoreCase(https)) {
			this.lgCtx.setServerHttps(false);
		}
		
	}

	/**
	 * The provider is stored statically. For an app already registered under the certificate
	 * policy, its stored certificate is loaded into the core right away. Each getLogonContext call
	 * here rebuilds the context from the core.
	 */
	public void registerCertificateProvider(CertificateProvider certProv) {
		LogonManager.certProv = certProv;
		if (certProv != null && this.getLogonContext(ctx).isRegistered()
				&& UserCreationPolicy.certificate.equals(this.getLogonContext(ctx).getUserCreationPolicy())) {
			try {
				X509KeyManager storedCert = certProv.getStoredCertificate();
				this.lgCore.setCertificate(storedCert);
				String storedCertMsg = "Stored certificate is received from the provider.";
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.i(LOG_TAG, storedCertMsg);
				else
					smpLogger.logInfo(storedCertMsg);
			} catch (CertificateProviderException e) {
				String noStoredCertMsg = "No stored certificate at the provider!";
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, noStoredCertMsg);
				else {
					smpLogger.logInfo(noStoredCertMsg);
				}
			}
		}
	}

	/**
	 * One instance serves one request. isSuccess starts as true, and a failure callback turns it
	 * false.
	 */
	public class MyCertificateProviderListener implements CertificateProviderListener {

		private boolean isNotified = false;
		private boolean isSuccess = true;

		private int eCode;
		private String eMsg;

		public MyCertificateProviderListener(Context aContext) {
		}

		@Override
		public void onGetCertificateSuccess(X509KeyManager keyManager) {

			// The key manager is handed to the core before the waiting thread is woken, so the
			// certificate is in place when the wait ends.
			LogonManager.this.lgCore.setCertificate(keyManager);
			this.isSuccess = true;
			this.isNotified = true;
			synchronized (this) {

				this.notify();
			}
		}

		/**
		 * @return <code>true</code> if onGetCertificateSuccess or onGetCertificateFailure is finished
		 */
		public boolean isNotified() {
			return this.isNotified;
		}

		/**
		 * @return <code>true</code> if onGetCertificateSuccess is finished, and <code>false</code> if
		 *         onGetCertificateFailure is finished
		 */
		public boolean isSuccess() {
			return this.isSuccess;
		}

		public int getErrorCode() {
			return this.eCode;
		}

		public String getErrorMsg() {
			return this.eMsg;
		}

		@Override
		public void onGetCertificateFailure(int errorCode, String errorMessage) {

			// The failure code and message are recorded before the notify, so the waiting thread
			// can read them after it wakes.
			this.isSuccess = false;
			this.isNotified = true;
			this.eCode = errorCode;
			this.eMsg = errorMessage;
			synchronized (this) {

				this.notify();
			}
		}
	}

	/**
	 * Deletes the stored certificate at the CertificateProvider and requests a new one.
	 * The result is reported through LogonListener.onRefreshCertificate.
	 */
	public void refreshCertificate(Context aCtx) {

		// Deletes the stored certificate and requests a new one, blocking the calling thread until
		// the provider answers.
		boolean isError = false;
		String errorMsg = null;

		if (certProv != null) {
			try {

				if (certProv != null)
					certProv.deleteStoredCertificate();

			} catch (CertificateProviderException e) {

				isError = true;
				errorMsg = "Delete certificate failed at the provider: " + e.getMessage() + " - " + e.getErrorCode();

			}
		} else {
			isError = true;
			errorMsg = "No certificate provider was found!";
		}

		if (isError) {
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.e(LOG_TAG, errorMsg);
			else
				smpLogger.logError(errorMsg);
			if (logonListener != null) {
				logonListener.onRefreshCertificate(false, errorMsg);
			}
		} else {
			MyCertificateProviderListener callback = new MyCertificateProviderListener(aCtx);
			synchronized (callback) {
				certProv.getCertificate(callback);

				while (!callback.isNotified()) {

					try {

						callback.wait();

					} catch (InterruptedException e) {

						if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
							MAFLogger.e(LOG_TAG, e.getMessage());
						else
							smpLogger.logError(e.getMessage());
					}
				}
			}

			if (!callback.isSuccess()) {

				int eCode = callback.getErrorCode();
				String eMsg = callback.getErrorMsg();

				if (logonListener != null) {
					// The failure text joins the message and the code, for example "denied - 7".
					logonListener.onRefreshCertificate(false, eMsg + " - " + eCode);
				}

			} else {
				logonListener.onRefreshCertificate(true, null);
			}
		}
	}

	public Map<SharedPreferenceKeys, Boolean> getFieldVisibility() {
		return fieldVisibility;
	}

	public void setFieldVisibility(Map<SharedPreferenceKeys, Boolean> fieldVisibility) {
		this.fieldVisibility = fieldVisibility;
	}

	public String getAppId() {
		return appId;
	}

	public void setAuthConfigs(List<AuthConfig> configs) {
		this.authConfs = configs;
	}

	/**
	 * Loads lazily, once: entries are deserialized from index 0 upward until a key returns null.
	 * For example, keys 0 and 1 present and key 2 missing give a list of two. Any exception stops
	 * loading and keeps the configs read so far.
	 */
	public List<AuthConfig> getAuthConfigs() {

		if (this.authConfs == null) {

			this.authConfs = new ArrayList<AuthConfig>();
			int i = 0;
			boolean keepOn = true;

			ByteArrayInputStream bis = null;
			ObjectInputStream ois = null;

			try {
				while (keepOn) {

					// A null result marks the end of the stored configs.
					byte[] confBytes = lgCore.getByteObjectFromStore(AUTH_CONF_KEY + i);

					if (confBytes == null)
						break;

					bis = new ByteArrayInputStream(confBytes);
					ois = new ObjectInputStream(bis);

					Object o = ois.readObject();
					if (o instanceof AuthConfig) {

						authConfs.add((AuthConfig) o);
						i++;
					}

				}
			} catch (IOException e) {
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, e.getMessage());
				else
					smpLogger.logError(e.getMessage());
			} catch (ClassNotFoundException e) {
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, e.getMessage());
				else
					smpLogger.logError(e.getMessage());
			} catch (LogonCoreException e) {
				if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
					MAFLogger.e(LOG_TAG, e.getMessage());
				else
					smpLogger.logError(e.getMessage());
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability())
							MAFLogger.e(LOG_TAG, e.getMessage());
						else
							smpLogger.logError(e.getMessage());
					}
				}

				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						MAFLogger.e(LOG_TAG, e.getMessage());
						smpLogger.logError(e.getMessage());
					}
				}
			}
		}

		return this.authConfs;
	}

	/**
	 * True once a non-null provider has been registered.
	 */
	public boolean isProvider() {

		if (certProv != null) {
			return true;
		}

		return false;
	}


}
