package com.sap.maf.tools.logon.logonui.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.sap.maf.tools.logon.configurator.LogonAuthFlowsConfigurator;
import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.SharedPreferenceKeys;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonState;
import com.sap.maf.tools.logon.core.reg.AppSettingsProperty;
import com.sap.maf.tools.logon.logonui.BackendPassChangeDialog;
import com.sap.maf.tools.logon.logonui.LogonDataView;
import com.sap.maf.tools.logon.logonui.LogonView;
import com.sap.maf.tools.logon.logonui.MAFAppPassDialog;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.tools.logon.manager.LogonManager.LogonManagerException;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.request.HttpsTrustManager.HttpsClientCertInfo;
import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.mobileplace.AuthConfig;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.maflogonui.ComponentVersion;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide entry point to the logon UI. Defaults and field visibility collected here are only
 * pushed to LogonManager by logon() and showSplashScreen(false).
 */
public class LogonUIFacade {
  
  private static final String LOG_TAG = "LOGONUI_FACADE";
  private LogonManager logonManager;
  private Context context;
  private LogonListenerSet listenerSet = new LogonListenerSet();
  private Map<LogonCore.SharedPreferenceKeys, String> defaults = new HashMap<LogonCore.SharedPreferenceKeys, String>();
  private Map<LogonCore.SharedPreferenceKeys, Boolean> visibility = new HashMap<LogonCore.SharedPreferenceKeys, Boolean>();
  private LogonView logonView;
  private IManagerConfigurator manConfig;
  private String appId;   
  private Activity logonPassChangeActivity;
  /**
   * Only set by init when supportability is on. Logging calls in this class use it in that mode,
   * so init must run first.
   */
  private ClientLogger smpLogger;
  public static final String LOGGER_ID="com.sap.smp.logonui";
 
  
  
  /**
   * Private so getInstance() is the only way in; the LogonManager singleton is captured once here.
   */
  private LogonUIFacade() {
    logonManager = LogonManager.getInstance();
  }
  
  /** inner class to allow Singleton to be only loaded when needed
   */
  private static class SingletonHolder {
    /**
     * Holder idiom: the JVM initializes this class lazily on first getInstance() and does so
     * thread-safely, without explicit locking.
     */
    public static final LogonUIFacade INSTANCE = new LogonUIFacade();
  }
  
  public static LogonUIFacade getInstance() {
    return SingletonHolder.INSTANCE;
  }
  
  /**
   * Sets the authentication configurations.
   * 
   * @param auth_configs authentication configurations
   */
  public void setAuthConfigurations(List<AuthConfig> auth_configs) {
    logonManager.setAuthConfigs(auth_configs);
  }
  
  /**
   * Gets the manager configuration.
   * 
   * @param ctx - application's activity context.
   * @return IManagerConfigurator - manager configurator (referred also as LogonAuthFlowsConfigurator).
   */
  public synchronized IManagerConfigurator getLogonConfigurator(Context ctx) {
    // One configurator is reused for the process. Later calls only swap its context, so the appId
    // it holds is whatever was set at first creation, which is null if this ran before init.
    if (manConfig != null) {
      ((LogonAuthFlowsConfigurator)manConfig).setContext(ctx);
    }else{
      manConfig = new LogonAuthFlowsConfigurator(ctx, appId);
    }
    // The configurator must also implement LogonListener. The set ignores duplicates, so repeated
    // calls register it once. init() clears the set, so call this after init to keep it notified.
    listenerSet.add((LogonListener)manConfig);
    
    return manConfig;
  }
  
  /**
   * Allows to provide a certificate provider for extracting certificates from existing secure store or ESSO infrastructure.
   * 
   * @param certProv - an instance of {@link CertificateProvider} representing the certificate provider.
   */
  public void registerCertificateProvider(CertificateProvider certProv) {
    if (logonManager != null) {
      logonManager.registerCertificateProvider(certProv);
    }
  }
    
  /**
   * Gets the current context.
   * 
   * @return activity context of successful initialization or null for other types of context.
   */
  public Context getActivityContext() {
    // Returns null when init received a non-Activity context, such as an Application.
    Context retVal = null;
    if (this.context instanceof Activity) {
      retVal = this.context;
    }
    
    return retVal;
  }

