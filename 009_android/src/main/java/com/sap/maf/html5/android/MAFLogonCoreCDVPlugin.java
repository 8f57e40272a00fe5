/*
 * Bridges JavaScript logon calls from a Cordova web view to native secure-store and registration
 * code. The noSMPRegistration flag picks the back end for most actions: KapselSecureStoreManager
 * for passcode-only apps, or LogonCore for registered apps; useLocalStorage adds a
 * key-store-backed store in front of both. execute sends each action name to a handler, and the
 * handler answers through its CallbackContext, often from Cordova's thread pool. LogonCore and
 * certificate-provider results come back later through this plugin's listener methods, which
 * answer callback contexts that earlier calls saved in fields. The static logonCore, _appId and
 * _cachedContextMap outlive a plugin instance, so an init action must run before most others. The
 * class also encrypts a passcode behind a fingerprint, reads app restrictions, and resets cookies,
 * preferences and the start page.
 */
package com.sap.maf.html5.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import com.sap.maf.tools.logon.core.GenericErrorOutcome;
import com.sap.maf.tools.logon.core.HttpFailureOutcome;
import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener2;
import com.sap.maf.tools.logon.core.LogonState;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.RegistrationSuccessOutcome;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.tools.logon.core.reg.AppSettings.SETTINGS_VERSION;
import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.mp.cordova.plugins.authProxy.AuthProxy;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.android.certificateprovider.CertificateProvider;
import com.sap.smp.client.android.certificateprovider.CertificateProviderException;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;
import com.sap.smp.client.httpc.SAPCookieManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.X509KeyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves three listener roles: LogonCore callbacks (registrationFinished,
 * deregistrationFinished, backendPasswordChanged), URL validation through isValidURL, and
 * certificate-provider callbacks (initializationComplete, onGetCertificateSuccess/Failure,
 * showUI). Because of this, the saved CallbackContext fields must be set before the call whose
 * callback will answer them.
 */
