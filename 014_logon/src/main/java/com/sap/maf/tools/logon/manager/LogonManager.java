/*
 * Runs an app's logon flow through one shared instance: it keeps a map of logon fields, copies
 * values between its own LogonContext and the core's LogonCoreContext, and picks one of three
 * paths (register, unlock the vault, or log out) from the connection flags. Callers run init() and
 * setLogonView() first, then resolve a context. Resolution runs on a worker thread that blocks in
 * wait() while the LogonView collects input on the UI thread, and it is woken by
 * onPasswordGiven(), notifyManager() or a certificate callback. Results come back through
 * LogonContextListener callbacks, which this class also implements, and end in
 * LogonListener.onLogonFinished with a mapped message. A successful core registration leads on to
 * vault creation, guarded by a passcode timeout.
 */
package com.sap.maf.tools.logon.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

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
import com.sap.maf.tools.logon.core.reg.IMOChannelReflection;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.tools.logon.logonui.LogonView;
import com.sap.maf.tools.logon.logonui.SSOPasscodeEntryDialog;
import com.sap.maf.tools.logon.logonui.api.CertificateProvider;
import com.sap.maf.tools.logon.logonui.api.CertificateProviderException;
import com.sap.maf.tools.logon.logonui.api.CertificateProviderListener;
import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;
import com.sap.maf.uicontrols.view.MAFToast;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;
import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.X509KeyManager;

/**
 *
 *         This class represents the onboarding and registration manager
 */
public class LogonManager implements LogonCoreListener, LogonContextListener {

    private static final String LOG_TAG = "LOGON_MANAGER";
    /**
     * Error codes carried by LogonManagerException. onLogonFailed turns a non-numeric code into
     * text through errorStringMap, and codes that have no entry there, such as this one, end up
     * with the general "Registration failed" message.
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

    private static final String ERROR_APP_PASS_INVALID_CREDENTIALS = "ERROR_APP_PASS_INVALID_CREDENTIALS";
    private static final String ERROR_APP_PASS_USER_CANCELLED_OPERATION = "ERROR_APP_PASS_USER_CANCELLED_OPERATION";

    /**
     * Copied from the connection at the start of each resolveLogonContext call. doIMOVault reads
     * it to decide whether the reflective https procedure runs.
     */
    private boolean isHttpsConnection = false;

    /**
     * Guard flag for the wait in the vault-screen branch of resolveLogonContext. notifyManager
     * sets it to true under the same monitor, so the waiting thread sees the change when it wakes.
     */
    private boolean mcimReady = false;

    /**
     * Kept from init. The on*Input and dialog methods cast it to Activity to reach the UI thread,
     * so those prompts need an Activity here.
     */
    private Context ctx;

    private LogonCore lgCore;

    // The Configuration Dialog Screen timeout is 15 minutes
    private int passcodeScreenTimeout = 15 * 60 * 1000;

    /**
     * The LogonContext currently in play. It is shared by the resolving thread, the timeout
     * runnable and the UI callbacks, and it is replaced by handleLogon, resolveLogonContext,
     * resolveLogout and registrationFinished.
     */
    private LogonContext lgCtx;

    private String appId;

    private LogonListener logonListener = null;

    /**
     * Handshake flag for the four input-prompt methods. Each one sets it to false before waiting,
     * so only an onPasswordGiven call made after the prompt was posted releases the waiting
     * thread.
     */
    private boolean userInputReceived = false;

    private LogonConnection logCon;

    /**
     * Cached pool that runs listener callbacks when forceAsync is set, so the callback does not
     * run on the thread that did the resolving.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Sent as the message with a successful onLogonFinished. registrationFinished also compares
     * the vault password against it, so an empty entry becomes a null password.
     */
    private static final String EMPTY = "";

    /**
     * Rebuilds lgCtx from the core on every call. init and setLogonView must come first, because
     * ctx, logonListener and logonView are all used here.
     */
    public void handleLogon() {
        lgCtx = getInstance().getLogonContext(ctx);

        // A logged-on user is reported as finished, and the view is not asked to resolve the
        // context.
        if (lgCtx.isUserLoggedOn()) {
            logonListener.onLogonFinished(EMPTY, true, lgCtx);
            return;
        }
        logonView.resolveLogonContext(lgCtx, this, ctx);
    }

    /**
     * Holder idiom: the JVM initialises SingletonHolder on the first getInstance call, so the
     * constructor runs once, and class initialisation rules make that thread-safe without locking.
     */
    private static class SingletonHolder {
        public static final LogonManager INSTANCE = new LogonManager();
    }

    public static LogonManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Registers this instance as the core listener, so that registrationFinished,
     * deregistrationFinished and the other core callbacks arrive here. The timeOutHandler field
     * initialiser runs during this construction, so it binds to the Looper of the thread that
     * first calls getInstance, and that thread needs one.
     */
    private LogonManager() {
        lgCore = LogonCore.getInstance();
        lgCore.setLogonCoreListener(this);
    }

    /**
     * Host name: dot separated labels of letters, digits and '-', where '-' is not allowed
     * as the first or last character of a label
     */
    private static final String REGEXP_SERVER_URL = "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$";
    /**
     * Any number from 1-65535
     */
    private static final String REGEXP_SERVER_PORT = "^([1-9]|[1-9][0-9]|[1-9][0-9][0-9]|[1-9][0-9][0-9][0-9]|[1-5][0-9][0-9][0-9][0-9]|6[0-4][0-9][0-9][0-9]|65[0-4][0-9][0-9]|655[0-2][0-9]|6553[0-5])$";

    /**
     * URL path suffix: optional leading slash, allowed path characters with optional
     * slashes, followed by an optional query part
     */
    private static final String REGEXP_URL_SUFFIX = "^[/]?([a-zA-Z0-9\\$;:@&\\-\\+!\\*'\\(\\),_=%\\.][/]?)+[\\?]?([a-zA-Z0-9\\$;:@&\\-\\+!\\*'\\(\\),_=%\\.])*";

    /**
     * supportedFields holds onboarding ui fields
     */
    private Map<String, LogonField> supFields = new HashMap<String, LogonField>();

    /**
     * Handle the time out when input passcode
     */
    private Handler timeOutHandler = new Handler();

    /**
     * Posted by registrationFinished with a delay of passcodeScreenTimeout (15 * 60 * 1000 =
     * 900000 ms), and removed once the vault has been created. When it fires, it marks the
     * connection as at logout, so the internal resolve deregisters. It then reports
     * PASSCODE_TIMEOUT, which errorStringMap turns into "Timeout has expired on App Passcode
     * input".
     */
    private Runnable timeOutRunnable = new Runnable() {

        public void run() {
            logCon = lgCtx.getLogonConnection();
            // The flag has to be set on the connection and the connection stored back before the
            // resolve, because internalResolveLogonContext reads isAtLogout from the context to
            // choose the deregistration branch.
            logCon.setAtLogout(true);
            lgCtx.setLogonConnection(logCon);
            try {
                internalResolveLogonContext(lgCtx);
            } catch (LogonManagerException e) {
                MAFLogger.e(LOG_TAG, "failed to resolve logon context!");
            }
            MAFLogger.i(LOG_TAG, "Calling onLogonFailed with timeout");
            // Runs even when the resolve above failed, so the listener always hears about the
            // timeout.
            onLogonFailed(lgCtx, ERROR_PASSCODE_TIMEOUT, new LogonManagerException(ERROR_PASSCODE_TIMEOUT,
                    "Timeout has expired on passcode input."));
        }
    };

    /**
     * Initialize all required fields
     * 
     * @throws LogonManagerException
     */