  /**
   * Initializes the SDK functionality. It has be called once on application initialization. 
   * 
   * @param ll - implementation of {@link LogonListener} interface
   * @param context - application's activity context
   * @param appId - application ID
   */
  public void init(LogonListener ll, Context context, String appId) {
      /**
       * Init supportability.
       */
      boolean buildInfoLogged = false;
      // The finally block guarantees the build info is written once to the Android log when
      // neither logger printed it. This includes the case where obtaining the client logger
      // throws; the exception still propagates afterwards.
      try {
          if(!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()){
              if(MAFLogger.getLogger().canLog()) {
                  // 4 is the info log level
                  if (MAFLogger.getLogLevel() <= 4) {
                      MAFLogger.i(LOG_TAG, ComponentVersion.getAllInfo());
                      buildInfoLogged = true;
                  }
              }
          }else{
              smpLogger = Supportability.getInstance().getClientLogger(context, LOGGER_ID);
              if(ClientLogLevel.INFO.isEnabled(smpLogger.getLogLevel())) {
                  smpLogger.logInfo(ComponentVersion.getAllInfo());
                  buildInfoLogged = true;
              }
          }
      } finally {
          if(buildInfoLogged==false) {
              // get here if none of the conditions above were valid for printing to log.
              Log.i(LOGGER_ID, ComponentVersion.getAllInfo());
          }
      }

      final String startMsg = "initialization started";
      if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
          MAFLogger.d(LOG_TAG, startMsg);
      }else{
          smpLogger.logDebug(startMsg);
      }
      // init replaces every listener registered so far, including a configurator added earlier,
      // with ll alone.
      listenerSet.clear();
      listenerSet.add(ll);
      this.context = context;
      this.appId = appId;
      try {
          // The composite is passed as a single listener, so later add/remove calls take effect
          // without re-initializing the manager.
          logonManager.init(listenerSet, context, appId);
      } catch (LogonManagerException e) {
          // On failure, listeners are told and no view is built. After a first failed init,
          // logonView stays null, so logon() returns null and isAtSplashScreen() throws.
          listenerSet.onLogonFinished(LogonListener.ERROR_MSG_INIT_FAILED, false, logonManager.getLogonContext(this.context));
          return;
      }

      logonView = new LogonView(context);
      logonManager.setLogonView(logonView);

      // The splash screen is only shown for an unregistered app.
      if (LogonCore.getInstance().isRegistered()) {
          logonView.enableSplashScreen(false);
      } else {
          logonView.enableSplashScreen(true);
      }

