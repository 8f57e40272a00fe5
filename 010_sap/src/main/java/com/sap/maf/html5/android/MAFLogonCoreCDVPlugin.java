/*
 * Connects JavaScript actions from a Cordova web view to LogonCore registration and to a local
 * secure store, and answers each call with JSON state, context or error objects. It runs in one of
 * two modes. initWithApplicationId clears noSMPRegistration and drives the static LogonCore
 * singleton. initWithSecureStoreId sets noSMPRegistration and routes store work through
 * KapselSecureStoreManager instead. execute maps action names to private handlers, and longer
 * calls run on Cordova's thread pool. Register, deregister, backend-password and certificate
 * results arrive later through listener callbacks, which answer CallbackContext objects saved in
 * fields. Most server-mode actions need initWithApplicationId to have set the static logonCore,
 * otherwise checkInitialization replies with error code "2".
 */
package com.sap.maf.html5.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.LogonState;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.mp.cordova.plugins.authProxy.AuthProxy;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.android.certificateprovider.CertificateProvider;
import com.sap.smp.client.android.certificateprovider.CertificateProviderException;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListener;
import com.sap.smp.client.supportability.ClientLogger;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.net.CookieHandler;
import java.net.CookieStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.X509KeyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the Cordova plugin for the MAFLogon core library; it provides access to a subset of MAFLogon functionality from the Javascript layer of your Kapsel app.
 */
public class MAFLogonCoreCDVPlugin extends SMPBasePlugin implements LogonCoreListener, URLValidationListener, CertificateProviderListener {
    /**
     * Saved by registerWithContext and answered in registrationFinished once LogonCore reports. A
     * second registration started before the first finishes overwrites it, so only the latest
     * caller hears the outcome.
     */
    private CallbackContext registrationCallbackContext;
    /**
     * Shared by cancelRegistration and deleteRegistration; deregistrationFinished answers it and
     * checks it for null first.
     */
    private CallbackContext deletionCallbackContext;
    /**
     * Set by changePassword before the background work starts, and answered later by
     * backendPasswordChanged.
     */
    private CallbackContext passwordChangeCallbackContext;
    /**
     * Set by initWithApplicationId, getCredentialFromProvider and provisionCertificate. It is
     * answered by onGetCertificateSuccess, onGetCertificateFailure, initializationComplete (which
     * also clears it) or the "cancelled" branch of setParametersForCertificateProvider.
     */
    private CallbackContext getCertificateFromProviderCallbackContext;
    /**
     * True only while initWithApplicationId is waiting on the provider. It selects the reply form:
     * a bare 0 or 1 instead of a state/context object. Every branch that sends that pending reply
     * resets it to false.
     */
    private boolean gettingCertificateFromProviderDuringInitialization = false;
    /**
     * When true, initWithApplicationId hands the provider's stored certificate straight to
     * LogonCore without first checking whether the app is registered.
     */
    private boolean isCertProviderProvisioned = false;
    /**
     * Null when no provider was named, or when the name could not be resolved to a plugin or a
     * class that can be instantiated. Once set, it is kept for later calls.
     */
    private CertificateProvider certificateProvider;
    /**
     * Used only in secure-store-only mode; assigned by initWithSecureStoreId and null until then.
     */
    private KapselSecureStoreManager secureStoreManager;
    /**
     * Mode flag. false means server registration through logonCore, true means secure-store-only.
     * Almost every action branches on it, and isPasscodeManager exposes it.
     */
    private boolean noSMPRegistration;

    /**
     * Tag used in initialize to obtain clientLogger from the base plugin.
     */
    static String LOGON_TAG = "SMP_LOGON";
    /**
     * Holds the context last passed to logonCore.register, so getRegistrationDetails can read it;
     * registrationFinished clears it again.
     */
    private LogonCoreContext registrationContext;
    /**
     * Static so the static helpers and listener callbacks can log; it is null until initialize has
     * run.
     */
    static ClientLogger clientLogger = null;
    /**
     * Set by onMessage("toolbarLoadingHomeUrl"). onDestroy then skips the background transition
     * once and resets the flag.
     */
    private boolean toolbarHomeButtonPressed = false;

    /**
     * Shared-preference key. While it is present, onEvent swallows exactly one event and removes
     * the key.
     */
    private final static String NAVIGATION_FROM_SAME_APP = "navigationFromSameApp";
    public static final String VIEW_ID = "viewID";

    /**
     * Error code compared against unlock failures in both modes. A match triggers
     * deleteEncryptedStorage.
     */
    static String UNLOCK_PASSCODE_POLICY_ERROR = "3";

    /**
     * Static, so it outlives any single plugin object and is reachable from the static helpers. It
     * is null until the first initWithApplicationId, and checkInitialization tests exactly this
     * field.
     */
    private static LogonCore logonCore = null;
    /**
     * The plugin object that last received execute; getInstance returns it and it is null before
     * any action arrives.
     */
    private static MAFLogonCoreCDVPlugin instance;
    /**
     * Id last used for initialization. initWithApplicationId skips logonCore.init when the same id
     * comes again, and deleteRegistration clears it so the next init runs in full.
     */
    private static String _appId = null;

    /**
     * Fetches clientLogger right after the base setup, because the static helpers and listener
     * callbacks log through it, then switches on LogonCore supportability for the activity.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Need to initialize logger so it is available
        clientLogger = super.getLogger(LOGON_TAG);
        MAFLogonCoreSupportabilitySettings.getInstance().useSupportability(true, cordova.getActivity());
    }
    
    /**
     * Records this object as the shared instance, then dispatches the action name to its handler.
     * It returns true for every known name and false otherwise, which Cordova reports back as an
     * invalid action. Handlers reply through callbackContext, some synchronously and some later
     * from a thread-pool task or a listener callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // For the gateway implementation, we will assume for now that there is only one instance of MAFLogonCoreCDVPlugin.
        instance = this;
        if (action.equals("initWithApplicationId")) {
            initWithApplicationId(args,callbackContext);
            return true;
        } else if (action.equals("initWithSecureStoreId")) {
            initWithSecureStoreId(args,callbackContext);
            return true;
        } else if (action.equals("getState")) {
            getState(args,callbackContext);
            return true;
        } else if (action.equals("getContext")) {
            getContext(args,callbackContext);
            return true;
        } else if (action.equals("registerWithContext")) {
            registerWithContext(args,callbackContext);
            return true;
        }
        else if (action.equals("cancelRegistration")) {
            cancelRegistration(args,callbackContext);
            return true;
        }
        else if (action.equals("persistRegistration")) {
            persistRegistration(args,callbackContext);
            return true;
        } 
        else if (action.equals("deleteRegistration")) {
            deleteRegistration(args,callbackContext);
            return true;
        } else if (action.equals("changePasscode")) {
            changePasscode(args,callbackContext);
            return true;
        } else if (action.equals("changePassword")) {
            changePassword(args,callbackContext);
            return true;
        } else if (action.equals("lockSecureStore")) {
            lockSecureStore(args,callbackContext);
            return true;
        } else if (action.equals("unlockSecureStore")) {
            unlockSecureStore(args,callbackContext);
            return true;
        } else if (action.equals("setSecureStoreObject")) {
            setSecureStoreObject(args,callbackContext);
            return true;
        } else if (action.equals("getSecureStoreObject")) {
            getSecureStoreObject(args,callbackContext);
            return true;
        } else if (action.equals("setSSOPasscode")) {
            setSSOPasscode(args,callbackContext);
            return true;
        } else if (action.equals("skipClientHub")) {
            skipClientHub(callbackContext);
            return true;
        } else if (action.equals("onEvent")) {
            onEvent(args,callbackContext);
            return true;
        } else if (action.equals("setTimeout")) {
            setTimeout(args,callbackContext);
            return true;
        } else if (action.equals("getTimeout")) {
            getTimeout(callbackContext);
            return true;
        } else if (action.equals("setAfariaCredential")) {
            setAfariaCredential(args,callbackContext);
            return true;
        } else if (action.equals("getCertificateFromProvider")) {
            // The JavaScript name "getCertificateFromProvider" maps to getCredentialFromProvider.
            getCredentialFromProvider(args, callbackContext);
            return true;
        } else if (action.equals("setParametersForProvider")) {
            // The JavaScript name "setParametersForProvider" maps to
            // setParametersForCertificateProvider, which provisionCertificate also calls.
            setParametersForCertificateProvider(args,callbackContext);
            return true;
        } else if (action.equals("createSecureStore")) {
            createSecureStore(args,callbackContext);
            return true;
        } else if (action.equals("deleteSecureStore")) {
            deleteSecureStore(args,callbackContext);
            return true;
        } else if (action.equals("setUserCreationPolicy")) {
            setUserCreationPolicy(args,callbackContext);
            return true;
        } else if (action.equals("isRegistered")) {
            isRegistered(args,callbackContext);
            return true;
        } else if (action.equals("reset")) {
            reset(args,callbackContext);
            return true;
        } else if (action.equals("hasSecureStore")) {
            hasSecureStore(args,callbackContext);
            return true;
        } else if (action.equals("provisionCertificate")) {
            provisionCertificate(args,callbackContext);
            return true;
        } else if (action.equals("deleteStoredCertificate")) {
            deleteStoredCertificate(args, callbackContext);
            return true;
        } else if (action.equals("getMDMConfiguration")) {
            getMDMConfiguration(callbackContext);
            return true;
        }
        else if(action.equals("loadStartPage")) {
            loadStartPage(callbackContext);
            return true;
        }
        else {
            // Returning false tells Cordova that this plugin has no such action.
            return false;
        }
    }

    /**
     * Expects args[0] as the application id and an optional args[1] naming a certificate provider.
     * The reply is 1 when a stored provider certificate was handed to LogonCore during this call,
     * otherwise 0. For a registered app whose provider holds no stored certificate, the reply is
     * deferred to the provider callbacks, which send 0 or 1.
     */
    private void initWithApplicationId(JSONArray args,CallbackContext callbackContext) {
        // The mode is set before argument checks, so even a rejected call leaves the plugin in
        // server mode.
        noSMPRegistration = false;
        if (args == null || args.length() == 0) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }

        // Only set to 1 on the registered-app path where the provider's stored certificate is
        // non-null.
        int certificateSetFromProvider = 0;
        String appId = null;
        appId = getStringOrNullFromArray(args,0);
        // optString returns the fallback "" for a missing element, while a JSON null comes back as
        // the text "null". That is why the provider check below also rejects that literal.
        String certificateProviderKey = args.optString(1, "");
        String certificateProviderClassName = null;
        
        // Get the information for the certificate provider, if there is one.
        if (certificateProviderKey != null && certificateProviderKey.length() > 0 && !certificateProviderKey.equals("null")) {
            clientLogger.logDebug("CertificateProviderKey: " + certificateProviderKey);
            // The key may name a registered Cordova plugin that itself implements
            // CertificateProvider; that plugin object is then used directly.
            CordovaPlugin plugin = webView.getPluginManager().getPlugin(certificateProviderKey);
            if (plugin != null && plugin instanceof CertificateProvider) {
                certificateProvider = (CertificateProvider)plugin;
            } else {
                ApplicationInfo appInfo;
                try {
                    // Otherwise the key is looked up as a manifest meta-data entry whose value is
                    // a fully qualified class name.
                    appInfo = this.cordova.getActivity().getPackageManager().getApplicationInfo(this.cordova.getActivity().getPackageName(), PackageManager.GET_META_DATA);
                        if (appInfo != null && appInfo.metaData != null) {
                        certificateProviderClassName = appInfo.metaData.getString(certificateProviderKey); 
                    }
                } catch (PackageManager.NameNotFoundException e1) {
                    // CertificateProviderKey is not set in AndroidManifest.xml; that might not be an error.
                    clientLogger.logError("Name given for CertificateProvider does not match any in the AndroidManifest.xml file.");
                }
                // A provider already held from an earlier call is kept, and no new instance is
                // created.
                if (certificateProviderClassName != null && certificateProvider == null) {
                    try {
                        @SuppressWarnings("unchecked")
                        Class<CertificateProvider> certificateProviderClass = (Class<CertificateProvider>)Class.forName(certificateProviderClassName);
                        // Reflective creation needs an accessible no-argument constructor. Each
                        // failure is logged, and initialization continues without a provider.
                        certificateProvider = certificateProviderClass.newInstance();
                    } catch (InstantiationException e) {
                        clientLogger.logError("InstantiationException while instantiating the CertificateProvider: " + e.getLocalizedMessage());
                    } catch (IllegalAccessException e) {
                        clientLogger.logError("IllegalAccessException while instantiating the CertificateProvider: " + e.getLocalizedMessage());
                    } catch (ClassNotFoundException e) {
                        clientLogger.logError("ClassNotFoundException while instantiating the CertificateProvider: " + e.getLocalizedMessage());
                    }
                }
            }
        }
        