public class MAFLogonCoreCDVPlugin extends SMPBasePlugin implements LogonCoreListener2, URLValidationListener,
		CertificateProviderListenerPlus {

	private static final String LOG_TAG = "MAFLogonCoreCDVPlugin";

	/**
	 * Sent through PluginError for every missing, null or unparsable argument, and by
	 * initWithApplicationId when no app id is given.
	 */
	private static final String SecureStoreErrorCode = "3";
	/**
	 * Error code that checkInitialization sends when logonCore has not been set by any init path.
	 */
	private static final String NotInitializedErrorCode = "2";
	private static final String PLUGIN_ERROR_DOMAIN = "MAFLogonCoreCDVPluginErrorDomain";
	private static final String MAFLogonCoreErrorDomain = "MAFLogonCoreErrorDomain";
	private static final String MAFErrorDomain = "MAFSecureStoreManagerErrorDomain";

	/**
	 * Set in initialize, so getInstance returns the most recently initialized plugin, or null
	 * before any plugin has been initialized.
	 */
	private static MAFLogonCoreCDVPlugin instance;

	static String LOGON_TAG = "SMP_LOGON";
	/**
	 * Compared with the error code of a failed unlock; on a match, unlockSecureStore broadcasts
	 * the reset message through deleteEncryptedStorage after answering the caller.
	 */
	static String UNLOCK_PASSCODE_POLICY_ERROR = "3";

	/**
	 * Shared by all plugin instances and written from thread-pool runnables
	 * (getPasswordPolicyForUser, initWithLocalStorage), so it is volatile. It stays null until an
	 * init path runs, and checkInitialization rejects actions while it is null.
	 */
	private static volatile LogonCore logonCore = null;
	/**
	 * App id last passed to an init path. initWithApplicationId skips LogonCore.init when the same
	 * id arrives again, and deleteRegistration clears it so the next init runs in full.
	 */
	private static String _appId = null;
	/**
	 * Last context map built by getContextMap. pluginResultWithReturnObject reuses it only while
	 * the status is fullRegistered. changePassword and setBackendPassword set it to null, which
	 * forces a rebuild that picks up the new password.
	 */
	private static HashMap<String, Object> _cachedContextMap = null;

	/**
	 * Context handed to LogonCore.register. getRegistrationDetails reads it until
	 * registrationFinished clears it.
	 */
	private LogonCoreContext registrationContext;
	/**
	 * Pending callbacks for LogonCore events. registrationFinished answers the registration
	 * callback, deregistrationFinished answers the deletion callback, and backendPasswordChanged
	 * or setBackendPassword answers the password callback. Each is set to null once it has been
	 * answered.
	 */
	private CallbackContext registrationCallbackContext;
	private CallbackContext deletionCallbackContext;
	private CallbackContext passwordChangeCallbackContext;
	/**
	 * Callback of the pending provisioning or certificate request. initializationComplete() and
	 * the onGetCertificate methods answer it; the failure paths of instantiateCertificateProvider
	 * report through it as well.
	 */
	private CallbackContext getCertificateFromProviderCallbackContext;

	/**
	 * Passcode policy sources. getMDMConfiguration fills mdmConfig and the
	 * applyLocalPasscodePolicy action fills localConfig; each applier reads the "passcodePolicy"
	 * member of its own object.
	 */
	private JSONObject mdmConfig = new JSONObject();
	private JSONObject localConfig = new JSONObject();
	/**
	 * Set when a policy could not be applied because the store was locked. unlockSecureStore
	 * applies the pending policy after a successful passcode-only unlock. The two flags are kept
	 * apart so both policies can be pending at once.
	 */
	private boolean dvPolicyMustBeAppliedOnUnlock = false;
	private boolean dvLocalPolicyMustBeAppliedOnUnlock = false;

	/**
	 * While true, provider callbacks answer the initWithApplicationId call with 0 or 1 instead of
	 * a full state result, and a "cancelled" parameter ends that call with 0.
	 */
	private boolean gettingCertificateFromProviderDuringInitialization = false;
	/**
	 * Set by initializationComplete() after a provisioning request. Once set, init and unlock load
	 * the provider's stored certificate and parameters into LogonCore.
	 */
	private boolean isCertProviderProvisioned = false;

	private CertificateProvider certificateProvider;
	private KapselSecureStoreManager secureStoreManager;
	/**
	 * Chooses the back end for most actions: true uses secureStoreManager, false uses logonCore.
	 * initWithSecureStoreId sets it to true, initWithApplicationId sets it to false, and
	 * initWithLocalStorage takes it from its sixth argument.
	 */
	private boolean noSMPRegistration;
	static ClientLogger clientLogger = null;

	/**
	 * Local storage mode, turned on by setCredentialWithKeyStore or initWithLocalStorage.
	 * jsonCredentials caches the {user, password} object stored under localStoreCredentialsKey.
	 * Host and port are parsed from that key as a URL and are returned for VK_HOST_NAME and
	 * VK_HOST_PORT.
	 */
	private boolean useLocalStorage = false;
	private JSONObject jsonCredentials;
	private String localStoreCredentialsKey;
	private String localStoreHost;
	private String localStorePort;

	/**
	 * Provisioning parameters from the provider's initializationComplete(map) or from the stored
	 * LogonCore context. createSecureStore saves them under PROV_PARAM_KEY, and unlockSecureStore
	 * reads them back into the provider.
	 */
	private Map<Object, Object> provParams;

	private static final String PROV_PARAM_KEY = "provParams";

	private Boolean changingPassword = new Boolean(false);

	ForegroundLifecycle.Listener foregroundListener;
	
	static String packageName; //set in initialize

	private static final String DIALOG_FRAGMENT_TAG = "myFragment";
	/**
	 * Alias of the AES key in the Android key store that protects the fingerprint passcode. The
	 * two names after it are the fingerprintPrefs keys for the Base64 ciphertext and its IV.
	 */
	private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
	private static final String KEY_NAME = "com.sap.maf.html5.android.fingerprint.key";
	private static final String KEY_PASSWORD = "EncryptedPassword";
	private static final String KEY_PASSWORD_IV = "EncryptedPasswordIV";
	private static final String MY_PREFS_NAME = "fingerprintPrefs";
	/**
	 * Passcode held between encryptPasscodeWithFingerprint and tryEncrypt, which encrypts it once
	 * the dialog has authenticated the cipher.
	 */
	private String secret;
	/**
	 * Callers waiting on the single fingerprint dialog. The first caller starts the dialog and
	 * later callers only join the list. scanSuccess and scanError answer every entry and then
	 * empty the list, so the next request opens a new dialog. All access synchronizes on the list
	 * itself.
	 */
	private LinkedList<CallbackContext> scanCallbackContexts = new LinkedList<CallbackContext>();
	private FingerprintManager mFingerprintManager;
	private FingerprintAuthenticationDialogFragment mFragment;
	private KeyStore mKeyStore;
	private KeyGenerator mKeyGenerator;
	private Cipher mEncryptCipher;
	private Cipher mDecryptCipher;
	private SharedPreferences mSharedPreferences;
	/**
	 * Default preferences, static so canSkipIndex and bootstrap can read them. They hold the flags
	 * defaultPasscodeUsed, logonCoreUsed, provParamsExist and samlConfigurationUsed, plus
	 * certificateProviderName and appID.
	 */
	private static SharedPreferences defaultSharedPreferences;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// Cordova calls this once per plugin instance. Each later step depends on the earlier
		// ones: the logger must exist before initializeFingerprint and the provider code log, and
		// defaultSharedPreferences must be set before canSkipIndex reads it.
		super.initialize(cordova, webView);
		instance = this;
		clientLogger = super.getLogger(LOGON_TAG);
		// Writes REST as the preferred channel on every start. commit writes synchronously, so the
		// value is on disk before LogonCore reads it.
		SharedPreferences prefs = cordova.getActivity().getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL.toString(), Channel.REST.toString());
		edit.commit();

		// The lifecycle tracker is created once per process. A later plugin instance only adds its
		// own listener, which onDestroy removes.
		if (ForegroundLifecycle.getInstance() == null) {
			ForegroundLifecycle.init(cordova.getActivity().getApplication());
		}
		// Register Foreground/Background lifecycle callbacks
		foregroundListener = new LogonForegroundListener();
		ForegroundLifecycle.getInstance().addListener(foregroundListener);

		MAFLogonCoreSupportabilitySettings.getInstance().useSupportability(true, cordova.getActivity());

		// When fingerprint classes are missing on older API levels, this leaves the fingerprint
		// fields null and only logs.
		initializeFingerprint();
		
		packageName = cordova.getActivity().getApplicationContext().getPackageName();

		defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());

		// When index.html may be skipped, the provider is created right away from the name saved
		// by provisionCertificate. Its stored certificate is then ready before any JavaScript
		// calls arrive. The provider reports back to this plugin's initializationComplete methods.
		if (canSkipIndex()) {
			// attempt to pre-instantiate the certificate provider
			String certProviderName = defaultSharedPreferences.getString("certificateProviderName", null);
			if (certProviderName != null) {
				instantiateCertificateProvider(certProviderName);
				Map<Object, Object> provParameters = new HashMap<Object, Object>();
				provParameters.put("androidContext", getActivity());
				certificateProvider.setParameters(provParameters);
				try {
					certificateProvider.initialize(this);
				} catch (CertificateProviderException e) {
					clientLogger.logError("CertificateProviderException while initializing certificate provider: "
							+ e.getLocalizedMessage());
					logStackTrace(clientLogger, e);
				}
			}
		}
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (action.equals("initWithApplicationId")) {
			initWithApplicationId(args, callbackContext);
			return true;
		} else if (action.equals("initWithSecureStoreId")) {
			initWithSecureStoreId(args, callbackContext);
			return true;
		} else if (action.equals("getState")) {
			getState(args, callbackContext);
			return true;
		} else if (action.equals("getContext")) {
			getContext(args, callbackContext);
			return true;
		} else if (action.equals("registerWithContext")) {
			registerWithContext(args, callbackContext);
			return true;
		} else if (action.equals("cancelRegistration")) {
			cancelRegistration(args, callbackContext);
			return true;
		} else if (action.equals("persistRegistration")) {
			persistRegistration(args, callbackContext);
			return true;
		} else if (action.equals("deleteRegistration")) {
			deleteRegistration(args, callbackContext);
			return true;
		} else if (action.equals("changePasscode")) {
			changePasscode(args, callbackContext);
			return true;
		} else if (action.equals("changePassword")) {
			changePassword(args, callbackContext);
			return true;
		} else if (action.equals("lockSecureStore")) {
			lockSecureStore(args, callbackContext);
			return true;
		} else if (action.equals("unlockSecureStore")) {
			unlockSecureStore(args, callbackContext);
			return true;
		} else if (action.equals("setSecureStoreObject")) {
			setSecureStoreObject(args, callbackContext);
			return true;
		} else if (action.equals("getSecureStoreObject")) {
			getSecureStoreObject(args, callbackContext);
			return true;
		} else if (action.equals("setSSOPasscode")) {
			setSSOPasscode(args, callbackContext);
			return true;
		} else if (action.equals("skipClientHub")) {
			skipClientHub(callbackContext);
			return true;
		} else if (action.equals("onEvent")) {
			onEvent(args, callbackContext);
			return true;
		} else if (action.equals("setTimeout")) {
			setTimeout(args, callbackContext);
			return true;
		} else if (action.equals("getTimeout")) {
			getTimeout(callbackContext);
			return true;
		} else if (action.equals("setAfariaCredential")) {
			setAfariaCredential(args, callbackContext);
			return true;
		} else if (action.equals("getCertificateFromProvider")) {
			getCredentialFromProvider(args, callbackContext);
			return true;
		} else if (action.equals("setParametersForProvider")) {
			setParametersForCertificateProvider(args, callbackContext);
			return true;
		} else if (action.equals("createSecureStore")) {
			createSecureStore(args, callbackContext);
			return true;
		} else if (action.equals("deleteSecureStore")) {
			deleteSecureStore(args, callbackContext);
			return true;
		} else if (action.equals("setUserCreationPolicy")) {
			setUserCreationPolicy(args, callbackContext);
			return true;
		} else if (action.equals("isRegistered")) {
			isRegistered(args, callbackContext);
			return true;
		} else if (action.equals("reset")) {
			reset(args, callbackContext);
			return true;
		} else if (action.equals("hasSecureStore")) {
			hasSecureStore(args, callbackContext);
			return true;
		} else if (action.equals("provisionCertificate")) {
			provisionCertificate(args, callbackContext);
			return true;
		} else if (action.equals("deleteStoredCertificate")) {
			deleteStoredCertificate(args, callbackContext);
			return true;
		} else if (action.equals("getMDMConfiguration")) {
			// Re-reads app restrictions into mdmConfig, which applyPasscodePolicy and the
			// unlock-failure path read later. The result is sent as a JSON string, not as an
			// object.
			mdmConfig = getMDMConfiguration();
			PluginResult result = new PluginResult(PluginResult.Status.OK, mdmConfig.toString());
			callbackContext.sendPluginResult(result);
			return true;
		} else if (action.equals("applyPasscodePolicy")) {
			// Answers success whether the policy was applied now, deferred until unlock, or
			// skipped because the app is not in passcode-only mode.
			applyPasscodePolicy();
			callbackContext.success();
			return true;
		} else if (action.equals("applyLocalPasscodePolicy")) {
			// localConfig is replaced only when arguments are given; with no arguments the
			// previous local policy is applied again.
			if (args != null && args.length() != 0) {
				localConfig = args.optJSONObject(0);
			}
			applyLocalPasscodePolicy();
			callbackContext.success();
			return true;
		} else if (action.equals("loadStartPage")) {
			loadStartPage(callbackContext);
			return true;
		} else if (action.equals("checkServerPasscodePolicyUpdate")) {
			checkServerPasscodePolicyUpdate(callbackContext);
			return true;
		} else if (action.equals("getNativeAppName")) {
			getNativeAppName(callbackContext);
			return true;
		} else if (action.equals("isFingerprintAvailable")) {
			isFingerprintAvailable(callbackContext);
			return true;
		} else if (action.equals("scanFingerprint")) {
			scanFingerprint(args, callbackContext);
			return true;
		} else if (action.equals("setFingerprintEnabled")) {
			setFingerprintEnabled(args, callbackContext);
			return true;
		}
		else if (action.equals("setCredentialToKeyChain")) {
			setCredentialWithKeyStore(args, callbackContext);
			return true;
		} 
		else if (action.equals("initWithLocalStorage")) {
			initWithLocalStorage(args, callbackContext);
			return true;
		} else if (action.equals("getCredentialFromKeyChain")) {
			getCredentialsWithKeyStore(args, callbackContext);
			return true;
		}else if (action.equals("getPasswordPolicyForUser")){
			getPasswordPolicyForUser(args, callbackContext);
			return true;
		}
		return false;

	}

	/**
	 * Runs on the thread pool. It fetches the LogonCore singleton if the field is unset, without
	 * calling init. The policy goes through dvPolicyToHashMap and only the inner policyContext
	 * object is returned. A LogonCoreException is reported as a plain message string, not as a
	 * PluginError object.
	 */
	private void getPasswordPolicyForUser(final JSONArray args,
			final CallbackContext callbackContext){cordova.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						
						if(logonCore == null)
							logonCore = LogonCore.getInstance();
							
							DVPasswordPolicy policy = logonCore.getSecureStorePasswordPolicy();
							HashMap<String, Object> policyMap = dvPolicyToHashMap(policy);
							JSONObject justPolicy = (JSONObject)policyMap.get("policyContext");
							callbackContext.success(justPolicy);
						
					} catch (LogonCoreException e) {
						callbackContext.error("Error due to exception: "+e.getLocalizedMessage());
					} 
				 }
			});
	}

	/**
	 * Applies only in passcode-only mode. If the store is open the policy is set now; otherwise
	 * the flag is raised and unlockSecureStore applies the policy later. A missing
	 * "passcodePolicy" member is logged, and the method returns false with the flag unchanged.
	 */
	private boolean applyPasscodePolicy() {
		boolean applied = false;
		if (noSMPRegistration) {
			try {
				JSONObject jsonPolicy = mdmConfig.getJSONObject("passcodePolicy");
				DVPasswordPolicy dvPolicy = convertJSONToDVPolicy(jsonPolicy);
				if (secureStoreManager.isStoreOpen()) {
					secureStoreManager.setSecureStorePasswordPolicy(dvPolicy);
					dvPolicyMustBeAppliedOnUnlock = false;
					applied = true;
				} else {
					dvPolicyMustBeAppliedOnUnlock = true;
				}
			} catch (JSONException e) {
				clientLogger.logError("JSONException while applying mdm password policy");
			}
		}
		return applied;
	}

	/**
	 * Same as applyPasscodePolicy, but it reads localConfig and uses its own deferral flag, so an
	 * MDM policy and a local policy can both wait for the next unlock.
	 */
	private boolean applyLocalPasscodePolicy() {
		boolean applied = false;
		if (noSMPRegistration) {
			try {
				JSONObject jsonPolicy = localConfig.getJSONObject("passcodePolicy");
				DVPasswordPolicy dvPolicy = convertJSONToDVPolicy(jsonPolicy);
				if (secureStoreManager.isStoreOpen()) {
					secureStoreManager.setSecureStorePasswordPolicy(dvPolicy);
					dvLocalPolicyMustBeAppliedOnUnlock = false;
					applied = true;
				} else {
					dvLocalPolicyMustBeAppliedOnUnlock = true;
				}
			} catch (JSONException e) {
				clientLogger.logError("JSONException while applying local password policy");
			}
		}
		return applied;
	}

	/**
	 * Argument layout: index 0 app id, index 1 certificate provider key, index 4 registration
	 * context object. An empty argument array is answered with error code 3.
	 */
	private void initWithApplicationId(JSONArray args, final CallbackContext callbackContext) {
		if (args == null || args.length() == 0) {
			callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
		} else {
			// The certificate provider could be given in the Javascript params
			// array.
			final String appId = getStringOrNullFromArray(args, 0);
			final String credentialProviderKey = args.optString(1, "");

			// If the app is using SAML as the authentication type, remember it, since this
			// restricts whether index.html can be skipped later.
			JSONObject jsonRegistrationContext = args.optJSONObject(4);
			// Only the first entry of the "auth" array is checked, with case ignored. For example,
			// {"auth":[{"type":"SAML2.Web.Post"}]} sets the flag, while the same type in the
			// second entry does not. This method never clears the flag; reset clears it when it
			// wipes the preferences.
			if (jsonRegistrationContext != null) {
				JSONArray jsonAuth = jsonRegistrationContext.optJSONArray("auth");
				if (jsonAuth != null) {
					JSONObject jsonType = jsonAuth.optJSONObject(0);
					if (jsonType != null ) {
						String authType = jsonType.optString("type");
						if (authType != null && authType.equalsIgnoreCase("saml2.web.post")) {
							defaultSharedPreferences.edit().putBoolean("samlConfigurationUsed", true).apply();
						}
					}
				}
			}

			initWithApplicationId(appId, credentialProviderKey, callbackContext);
		}
	}

	/**
	 * First resolves a certificate provider. The key may name a Cordova plugin that implements
	 * CertificateProvider; otherwise it names a manifest meta-data entry whose value is a class
	 * name, instantiated by reflection only if no provider exists yet. The string "null" counts as
	 * no key. The callback gets 1 when a certificate came from the provider and 0 otherwise.
	 */
	private void initWithApplicationId(String appId, String credentialProviderKey, final CallbackContext callbackContext) {
		noSMPRegistration = false;
		String credentialProviderClassName = null;
		if (credentialProviderKey != null && credentialProviderKey.length() > 0 && !credentialProviderKey.equals("null")) {
			clientLogger.logDebug("CertificateProviderKey: " + credentialProviderKey);
			CordovaPlugin plugin = webView.getPluginManager().getPlugin(credentialProviderKey);
			if (plugin != null && plugin instanceof CertificateProvider) {
				certificateProvider = (CertificateProvider) plugin;
			} else {
				try {
					ApplicationInfo appInfo = cordova.getActivity().getPackageManager()
							.getApplicationInfo(cordova.getActivity().getPackageName(), PackageManager.GET_META_DATA);
					if (appInfo != null && appInfo.metaData != null) {
						credentialProviderClassName = appInfo.metaData.getString(credentialProviderKey);
					}
				} catch (NameNotFoundException e1) {
					clientLogger
							.logError("Name given for CertificateProvider does not match any in the AndroidManifest.xml file.");
				}

				if (credentialProviderClassName != null && certificateProvider == null) {
					try {
						@SuppressWarnings("unchecked")
						Class<CertificateProvider> certificateProviderClass = (Class<CertificateProvider>) Class
								.forName(credentialProviderClassName);
						certificateProvider = certificateProviderClass.newInstance();
					} catch (InstantiationException e) {
						clientLogger.logError("InstantiationException while instantiating the CertificateProvider: "
								+ e.getLocalizedMessage());
					} catch (IllegalAccessException e) {
						clientLogger.logError("IllegalAccessException while instantiating the CertificateProvider: "
								+ e.getLocalizedMessage());
					} catch (ClassNotFoundException e) {
						clientLogger.logError("ClassNotFoundException while instantiating the CertificateProvider: "
								+ e.getLocalizedMessage());
					}
				}
			}
		}

		if (appId == null) {
			if (callbackContext != null) {
				callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
			}
		} else {
			int certificateSetFromProvider = 0;
			// Same app id as before: LogonCore keeps its state and only the listeners are moved to
			// this instance, which may be a newer plugin object than the one that first
			// registered.
			if (_appId != null && _appId.equals(appId)) {
				if (_appId.equals(appId)) {
					// Reregister the listeners on the singleton LogonCore.
					logonCore = LogonCore.getInstance();
					logonCore.setLogonCoreListener(this);
					logonCore.setUrlValidationListener(this);
				}
			} else {
				// New or changed app id: LogonCore is initialized for it. Saved provParams are
				// pushed into its context before the listeners are attached.
				_appId = appId;
				logonCore = LogonCore.getInstance();
				Context ctx = cordova.getActivity();
				logonCore.init(ctx, appId);
				if (provParams != null && provParams.size() > 0) {
					logonCore.getLogonContext().setProvParameters(provParams);
				}
				logonCore.setLogonCoreListener(this);
				logonCore.setUrlValidationListener(this);
				// Provisioned path, used only before registration. The context's parameter map is
				// copied so that adding androidContext does not change it. If the provider holds
				// no certificate, it is initialized and this thread waits on the latch until
				// either completion method counts it down. The wait has no timeout. The result is
				// reported as 1 even when the app is already registered and nothing was set.
				if (isCertProviderProvisioned && certificateProvider != null) {
					// We consider it provisioned (even if we haven't provided the certificate yet), unless
					// the app has already been registered.
					if (!LogonCore.getInstance().isRegistered()) {
						Map<Object, Object> provParameters = logonCore.getLogonContext().getProvParameters();
						if (provParameters != null) {
							provParameters = new HashMap<Object, Object>(provParameters);
						} else {
							provParameters = new HashMap<Object, Object>();
						}
						provParameters.put("androidContext", getActivity());
						certificateProvider.setParameters(provParameters);
						X509KeyManager certificate = certificateProvider.getStoredCertificate();
						if (certificate == null) {
							try {
								final CountDownLatch cdl = new CountDownLatch(1);
								certificateProvider.initialize(new EmptyCertificateProviderListener() {
									@Override
									public void initializationComplete(Map<Object, Object> paramsForStore) {
										provParams = paramsForStore;
										cdl.countDown();
									}

									@Override
									public void initializationComplete() {
										cdl.countDown();
									}
								});
								cdl.await();
								logonCore.setCertificate(certificateProvider.getStoredCertificate());
							} catch (CertificateProviderException e) {
								clientLogger.logError(e.getLocalizedMessage(), e);
							} catch (InterruptedException e) {
								clientLogger.logError(e.getLocalizedMessage(), e);
							}
						} else {
							logonCore.setCertificate(certificate);
						}
					}
					certificateSetFromProvider = 1;
				} else if (certificateProvider != null) {
					if (logonCore.isRegistered()) {
						X509KeyManager keyManager = null;
						keyManager = certificateProvider.getStoredCertificate();
						clientLogger.logDebug("Got stored certificate from provider, giving it to Logon Core.");
						if (keyManager != null) {
							logonCore.setCertificate(keyManager);
							certificateSetFromProvider = 1;
						} else if (logonCore.getLogonState().isSecureStoreOpen()){
							Map<Object, Object> provParameters = logonCore.getLogonContext()
									.getProvParameters();
							if (provParameters == null) {
								provParameters = new HashMap<Object, Object>();
							}
							provParameters.put("androidContext", getActivity());
							certificateProvider.setParameters(provParameters);
							try {
								final CountDownLatch cdl = new CountDownLatch(1);
								certificateProvider.initialize(new EmptyCertificateProviderListener() {
									@Override
									public void initializationComplete(Map<Object, Object> paramsForStore) {
										provParams = paramsForStore;
										cdl.countDown();
									}

									@Override
									public void initializationComplete() {
										cdl.countDown();
									}
								});
								cdl.await();
								certificateSetFromProvider = 1;
								logonCore.setCertificate(certificateProvider.getStoredCertificate());
							} catch (CertificateProviderException e) {
								clientLogger.logError(e.getLocalizedMessage(), e);
							} catch (InterruptedException e) {
								clientLogger.logError(e.getLocalizedMessage(), e);
							}
						}
						if (keyManager == null) {
							gettingCertificateFromProviderDuringInitialization = true;
							getCertificateFromProviderCallbackContext = callbackContext;
							certificateProvider.getCertificate(this);
							return;
						}
					} else {
						certificateProvider.deleteStoredCertificate();
					}
				}
			}
			// bootstrap passes a null callback, so the result is dropped.
			if (callbackContext != null) {
				callbackContext.success(certificateSetFromProvider);
			}
		}
	}

	/**
	 * Switches to passcode-only mode. optString gives "" when argument 0 is missing, and that
	 * value becomes the store id. The callback is null when bootstrap calls this method.
	 */
	private void initWithSecureStoreId(JSONArray args, final CallbackContext callbackContext) {
		noSMPRegistration = true;
		clientLogger.logDebug("Initialized as an online application.");
		_appId = args.optString(0);
		secureStoreManager = KapselSecureStoreManager.getInstance();
		secureStoreManager.init(cordova.getActivity(), _appId);

		AuthProxy.startInterceptingIfNeeded();

		if (callbackContext != null) {
			callbackContext.success(0);
		}
	}

	private void getState(JSONArray args, CallbackContext callbackContext) {

		HashMap<String, Object> state = null;
		// Passcode-only mode builds its state from the secure store and does not need logonCore;
		// registered mode needs an init first.
		if (noSMPRegistration) {
			state = getStateOnlineApp();
		} else {
			if (!checkInitialization(callbackContext)) {
				return;
			}
			state = getStateMap();
		}
		callbackContext.success(new JSONObject(state));
	}

	/**
	 * Status is "fullRegistered" whenever a store exists and "new" otherwise. defaultPasscodeUsed
	 * is the inverse of the manager's pwdOn flag. While the store is locked,
	 * defaultPasscodeAllowed is reported as true.
	 */
	private HashMap<String, Object> getStateOnlineApp() {
		HashMap<String, Object> retValue = new HashMap<String, Object>();
		retValue.put("applicationId", _appId);

		boolean isStoreAvailable = secureStoreManager.isStoreAvailable();
		retValue.put("hasSecureStore", isStoreAvailable);

		if (isStoreAvailable) {
			boolean isStoreOpen = secureStoreManager.isStoreOpen();
			retValue.put("secureStoreOpen", isStoreOpen);
			retValue.put("defaultPasscodeUsed", !secureStoreManager.getPwdOn());
			retValue.put("status", "fullRegistered");

			// The passcode policy is only read while the store is open.
			if (isStoreOpen) {
				retValue.put("defaultPasscodeAllowed", secureStoreManager.getSecureStorePasswordPolicy()
						.getIsDefaultPasswordAllowed());
			} else {
				retValue.put("defaultPasscodeAllowed", true);
			}

		} else {
			retValue.put("secureStoreOpen", false);
			retValue.put("defaultPasscodeUsed", false);
			retValue.put("status", "new");
		}

		return retValue;
	}

	/**
	 * With no store, convertJSONToDVPolicy receives an empty object and returns null, so
	 * policyContext is sent as {}. lockTimeout comes from the manager's timeout setting, not from
	 * the policy.
	 */
	private HashMap<String, Object> getContextOnlineApp() {

		HashMap<String, Object> policyContext = new HashMap<String, Object>();
		// If a DataVault does not exist, provide empty policy values.
		boolean isStoreAvailable = secureStoreManager.isStoreAvailable();
		DVPasswordPolicy passcodePolicy = isStoreAvailable ? secureStoreManager.getSecureStorePasswordPolicy()
				: convertJSONToDVPolicy(new JSONObject());
		if (passcodePolicy != null) {
			policyContext.put("defaultAllowed", passcodePolicy.getIsDefaultPasswordAllowed());
			policyContext.put("expirationDays", passcodePolicy.getExpirationDays());
			policyContext.put("hasDigits", passcodePolicy.getHasDigits());
			policyContext.put("hasLowerCaseLetters", passcodePolicy.getHasLower());
			policyContext.put("hasSpecialLetters", passcodePolicy.getHasSpecial());
			policyContext.put("hasUpperCaseLetters", passcodePolicy.getHasUpper());
			policyContext.put("lockTimeout", secureStoreManager.getTimeout());
			policyContext.put("minLength", passcodePolicy.getMinLength());
			policyContext.put("minUniqueChars", passcodePolicy.getMinUniqueChars());
			policyContext.put("retryLimit", passcodePolicy.getRetryLimit());
			policyContext.put("allowFingerprint", passcodePolicy.getFingerprintEnabled());
		}

		HashMap<String, Object> contextMap = new HashMap<String, Object>();
		contextMap.put("policyContext", new JSONObject(policyContext));
		return contextMap;
	}

	private void getContext(JSONArray args, CallbackContext callbackContext) {
		// Passcode-only mode answers with a state and context pair. Registered mode passes
		// success=false, so a LogonCoreException while building the result is sent with ERROR
		// status.
		if (noSMPRegistration) {
			callbackContext.sendPluginResult(pluginResultWithStateNoServer());
			return;
		}
		if (!checkInitialization(callbackContext)) {
			return;
		}

		callbackContext.sendPluginResult(pluginResultWithReturnObject(false, null));
	}

	/**
	 * The callback is saved before the background work so that registrationFinished can answer it.
	 * Parsing runs on the thread pool, and logonCore.register reports its result through
	 * registrationFinished, not through this method.
	 */
	private void registerWithContext(JSONArray args, final CallbackContext callbackContext) {
		if (!checkInitialization(callbackContext)) {
			return;
		}

		registrationCallbackContext = callbackContext;

		cordova.getThreadPool().execute(new Runnable() {
			public void run() {

				if (args == null || args.length() == 0) {
					callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				} else {
					String list = getStringOrNullFromArray(args, 0);
					if (list == null) {
						callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
								.getJSONObject());
					} else {
						LogonCoreContext ctx = null;
						try {
							JSONObject context = new JSONObject(list);

							ctx = convertJSONToRegistrationContext(context);
							// When no user is given in those fields, both are set to empty char
							// arrays so LogonCore never receives null for them.
							if (ctx.getAfariaUser() == null) {
								char[] empty = new char[0];
								ctx.setAfariaUser(empty);
								ctx.setAfariaPassword(empty);
							}
							ctx = updateRegistrationContext(ctx);
							registrationContext = ctx;

						} catch (JSONException e) {
							callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
									.getJSONObject());
							return;
						} catch (LogonCoreException e) {
							callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(),
									MAFLogonCoreErrorDomain).getJSONObject());
							return;
						} catch (IllegalArgumentException e) {
							callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
									.getJSONObject());
							return;
						}

						logonCore.register(ctx);
					}
				}
			}

			// Blank fields in the new context take the stored LogonCore values, and fields that
			// were given win. For example, stored farmId "F1" with given "" gives "F1", while
			// given "F2" keeps "F2". resourcePath follows the same rule.
			private LogonCoreContext updateRegistrationContext(LogonCoreContext contextWithChanges) {
				LogonCoreContext existingContext = logonCore.getLogonContext();
				String sItemValue = existingContext.getFarmId();
				if (sItemValue != null && sItemValue.length() > 0) {
					String sGivenFarmId = contextWithChanges.getFarmId();
					if (sGivenFarmId == null || sGivenFarmId.length() == 0) {
						contextWithChanges.setFarmId(sItemValue);
					}
				}
				sItemValue = existingContext.getResourcePath();
				if (sItemValue != null && sItemValue.length() > 0) {
					String sGivenResourcePath = contextWithChanges.getResourcePath();
					if (sGivenResourcePath == null || sGivenResourcePath.length() == 0) {
						contextWithChanges.setResourcePath(sItemValue);
					}
				}
				return contextWithChanges;
			}
		});
	}

	/**
	 * Uses the deletion callback, so deregistrationFinished answers the cancel. Only a synchronous
	 * LogonCoreException is answered here.
	 */
	private void cancelRegistration(JSONArray args, CallbackContext callbackContext) {
		if (!checkInitialization(callbackContext)) {
			return;
		}
		try {
			deletionCallbackContext = callbackContext;
			logonCore.cancelRegistration(logonCore.getLogonContext());
		} catch (LogonCoreException e) {
			callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(), MAFLogonCoreErrorDomain)
					.getJSONObject());
		}
	}

	/**
	 * Order on the thread pool: create the store (passcode protection on only when a passcode is
	 * given), set the policy, unlock, then persist the registration. The store must be open for
	 * the last step. If setting the policy or unlocking fails, the new store is removed so a later
	 * attempt can create it again.
	 */
	private void persistRegistration(JSONArray args, final CallbackContext callbackContext) {
		if (!checkInitialization(callbackContext)) {
			return;
		}

		cordova.getThreadPool().execute(new Runnable() {
			public void run() {

				if (args == null || args.length() == 0) {
					callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				} else {
					String list = getStringOrNullFromArray(args, 0);
					if (list == null) {
						callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
								.getJSONObject());
					} else {
						DVPasswordPolicy policy = null;
						String passcode;
						try {
							JSONObject context = new JSONObject(list);
							JSONObject policyContext = getObjectOrNullFromObject(context, "policyContext");

							// convertJSONToDVPolicy returns null for a missing or empty
							// policyContext, and that null is passed on to
							// setSecureStorePasswordPolicy.
							policy = convertJSONToDVPolicy(policyContext);
							passcode = getStringOrNullFromObject(context, "passcode");
						} catch (JSONException e) {
							callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
									.getJSONObject());
							return;
						}

						try {
							logonCore.createStore(passcode, passcode != null);
						} catch (LogonCoreException e) {

							callbackContext.error(getSecureStoreError(e).getJSONObject());
							return;
						}

						try {
							logonCore.setSecureStorePasswordPolicy(policy);
							logonCore.unlockStore(passcode);

							SharedPreferences.Editor sharedPreferenceEditor = defaultSharedPreferences.edit();
							// A null passcode means the default passcode. A defaulton DV type is
							// switched to defaultoff and persisted, so getStateMap then reports
							// defaultPasscodeUsed true.
							if (passcode == null) {
								LogonCore.DVType dvType = logonCore.getLogonContext().getDVType();
								if (dvType == LogonCore.DVType.defaulton) {
									logonCore.getLogonContext().setDVType(LogonCore.DVType.defaultoff);
									logonCore.persistDV();
								}
								sharedPreferenceEditor.putBoolean("defaultPasscodeUsed", true);
							} else {
								sharedPreferenceEditor.putBoolean("defaultPasscodeUsed", false);
							}
							// These flags steer canSkipIndex and bootstrap at the next start:
							// logonCoreUsed true makes bootstrap take the LogonCore path.
							sharedPreferenceEditor.putBoolean("logonCoreUsed", true);
							sharedPreferenceEditor.apply();
						} catch (LogonCoreException e) {

							try {
								logonCore.removeStore();
							} catch (LogonCoreException e1) {
								Log.e(LOG_TAG, "Deletion of secure store failed.");
							}

							callbackContext.error(getSecureStoreError(e).getJSONObject());
							return;
						}

						try {
							logonCore.persistRegistration();
						} catch (LogonCoreException e) {
							callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(),
									MAFLogonCoreErrorDomain).getJSONObject());
							return;
						}

						// success=true: a LogonCoreException while building the state is still
						// sent with OK status, with the error object as payload.
						callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
					}
				}
			}
		});

	}

	/**
	 * Passcode-only store creation. A call in registered mode is logged but still carried out. The
	 * preference flags are written before the store exists; logonCoreUsed false makes bootstrap
	 * take the secure-store path.
	 */
	private void createSecureStore(JSONArray args, final CallbackContext callbackContext) {
		if (!noSMPRegistration) {
			clientLogger.logError("createSecureStore invoked when noSMPRegistration is false.");
		}
		if (args == null || args.length() == 0) {
			callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
		} else {
			String list = getStringOrNullFromArray(args, 0);
			if (list == null) {
				callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
			} else {
				String passcode = null;
				DVPasswordPolicy policy = null;
				String timeoutStr = null;
				int timeout = KapselSecureStoreManager.DEFAULT_TIMEOUT;
				try {
					JSONObject context = new JSONObject(list);
					JSONObject policyContext = getObjectOrNullFromObject(context, "policyContext");

					policy = convertJSONToDVPolicy(policyContext);
					passcode = getStringOrNullFromObject(context, "passcode");

					SharedPreferences.Editor sharedPreferencesEditor = defaultSharedPreferences.edit();
					if (passcode == null) {
						sharedPreferencesEditor.putBoolean("defaultPasscodeUsed", true);
					} else {
						sharedPreferencesEditor.putBoolean("defaultPasscodeUsed", false);
					}

					sharedPreferencesEditor.putBoolean("logonCoreUsed", false);
					sharedPreferencesEditor.apply();

					if (policyContext != null) {
						timeoutStr = getStringOrNullFromObject(policyContext, "lockTimeout");
					}
					// lockTimeout arrives as a string. For example, "300" becomes 300, while "abc"
					// logs a warning and keeps DEFAULT_TIMEOUT.
					if (timeoutStr != null) {
						try {
							timeout = Integer.parseInt(timeoutStr);
						} catch (NumberFormatException nfe) {
							clientLogger
									.logWarning("Invalid format for lockTimeout; using default value = " + KapselSecureStoreManager.DEFAULT_TIMEOUT);
						}
					}
				} catch (JSONException e) {
					callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
					return;
				}

				try {
					// The store must be unlocked before provParams are written and before the
					// timeout is set. The provParams bytes are the ones unlockSecureStore reads
					// back under the same key. Any DataVaultException removes the partly built
					// store.
					secureStoreManager.createStore(passcode, _appId);
					if (policy != null) {
						secureStoreManager.setSecureStorePasswordPolicy(policy);
					}
					secureStoreManager.unlockStore(passcode);
					if (provParams != null && provParams.size() > 0) {
						byte[] pbytes = LogonCoreContext.mapToBytes(provParams);
						secureStoreManager.addDataToStore(PROV_PARAM_KEY, pbytes);
					}
					secureStoreManager.setTimeout(timeout);
				} catch (DataVaultException e) {
					clientLogger.logError("Exception creating secure store: " + e.getLocalizedMessage());
					try {
						secureStoreManager.removeStore();
					} catch (DataVaultException e2) {
						clientLogger.logError("Exception removing store: " + e2.getLocalizedMessage());
					}
					callbackContext.error(getSecureStoreError(e).getJSONObject());
					return;
				}

				callbackContext.sendPluginResult(pluginResultWithStateNoServer());
			}
		}
	}

	private void reset(JSONArray args, final CallbackContext callbackContext) {
		// The provider is given a fresh parameter map holding only the activity, so deleting its
		// certificate does not depend on earlier provisioning parameters.
		if (certificateProvider != null) {
			Map<Object, Object> params = new HashMap<Object, Object>();
			params.put("androidContext", getActivity());
			certificateProvider.setParameters(params);
			certificateProvider.deleteStoredCertificate();
		}
		clientLogger.logDebug("reset() called");
		// Argument 0 is a JSON string of preferences to keep. A missing or invalid string leaves
		// jsonPrefsToReSave null, so nothing is re-saved after the wipe.
		String strPrefsToReSave = args.optString(0);
		JSONObject jsonPrefsToReSave = null;
		try {
			jsonPrefsToReSave = new JSONObject(strPrefsToReSave);
		} catch (JSONException e) {
			clientLogger.logWarning("JSONException while parsing argument in call to reset: " + e.getLocalizedMessage());
		}
		// Walk the route map on a background thread after a short delay.
		cordova.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					clientLogger.logDebug("InterruptedException waiting before clearing cookie on supRoute");
				}
				HashMap<String, SUPRoute> supRoutes = RouteManager.getAllRoutes();
				if (supRoutes != null) {
					Set<String> keys = supRoutes.keySet();
					for (Iterator<String> it = keys.iterator(); it.hasNext();) {
						String key = it.next();
						SUPRoute route = supRoutes.get(key);
					}
				}
			}
		});
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
		// commit clears synchronously, so the re-saved keys below are not removed by a clear that
		// lands later.
		sharedPrefs.edit().clear().commit();
		if (jsonPrefsToReSave != null) {
			Iterator<String> keys = jsonPrefsToReSave.keys();
			while (keys.hasNext()) {
				String nextKey = keys.next();
				try {
					Object value = jsonPrefsToReSave.get(nextKey);
					// Booleans stay booleans (canSkipIndex and bootstrap read them with getBoolean);
					// every other value is stored as a string.
					if (value instanceof Boolean) {
						sharedPrefs.edit().putBoolean(nextKey, (Boolean) value).apply();
					} else {
						sharedPrefs.edit().putString(nextKey, String.valueOf(value)).apply();
					}
				} catch (JSONException e) {
					clientLogger.logWarning("JSONException while resaving preferences: " + e.getLocalizedMessage());
				}
			}
		}

		MAFLogonCoreCDVPlugin plugin = this;

		// Web view work must run on the UI thread. The JavaScript callback is answered only after
		// the start page has been requested, so the caller's page is already being replaced.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CookieManager webkitCookieManager = CookieManager.getInstance();
				if (webkitCookieManager != null) {
					webkitCookieManager.removeAllCookie();
					webkitCookieManager.removeSessionCookie();
				}
				// also remove the cookies held by the default java.net cookie handler
				java.net.CookieHandler cookieHandler = CookieHandler.getDefault();
				if (cookieHandler != null && cookieHandler instanceof java.net.CookieManager) {
					CookieStore cookieStore = ((java.net.CookieManager) cookieHandler).getCookieStore();
					if (cookieStore != null) {
						cookieStore.removeAll();
					}
				}

				plugin.webView.clearCache(true);
				plugin.webView.clearHistory();

				String startUrl = Config.getStartUrl();
				Uri uri = Uri.parse(startUrl);
				startUrl = uri.buildUpon().appendQueryParameter("fiorireset", "true").build().toString();
				plugin.webView.loadUrlIntoView(startUrl, false);

				callbackContext.success();
			}
		});
		// logonCore is null in passcode-only mode that never ran a LogonCore init, so the guard
		// also covers that case. This call runs on the calling thread, not on the UI thread used
		// above.
		if (logonCore != null && logonCore.isRegistered()) {
			logonCore.deregistrationFinished(true);
		}
	}

	/**
	 * Loads the configured start URL without the reset parameter that reset adds.
	 */
	private void loadStartPage(final CallbackContext callbackContext) {
		webView.loadUrlIntoView(Config.getStartUrl(), false);
		if (callbackContext != null) {
			callbackContext.success();
		}
	}

	/**
	 * Reads the label from the manifest of this app's own package and returns it as a string.
	 */
	private void getNativeAppName(final CallbackContext callbackContext) {
		PackageManager pm = cordova.getActivity().getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(cordova.getActivity().getPackageName(), 0);
			callbackContext.success((String) pm.getApplicationLabel(appInfo));
		} catch (NameNotFoundException e) {
			callbackContext.error(e.getMessage());
		}
	}

	@SuppressLint("NoSuchMethodError")
	@TargetApi(23)
	private void initializeFingerprint() {

		// The preferences are fetched first, so they are set even when a later step fails.
		// FingerprintManager is missing before API 23, which surfaces as the linkage errors caught
		// below.
		try {
			mSharedPreferences = cordova.getActivity().getApplicationContext()
					.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
			mFingerprintManager = cordova.getActivity().getApplicationContext()
					.getSystemService(FingerprintManager.class);
			mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
			mKeyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
		} catch (NoClassDefFoundError e) {
			clientLogger.logDebug("Fingerprint only works for Android API 23 or above");
		} catch (NoSuchMethodError e) {
			clientLogger.logDebug("Fingerprint only works for Android API 23 or above");
		} catch (NoSuchAlgorithmException e) {
			clientLogger.logDebug("Fingerprint only works for Android API 23 or above");
		} catch (KeyStoreException e) {
			clientLogger.logDebug("Fingerprint only works for Android API 23 or above");
		} catch (NoSuchProviderException e) {
			clientLogger.logDebug("Fingerprint only works for Android API 23 or above");
		}
	}

	/**
	 * Argument 0 is {fingerprintScanEnabled, passcode}. Enabling commits the flag before the scan;
	 * if encryption later fails or is cancelled, clearFingerprintScanData sets it back to false. A
	 * missing passcode raises JSONException after the flag is already stored. Disabling wipes the
	 * stored ciphertext and succeeds at once.
	 */
	private void setFingerprintEnabled(JSONArray args, final CallbackContext callbackContext) {
		try {
			JSONObject context = args.getJSONObject(0);
			boolean enabled = context.getBoolean("fingerprintScanEnabled");
			if (enabled) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("fingerprintScanEnabled", true);
				editor.commit();
				String passcode = context.getString("passcode");
				encryptPasscodeWithFingerprint(passcode, callbackContext);
			} else {
				// clear the fingerprint specific encrypted data
				clearFingerprintScanData();
				callbackContext.success();
			}
		} catch (JSONException e) {
			clientLogger.logDebug("JSON arg exception");
			clientLogger.logError("JSON arg exception: " + e.getMessage());
			callbackContext.error(e.getMessage());
		}
	}

	@TargetApi(23)
	private void isFingerprintAvailable(final CallbackContext callbackContext) {
		try {
			// isAvailable needs both hardware and at least one enrolled fingerprint; isEnabled is
			// only the stored preference. When the fingerprint manager was never obtained, the
			// resulting exception is answered as an error.
			boolean available = mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
			boolean enabled = mSharedPreferences.getBoolean("fingerprintScanEnabled", false);
			JSONObject result = new JSONObject();
			result.put("isAvailable", available);
			result.put("isEnabled", enabled);
			callbackContext.success(result);
		} catch (SecurityException e) {
			callbackContext.error(e.getMessage());
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	/**
	 * Only the first waiting caller builds and shows the dialog; later callers get the same
	 * result. The decrypt cipher is built on the UI thread from the stored IV. If that fails,
	 * onInvalidated wipes the stored data and fails all waiters, unless initDecryptCipher has
	 * already answered them with -14.
	 */
	private void scanFingerprint(JSONArray args, final CallbackContext callbackContext) {
		synchronized (scanCallbackContexts) {
			scanCallbackContexts.add(callbackContext);
			if (scanCallbackContexts.size() == 1) {
				mFragment = new FingerprintAuthenticationDialogFragment();
				mFragment.setCancelable(false);
				mFragment.setParent(this);

				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (initDecryptCipher()) {
							mFragment.setDecryptCipher(mDecryptCipher);
							mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_DECRYPT);
							mFragment.show(cordova.getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
						} else {
							onInvalidated();
						}
					}
				});
			}
		}
	}

	/**
	 * Same pattern as scanFingerprint, but for encryption. Only the first caller's passcode is
	 * stored in secret; a caller that joins a pending dialog has its passcode ignored.
	 * initEncryptCipher(true) allows one retry with a new key.
	 */
	private void encryptPasscodeWithFingerprint(String passcode, final CallbackContext callbackContext) {
		synchronized (scanCallbackContexts) {
			scanCallbackContexts.add(callbackContext);
			if (scanCallbackContexts.size() == 1) {
				secret = passcode;

				mFragment = new FingerprintAuthenticationDialogFragment();
				mFragment.setCancelable(false);
				mFragment.setParent(this);

				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (initEncryptCipher(true)) {
							mFragment.setEncryptCipher(mEncryptCipher);
							mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_ENCRYPT);
							mFragment.show(cordova.getActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
						} else {
							onInvalidated();
						}
					}
				});
			}
		}
	}

	/**
	 * Called by the dialog fragment after tryEncrypt. Success answers every waiter with no data;
	 * failure wipes partial data and sends -12.
	 */
	void onScannedEncrypt(boolean success) {
		if (success) {
			scanSuccess();
		} else {
			clearFingerprintScanData();
			scanError(new PluginError("-12", "Encryption not successful", MAFLogonCoreErrorDomain).getJSONObject());
		}
	}

	/**
	 * A null password means tryDecrypt failed; the stored data is wiped and -13 is sent. Otherwise
	 * every waiter receives the decrypted passcode.
	 */
	void onScannedDecrypt(String password) {
		if (password != null) {
			scanSuccess(password);
		} else {
			clearFingerprintScanData();
			scanError(new PluginError("-13", "Decryption not successful", MAFLogonCoreErrorDomain).getJSONObject());
		}
	}

	/**
	 * Cancelling during encryption wipes the half-enabled state. Cancelling during decryption
	 * keeps the stored ciphertext, so a later scan can still decrypt it.
	 */
	void onCancelled(String stage) {
		if (stage.equals("FINGERPRINT_ENCRYPT")) {
			clearFingerprintScanData();
		}
		scanError(new PluginError("-128", "User cancelled", MAFLogonCoreErrorDomain).getJSONObject());
	}

	void onError() {
		scanError(new PluginError("-1", "Fingerprint error", MAFLogonCoreErrorDomain).getJSONObject());
	}

	void onInvalidated() {
		clearFingerprintScanData();
		scanError(new PluginError("-11", "Fingerprint Invalidated by Android OS", MAFLogonCoreErrorDomain).getJSONObject());
	}

	/**
	 * Resets the enabled flag and removes ciphertext and IV together, so a later decrypt never
	 * pairs an old IV with new data. commit writes synchronously.
	 */
	private void clearFingerprintScanData() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("fingerprintScanEnabled", false);
		editor.remove("EncryptedPassword");
		editor.remove("EncryptedPasswordIV");
		editor.commit();
	}

	/**
	 * AES/CBC/PKCS7Padding matches the block mode and padding the key was created with. The IV is
	 * generated by the cipher during encryption, and tryEncrypt reads it back. On
	 * InvalidKeyException with retry true, the key entry is deleted and the method calls itself
	 * once with retry false, so getOrCreateKey generates a new key; a second failure returns
	 * false.
	 */
	private boolean initEncryptCipher(boolean retry) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
			mEncryptCipher = cipher;
			return true;
		} catch (NoSuchAlgorithmException e) {
			clientLogger.logError("Failed to get encryption Cipher.", e);
			scanError(new PluginError("-14", "Unknown Fingerprint environment error.", MAFLogonCoreErrorDomain)
					.getJSONObject());
		} catch (NoSuchPaddingException e) {
			clientLogger.logError("Failed to get encryption Cipher.", e);
			scanError(new PluginError("-14", "Unknown Fingerprint environment error.", MAFLogonCoreErrorDomain)
					.getJSONObject());
		} catch (InvalidKeyException e) {
			if (retry) {
				try {
					mKeyStore.deleteEntry(KEY_NAME);
					return initEncryptCipher(false);
				} catch (KeyStoreException e1) {
					clientLogger.logError("Failed to get encryption Cipher.", e);
					clientLogger.logError("Failed to delete invalidated key.", e1);
					return false;
				}
			} else {
				clientLogger.logError("Failed to get encryption Cipher.", e);
			}
		}
		return false;
	}

	private boolean initDecryptCipher() {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			// The IV saved by tryEncrypt is required. A missing IV or key entry makes init throw,
			// and false leads callers to onInvalidated.
			byte[] iv = Base64.decode(mSharedPreferences.getString(KEY_PASSWORD_IV, ""), Base64.DEFAULT);
			IvParameterSpec ivParams = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, getKey(), ivParams);
			mDecryptCipher = cipher;
			return true;
		} catch (NoSuchAlgorithmException e) {
			clientLogger.logError("Failed to get decryption Cipher.", e);
			scanError(new PluginError("-14", "Unknown Fingerprint environment error.", MAFLogonCoreErrorDomain)
					.getJSONObject());
		} catch (NoSuchPaddingException e) {
			clientLogger.logError("Failed to get decryption Cipher.", e);
			scanError(new PluginError("-14", "Unknown Fingerprint environment error.", MAFLogonCoreErrorDomain)
					.getJSONObject());
		} catch (InvalidKeyException e) {
			clientLogger.logError("Failed to get decryption Cipher.", e);
		} catch (InvalidAlgorithmParameterException e) {
			clientLogger.logError("Failed to get decryption Cipher.", e);
			logStackTrace(clientLogger, e);
		}
		return false;
	}

	/**
	 * Called by the dialog fragment with a cipher the user has just authenticated. Ciphertext and
	 * IV are stored as Base64 in one commit. Encryption and decryption both use the default
	 * charset, so the text returns as it went in.
	 */
	boolean tryEncrypt(Cipher encryptCipher) {
		try {
			byte[] encrypted = encryptCipher.doFinal(secret.getBytes(Charset.defaultCharset()));
			IvParameterSpec ivParams = encryptCipher.getParameters().getParameterSpec(IvParameterSpec.class);
			String iv = Base64.encodeToString(ivParams.getIV(), Base64.DEFAULT);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(KEY_PASSWORD, Base64.encodeToString(encrypted, Base64.DEFAULT));
			editor.putString(KEY_PASSWORD_IV, iv);
			editor.commit();
			return true;
		} catch (BadPaddingException e) {
			clientLogger.logError("Failed to encrypt the data with the generated key.", e);
		} catch (IllegalBlockSizeException e) {
			clientLogger.logError("Failed to encrypt the data with the generated key.", e);
		} catch (InvalidParameterSpecException e) {
			clientLogger.logError("Failed to encrypt the data with the generated key.", e);
		}
		return false;
	}

	/**
	 * Returns null on any decryption failure; onScannedDecrypt treats null as failure.
	 */
	String tryDecrypt(Cipher decryptCipher) {
		try {
			byte[] encodedData = Base64.decode(mSharedPreferences.getString(KEY_PASSWORD, ""), Base64.DEFAULT);
			byte[] decodedData = decryptCipher.doFinal(encodedData);
			return new String(decodedData, Charset.defaultCharset());
		} catch (BadPaddingException e) {
			clientLogger.logError("Failed to decrypt the data with the generated key.", e);
		} catch (IllegalBlockSizeException e) {
			clientLogger.logError("Failed to decrypt the data with the generated key.", e);
		}
		return null;
	}

	private SecretKey getKey() {
		try {
			// The Android key store must be loaded before it can be queried. Any failure, or a
			// missing entry, returns null.
			mKeyStore.load(null);
			if (mKeyStore.isKeyEntry(KEY_NAME)) {
				return (SecretKey) mKeyStore.getKey(KEY_NAME, null);
			}
		} catch (IOException e) {
			clientLogger.logError("Failed to get SecretKey.", e);
		} catch (NoSuchAlgorithmException e) {
			clientLogger.logError("Failed to get SecretKey.", e);
		} catch (CertificateException e) {
			clientLogger.logError("Failed to get SecretKey.", e);
		} catch (UnrecoverableKeyException e) {
			clientLogger.logError("Failed to get SecretKey.", e);
		} catch (KeyStoreException e) {
			clientLogger.logError("Failed to get SecretKey.", e);
		}
		return null;
	}

	private SecretKey getOrCreateKey() {
		SecretKey key = getKey();
		if (key == null) {
			key = createKey();
		}
		return key;
	}

	@TargetApi(23)
	private SecretKey createKey() {
		try {
			// setUserAuthenticationRequired(true) without a validity period makes every use of the
			// key need a fresh authentication, so the ciphers work only after the fingerprint
			// dialog succeeds.
			mKeyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
							.setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
			return mKeyGenerator.generateKey();
		} catch (InvalidAlgorithmParameterException e) {
			clientLogger.logError("Failed to get SecretKey.", e);
			scanError(new PluginError("-14", "Unknown Fingerprint environment error.", MAFLogonCoreErrorDomain)
					.getJSONObject());
			return null;
		}
	}

	/**
	 * Answers every waiter with the same error, then empties the list so the next scan starts a
	 * new dialog.
	 */
	private void scanError(JSONObject errorJSON) {
		synchronized (scanCallbackContexts) {
			for (CallbackContext callbackContext : scanCallbackContexts) {
				callbackContext.error(errorJSON);
			}
			scanCallbackContexts.clear();
		}
	}

	private void scanSuccess(String result) {
		synchronized (scanCallbackContexts) {
			for (CallbackContext callbackContext : scanCallbackContexts) {
				callbackContext.success(result);
			}
			scanCallbackContexts.clear();
		}
	}

	private void scanSuccess() {
		synchronized (scanCallbackContexts) {
			for (CallbackContext callbackContext : scanCallbackContexts) {
				callbackContext.success();
			}
			scanCallbackContexts.clear();
		}
	}

	/**
	 * The provider's certificate is deleted first, even when the store is locked and the call is
	 * refused with error 4.
	 */
	private void deleteSecureStore(JSONArray args, final CallbackContext callbackContext) {
		if (!noSMPRegistration) {
			clientLogger.logError("deleteSecureStore invoked when noSMPRegistration is false.");
		}
		if (certificateProvider != null) {
			certificateProvider.deleteStoredCertificate();
		}

		if(secureStoreManager != null){
			if (!secureStoreManager.isStoreOpen()) {
				callbackContext.error(new PluginError("4", "Cannot delete datavault while it is locked.",
						PLUGIN_ERROR_DOMAIN).getJSONObject());
				return;
			}
			secureStoreManager.removeStore();
		}
	
		callbackContext.sendPluginResult(pluginResultWithStateNoServer());

	}

	/**
	 * Needs no init: it only checks whether a private data vault named after argument 0 exists,
	 * and answers 1 or 0.
	 */
	private void isRegistered(JSONArray args, final CallbackContext callbackContext) {
		String appId = args.optString(0);
		PrivateDataVault.init(cordova.getActivity().getApplicationContext());
		if (PrivateDataVault.vaultExists(appId)) {
			callbackContext.success(1);
		} else {
			callbackContext.success(0);
		}
	}

	/**
	 * Argument 0 is the policy (default "automatic") and argument 2 an optional registration
	 * context. Each server field is written to MAF_PREFERENCE_FILE only when it is non-empty. For
	 * https, "TRUE" in any case stores true and any other non-empty text stores false.
	 */
	private void setUserCreationPolicy(JSONArray args, final CallbackContext callbackContext) {
		final String userCreationPolicyToSet = args.optString(0, UserCreationPolicy.automatic.toString());
		args.optString(1);
		final JSONObject regContext = args.optJSONObject(2);
		SharedPreferences prefs = cordova.getActivity().getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
		prefs.edit()
				.putString(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(), userCreationPolicyToSet).apply();
		prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(),
				UserCreationPolicy.automatic.toString());

		if (regContext != null) {
			String serverHost = regContext.optString("serverHost");
			if (serverHost != null && !serverHost.isEmpty()) {
				prefs.edit().putString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL.toString(), serverHost).apply();
			}
			String serverPort = regContext.optString("serverPort");
			if (serverPort != null && !serverPort.isEmpty()) {
				prefs.edit().putString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT.toString(), serverPort).apply();
			}
			String https = regContext.optString("https");
			if (https != null && !https.isEmpty()) {
				boolean isHttps = false;
				if (https.equalsIgnoreCase("true")) {
					isHttps = true;
				}
				prefs.edit().putBoolean(SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS.toString(), isHttps).apply();
			}
			String farmId = regContext.optString("farmId");
			if (farmId != null && !farmId.isEmpty()) {
				prefs.edit().putString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID.toString(), farmId).apply();
			}
			String resourcePath = regContext.optString("resourcePath");
			if (resourcePath != null && !resourcePath.isEmpty()) {
				prefs.edit().putString(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX.toString(), resourcePath).apply();
			}

		}
		callbackContext.sendPluginResult(new PluginResult(Status.OK));
	}

	void sendJSEvent(String event) {
		webView.sendJavascript(event);
	}

	/**
	 * Cordova's postMessage delivers "smp-reset-data" to every plugin's onMessage, so other
	 * plugins can drop their encrypted data.
	 */
	private void deleteEncryptedStorage() {
		webView.getPluginManager().postMessage("smp-reset-data", null);
	}

	private void deleteRegistration(JSONArray args, final CallbackContext callbackContext) {
		// Clearing the app id makes the next initWithApplicationId run LogonCore.init again.
		_appId = null;
		// Passcode-only path: the store is removed before the context is built, so the returned
		// policyContext is empty.
		if (noSMPRegistration && secureStoreManager != null) {
			secureStoreManager.removeStore();
			deleteEncryptedStorage();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("context", new JSONObject(getContextOnlineApp()));
			} catch (JSONException e) {
				clientLogger.logDebug("JSONException while getting context: " + e);
			}
			if (certificateProvider != null) {
				Map<Object, Object> params = new HashMap<Object, Object>();
				params.put("androidContext", getActivity());
				certificateProvider.setParameters(params);
				certificateProvider.deleteStoredCertificate();
			}
			callbackContext.success(jsonObj);
			return;
		}

		if (!checkInitialization(callbackContext)) {
			return;
		}

		// Registered path: deregister runs on the thread pool and its result arrives through
		// deregistrationFinished, which answers the saved callback.
		deletionCallbackContext = callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				logonCore.deregister();
				if (certificateProvider != null) {
					Map<Object, Object> params = new HashMap<Object, Object>();
					params.put("androidContext", getActivity());
					certificateProvider.setParameters(params);
					certificateProvider.deleteStoredCertificate();
				}
			}
		});
	}

	private void changePasscode(JSONArray args, CallbackContext callbackContext) {

		// Needs old and new passcode; either may be JSON null, meaning the default passcode.
		if (args == null || args.length() < 2) {
			callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
		} else {
			String oldPasscode = getStringOrNullFromArray(args, 0);
			String newPasscode = getStringOrNullFromArray(args, 1);
			if (noSMPRegistration) {
				try {
					secureStoreManager.changeApplicationPassword(oldPasscode, newPasscode);
				} catch (DataVaultException e) {
					callbackContext.error(getSecureStoreError(e).getJSONObject());
					return;
				}
				callbackContext.sendPluginResult(pluginResultWithStateNoServer());
				return;
			}
			if (!checkInitialization(callbackContext)) {
				return;
			}

			try {
				LogonCore.DVType dvType = logonCore.getLogonContext().getDVType();
				// The third argument is true for the alwayson and defaulton DV types.
				logonCore.changeApplicationPassword(oldPasscode, newPasscode, dvType == LogonCore.DVType.alwayson
						|| dvType == LogonCore.DVType.defaulton);
			} catch (LogonCoreException e) {
				callbackContext.error(getSecureStoreError(e).getJSONObject());
				return;
			}

			callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
		}
	}

	/**
	 * Turns LogonCore error codes into the codes the JavaScript side expects, in
	 * MAFSecureStoreManagerErrorDomain. For example, "50" becomes "9" and "3" becomes "16", each
	 * with an empty message. An unlisted code such as "77" stays "77" and keeps the exception's
	 * message.
	 */
	private PluginError getSecureStoreError(LogonCoreException e) {
		String errorCode = e.getErrorCode();
		String newMsg = "";
		String newErrorCode;
		if (errorCode.equals("0")) {
			newErrorCode = "0";
		} else if (errorCode.equals("50")) {
			newErrorCode = "9";
		} else if (errorCode.equals("51")) {
			newErrorCode = "14";
		} else if (errorCode.equals("52")) {
			newErrorCode = "10";
		} else if (errorCode.equals("53")) {
			newErrorCode = "13";
		} else if (errorCode.equals("54")) {
			newErrorCode = "11";
		} else if (errorCode.equals("55")) {
			newErrorCode = "12";
		} else if (errorCode.equals("56")) {
			newErrorCode = "15";
		} else if (errorCode.equals("57")) {
			newErrorCode = "8";
		} else if (errorCode.equals("5")) {
			newErrorCode = "5";
		} else if (errorCode.equals("3")) {
			newErrorCode = "16";
		} else {
			newErrorCode = errorCode;
			newMsg = e.getLocalizedMessage();
		}
		return new PluginError(newErrorCode, newMsg, MAFErrorDomain);
	}

	/**
	 * Same table as the LogonCoreException version, applied to the numeric DataVault code. For
	 * code 57, which becomes "8", the exception's passcode policy is attached as a JSON string
	 * built by dvPolicyToHashMap.
	 */
	private PluginError getSecureStoreError(DataVaultException e) {
		String errorCode = String.valueOf(e.getErrorCode());
		String newMsg = "";
		String stringifiedPasscodePolicy = null;
		String newErrorCode;
		if (errorCode.equals("0")) {
			newErrorCode = "0";
		} else if (errorCode.equals("50")) {
			newErrorCode = "9";
		} else if (errorCode.equals("51")) {
			newErrorCode = "14";
		} else if (errorCode.equals("52")) {
			newErrorCode = "10";
		} else if (errorCode.equals("53")) {
			newErrorCode = "13";
		} else if (errorCode.equals("54")) {
			newErrorCode = "11";
		} else if (errorCode.equals("55")) {
			newErrorCode = "12";
		} else if (errorCode.equals("56")) {
			newErrorCode = "15";
		} else if (errorCode.equals("57")) {
			newErrorCode = "8";
			DVPasswordPolicy passcodePolicy = e.getDvPasswordPolicy();
			if (passcodePolicy != null) {
				HashMap<String, Object> policyMap = dvPolicyToHashMap(passcodePolicy);
				stringifiedPasscodePolicy = new JSONObject(policyMap).toString();
			}
		} else if (errorCode.equals("5")) {
			newErrorCode = "5";
		} else if (errorCode.equals("3")) {
			newErrorCode = "16";
		} else {
			newErrorCode = errorCode;
			newMsg = e.getLocalizedMessage();
		}
		return new PluginError(newErrorCode, newMsg, MAFErrorDomain, stringifiedPasscodePolicy);
	}

	private void changePassword(JSONArray args, final CallbackContext callbackContext) {
		if (!checkInitialization(callbackContext)) {
			return;
		}
		// The callback is saved before the arguments are checked, so backendPasswordChanged or
		// setBackendPassword can answer it later.
		passwordChangeCallbackContext = callbackContext;
		if (args == null || args.length() == 0) {
			callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
		} else {
			cordova.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					String pwdString = null;
					try {
						// A JSON null password becomes the empty string.
						pwdString = args.isNull(0) ? "" : args.getString(0);
					} catch (JSONException e) {
						callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
								.getJSONObject());
						return;
					}
					setBackendPassword(pwdString);

					_cachedContextMap = null;

				}
			});
		}
	}

	/**
	 * In local storage mode the new password is stored with the current user under the credentials
	 * key. The user comes from getSecureStoreObject, which in that mode returns the cached
	 * jsonCredentials user. jsonCredentials is then replaced by the new object.
	 */
	public void setBackendPassword(String pwdString) {
		// With local storage the JavaScript may set the password without calling unlock, so the
		// user/password combination is stored here as well.
		if (useLocalStorage) {
			KeyStoreEncryption kse = new KeyStoreEncryption(cordova.getActivity());
			JSONObject jsonNewCredentials = new JSONObject();
			try {
				jsonNewCredentials.put("user", getSecureStoreObject("VK_ENDPOINT_USER"));
				jsonNewCredentials.put("password", pwdString);
			} catch (JSONException e) {
				clientLogger.logError("Could not set backend password for localstorage due to JSONException: " + e.getLocalizedMessage());
				logStackTrace(clientLogger, e);
			} catch (LogonCoreException e) {
				clientLogger.logError("Could not set backend password for localstorage due to LogonCoreException: " + e.getLocalizedMessage());
				logStackTrace(clientLogger, e);
			}
			kse.encryptAndStore(localStoreCredentialsKey, jsonNewCredentials.toString());
			jsonCredentials = jsonNewCredentials;
		}
		// The LogonCore context takes the password. On success or failure the pending change
		// callback is answered and cleared, and the cached context is reset.
		if (logonCore != null) {
			LogonCoreContext context = logonCore.getLogonContext();
			if (context != null) {
				// While changingPassword is true, a second call returns at once. Its callback is
				// neither answered nor cleared. The flag is cleared when the change succeeds or fails.
				synchronized (changingPassword) {
					if (changingPassword) {
						clientLogger.logDebug("Ignoring duplicate request to change password.");
						return;
					}
					changingPassword = new Boolean(true);
				}
				try {
					context.setBackendPassword(pwdString);
					_cachedContextMap = null;
					if (passwordChangeCallbackContext != null) {
						passwordChangeCallbackContext.success();
						passwordChangeCallbackContext = null;
					}
					synchronized (changingPassword) {
						changingPassword = new Boolean(false);
					}
				} catch (LogonCoreException e) {
					clientLogger.logError("LogonCoreException while setting backend password.");
					logStackTrace(clientLogger, e);
					synchronized (changingPassword) {
						changingPassword = new Boolean(false);
					}
					if (passwordChangeCallbackContext != null) {
						passwordChangeCallbackContext.error("LogonCoreException while setting backend password.");
						passwordChangeCallbackContext = null;
					}
				}
			}
		}
	}

	private void lockSecureStore(JSONArray args, CallbackContext callbackContext) {
		if (noSMPRegistration) {
			try {
				secureStoreManager.lockStore();
			} catch (DataVaultException e) {
				clientLogger.logError("DataVaultException while locking secure store: " + e.getLocalizedMessage());
				callbackContext.error(getSecureStoreError(e).getJSONObject());
			}
			callbackContext.success();
			return;
		}
		// Registered path: needs init, and reports a LogonCore failure in MAFLogonCoreErrorDomain.
		if (!checkInitialization(callbackContext)) {
			return;
		}

		try {
			logonCore.lockStore();
		} catch (LogonCoreException e) {
			callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(), MAFLogonCoreErrorDomain)
					.getJSONObject());
			return;
		}

		callbackContext.success();
	}

	/**
	 * The callback may be null when bootstrap calls this. Argument 0 is the passcode, where JSON
	 * null means the default passcode.
	 */
	private void unlockSecureStore(JSONArray args, CallbackContext callbackContext) {
		if (args == null || args.length() == 0) {
			if (callbackContext != null) {
				callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
			}
		} else {

			String passcode = getStringOrNullFromArray(args, 0);
			if (noSMPRegistration) {
				try {
					// After a passcode-only unlock, the provisioning parameters saved at store
					// creation are restored into the provider. Pending MDM or local policies are
					// applied now that the store is open.
					secureStoreManager.unlockStore(passcode);
					if (certificateProvider != null && isCertProviderProvisioned) {
						Map<Object, Object> parameters = new HashMap<Object, Object>();
						parameters.put("androidContext", getActivity());
						byte[] pbytes = secureStoreManager.getByteDataFromStore(PROV_PARAM_KEY);
						if (pbytes != null && pbytes.length > 0) {
							provParams = LogonCoreContext.mapFromBytes(pbytes);
							if (provParams != null && provParams.size() > 0) {
								parameters.putAll(provParams);
							}
							certificateProvider.setParameters(parameters);
						}
					}
					// store unlocked, we can apply cached password policy
					if (dvPolicyMustBeAppliedOnUnlock) {
						applyPasscodePolicy();
					}
					if (dvLocalPolicyMustBeAppliedOnUnlock) {
						applyLocalPasscodePolicy();
					}
				} catch (DataVaultException e) {
					clientLogger.logError("DataVaultException while unlocking secure store: " + e.getLocalizedMessage());
					// The failure answer carries a passcodePolicy object, taken from the
					// exception's policy or else from mdmConfig. It becomes {} when neither has
					// one. defaultPasscodeUsed is added when the caller passed no passcode.
					DVPasswordPolicy policy = e.getDvPasswordPolicy();
					if (policy == null && mdmConfig != null) {
						try {
							JSONObject jsonPolicy = mdmConfig.getJSONObject("passcodePolicy");
							policy = convertJSONToDVPolicy(jsonPolicy);
						} catch (JSONException ex) {
							clientLogger.logWarning("JSONException getting passcodePolicy from mdmConfig: "
									+ ex.getLocalizedMessage());
						}

					}
					HashMap<String, Object> policyMap = new HashMap<String, Object>();
					if (policy != null) {
						policyMap.put("defaultAllowed", policy.getIsDefaultPasswordAllowed());
						policyMap.put("hasDigits", policy.getHasDigits());
						policyMap.put("hasLowerCaseLetters", policy.getHasLower());
						policyMap.put("hasSpecialLetters", policy.getHasSpecial());
						policyMap.put("hasUpperCaseLetters", policy.getHasUpper());
						policyMap.put("minLength", policy.getMinLength());
						policyMap.put("minUniqueChars", policy.getMinUniqueChars());
						policyMap.put("allowFingerprint", policy.getFingerprintEnabled());
					}

					JSONObject error = getSecureStoreError(e).getJSONObject();
					try {
						error.put("passcodePolicy", new JSONObject(policyMap));
						if (passcode == null) {
							error.put("defaultPasscodeUsed", true);
						}
					} catch (JSONException ex) {
						clientLogger.logError("JSONException putting passcode policy in error object: "
								+ ex.getLocalizedMessage());
					}

					if (callbackContext != null) {
						callbackContext.error(error);
					}

					// Example: a DataVaultException with code 3 is answered as code "16", then
					// deleteEncryptedStorage broadcasts the reset.
					if ((String.valueOf(e.getErrorCode())).equals(UNLOCK_PASSCODE_POLICY_ERROR)) {
						deleteEncryptedStorage();
					}
					return;
				}
				if (callbackContext != null) {
					callbackContext.sendPluginResult(pluginResultWithStateNoServer());
				}
				return;
			}
			if (callbackContext != null) {
				if (!checkInitialization(callbackContext)) {
					return;
				}
			}
			
			// The default cookie handler is removed while LogonCore unlocks, and the finally block
			// restores it on success and on failure.
			java.net.CookieHandler cookieHandler = CookieHandler.getDefault();
			CookieHandler.setDefault(null);

			try {
				logonCore.unlockStore(passcode);
				AuthProxy.startInterceptingIfNeeded();
			}  catch (LogonCoreException e) {
				DVPasswordPolicy policy = null;
				// A policy is available only when the cause of the LogonCoreException is a
				// DataVaultException.
				if (e.getCause() instanceof DataVaultException) {
					DataVaultException dvException = (DataVaultException) e.getCause();
					policy = dvException.getDvPasswordPolicy();
				}
				HashMap<String, Object> policyMap = new HashMap<String, Object>();
				if (policy != null) {
					policyMap.put("defaultAllowed", policy.getIsDefaultPasswordAllowed());
					policyMap.put("hasDigits", policy.getHasDigits());
					policyMap.put("hasLowerCaseLetters", policy.getHasLower());
					policyMap.put("hasSpecialLetters", policy.getHasSpecial());
					policyMap.put("hasUpperCaseLetters", policy.getHasUpper());
					policyMap.put("minLength", policy.getMinLength());
					policyMap.put("minUniqueChars", policy.getMinUniqueChars());
					policyMap.put("allowFingerprint", policy.getFingerprintEnabled());
				}

				JSONObject error = getSecureStoreError(e).getJSONObject();
				try {
					error.put("passcodePolicy", new JSONObject(policyMap));
				} catch (JSONException ex) {
					clientLogger.logError("JSONException putting passcode policy in error object: "
							+ ex.getLocalizedMessage());
				}

				if (callbackContext != null) {
					callbackContext.error(error);
				}

				if (e.getErrorCode().equals(UNLOCK_PASSCODE_POLICY_ERROR)) {
					deleteEncryptedStorage();
				}
				return;
			} finally{
				CookieHandler.setDefault(cookieHandler);
			}

			// Once the store is open, the context's provisioning parameters are copied into
			// this.provParams and into the provider. The provider's stored certificate is then
			// handed to LogonCore.
			if (isCertProviderProvisioned && certificateProvider != null) {
				// we consider it provisioned even if not yet
				// initialized
				Map<Object, Object> parameters = new HashMap<Object, Object>();
				parameters.put("androidContext", getActivity());
				Map<Object, Object> provParams = LogonCore.getInstance().getLogonContext().getProvParameters();
				if (provParams != null && provParams.size() > 0) {
					this.provParams = provParams;
					parameters.putAll(provParams);
				}
				certificateProvider.setParameters(parameters);
				LogonCore.getInstance().setCertificate(certificateProvider.getStoredCertificate());
			}

			if (callbackContext != null) {
				callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
			}
		}
	}

	private void setSecureStoreObject(JSONArray args, CallbackContext callbackContext) {
		// Needs a key and a value string, and rejects JSON null for either. Only registered mode
		// requires an init.
		if (args == null || args.length() < 2) {
			callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
		} else {
			String key = null;
			String object = null;

			key = getStringOrNullFromArray(args, 0);
			object = getStringOrNullFromArray(args, 1);
			if (key == null || object == null) {
				callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				return;
			}

			if (!noSMPRegistration) {
				if (!checkInitialization(callbackContext)) {
					return;
				}
			}

			try {
				setSecureStoreObject(key, object);

			} catch (DataVaultException e) {
				clientLogger.logError("DataVaultException while settings secure store object: " + e.getLocalizedMessage());
				callbackContext.error(getSecureStoreError(e).getJSONObject());
				return;
			} catch (LogonCoreException e) {
				callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(),
						MAFLogonCoreErrorDomain).getJSONObject());
				return;
			}

			callbackContext.success();

		}

	}

	/**
	 * Checks to see if passcode policy has changed.
	 * 
	 * @param callbackContext
	 */
	public void checkServerPasscodePolicyUpdate(final CallbackContext callbackContext) {

		// Local listener that answers the JavaScript call once: success on any policy update,
		// whatever state is passed, and -1 when the download fails.
		class ChangeListener implements LogonCore.PasscodePolicyChangedListener {

			@Override
			public void passcodePolicyUpdated(LogonCore.PasscodePolicyState passcodePolicyState, DVPasswordPolicy dvPasswordPolicy) {
				clientLogger.logDebug("Passcode policy is being updated");
				callbackContext.success();
			}

			@Override
			public void passcodePolicyDownloadFailed() {
				clientLogger.logDebug("Passcode policy download failed");
				callbackContext.error(-1);

			}
		}
		LogonCore.PasscodePolicyChangedListener changeListener = new ChangeListener();

		try {
			logonCore.hasPasscodePolicyChanged(changeListener);
		} catch (LogonCoreException e) {
			clientLogger.logDebug("Passcode policy download failed");
			callbackContext.error(-1);
		}
	}

	/**
	 * Precedence: local storage first, then passcode-only store, then LogonCore. In local storage
	 * mode the value goes only to the key store.
	 */
	public void setSecureStoreObject(String key, String object) throws DataVaultException, LogonCoreException {
		if (useLocalStorage) {
			KeyStoreEncryption kse = new KeyStoreEncryption(cordova.getActivity());
			kse.encryptAndStore(key, object);
		}
		else if (noSMPRegistration) {
			secureStoreManager.addDataToStore(key, object);
		} else {
			logonCore.addObjectToStore(key, object);
		}
	}

	/**
	 * Unlike setSecureStoreObject there is no local storage branch; bytes always go to the active
	 * secure store.
	 */
	public void setSecureStoreBytes(String key, byte[] bytes) throws DataVaultException, LogonCoreException {		
		if (noSMPRegistration) {
			secureStoreManager.addDataToStore(key, bytes);
		} else {
			logonCore.addObjectToStore(key, bytes);
		}
	}

	private void getSecureStoreObject(JSONArray args, CallbackContext callbackContext) {
		if (args == null || args.length() == 0) {
			callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
		} else {
			String key = null;
			String retValue = null;
			key = getStringOrNullFromArray(args, 0);
			if (key == null) {
				callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				return;
			}

			if (!noSMPRegistration) {
				if (!checkInitialization(callbackContext)) {
					return;
				}
			}

			try {
				retValue = getSecureStoreObject(key);

			} catch (DataVaultException e) {
				clientLogger.logError("DataVaultException while gettings secure store object: " + e.getLocalizedMessage());
				callbackContext.error(getSecureStoreError(e).getJSONObject());
				return;
			} catch (LogonCoreException e) {
				callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(),
						MAFLogonCoreErrorDomain).getJSONObject());
				return;
			}
			callbackContext.success(retValue);

		}
	}

	/**
	 * In local storage mode the four VK_ keys are served from memory: user and password from
	 * jsonCredentials, and host and port from the credentials key URL. Other keys are decrypted
	 * from the key store. A missing user or password returns null. This mode never falls through
	 * to the other stores.
	 */
	public String getSecureStoreObject(String key) throws DataVaultException, LogonCoreException {
		String retValue = null;
		
		if (useLocalStorage) {
			
			try {
				if (key.equals("VK_ENDPOINT_USER")) {
					return jsonCredentials.getString("user");
				} else if (key.equals("VK_ENDPOINT_PASSWORD")) {
					return jsonCredentials.getString("password");
				} else if (key.equals("VK_HOST_NAME")) {
					return localStoreHost;
				} else if (key.equals("VK_HOST_PORT")) {
					return localStorePort;
				} else {
					KeyStoreEncryption kse = new KeyStoreEncryption(cordova.getActivity());
					return kse.retrieveAndDecrypt(key);
				}
			} catch (JSONException e) {
				clientLogger.logError("JSONException using localstorage to mimic secure store: " + e.getLocalizedMessage());
				logStackTrace(clientLogger, e);
				return retValue;
			}
		}
		
		if (noSMPRegistration) {
			retValue = secureStoreManager.getDataFromStore(key);
		} else {
			retValue = logonCore.getObjectFromStore(key);
		}

		return retValue;
	}

	/**
	 * Returns [host, port, backend user, backend password] from the registration in progress. It
	 * returns null when none is running, since registrationFinished clears the context, or when
	 * reading the credentials fails.
	 */
	public String[] getRegistrationDetails() {
		if (registrationContext != null) {
			String[] details = new String[4];
			details[0] = registrationContext.getHost();
			details[1] = String.valueOf(registrationContext.getPort());
			try {
				details[2] = registrationContext.getBackendUser();
				details[3] = registrationContext.getBackendPassword();
				return details;
			} catch (LogonCoreException e) {
				clientLogger.logDebug("LogonCoreException while getting registration details: " + e.getLocalizedMessage());
				return null;
			}

		}
		return null;
	}

	public byte[] getSecureStoreBytes(String key) throws DataVaultException, LogonCoreException {
		byte[] retValue = null;
	
		if (noSMPRegistration) {
			retValue = secureStoreManager.getByteDataFromStore(key);
		} else {
			retValue = logonCore.getByteObjectFromStore(key);
		}		
		return retValue;
	
	}
	
	private void setSSOPasscode(JSONArray args, final CallbackContext callbackContext) {
		if (!checkInitialization(callbackContext)) {
			return;
		}

		// The SSO passcode is handed to LogonCore on the thread pool. A LogonCoreException is
		// reported with its code in MAFLogonCoreErrorDomain.
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {

				if (args == null || args.length() == 0) {
					callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				} else {
					String ssoPasscode = null;
					ssoPasscode = getStringOrNullFromArray(args, 0);
					if (ssoPasscode == null) {
						callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
								.getJSONObject());
					} else {
						try {
							logonCore.setSSOPasscode(ssoPasscode);
						} catch (LogonCoreException e) {
							callbackContext.error(new PluginError(e.getErrorCode(), e.getMessage(),
									MAFLogonCoreErrorDomain).getJSONObject());
							return;
						}
						callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
					}
				}
			}
		});
	}

	private void skipClientHub(CallbackContext callbackContext) {
		if (!checkInitialization(callbackContext)) {
			return;
		}
		// Requires an init and answers with the current state and context.
		logonCore.skipSSOPasscode();
		callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
	}

	private void onEvent(JSONArray args, CallbackContext callbackContext) {
		
		// Local storage mode accepts every event without checks.
		if(useLocalStorage) {
			callbackContext.success();
			return;
		}
		
		if (!noSMPRegistration) {
			if (!checkInitialization(callbackContext)) {
				return;
			}
		}
	
		if (args == null || args.length() == 0) {
			callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
		} else {
			String eventId = null;
			eventId = getStringOrNullFromArray(args, 0);
			if (eventId == null) {
				callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
			} else {
				// The event id must be present but is not used further; the answer is the current
				// state for the active back end.
				if (noSMPRegistration) {
					callbackContext.sendPluginResult(pluginResultWithStateNoServer());
				} else {
					callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
				}
			}
		}
	}

	/**
	 * Always needs logonCore and sets only the LogonCore vault timeout, even in passcode-only
	 * mode. Example: "60" becomes 60; "1.5" fails parsing and is answered with error 3.
	 */
	private void setTimeout(JSONArray args, CallbackContext callbackContext) {
		if (!checkInitialization(callbackContext)) {
			return;
		}

		if (args == null || args.length() == 0) {
			callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
		} else {
			String timeoutValue = null;
			timeoutValue = getStringOrNullFromArray(args, 0);
			if (timeoutValue == null) {
				callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				return;
			}
			int timeout;
			try {
				timeout = Integer.parseInt(timeoutValue);
			} catch (NumberFormatException e) {
				callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				return;
			}
			logonCore.getLogonContext().setVaultTimeout(timeout);
			callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));

		}
	}

	private void getTimeout(CallbackContext callbackContext) {
		int timeout;
		// Passcode-only mode reads the store manager's timeout; registered mode reads the
		// LogonCore vault timeout.
		if (noSMPRegistration) {
			timeout = secureStoreManager.getTimeout();
		} else {
			if (!checkInitialization(callbackContext)) {
				return;
			}
			timeout = logonCore.getLogonContext().getVaultTimeout();
		}
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, timeout));
	}

	/**
	 * Argument 0 is a JSON string with afariaUser and afariaPassword. If LogonCore still reports
	 * that credentials are needed after they are set, the call fails with an empty error code.
	 */
	private void setAfariaCredential(JSONArray args, final CallbackContext callbackContext) {
		if (!checkInitialization(callbackContext)) {
			return;
		}
		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {

				if (args == null || args.length() == 0) {
					callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				} else {
					String list = getStringOrNullFromArray(args, 0);
					if (list == null) {
						callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
								.getJSONObject());
					} else {
						String afariaUser = null;
						String afariaPassword = null;
						try {
							JSONObject context = new JSONObject(list);
							afariaUser = getValueForKeyInJSONObject(context, "afariaUser");
							afariaPassword = getValueForKeyInJSONObject(context, "afariaPassword");
						} catch (JSONException e) {
							callbackContext.error(new PluginError(SecureStoreErrorCode, "", PLUGIN_ERROR_DOMAIN)
									.getJSONObject());
							return;
						}
						logonCore.setAfariaCredentials(afariaUser, afariaPassword);
						AfariaStatus afariaState = logonCore.getLogonState().getAfariaState();
						if (afariaState == LogonCore.AfariaStatus.kAfariaStatusCredentialsNeeded) {
							PluginError error = new PluginError("", "", PLUGIN_ERROR_DOMAIN);
							callbackContext.error(error.getJSONObject());
						} else {
							callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
						}
					}
				}
			}
		});
	}

	/**
	 * getValueForKeyInJSONObject gives "" for JSON null and null for a missing key, which decides
	 * which fields are set. https is set before the port, so the port fallback can read it.
	 * Example: serverPort "abc" with https "true" gives 443, with https "false" gives 80; a
	 * missing serverPort leaves the port unset.
	 */
	private static LogonCoreContext convertJSONToRegistrationContext(JSONObject context) throws LogonCoreException {
		LogonCoreContext retValue = new LogonCoreContext();

		retValue.setHost(getValueForKeyInJSONObject(context, "serverHost"));
		retValue.setResourcePath(getValueForKeyInJSONObject(context, "resourcePath"));
		String https = getValueForKeyInJSONObject(context, "https");
		if (https != null) {
			boolean isHttps = false;
			try {
				isHttps = Boolean.parseBoolean(https);
			} catch (NumberFormatException ne) {
				Log.d("MAFLogonCDVPlugin", "Could not format https value.");
			}
			retValue.setHttps(isHttps);
		}

		String port = getValueForKeyInJSONObject(context, "serverPort");
		if (port != null) {
			Integer portInt = 443; // default to 443
			try {
				portInt = Integer.parseInt(port);
			} catch (NumberFormatException ne) {
				Log.d("MAFLogonCDVPlugin", "Could not format integer value from given port, using default port.");
				if (retValue.isHttps()) {
					portInt = 443;
				} else {
					portInt = 80;
				}
			}
			retValue.setPort(portInt);
		}

		retValue.setBackendUser(getValueForKeyInJSONObject(context, "user"));
		retValue.setBackendPassword(getValueForKeyInJSONObject(context, "password"));
		retValue.setFarmId(getValueForKeyInJSONObject(context, "farmId"));
		retValue.setDomain(getValueForKeyInJSONObject(context, "domain"));

		String communicatorId = getValueForKeyInJSONObject(context, "communicatorId");
		// An unknown communicatorId makes Channel.valueOf throw IllegalArgumentException, which
		// registerWithContext reports as error 3. An empty value leaves the channel null.
		retValue.setChannel(communicatorId != null && !communicatorId.equals("") ? Channel.valueOf(communicatorId) : null);

		retValue.setSecurtityConfig(getValueForKeyInJSONObject(context, "securityConfig"));
		retValue.setSupUserName(getValueForKeyInJSONObject(context, "mobileUser"));
		retValue.setSupPassword(getValueForKeyInJSONObject(context, "activationCode"));

		// Accepts the short form or the enum name, with case ignored: "V2" and the name of
		// VERSION_V2 both select V2. Anything else falls back to VERSION_DEFAULT.
		String serviceVersion = getValueForKeyInJSONObject(context, "registrationServiceVersion");
		if (serviceVersion.equalsIgnoreCase("latest")
				|| serviceVersion.equalsIgnoreCase(AppSettings.SETTINGS_VERSION.VERSION_LATEST.toString())) {
			retValue.setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_LATEST);
		} else if (serviceVersion.equalsIgnoreCase("v1") || serviceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V1.toString())) {
			retValue.setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_V1);
		} else if (serviceVersion.equalsIgnoreCase("v2") || serviceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V2.toString())) {
			retValue.setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_V2);
		} else if (serviceVersion.equalsIgnoreCase("v3") || serviceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V3.toString())) {
			retValue.setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_V3);
		}  
		else if (serviceVersion.equalsIgnoreCase("v4") || serviceVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V4.toString())) {
			retValue.setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_V4);
		} 
		else {
			retValue.setRegistrationServiceVersion(SETTINGS_VERSION.VERSION_DEFAULT);
		}
		return retValue;
	}

	/**
	 * Distinguishes JSON null, which returns "", from a missing key, which returns null after a
	 * logged warning.
	 */
	private static String getValueForKeyInJSONObject(JSONObject object, String key) {
		String retValue = null;
		try {
			retValue = object.isNull(key) ? "" : object.getString(key);
		} catch (JSONException e) {
			Log.w("MAFLogonCDVPlugin", "Could not find value for key " + key + " in registration context.");
		}
		return retValue;
	}

	/**
	 * A null or empty object returns null, which callers pass on as "no policy". Defaults are set
	 * first: default passcode allowed, minLength 8, retryLimit 20. Keys that are absent or JSON
	 * null keep those defaults. Example: {"minLength":"6"} gives minLength 6 and retryLimit 20,
	 * while {"minLength":"six"} gives 0 through getIntegerFromJSONObject.
	 */
	private static DVPasswordPolicy convertJSONToDVPolicy(JSONObject policy) {
		if (policy == null || policy.length() == 0) {
			return null;
		}

		DVPasswordPolicy retValue = new DVPasswordPolicy();

		// Default values
		retValue.setIsDefaultPasswordAllowed(true);
		retValue.setMinLength(8);
		retValue.setRetryLimit(20);

		if (!policy.isNull("expirationDays")) {
			retValue.setExpirationDays(getIntegerFromJSONObject(policy, "expirationDays"));
		}
		if (!policy.isNull("hasDigits")) {
			retValue.setHasDigits(getBooleanFromJSONObject(policy, "hasDigits"));
		}
		if (!policy.isNull("hasLowerCaseLetters")) {
			retValue.setHasLower(getBooleanFromJSONObject(policy, "hasLowerCaseLetters"));
		}
		if (!policy.isNull("hasSpecialLetters")) {
			retValue.setHasSpecial(getBooleanFromJSONObject(policy, "hasSpecialLetters"));
		}
		if (!policy.isNull("hasUpperCaseLetters")) {
			retValue.setHasUpper(getBooleanFromJSONObject(policy, "hasUpperCaseLetters"));
		}

		if (!policy.isNull("defaultAllowed")) {
			retValue.setIsDefaultPasswordAllowed(getBooleanFromJSONObject(policy, "defaultAllowed"));
		}
		if (!policy.isNull("lockTimeout")) {
			retValue.setLockTimeout(getIntegerFromJSONObject(policy, "lockTimeout"));
		}
		if (!policy.isNull("minLength")) {
			retValue.setMinLength(getIntegerFromJSONObject(policy, "minLength"));
		}
		if (!policy.isNull("minUniqueChars")) {
			retValue.setMinUniqueChars(getIntegerFromJSONObject(policy, "minUniqueChars"));
		}
		if (!policy.isNull("retryLimit")) {
			retValue.setRetryLimit(getIntegerFromJSONObject(policy, "retryLimit"));
		}
		if (!policy.isNull("allowFingerprint")) {
			retValue.setFingerprintEnabled(getBooleanFromJSONObject(policy, "allowFingerprint"));
		}
		return retValue;
	}

	/**
	 * Builds the registrationContext, policyContext and flag fields that JavaScript receives as
	 * "context". Getters such as getBackendPassword may throw LogonCoreException, which
	 * pluginResultWithReturnObject catches.
	 */
	private static HashMap<String, Object> getContextMap(DVPasswordPolicy supDVPolicy) throws LogonCoreException {
		HashMap<String, Object> retValue = new HashMap<String, Object>();

		HashMap<String, Object> registrationContext = new HashMap<String, Object>();
		LogonCoreContext context = logonCore.getLogonContext();

		registrationContext.put("activationCode", context.getSupPassword());

		Channel channel = context.getChannel();
		registrationContext.put("communicatorId", channel == null ? null : channel.toString());
		registrationContext.put("domain", context.getDomain());
		String farmId = context.getFarmId();
		// A farmId of "0" is reported as null.
		if (farmId != null && farmId.equals("0")) {
			farmId = null;
		}
		registrationContext.put("farmId", farmId);
		registrationContext.put("https", context.isHttps());
		registrationContext.put("mobileUser", context.getSupUserName());
		registrationContext.put("password", context.getBackendPassword());
		registrationContext.put("resourcePath", context.getResourcePath());
		registrationContext.put("securityConfig", context.getSecurtityConfig());
		registrationContext.put("serverHost", context.getHost());
		registrationContext.put("serverPort", context.getPort());
		registrationContext.put("user", context.getBackendUser());
		registrationContext.put("registrationServiceVersion", context.getRegistrationServiceVersion().toString());
		registrationContext.put("serviceVersionForRegistration", context.getServiceVersionForRegistration().toString());
		retValue.put("registrationContext", new JSONObject(registrationContext));

		HashMap<String, Object> policyMap = new HashMap<String, Object>();
		DVType dvType = context.getDVType();
		DVPasswordPolicy policy = supDVPolicy;

		// Fall back to the secure store policy when none was supplied.
		if (policy == null) {
			try {
				policy = logonCore.getSecureStorePasswordPolicy();
			} catch (LogonCoreException e) {
				Log.e(LOG_TAG, "CORECDVPlugin: Could not retrieve secure store policy.");
			}
		}
		if (policy != null) {
			policyMap.put("alwaysOff", dvType == LogonCore.DVType.alwaysoff);
			policyMap.put("alwaysOn", dvType == LogonCore.DVType.alwayson);
			policyMap.put("defaultAllowed", policy.getIsDefaultPasswordAllowed());
			policyMap.put("defaultOn", dvType == LogonCore.DVType.defaulton);
			policyMap.put("expirationDays", policy.getExpirationDays());
			policyMap.put("hasDigits", policy.getHasDigits());
			policyMap.put("hasLowerCaseLetters", policy.getHasLower());
			policyMap.put("hasSpecialLetters", policy.getHasSpecial());
			policyMap.put("hasUpperCaseLetters", policy.getHasUpper());
			int timeout = logonCore.getLogonContext().getVaultTimeout();
			policyMap.put("lockTimeout", timeout);
			policyMap.put("minLength", policy.getMinLength());
			policyMap.put("minUniqueChars", policy.getMinUniqueChars());
			policyMap.put("retryLimit", policy.getRetryLimit());
			policyMap.put("allowFingerprint", policy.getFingerprintEnabled());
		}
		retValue.put("policyContext", new JSONObject(policyMap));

		MCIMStatus mcimState = logonCore.getLogonState().getMcimState();
		// mcimProvisionComplete sets both registrationReadOnly and credentialsByClientHub.
		// policyReadOnly is the inverse of isVaultTimeoutWritable.
		retValue.put("registrationReadOnly", (mcimState == MCIMStatus.mcimProvisionedLogonData || mcimState == MCIMStatus.mcimProvisionComplete) ? true
				: false);
		retValue.put("credentialsByClientHub", (mcimState == MCIMStatus.mcimProvisionedCredentials || mcimState == MCIMStatus.mcimProvisionComplete) ? true
				: false);
		retValue.put("applicationConnectionId", context.getConnId());
		retValue.put("applicationEndpointURL", context.getAppEndPointUrl());
		retValue.put("policyReadOnly", context.isVaultTimeoutWritable() ? false : true);
		UserCreationPolicy userCreationPolicy = logonCore.getLogonContext().getUserCreationPolicy();
		if (userCreationPolicy == null) {
			clientLogger.logWarning("UserCreationPolicy on Logon context is null.");
		}
		String userCreationPolicyString = userCreationPolicy != null ? userCreationPolicy.toString() : "null";

		retValue.put("afariaRegistration", userCreationPolicyString);
		return retValue;
	}

	/**
	 * lockTimeout comes from whichever back end is active. A null policy gives
	 * {"policyContext":{}}.
	 */
	private HashMap<String, Object> dvPolicyToHashMap(DVPasswordPolicy dvPolicy) {
		HashMap<String, Object> retValue = new HashMap<String, Object>();

		HashMap<String, Object> policyMap = new HashMap<String, Object>();
		DVPasswordPolicy policy = dvPolicy;
		if (policy != null) {
			policyMap.put("defaultAllowed", policy.getIsDefaultPasswordAllowed());
			policyMap.put("expirationDays", policy.getExpirationDays());

			policyMap.put("hasDigits", policy.getHasDigits());
			policyMap.put("hasLowerCaseLetters", policy.getHasLower());
			policyMap.put("hasSpecialLetters", policy.getHasSpecial());
			policyMap.put("hasUpperCaseLetters", policy.getHasUpper());
			int timeout = -1;
			if (noSMPRegistration)
				timeout = KapselSecureStoreManager.getInstance().getTimeout();
			else
				timeout = logonCore.getLogonContext().getVaultTimeout();
			policyMap.put("lockTimeout", timeout);
			policyMap.put("minLength", policy.getMinLength());
			policyMap.put("minUniqueChars", policy.getMinUniqueChars());
			policyMap.put("retryLimit", policy.getRetryLimit());
			policyMap.put("allowFingerprint", policy.getFingerprintEnabled());
		}
		retValue.put("policyContext", new JSONObject(policyMap));

		return retValue;
	}

	/**
	 * Static, so it needs the static logonCore to be set. Status: registered with a store gives
	 * fullRegistered, registered without a store gives registered, otherwise new.
	 * defaultPasscodeUsed is true for the alwaysoff and defaultoff DV types.
	 */
	private static HashMap<String, Object> getStateMap() {
		HashMap<String, Object> retValue = new HashMap<String, Object>();
		LogonState state = logonCore.getLogonState();
		retValue.put("applicationId", state.getAppId());

		retValue.put("secureStoreOpen", state.isSecureStoreOpen());

		AfariaStatus afariaStatus = state.getAfariaState();
		boolean isAfariaCredentialsProvided = state.isAfariaCredentialsProvided();
		String afariaState = afariaStatus != null ? convertAfariaState(afariaStatus) : null;
		// Example: credentials provided and a status of kAfariaStatusProvisionDataNotAvailable
		// converts to "provisionDataUnavailable", which is then reported as
		// "initializationSuccessful".
		if (isAfariaCredentialsProvided
				&& afariaState != null
				&& (afariaState.equals("initializationNotStarted") || afariaState.equals("provisionDataUnavailable"))) {
			afariaState = "initializationSuccessful";
		}
		retValue.put("stateAfaria", afariaState);
		retValue.put("status",
				logonCore.isRegistered() ? logonCore.isStoreAvailable() ? "fullRegistered" : "registered" : "new");
		retValue.put("isAfariaCredentialsProvided", isAfariaCredentialsProvided);
		MCIMStatus mcimstate = state.getMcimState();
		retValue.put("stateClientHub", mcimstate != null ? convertMCIMState(mcimstate) : null);
		
		DVType type = logonCore.getLogonContext().getDVType();
		
		retValue.put("defaultPasscodeUsed", (type == DVType.alwaysoff || type == DVType.defaultoff) ? true
				: false);
		return retValue;
	}

	/**
	 * The no-information, provisioned and valid-pin statuses all report availableValidSSOPin;
	 * unlisted values report error.
	 */
	private static String convertMCIMState(MCIMStatus mcimState) {
		switch (mcimState) {
		case mcimNotInstalled:
			return "notAvailable";
		case mcimSkipped:
			return "skipped";
		case mcimNoPin:
			return "availableNoSSOPin";
		case mcimInvalidPin:
			return "availableInvalidSSOPin";
		case mcimNoInformation:
		case mcimProvisionComplete:
		case mcimProvisionedCredentials:
		case mcimProvisionedLogonData:
		case mcimValidPin:
			return "availableValidSSOPin";
		case mcimProvisionUnexpectedError:
			return "error";
		default:
			return "error";
		}
	}

	/**
	 * Any status not listed, including values added to the enum later, reports
	 * initializationNotStarted.
	 */
	private static String convertAfariaState(AfariaStatus afariaState) {
		switch (afariaState) {
		case kAfariaStatusCredentialsNeeded:
			return "credentialNeeded";
		case kAfariaStatusSettingsProvisioningNotImplemented:
		case kAfariaStatusProvisionDataVaultLocked:
		case kAfariaStatusProvisionFormatError:
		case kAfariaStatusProvisionUnexpectedError:
		case kAfariaStatusProvisionUrlNotFromAfaria:
			return "initializationFailed";
		case kAfariaStatusProvisionDataNotAvailable:
			return "provisionDataUnavailable";
		case kAfariaStatusProvisionedPartially:
		case kAfariaStatusProvisionComplete:
			return "initializationSuccessful";
		case kAfariaStatusProvisionRequestedFromAfaria:
			return "initializationInProgress";

		default:
			return "initializationNotStarted";
		}
	}

	/**
	 * Answers the error itself, so callers only return when it gives false.
	 */
	private boolean checkInitialization(CallbackContext callbackContext) {
		if (logonCore == null) {
			PluginError error = new PluginError(NotInitializedErrorCode, "", PLUGIN_ERROR_DOMAIN);
			callbackContext.error(error.getJSONObject());
			return false;
		}
		return true;
	}

	/**
	 * Records the provider's parameters. When a map is given, provParamsExist is stored so
	 * canSkipIndex refuses to skip index.html. A null map still overwrites provParams. The
	 * no-argument version then answers the pending provisioning call.
	 */
	public void initializationComplete(Map<Object, Object> paramsForStore) {
		provParams = paramsForStore;
		if (paramsForStore != null) {
			defaultSharedPreferences.edit().putBoolean("provParamsExist", true).apply();
		}
		initializationComplete();
	}

	public void initializationFailed(int eCode, String eMsg) {
	}

	/**
	 * Serializes to {errorCode, errorMessage, errorDomain}, adding passcodePolicy only when set.
	 * That member is a JSON string, not a nested object.
	 */
	private static class PluginError {
		private String errorCode;
		private String errorMessage;
		private String errorDomain;

		private String passcodePolicy;

		public PluginError(String errorCode, String errorMessage, String errorDomain) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			this.errorDomain = errorDomain;
		}

		public PluginError(String errorCode, String errorMessage, String errorDomain, String passcodePolicy) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
			this.errorDomain = errorDomain;
			this.passcodePolicy = passcodePolicy;
		}

		public JSONObject getJSONObject() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("errorCode", errorCode);
			map.put("errorMessage", errorMessage);
			map.put("errorDomain", errorDomain);
			if (passcodePolicy != null) {
				map.put("passcodePolicy", passcodePolicy);
			}
			return new JSONObject(map);
		}
	}

	/**
	 * With no policy argument, the secure store policy is used. The cached context is rebuilt
	 * unless the status is fullRegistered, so context changes made after full registration appear
	 * only after a path that clears the cache. A LogonCoreException yields an error object, with
	 * OK status when success is true and ERROR status otherwise.
	 */
	private static PluginResult pluginResultWithReturnObject(boolean success, DVPasswordPolicy supDVPolicy) {
		if (supDVPolicy == null) {
			try {
				supDVPolicy = logonCore.getSecureStorePasswordPolicy();
			} catch (LogonCoreException e) {
				clientLogger.logWarning("LogonCoreException when getting passcode policy: " + e.getLocalizedMessage());
				logStackTrace(clientLogger, e);
			}
		}

		PluginResult retValue = null;
		JSONObject returnObject = new JSONObject();
		try {
			HashMap<String, Object> state = getStateMap();

			// Rebuild the cached context unless the app is fully registered.
			String status = (String) state.get("status");
			if (_cachedContextMap == null || (status == null || !status.equals("fullRegistered"))) {
				_cachedContextMap = getContextMap(supDVPolicy);
			}

			try {
				returnObject.put("state", new JSONObject(state));
				returnObject.put("context", new JSONObject(_cachedContextMap));
			} catch (JSONException e) {
				Log.e(LOG_TAG, "JSONException when creating JSON return object.");
			}
			retValue = new PluginResult(Status.OK, returnObject);

		} catch (LogonCoreException e1) {
			returnObject = new PluginError(e1.getErrorCode(), e1.getLocalizedMessage(), MAFLogonCoreErrorDomain)
					.getJSONObject();
			retValue = new PluginResult(success ? Status.OK : Status.ERROR, returnObject);
		}
		return retValue;
	}

	/**
	 * Passcode-only counterpart of pluginResultWithReturnObject; it answers with OK status even if
	 * building the JSON fails.
	 */
	private PluginResult pluginResultWithStateNoServer() {
		JSONObject stateAndContext = new JSONObject();
		try {
			stateAndContext.put("state", new JSONObject(getStateOnlineApp()));
			stateAndContext.put("context", new JSONObject(getContextOnlineApp()));
		} catch (JSONException e) {
			clientLogger.logError("JSONException while setting the state for an online app: " + e.getLocalizedMessage());
		}
		return new PluginResult(Status.OK, stateAndContext);
	}

	/**
	 * Returns null for JSON null, for an index past the end (isNull is true there), and for values
	 * getString cannot read.
	 */
	private String getStringOrNullFromArray(JSONArray array, int index) {
		String retValue = null;
		if (!array.isNull(index)) {
			try {
				retValue = array.getString(index);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "JSONException when getting JSONarray element.");
			}
		}
		return retValue;
	}

	private JSONObject getObjectOrNullFromObject(JSONObject object, String prop) {
		JSONObject retValue = null;
		if (!object.isNull(prop)) {
			try {
				retValue = object.getJSONObject(prop);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "JSONException when getting JSONObject element.");
			}
		}
		return retValue;
	}

	private static String getStringOrNullFromObject(JSONObject object, String prop) {
		String retValue = null;
		if (!object.isNull(prop)) {
			try {
				retValue = object.getString(prop);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "JSONException when getting JSONObject element.");
			}
		}
		return retValue;
	}

	/**
	 * Returns 0 for a missing, null or unparsable value: "12" gives 12, "12.5" gives 0.
	 */
	private static Integer getIntegerFromJSONObject(JSONObject object, String prop) {
		Integer retValue = 0;

		String stringValue = getStringOrNullFromObject(object, prop);
		if (stringValue != null) {
			try {
				retValue = Integer.parseInt(stringValue);
			} catch (NumberFormatException ne) {
				Log.d(LOG_TAG, "Could not parse integer value.");
			}
		}

		return retValue == null ? 0 : retValue.intValue();
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case; "yes" or "1" give false.
	 */
	private static Boolean getBooleanFromJSONObject(JSONObject object, String prop) {
		Boolean retValue = false;

		String stringValue = getStringOrNullFromObject(object, prop);
		if (stringValue != null) {
			try {
				retValue = Boolean.parseBoolean(stringValue);
			} catch (NumberFormatException ne) {
				Log.d("LOG_TAG", "Could not parse boolean value");
			}
		}

		return retValue == null ? false : retValue.booleanValue();
	}

	public void applicationSettingsUpdated() {
	}

	/**
	 * LogonCore callback for an asynchronous password change. Success answers with the current
	 * state and context; failure answers with an all-empty PluginError.
	 */
	public void backendPasswordChanged(boolean success) {
		if (passwordChangeCallbackContext != null) {
			if (success) {
				passwordChangeCallbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
			} else {
				passwordChangeCallbackContext.error(new PluginError("", "", "").getJSONObject());
			}
			passwordChangeCallbackContext = null;
		} else {
			clientLogger.logDebug("backendPasswordChanged invoked unexpectedly - the callback context is null.");
		}
	}

	/**
	 * Answers the deletion callback shared by deleteRegistration and cancelRegistration. The store
	 * is removed on both outcomes. Success also broadcasts the reset message and clears web view
	 * and Cordova cookies before answering.
	 */
	public void deregistrationFinished(boolean success) {
		if (success) {
			try {
				logonCore.removeStore();
			} catch (LogonCoreException e) {
				Log.e("LOG_TAG", "Could not remove store after deregistration.");
			}

			webView.getPluginManager().postMessage("smp-reset-data", null);

			CookieManager cm = CookieManager.getInstance();
			if (cm != null) {
				cm.removeExpiredCookie();
				cm.removeSessionCookie();
			}
			webView.getCookieManager().clearCookies();

			if (deletionCallbackContext != null) {
				deletionCallbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
				deletionCallbackContext = null;
			}

		} else {
			try {
				logonCore.removeStore();
			} catch (LogonCoreException e) {
				Log.e("LOG_TAG", "Could not remove store after deregistration.");
			}
			if (deletionCallbackContext != null) {
				deletionCallbackContext.error(new PluginError("", "", PLUGIN_ERROR_DOMAIN).getJSONObject());
				deletionCallbackContext = null;
			}
		}
	}

	/**
	 * Older callback form: the error code and message come straight from the arguments.
	 */
	public void registrationFinished(boolean success, String message, int errorCode, DVPasswordPolicy policy) {
		clientLogger.logWarning("Old registrationFinished method called.");
		clientLogger.logDebug("registrationFinished with success=" + success + ", message: " + message
				+ ", and code: " + errorCode);
		if (registrationCallbackContext != null) {
			if (success) {
				putCookiesIntoXWalkCookieManager();
				AuthProxy.startInterceptingIfNeeded();
				registrationCallbackContext.sendPluginResult(pluginResultWithReturnObject(true, policy));
			} else {
				registrationCallbackContext.error(new PluginError(String.valueOf(errorCode), message,
						MAFLogonCoreErrorDomain).getJSONObject());
			}
			registrationContext = null;
			registrationCallbackContext = null;
		} else {
			clientLogger.logWarning("MAFLogonCoreCDVPlugin registrationFinished called unexpectedly.");
		}
	}

	/**
	 * On success, session cookies are copied into the web view engine and the auth proxy starts
	 * before answering, so JavaScript can use the session at once. The policy reaches the answer
	 * only from a RegistrationSuccessOutcome.
	 */
	public void registrationFinished(IRegistrationOutcome iRegistrationOutcome) {
		clientLogger.logDebug("registrationFinished, success: " + iRegistrationOutcome.isSuccessful()
				+ " with message: " + iRegistrationOutcome.getMessage());
		if (registrationCallbackContext != null) {
			if (iRegistrationOutcome.isSuccessful()) {
				putCookiesIntoXWalkCookieManager();
				AuthProxy.startInterceptingIfNeeded();
				DVPasswordPolicy policy = null;
				if (iRegistrationOutcome instanceof RegistrationSuccessOutcome) {
					policy = ((RegistrationSuccessOutcome) iRegistrationOutcome).getPolicy();
				} else {
					clientLogger
							.logWarning("Could not get passcode policy because RegistrationOutcome object was not an instance of RegistrationSuccessOutcome.");
				}
				registrationCallbackContext.sendPluginResult(pluginResultWithReturnObject(true, policy));
			} else {
				int kapselDetailErrorCode = 0;
				if (iRegistrationOutcome instanceof HttpFailureOutcome) {
					HttpFailureOutcome httpFailureOutcome = (HttpFailureOutcome) iRegistrationOutcome;
					registrationCallbackContext.error(new PluginError(String.valueOf(-1),
							iRegistrationOutcome.getMessage(), MAFLogonCoreErrorDomain).getJSONObject());
				} else if (iRegistrationOutcome instanceof GenericErrorOutcome) {
					GenericErrorOutcome genericErrorOutcome = (GenericErrorOutcome) iRegistrationOutcome;
					int detailedErrorCode = genericErrorOutcome.getDetailedErrorCode();

					// Example: detailed code 5001 is sent as -4, and any unlisted code such as
					// 5009 as -6.
					switch (detailedErrorCode) {
					case 5000:
						kapselDetailErrorCode = -7;
						break;
					case 5001:
						kapselDetailErrorCode = -4;
						break;
					case 5002:
						kapselDetailErrorCode = -2;
						break;
					case 5003:
						kapselDetailErrorCode = -5;
						break;
					case 5004:
						kapselDetailErrorCode = -3;
						break;
					default:
						kapselDetailErrorCode = -6;
						break;
					}
				}
				// kapselDetailErrorCode stays 0 unless the outcome is a GenericErrorOutcome.
				registrationCallbackContext.error(new PluginError(String.valueOf(kapselDetailErrorCode),
						iRegistrationOutcome.getMessage(), MAFLogonCoreErrorDomain).getJSONObject());
			}
			registrationContext = null;
			registrationCallbackContext = null;
		} else {
			clientLogger.logWarning("MAFLogonCoreCDVPlugin registrationFinished called unexpectedly.");
		}
	}

	private void putCookiesIntoXWalkCookieManager() {
		ICordovaCookieManager cookieManager = webView.getCookieManager();
		if (cookieManager != null && cookieManager.getClass().getName().equals("org.crosswalk.engine.XWalkCordovaCookieManager")) {
			SAPCookieManager instance = SAPCookieManager.getInstance();
			String domain = logonCore.getLogonContext().getHost();
			int port = logonCore.getLogonContext().getPort();
			String scheme = logonCore.getLogonContext().isHttps() ? "https://" : "http://";
			String uriString = scheme + domain.toString() + ":" + port;
			URI uri = URI.create(uriString);
			java.util.Map<String, List<String>> cookies;
			try {
				cookies = ((java.net.CookieManager) (Object) instance).get(uri, new HashMap<String, List<String>>());
				if (cookies != null) {
					List<String> cookieList = cookies.get("Cookie");
					for (String cookieString : cookieList) {
						String[] cookieStrings = cookieString.split(";");
						if (cookieStrings != null) {
							for (int i = 0; i < cookieStrings.length; i++) {
								if (cookieStrings[i].contains("X-SMP-SESSID") || cookieStrings[i].contains("X-SMP-SESSIDSSO")) {
									cookieManager.setCookie(uriString, cookieStrings[i].trim() + "; Path=/; Secure; HttpOnly");
								}
							}
						}
					}
				}
			} catch (IOException e) {
				clientLogger.logError("IOException getting cookies from SAPCookieManager after registration: "
						+ e.getLocalizedMessage());
			}
		}
	}

	public void traceUploaded() {
		// Notification of trace being uploaded to backend has been done
	}

	/**
	 * URL validation uses Cordova's plugin manager allow list.
	 */
	public boolean isValidURL(String url) {
		return webView.getPluginManager().shouldAllowRequest(url);
	}

	/**
	 * Argument 0 true deletes the stored certificate first, forcing the provider to fetch a new
	 * one. onGetCertificateSuccess or onGetCertificateFailure answers the callback.
	 */
	private void getCredentialFromProvider(JSONArray args, CallbackContext callbackContext) {
		clientLogger.logDebug("getCredentialsFromProvider invoked");
		getCertificateFromProviderCallbackContext = callbackContext;
		boolean forceRefresh = args.optBoolean(0, false);
		if (forceRefresh) {
			certificateProvider.deleteStoredCertificate();
		}
		certificateProvider.getCertificate(this);
	}

	/**
	 * String arguments are checked only for the quoted marker "\"cancelled\"", which ends an
	 * init-time fetch with 0. Object arguments are flattened into parameters and searched for an
	 * appID. The provider also receives the activity and the saved provParams. With an appID,
	 * LogonCore is initialized if needed and its context's parameters are merged. Without one, an
	 * error is sent but the parameters are still set.
	 */
	private void setParametersForCertificateProvider(JSONArray args, CallbackContext callbackContext) {
		clientLogger.logDebug("setParametersForCertificateProvider invoked.");
		String appID = null;
		try {
			Map<Object, Object> parameters = new HashMap<Object, Object>();
			for (int i = 0; i < args.length(); i++) {
				Object o = args.get(i);
				if (o instanceof String) {
					String sParameters = (String) o;
					if (sParameters.equals("\"cancelled\"") && gettingCertificateFromProviderDuringInitialization
							&& getCertificateFromProviderCallbackContext != null) {
						gettingCertificateFromProviderDuringInitialization = false;
						getCertificateFromProviderCallbackContext.success(0);
						return;
					}
				} else if (o instanceof JSONObject) {
					String appIdFromJsonObject = getAppIDFromConfiguration((JSONObject) o);
					collectCertificateProviderParameters((JSONObject) o, parameters);
					if (appIdFromJsonObject != null) {
						appID = appIdFromJsonObject;
					}
				}
			}
			if (certificateProvider == null) {
				String msg = "Certificate provider was not initialized.";
				clientLogger.logError(msg);
				callbackContext.error(msg);
				return;
			}
			
			parameters.put("androidContext", getActivity());
			if(provParams!=null&&provParams.size()>0){
				parameters.putAll(provParams);
			}

			if(appID != null){
			if (logonCore == null) {
				logonCore = LogonCore.getInstance();
				logonCore.init(cordova.getActivity().getApplicationContext(), appID);

			}
			LogonCoreContext  logonContext = LogonCore.getInstance().getLogonContext();
			Map<Object, Object> provParams = logonContext.getProvParameters();
				if (provParams != null && provParams.size() > 0) {
					this.provParams = provParams;
					parameters.putAll(provParams);
				}
			}else{
				String msg = "AppID must be not null!";
				clientLogger.logError(msg);
				callbackContext.error(msg);
			}
			certificateProvider.setParameters(parameters);

		} catch (JSONException e) {
			String msg = "JSONException while processing parameters for the CertificateProvider: "
					+ e.getLocalizedMessage();
			clientLogger.logError(msg);
			callbackContext.error(msg);
		}
	}

	/**
	 * Depth-first search in the order names() returns; the first "appID" found wins, even inside
	 * nested objects.
	 */
	private String getAppIDFromConfiguration(JSONObject jsonObject) throws JSONException {

		JSONArray names = jsonObject.names();
		if (names == null) {
			return null;
		}
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			Object value = jsonObject.get(name);

			if (name.equals("appID")) {
				return (String) value;
			} else if (value instanceof JSONObject) {
				String result = getAppIDFromConfiguration((JSONObject) value);
				if (result != null) {
					return result;
				}
			}

		}
		return null;
	}

	/**
	 * Flattens nested objects into one map. Example: {"a":1,"b":{"c":2}} gives {a:1, c:2}; a later
	 * duplicate name overwrites an earlier one.
	 */
	private void collectCertificateProviderParameters(JSONObject jsonObject, Map<Object, Object> parameters)
			throws JSONException {
		JSONArray names = jsonObject.names();
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length(); i++) {
			String name = names.getString(i);
			Object value = jsonObject.get(name);
			if (value instanceof JSONObject) {
				collectCertificateProviderParameters((JSONObject) value, parameters);
			} else {
				parameters.put(name, value);
			}
		}
	}

	/**
	 * During an init-time fetch, failure is reported as success with 0 (no certificate), so
	 * initialization still completes. Otherwise the caller gets {code, message}.
	 */
	public void onGetCertificateFailure(int errorCode, String errorMessage) {
		clientLogger.logError("CertificateProvider called onGetCertificateFailure with error code " + errorCode
				+ " and error message: " + errorMessage);

		if (getCertificateFromProviderCallbackContext != null) {
			if (gettingCertificateFromProviderDuringInitialization) {
				gettingCertificateFromProviderDuringInitialization = false;
				getCertificateFromProviderCallbackContext.success(0);
			} else {
				JSONObject errorInfo = new JSONObject();
				try {
					errorInfo.put("code", errorCode);
					errorInfo.put("message", errorMessage);
				} catch (JSONException e) {
					clientLogger.logError("JSONException while processing CertificateProvider onGetCertificateFailure: "
							+ e.getLocalizedMessage());
				}
				getCertificateFromProviderCallbackContext.error(errorInfo);
			}
		}
	}

	/**
	 * The certificate is given to LogonCore before answering. An init-time fetch gets 1; other
	 * requests get the full state and context.
	 */
	@Override
	public void onGetCertificateSuccess(X509KeyManager keyManager) {
		if (getCertificateFromProviderCallbackContext != null) {
			clientLogger.logDebug("CertificateProvider delivered certificate, now setting it with Logon core.");
			LogonCore.getInstance().setCertificate(keyManager);
			if (gettingCertificateFromProviderDuringInitialization) {
				gettingCertificateFromProviderDuringInitialization = false;
				getCertificateFromProviderCallbackContext.success(1);
			} else {
				getCertificateFromProviderCallbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
			}
		} else {
			clientLogger.logError("CertificateProvider delivered certificate, but it was not expected.");
		}
	}

	/**
	 * A Map definition is turned into JSON and passed as a quoted string literal to the JavaScript
	 * showCertificateProviderScreen function; other definition types are ignored.
	 */
	public void showUI(Object aUIDefinition) throws CertificateProviderException {
		if (aUIDefinition instanceof Map) {
			Map uiInfo = (Map) aUIDefinition;
			JSONObject viewIDSettings = new JSONObject(uiInfo);
			String viewIDJSONString = viewIDSettings.toString();
			webView.sendJavascript("sap.Logon.showCertificateProviderScreen(" + JSONObject.quote(viewIDJSONString) + ");");
		}
	}

	public Activity getActivity() {
		return cordova.getActivity();
	}

	/**
	 * Synchronized so concurrent callers do not initialize the provider twice. Without a provider,
	 * a LogonManagerKeyManager for appID is returned. Otherwise the provider's stored certificate
	 * is used. If there is none, the provider is initialized (with context parameters only when
	 * the store is open), this thread waits on the latch, and the stored certificate is read
	 * again.
	 */
	public synchronized X509KeyManager getLogonCertificate(String appID) throws LogonManagerKeyManagerException {
		clientLogger.logDebug("getLogonCertificate invoked.");
		X509KeyManager keyManager = null;
		if (certificateProvider == null) {
			clientLogger.logDebug("Returning a certificate from Afaria.");
			keyManager = new LogonManagerKeyManager(appID);
		} else {
			clientLogger.logDebug("Returning a certificate from provider.");
			keyManager = certificateProvider.getStoredCertificate();
			if (keyManager == null) {
				Map<Object, Object> provParameters = null;
				if(logonCore.getLogonState().isSecureStoreOpen()){
				provParameters =logonCore.getLogonContext()
						.getProvParameters();
				}
				if (provParameters != null) {
					provParameters = new HashMap<Object, Object>(provParameters);
				} else {
					provParameters = new HashMap<Object, Object>();
				}
				provParameters.put("androidContext", getActivity());
				certificateProvider.setParameters(provParameters);
				try {
					final CountDownLatch cdl = new CountDownLatch(1);
					certificateProvider.initialize(new EmptyCertificateProviderListener() {
						@Override
						public void initializationComplete(Map<Object, Object> paramsForStore) {
							provParams = paramsForStore;
							cdl.countDown();
						}

						@Override
						public void initializationComplete() {
							cdl.countDown();
						}
					});
					cdl.await();

					keyManager = certificateProvider.getStoredCertificate();
					logonCore.setCertificate(keyManager);

				} catch (CertificateProviderException e) {
					clientLogger.logError(e.getLocalizedMessage(), e);
				} catch (InterruptedException e) {
					clientLogger.logError(e.getLocalizedMessage(), e);
				}
			}
		}
		return keyManager;
	}

	/**
	 * Reads the stored "%%providedContext" JSON and returns the config of the last auth entry of
	 * type saml2.web.post. It returns null when there is none or when reading or parsing fails.
	 */
	public JSONObject getSAMLSettings() {
		JSONObject samlSettings = null;
		try {
			String savedValue = getSecureStoreObject("%%providedContext");
			JSONObject providedContext = new JSONObject(savedValue);
			JSONArray auths = providedContext.getJSONArray("auth");
			for (int i = 0; i < auths.length(); i++) {
				JSONObject auth = auths.getJSONObject(i);
				String type = auth.optString("type");
				if (type.equals("saml2.web.post")) {
					samlSettings = auth.getJSONObject("config");
				}
			}
		} catch (DataVaultException e) {
			clientLogger.logError("DataVaultException while getting SAML configuration: " + e.getLocalizedMessage());
			logStackTrace(clientLogger, e);
		} catch (LogonCoreException e) {
			clientLogger.logError("LogonCoreException while getting SAML configuration: " + e.getLocalizedMessage());
			logStackTrace(clientLogger, e);
		} catch (JSONException e) {
			clientLogger.logWarning("JSONException while getting SAML configuration (probably there is no stored SAML configuration): "
					+ e.getLocalizedMessage());
		}
		return samlSettings;
	}

	public static MAFLogonCoreCDVPlugin getInstance() {
		return instance;
	}

	@Override
	public void onDestroy() {
		// Only expired cookies are removed here. The listener is removed so the process-wide
		// lifecycle tracker stops calling this instance.
		super.onDestroy();
		CookieManager cm = CookieManager.getInstance();
		if (cm != null) {
			cm.removeExpiredCookie();
		}

		if (foregroundListener != null) {
			ForegroundLifecycle.getInstance().removeListener(foregroundListener);
		}
	}

	public static String getAppID() {
		return _appId;
	}

	/**
	 * Answers success even when no provider exists.
	 */
	private void deleteStoredCertificate(JSONArray args, CallbackContext callbackContext) {
		if (certificateProvider != null) {
			certificateProvider.deleteStoredCertificate();
		}
		callbackContext.success();
	}

	private JSONObject getMDMConfiguration() {
		JSONObject config = new JSONObject();
		// RestrictionsManager exists from API 21, so older devices get an empty object. An empty
		// object is also returned when appID or fioriURL is missing or empty.
		if (Build.VERSION.SDK_INT > 20) {
			RestrictionsManager restrictionsManager = (RestrictionsManager) getActivity().getSystemService(
					Context.RESTRICTIONS_SERVICE);
			Bundle mdmConfiguration = restrictionsManager.getApplicationRestrictions();

			String appID = "";
			String fioriURL = "";
			boolean fioriURLIsSMP = false;
			boolean prefetch = false;
			String certificate = "";
			boolean autoSelectSingleCert = false;
			String communicatorId = "";
			int keysize = 0;
			String idpLogonURL = "";
			boolean enableCacheManager = true;
			boolean allowSavingFormCredentials = false;
			boolean disablePasscode = false;
			int passcodePolicyExpirationDays = 0;
			boolean passcodePolicyHasDigits = false;
			boolean passcodePolicyHasLowerCaseLetters = false;
			boolean passcodePolicyHasSpecialLetters = false;
			boolean passcodePolicyHasUpperCaseLetters = false;
			boolean passcodePolicyDefaultAllowed = true;
			int passcodePolicyLockTimeout = 300;
			int passcodePolicyMinLength = 8;
			int passcodePolicyMinUniqueChars = 0;
			int passcodePolicyRetryLimit = 10;
			boolean passcodePolicyAllowFingerprint = true;

			try {
				appID = mdmConfiguration.getString("appID", "");
				clientLogger.logError("getMDMConfiguration appID = " + appID);
				fioriURL = mdmConfiguration.getString("fioriURL", "");
				clientLogger.logError("getMDMConfiguration fioriURL = " + fioriURL);
				if (appID == null || appID.length() <= 0 || fioriURL == null || fioriURL.length() <= 0) {
					// no appID or fioriURL so return an empty json object
					clientLogger.logError("getMDMConfiguration config = " + config.toString());
					return config;
				}

				config.put("appID", appID);
				config.put("fioriURL", fioriURL);

				String appName = mdmConfiguration.getString("appName", "");
				clientLogger.logError("getMDMConfiguration appName = " + appName);
				if (appName.trim().length() > 0) {
					config.put("appName", appName);
				}

				fioriURLIsSMP = mdmConfiguration.getBoolean("fioriURLIsSMP", false);
				clientLogger.logError("getMDMConfiguration fioriURLIsSMP = " + fioriURLIsSMP);
				config.put("fioriURLIsSMP", fioriURLIsSMP);

				prefetch = mdmConfiguration.getBoolean("prefetch", false);
				clientLogger.logError("getMDMConfiguration prefetch = " + prefetch);
				config.put("prefetch", prefetch);

				certificate = mdmConfiguration.getString("certificate", "");
				clientLogger.logError("getMDMConfiguration certificate = " + certificate);
				config.put("certificate", certificate);

				autoSelectSingleCert = mdmConfiguration.getBoolean("autoSelectSingleCert", false);
				clientLogger.logError("getMDMConfiguration autoSelectSingleCert = " + autoSelectSingleCert);
				config.put("autoSelectSingleCert", autoSelectSingleCert);

				communicatorId = mdmConfiguration.getString("communicatorId", "");
				clientLogger.logError("getMDMConfiguration communicatorId = " + communicatorId);
				config.put("communicatorId", communicatorId);

				// Bundle.getInt without a default gives 0 for a missing key, so keysize and
				// expiration days default to 0.
				keysize = mdmConfiguration.getInt("keysize");
				clientLogger.logError("getMDMConfiguration keysize = " + keysize);
				config.put("keysize", keysize);

				idpLogonURL = mdmConfiguration.getString("idpLogonURL", "");
				clientLogger.logError("getMDMConfiguration idpLogonURL = " + idpLogonURL);
				config.put("idpLogonURL", idpLogonURL);

				enableCacheManager = mdmConfiguration.getBoolean("enableCacheManager", true);
				clientLogger.logError("getMDMConfiguration enableCacheManager = " + enableCacheManager);
				config.put("enableCacheManager", enableCacheManager);

				allowSavingFormCredentials = mdmConfiguration.getBoolean("allowSavingFormCredentials", false);
				clientLogger.logError("getMDMconfiguration allowSavingFormCredentials = " + allowSavingFormCredentials);
				config.put("allowSavingFormCredentials", allowSavingFormCredentials);

				disablePasscode = mdmConfiguration.getBoolean("disablePasscode", false);
				clientLogger.logError("getMDMConfiguration disablePasscode = " + disablePasscode);
				config.put("disablePasscode", disablePasscode);

				JSONObject passcodePolicy = new JSONObject();

				passcodePolicyExpirationDays = mdmConfiguration.getInt("passcodePolicyExpirationDays");
				clientLogger.logError("getMDMConfiguration passcodePolicyExpirationDays = " + passcodePolicyExpirationDays);
				passcodePolicy.put("expirationDays", passcodePolicyExpirationDays);

				passcodePolicyHasDigits = mdmConfiguration.getBoolean("passcodePolicyHasDigits", false);
				clientLogger.logError("getMDMConfiguration passcodePolicyHasDigits = " + passcodePolicyHasDigits);
				passcodePolicy.put("hasDigits", passcodePolicyHasDigits);

				passcodePolicyHasLowerCaseLetters = mdmConfiguration.getBoolean("passcodePolicyHasLowerCaseLetters", false);
				clientLogger.logError("getMDMConfiguration passcodePolicyHasLowerCaseLetters = "
						+ passcodePolicyHasLowerCaseLetters);
				passcodePolicy.put("hasLowerCaseLetters", passcodePolicyHasLowerCaseLetters);

				passcodePolicyHasSpecialLetters = mdmConfiguration.getBoolean("passcodePolicyHasSpecialLetters", false);
				clientLogger.logError("getMDMConfiguration passcodePolicyHasSpecialLetters = "
						+ passcodePolicyHasSpecialLetters);
				passcodePolicy.put("hasSpecialLetters", passcodePolicyHasSpecialLetters);

				passcodePolicyHasUpperCaseLetters = mdmConfiguration.getBoolean("passcodePolicyHasUpperCaseLetters", false);
				clientLogger.logError("getMDMConfiguration passcodePolicyHasUpperCaseLetters = "
						+ passcodePolicyHasUpperCaseLetters);
				passcodePolicy.put("hasUpperCaseLetters", passcodePolicyHasUpperCaseLetters);

				passcodePolicyDefaultAllowed = mdmConfiguration.getBoolean("passcodePolicyDefaultAllowed", true);
				clientLogger.logError("getMDMConfiguration passcodePolicyDefaultAllowed = " + passcodePolicyDefaultAllowed);
				passcodePolicy.put("defaultAllowed", passcodePolicyDefaultAllowed);

				passcodePolicyLockTimeout = mdmConfiguration.getInt("passcodePolicyLockTimeout", 300);
				clientLogger.logError("getMDMConfiguration passcodePolicyLockTimeout = " + passcodePolicyLockTimeout);
				passcodePolicy.put("lockTimeout", passcodePolicyLockTimeout);

				passcodePolicyMinLength = mdmConfiguration.getInt("passcodePolicyMinLength", 8);
				clientLogger.logError("getMDMConfiguration passcodePolicyMinLength = " + passcodePolicyMinLength);
				passcodePolicy.put("minLength", passcodePolicyMinLength);

				passcodePolicyMinUniqueChars = mdmConfiguration.getInt("passcodePolicyMinUniqueChars", 0);
				clientLogger.logError("getMDMConfiguration passcodePolicyMinUniqueChars = " + passcodePolicyMinUniqueChars);
				passcodePolicy.put("minUniqueChars", passcodePolicyMinUniqueChars);

				passcodePolicyRetryLimit = mdmConfiguration.getInt("passcodePolicyRetryLimit", 10);
				clientLogger.logError("getMDMConfiguration passcodePolicyRetryLimit = " + passcodePolicyRetryLimit);
				passcodePolicy.put("retryLimit", passcodePolicyRetryLimit);

				passcodePolicyAllowFingerprint = mdmConfiguration.getBoolean("passcodePolicyAllowFingerprint", true);
				clientLogger.logError("getMDMConfiguration passcodePolicyAllowFingerprint = "
						+ passcodePolicyAllowFingerprint);
				passcodePolicy.put("allowFingerprint", passcodePolicyAllowFingerprint);

				config.put("passcodePolicy", passcodePolicy);

				// Only authType "oauth2", with case ignored, adds an "auth" array with one entry
				// holding the four oauth2 endpoint and client settings.
				String authType = mdmConfiguration.getString("authType");
				clientLogger.logError("getMDMConfiguration authType: " + authType);
				if (authType != null) {
					if (authType.equalsIgnoreCase("oauth2")) {
						JSONObject authConfig = new JSONObject();
						String authorizationEndpoint = mdmConfiguration.getString("oauth2.authorizationEndpoint", "");
						clientLogger.logError("getMDMConfiguration authorizationEndpoint: " + authorizationEndpoint);
						authConfig.put("oauth2.authorizationEndpoint", authorizationEndpoint);

						String tokenEndpoint = mdmConfiguration.getString("oauth2.tokenEndpoint", "");
						clientLogger.logError("getMDMConfiguration tokenEndpoint: " + tokenEndpoint);
						authConfig.put("oauth2.tokenEndpoint", tokenEndpoint);

						String grantType = mdmConfiguration.getString("oauth2.grantType", "");
						clientLogger.logError("getMDMConfiguration grandType: " + grantType);
						authConfig.put("oauth2.grantType", grantType);

						String clientID = mdmConfiguration.getString("oauth2.clientID", "");
						clientLogger.logError("getMDMConfiguration clientID: " + clientID);
						authConfig.put("oauth2.clientID", clientID);

						JSONObject authObject = new JSONObject();
						authObject.put("type", authType);
						authObject.put("config", authConfig);

						JSONArray authArray = new JSONArray();
						authArray.put(0, authObject);
						config.put("auth", authArray);
					}
				}
			} catch (JSONException e) {
				clientLogger.logError("getMDMConfiguration JSONException:  ", e);
			}
		}
		clientLogger.logError("getMDMConfiguration config = " + config.toString());
		return config;
	}

	/**
	 * When no manager exists yet, argument 0 is used as the store id to initialize one. After that
	 * the argument is ignored and the existing manager answers.
	 */
	private void hasSecureStore(JSONArray args, CallbackContext callbackContext) {
		boolean hasStore = false;
		if(secureStoreManager == null){
			String vId = args.optString(0);
			if(vId!=null){
				secureStoreManager = KapselSecureStoreManager.getInstance();
				secureStoreManager.init(cordova.getActivity(), vId);
				hasStore = secureStoreManager.isStoreAvailable();
			}
		}else{
			hasStore = secureStoreManager.isStoreAvailable();
		}
		
		PluginResult result = new PluginResult(PluginResult.Status.OK, hasStore);
		callbackContext.sendPluginResult(result);
	}

	public boolean isPasscodeManager() {
		return noSMPRegistration;
	}

	/**
	 * The provider name is saved so initialize can create the provider at the next launch. The
	 * same arguments are then passed to setParametersForCertificateProvider. initialize runs on
	 * the thread pool with this plugin as listener, and initializationComplete answers the call
	 * and marks the provider provisioned.
	 */
	private void provisionCertificate(JSONArray args, CallbackContext callbackContext) {
		String certificateProviderName = args.optString(0);

		defaultSharedPreferences.edit().putString("certificateProviderName", certificateProviderName).apply();

		boolean refresh = args.optBoolean(1);
		getCertificateFromProviderCallbackContext = callbackContext;
		instantiateCertificateProvider(certificateProviderName);
		if (certificateProvider != null) {
			setParametersForCertificateProvider(args, callbackContext);
			if (refresh) {
				certificateProvider.deleteStoredCertificate();
			}
			final CertificateProviderListenerPlus that = this;
			cordova.getThreadPool().submit(new Runnable() {
				@Override
				public void run() {
					try {
						certificateProvider.initialize(that);
					} catch (CertificateProviderException e) {
						String msg = "CertificateProviderException while initializing: " + e.getLocalizedMessage()
								+ "\nCertificateProvider error code: " + e.getErrorCode()
								+ "\nCertificateProvider message: " + e.getMessage();
						clientLogger.logError(msg);
						callbackContext.error(msg);
					}
				}
			});
		} else {
			String msg = "certificateProvider is still null; cannot provision certificate.";
			clientLogger.logError(msg);
			callbackContext.error(msg);
		}
	}

	/**
	 * Does nothing when a provider already exists or the name is empty or "null". The name is
	 * looked up first as a Cordova plugin, then as manifest meta-data holding a class name.
	 * Failures are reported to the pending certificate callback when there is one.
	 */
	private void instantiateCertificateProvider(String certificateProviderName) {
		String certificateProviderClassName = null;
		if (certificateProvider == null && certificateProviderName != null && !certificateProviderName.isEmpty()
				&& !certificateProviderName.equals("null")) {
			CordovaPlugin plugin = webView.getPluginManager().getPlugin(certificateProviderName);
			if (plugin != null && plugin instanceof CertificateProvider) {
				certificateProvider = (CertificateProvider) plugin;
			} else {
				try {
					ApplicationInfo appInfo = getActivity().getPackageManager()
							.getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
					certificateProviderClassName = appInfo.metaData.getString(certificateProviderName);
				} catch (NameNotFoundException e1) {
					String msg = "Name given for CertificateProvider does not match any in the AndroidManifest.xml file.";
					clientLogger.logError(msg);
					if (getCertificateFromProviderCallbackContext != null) {
						getCertificateFromProviderCallbackContext.error(msg);
					}
				}

				if (certificateProviderClassName != null) {
					try {
						@SuppressWarnings("unchecked")
						Class<CertificateProvider> certificateProviderClass = (Class<CertificateProvider>) Class
								.forName(certificateProviderClassName);
						certificateProvider = certificateProviderClass.newInstance();
					} catch (InstantiationException e) {
						String msg = "InstantiationException while instantiating the CertificateProvider: "
								+ e.getLocalizedMessage();
						clientLogger.logError(msg);
						if (getCertificateFromProviderCallbackContext != null) {
							getCertificateFromProviderCallbackContext.error(msg);
						}
					} catch (IllegalAccessException e) {
						String msg = "IllegalAccessException while instantiating the CertificateProvider: "
								+ e.getLocalizedMessage();
						clientLogger.logError(msg);
						if (getCertificateFromProviderCallbackContext != null) {
							getCertificateFromProviderCallbackContext.error(msg);
						}
					} catch (ClassNotFoundException e) {
						String msg = "ClassNotFoundException while instantiating the CertificateProvider:"
								+ e.getLocalizedMessage();
						clientLogger.logError(msg);
						if (getCertificateFromProviderCallbackContext != null) {
							getCertificateFromProviderCallbackContext.error(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * No-op listener, so anonymous subclasses used with a latch override only the two completion
	 * methods.
	 */
	public static class EmptyCertificateProviderListener implements CertificateProviderListenerPlus {
		public void initializationComplete(Map<Object, Object> paramsForStore) {
		}

		public void initializationFailed(int eCode, String eMsg) {
		}

		@Override
		public void initializationComplete() {
		}

		@Override
		public void onGetCertificateSuccess(X509KeyManager keyManager) {
		}

		public void onGetCertificateFailure(int errorCode, String errorMessage) {
		}

		public void showUI(Object aUIDefinition) throws CertificateProviderException {
		}
	}

	/**
	 * Marks the provider provisioned only when a provisioning or certificate request is pending,
	 * then answers and clears that callback.
	 */
	@Override
	public void initializationComplete() {

		if (getCertificateFromProviderCallbackContext != null) {
			isCertProviderProvisioned = true;
			getCertificateFromProviderCallbackContext.success();
			getCertificateFromProviderCallbackContext = null;
		} else {
			clientLogger.logWarning("CertificateProvider finished initialization, but it was not expected.");
		}
	}

	@Override
	public Object onMessage(String id, Object data) {
		return super.onMessage(id, data);
	}


	/**
	 * Forwards foreground and background changes to whichever back end the mode selects; nothing
	 * happens before any init.
	 */
	private class LogonForegroundListener implements ForegroundLifecycle.Listener {
		 public void onBecameForeground() {
			 setForegroundState(true);
		 }
		 public void onBecameBackground() {
			 setForegroundState(false);
		 }
		 
		 private void setForegroundState(boolean foreground) {
			 if ((secureStoreManager != null) && noSMPRegistration) {
				 if (foreground) {
					 secureStoreManager.setAppInForeground();
				 } else {
					 secureStoreManager.setAppInBackground();
				 }
			 } else if (logonCore != null && !noSMPRegistration) {
				 logonCore.setAppInForegroundState(foreground);
			 }
		 }
	} 

	private void setCredentialWithKeyStore(JSONArray args, final CallbackContext callbackContext) {
		try {
			useLocalStorage = true;		
			localStoreCredentialsKey = args.getString(0);
			
			try {
				URL url = new URL(localStoreCredentialsKey);
				localStoreHost = url.getHost();
				localStorePort = Integer.toString(url.getPort());
			} catch (MalformedURLException e) {
				clientLogger.logError("Unable to get host and port from localstore credentials key due to MalformedURLException: " + e.getLocalizedMessage());
				logStackTrace(clientLogger, e);
			}
			
			jsonCredentials = args.getJSONObject(1);
			new KeyStoreEncryption(cordova.getActivity()).encryptAndStore(localStoreCredentialsKey, jsonCredentials.toString());
			callbackContext.success();
		} catch (JSONException e) {			
			clientLogger.logError("Error setting credentials due to JSONException: " + e.getLocalizedMessage());
			logStackTrace(clientLogger, e);
			callbackContext.error("Error due to JSONException: " + e.getLocalizedMessage());
		}
		
	}

	private void getCredentialsWithKeyStore(JSONArray args, final CallbackContext callbackContext) {
			
			// The cached credentials are returned without reading argument 0, even if a different
			// key is passed. This method does not turn on useLocalStorage.
			if (jsonCredentials != null) {
				callbackContext.success(jsonCredentials);
			} 
			
			else {
				try {
					localStoreCredentialsKey = args.getString(0);
					try {
						URL url = new URL(localStoreCredentialsKey);
						localStoreHost = url.getHost();
						localStorePort = Integer.toString(url.getPort());						
					} catch (MalformedURLException e) {
						clientLogger.logError("Unable to get host and port from localstore credentials key due to MalformedURLException: " + e.getLocalizedMessage());
						logStackTrace(clientLogger, e);
					}
					
					String value = new KeyStoreEncryption(cordova.getActivity()).retrieveAndDecrypt(localStoreCredentialsKey);
					jsonCredentials = new JSONObject(value);
					callbackContext.success(jsonCredentials);
				} catch (JSONException e) {
					clientLogger.logError("Error getting credentials due to JSONException: " + e.getLocalizedMessage());
					logStackTrace(clientLogger, e);
					callbackContext.error("Error due to JSONException: " + e.getLocalizedMessage());
				} 		
			} 		
	}

	private void initWithLocalStorage(JSONArray args, final CallbackContext callbackContext) {
		
		 try {
				// Needs at least six arguments: app id at index 0, a context with useLocalStorage
				// at index 4, and the noSMPRegistration boolean at index 5. With fewer, the
				// previous values of all three stay.
				if(args.length() >= 6){
					JSONObject jsonContext = args.getJSONObject(4);
					useLocalStorage = jsonContext.optBoolean("useLocalStorage");					
					_appId = args.getString(0);					
					noSMPRegistration = args.getBoolean(5);
				}
			} catch (JSONException e) {
				clientLogger.logError("Could not get useLocalStorage value due to JSONException: " + e.getLocalizedMessage());
				logStackTrace(clientLogger, e);
			}
		 
		 AuthProxy.startInterceptingIfNeeded();
		 
		 // Both branches unlock with a null passcode, meaning the default passcode. The LogonCore
		 // branch runs on the thread pool and answers 0 before that work finishes.
		 if (noSMPRegistration) {
				secureStoreManager = KapselSecureStoreManager.getInstance(); 
				secureStoreManager.init(cordova.getActivity(), _appId);		
				secureStoreManager.unlockStore(null);
				callbackContext.success(0);		
			}  
		 else {			 
				final String finalAppID = _appId;
				final LogonCoreListener2 that = this;
				cordova.getThreadPool().submit(new Runnable() {
					@Override
					public void run() {
						if (logonCore == null) {
							logonCore = LogonCore.getInstance();
							Context ctx = cordova.getActivity();
							logonCore.init(ctx, finalAppID);		
						} 
						
						if (!logonCore.isStoreOpen()) {
							try {
								logonCore.unlockStore(null);
							} catch (LogonCoreException e) {
								clientLogger.logError("LogonCoreException while unlocking store in localStorage case: " + e.getLocalizedMessage());
								logStackTrace(clientLogger, e);
							}
						}									
						logonCore.setLogonCoreListener(that);					
					}
				});
				callbackContext.success(0);	
			}	
		}
	
		// Determines whether index.html can be skipped, based on the stored application configuration.
		public boolean canSkipIndex() {
			
			// All three conditions must hold. Example: defaultPasscodeUsed true with
			// provParamsExist true gives false, since provisioning parameters are stored in the
			// secure store.
			boolean provParamsExist = defaultSharedPreferences.getBoolean("provParamsExist", false);
			boolean defaultPasscodeUsed = defaultSharedPreferences.getBoolean("defaultPasscodeUsed", false);
			boolean samlUsed = defaultSharedPreferences.getBoolean("samlConfigurationUsed", false);

			boolean canSkipIndex = (defaultPasscodeUsed && !provParamsExist && !samlUsed);
			clientLogger.logDebug("Logon plugin configuration allows for skipping index.html: " + canSkipIndex);
			
			return canSkipIndex;
		}
		
		// Initializes Logon so that index.html can be skipped.
		public void bootstrap() {
			// Repeats the init and unlock steps JavaScript would normally perform, choosing the
			// back end from the stored logonCoreUsed flag.
			clientLogger.logDebug("Bootstrapping Logon in preparation to skip index.html");

			// Defaults to true when the flag was never written; persistRegistration writes true
			// and createSecureStore writes false.
			boolean logonCoreUsed = defaultSharedPreferences.getBoolean("logonCoreUsed", true);
			String appID = defaultSharedPreferences.getString("appID", "");
						
			if (logonCoreUsed) {
				// we have to initialize these objects because they were used
				try {
					LogonCore logonCore = LogonCore.getInstance();
					// A null callback makes initWithApplicationId answer no one. The local
					// logonCore names the same singleton as the static field, and it is unlocked
					// with the default passcode.
					initWithApplicationId(appID, (String) null, (CallbackContext) null);
					logonCore.unlockStore(null);
				} catch (LogonCoreException e) {
					clientLogger.logError("LogonCoreException while bootstrapping Logon: " + e.getLocalizedMessage());
					logStackTrace(clientLogger, e);
				}
			} else {
				// we have to initialize these objects because they were used
				JSONArray appIDArgs = new JSONArray();
				appIDArgs.put(appID);
				// Runs the passcode-only handlers with null callbacks. The array holds JSON null,
				// so unlockSecureStore reads the passcode as null and uses the default passcode.
				initWithSecureStoreId(appIDArgs, (CallbackContext) null);

				JSONArray nullArgs = new JSONArray();
				nullArgs.put(null);
				unlockSecureStore(nullArgs, (CallbackContext) null);
			}
		}
		
}