      // The view must be attached to the manager before handleLogon drives it.
      logonManager.handleLogon();
      final String finishMsg = "initialization finished";
      if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
          MAFLogger.d(LOG_TAG, finishMsg);
      }else{
          smpLogger.logDebug(finishMsg);
      }
  }
  
  /**
   * Sets default value for logon field.
   * 
   * @param key - the name of the field.
   * @param value - the value to be set.
   * 
   * @deprecated use {@link setDefaultValue(SharedPreferenceKeys, String)} instead
   */
  @Deprecated
  public void setDefaultValue(String key, String value) {
    SharedPreferenceKeys prefKey = null;
    try {
      // An unknown name is logged and ignored. A null key makes Enum.valueOf throw
      // NullPointerException, which is not caught here.
      prefKey = SharedPreferenceKeys.valueOf(key);
      if (prefKey != null) {
        defaults.put(prefKey, value);
      }
    } catch (IllegalArgumentException e) {
        final String msg = "Illegal key for a default value!";
        if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e(LOG_TAG, msg);
        } else {
            smpLogger.logError(msg);
        }
    }
  }
  
  /**
   * Sets default value for logon field.
   * 
   * @param prefKey - the name of the field.
   * @param value - the value to be set.
   */
  public void setDefaultValue(SharedPreferenceKeys prefKey, String value) {
    // Null keys are ignored; a later call for the same key overwrites the earlier value.
    if (prefKey != null) {
      defaults.put(prefKey, value);
    }
  }
  
  
  /**
   * Sets visibility for certain logon field.
   * 
   * @param key - the name of the field.
   * @param value - a boolean value that indicates whether the field should be hidden.
   * 
   * @deprecated use {@link isFieldHidden(SharedPreferenceKeys, boolean)} instead
   */
  @Deprecated
  public void isFieldHidden(String key, boolean value) {
    SharedPreferenceKeys prefKey = null;
    // Unlike the String overload of setDefaultValue, an unknown name throws
    // IllegalArgumentException to the caller.
    prefKey = SharedPreferenceKeys.valueOf(key);
    if (prefKey != null) {
      // The map stores visibility, so hidden=true is saved as false.
      visibility.put(prefKey, !value);
    }
  }
  
  /**
   * Sets visibility for certain logon field.
   * 
   * @param prefKey - the name of the field.
   * @param value - a boolean value that indicates whether the field should be hidden.
   */
  public void isFieldHidden(SharedPreferenceKeys prefKey, boolean value) {
    if (prefKey != null) {
      visibility.put(prefKey, !value);
    }
  }
  
  /**
   * Replaces all registered listeners with the given instance of {@link LogonListener} interface.
   * 
   * @param ll - implementation of {@link LogonListener} interface
   */
  public void setLogonListener(LogonListener ll) {
    listenerSet.setListener(ll);
  }
  
  /**
   * Adds defined instance of {@link LogonListener} interface to the listener queue. 
   * 
   * @param ll - instance of {@link LogonListener} interface
   */
  public void addLogonListener(LogonListener ll) {
    listenerSet.add(ll);
  }

  /**
   * Removes defined instance of {@link LogonListener} interface from the listener queue. 
   * 
   * @param ll - instance of {@link LogonListener} interface
   */
  public void removeLogonListener(LogonListener ll) {
    listenerSet.remove(ll);
  }
  
  /**
   * The entry point of logon procedure. It must be called every time when login command is executed.
   * 
   * @return LogonView.
   */
  public LogonView logon() {
    AfariaStatus aState = logonManager.getLogonContext(context).getAfariaState();
    // Defaults and visibility are not applied once Afaria provisioning is complete.
    if (!AfariaStatus.kAfariaStatusProvisionComplete.equals(aState)) {
      logonManager.applyDefaults(defaults);
      logonManager.setFieldVisibility(visibility);
    }
    return logonView;
  }
  
  /** 
   * Removes user credentials for particular user.
   */
  public void deleteUser() {
    try {
      // A logout failure is only logged; listeners are still told the user was deleted.
      LogonManager.getInstance().resolveLogout();
    } catch (LogonManagerException e) {
        if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e(LOG_TAG, e.getMessage());
        } else {
            smpLogger.logError(e.getMessage());
        }
    }
    listenerSet.onUserDeleted();
    final String msg = "user deleted";
    if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
        MAFLogger.i(LOG_TAG, msg);
    } else {
        smpLogger.logInfo(msg);
    }
  }
  
  /** Locks the secure store.
   */
  public void lockSecureStore() {
    try {
      LogonCore.getInstance().lockStore();
    } catch (LogonCoreException e) {
      final String msg = "locking secure store failed: " + e.getLocalizedMessage();
        if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e(LOG_TAG, msg);
        } else {
            smpLogger.logError(msg);
        }
    }
  }
  
  
  /**
   * Displays the SSO Passcode change dialog. Must be called from UI thread.
   * 
   * @param ctx - application's context
   * @param pwChange - boolean flag which specifies if it is a password change or first time set password for the secure store.
   */
  public void changeSecureStorePassword(Context ctx, boolean pwChange) {
    DVType dtype = LogonCore.getInstance().getLogonContext().getDVType();
    // With DVType alwaysoff, no dialog is shown at all.
    if (!DVType.alwaysoff.equals(dtype)) {
      // An activity stored by showPasscodeChangeScreen takes precedence over ctx from then on.
      Object o = logonPassChangeActivity != null ? logonPassChangeActivity : ctx;
      MAFAppPassDialog mafAppPassDialog = new MAFAppPassDialog((Context)o, logonManager, dtype, pwChange);
      mafAppPassDialog.show();
    }
  }
  
  /**
   * Displays the backend password change dialog. Must be called from UI thread.
   * 
   * @param ctx - application's context 
   */
  public void changeBackendPassword(Context ctx) {
    BackendPassChangeDialog bpcd = new BackendPassChangeDialog(ctx); 
    bpcd.show();
  }
  
  /**
   * Updates the application specific settings in case they are changed in the backend.
   * 
   * @deprecated use {@link updateAppSettings()} instead
   */
  @Deprecated
  public void updateApplicationSettings(Context ctx) {
    LogonCore.getInstance().updateApplicationSettings();
  }
  
  /**
   * Updates the application specific settings in case they are changed in the backend.
   */
  
  public void updateAppSettings(HashMap<String, AppSettingsProperty> configAppSettings1) throws LogonCoreException {
	  LogonCore.getInstance().getAppSettings().updateAppSettings(configAppSettings1);
  }
  
 /**
	 * Downloads the application specific settings.
	 * 
	 * @throws LogonCoreException
	 */
	public void downloadAppSettings() throws LogonCoreException {
		LogonCore.getInstance().getAppSettings().downloadAppSettings();
	}
  
  /**
   * Gets the view containing the registration data.
   * 
   * @param ctx - application's activity context.  
   */
  public View getRegistrationInfo(Context ctx) {
    return new LogonDataView(ctx, logonManager.getLogonContext(ctx));
  }
  
  /**
   * Gets the information stored in the key chain. Information is returned as an object of class {@link HttpsClientCertInfo}.
   * 
   * @param appName - application name
   * @return {@link HttpsClientCertInfo} object
   */
  public static HttpsClientCertInfo getClientCertInfo(String appName) throws LogonCoreException {
    return LogonCore.getClientCertInfo(appName);
  }
  
  /**
   * Gets an value from secure store associated with defined key.
   * 
   * @param key - the key whose associated value is to be returned.
   * @return string value from secure store that is retrieved.
   */
  public String getObjectFromSecureStoreFromKey(String key) {
    // On failure the error is only logged and "" is returned, so callers cannot tell a failure
    // from an empty stored value.
    String value = "";
    try {
      value = LogonCore.getInstance().getObjectFromStore(key);
    } catch (LogonCoreException e) {
        if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        } else {
            smpLogger.logError(e.getLocalizedMessage());
        }
    }
    
    return value;
  }
  
  /**
   * Gets logon state.
   * 
   * @return logon state.
   */
  public LogonState getLogonState() {
    return getLogonCore().getLogonState();
  }
  
  /**
   * Gets defined instance of {@link LogonCore} interface. 
   * 
   * @return defined instance of {@link LogonCore} interface.
   */
  public LogonCore getLogonCore() {
    return LogonCore.getInstance();   
  }
  
  /**
   * Checks if the user's passcode can be changed.
   * 
   * @return true if the passcode can be changed, false if it can't be changed.
   */
  public boolean isPasscodeChangable() {
    // Only defaultoff and defaulton allow a change; every other DVType returns false.
    return DVType.defaultoff.equals(LogonCore.getInstance().getLogonContext().getDVType()) || DVType.defaulton.equals(LogonCore.getInstance().getLogonContext().getDVType());
  }
  
  /**
   * Checks if the passcode is set.
   * 
   * @return true if the passcode is set, false if it is not set yet.
   */
  public boolean isPasscodeSet() {
    return LogonManager.getInstance().getPasscodeState();
  }
 
  /**
   * Starts DEMO mode.
   */
  public void startDemoMode() {
    LogonContext lgcCtx = logonManager.getLogonContext(context);
    // Demo mode is flagged on the context first, so listeners see it set when onLogonFinished
    // arrives.
    lgcCtx.setDemoMode(true);
    listenerSet.onLogonFinished(LogonListener.ERROR_MSG_DEMO_MODE, false, lgcCtx);
  }

  /**
   * Checks if current view is SplashScreen. 
   * 
   * @return true if current view is SplashScreen, false in other case.
   */
  public boolean isAtSplashScreen() {
    // Throws NullPointerException until init has created the view.
    return logonView.isAtSplashScreen();
  }
  
  /**
   * Enables/disables SplashScreen.
   * 
   * @param enable - flag whether SplashScreen should be enabled
   */
  public void showSplashScreen(boolean enable) {
    logonView.enableSplashScreen(enable);
    if (!enable) {
      // Re-applies defaults, but not visibility, when leaving the splash screen.
      logonManager.applyDefaults(defaults);
    }
  }
  
  /**
   * Display view for changing secrets.
   * 
   * @param logonPassChgActivity - application's activity context.
   * @return view for changing secrets.
   */
  public View showPasscodeChangeScreen(Activity logonPassChgActivity) {
    // Kept for later changeSecureStorePassword calls, which prefer it over their own ctx argument.
    this.logonPassChangeActivity = logonPassChgActivity;
    logonView.showPassCodeLockLayout(logonPassChangeActivity);
    return logonView;
  }
      
  public void refreshCertificate(Context ctx) {
    if (logonManager != null) {
      logonManager.refreshCertificate(ctx);
    }
  }
  
  /**
   * Fan-out listener: each callback is forwarded to every registered listener. The HashSet drops
   * duplicates and gives no call order.
   */
  private class LogonListenerSet implements LogonListener {

    private Set<LogonListener> listenerSet;
    
    LogonListenerSet() {
      super();
      // Iterating a synchronizedSet needs manual locking on the set, hence the synchronized blocks
      // below. Callbacks run under that lock. A listener that adds or removes listeners from
      // inside a callback on the same thread modifies the set mid-iteration, which makes the
      // HashSet iterator throw ConcurrentModificationException.
      this.listenerSet = Collections.synchronizedSet(new HashSet<LogonListener>());
    }
    
    @Override
    public void onLogonFinished(String err_msg, boolean user_logged_on, LogonContext logonCtx) {
      synchronized (this.listenerSet) {
        for (LogonListener listener : this.listenerSet) {
          listener.onLogonFinished(err_msg, user_logged_on, logonCtx);
        }
      }
    } 

    public void setListener(LogonListener ll) {
      this.listenerSet.clear();
      this.listenerSet.add(ll);
    }

    public void add(LogonListener p_listener) {
      listenerSet.add(p_listener);
    }

    public void remove(LogonListener p_listener) {
      listenerSet.remove(p_listener);
    }

    public void clear() {
      listenerSet.clear();
    }

      @Override
    public void onSecureStorePasswordChanged(boolean success, String err_msg) {
      synchronized (this.listenerSet) {
        for (LogonListener listener : this.listenerSet) {
          listener.onSecureStorePasswordChanged(success, err_msg);
        }
      }
    }

    @Override
    public void onBackendPasswordChanged(boolean success) {
      synchronized (this.listenerSet) {
        for (LogonListener listener : this.listenerSet) {
          listener.onBackendPasswordChanged(success);
        }
      }
    }

    @Override
    public void onUserDeleted() {
      synchronized (this.listenerSet) {
        for (LogonListener listener : this.listenerSet) {
          listener.onUserDeleted();
        }
      }
    }
    
    @Override
    public void onApplicationSettingsUpdated() {
      synchronized (this.listenerSet) {
        for (LogonListener listener : this.listenerSet) {
          listener.onApplicationSettingsUpdated();
        }
      }
    }

    @Override
    public void registrationInfo() {
      synchronized (this.listenerSet) {
        for (LogonListener listener : this.listenerSet) {
          listener.registrationInfo();
        }
      }
    }

    @Override
    public void objectFromSecureStoreForKey() {
      synchronized (this.listenerSet) {
       for (LogonListener listener : this.listenerSet) {
          listener.objectFromSecureStoreForKey();
        }
      }
    }

    @Override
    public void onRefreshCertificate(boolean status, String err_msg) {
      synchronized (this.listenerSet) {
        for (LogonListener listener : this.listenerSet) {
          listener.onRefreshCertificate(status, err_msg);
        }
      }
    }
  } 
  /**
   * Null unless init ran with supportability enabled.
   */
  public ClientLogger getSMPLogger(){
      return smpLogger;
  }
}