        // The id is checked only after provider resolution, so a provider can be picked up even
        // when this call then fails.
        if (appId == null) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }

        // Same id as before: logonCore.init is skipped, and this object only re-attaches itself as
        // LogonCore's listener and URL validator. That matters because logonCore is static and may
        // have been set up by another plugin object.
        if (_appId != null && _appId.equals(appId)) {
            // Make sure instance initialized before using it
            if (_appId.equals(appId)) {
                logonCore = LogonCore.getInstance();
                logonCore.setLogonCoreListener(this);
                logonCore.setUrlValidationListener(this);
            }
        } else {
            // New or changed id: the singleton is initialized for it before the listeners are
            // attached.
            _appId = appId;
            logonCore = LogonCore.getInstance();
            Context ctx = this.cordova.getActivity(); 
            logonCore.init(ctx, appId);
            logonCore.setLogonCoreListener(this);
            logonCore.setUrlValidationListener(this);

            // If we have a certificate already retrieved from the certificate provider, give it to Logon Core.
            if (isCertProviderProvisioned && certificateProvider != null) {
                // The provisioned path skips the registration check and the null test on the
                // stored certificate.
                LogonCore.getInstance().setCertificate(certificateProvider.getStoredCertificate());
            } else if (certificateProvider != null) {
                // A registered app needs its client certificate again. The stored one is used if
                // present, and otherwise the provider is asked for it asynchronously.
                if (logonCore.isRegistered()) {
                    X509KeyManager keyManager = null;
                    keyManager = certificateProvider.getStoredCertificate();
                    clientLogger.logDebug("Got stored certificate from provider, giving it to Logon Core.");
                    if (keyManager != null) {
                        LogonCore.getInstance().setCertificate(keyManager);
                        certificateSetFromProvider = 1;
                    } else {
                        clientLogger.logError("Stored certificate from provider is null.");
                    }
                    if (keyManager == null) {
                        // The flag and the callback must be in place before getCertificate(this),
                        // because the success and failure callbacks read both to pick the 0/1
                        // reply. The early return leaves the reply to them.
                        gettingCertificateFromProviderDuringInitialization = true;
                        getCertificateFromProviderCallbackContext = callbackContext;
                        certificateProvider.getCertificate(this);
                        return;
                    }
                } else {
                    // An unregistered app drops any certificate the provider stored, so a fresh
                    // registration does not reuse it.
                    certificateProvider.deleteStoredCertificate();
                }
            }
        }
        
        // Example: registered app with a stored certificate gives 1; an unregistered app, no
        // provider, or a repeat call with the same id gives 0.
        callbackContext.success(certificateSetFromProvider);
    }
    
    /**
     * Secure-store-only initialization. args[0] becomes _appId, or "" when missing, and the store
     * manager is bound to it. Request interception then starts, and the reply is always success
     * with 0.
     */
    private void initWithSecureStoreId(JSONArray args, CallbackContext callbackContext) {
        noSMPRegistration = true;
        clientLogger.logDebug("Initialized as an online application.");
        _appId = args.optString(0);
        secureStoreManager = KapselSecureStoreManager.getInstance();
        secureStoreManager.init(this.cordova.getActivity(), _appId);
        AuthProxy.startInterceptingIfNeeded();
        callbackContext.success(0);
    }
    
    /**
     * Online mode reads the store manager without any logonCore check; server mode requires
     * initialization and reports the LogonCore state map.
     */
    private void getState(JSONArray args,CallbackContext callbackContext) {
    	HashMap<String,Object> state = null;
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
     * State for secure-store-only mode. status is "fullRegistered" whenever a store exists and
     * "new" otherwise. defaultPasscodeUsed is the inverse of getPwdOn, so a store created without
     * a user passcode reports true.
     */
    private HashMap<String,Object> getStateOnlineApp() {
    	HashMap<String,Object> retValue = new HashMap<String,Object>();

    	retValue.put("applicationId", _appId);

    	boolean isStoreAvailable = secureStoreManager.isStoreAvailable();
    	retValue.put("hasSecureStore",isStoreAvailable);

    	// No store means no open store and no default passcode in use, so all three keys get fixed
    	// values.
    	if (isStoreAvailable) {
    		// Set secureStoreOpen
    		boolean isStoreOpen = secureStoreManager.isStoreOpen();
    		retValue.put("secureStoreOpen", isStoreOpen);
    		
    		// Set defaultPasscodeUsed
    		retValue.put("defaultPasscodeUsed", !secureStoreManager.getPwdOn());
    		
    		// Set status
    		retValue.put("status", "fullRegistered");
    		
    		// Set defaultPasscodeAllowed
    		if (isStoreOpen) {
    			// The policy is read only from an open store. A locked store reports
    			// defaultPasscodeAllowed as true rather than its real policy.
    			retValue.put("defaultPasscodeAllowed", secureStoreManager.getSecureStorePasswordPolicy().getIsDefaultPasswordAllowed());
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
     * Returns {"policyContext": {...}}. Without a store, convertJSONToDVPolicy(new JSONObject())
     * returns null because the object is empty, so policyContext comes out as an empty JSON
     * object.
     */
    private HashMap<String,Object> getContextOnlineApp() {
    	HashMap<String,Object> policyContext = new HashMap<String,Object>();
    	
    	// The map for the context should contain a key "policyContext" with the JSONObject representation for the passcode policy.
		boolean isStoreAvailable = secureStoreManager.isStoreAvailable();

    	// Get or set the relevant passcode policy object
    	DVPasswordPolicy passcodePolicy = (isStoreAvailable) ? secureStoreManager.getSecureStorePasswordPolicy() : convertJSONToDVPolicy(new JSONObject());
    	// Field names here follow the JavaScript policy names, for example getHasLower becomes
    	// "hasLowerCaseLetters".
    	if (passcodePolicy != null) {
    		// We still need to add fields to the passcode policy JSONObject representation.
    		policyContext.put("defaultAllowed", passcodePolicy.getIsDefaultPasswordAllowed());
    		policyContext.put("expirationDays", passcodePolicy.getExpirationDays());
    		policyContext.put("hasDigits", passcodePolicy.getHasDigits());
    		policyContext.put("hasLowerCaseLetters", passcodePolicy.getHasLower());
    		policyContext.put("hasSpecialLetters", passcodePolicy.getHasSpecial());
    		policyContext.put("hasUpperCaseLetters", passcodePolicy.getHasUpper());
    		// lockTimeout comes from the manager's timeout, not from the policy object.
    		policyContext.put("lockTimeout", secureStoreManager.getTimeout());
    		policyContext.put("minLength", passcodePolicy.getMinLength());
    		policyContext.put("minUniqueChars", passcodePolicy.getMinUniqueChars());
    		policyContext.put("retryLimit", passcodePolicy.getRetryLimit());
    	} 

    	HashMap<String,Object> contextMap = new HashMap<String,Object>();
    	contextMap.put("policyContext",new JSONObject(policyContext));
    	return contextMap;
    }
    
    /**
     * Online mode answers with the secure-store state and context; server mode answers with the
     * LogonCore state and context.
     */
    private void getContext(JSONArray args,CallbackContext callbackContext) {
    	if (noSMPRegistration) {
    		callbackContext.sendPluginResult(pluginResultWithStateNoServer());
    		return;
    	} else {
        	if (!checkInitialization(callbackContext)) {
        		return;
        	}
        	// Passing false means a LogonCoreException while building the context yields an ERROR
        	// result rather than OK.
        	callbackContext.sendPluginResult(pluginResultWithReturnObject(false, null));
    	}
    }
    
    /**
     * args[0] must be a JSON string holding the registration context. Parsing and registering run
     * on the thread pool. Argument and conversion errors are answered inside the task, while the
     * registration outcome comes through registrationFinished.
     */
    private void registerWithContext(JSONArray args,CallbackContext callbackContext) {

        if (!checkInitialization(callbackContext)) {
            return;
        }

        // Saved before the task starts, so registrationFinished always finds a callback to answer.
        registrationCallbackContext = callbackContext;
        
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                if (args == null || args.length() == 0) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
                    return;
                }

                // Example: args [ "{\"serverHost\":\"h\",\"serverPort\":\"8080\"}" ] yields that
                // text, while a JSON null element yields null and an error with code 3.
                String list = getStringOrNullFromArray(args,0);
                if (list == null) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
                    return;
                }

                LogonCoreContext ctx = null;
                try {
                    JSONObject context = new JSONObject(list);
                    ctx = convertJSONToRegistrationContext(context);
                    // When the converted context carries no afaria user, both the user and the
                    // password are set to empty arrays instead of staying null.
                    if (ctx.getAfariaUser() == null) {
                        char[] empty = new char[0];
                        ctx.setAfariaUser(empty);
                        ctx.setAfariaPassword(empty);
                    }

                    // Fills in farmId and resourcePath from the existing logon context where the
                    // request leaves them empty.
                    ctx = updateRegistrationContext(ctx);
                    // Kept only for getRegistrationDetails; registrationFinished clears it.
                    registrationContext = ctx;

                } catch (JSONException e) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
                    return;
                } catch (LogonCoreException e) {
                    callbackContext.error(new PluginError(e.getErrorCode(),e.getLocalizedMessage(),"MAFLogonCoreErrorDomain").getJSONObject());
                    return;
                } catch (IllegalArgumentException e) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
                    return;
                }

                // No reply is sent here; LogonCore answers through registrationFinished on this
                // listener.
                logonCore.register(ctx);
            }

            /**
             * This method will copy configuration values that may be present from
             * a previous connection profile into a pending registration request.
             * Properties copied are farmId and resourcePath.
             * @param	contextWithChanges	the updated configuration values
             * @return	the updated context with the values from the previous context copied in if these values are needed for registration
             */
            private LogonCoreContext updateRegistrationContext(LogonCoreContext contextWithChanges) {

                // Example: the existing farmId is "F1". A request with farmId "" or a missing
                // value gets "F1", while a request with "F2" keeps "F2". JSON null arrives as ""
                // from getValueForKeyInJSONObject, so it counts as empty too.
                LogonCoreContext existingContext = logonCore.getLogonContext();
                String sItemValue = existingContext.getFarmId();
                if ((sItemValue != null) && (sItemValue.length() > 0))
                {
                    String sGivenFarmId = contextWithChanges.getFarmId();
                    if ((sGivenFarmId == null) || (sGivenFarmId.length() == 0) )
                    {
                        contextWithChanges.setFarmId(sItemValue);
                    }

                }

                // resourcePath follows the same rule as farmId, using the same existing context.
                sItemValue = existingContext.getResourcePath();

                if ((sItemValue != null) && (sItemValue.length() > 0))
                {
                    String sGivenResourcePath = contextWithChanges.getResourcePath();

                    if ((sGivenResourcePath == null) || (sGivenResourcePath.length() == 0) )
                    {
                        contextWithChanges.setResourcePath(sItemValue);
                    }
                }

                return contextWithChanges;
            }
        });
	}

   


	/**
	 * Saves the callback in deletionCallbackContext, the field deregistrationFinished answers. No
	 * reply is sent here unless LogonCore throws.
	 */
	private void cancelRegistration(JSONArray args,CallbackContext callbackContext) {

        if (!checkInitialization(callbackContext)) {
            return;
        }

        try {
            deletionCallbackContext = callbackContext;
            logonCore.cancelRegistration(logonCore.getLogonContext());
        } catch (LogonCoreException e) {
            callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(), "MAFLogonCoreErrorDomain").getJSONObject());
        }

	}
	
	
	/**
	 * args[0] is a JSON string with an optional policyContext and an optional passcode. On the
	 * thread pool it creates the store, sets the policy, unlocks, adjusts the vault type and
	 * persists the registration, in that order. The reply is the LogonCore state and context.
	 */
	private void persistRegistration(JSONArray args,CallbackContext callbackContext) {
        if (!checkInitialization(callbackContext)) {
            return;
        }

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                if (args == null || args.length() == 0) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
                    return;
                }

                String list = getStringOrNullFromArray(args,0);
                if (list == null) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
                    return;
                }

                DVPasswordPolicy policy = null;
                String passcode = null;
                try {
                	JSONObject context = new JSONObject(list);

                	// Get the password policy first
                	JSONObject policyContext = getObjectOrNullFromObject(context,"policyContext");
                	// Null when policyContext is missing, JSON null or empty;
                	// setSecureStorePasswordPolicy then receives null.
                	policy = convertJSONToDVPolicy(policyContext);

                	// Get the passcode for the application
                	passcode = getStringOrNullFromObject(context,"passcode");
                } catch (JSONException e) {
                	callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
                	return;
                }

                // Create the store
                try {
                	// A null passcode creates the store with the second argument false; any
                	// passcode, even "", gives true.
                	logonCore.createStore(passcode,passcode != null);
                } catch (LogonCoreException e) {
                    callbackContext.error(getSecureStoreError(e).getJSONObject());
                    return;
                }

                // Set the password policy in the datavault
                try {
                	// Failure from here on removes the just-created store, so no half-configured
                	// store is left behind.
                	logonCore.setSecureStorePasswordPolicy(policy);
                	logonCore.unlockStore(passcode);

                	// before we persist registration, need to check on default-on/off and do corresponding updates.
					if (passcode == null) {
						// Without a passcode, a defaulton vault is switched to defaultoff and
						// persisted. getStateMap then reports defaultPasscodeUsed as true for it.
						DVType dvType = logonCore.getLogonContext().getDVType();
						if (dvType == DVType.defaulton) {
							logonCore.getLogonContext().setDVType(DVType.defaultoff);
							logonCore.persistDV();
						}
					}
                } catch (LogonCoreException e) {
                	try {
                		logonCore.removeStore();
                	} catch (LogonCoreException e1) {
                		Log.e("MAFLogonCoreCDVPluginLog", "Deletion of secure store failed.");
                	}

                    callbackContext.error(getSecureStoreError(e).getJSONObject());
    				return;
                }

                try {
                	// A persist failure leaves the created store in place and reports the
                	// LogonCore error.
                	logonCore.persistRegistration();
                } catch (LogonCoreException e) {
                    callbackContext.error(new PluginError(e.getErrorCode(),e.getLocalizedMessage(),"MAFLogonCoreErrorDomain").getJSONObject());
                    return;
                }

                callbackContext.sendPluginResult(pluginResultWithReturnObject(true,null));
        }});
			
	}  

    /**
     * Secure-store-only counterpart of persistRegistration. It reads the policy, passcode and
     * lockTimeout from the JSON string in args[0], creates and unlocks the store, then sets the
     * timeout. The reply is the online state and context.
     */
    private void createSecureStore(JSONArray args,CallbackContext callbackContext) {
    	// Called in server mode, it only logs and carries on using secureStoreManager.
    	if (!noSMPRegistration) {
    		clientLogger.logError("createSecureStore invoked when noSMPRegistration is false.");
    	}
    	
        if (args == null || args.length() == 0) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }

        String list = getStringOrNullFromArray(args,0);
        if (list == null) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }

        DVPasswordPolicy policy = null;
        String passcode = null;
        JSONObject context;
        String timeoutStr = null;
        // Stays at DEFAULT_TIMEOUT unless policyContext supplies a lockTimeout that parses as an
        // integer.
        int timeout = KapselSecureStoreManager.DEFAULT_TIMEOUT;
        try {
        	context = new JSONObject(list);

        	// Get the password policy first
        	JSONObject policyContext = getObjectOrNullFromObject(context,"policyContext");
        	policy = convertJSONToDVPolicy(policyContext);

        	// Get the passcode for the application
        	passcode = getStringOrNullFromObject(context,"passcode");
        	
        	// getString also turns a JSON number into text, so both "600" and 600 give the string
        	// "600".
        	if (policyContext != null) {
            	// Get the timeout value for the store
            	timeoutStr = getStringOrNullFromObject(policyContext,"lockTimeout");
        	}
        	// Example: "600" gives 600; "ten" logs a warning and keeps DEFAULT_TIMEOUT.
        	if (timeoutStr != null) {
        		try {
        			timeout = Integer.parseInt(timeoutStr);
        		} catch (NumberFormatException nfe) {
        			clientLogger.logWarning("Invalid format for lockTimeout; using default value = " + KapselSecureStoreManager.DEFAULT_TIMEOUT);
        		}
        	}
        } catch (JSONException e) {
        	callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
        	return;
        }

        // Create the store
        try {
        	// Any failure while creating, setting the policy, unlocking or setting the timeout
        	// removes the store and maps the DataVaultException to a secure-store error.
        	secureStoreManager.createStore(passcode, _appId);
        	// The policy is applied only when one was sent, so an empty or missing policyContext
        	// leaves the store's own policy in place.
        	if (policy != null) {
        		secureStoreManager.setSecureStorePasswordPolicy(policy);
        	}
        	secureStoreManager.unlockStore(passcode);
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

    /*
     * This function will remove the current logon configuration information, including user credentials and drop any existing Datavault.
     **/
    private void reset(JSONArray args,CallbackContext callbackContext) {
    	// Delete stored credentials from provider if we have it.
    	if (certificateProvider != null) {
    		// Clears the provider certificate, route cookie jars, default shared preferences,
    		// WebKit and java.net cookies, and the web view cache and history. It then reloads the
    		// start page and replies success from the UI thread.
    		certificateProvider.deleteStoredCertificate();
    	}
    	
    	clientLogger.logDebug("reset() called");
    	
    	// After a short delay, clear the cookie jars of all SUP routes.
        cordova.getThreadPool().submit(new Runnable() {
            // Waits one second on a pool thread and then clears each route's cookie jar. This runs
            // apart from the reply, so success may reach JavaScript before the jars are cleared.
            public void run() {
                try
                {
                   Thread.sleep(1000);
                 }
                catch(InterruptedException ex)
                {
                    // Should never get an exception waiting one second
                    clientLogger.logDebug("InterruptedException waiting before clearing cookie on supRoute");
                }
                // A null route map skips the loop entirely.
                HashMap<String, SUPRoute> supRoutes = RouteManager.getAllRoutes();
                if(null != supRoutes)
                {
                    Set<String> keys = supRoutes.keySet();
                    Iterator<String> it = keys.iterator();

                    while (it.hasNext()) {
                        String key = (String)it.next();
                        SUPRoute supRoute = (SUPRoute)supRoutes.get(key);
                        supRoute.cookieJar.clear();
                    }
                }
            }
        });

    	// Delete stored credentials.
    	SharedPreferences sharedPrefs = (SharedPreferences)PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity());
		// commit writes synchronously and removes every key in the default preferences, including
		// the NAVIGATION_FROM_SAME_APP flag.
		sharedPrefs.edit().clear().commit();
		
		// delete Kapsel CookieManager Cookies and any GapCookieManager Cookies
		// Remove WebkitCookieManager cookies from Cordova Webview
		getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	// WebView and WebKit cookie calls are made from the UI thread through
            	// runOnUiThread.
            	android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();
            	if (webkitCookieManager != null)
            	{
            		webkitCookieManager.removeAllCookie();
            		webkitCookieManager.removeSessionCookie();
            	}

				// Remove any cookies from native networking
				CookieHandler netCookieHandler = CookieHandler.getDefault();
				// Only a java.net.CookieManager exposes a CookieStore; any other installed handler
				// is left untouched.
				if(null != netCookieHandler && netCookieHandler instanceof java.net.CookieManager)
				{
					java.net.CookieManager netCookieManager = (java.net.CookieManager)netCookieHandler;
					CookieStore netCookieStore = netCookieManager.getCookieStore();
					
					if(null != netCookieStore) 
					{
						netCookieStore.removeAll();
					}
				}
                
                webView.clearCache(true);
                webView.clearHistory();
                // The start page is loaded before success is sent, so JavaScript hears back only
                // after navigation has been requested.
                webView.loadUrlIntoView(Config.getStartUrl(), false);

                callbackContext.success();
            }
        });
    }
    
    /**
     * Reloads the configured start URL into the web view and replies success at once.
     */
    private void loadStartPage(CallbackContext callbackContext) {
    	webView.loadUrlIntoView(Config.getStartUrl(), false);
    	callbackContext.success();
    }
    
    /**
     * Deletes the secure-store-only store, but only while it is open; a locked store gives error
     * code 4. Without a manager nothing is removed, and the online state and context are still
     * returned.
     */
    private void deleteSecureStore(JSONArray args,CallbackContext callbackContext) {
    	if (!noSMPRegistration) {
    		clientLogger.logError("deleteSecureStore invoked when noSMPRegistration is false.");
    	}
    	
        // Delete stored credentials if we have a certificate from a provider.
        if (certificateProvider != null) {
        	// The provider certificate is deleted before the lock check, so it is gone even when
        	// deletion is then refused.
        	certificateProvider.deleteStoredCertificate();
        }
        
    	if (secureStoreManager != null) {
    		if (!secureStoreManager.isStoreOpen()) {
    			// Cannot delete a locked store
    			callbackContext.error(new PluginError("4", "Cannot delete datavault while it is locked.", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
    			return;
    		}
    		secureStoreManager.removeStore();
    	}

    	callbackContext.sendPluginResult(pluginResultWithStateNoServer());
    }
    
    /**
     * Checks whether a vault exists for args[0] without needing either init action, and replies 1
     * or 0. PrivateDataVault.init must come before vaultExists.
     */
    private void isRegistered(JSONArray args,CallbackContext callbackContext) {
        String appId = args.optString(0);
        PrivateDataVault.init(cordova.getActivity().getApplicationContext());
        
        if (PrivateDataVault.vaultExists(appId))
            callbackContext.success(1);
        else
            callbackContext.success(0);
    }
    
    /**
     * Writes the user-creation policy from args[0] (default automatic) to the
     * "MAF_PREFERENCE_FILE" preferences. Optionally it also writes the server settings in the
     * object at args[2]. Each apply is asynchronous, and the reply is a plain OK with no payload.
     */
    private void setUserCreationPolicy(JSONArray args,CallbackContext callbackContext) {
        String userCreationPolicyToSet = args.optString(0, UserCreationPolicy.automatic.toString());
        args.optString(1);
        JSONObject regContext = args.optJSONObject(2);
        
        SharedPreferences prefs = cordova.getActivity().getSharedPreferences("MAF_PREFERENCE_FILE", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit_Shared_Prefs = prefs.edit();
        edit_Shared_Prefs.putString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(), userCreationPolicyToSet).apply();
        prefs.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(), UserCreationPolicy.automatic.toString());
            
        if(regContext != null) {
        	String serverHost = regContext.optString("serverHost");
        	// Empty or missing fields are skipped, because optString yields "" for them, so
        	// existing preferences stay as they were.
        	if(serverHost != null && !serverHost.isEmpty()) {
        		edit_Shared_Prefs.putString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL.toString(), serverHost).apply();
        	}
        	
        	String serverPort = regContext.optString("serverPort");
        	if(serverPort != null && !serverPort.isEmpty()) {
        		edit_Shared_Prefs.putString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT.toString(), serverPort).apply();
        	}
        	
        	String https = regContext.optString("https");
        	if(https != null && !https.isEmpty()) {
        		boolean isHttps = false;
        		// Only "true" in any letter case gives true. Any other non-empty value, such as
        		// "yes", stores false.
        		if (https.equalsIgnoreCase("true")) {
        			isHttps = true;
        		}
        		edit_Shared_Prefs.putBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS.toString(), isHttps).apply();
        	}
        	
        	String farmId = regContext.optString("farmId");
        	if(farmId != null && !farmId.isEmpty()) {
        		edit_Shared_Prefs.putString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID.toString(), farmId).apply();
        	}
        	
        	String resourcePath = regContext.optString("resourcePath");
        	if(resourcePath != null && !resourcePath.isEmpty()) {
        		edit_Shared_Prefs.putString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX.toString(), resourcePath).apply();
        	}
        }
            
        PluginResult res = new PluginResult(PluginResult.Status.OK);
        callbackContext.sendPluginResult(res);
    }
    
    /**
     * Runs the given JavaScript text in the web view; package-private so other classes in this
     * package can call it.
     */
    void sendJSEvent(final String event) {
        this.webView.sendJavascript(event);
    }
    
    private void deleteEncryptedStorage() {
    	// Broadcasts "smp-reset-data" to every plugin through the plugin manager, so each plugin
    	// that handles it can wipe its stored data.
    	webView.getPluginManager().postMessage("smp-reset-data", null);
	}
    
    /**
     * In secure-store-only mode it synchronously removes the store, broadcasts the reset, deletes
     * the provider certificate and replies with the context only. In server mode it clears _appId,
     * deregisters on the thread pool, and leaves the reply to deregistrationFinished.
     */
    private void deleteRegistration(JSONArray args,CallbackContext callbackContext) {
    	if (noSMPRegistration && secureStoreManager != null) {
    		secureStoreManager.removeStore();
    		
    		// Delete Encrypted storage
    		deleteEncryptedStorage();
    		
    		JSONObject jsonObj = new JSONObject();
    		try {
    			// Built after the store is gone, so policyContext comes out empty.
    			jsonObj.put("context", new JSONObject(getContextOnlineApp()));
    		} catch (JSONException e) {
    			clientLogger.logDebug("JSONException while getting context: " + e);
    		}

    		// Delete stored credentials from provider if we have it.
    		if (certificateProvider != null) {
    			certificateProvider.deleteStoredCertificate();
    		}
    		
	    	callbackContext.success(jsonObj);
	    	return;
    	}

    	if (!checkInitialization(callbackContext)) {
    		return;
    	}

    	deletionCallbackContext = callbackContext;

    	// Cleared before deregistering, so the next initWithApplicationId calls logonCore.init
    	// again even for the same id.
    	_appId = null;
    	cordova.getThreadPool().execute(new Runnable() {
    		public void run() {
    			logonCore.deregister();

    			// Delete stored credentials from provider if we have it.
    			if (certificateProvider != null) {
    				certificateProvider.deleteStoredCertificate();
    			}
    		}
    	});
    }
    
    /**
     * args[0] is the old passcode and args[1] the new one, and either may be null. Online mode
     * goes through the store manager; server mode goes through LogonCore and replies with its
     * state and context.
     */
    private void changePasscode(JSONArray args,CallbackContext callbackContext) {
        if (args == null || args.length() < 2) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }

        String oldPasscode = null;
        String newPasscode = null;
        oldPasscode = getStringOrNullFromArray(args,0);

        newPasscode = getStringOrNullFromArray(args,1);
        
    	if (noSMPRegistration) {
    		try {
    			secureStoreManager.changeApplicationPassword(oldPasscode, newPasscode);
    		} catch (DataVaultException e) {
                callbackContext.error(getSecureStoreError(e).getJSONObject());
	    		return;
    		}
    		
    		callbackContext.sendPluginResult(pluginResultWithStateNoServer());
    		return;
    	} else {
    		if (!checkInitialization(callbackContext)) {
    			return;
    		}

    		try {
    			// The change passcode method should be the same if we are dealing with always on/ always off.  
    			// There are no CDV policy events for these two types.
    			DVType dvType = logonCore.getLogonContext().getDVType();
    			// The third argument is true for alwayson and defaulton vaults, false for
    			// alwaysoff and defaultoff.
    			logonCore.changeApplicationPassword(oldPasscode, newPasscode, (dvType == DVType.alwayson || dvType == DVType.defaulton));
    		} catch (LogonCoreException e) {
                callbackContext.error(getSecureStoreError(e).getJSONObject());
    			return;
    		}

    		callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
    	}
	}
    
    /**
     * Error payload sent to JavaScript as {errorCode, errorMessage, errorDomain}. Plugin-side
     * codes used here are "2" for not initialized, "3" for bad arguments and "4" for deleting a
     * locked store.
     */
    private static class PluginError {
        private String errorCode;
        private String errorMessage;
        private String errorDomain;
        
        public PluginError(String errorCode,String errorMessage,String errorDomain) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDomain = errorDomain;
        }
        
        public JSONObject getJSONObject() {
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("errorCode", errorCode);
            map.put("errorMessage", errorMessage);
            map.put("errorDomain",errorDomain);
        
            return new JSONObject(map);
        }
    }
    
    /**
     * Maps LogonCore store error codes to secure-store-manager codes. Example: "51" becomes "14"
     * and "57" becomes "8". Mapped codes carry an empty message; unmapped ones pass through with
     * the exception's localized message.
     */
    private PluginError getSecureStoreError(LogonCoreException e) {
        // Convert the LogonCoreException error to an appropriate SecureStoreManager error
        String errorCode = e.getErrorCode();
        String newErrorCode;
        String newMsg = "";
        if (errorCode.equals("0")) {
            newErrorCode = "0";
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
        String cdvErrorDomain = "MAFSecureStoreManagerErrorDomain";
        return new PluginError(newErrorCode, newMsg, cdvErrorDomain);
    }
    
	/**
	 * Same table as the LogonCoreException overload, applied to the numeric DataVaultException
	 * code via String.valueOf. Both tables must change together.
	 */
	private PluginError getSecureStoreError(DataVaultException e) {
		// Convert the DataVaultException error to an appropriate SecureStoreManager error
		String errorCode = String.valueOf(e.getErrorCode());
		String newErrorCode;
		String newMsg = "";
		if (errorCode.equals("0")) {
			newErrorCode = "0";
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
		String cdvErrorDomain = "MAFSecureStoreManagerErrorDomain";
		return new PluginError(newErrorCode, newMsg, cdvErrorDomain);
	}
    
    /**
     * Checks initialization and saves the callback before validating arguments. A JSON null
     * password is sent as "". A PreferencesException is answered here, and every other outcome
     * comes through backendPasswordChanged.
     */
    private void changePassword(JSONArray args,CallbackContext callbackContext) {
        if (!checkInitialization(callbackContext)) {
            return;
        }

        passwordChangeCallbackContext = callbackContext;
        
        if (args == null || args.length() == 0) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }
        
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                String pwdString = null;
                try {
                    pwdString = args.isNull(0) ? "" : args.getString(0);
                } catch (JSONException e) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
                    return;
                }

                try {
                    logonCore.changeBackendPassword(pwdString);
                } catch (PreferencesException e) {
                    callbackContext.error(new PluginError(String.valueOf(e.getErrorCode()), e.getLocalizedMessage(), "MAFLogonCoreErrorDomain").getJSONObject());
                    return;
                }
            }
        });
    }
    
    /**
     * Online mode locks through the manager, server mode through LogonCore; both reply with a
     * plain success.
     */
    private void lockSecureStore(JSONArray args,CallbackContext callbackContext) {
    	if (noSMPRegistration) {
    		try {
    			secureStoreManager.lockStore();
    		} catch (DataVaultException e) {
    			clientLogger.logError("DataVaultException while locking secure store: " + e.getLocalizedMessage());
    			callbackContext.error(getSecureStoreError(e).getJSONObject());
    			return;
    		}
    		callbackContext.success();
    		return;
    	}
    	
        if (!checkInitialization(callbackContext)) {
            return;
        }

        try {
        	logonCore.lockStore();
        } catch (LogonCoreException e) {
            callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(), "MAFLogonCoreErrorDomain").getJSONObject());
			return;
        }

        callbackContext.success();
    }
    
    /**
     * args[0] is the passcode, and a JSON null unlocks with null. Online mode replies with the
     * online state and context; server mode replies with the LogonCore state and context.
     */
    private void unlockSecureStore(JSONArray args,CallbackContext callbackContext) {
        if (args == null || args.length() == 0) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			return;
        }

        String passcode = null;
        
        passcode = getStringOrNullFromArray(args,0);
        
        if (noSMPRegistration) {
        	try {
        		secureStoreManager.unlockStore(passcode);
        	} catch (DataVaultException e) {
        		clientLogger.logError("DataVaultException while unlocking secure store: " + e.getLocalizedMessage());
        		callbackContext.error(getSecureStoreError(e).getJSONObject());
        		// The error reply goes out first; on the policy error code the encrypted storage
        		// is then wiped as well.
        		if (String.valueOf(e.getErrorCode()).equals(UNLOCK_PASSCODE_POLICY_ERROR)) {
        			deleteEncryptedStorage();
        		}
        		return;
        	}
        	
        	callbackContext.sendPluginResult(pluginResultWithStateNoServer());
        	return;
        }
        
        if (!checkInitialization(callbackContext)) {
            return;
        }

        // Change the CookieHandler to NULL temporarily while the secure store is unlocked.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        // The default CookieHandler is removed for the unlock and put back in the finally block,
        // whatever the outcome.
        CookieHandler.setDefault(null);
        try {
        	logonCore.unlockStore(passcode);
		// Interception starts only after a successful unlock.
		AuthProxy.startInterceptingIfNeeded();
        } catch (LogonCoreException e) {
        	callbackContext.error(getSecureStoreError(e).getJSONObject());
        	// If this was an unlock passcode policy error, then go ahead and clear the encrypted storage contents,
        	// since they are no longer accessible.
        	if (e.getErrorCode().equals(UNLOCK_PASSCODE_POLICY_ERROR)) {
        		deleteEncryptedStorage();
        	}
			return;
        } finally {
        	CookieHandler.setDefault(cookieHandler);
        }
        
        callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
    }

    // Methods to manage objects in the secure store
    private void setSecureStoreObject(JSONArray args,CallbackContext callbackContext) {
    	// args[0] is the key and args[1] the value, both strings; null for either gives error 3.
    	// The initialization check applies only in server mode.
    	if (args == null || args.length() < 2) {
    		callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }

    	String key = null;
    	String object = null;    	
    	
    	key = getStringOrNullFromArray(args,0);
    	object = getStringOrNullFromArray(args,1);
    	
        if (key == null || object == null) {
        	callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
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
    		callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(), "MAFLogonCoreErrorDomain").getJSONObject());
    		return;
    	}

    	callbackContext.success();
    }
    
    // In some scenarios, other plugins need to be use the secure store manager, so these methods are exposed here.
    public void setSecureStoreObject(String key, String object) throws DataVaultException, LogonCoreException {
    	// Public entry for other plugins: writes to the store manager in secure-store-only mode
    	// and to LogonCore otherwise.
    	if (noSMPRegistration) {
    		secureStoreManager.addDataToStore(key, object);
    	} else {
    		logonCore.addObjectToStore(key, object);
    	}
    }

	/**
	 * Byte-array counterpart of setSecureStoreObject with the same routing by mode.
	 */
	public void setSecureStoreBytes(String key, byte[] bytes) throws DataVaultException, LogonCoreException {
		if (noSMPRegistration) {
    		secureStoreManager.addDataToStore(key, bytes);
    	} else {
    		logonCore.addObjectToStore(key, bytes);
    	}
	}
    
    /**
     * Reads args[0] as the key and replies with the stored string, with the same per-mode routing
     * and error mapping as the setter.
     */
    private void getSecureStoreObject(JSONArray args,CallbackContext callbackContext) {
    	if (args == null || args.length() == 0) {
    		callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }

    	String key = null;
    	String retValue = null;
    	
    	key = getStringOrNullFromArray(args,0);
    	
        if (key == null) {
        	callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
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
    		callbackContext.error(new PluginError(e.getErrorCode(), e.getLocalizedMessage(), "MAFLogonCoreErrorDomain").getJSONObject());
    		return;
    	}
    	
    	callbackContext.success(retValue);   	
    }
    
    // In some scenarios, other plugins need to be use the secure store manager, so this method is exposed here.
    public String getSecureStoreObject(String key) throws DataVaultException, LogonCoreException {
    	// Public read used by other plugins, routed by mode like setSecureStoreObject.
    	String retValue = null;
    	
    	if (noSMPRegistration) {
    		retValue = secureStoreManager.getDataFromStore(key);
    	} else {
    		retValue = logonCore.getObjectFromStore(key);
    	}
    	
    	return retValue;
    }
    
    /*
     * Returns an array with 4 fields.
     * 0: host
     * 1: port
     * 2: backend user
     * 3: backend password
     */
    public String[] getRegistrationDetails() {
    	// Available only between registerWithContext and registrationFinished, while
    	// registrationContext is set. The port is rendered as decimal text, for example 443
    	// becomes "443", and a failure reading backend credentials returns null.
    	if (registrationContext != null) {
    		String[] details = new String[4];
    		details[0] = registrationContext.getHost();
    		details[1] = String.valueOf(registrationContext.getPort());
    		try {
				details[2] = registrationContext.getBackendUser();
	    		details[3] = registrationContext.getBackendPassword();
			} catch (LogonCoreException e) {
				clientLogger.logDebug("LogonCoreException while getting registration details: " + e.getLocalizedMessage());
				return null;
			}
    		return details;
    	} else {
    		return null;
    	}
    }
    
    /**
     * Byte-array read routed by mode, matching setSecureStoreBytes.
     */
    public byte[] getSecureStoreBytes(String key) throws DataVaultException, LogonCoreException {        
    	byte[] retValue = null;  	
    	if (noSMPRegistration) {
    		retValue = secureStoreManager.getByteDataFromStore(key);
    	} else {
    		retValue = logonCore.getByteObjectFromStore(key);
    	}    	
    	return retValue;
    }
    
    /**
     * Passes args[0] to LogonCore on the thread pool and replies with the state and context, or
     * with a LogonCore error that uses getMessage.
     */
    private void setSSOPasscode(JSONArray args,CallbackContext callbackContext) {
        if (!checkInitialization(callbackContext)) {
            return;
        }

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                if (args == null || args.length() == 0) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
					return;
                }

                String ssoPasscode = null;

                ssoPasscode = getStringOrNullFromArray(args,0);
                if (ssoPasscode == null) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
					return;
                }

                try {
                    logonCore.setSSOPasscode(ssoPasscode);
                } catch (LogonCoreException e) {
                    callbackContext.error(new PluginError(e.getErrorCode(), e.getMessage(), "MAFLogonCoreErrorDomain").getJSONObject());
					return;
                }

                callbackContext.sendPluginResult(pluginResultWithReturnObject(true,null));
        }});
    }
    
    /**
     * Tells LogonCore to skip the SSO passcode and replies with the current state and context.
     */
    private void skipClientHub(CallbackContext callbackContext) {
        if (!checkInitialization(callbackContext)) {
            return;
        }

        logonCore.skipSSOPasscode();
        callbackContext.sendPluginResult(pluginResultWithReturnObject(true,null));
    }

    /**
     * Handles "PAUSE" and "RESUME" from JavaScript; any other id only produces the state reply.
     * The initialization check applies only in server mode.
     */
    private void onEvent(JSONArray args,CallbackContext callbackContext) {
    	if (!noSMPRegistration) {
    		if (!checkInitialization(callbackContext)) {
    			return;
    		}
    	}

    	if (args == null || args.length() == 0) {
    		callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
    		return;
    	}

    	String eventId = null;
    	eventId = getStringOrNullFromArray(args,0);
    	if (eventId == null) {
    		callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
    		return;
    	} 
    	
		// Ignore the event when it comes from an activity from the same app
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.cordova.getActivity());
		// Example: another activity of the app sets the flag, then the following RESUME is
		// swallowed and the flag removed, so the next event is handled normally.
		if (prefs.contains(NAVIGATION_FROM_SAME_APP)) {
			clientLogger.logDebug("Ignoring " + eventId + " event as transition was from an activity in the same app");
			// Unset the flag
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(NAVIGATION_FROM_SAME_APP);
			editor.commit();
			
			callbackContext.success();
			return;
		}

    	if (eventId.equals("PAUSE")) {
    		onPause(callbackContext);
    	}
    	else if (eventId.equals("RESUME")) {
    		// Online RESUME replies success and returns, so no LogonCore state is built for it.
    		if (noSMPRegistration) {
    			secureStoreManager.setAppInForeground();
    			callbackContext.success();
    			return;
    		} else {
    			logonCore.setAppInForegroundState(true);
    		}
    	}

    	callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
    }

    /**
     * callbackContext may be null when called from onMessage. Only the secure-store-only branch
     * replies; the LogonCore branch only records the background state.
     */
    private void onPause(CallbackContext callbackContext) {
    	if (noSMPRegistration) {
    		secureStoreManager.setAppInBackground();
    		if (callbackContext != null) {
    			callbackContext.success();
    		}
    	} else {
    		logonCore.setAppInForegroundState(false);
    	}
    }
    
    /**
     * Server mode only. args[0] must parse as an integer, for example "300" gives 300 and "5m"
     * gives error 3. The value is stored on the logon context as the vault timeout.
     */
    private void setTimeout(JSONArray args,CallbackContext callbackContext) {
    	if (!checkInitialization(callbackContext)) {
            return;
        }
        
        if (args == null || args.length() == 0) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			return;
        }

        String timeoutValue = null;

        timeoutValue = getStringOrNullFromArray(args,0);
        if (timeoutValue == null) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			return;
        }
        
        int timeout;
        try {
            timeout = Integer.parseInt(timeoutValue);
        } catch (NumberFormatException e) {
            callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            return;
        }
        logonCore.getLogonContext().setVaultTimeout(timeout);
        callbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
    }

    /**
     * Reads the timeout from the manager in secure-store-only mode or from the logon context
     * otherwise, and replies with the bare integer.
     */
    private void getTimeout(CallbackContext callbackContext) {
    	int timeout;
    	
    	if (noSMPRegistration) {
    		timeout = secureStoreManager.getTimeout();
    	} else {
    		if (!checkInitialization(callbackContext)) {
    			return;
    		}

    		timeout = logonCore.getLogonContext().getVaultTimeout();
    	}

    	callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,timeout));
    }
    
    /**
     * Reads afariaUser and afariaPassword from the JSON string in args[0], hands them to
     * LogonCore, then checks the state right away. kAfariaStatusCredentialsNeeded gives an error
     * with an empty code; anything else returns the state and context.
     */
    private void setAfariaCredential(JSONArray args,CallbackContext callbackContext) {
        if (!checkInitialization(callbackContext)) {
            return;
        }

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                if (args == null || args.length() == 0) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
					return;
                }

                String list = getStringOrNullFromArray(args,0);
                if (list == null) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
					return;
                }

                String afariaUser = null;
                String afariaPassword = null;
                try {
                    JSONObject context = new JSONObject(list);
                    afariaUser = getValueForKeyInJSONObject(context,"afariaUser");
                    afariaPassword = getValueForKeyInJSONObject(context,"afariaPassword");
                } catch (JSONException e) {
                    callbackContext.error(new PluginError("3", "", "MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
					return;
                }

                logonCore.setAfariaCredentials(afariaUser, afariaPassword);
                
                // Make sure Afaria credentials are accepted.  If they are rejected, no callback is invoke by LogonCore, so an error is always returned.
                AfariaStatus afariaState = logonCore.getLogonState().getAfariaState();
                if (afariaState == AfariaStatus.kAfariaStatusCredentialsNeeded) {
                    PluginError error = new PluginError("", "", "MAFLogonCoreCDVPluginErrorDomain");
                    callbackContext.error(error.getJSONObject());                    
                } else {
                    callbackContext.sendPluginResult(pluginResultWithReturnObject(true,null));
                }
        }});
    }
    
    /**
     * Maps JavaScript keys onto a new LogonCoreContext: serverHost to host, user to backend user,
     * mobileUser and activationCode to the sup credentials. Missing keys reach the setters as
     * null, JSON nulls as "". https is applied before the port so the fallback port can depend on
     * it.
     */
    private static LogonCoreContext convertJSONToRegistrationContext(JSONObject context) throws LogonCoreException {
        LogonCoreContext retValue = new LogonCoreContext();

        retValue.setHost(getValueForKeyInJSONObject(context,"serverHost"));
        retValue.setResourcePath(getValueForKeyInJSONObject(context, "resourcePath"));
        String https = getValueForKeyInJSONObject(context,"https");
        // Boolean.parseBoolean gives true only for "true" in any case, so "" or "1" leave https
        // false.
        if (https != null) {
            boolean isHttps = false;
            try {
                isHttps = Boolean.parseBoolean(https);
            } catch (NumberFormatException ne) {
                Log.d("MAFLogonCDVPlugin","Could not format https value.");
            }
            retValue.setHttps(isHttps);
        }
        String port = getValueForKeyInJSONObject(context,"serverPort");
        if (port != null) {
            // Example: {"https":"true","serverPort":"x"} gives 443, and the same with https
            // "false" gives 80. Without a serverPort key, setPort is not called.
            Integer portInt = 443;
            try {
                portInt = Integer.parseInt(port);
            } catch (NumberFormatException ne) {
                Log.d("MAFLogonCDVPlugin","Could not format integer value from given port, using default port.");
                if (retValue.isHttps()) {
                    portInt = 443;
                } else {
                    portInt = 80;
                }
            }
            retValue.setPort(portInt);
        }
        retValue.setBackendUser(getValueForKeyInJSONObject(context,"user"));
        retValue.setBackendPassword(getValueForKeyInJSONObject(context,"password")); 
        retValue.setFarmId(getValueForKeyInJSONObject(context,"farmId"));
        retValue.setDomain(getValueForKeyInJSONObject(context,"domain"));
        String communicatorId = getValueForKeyInJSONObject(context,"communicatorId");
        // An empty or absent communicatorId gives a null channel, while an unknown name makes
        // valueOf throw IllegalArgumentException.
        retValue.setChannel((communicatorId == null || communicatorId.equals("")) ? null : Channel.valueOf(communicatorId));
        retValue.setSecurtityConfig(getValueForKeyInJSONObject(context,"securityConfig"));
        retValue.setSupUserName(getValueForKeyInJSONObject(context,"mobileUser"));
        retValue.setSupPassword(getValueForKeyInJSONObject(context,"activationCode"));

        return retValue;
    }
    
    /**
     * Three outcomes: a present value as text (numbers and booleans included), "" for JSON null,
     * and null with a warning when the key is absent.
     */
    private static String getValueForKeyInJSONObject(JSONObject object, String key) {
        String retValue = null;
        
        try {
            retValue = object.isNull(key) ? "" : object.getString(key);
        } catch (JSONException e) {
            Log.w("MAFLogonCDVPlugin","Could not find value for key " + key + " in registration context.");
        }
        
        return retValue;
    }

    /**
     * Returns null for a null or empty object. Otherwise it starts from defaults (default passcode
     * allowed, minLength 8, retryLimit 20) and overrides each field whose key is present and not
     * null. Example: {"minLength":"6"} gives minLength 6, retryLimit 20 and default allowed true.
     */
    private static DVPasswordPolicy convertJSONToDVPolicy(JSONObject policy) {

    	if((policy == null) || (policy.length() == 0)) {
    		return null;
    	}

    	DVPasswordPolicy retValue = new DVPasswordPolicy();
    	retValue.setIsDefaultPasswordAllowed(true);
    	retValue.setMinLength(8);
    	retValue.setRetryLimit(20);

    	// Set the defaults for each of the fields;  if there are any JSON fields, override the defaults.
    	if(!policy.isNull("expirationDays")) {
    		retValue.setExpirationDays(getIntegerFromJSONObject(policy,"expirationDays"));
    	} 
    	if(!policy.isNull("hasDigits")) {
    		retValue.setHasDigits(getBooleanFromJSONObject(policy, "hasDigits"));
    	}
    	if(!policy.isNull("hasLowerCaseLetters")) {
    		retValue.setHasLower(getBooleanFromJSONObject(policy, "hasLowerCaseLetters"));
    	}
    	if(!policy.isNull("hasSpecialLetters")) {
    		retValue.setHasSpecial(getBooleanFromJSONObject(policy, "hasSpecialLetters"));
    	}
    	if(!policy.isNull("hasUpperCaseLetters")) {
    		retValue.setHasUpper(getBooleanFromJSONObject(policy, "hasUpperCaseLetters"));
    	}
    	if(!policy.isNull("defaultAllowed")) {
    		retValue.setIsDefaultPasswordAllowed(getBooleanFromJSONObject(policy,"defaultAllowed"));
    	} 
    	if(!policy.isNull("lockTimeout")) {
    		// A lockTimeout value that is not an integer becomes 0 through
    		// getIntegerFromJSONObject.
    		retValue.setLockTimeout(getIntegerFromJSONObject(policy,"lockTimeout"));
    	} 
    	if(!policy.isNull("minLength")) {
    		retValue.setMinLength(getIntegerFromJSONObject(policy, "minLength"));
    	}
    	if(!policy.isNull("minUniqueChars")) {
    		retValue.setMinUniqueChars(getIntegerFromJSONObject(policy, "minUniqueChars"));
    	}
    	if(!policy.isNull("retryLimit")) {
    		retValue.setRetryLimit(getIntegerFromJSONObject(policy, "retryLimit"));
    	}

    	return retValue;
    }
    
    /**
     * Builds the context reply: a registrationContext echoing the LogonCore logon context, a
     * policyContext, and flags from the client hub state. It uses the supplied policy or reads one
     * from LogonCore. When both are null, policyContext is an empty object.
     */
    private static HashMap<String,Object> getContextMap(	DVPasswordPolicy supDVPolicy)
        throws LogonCoreException {
        HashMap<String,Object> retValue = new HashMap<String,Object>();
        
        // Context map for registration context
        HashMap<String,Object> registrationContext = new HashMap<String,Object>();
        // The registration context includes the backend password as returned by the logon context.
        LogonCoreContext context = logonCore.getLogonContext();
        registrationContext.put("activationCode", context.getSupPassword());
        
        // Get communicator id.
        Channel channel = context.getChannel();
        registrationContext.put("communicatorId", (channel == null) ? null : channel.toString());
        
        registrationContext.put("domain", context.getDomain());
        registrationContext.put("farmId", context.getFarmId());
        registrationContext.put("https", context.isHttps());
        registrationContext.put("mobileUser", context.getSupUserName());
        registrationContext.put("password", context.getBackendPassword());
        registrationContext.put("resourcePath", context.getResourcePath());
        registrationContext.put("securityConfig", context.getSecurtityConfig());
        registrationContext.put("serverHost", context.getHost());
        registrationContext.put("serverPort", context.getPort());
        registrationContext.put("user", context.getBackendUser());
        retValue.put("registrationContext", new JSONObject(registrationContext));
        
        // Context map for the passcode policy context.
        HashMap<String,Object> policyMap = new HashMap<String,Object>();
        DVType dvType = context.getDVType();

        DVPasswordPolicy policy = supDVPolicy;
        if (policy == null) {
        	try {
        		policy = logonCore.getSecureStorePasswordPolicy();
        	} catch (LogonCoreException e) {
        		// allow default datavault policy to remain null.  Catch the exception so that method can proceed.
        		Log.e("MAFLogonCoreCDVPluginLog","CORECDVPlugin: Could not retrieve secure store policy.");
        	}
        }
        if (policy != null) {
            policyMap.put("alwaysOff", dvType == DVType.alwaysoff);
            policyMap.put("alwaysOn", dvType == DVType.alwayson);
            policyMap.put("defaultAllowed", policy.getIsDefaultPasswordAllowed());
            policyMap.put("defaultOn", dvType == DVType.defaulton);
            policyMap.put("expirationDays", policy.getExpirationDays());
            policyMap.put("hasDigits", policy.getHasDigits());
            policyMap.put("hasLowerCaseLetters", policy.getHasLower());
            policyMap.put("hasSpecialLetters", policy.getHasSpecial());
            policyMap.put("hasUpperCaseLetters", policy.getHasUpper());
            // The lock timeout is taken from the logon context.
            int timeout = logonCore.getLogonContext().getVaultTimeout();
            // The lock timeout comes from the logon context's vault timeout, not from the policy
            // object.
            policyMap.put("lockTimeout", timeout);
            policyMap.put("minLength", policy.getMinLength());
            policyMap.put("minUniqueChars", policy.getMinUniqueChars());
            policyMap.put("retryLimit", policy.getRetryLimit());
        }
        retValue.put("policyContext", new JSONObject(policyMap));

        // Context map for other information, such as whether the registration or credentials are read only (i.e. provisioned via the client hub), and whether the
        // credentials are provided by the client hub.
        MCIMStatus mcimState = logonCore.getLogonState().getMcimState();
        // Example: mcimProvisionComplete sets both flags, mcimProvisionedLogonData sets only
        // registrationReadOnly, and mcimProvisionedCredentials sets only credentialsByClientHub.
        retValue.put("registrationReadOnly", mcimState == MCIMStatus.mcimProvisionedLogonData || mcimState == MCIMStatus.mcimProvisionComplete);
        retValue.put("credentialsByClientHub", mcimState == MCIMStatus.mcimProvisionedCredentials || mcimState == MCIMStatus.mcimProvisionComplete);
        retValue.put("applicationConnectionId",context.getConnId());
        retValue.put("applicationEndpointURL",context.getAppEndPointUrl());
        // policyReadOnly is true when the logon context reports that the vault timeout is not
        // writable.
        retValue.put("policyReadOnly", !context.isVaultTimeoutWritable());

        // Context map for Afaria setting.
        retValue.put("afariaRegistration", logonCore.getLogonContext().getUserCreationPolicy().toString());
        
        return retValue;
    }
    
    /**
     * Builds the state reply from LogonCore's LogonState and logon context. It needs logonCore
     * set, which every caller ensures through checkInitialization or a prior successful flow.
     */
    private static HashMap<String,Object> getStateMap() {
        HashMap<String,Object> retValue = new HashMap<String,Object>();
        
        LogonState state = logonCore.getLogonState();
        
        retValue.put("applicationId", state.getAppId());
        
        retValue.put("secureStoreOpen", state.isSecureStoreOpen());
        
        AfariaStatus afariaStatus = state.getAfariaState();
        boolean isAfariaCredentialsProvided = state.isAfariaCredentialsProvided();
        String afariaState = (afariaStatus != null) ? convertAfariaState(afariaStatus) : null;
        
        // When Afaria credentials have been provided but the provisioning status is not known,
        // report the Afaria initialization as successful.
        if (isAfariaCredentialsProvided && afariaState != null && 
            (afariaState.equals("initializationNotStarted") || afariaState.equals("provisionDataUnavailable")))
            afariaState = "initializationSuccessful";
        
        // Example: credentials provided and state kAfariaStatusProvisionDataNotAvailable reports
        // "initializationSuccessful" rather than "provisionDataUnavailable".
        retValue.put("stateAfaria",afariaState);
        // Registered with a store gives "fullRegistered", registered without one gives
        // "registered", and not registered gives "new".
        retValue.put("status", logonCore.isRegistered() ? (logonCore.isStoreAvailable() ? "fullRegistered" : "registered") : "new");
        retValue.put("isAfariaCredentialsProvided",isAfariaCredentialsProvided);
        MCIMStatus mcimstate = state.getMcimState();
        retValue.put("stateClientHub",mcimstate != null ? convertMCIMState(mcimstate) : null);
        
        // Note LogonCore's defaultALWAYSON concept is different from MAFLogon's "defaultTypeAllowed".
        // So we need to get the DVtype for the current application to set this properly.
        DVType type = logonCore.getLogonContext().getDVType();
        // true for alwaysoff and defaultoff vaults, false for alwayson and defaulton.
        retValue.put("defaultPasscodeUsed", (type == DVType.alwaysoff || type == DVType.defaultoff));
        
        return retValue;
    }
    
    /**
     * Translates the client hub status into the JavaScript state names; the unexpected-error case
     * and any unlisted value become "error".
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
            case mcimValidPin:
            case mcimProvisionComplete:
            case mcimProvisionedCredentials:
            case mcimProvisionedLogonData:
            // These five statuses share "availableValidSSOPin".
            case mcimNoInformation: // None of these are an error from an MCIM state perspective, so they are reported as success states.
                return "availableValidSSOPin";
            case mcimProvisionUnexpectedError:
            default:
                return "error";
        }
    }
    
    /**
     * Translates the afaria status into the JavaScript names. Unlisted values become
     * "initializationNotStarted", and getStateMap handles null before calling this.
     */
    private static String convertAfariaState(AfariaStatus afariaState) {
        switch (afariaState) {
            case kAfariaStatusProvisionRequestedFromAfaria:
                return "initializationInProgress";
            case kAfariaStatusSettingsProvisioningNotImplemented:
            case kAfariaStatusProvisionDataVaultLocked:
            case kAfariaStatusProvisionFormatError:
            case kAfariaStatusProvisionUnexpectedError:
            case kAfariaStatusProvisionUrlNotFromAfaria:
                return "initializationFailed";
            case kAfariaStatusProvisionDataNotAvailable:
                return "provisionDataUnavailable";
            case kAfariaStatusProvisionedPartially: // Partial provisioning is reported as "initializationSuccessful".
            case kAfariaStatusProvisionComplete:
                return "initializationSuccessful";
            case kAfariaStatusCredentialsNeeded:
                return "credentialNeeded";
            default:
                return "initializationNotStarted";
        }
    }
    
    /**
     * Tests only the static logonCore, so one successful initWithApplicationId from any plugin
     * object satisfies it. Failure answers the callback with code "2" and returns false, so
     * callers just return.
     */
    private boolean checkInitialization(CallbackContext callbackContext) {
    	if (logonCore == null) {
    		PluginError error = new PluginError("2", "", "MAFLogonCoreCDVPluginErrorDomain");
    		callbackContext.error(error.getJSONObject());
    		return false;
    	}
    	return true;
    }
    
    /**
     * Returns OK with {state, context} on success. If building state or context throws
     * LogonCoreException, the payload is the error object and the status is OK or ERROR depending
     * on success. Example: success false with a failing getLogonContext gives ERROR.
     */
    private static PluginResult pluginResultWithReturnObject(boolean success,DVPasswordPolicy supDVPolicy) {
    	// Lets retrieve that password policy from LogonCore. We will need that when retrieving state.
    	if (supDVPolicy == null) {
    		// A null policy is fetched from LogonCore once here. If that fails, it stays null and
    		// getContextMap tries again.
    		try {
        		supDVPolicy = logonCore.getSecureStorePasswordPolicy();
        	} catch (LogonCoreException e) {
        		clientLogger.logWarning("LogonCoreException when getting passcode policy: " + e.getLocalizedMessage());
        		SMPBasePlugin.logStackTrace(clientLogger,e);
        	}
    	}
        PluginResult retValue = null;
        JSONObject returnObject = new JSONObject();

        try {
            // A JSONException while assembling the object is only logged, so the result can still
            // be OK with a partial object.
            HashMap<String,Object> state = getStateMap();
            // Retrieve the context from LogonCore, passing in the just retrieved DVPolicy. If it is null, it
        	// will be retrieved from the core at that point.
            HashMap<String,Object> context = getContextMap(supDVPolicy);
            try {
                returnObject.put("state", new JSONObject(state));
                returnObject.put("context", new JSONObject(context));
            } catch (JSONException e) {
                Log.e("MAFLogonCoreCDVPluginLog","JSONException when creating JSON return object.");
            }
            retValue = new PluginResult(PluginResult.Status.OK,returnObject);
       } catch (LogonCoreException e1) {
            returnObject = new PluginError(e1.getErrorCode(),e1.getLocalizedMessage(),"MAFLogonCoreErrorDomain").getJSONObject();
            retValue = new PluginResult(success ? PluginResult.Status.OK : PluginResult.Status.ERROR,returnObject);
        }
        
        return retValue;
    }
    
    /**
     * Always OK; a JSONException is logged and may leave state or context out of the object.
     */
    private PluginResult pluginResultWithStateNoServer() {
    	JSONObject stateAndContext = new JSONObject();
        try {
            stateAndContext.put("state", new JSONObject(getStateOnlineApp()));
            stateAndContext.put("context", new JSONObject(getContextOnlineApp()));
        } catch (JSONException e) {
        	clientLogger.logError("JSONException while setting the state for an online app: " + e.getLocalizedMessage());
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK,stateAndContext);
        return result;
    }
    
    /**
     * Returns null for a JSON null element and for an index past the end, since isNull treats both
     * alike. Other elements come back as text.
     */
    private String getStringOrNullFromArray(JSONArray array, int index) {
    	String retValue = null;
    	
        if (!array.isNull(index)) {
            try {
                retValue = array.getString(index);
            } catch (JSONException e) {
                Log.d("MAFLogonCoreCDVPluginLog","JSONException when getting JSONarray element.");
            }
        }
     
        return retValue;
    }
    
    /**
     * Returns null when the property is missing, JSON null or not an object; the last case is also
     * logged.
     */
    private JSONObject getObjectOrNullFromObject(JSONObject object, String prop) {
    	JSONObject retValue = null;
    	
    	if (!object.isNull(prop)) {
    		try {
    			retValue = object.getJSONObject(prop);
    		} catch (JSONException e) {
    			Log.d("MAFLogonCoreCDVPluginLog","JSONException when getting JSONObject element.");
    		}
    	}
    	    	
    	return retValue;
    }
    
    /**
     * Returns null for a missing or JSON-null property; numbers and booleans come back as their
     * text.
     */
    private static String getStringOrNullFromObject(JSONObject object, String prop) {
    	String retValue = null;
    	
    	if (!object.isNull(prop)) {
    		try {
    			retValue = object.getString(prop);
    		} catch (JSONException e) {
    			Log.d("MAFLogonCoreCDVPluginLog","JSONException when getting JSONObject element.");
    		}
    	}
    	    	
    	return retValue;
    }

    /**
     * Missing, null or unparsable values give 0. Example: "abc" gives 0, so a policy field such as
     * minLength set from it becomes 0.
     */
    private static Integer getIntegerFromJSONObject(JSONObject object, String prop) {
    	Integer retValue = 0;

    	String stringValue = getStringOrNullFromObject(object, prop);
    	if (stringValue != null) {
    		try {
    			retValue = Integer.parseInt(stringValue);
    		} catch (NumberFormatException ne) {
    			Log.d("MAFLogonCoreCDVPlugin","Could not parse integer value.");
    		}
    	}

    	return (retValue == null) ? 0 : retValue;
    }

    /**
     * Only "true" in any case gives true; "yes", "1" or a missing key give false.
     */
    private static Boolean getBooleanFromJSONObject(JSONObject object, String prop) {
    	Boolean retValue = false;

    	String stringValue = getStringOrNullFromObject(object, prop);
    	if (stringValue != null) {
    		try {
    			retValue = Boolean.parseBoolean(stringValue);
    		} catch (NumberFormatException ne) {
    			Log.d("MAFLogonCoreCDVPlugin","Could not parse boolean value");
    		}
    	}

    	return (retValue == null) ? false : retValue;
    }


    // The methods below are for the LogonCoreListeners
    @Override
    public void applicationSettingsUpdated() {
    }

    /**
     * Answers the callback saved by changePassword: the state and context on success, or an error
     * with empty code, message and domain on failure.
     */
    @Override
    public void backendPasswordChanged(boolean success) {
        if (success) {
            passwordChangeCallbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
        } else {
            passwordChangeCallbackContext.error(new PluginError("","","").getJSONObject());
        }
    }

    /**
     * On success it removes the local store, broadcasts the data reset, clears expired and session
     * WebKit cookies plus the web view's own cookies, and replies with the state and context. On
     * failure it replies with an empty error. Either reply goes only to a saved callback.
     */
    @Override
    public void deregistrationFinished(boolean success) {
        if (success) {
	        // Purge the Datavault
	        try {
				// A failing store removal is logged and does not stop the cleanup or the success
				// reply.
				logonCore.removeStore();
			} catch (LogonCoreException e) {
				Log.e("MAFLogonCoreCDVPluginLog","Could not remove store after deregistration.");
			}

	        // Delete the local storage
	        webView.getPluginManager().postMessage("smp-reset-data", null);

	        // delete Kapsel CookieManager Cookies and any Kapsel WebkitCookieManager cookies
	        // Remove WebkitCookieManager cookies from Cordova Webview
	        android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();
	        if (webkitCookieManager != null)
	        {
	            webkitCookieManager.removeExpiredCookie();
	            webkitCookieManager.removeSessionCookie();
	        }
	        // Clears the cookies held by the web view's own cookie manager as well as the WebKit
	        // ones above.
	        webView.getCookieManager().clearCookies();

	        if (deletionCallbackContext != null) {
	            deletionCallbackContext.sendPluginResult(pluginResultWithReturnObject(true,null));
	        }
        } else {
            if (deletionCallbackContext != null) {
                deletionCallbackContext.error(new PluginError("","","MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
            }
        }
        
    }

    /**
     * Registration callback from LogonCore. Success starts interception and passes LogonCore's
     * policy on, so it is not fetched again; failure forwards LogonCore's code and message.
     */
    @Override
    public void registrationFinished(boolean success, String message,
            int errorCode, DVPasswordPolicy policy) {
        if (success) {
            // Start intercepting requests.
    		AuthProxy.startInterceptingIfNeeded();
            registrationCallbackContext.sendPluginResult(pluginResultWithReturnObject(true,policy));
        } else {
            registrationCallbackContext.error(new PluginError(String.valueOf(errorCode),message,"MAFLogonCoreErrorDomain").getJSONObject());
        }
              
        // Cleared on both outcomes, so getRegistrationDetails returns null once registration has
        // finished.
        if (registrationContext != null) {
            registrationContext = null;
        }


    }

    @Override
    public void traceUploaded() {
    }

    /**
     * LogonCore URL validation defers to the web view's plugin manager, which applies the app's
     * allowed-request rules.
     */
    @Override
    public boolean isValidURL(String url) {
        return webView.getPluginManager().shouldAllowRequest(url);
    }

    /**
     * Removes expired and session cookies at shutdown. It then marks the app as backgrounded in
     * whichever mode is active, unless the toolbar home button triggered the destroy.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();  
    	
    	// Remove the expired and session cookies at the time of application shutdown.
        android.webkit.CookieManager cm = android.webkit.CookieManager.getInstance();
        if( cm != null)
        {
            cm.removeExpiredCookie();
            cm.removeSessionCookie();
        }

    	// Don't set app state to paused if the toolbar home button was pressed
    	if (toolbarHomeButtonPressed) {
    		// Do nothing here
    	} else if (noSMPRegistration) {
    		if (secureStoreManager != null) {
    			secureStoreManager.setAppInBackground();
    		}
    	} else if (logonCore != null) {
    		logonCore.setAppInForegroundState(false); 
    	}
    	// The toolbar flag covers a single destroy and is always cleared afterwards.
    	toolbarHomeButtonPressed = false;
    }
    
    /**
     * Static access for other classes to the id last set by either init action; null before that
     * and after a server-mode deleteRegistration.
     */
    public static String getAppID(){
    	return _appId;
    }
    
    /*
     * This plugin method will be invoked to retrieve a certificate from the certificate provider plugin, when there is one.
     */
    private void getCredentialFromProvider(JSONArray args, CallbackContext callbackContext) {
        // The initialization flag is not set here, so a successful provider callback answers this
        // call with the full state and context rather than 1.
        clientLogger.logDebug("getCredentialsFromProvider invoked");
    	getCertificateFromProviderCallbackContext = callbackContext;
    	// With args[0] true, the stored certificate is deleted first, so the provider has to
    	// obtain a new one.
    	boolean forceRefresh = args.optBoolean(0, false);
    	
    	if (forceRefresh) {
			certificateProvider.deleteStoredCertificate();
		}
    	certificateProvider.getCertificate(this);
    }
    
    /**
     * args[0] names the provider and args[1] asks for a refresh. The provider is resolved the same
     * way as in initWithApplicationId, but only when none is held yet. It is then given
     * parameters, optionally cleared, and initialized with this object as listener;
     * initializationComplete or the failure callback answers.
     */
    private void provisionCertificate(JSONArray args, CallbackContext callbackContext) {
    	String certificateProviderName = args.optString(0);
    	boolean refresh = args.optBoolean(1);
    	String certificateProviderClassName = null;
    	getCertificateFromProviderCallbackContext = callbackContext;
	
    	// A provider already held is reused even when a different name is passed.
    	if (certificateProvider == null && certificateProviderName != null && !certificateProviderName.isEmpty() && !certificateProviderName.equals("null")){
    		CordovaPlugin plugin = webView.getPluginManager().getPlugin(certificateProviderName);
            if (plugin != null && plugin instanceof CertificateProvider) {
                certificateProvider = (CertificateProvider)plugin;
            } else {
                ApplicationInfo appInfo;
                try {
                    appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                    // A NameNotFoundException both logs and errors the callback, then execution
                    // continues with a null class name.
                    certificateProviderClassName = appInfo.metaData.getString(certificateProviderName); 
                } catch (PackageManager.NameNotFoundException e1) {
                    String msg = "Name given for CertificateProvider does not match any in the AndroidManifest.xml file.";
                    clientLogger.logError(msg);
                    callbackContext.error(msg);
                }

                if (certificateProviderClassName != null) {
                try {
                    @SuppressWarnings("unchecked")
    				Class<CertificateProvider> certificateProviderClass = (Class<CertificateProvider>)Class.forName(certificateProviderClassName);
                    certificateProvider = certificateProviderClass.newInstance();
                } catch (InstantiationException e) {
                    String msg = "InstantiationException while instantiating the CertificateProvider: " + e.getLocalizedMessage();
                    clientLogger.logError(msg);
                    callbackContext.error(msg);
                } catch (IllegalAccessException e) {
                    String msg = "IllegalAccessException while instantiating the CertificateProvider: " + e.getLocalizedMessage();
                    clientLogger.logError(msg);
                    callbackContext.error(msg);
                } catch (ClassNotFoundException e) {
                    String msg = "ClassNotFoundException while instantiating the CertificateProvider:" + e.getLocalizedMessage();
                    clientLogger.logError(msg);
                    callbackContext.error(msg);
                }
                }
            }
    	}
    	if (certificateProvider != null) {
    		// Set parameters
    		setParametersForCertificateProvider(args, callbackContext);
    		
    		// The stored certificate is deleted after the parameters are set and before
    		// initialize, so initialization starts without one.
    		if (refresh) {
    			certificateProvider.deleteStoredCertificate();
    		}
    		try {
    			certificateProvider.initialize(this);
    		} catch (CertificateProviderException e) {
    			String msg = "CertificateProviderException while initializing: " + e.getLocalizedMessage() +
    					"\nCertificateProvider error code: " + e.getErrorCode() + "\nCertificateProvider message: " + e.getMessage();
    			clientLogger.logError(msg);
    			callbackContext.error(msg);
    		}
    	} else {
			// Reached when no plugin or class could be resolved; error messages here are plain
			// strings, not PluginError objects.
			String msg = "certificateProvider is still null; cannot provision certificate.";
			clientLogger.logError(msg);
			callbackContext.error(msg);
    	}
    }
    
    /*
     * This plugin method collects the parameters passed from Javascript and hands them to the certificate provider.
     */
    @SuppressWarnings("unchecked")
	private void setParametersForCertificateProvider(JSONArray args, CallbackContext callbackContext) {
    	// Collects provider parameters from every JSONObject in args and adds the activity as
    	// "androidContext". For an appID it generates a random UUID as "datavault_pass" and stores
    	// the same value on LogonCore's context. The map then goes to the provider.
    	clientLogger.logDebug("setParametersForCertificateProvider invoked.");
    	try {
    		String appID = null;
    		Map<Object, Object> parameters = new HashMap<Object, Object>();
    		for (int i=0; i < args.length(); i++) {
    			Object o = args.get(i);

                if (o instanceof String) {
                    String sParameters = (String) o;
                    // The match is against the text "cancelled" including its quote characters. It
                    // only acts while initWithApplicationId is waiting, and then answers that call
                    // with 0.
                    if (sParameters.equals("\"cancelled\"") && gettingCertificateFromProviderDuringInitialization && getCertificateFromProviderCallbackContext != null) {
                        gettingCertificateFromProviderDuringInitialization = false; 
            	        getCertificateFromProviderCallbackContext.success(0);
            	        return;
                    }
                } else if (o instanceof JSONObject) {
                    // The last JSONObject that yields an appID wins when several are passed.
                    String appIdFromJsonObject = collectCertificateProviderParameters((JSONObject) o, parameters);
                    if (appIdFromJsonObject != null) {
                        appID = appIdFromJsonObject;
                    }
                }
    		}
    		// Parameters are collected before this check, so a cancel string is still honoured
    		// without a provider.
    		if (certificateProvider == null) {
    			String msg = "Certificate provider was not initialized.";
    			clientLogger.logError(msg);
    			callbackContext.error(msg);
    			return;
    		}
    		
    		// We need to provide a "androidContext" entry for the certificate provider.
    		parameters.put("androidContext", getActivity());

    		// Also, we need to generate a new database password to use.
        	if (appID != null) {
	    		// The same UUID string goes to the provider and to the logon context, so both hold
	    		// the same data vault password.
	    		UUID uuid = UUID.randomUUID();
	    		parameters.put("datavault_pass", uuid.toString());
	    		
                // This local shadows the static logonCore field, so the field itself is not
                // assigned here. LogonCore.getInstance still returns the shared singleton, which
                // is initialized with appID.
                LogonCore logonCore = LogonCore.getInstance();
                logonCore.init(getActivity(), appID);
	    		LogonCoreContext logonContext = logonCore.getLogonContext();
	            logonContext.setCDSDatavaultPassword(uuid.toString());
        	}
        	else {
        		String msg = "AppID must be not null!";
                clientLogger.logError(msg);
                callbackContext.error(msg);
        	}
	    		
    		// Send the parameters to the certificate provider.
    		certificateProvider.setParameters(parameters);
    		
    	} catch (JSONException e) {
    		String msg = "JSONException while processing parameters for the CertificateProvider: " + e.getLocalizedMessage();
    		clientLogger.logError(msg);
    		callbackContext.error(msg);
    	}
    }

    /**
     * Flattens a JSON object into parameters, recursing into nested objects so their keys land in
     * the same map, with later keys overwriting earlier ones. It returns the value when a
     * top-level key "appID" is reached, which stops the loop there. Example: {"a":1,"appID":"x"}
     * gives {a:1, appID:"x"} and returns "x".
     */
    private String collectCertificateProviderParameters(JSONObject jsonObject, Map<Object, Object> parameters) throws JSONException {
        JSONArray names = jsonObject.names();
        if (names == null) {
            return null;
        }
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i); 
            Object value = jsonObject.get(name);
            // The appID found by a nested call is not returned; only a top-level appID ends the
            // scan.
            if (value instanceof JSONObject) {
                collectCertificateProviderParameters((JSONObject) value, parameters);
            } else {
                parameters.put(name, value);
            }
            if (name.equals("appID")) {
                return (String) value;
            }
        }

        return null;
    }
    
    /*
     * This method is a CertificateProviderListener for when CertificateProvider errors occur.
     */
	@Override
	public void onGetCertificateFailure(int errorCode, String errorMessage) {
		// Provider failure callback. While initWithApplicationId is waiting, it answers success
		// with 0 so the app goes on to its start page. Otherwise it sends an error object {code,
		// message}. Without a saved callback it only logs.
		clientLogger.logError("CertificateProvider called onGetCertificateFailure with error code " + errorCode + " and error message: " + errorMessage);
		if (getCertificateFromProviderCallbackContext != null) {
			if (gettingCertificateFromProviderDuringInitialization) {
				gettingCertificateFromProviderDuringInitialization = false; 
				// Just send user to startup page
				getCertificateFromProviderCallbackContext.success(0);
			} else {
				JSONObject errorInfo = new JSONObject();
				try {
					errorInfo.put("code", errorCode);
					errorInfo.put("message", errorMessage);
				} catch (JSONException e) {
					clientLogger.logError("JSONException while processing CertificateProvider onGetCertificateFailure: " + e.getLocalizedMessage());
				}
				getCertificateFromProviderCallbackContext.error(errorInfo);
			}
		}
	}

    /*
     * This method is a CertificateProviderListener for when CertificateProvider returns successfully.
     */
	@Override
	public void onGetCertificateSuccess(X509KeyManager cert) {
        // The certificate goes to LogonCore before any reply. While initWithApplicationId is
        // waiting the reply is 1; otherwise it is the full state and context. Without a saved
        // callback the certificate is dropped and only an error is logged.
        if (getCertificateFromProviderCallbackContext != null) {
            clientLogger.logDebug("CertificateProvider delivered certificate, now setting it with Logon core.");

            // We have a certificate.  Give it to Logon Core.
            LogonCore.getInstance().setCertificate(cert);

			if (gettingCertificateFromProviderDuringInitialization) {
				gettingCertificateFromProviderDuringInitialization = false; 
				// Return success value of 1, the page will be reloaded and control will be sent to the correct startup page.
				getCertificateFromProviderCallbackContext.success(1);
			} else {
				getCertificateFromProviderCallbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
			}
        } else {
            clientLogger.logError("CertificateProvider delivered certificate, but it was not expected.");
        }
	}

	/*
	 * This is a CertificateProviderListener for when a CertificateProvider would like a view to be shown by Kapsel.  The paramter
	 * should contain an ID for the view to be loaded.  This ID will be used by the framework to determine which view to load.
	 * @see com.sap.smp.client.android.certificateprovider.CertificateProviderListener.
	 */
	@Override
	public void showUI(Object aUIDefinition) throws CertificateProviderException {
		// aUIDefinition is a map with the parameters for the certificate provider screen
		if (aUIDefinition instanceof Map<?,?>) {
			// Only Map definitions are handled; any other object is ignored with no error.
			Map<?, ?> uiInfo = (Map<?, ?>) aUIDefinition;
			
			// The map becomes JSON text, which JSONObject.quote wraps as a JavaScript string
			// literal for sap.Logon.showCertificateProviderScreen.
			JSONObject viewIDSettings = new JSONObject(uiInfo);
			String viewIDJSONString = viewIDSettings.toString();
			// Make call to web runtime to load the UI for the appropriate view, given the view ID.
	    	webView.sendJavascript("sap.Logon.showCertificateProviderScreen(" + JSONObject.quote(viewIDJSONString) + ");"); 
		}
	}
	
	/*
	 * This is a CertificateProviderListener that passes the current activity. 
	 */
	@Override
	public Activity getActivity() {
		// Returns the Cordova activity; it also serves as the "androidContext" parameter and as
		// the source of preferences and system services in this class.
		return this.cordova.getActivity();
	}
	
	/**
	 * Supplies LogonCore's certificate. Without a provider it builds a LogonManagerKeyManager for
	 * appID; with one it returns the provider's stored certificate, which may be null.
	 */
	@Override
    public X509KeyManager getLogonCertificate(String appID) {
        clientLogger.logDebug("getLogonCertificate invoked.");
        X509KeyManager keyManager = null;
        // If there is no certificate provider, then get it from Afaria.
        if (certificateProvider == null) {
            clientLogger.logDebug("Returning a certificate from Afaria.");
            keyManager = new LogonManagerKeyManager(appID);
        }
        else {
            clientLogger.logDebug("Returning a certificate from provider.");
            // We have a certificate provider.  Get the certificate from that.
            keyManager = certificateProvider.getStoredCertificate();
        }
        return keyManager;
    }

	/*
	 * Looks in the data vault to see if there is a SAML2 auth type in the stored provided context, and if there is one,
	 * returns its SAML configuration.
	 */
	public JSONObject getSAMLSettings() {
		// Reads the "%%providedContext" entry from the active store, parses its "auth" array and
		// returns the "config" object of an entry typed "saml2.web.post". It returns null when
		// none matches or on any error; a missing entry or a malformed context surfaces as a
		// JSONException logged as a warning.
		JSONObject samlSettings = null;
		try {
			String savedValue = this.getSecureStoreObject("%%providedContext");
            JSONObject providedContext = new JSONObject(savedValue);
            JSONArray auths = providedContext.getJSONArray("auth");
            for (int i = 0; i < auths.length(); i++) {
                JSONObject auth = auths.getJSONObject(i);
                String type = auth.optString("type");
                // The loop keeps going after a match, so the last matching entry's config is
                // returned.
                if (type.equals("saml2.web.post")) {
                	samlSettings = auth.getJSONObject("config");
                }
            }
		} catch (DataVaultException e) {
			clientLogger.logError("DataVaultException while getting SAML configuration: " + e.getLocalizedMessage());
			logStackTrace(clientLogger,e);
		} catch (LogonCoreException e) {
			clientLogger.logError("LogonCoreException while getting SAML configuration: " + e.getLocalizedMessage());
			logStackTrace(clientLogger,e);
		} catch (JSONException e) {
			clientLogger.logWarning("JSONException while getting SAML configuration (probably there is no stored SAML configuration): " + e.getLocalizedMessage());
		}
		return samlSettings;
	}
	
	/**
	 * Null until some plugin object has received execute; afterwards it is the most recent one.
	 */
	public static MAFLogonCoreCDVPlugin getInstance() {
        return instance;
    }
	
	/**
	 * Lets the base plugin handle the message first and returns its result.
	 * "appPausedFromPreferencesActivity" is treated as a pause with no callback, and
	 * "toolbarLoadingHomeUrl" sets the flag that onDestroy reads.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		Object result = super.onMessage(id, data);
		if (id.equals("appPausedFromPreferencesActivity")) { 
			onPause(null);
		} else if (id.equals("toolbarLoadingHomeUrl")) {
			toolbarHomeButtonPressed = true;
		}
		return result;
	}

	/**
	 * Replies success whether or not a provider exists to delete from.
	 */
	private void deleteStoredCertificate(JSONArray args, CallbackContext callbackContext) {
		if (certificateProvider != null) {
			certificateProvider.deleteStoredCertificate();
		}
		callbackContext.success();
	}

	// Returns MDM managed configuration settings to JavaScript
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void getMDMConfiguration(CallbackContext callbackContext) {
		// Reads managed app restrictions into a JSON object and sends it as a JSON string, not an
		// object. Below Lollipop no restrictions are read and the reply is "{}".
		JSONObject config = new JSONObject();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			RestrictionsManager restrictionsManager = 
				(RestrictionsManager)getActivity().getSystemService(Context.RESTRICTIONS_SERVICE);
			Bundle mdmConfiguration = restrictionsManager.getApplicationRestrictions();
			try {
				// Get the application ID
				String appID = mdmConfiguration.getString("appID");
				clientLogger.logError("getMDMConfiguration appID = " + appID);
				if (appID != null) {
					config.put("appID", appID);
				}
				
				// Get the Fiori URL
				String fioriURL = mdmConfiguration.getString("fioriURL");
				clientLogger.logError("getMDMConfiguration fioriURL = " + fioriURL);
				if (fioriURL != null) {
					config.put("fioriURL", fioriURL);
				}
				
				// Get whether the fiori URL is for an SMP server.
				boolean fioriURLIsSMP = mdmConfiguration.getBoolean("fioriURLIsSMP", false);
				clientLogger.logError("getMDMConfiguration fioriURLIsSMP = " + fioriURLIsSMP);
				config.put("fioriURLIsSMP", fioriURLIsSMP);
				
				// Get the certificate.  It will be base64 encoded PKCS12 data.
				String certificate = mdmConfiguration.getString("certificate");
				clientLogger.logError("getMDMConfiguration certificate provided = " + (certificate != null));
				// A missing certificate is sent as "" so the key is always present.
				if (certificate == null) {
					certificate = "";
				}
				config.put("certificate", certificate);
				
				// Get whether a single certificate in the keystore should be selected automatically, without requiring
				// the user to explicitly choose to do so.
				boolean autoSelectSingleCert = mdmConfiguration.getBoolean("autoSelectSingleCert",false);
				clientLogger.logError("getMDMConfiguration autoSelectSingleCert = " + autoSelectSingleCert);
				config.put("autoSelectSingleCert", autoSelectSingleCert);
				
				// Get the various properties of the passcode policy 
				JSONObject passcodePolicy = new JSONObject();

				// Bundle.getInt without a default gives 0 when the key is absent. The other policy
				// defaults are lockTimeout 300, minLength 8, minUniqueChars 0, retryLimit 10 and
				// defaultAllowed true.
				int passcodePolicyExpirationDays = mdmConfiguration.getInt("passcodePolicyExpirationDays");
				clientLogger.logError("getMDMConfiguration passcodePolicyExpirationDays = " + passcodePolicyExpirationDays);
				passcodePolicy.put("expirationDays", passcodePolicyExpirationDays);
				
				boolean passcodePolicyHasDigits = mdmConfiguration.getBoolean("passcodePolicyHasDigits",false);
				clientLogger.logError("getMDMConfiguration passcodePolicyHasDigits = " + passcodePolicyHasDigits);
				passcodePolicy.put("hasDigits", passcodePolicyHasDigits);
				
				boolean passcodePolicyHasLowerCaseLetters = mdmConfiguration.getBoolean("passcodePolicyHasLowerCaseLetters",false);
				clientLogger.logError("getMDMConfiguration passcodePolicyHasLowerCaseLetters = " + passcodePolicyHasLowerCaseLetters);
				passcodePolicy.put("hasLowerCaseLetters", passcodePolicyHasLowerCaseLetters);

				boolean passcodePolicyHasSpecialLetters = mdmConfiguration.getBoolean("passcodePolicyHasSpecialLetters",false);
				clientLogger.logError("getMDMConfiguration passcodePolicyHasSpecialLetters = " + passcodePolicyHasSpecialLetters);
				passcodePolicy.put("hasSpecialLetters", passcodePolicyHasSpecialLetters);

				boolean passcodePolicyHasUpperCaseLetters = mdmConfiguration.getBoolean("passcodePolicyHasUpperCaseLetters",false);
				clientLogger.logError("getMDMConfiguration passcodePolicyHasUpperCaseLetters = " + passcodePolicyHasUpperCaseLetters);
				passcodePolicy.put("hasUpperCaseLetters", passcodePolicyHasUpperCaseLetters);

				boolean passcodePolicyDefaultAllowed = mdmConfiguration.getBoolean("passcodePolicyDefaultAllowed",true);
				clientLogger.logError("getMDMConfiguration passcodePolicyDefaultAllowed = " + passcodePolicyDefaultAllowed);
				passcodePolicy.put("defaultAllowed", passcodePolicyDefaultAllowed);
				
				int passcodePolicyLockTimeout = mdmConfiguration.getInt("passcodePolicyLockTimeout",300);
				clientLogger.logError("getMDMConfiguration passcodePolicyLockTimeout = " + passcodePolicyLockTimeout);
				passcodePolicy.put("lockTimeout", passcodePolicyLockTimeout);
				
				int passcodePolicyMinLength = mdmConfiguration.getInt("passcodePolicyMinLength",8);
				clientLogger.logError("getMDMConfiguration passcodePolicyMinLength = " + passcodePolicyMinLength);
				passcodePolicy.put("minLength", passcodePolicyMinLength);
				
				int passcodePolicyMinUniqueChars = mdmConfiguration.getInt("passcodePolicyMinUniqueChars",0);
				clientLogger.logError("getMDMConfiguration passcodePolicyMinUniqueChars = " + passcodePolicyMinUniqueChars);
				passcodePolicy.put("minUniqueChars", passcodePolicyMinUniqueChars);

				int passcodePolicyRetryLimit = mdmConfiguration.getInt("passcodePolicyRetryLimit",10);
				clientLogger.logError("getMDMConfiguration passcodePolicyRetryLimit = " + passcodePolicyRetryLimit);
				passcodePolicy.put("retryLimit", passcodePolicyRetryLimit);

				config.put("passcodePolicy", passcodePolicy);	
			}
			catch (JSONException e) {
				clientLogger.logError("getMDMConfiguration JSONException:  ", e); 
			}
		}
		clientLogger.logError("getMDMConfiguration config = " + config.toString());
		// The object is sent as its string form, so JavaScript has to parse it.
		PluginResult result = new PluginResult(PluginResult.Status.OK, config.toString());
		callbackContext.sendPluginResult(result);
	}

	/*
	 * Returns true if the secure store is available.
	 */
	private void hasSecureStore(JSONArray args, CallbackContext callbackContext) {
		// Stays false in server mode, where secureStoreManager is never set, even if LogonCore
		// holds a store.
		boolean hasStore = false;
		if (this.secureStoreManager != null) {
			hasStore = this.secureStoreManager.isStoreAvailable();
		}
		PluginResult result = new PluginResult(PluginResult.Status.OK, hasStore);
		callbackContext.sendPluginResult(result);
	}

	/*
	 * This method returns whether this app is a secure store (vs. logon manager) app or not.
	 */
    public boolean isPasscodeManager() {
		// true after initWithSecureStoreId and false after initWithApplicationId; before either
		// init it is false, the field default.
		return noSMPRegistration;
	}

    /*
     * Called by the CertificateProvider when its initialization has finished; completes the pending provisioning callback.
     */
    @Override 
    public void initializationComplete() {
    	// Answers the callback saved by provisionCertificate and clears it, so a second completion
    	// only logs a warning.
    	if (this.getCertificateFromProviderCallbackContext != null) {
			this.getCertificateFromProviderCallbackContext.success();
			this.getCertificateFromProviderCallbackContext = null;
		} else {
            clientLogger.logWarning("CertificateProvider finished initialization, but it was not expected.");
		}

    }
}