    public void init(LogonListener ll, Context context, String appId) throws LogonManagerException {

        // init may run more than once. Each call replaces the context, the listener and every
        // entry in supFields with fresh field objects.
        ctx = context;

        this.appId = appId;

        logonListener = ll;

        MAFLogger.i(LOG_TAG, "Initialization of input fields");

        // initialize fields for all possible communication types;

        supFields.put("SUP_SERVER_URL", new DefaultLogonField("SUP_SERVER_URL", true, REGEXP_SERVER_URL, 2048));

        // The three regex-backed fields are the server URL, the port and the URL suffix. The other
        // fields pass null as their pattern.
        supFields.put("ENDPOINTUSER", new DefaultLogonField("ENDPOINTUSER", true, null, 512));

        supFields.put("ENDPOINTPASSWORD", new DefaultLogonField("ENDPOINTPASSWORD", true, null, 255));
        
        supFields.put("AFARIAUSER", new DefaultLogonField("AFARIAUSER", false, null, 512));

        supFields.put("AFARIAPASSWORD", new DefaultLogonField("AFARIAPASSWORD", false, null, 255));

        supFields.put("USERNAME", new DefaultLogonField("USERNAME", false, null, 128));

        supFields.put("ACTIVATIONCODE", new DefaultLogonField("ACTIVATIONCODE", false, null, 10));
        
        supFields.put("GENERAL_VAULT_PASSWORD",
                new DefaultLogonField("GENERAL_VAULT_PASSWORD", false, null, 255));

        // REGEXP_SERVER_PORT accepts 1 to 65535 with no leading zero. For example, "8080" matches
        // the four-digit alternative, "65535" matches 6553[0-5], and "65536", "0" and "080" all
        // fail.
        supFields.put("SUP_SERVER_PORT", new DefaultLogonField("SUP_SERVER_PORT", true, REGEXP_SERVER_PORT, 5));

        supFields.put("SUP_SERVER_FARMID", new DefaultLogonField("SUP_SERVER_FARMID", false, null, 255));

        supFields.put("SECURITYCONFIG", new DefaultLogonField("SECURITYCONFIG", false, null, 255));

        supFields.put("URL_SUFFIX", new DefaultLogonField("URL_SUFFIX", false, REGEXP_URL_SUFFIX, 2048));

        supFields.put("MCIMPASSCODE", new DefaultLogonField("MCIMPASSCODE", false, null, 255));

        try {
            // The IMO channel is loaded by reflection. When its class is absent, the
            // ClassNotFoundException is logged only at info level and imoChannel stays null, so
            // onboarding goes on without that channel object.
            imoChannel = new IMOChannelReflection();

        } catch (ClassNotFoundException e) {
            MAFLogger.i(LOG_TAG, e.getLocalizedMessage() + " library is missing.");

        } catch (InstantiationException e) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        }
        // The core is initialised last, after the field map is filled, because
        // getLogonContextFromCore writes into those entries.
        lgCore.init(context, appId);
    }

    /**
     * A core failure becomes a LogonManagerException with the ERROR_UNLOCK_VAULT code, which
     * errorStringMap has no entry for.
     */
    public void lockVault() throws LogonManagerException {
        try {
            lgCore.lockStore();
        } catch (LogonCoreException e) {
            throw new LogonManagerException(ERROR_UNLOCK_VAULT, "Vault couldn't be locked!", e);
        }
    }

    /**
     * Writes the flag to the private MAF_PREFERENCE_FILE with commit(), so the value is on disk
     * before the method returns.
     */
    public void setPasscodeState(boolean passcodeState) {
        Editor pEditor = ctx.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE).edit();
        pEditor.putBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), passcodeState);
        pEditor.commit();
    }

    /**
     * Defaults to true. When the key is absent it also stores that true, so later reads and other
     * components find the key. For example, the first call after a fresh install returns true and
     * writes true.
     */
    public boolean getPasscodeState() {
        boolean pState = true;

        SharedPreferences prefs = ctx.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);

        if (prefs.contains(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString())) {
            pState = prefs.getBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), true);
        } else {
            Editor pEditor = prefs.edit();
            pEditor.putBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), pState);
            pEditor.commit();
        }

        return pState;
    }

    /**
     * Resolves the LogonContext states and requests user inputs. <br>
     * The state machine differs for each supUserName input fields feature which is detected
     * by application at runtime. <br>
     * The result of the resolving process is returned by
     * LogonContextListener.onLoginFinished() or LogonContextListener.onLoginFailed().
     *
     * @param logonContext
     * @param logonContextListener
     */
    public void resolveLogonContextAsync(LogonContext logonContext, LogonContextListener logonContextListener) {
        // forceAsync is true here, so the listener callbacks go to threadPool. The resolving
        // itself still runs on the caller's thread and may block there while it waits for user
        // input.
        resolveLogonContext(logonContext, logonContextListener, true);
    }

    /**
     * Resolves the LogonContext states and requests user inputs. <br>
     * The state machine differs for each supUserName input fields feature which is
     * detected by application at runtime. <br>
     * The result of the resolving process is returned by
     * LogonContextListener.onLoginFinished() or LogonContextListener.onLoginFailed().
     *
     * @param logonContext
     * @param logonContextListener
     * @param forceAsync determines when the given callback should be called using a
     *            background
     *            thread.
     */
    private void resolveLogonContext(final LogonContext logonContext,
            final LogonContextListener logonContextListener, boolean forceAsync) {

        MAFLogger.i(LOG_TAG, "Start onboarding process");

        // Null arguments throw straight away on the calling thread, not through the listener.
        if (logonContext == null) {
            throw new IllegalArgumentException("LogonContext must not be null");
        }
        if (logonContextListener == null) {
            throw new IllegalArgumentException("LogonContextListener must not be null");
        }

        // The connection must be non-null, since it is dereferenced before the try block.
        isHttpsConnection = logonContext.getLogonConnection().isHttps();

        try {
            lgCtx = logonContext;
            // Retrieve the latest app context for each OnboardingManager API call
            lgCtx.setApplicationContext(ctx);
            MAFLogger.i(LOG_TAG, "internal resolve started");

            // This may block for a long time: the registration branch waits for the UI prompts,
            // and a registration started here reports its result later through
            // registrationFinished, not through this method.
            internalResolveLogonContext(logonContext);

            // After a logout resolve, the caller receives a new context built from the core with
            // the logout connection, and the call is reported as canceled, not as finished.
            if (logonContext.getLogonConnection().isAtLogout()) {
                // update logon context
                final LogonContext emptyLogonContext = getLogonContext(null);
                emptyLogonContext.setLogonConnection(LogonConnection.getInstanceOnLogout());
                // call canceled here making it visible by upper layer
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

            } else if (logonContext.getLogonConnection().isAtVaultScreen()) {

                // The SSO pin counts as expired when the core reports mcimInvalidPin for it.
                boolean ssoExpired = MCIMStatus.mcimInvalidPin.equals(LogonCore.getInstance()
                        .getLogonContext().getMCIMState());

                // The full MCIM flow is needed when the ClientHub library is present and
                // available, no SSO pin is cached yet, and the user has not chosen mcimSkipped.
                boolean mcimInstalled = (ClientHubAccessHelper.getInstance().isLibrary() && ClientHub
                        .getInstance().isAvailable())
                        && lgCore.getLogonContext().getSSOPin() == null
                        && !MCIMStatus.mcimSkipped.equals(lgCore.getLogonContext().getMCIMState());

                if (mcimInstalled
                        || (ssoExpired && !MCIMStatus.mcimSkipped.equals(lgCore.getLogonContext()
                                .getMCIMState()))) {
                    /*
                     * SSO expired or MCIM initially installed, so go through the
                     * whole
                     * MCIM flow
                     */

                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The callback runs on a pool thread, so this thread can go on into
                            // the wait below. When the listener is this manager, onSSOPinExpired
                            // shows the SSO passcode dialog on the UI thread.
                            logonContextListener.onSSOPinExpired();
                        }
                    });

                    // Blocks until notifyManager sets mcimReady. The flag is reset inside the lock
                    // first, so an earlier notification cannot release this wait. An interrupt is
                    // logged and the thread waits again.
                    synchronized (this) {

                        mcimReady = false;
                        while (mcimReady == false) {
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                MAFLogger.e(LOG_TAG, "Manager is interrupted!");
                            }

                        }

                    }

                    // Stores the MCIM state the core reports after the dialog, so it survives a
                    // restart.
                    SharedPreferences prefs = ctx.getSharedPreferences("MAF_PREFERENCE_FILE",
                            Context.MODE_PRIVATE);
                    Editor pEditor = prefs.edit();
                    pEditor.putString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS.toString(),
                            lgCore.getLogonContext().getMCIMState().toString());
                    pEditor.commit();

                    MCIMStatus status = lgCore.getLogonContext().getMCIMState();

                    // The valid, provisioned and provisioned-logon-data states go on to finish. An
                    // invalid pin fails. For any other state, the dialog's cancel and forgot flags
                    // pick the error code, and only mcimSkipped carries on, after telling the core
                    // to skip the passcode.
                    if (MCIMStatus.mcimValidPin.equals(status)
                            || MCIMStatus.mcimProvisionComplete.equals(status)
                            || MCIMStatus.mcimProvisionedLogonData.equals(status)) {

                        MAFLogger.i(LOG_TAG, "MCIM pin is correct");

                    } else if (MCIMStatus.mcimInvalidPin.equals(status)) {
                        throw new LogonManagerException(ERROR_INVALID_SSO_PASSCODE, "invalid pin");

                    } else {
                        if (SSOPasscodeEntryDialog.isCanceled()) {
                            throw new LogonManagerException(ERROR_SSO_PASS_USER_CANCELLED_OPERATION,
                                    "user canceled operation");
                        }

                        if (!MCIMStatus.mcimSkipped.equals(status)) {

                            if (SSOPasscodeEntryDialog.isForgot()) {
                                throw new LogonManagerException(ERROR_SSO_PASS_USER_FORGOT, "user forgot sso pin");
                            }

                            throw new LogonManagerException(ERROR_SSO_PASS_UNEXPECTED, "unexpected error");
                        } else {
                            lgCore.skipSSOPasscode();
                        }
                    }

                }

                // onLogonFinished is sent only from this vault-screen branch. A context that is
                // neither at logout nor at the vault screen gets no callback from this method.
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
            // We have a problem with the vault password provided by the
            // user -> notify application
            MAFLogger.e(LOG_TAG, "Vault password error", e);
            // The vault exception's message is used as the error code. onLogonFailed then looks it
            // up, and without a match the general message is shown.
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
            // the communication attempt failed. Notifying the application.
            String msg = "Calling onLogonFailed, ";
            if (e != null) {
                msg += e.getMessage();
                if (e.getCause() != null) {
                    msg += ", " + e.getCause().getMessage();
                }

            }

            // The log line adds the cause's message when there is one, while the listener gets the
            // exception's own error code.
            MAFLogger.i(LOG_TAG, msg);
            if (forceAsync) {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        logonContextListener.onLogonFailed(logonContext, e.getErrorCode(), e);
                    }
                });
            } else {
                logonContextListener.onLogonFailed(logonContext, e.getErrorCode(), e);

            }
        } catch (final LogonCoreException lce) {
            // A LogonCoreException is logged and reported to the listener as a failed logon.
            MAFLogger.e(LOG_TAG, "failed to validate SSO Pincode from MCIM!");
            // Any core failure is reported as ERROR_SSO_PASS_UNEXPECTED. That code has no
            // errorStringMap entry, so the listener ends up with "Registration failed".
            if (forceAsync) {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        logonContextListener.onLogonFailed(logonContext, ERROR_SSO_PASS_UNEXPECTED, lce);
                    }
                });
            } else {
                logonContextListener.onLogonFailed(logonContext, ERROR_SSO_PASS_UNEXPECTED, lce);
            }
        }
    }

    /**
     * This method performs the logout process. If any application secure credentials
     * are specified, they are cleared, certificate is deleted if any, the vault is removed
     * and de-registration of the application and user is performed.
     *
     * @throws LogonManagerException
     */
    public void resolveLogout() throws LogonManagerException {
        // With no context kept yet, for example after a restart, the context is rebuilt from the
        // core so that deregistration can still run.
        if (lgCtx == null) {
            lgCtx = getLogonContextFromCore(ctx);
        }

        if (lgCtx != null && lgCtx.getLogonConnection() != null) {
            // call internal resolve to deregister the user from provider
            lgCtx.getLogonConnection().setAtLogout(true);
            // With the logout flag set, the internal resolve goes to its deregister branch. This
            // runs before the store is removed.
            internalResolveLogonContext(lgCtx);
        }

        // now it is safe to remove the vault
        try {
            // A certificate deletion error is only logged, but a store removal failure stops the
            // logout with ERROR_REMOVE_VAULT, and in that case the flags below are not reset.
            lgCore.removeStore();
            if (certProv != null) {
                certProv.deleteStoredCertificate();
            }
        } catch (LogonCoreException e) {
            throw new LogonManagerException(ERROR_REMOVE_VAULT, "Vault couldn't be removed!", e);
        } catch (CertificateProviderException e) {
            // just print an error
            MAFLogger.e(LOG_TAG, "delete stored certificate error!", e);
        }

        // remove all cookies from the current application
        if (lgCtx != null) {
            // CookieSyncManager.createInstance is called before CookieManager is used, as older
            // WebView versions require, and every cookie of the app is then removed.
            CookieSyncManager.createInstance(lgCtx.getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }

        // The logout, vault-screen and passcode flags are reset only at the end, so a logout that
        // fails part way leaves the connection still marked as at logout.
        if (lgCtx != null && lgCtx.getLogonConnection() != null) {
            /*
             * reset the 'is at logout' state as last step when logout is executed
             * otherwise the method will not work after next restart of the
             * application
             */
            lgCtx.getLogonConnection().setAtLogout(false);
            lgCtx.getLogonConnection().setAtVaultScreen(false);
            lgCtx.getLogonConnection().setAtPasscodeInput(false);
        }
    }

    /**
     * Stays null when init could not construct the reflective IMO channel.
     */
    private IMOChannelReflection imoChannel;

    /**
     * Handles the onboarding where the communication channel is IMO
     *
     * @param logonContext
     * @throws LogonManagerException
     */
    private void doIMOVault(LogonContext logonContext) throws LogonManagerException {

        MAFLogger.i(LOG_TAG, "Unlock DataVault process started");
        // Validates the vault password field first. A missing field throws
        // ERROR_UNDEFINED_UI_FIELD and an invalid one throws ERROR_IN_LOGON_FIELDS, both before
        // any unlock attempt.
        checkFieldValues(logonContext, "GENERAL_VAULT_PASSWORD");
        try {
            final String pwd = logonContext.getLogonField("GENERAL_VAULT_PASSWORD").getStrValue();
            lgCore.unlockStore(pwd);
            MAFLogger.i(LOG_TAG, "DataVault successfully unlocked");
        } catch (LogonCoreException lex) {
            MAFLogger.e(LOG_TAG, lex.getMessage(), lex);
            // When the store still exists, the unlock failed because of the password. When the
            // store is gone, the IMO user is deleted and the flow carries on to the https step and
            // client start without throwing.
            if (lgCore.isStoreAvailable()) {
                throw new LogonManagerException(ERROR_INVALID_VAULT_PASSWORD, "Invalid vault password", lex);
            } else {
                try {
                    imoChannel.deleteIMOUser();
                } catch (IllegalArgumentException e) {
                    MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
                }
            }
        }

        if (isHttpsConnection) {
            try {
                // Only done for HTTPS connections. An IllegalArgumentException from the reflective
                // call is logged and the client is started anyway.
                imoChannel.httpsProcedure(this);
            } catch (IllegalArgumentException e) {
                MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
            }
        }
        try {
            // The reflective start's exceptions are all logged and swallowed, so this method
            // returns normally even when the client did not start.
            imoChannel.startClient();
        } catch (IllegalArgumentException e) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Handles the onboarding where the communication channel is REST
     *
     * @param logonContext
     * @throws LogonManagerException
     */
    private void doRESTVault(LogonContext logonContext) throws LogonManagerException {

        MAFLogger.i(LOG_TAG, "Unlock DataVault process started");
        checkFieldValues(logonContext, "GENERAL_VAULT_PASSWORD");
        try {
            final String pwd = logonContext.getLogonField("GENERAL_VAULT_PASSWORD").getStrValue();

            // The passcode state decides whether the typed password is used at all.
            boolean pState = logonContext.getPasscodeState();

            // unlock with no password depending on selection
            // check
            String tmpStr = pwd;

            // inverse logic -> the password is used as key
            // when state is true
            if (pState == false) {
                // When the passcode is turned off, the store is unlocked with null whatever was
                // typed. For example, with state false and input "abc", unlockStore receives null.
                tmpStr = null;
            }

            lgCore.unlockStore(tmpStr);

            MAFLogger.i(LOG_TAG, "DataVault successfully unlocked");

        } catch (LogonCoreException lex) {
            MAFLogger.e(LOG_TAG, lex.getMessage(), lex);
            // When the failure removed the store, the context is switched to logout and resolved,
            // which deregisters so onboarding starts over. ERROR_INVALID_VAULT_PASSWORD is still
            // thrown afterwards.
            if (!lgCore.isStoreAvailable()) {
                // vault has been deleted. start the
                // onboarding from the beginning
                logonContext.getLogonConnection().setAtLogout(true);
                internalResolveLogonContext(logonContext);
            }
            throw new LogonManagerException(ERROR_INVALID_VAULT_PASSWORD, "Invalid vault password", lex);
        }
    }

    /**
     * Handles the onboarding where the communication channel is none ( maybe offline
     * scenario)
     *
     * @param logonContext
     * @throws LogonManagerException
     */
    private void doVault(LogonContext logonContext) throws LogonManagerException {
        MAFLogger.i(LOG_TAG, "Unlock DataVault process started");
        checkFieldValues(logonContext, "GENERAL_VAULT_PASSWORD");
        try {
            final String pwd = logonContext.getLogonField("GENERAL_VAULT_PASSWORD").getStrValue();

            lgCore.unlockStore(pwd);

            MAFLogger.i(LOG_TAG, "DataVault successfully unlocked");

        } catch (LogonCoreException lex) {
            MAFLogger.e(LOG_TAG, lex.getMessage(), lex);
            // Both branches use ERROR_INVALID_VAULT_PASSWORD. Only the message tells a wrong
            // password apart from a store that no longer exists.
            if (lgCore.isStoreAvailable()) {
                throw new LogonManagerException(ERROR_INVALID_VAULT_PASSWORD, "Invalid vault password", lex);
            } else {
                throw new LogonManagerException(ERROR_INVALID_VAULT_PASSWORD, "Vault has been deleted.", lex);
            }
        }
    }

    /**
     * Validates the content of provided fields
     */
    private void checkFieldValues(LogonContext logonContext, String... fieldIds) throws LogonManagerException {
        boolean hasErrors = false;
        // Takes any number of field ids and checks them in order.
        for (String fieldId : fieldIds) {
            LogonField field = logonContext.getLogonField(fieldId);
            // An unknown id aborts at once, before the remaining ids are looked at.
            if (field == null) {
                throw new LogonManagerException(ERROR_UNDEFINED_UI_FIELD, "Unknown field: " + fieldId);
            }
            // only validate the field if it not already valid.
            // This maybe the case
            // if the input field is only typed in once and a re-type
            // field is also existing
            if (!field.getValidationState().equals(LogonField.ValidationStateEnum.VALID)) {
                // Fields already marked VALID are skipped. Because of the short-circuit ||, once
                // one validateField call has returned true, the later fields are not validated in
                // this pass.
                hasErrors = hasErrors || field.validateField();
            }
        }
        if (hasErrors) {
            throw new LogonManagerException(ERROR_IN_LOGON_FIELDS, "At least one of the input fields contains invalid data");
        }
    }

    // the certificate provider used to retrieve the certificate
    private static CertificateProvider certProv;

    /*
     * All the methods for dealing with different states
     */
    private void internalResolveLogonContext(LogonContext logonContext) throws LogonManagerException {

        // The two connection flags and the core's registration state pick the branch. Registration
        // needs not-registered and not-logout, the vault branch needs the vault screen and
        // not-logout, and logout always deregisters. A registered context with neither flag set
        // does nothing.
        boolean isLogout = logonContext.getLogonConnection().isAtLogout();
        boolean isDVScreen = logonContext.getLogonConnection().isAtVaultScreen();
        boolean isUserRegistered = lgCore.isRegistered();

        Channel channel = logonContext.getLogonConnection().getChannel();

        if (!isUserRegistered && !isLogout) {
            // if not registered proceed with registration

            // first, make sure vault is delete (deregistration)
            try {
                // Before registering, any existing store and stored certificate are removed, so
                // the new registration starts from an empty vault.
                lgCore.removeStore();
                if (certProv != null) {
                    certProv.deleteStoredCertificate();
                }
            } catch (LogonCoreException e) {
                throw new LogonManagerException(ERROR_REMOVE_VAULT, "Vault couldn't be removed!", e);
            } catch (CertificateProviderException e) {
                // just print an error.
                MAFLogger.e(LOG_TAG, "delete stored certificate error!", e);
            }

            // Reads the MCIMPASSCODE field without a null check, so every context passed here must
            // contain it.
            String pin = logonContext.getLogonField("MCIMPASSCODE").getStrValue();

            // The MCIM path is taken unless the user chose mcimSkipped. A null or empty pin
            // reports ERROR_INVALID_SSO_PASSCODE, sets mcimNoPin and returns without registering.
            if (logonContext.getLogonConnection().isMcim()
                    && logonContext.getMCIMState() != MCIMStatus.mcimSkipped) {

                if (pin != null && pin.length() > 0) {
                    try {
                        lgCore.setSSOPasscode(pin.toString());
                    } catch (LogonCoreException e) {
                        MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
                    }
                } else {
                    onLogonFailed(logonContext, ERROR_INVALID_SSO_PASSCODE, new LogonManagerException(
                            ERROR_INVALID_SSO_PASSCODE, "SSO Passcode null or empty"));
                    logonContext.setMCIMState(MCIMStatus.mcimNoPin);
                    return;
                }

                // Rebuilds the context from the core after the pin was handed over, so the MCIM
                // state checked below is the core's result. Only the local reference changes, and
                // the caller keeps its own context object.
                logonContext = getLogonContextFromCore(ctx);

                // Provisioned logon data with the certificate policy gets its certificate from the
                // registered provider. Without a provider, the installed package is checked and
                // the user is prompted, or the flow stops with ERROR_AFARIA_CLIENT_NOT_AVAILABLE.
                if (logonContext.getMCIMState() == MCIMStatus.mcimProvisionedLogonData) {

                    UserCreationPolicy ucPolicy = logonContext.getLogonConnection().getUserCreationPolicy();

                    if (LogonCore.UserCreationPolicy.certificate.equals(ucPolicy)) {

                        if (certProv != null) {
                            MyCertificateProviderListener callback = new MyCertificateProviderListener(ctx);

                            // The callback's monitor is held while getCertificate is called. A
                            // provider answering on another thread blocks in the callback's
                            // synchronized block until wait() releases the monitor, so the notify
                            // cannot be lost. A provider answering on this thread re-enters the
                            // monitor and sets isNotified before the loop starts.
                            synchronized (callback) {
                                certProv.getCertificate(callback);

                                while (callback.isNotified() == false) {

                                    try {
                                        callback.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (callback.isSuccess()) {
                                // continue
                            } else {
                                // The int code is turned into text. For example, 5 becomes "5",
                                // which onLogonFailed parses and looks up in errorIntMap, falling
                                // back to the general message.
                                int eCode = callback.getErrorCode();
                                String eMsg = callback.getErrorMsg();
                                throw new LogonManagerException(String.valueOf(eCode), eMsg);
                            }
                        } else {
                            if (isAfariaAvailable()) {
                                // follow the normal process
                                onAfariaCredentialsInput();
                            } else {
                                // stop the process -- bcz no
                                // afaria client
                                throw new LogonManagerException(ERROR_AFARIA_CLIENT_NOT_AVAILABLE,
                                        "Afaria is not available");

                            }

                        }

                    } else {
                        // Any other user creation policy only asks for credentials before
                        // registering.
                        onIsCredentialsInput();
                    }

                } else if (logonContext.getMCIMState() == MCIMStatus.mcimProvisionUnexpectedError
                        || logonContext.getMCIMState() == MCIMStatus.mcimProvisionedCredentials
                        || logonContext.getMCIMState() == MCIMStatus.mcimNoInformation) {

                    // there is an unexpected error. Continue
                    // plus we need to get the credentials

                    onIsDataAndCredentialsInput();

                } else if (logonContext.getMCIMState() == MCIMStatus.mcimInvalidPin) {
                    // On an invalid pin, the failure is reported and mcimNoPin set, so
                    // registration is not attempted in this call.
                    onLogonFailed(logonContext, ERROR_INVALID_SSO_PASSCODE, new LogonManagerException(
                            ERROR_INVALID_SSO_PASSCODE, "Invalid SSO Passcode"));

                    logonContext.setMCIMState(MCIMStatus.mcimNoPin);
                    return;
                }

            } else {

                // for native application w/o
                // connection to Afaria
                // -- continue
                AfariaStatus aState = logonContext.getAfariaState();

                // Repeats while the state reported by the core asks for credentials. Each pass
                // pushes the AFARIAUSER and AFARIAPASSWORD values from the lgCtx field to the core
                // and reads back the new state. When the state never asked for credentials, the
                // loop is skipped and registration uses the current fields.
                while (AfariaStatus.kAfariaStatusCredentialsNeeded.equals(aState)) {
                    // provide credentials
                    char[] aUser = lgCtx.getLogonField("AFARIAUSER").getCharValue();
                    char[] aPwd = lgCtx.getLogonField("AFARIAPASSWORD").getCharValue();

                    // set credentials to core context
                    lgCore.setAfariaCredentials(String.valueOf(aUser), String.valueOf(aPwd));
                    // get afaria status
                    aState = LogonCore.getInstance().getLogonContext().getAfariaState();

                    logonContext = getLogonContextFromCore(ctx);

                    // Reacts to the refreshed state. The credentials-needed case prompts again,
                    // and the loop then retries with the new entries. Every other case ends the
                    // loop after its prompt or certificate fetch.
                    switch (aState) {
                        // Afaria not provisioned w/ backend
                        // connection - get data and
                        // credentials
                    case kAfariaStatusProvisionDataNotAvailable:
                        onIsDataAndCredentialsInput();
                        break;

                    // Afaria provisioned with backend
                    // connection available - get data and
                    // credentials
                    case kAfariaStatusProvisionComplete:
                        UserCreationPolicy uPolicy = logonContext.getLogonConnection()
                                .getUserCreationPolicy();

                        if (LogonCore.UserCreationPolicy.certificate.equals(uPolicy)) {
                            // With the certificate policy but no provider registered, nothing is
                            // fetched here and registration goes ahead.
                            if (certProv != null) {
                                MyCertificateProviderListener callback = new MyCertificateProviderListener(
                                        ctx);
                                synchronized (callback) {
                                    certProv.getCertificate(callback);

                                    while (callback.isNotified() == false) {
                                        try {
                                            callback.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                if (callback.isSuccess() == true) {
                                    // continue
                                } else {
                                    int eCode = callback.getErrorCode();
                                    String eMsg = callback.getErrorMsg();
                                    throw new LogonManagerException(String.valueOf(eCode), eMsg);
                                }
                            }

                        } else {
                            onIsCredentialsInput();
                        }
                        break;

                    case kAfariaStatusCredentialsNeeded:
                        onAfariaCredentialsInput();
                        break;
                    default:
                        onIsDataAndCredentialsInput();
                        break;
                    }
                }
            }
            // now it is safe proceed with registration
            /*
             * This is the place where all the provisioned data fields are set
             * and user registration in remote can be performed
             */
            lgCore.register(getCoreFromLogonContext(logonContext));

        } else if (isDVScreen && !isLogout) {

            // The Channel initialization
            // Rest and IMO calling doVault
            switch (channel) {
            // IMO and REST have their own unlock rules. Any other channel uses the plain unlock.
            case IMO:
                doIMOVault(logonContext);
                break;
            case REST:
                doRESTVault(logonContext);
                break;
            default:
                doVault(logonContext);
            }
            // The password and credential fields are cleared only after a successful unlock. If
            // the unlock throws, they keep their values.
            logonContext.clearLogonField("GENERAL_VAULT_PASSWORD");
            logonContext.clearLogonField("ENDPOINTUSER");
            logonContext.clearLogonField("ENDPOINTPASSWORD");
            logonContext.clearLogonField("AFARIAUSER");
            logonContext.clearLogonField("AFARIAPASSWORD");
        } else if (isLogout) {
            // Completion of the deregistration comes back from the core through
            // deregistrationFinished.
            lgCore.deregister();
        }
    }

    /**
     * Availability means the package manager can resolve the named package. NameNotFoundException
     * means it is not installed and gives false.
     */
    private boolean isAfariaAvailable() {
        String afariaPackageName = "com.Android.Afaria";

        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(afariaPackageName, PackageManager.GET_META_DATA);
            return true;

        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false when the new and confirm values differ. A null newPass skips that check. For
     * example, new "a" with confirm "b" fails at once. If the store is closed, it is first
     * unlocked with oldPass, and it must really be open afterwards.
     */
    public boolean setVaultPassword(String newPass, String oldPass, String confPass,
            LogonContextListener logonListener) {
        if (newPass != null && !newPass.equals(confPass)) {
            return false;
        } else {

            LogonCore lgCore = LogonCore.getInstance();

            // open store if not opened yet
            if (!lgCore.isStoreOpen()) {

                try {
                    lgCore.unlockStore(oldPass);
                } catch (LogonCoreException e) {
                    return false;
                }

                if (!lgCore.isStoreOpen()) {
                    return false;
                }
            }

            // Reads the passcode state from lgCtx, so a context must already have been resolved or
            // rebuilt before this call.
            boolean isPwdOn = lgCtx.getPasscodeState();
            boolean ret = false;

            try {
                lgCore.changeApplicationPassword(oldPass, newPass, isPwdOn);

                ret = true;
            } catch (LogonCoreException e) {
                ret = false;
            }

            return ret;

        }
    }

    /**
     * Stores a string under the key's name in the same private preference file the passcode state
     * uses.
     */
    public void setLogonSharedPreference(Context context, SharedPreferenceKeys key, String value) {
        Editor preferenceEditor = context.getSharedPreferences("MAF_PREFERENCE_FILE",
                Context.MODE_PRIVATE).edit();
        preferenceEditor.putString(key.toString(), value);
        preferenceEditor.commit();
    }

    /**
     * Returns the literal "defvalue" when the key was never stored.
     */
    public String getLogonSharedPreference(Context context, SharedPreferenceKeys key) {
        SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE",
                Context.MODE_PRIVATE);

        return preferences.getString(key.toString(), "defvalue");
    }

    public boolean getHttpsConnection() {
        return isHttpsConnection;
    }

    public void setHttpsConnection(boolean httpsConnection) {
        isHttpsConnection = httpsConnection;
    }

    /**
     * Carries a separate error code next to the message. onLogonFailed keys its message lookup on
     * that code.
     */
    public static class LogonManagerException extends Exception {

        private static final long serialVersionUID = -2239070213732599113L;

        private final String errorCode;

        public String getErrorCode() {
            return errorCode;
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
     * The parameter shadows the ctx field, so the returned context carries the Context passed in.
     */
    public LogonContext getLogonContext(Context ctx) {
        return getLogonContextFromCore(ctx);
    }

    /**
     * Builds a new LogonContext around the shared supFields map. Every context built here holds
     * the same LogonField objects, so these writes also change fields seen by any earlier context.
     * Backend and second-credential values are copied only when both user and password are
     * non-null.
     */
    private LogonContext getLogonContextFromCore(Context ctx) {
        LogonCoreContext lgcCtx = lgCore.getLogonContext();

        LogonConnection logonConnection = new LogonConnection(lgcCtx.getChannel(), lgcCtx.getDVType(),
                lgcCtx.getUserCreationPolicy(), lgcCtx.isMCIM(), lgcCtx.isAfaria(), lgcCtx.isHttps());
        try {

            if (lgcCtx.getBackendUser() != null && lgcCtx.getBackendPassword() != null) {

                supFields.get("ENDPOINTPASSWORD").setValue(lgcCtx.getBackendPassword());
                supFields.get("ENDPOINTUSER").setValue(lgcCtx.getBackendUser());
            }

            if (lgcCtx.getAfariaUser() != null && lgcCtx.getAfariaPassword() != null) {
                supFields.get("AFARIAUSER").setValue(String.valueOf(lgcCtx.getAfariaUser()));
                supFields.get("AFARIAPASSWORD").setValue(String.valueOf(lgcCtx.getAfariaPassword()));
            }

        } catch (LogonCoreException e) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        }

        supFields.get("USERNAME").setValue(lgcCtx.getSupUserName());
        supFields.get("ACTIVATIONCODE").setValue(lgcCtx.getSupPassword());

        supFields.get("SUP_SERVER_URL").setValue(lgcCtx.getHost());

        // getPort() must not return null, because toString is called on it directly.
        supFields.get("SUP_SERVER_PORT").setValue(lgcCtx.getPort().toString());
        supFields.get("SUP_SERVER_FARMID").setValue(lgcCtx.getFarmId());
        supFields.get("SECURITYCONFIG").setValue(lgcCtx.getSecurtityConfig());
        supFields.get("URL_SUFFIX").setValue(lgcCtx.getResourcePath());

        LogonContext lgCtx = new LogonContext(logonConnection, supFields);

        lgCtx.setMCIMState(lgcCtx.getMCIMState());

        lgCtx.setAfariaState(lgcCtx.getAfariaState());

        lgCtx.setRegistered(lgcCtx.isRegistered());

        lgCtx.setApplicationContext(ctx);

        lgCtx.setPwdPolicyWritable(lgcCtx.isVaultTimeoutWritable());

        lgCtx.setLastException(lgcCtx.getLastException());

        return lgCtx;
    }

    private LogonCoreContext getCoreFromLogonContext(LogonContext lgCtx) {
        // Writes into the core's own context object and returns that same object, so the core sees
        // the values even before register is called.
        LogonCoreContext lgCoreCtxt = lgCore.getLogonContext();

        lgCoreCtxt.setMCIM(lgCtx.getLogonConnection().isMcim());

        lgCoreCtxt.setMCIMState(lgCtx.getMCIMState());

        lgCoreCtxt.setAfaria(lgCtx.getLogonConnection().isAfaria());

        lgCoreCtxt.setAfariaState(lgCtx.getAfariaState());

        lgCoreCtxt.setAppId(appId);

        lgCoreCtxt.setUserCreationPolicy(lgCtx.getLogonConnection().getUserCreationPolicy());

        lgCoreCtxt.setChannel(lgCtx.getLogonConnection().getChannel());
        lgCoreCtxt.setDVType(lgCtx.getLogonConnection().getDvType());

        // Value of the SUP_SERVER_FARMID field is set to the MAF Core
        lgCoreCtxt.setFarmId(lgCtx.getLogonField("SUP_SERVER_FARMID").getStrValue());
        // Value of the SUP_SERVER_URL field is set as host to the MAF Core
        lgCoreCtxt.setHost(lgCtx.getLogonField("SUP_SERVER_URL").getStrValue());

        lgCoreCtxt.setHttps(lgCtx.getLogonConnection().isHttps());

        // Value of the SUP_SERVER_PORT field is set to the MAF Core
        lgCoreCtxt.setPort(lgCtx.getLogonField("SUP_SERVER_PORT").getIntValue());

        lgCoreCtxt.setRegistered(lgCtx.isRegistered());

        lgCoreCtxt.setResourcePath(lgCtx.getUrlSuffix());

        lgCoreCtxt.setSecureStoreOpen(lgCtx.isUserLoggedOn());

        lgCoreCtxt.setLastException(lgCtx.getLastException());

        lgCoreCtxt.setSecurtityConfig(lgCtx.getLogonField("SECURITYCONFIG").getStrValue());

        lgCoreCtxt.setSupPassword(lgCtx.getLogonField("ACTIVATIONCODE").getStrValue());

        lgCoreCtxt.setSupUserName(lgCtx.getLogonField("USERNAME").getStrValue());

        try {
            lgCoreCtxt.setBackendUser(lgCtx.getLogonField("ENDPOINTUSER").getStrValue());
            lgCoreCtxt.setBackendPassword(lgCtx.getLogonField("ENDPOINTPASSWORD").getStrValue());

            lgCoreCtxt.setAfariaUser(lgCtx.getLogonField("AFARIAUSER").getCharValue());
            lgCoreCtxt.setAfariaPassword(lgCtx.getLogonField("AFARIAPASSWORD").getCharValue());
        } catch (LogonCoreException e) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        }

        return lgCoreCtxt;
    }

    /**
     * Called when the registration has finished; on success the vault is created with
     * the passcode given by the user
     *
     * @param success
     * @param message
     * @param errorCode
     * @param policy
     */
    public void registrationFinished(boolean success, String message, int errorCode, DataVault.DVPasswordPolicy policy) {

        // The context is rebuilt from the core, so the rest of this flow works on the values the
        // core now holds.
        lgCtx = getLogonContextFromCore(ctx);
        // pass this information back to upper layers
        if (success) {
            MAFLogger.i(LOG_TAG, "Calling onLogonFinished with " + message + ", " + errorCode);

            // The passcode timeout starts before the prompt, so a user who never answers is logged
            // out by timeOutRunnable.
            timeOutHandler.postDelayed(timeOutRunnable, passcodeScreenTimeout);

            // With the alwaysoff vault type, no passcode screen is shown and the loop below uses
            // whatever the password field holds.
            if (DVType.alwaysoff.equals(lgCtx.getLogonConnection().getDvType())) {
                // no password required
            } else {
                onIsPasswordInput();
            }

            // The loop repeats until a store has been built. Each pass removes any store, creates
            // one with the password (an empty string becomes null), applies the policy with a lock
            // timeout of 0, and checks the password by locking and unlocking before the
            // registration is persisted.
            lgCtx.getLogonConnection().setAtPasscodeInput(true);
            lgCtx.getLogonConnection().setAtVaultScreen(true);
            while (lgCtx.getLogonConnection().isAtPasscodeInput()) {
                LogonCore lgCore = LogonCore.getInstance();

                try {

                    lgCore.removeStore();

                    String pwd = lgCtx.getLogonField("GENERAL_VAULT_PASSWORD").getStrValue();

                    if (EMPTY.equals(pwd)) {
                        pwd = null;
                    }

                    boolean isPwdOn = lgCtx.getPasscodeState();

                    lgCore.createStore(pwd, isPwdOn);

                    lgCore.unlockStore(pwd);

                    lgCtx.setPwdPolicy(policy);

                    policy.setLockTimeout(0);

                    lgCore.setSecureStorePasswordPolicy(policy);

                    lgCore.lockStore();

                    lgCore.unlockStore(pwd);

                    lgCore.persistRegistration();

                    lgCtx.getLogonConnection().setAtPasscodeInput(false);

                    // Success cancels the passcode timeout. Without this, timeOutRunnable would
                    // later log the user out.
                    timeOutHandler.removeCallbacks(timeOutRunnable);

                    // reset last exception key in logon context, so that the
                    // view
                    // doesn't interpret it as PolicyViolation later.
                    lgCtx.setLastException("");
                    onLogonFinished(lgCtx);

                } catch (LogonCoreException e) {

                    // The core's error code is recorded and a toast is shown. The user is then
                    // prompted again, and the isAtPasscodeInput flag stays true so the loop
                    // retries.
                    lgCore.getLogonContext().setLastException(e.getErrorCode());

                    onPolicyViolation();

                    MAFLogger.w(LOG_TAG, "Password policy has been violated!");

                    onIsPasswordInput();
                } finally {
                    // Runs after every attempt, successful or not, so the backend and
                    // second-credential values do not stay in the shared fields.
                    supFields.get("ENDPOINTPASSWORD").setValue("");
                    supFields.get("ENDPOINTUSER").setValue("");
                    supFields.get("AFARIAUSER").setValue("");
                    supFields.get("AFARIAPASSWORD").setValue("");

                }

            }
        } else {
            MAFLogger.i(LOG_TAG, "Calling onLogonFailed with message: <" + message + ">, " + errorCode);
            // we have an problem during registration
            onLogonFailed(lgCtx, "" + errorCode, new LogonManagerException("" + errorCode, message));
        }

    }

    /**
     * Deletes any stored certificate whatever the success flag says, and only logs a provider
     * error.
     */
    public void deregistrationFinished(boolean success) {
        try {
            if (certProv != null) {
                certProv.deleteStoredCertificate();
            }
        } catch (CertificateProviderException e) {
            MAFLogger.e(LOG_TAG, "delete stored certificate error!", e);
        }

    }

    public void backendPasswordChanged(boolean success) {
        // Passes the core's result straight on to the application listener.
        onBackEndPasswordChanged(success);
    }
    
    public void applicationSettingsUpdated() {
    }

    public void traceUploaded() {

    }

    /**
     * Reports false when no context or connection is held yet.
     */
    public boolean isAtLogout() {
        if (lgCtx != null && lgCtx.getLogonConnection() != null) {
            return lgCtx.getLogonConnection().isAtLogout();
        } else {
            return false;
        }
    }

    /**
     * Releases the wait in the vault-screen branch of resolveLogonContext.
     */
    public void notifyManager() {
        synchronized (this) {
            mcimReady = true;
            this.notifyAll();
        }

    }

    /**
     * Hides progress first. The connection's logout flag then decides whether the app is told it
     * is logged on (true) or logged off (false).
     */
    public void onLogonFinished(LogonContext logonContext) {
        logonView.hideProgress();

        if (logonContext.getLogonConnection().isAtLogout() == true) {
            // call onlogonfinished here bcz is logged off
            logonListener.onLogonFinished(EMPTY, false, logonContext);

        } else {
            // call onlogonFinished bcz is logged on
            logonListener.onLogonFinished(EMPTY, true, logonContext);
        }
    }

    /**
     * A cancel during logout finishes the logout, and errors there are only logged. The app is
     * always told it is not logged on.
     */
    public void onLogonCanceled(LogonContext logonContext) {

        // remove registration from core
        if (logonContext.getLogonConnection().isAtLogout()) {
            try {

                resolveLogout();

            } catch (LogonManagerException e) {
                MAFLogger.e(LOG_TAG, e.getMessage());
            }
        }

        logonListener.onLogonFinished(EMPTY, false, logonContext);
    }

    /**
     * Progress is shown on the caller's thread, and the resolve then runs on a new thread because
     * it blocks for input. This manager is passed as the listener, so the results come back to the
     * methods here.
     */
    public void onLogonContextUpdated(LogonContext logonContext) {
        logonView.showProgress(ctx);
        final LogonContext lc = logonContext;
        new Thread(new Runnable() {
            public void run() {
                resolveLogonContextAsync(lc, LogonManager.this);
            }
        }).start();
    }

    /**
     * A code that parses as an int is looked up in errorIntMap, and any other code in
     * errorStringMap. For example, "-3" gives "IMO library isn't found!", "PASSCODE_TIMEOUT" gives
     * the timeout text, and "42" gives "Registration failed".
     */
    public void onLogonFailed(LogonContext logonContext, String errorCode, Throwable root) {
        logonView.hideProgress();

        // the error code is mapped to a message which is passed to onLogonFinished()
        MAFLogger.i(LOG_TAG, "Logon failed. Error code: " + errorCode, root);
        String errorMessage = null;
        Integer errorCodeInt = null;
        try {
            errorCodeInt = Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
            MAFLogger.i(LOG_TAG, "Error code '" + errorCode + "' is not a parseable integer.");
        }
        if (errorCodeInt != null) {
            errorMessage = errorIntMap.get(errorCodeInt);
        } else {
            errorMessage = errorStringMap.get(errorCode);
        }
        if (errorMessage == null) {
            MAFLogger.i(LOG_TAG, "No mapping for error code '" + errorCode + "', " + "using general error message.");
            errorMessage = "Registration failed";
        }
        logonListener.onLogonFinished(errorMessage, false, logonContext);
    }
    
    /**
     * The screen is posted to the UI thread and the caller then waits for onPasswordGiven. A call
     * made on the UI thread would block the very thread that has to show the screen, so callers
     * must be worker threads.
     */
    public boolean onIsPasswordInput() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                logonView.hideProgress();
                logonView.showPassCodeInput();
            }
        });
        synchronized (this) {
            // wait for users's password input
            userInputReceived = false;
            while (!userInputReceived) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    MAFLogger.e(LOG_TAG, e.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Same handshake as onIsPasswordInput, showing the credentials screen instead.
     */
    public boolean onIsCredentialsInput() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                logonView.hideProgress();
                logonView.showCredentialsInput();			
            }
        });
        synchronized (this) {
            // wait for users's credentials input
            userInputReceived = false;
            while (!userInputReceived) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    MAFLogger.e(LOG_TAG, e.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Same handshake, showing the second credentials screen. It returns nothing, unlike its
     * siblings.
     */
    public void onAfariaCredentialsInput() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                logonView.hideProgress();
                logonView.showAfariaCredentialsScreen();
            }
        });
        synchronized (this) {
            // wait for users's credentials input
            userInputReceived = false;
            while (!userInputReceived) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    MAFLogger.e(LOG_TAG, e.getMessage());
                }
            }
        }

    }

    /**
     * Same handshake, showing the full logon screen for server data and credentials.
     */
    public boolean onIsDataAndCredentialsInput() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                logonView.hideProgress();
                logonView.showLogonScreen();
            }
        });
        synchronized (this) {
            // wait for users's data and credentials input
            userInputReceived = false;
            while (!userInputReceived) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    MAFLogger.e(LOG_TAG, e.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Wakes up the thread waiting for user input
     */
    public void onPasswordGiven() {
        // Setting the flag under the monitor lets the waiting loop see it, and notifyAll wakes
        // whichever prompt method is waiting.
        synchronized (this) {
            userInputReceived = true;
            this.notifyAll();
        }
    }
    
    /**
     * Looks the message up by resource name at run time, then shows it as a long toast on the UI
     * thread. The caller does not wait for it.
     */
    public void onPolicyViolation() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                int resId = ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.string,
                        "app_pass_error_msg_password_policy_violated");
                String text = ctx.getResources().getString(resId);
                MAFToast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    public void onBackEndPasswordChanged(boolean success) {
        logonListener.onBackendPasswordChanged(success);
    }
    
    /**
     * Only shows the dialog. The resolving thread stays blocked until notifyManager is called.
     */
    public void onSSOPinExpired() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                new SSOPasscodeEntryDialog(ctx).show();
            }
        });
    }

    /**
     * The view is told first. The app then receives the mapped message, or "App Passcode change
     * failed" when there is no match. If a failed change also removed the store, the user is
     * logged out and the logon flow restarts with the splash screen.
     */
    public void onSecureStorePasswordChanged(boolean success, String error) {
        logonView.secureStorePasswordChanged(success, error);
        String errorMessage = null;
        errorMessage = errorStringMap.get(error);
        if (errorMessage == null) {
            MAFLogger.i(LOG_TAG, "No mapping for error '" + error + "', using general error message.");
            errorMessage = "App Passcode change failed";
        }
        logonListener.onSecureStorePasswordChanged(success, errorMessage);
        if (!success && !lgCore.isStoreAvailable()) {
            MAFLogger.d(LOG_TAG,
                    "Store is deleted after certain number of unsuccessful password change attempts: initiating logout process");
            try {
                resolveLogout();
            } catch (LogonManagerException e) {
                MAFLogger.e(LOG_TAG, e.getMessage());
            }
            handleLogon();
            logonView.enableSplashScreen(true);
        }
    }

    /**
     * Keyed by the numeric codes that come from registrationFinished and from certificate provider
     * failures.
     */
    private static Map<Integer, String> errorIntMap = new HashMap<Integer, String>();
    static {
        errorIntMap.put(0, "Can not register. URL is not permitted");
        errorIntMap.put(-1,
                "Registration failed: no server response");

        errorIntMap.put(-3, "IMO library isn't found!");
    }

    /**
     * Keyed by the string error codes above. Codes not listed here get the general message.
     */
    private static Map<String, String> errorStringMap = new HashMap<String, String>();
    static {
        errorStringMap.put(ERROR_IN_LOGON_FIELDS, "At least one of the input fields contains invalid data");
        errorStringMap.put(ERROR_PASSCODE_TIMEOUT, "Timeout has expired on App Passcode input");
        errorStringMap.put(ERROR_INVALID_SSO_PASSCODE, "Invalid SSO Passcode");
        errorStringMap.put(ERROR_SSO_PASS_USER_CANCELLED_OPERATION, "User cancelled the SSO Passcode entry operation");
        errorStringMap.put(ERROR_SSO_PASS_USER_FORGOT, "User forgot the SSO Passcode");
        errorStringMap.put(ERROR_AFARIA_CLIENT_NOT_AVAILABLE, "Afaria client is not available");

        errorStringMap.put(ERROR_APP_PASS_INVALID_CREDENTIALS, "Invalid credentials for App Passcode change");
        errorStringMap.put(ERROR_APP_PASS_USER_CANCELLED_OPERATION, "User cancelled the App Passcode change operation");
    }

    /**
     * Must be set before any resolve or callback, since most callbacks use it without a null
     * check.
     */
    private LogonView logonView = null;

    public void setLogonView(LogonView logonView) {
        this.logonView = logonView;
    }

    public void applyDefaults(Map<SharedPreferenceKeys, String> defaults) {
        // Needs an already resolved or rebuilt lgCtx. Only non-empty defaults overwrite a field
        // value.
        Map<String, LogonField> fields = lgCtx.getLogonFields();

        String supServerUrl = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL);
        String supServerPort = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT);
        String supServerFarmId = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID);
        String securityConfig = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG);
        String urlSuffix = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX);
        String https = defaults.get(SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS);

        if (supServerUrl != null && ! supServerUrl.isEmpty()) {
            LogonField field = fields.get("SUP_SERVER_URL");
            field.setValue(supServerUrl);
        }
        if (supServerPort != null && ! supServerPort.isEmpty()) {
            LogonField field = fields.get("SUP_SERVER_PORT");
            field.setValue(supServerPort);
        }
        if (supServerFarmId != null && ! supServerFarmId.isEmpty()) {
            LogonField field = fields.get("SUP_SERVER_FARMID");
            field.setValue(supServerFarmId);
        }
        if (securityConfig != null && ! securityConfig.isEmpty()) {
            LogonField field = fields.get("SECURITYCONFIG");
            field.setValue(securityConfig);
        }
        if (urlSuffix != null && ! urlSuffix.isEmpty()) {
            LogonField field = fields.get("URL_SUFFIX");
            field.setValue(urlSuffix);
        }
        // HTTPS can only be switched off here: "false" in any letter case turns it off, and any
        // other value leaves the connection unchanged. For example, "FALSE" disables it while
        // "true" has no effect.
        if (https != null) {
            if (Boolean.FALSE.toString().equalsIgnoreCase(https)) {
                lgCtx.getLogonConnection().setHttps(false);
            }
        }
    }

    public void registerCertificateProvider(CertificateProvider certProv) {
        // The provider is kept in a static field, so it stays in use for every later registration,
        // refresh and logout.
        LogonManager.certProv = certProv;

        // For a user already registered with the certificate policy, the provider's stored
        // certificate is handed to the core straight away. When the provider has none, this is
        // only logged.
        if (certProv != null && getLogonContext(ctx).isRegistered()) {
            // user is registered
            if (LogonCore.UserCreationPolicy.certificate.equals(getLogonContext(ctx)
                    .getLogonConnection().getUserCreationPolicy())) {
                // attempt to get stored certificate from provider
                try {
                    X509KeyManager storedCert = certProv.getStoredCertificate();

                    // pass this to core
                    lgCore.setCertificate(storedCert);

                    MAFLogger.i(LOG_TAG, "Stored certificate is received from the provider.");
                } catch (CertificateProviderException e) {
                    MAFLogger.e(LOG_TAG, "No stored certificate at the provider!");
                }
            }
        }
    }

    /**
     * One-shot result holder for a single getCertificate call. isSuccess starts as true and only a
     * failure callback changes it. The constructor's Context argument is not kept.
     */
    private class MyCertificateProviderListener implements CertificateProviderListener {

        private boolean isNotified = false;

        private boolean isSuccess = true;

        private int eCode;

        private String eMsg;

        public MyCertificateProviderListener(Context ctx) {
        }

        public void onGetCertificateSuccess(X509KeyManager keyManager) {
            // The certificate goes to the core before the flags are set and the waiter is
            // notified, so a woken waiter can use it at once.
            lgCore.setCertificate(keyManager);

            isSuccess = true;
            isNotified = true;

            synchronized (this) {
                this.notify();
            }
        }

        public boolean isNotified() {
            return isNotified;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public int getErrorCode() {
            return eCode;
        }

        public String getErrorMsg() {
            return eMsg;
        }

        /**
         * Stores the provider's code and message for the waiter, which turns them into an
         * exception or a listener message.
         */
        public void onGetCertificateFailure(int errorCode, String errorMessage) {
            isSuccess = false;
            isNotified = true;
            eCode = errorCode;
            eMsg = errorMessage;

            synchronized (this) {
                this.notify();
            }

        }

    }

    /**
     * Deletes the provider's stored certificate and then asks for a new one, blocking until the
     * callback arrives. Both steps report to the app through onRefreshCertificate. A missing
     * provider or a failed delete is reported at once, without a new request.
     */
    public void refreshCertificate(Context aCtx) {
        boolean isError = false;
        String errorMsg = null;

        if (certProv != null) {
            try {
                if (certProv != null) {
                    certProv.deleteStoredCertificate();
                }
            } catch (CertificateProviderException e) {
                isError = true;
                errorMsg = "Delete certificate failed at the provider: " + e.getMessage() + " - " + e.getErrorCode();
            }

        } else {
            // there is no provider
            isError = true;

            errorMsg = "No certificate provider was found!";
        }

        if (isError == true) {

            MAFLogger.e(LOG_TAG, errorMsg);

            if (logonListener != null) {
                logonListener.onRefreshCertificate(false, errorMsg);
            }

        } else {

            MyCertificateProviderListener callback = new MyCertificateProviderListener(aCtx);
            // re-request the certificate from the provider
            synchronized (callback) {
                certProv.getCertificate(callback);

                while (callback.isNotified() == false) {

                    try {
                        callback.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (callback.isSuccess()) {
                logonListener.onRefreshCertificate(true, null);
            } else {
                // something failed -- Is ok bcz app can handle
                // failure in logonlistener
                int eCode = callback.getErrorCode();
                String eMsg = callback.getErrorMsg();

                if (logonListener != null) {
                    // The failure text joins the provider message and code, for example "expired -
                    // 7".
                    logonListener.onRefreshCertificate(false, eMsg + " - " + eCode);
                }

            }
        }

    }

}
