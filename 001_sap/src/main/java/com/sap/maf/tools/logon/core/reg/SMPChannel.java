/*
 * Registers and deregisters this app's device connection with a mobile server over HTTP, using
 * conversations built by HttpConversationManager. register resolves a registration service
 * version, may probe the server's versions endpoint and block on a latch until that probe
 * completes, then POSTs an Atom entry to the versioned Connections collection. A 201 response
 * hands the body to AppSettings, and the LogonCoreListener hears the result once the settings
 * download reports back. A 404 response retries at V3, then V2, then V1, before deferring to
 * RegistrationManager. URLs are built from the LogonCoreContext held in lgcCtx, which each public
 * entry point replaces, and the version choice depends on the shared fallback flags,
 * forceRegistrationServiceVersion and smpAppSettings.
 */
package com.sap.maf.tools.logon.core.reg;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.LogonCoreOTPProvider;
import com.sap.maf.tools.logon.core.LogonCore.LogonCoreUserNamePasswordProvider;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.tools.logon.core.reg.AppSettings.SERVICE_REGISTRATION_VERSION;
import com.sap.maf.tools.logon.core.reg.AppSettings.SETTINGS_INPUT_FORMAT;
import com.sap.maf.tools.logon.core.store.SecureStoreManager;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.BasicAuthCancellation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.authflows.FilterDescriptors;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.DataVault.DVPasswordPolicy;

import java.io.IOException;
import java.io.Writer;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST LogonChannel whose registration state lives in instance fields. The fallback flags and
 * forceRegistrationServiceVersion are set to true but never reset in this class. A second register
 * call on the same instance therefore starts from whatever version the first call settled on.
 */
public class SMPChannel implements LogonChannel {
    private static final String LOG_TAG = "SMPChannel";

    private static final String COLON = ":";

    private static final String HTTPS = "https";

    private static final String HTTP = "http";

    /**
     * Versioned path segments. getUriBuilderWithSMPAppUrl picks one of them from the current
     * registration service version.
     */
    private static final String SMPSERVER_URL_SUFFIX_V1 = "odata/applications/v1/";

    private static final String SMPSERVER_URL_SUFFIX_V2 = "odata/applications/v2/";

    private static final String SMPSERVER_URL_SUFFIX_V3 = "odata/applications/v3/";
    
    private static final String SMPSERVER_URL_SUFFIX_V4 = "odata/applications/v4/";

    private static final String SMPSERVER_URL_SUFFIX_LATEST = "odata/applications/latest/";

    private static final String SMPSERVER_URL_CONNECTION_SUFFIX = "Connections";

    /**
     * Appended to the base URL, not to the application URL, so the probe address carries neither a
     * version segment nor the app id.
     */
    private static final String SMPSERVER_URL_SERVICE_VERSION_SUFFIX = "mobileservices/management/versions";

    /**
     * Expand options appended after Connections at registration: V2 expands only the policy, while
     * V3 and V4 also expand Capability. V1 and LATEST get no expand option.
     */
    private static final String SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V2 = "?$expand=FeatureVectorPolicy";


    private static final String SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V3 = "?$expand=FeatureVectorPolicy,Capability";
    
    private static final String SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V4 = "?$expand=FeatureVectorPolicy,Capability";

    /**
     * The placeholder is replaced with the application connection id when building the
     * deregistration URL, for example id abc gives Connections('abc').
     */
    private static final String SMPSERVER_URL_CONNECTION_SUFFIX_WITH_ID = "Connections('REPLACE_ME')";

    /**
     * Minimal Atom entry for an applications.Connection whose only property is DeviceType Android.
     * Its UTF-8 byte length becomes the POST content length, and the request listener writes the
     * same text as the body.
     */
    private static final String REGISTRATION_CONTENT = "" + "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<entry xmlns=\"http://www.w3.org/2005/Atom\"\n" + "xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n" + "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n" + "<title type=\"text\"/>\n"
            + "<updated></updated>\n" + "<author><name/></author>\n"
            + "<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n" + "<content type=\"application/xml\">\n"
            + "<m:properties><d:DeviceType>Android</d:DeviceType>\n" + "</m:properties>\n" + "</content>\n" + "</entry>";

    private Context ctx;
    private String appId;
    /**
     * Singleton captured at construction. It supplies the initial context and the conversation
     * manager template.
     */
    private LogonCore lgCore = LogonCore.getInstance();
    private LogonCoreListener lcListener;
    URLValidationListener urlValidationListener;
    /**
     * Starts as LogonCore's context and is replaced by the argument of register, deregister and
     * downloadAppSettings. Every URL and header built afterwards reads from it.
     */
    LogonCoreContext lgcCtx;
    SecureStoreManager secureStoreManager;

    private RegistrationManager regMan;
    private MutualCertificateHandler mch;
    private Map<String, Object> regPrefs;
    final ClientLogger smpLogger;
    /**
     * Null until a 201 registration creates it or setApplicationSettings supplies it. Once it is
     * non-null, getServiceRegistrationVersionToUse returns its stored version and ignores the
     * context and the fallback flags.
     */
    private AppSettings smpAppSettings;

    /**
     * Fallback flags set one per 404 in the order V3, V2, V1. getServiceRegistrationVersionToUse
     * checks V1 first, so the lowest flag that is set wins.
     */
    private boolean fallbackSettingsVersionToV1 = false;

    private boolean fallbackSettingsVersionToV2 = false;

    private boolean fallbackSettingsVersionToV3 = false;
    
    /**
     * True once the context names a non-DEFAULT version or the probe returns a supported one.
     * Either way register skips the probe and 404 responses no longer trigger fallback.
     */
    private boolean forceRegistrationServiceVersion = false;

    private static int PING_TIMEOUT = 20000;

    /**
     * Highest onboarding version accepted from the probe. Larger numbers are ignored and the
     * registration stays unforced.
     */
    private static int maxRegVersion = 4;

    /**
     * New latch per register call. It is released by the probe's flow completion or by the
     * malformed-URL branch of the probe.
     */
    private CountDownLatch signal = null;

    /**
     * Only stores its collaborators. lgcCtx starts as LogonCore's current context until a public
     * entry point passes another one.
     */
    public SMPChannel(Context ctx, String appId, LogonCoreListener lcListener, RegistrationManager regMan, URLValidationListener urlValidationListener,
            Map<String, Object> regPrefs) {
        this.ctx = ctx;
        this.appId = appId;
        this.lcListener = lcListener;
        this.urlValidationListener = urlValidationListener;
        this.regMan = regMan;
        this.regPrefs = regPrefs;
        this.lgcCtx = this.lgCore.getLogonContext();
        // Logger used by writeLog when supportability is enabled, and also handed to the
        // basic-auth credential provider.
        smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
    }

    @Override
    public void register(LogonCoreContext lgcCtx) {

        // Replaced before anything else, because version resolution and URL building both read
        // lgcCtx.
        this.lgcCtx = lgcCtx;

        try {
            signal = new CountDownLatch(1);

            // Called for its side effect: when the context already names a version, this sets
            // forceRegistrationServiceVersion and the probe is skipped. The returned value is
            // discarded.
            getServiceRegistrationVersionToUse();

            if (!forceRegistrationServiceVersion) {
                getSupportedRegServiceVersion();

                // Blocks the calling thread until the probe's flow listener or its malformed-URL
                // branch counts down. Any version the server reported is then in lgcCtx before the
                // registration URL is built.
                signal.await();
            }

            // The registration URL is built from whatever version is now resolved: forced, probed,
            // or the default V4.
            doSMPRegistration();
        } catch (LogonCoreException e) {
            writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());

            // Both failure paths before any request is made report the same code, 70003, with the
            // exception message.
            lcListener.registrationFinished(false, e.getMessage(), 70003, null);
        } catch (InterruptedException e) {
            writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());

            lcListener.registrationFinished(false, e.getMessage(), 70003, null);
        }
    }

    /**
     * Asks the server which onboarding version it supports. A usable answer is written into lgcCtx
     * and forces that version, while any other outcome leaves registration to use the default and
     * 404 fallback.
     */
    private void getSupportedRegServiceVersion() throws LogonCoreException {
        String serviceVersionURL = generateSMPServiceVersionURL();

        HttpConversationManager conversationManager = prepareConversationManager();

        IHttpConversation conversation = null;

        try {
            conversation = conversationManager.create(new URL(serviceVersionURL));

            conversation.setMethod(HttpMethod.GET);
            // No restarts, so the probe makes a single attempt.
            conversation.setMaximumRestarts(0);

            conversation.setResponseListener(new IResponseListener() {
                @Override
                public void onResponseReceived(IReceiveEvent event) throws IOException {
                    // Process the result...
                    int statusCode = event.getResponseStatusCode();
                    // A missing reader yields an empty body. The JSON parse then fails and is only
                    // logged, leaving the value at 0.
                    String responseContent = event.getReader() == null ? "" : IReceiveEvent.Util.getResponseBody(event.getReader());

                    writeLog(ClientLogLevel.INFO, "service version response received. Status code: " + statusCode);

                    // Only 200 is examined. Any other status leaves the version unforced, so
                    // registration starts at V4.
                    if (statusCode == 200) {
                        JSONObject responseJSON = null;
                        int regServiceFromServer = 0; // minimum valid value
                                                      // should be 1
                        try {
                            responseJSON = new JSONObject(responseContent);

                            if (responseJSON != null) {
                                // Expects a body shaped like {"services":{"onboarding":"3"}}. That
                                // example parses to 3 and sets VERSION_V3.
                                regServiceFromServer = Integer.parseInt(responseJSON.getJSONObject("services").getString("onboarding"));
                            }
                        } catch (JSONException e) {
                            writeLog(ClientLogLevel.DEBUG, e.getLocalizedMessage());
                        }

                        // Zero means the value was absent or unparseable. Accepted values then
                        // select the matching settings version, for example 2 selects VERSION_V2.
                        if (regServiceFromServer != 0 && regServiceFromServer <= maxRegVersion) {

                            if (regServiceFromServer == 1) {
                                lgcCtx.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V1);
                            } else if (regServiceFromServer == 2) {
                                lgcCtx.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V2);
                            } else if (regServiceFromServer == 3) {
                                lgcCtx.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V3);
                            }else if (regServiceFromServer == 4) {
                                lgcCtx.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V4);
                            }
                            // From here, a 404 at registration is reported instead of stepping
                            // down to a lower version.
                            forceRegistrationServiceVersion = true;
                        }
                    }

                }
            });

            conversation.setFlowListener(new EmptyFlowListener() {
                @Override
                public void onCompletion() {
                    // Runs at the end of the conversation whatever the status, releasing the await
                    // in register.
                    signal.countDown();
                }
            });
            conversation.start();
        } catch (MalformedURLException e) {
            // Treated as a probe without an answer: the registration goes on unforced and
            // reports its own result, so the listener hears once.
            String msg = "Service version URL has an invalid format.";
            writeLog(ClientLogLevel.INFO, msg);
            // Releases the latch here because no conversation was started, so the flow listener
            // would never count it down.
            signal.countDown();
        }
    }

    /**
     * Performs one registration attempt at the currently resolved version. The 404 handler calls
     * it again after setting a fallback flag, so each retry rebuilds the URL with a lower version
     * segment.
     */
    private void doSMPRegistration() throws LogonCoreException {

        final String registrationURL = generateSMPConnectionURL(false);
        HttpConversationManager conversationManager = prepareConversationManager();
        try {
            // Clears X-SMP-APPCID and X-SUP-APPCID cookies for every stored URI before posting, so
            // the request carries no connection id cookie left from an earlier registration.
            cleanUpCookies(new URI(registrationURL));
        } catch (URISyntaxException e) {
            writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());

            lcListener.registrationFinished(false, "Cookies could not be deleted becuse of invalid URI.", 22, null);
        }

        // A null validator allows every URL. A rejection reports code 22 and sends no request.
        if (null != urlValidationListener && !urlValidationListener.isValidURL(registrationURL)) {
            lcListener.registrationFinished(false, "Can not register. URL is not permitted!", 22, null);
            return;
        }

        IHttpConversation conversation = null;

        try {
            conversation = conversationManager.create(new URL(registrationURL));

            conversation.setMethod(HttpMethod.POST);
            // Measured in UTF-8 bytes to match the body written later. The content is ASCII, so
            // byte and character counts agree.
            conversation.setContentLength(REGISTRATION_CONTENT.getBytes(Charset.forName("UTF-8")).length);

            conversation.setRequestListener(new IRequestListener() {
                @Override
                public Object onRequestHeaderSending(ISendEvent e) {
                    Map<String, String> headers = e.getRequestHeaders();
                    headers.put("Content-Type", "application/atom+xml;charset=utf-8");

                    if (lgcCtx.getSecurtityConfig() != null) {
                        // The security configuration header is sent only when the context has one.
                        headers.put("X-SUP-SC", lgcCtx.getSecurtityConfig());
                    }
                    final String domain = lgcCtx.getDomain();
                    if (domain != null) {
                        // A null domain omits the header, while an empty domain is sent as
                        // default.
                        headers.put("X-SUP-Domain", (domain.isEmpty()) ? "default" : domain);
                    }

                    return null;
                }

                @Override
                public Object onRequestBodySending(ITransmitEvent e) throws IOException {
                    Writer writer = e.getWriter();

                    if (writer != null) {
                        e.getWriter().write(REGISTRATION_CONTENT);
                    }

                    return null;
                }
            });

            conversation.setResponseListener(new IResponseListener() {
                @Override
                public void onResponseReceived(IReceiveEvent event) throws IOException {
                    // The event's string form is what every later registrationFinished call in
                    // this listener passes as its message.
                    String message = event.toString();
                    int statusCode = event.getResponseStatusCode();

                    String responseContent = event.getReader() == null ? "" : IReceiveEvent.Util.getResponseBody(event.getReader());
                    String responseContentType = event.getContentType();

                    writeLog(ClientLogLevel.INFO, "Registration response received. Status code: " + statusCode);

                    // 201 Created means the connection exists on the server. Registration is
                    // reported as finished only after the settings download succeeds or fails.
                    if (statusCode == 201) {
                        // Registration success

                        try {
                            SETTINGS_INPUT_FORMAT inputFormat;
                            // A null content type or one containing xml is parsed as XML. Anything
                            // else, for example application/json, is parsed as JSON.
                            if (responseContentType != null && responseContentType.indexOf("xml") == -1) {
                                inputFormat = SETTINGS_INPUT_FORMAT.JSON_FORMAT; // if not XML then let us assume its JSON
                            } else {
                                inputFormat = SETTINGS_INPUT_FORMAT.XML_FORMAT;
                            }

                            // Captured while the fallback state still decides the version. It is
                            // then stored in the new settings object, which fixes the version for
                            // later URL building and deregistration.
                            SERVICE_REGISTRATION_VERSION versionToUse = getServiceRegistrationVersionToUse();
                            // Assigning the field now lets generateSMPConnectionURL(true) take the
                            // connection id from these settings if the download fails and the
                            // connection must be deleted.
                            smpAppSettings = new AppSettings(SMPChannel.this);

                            smpAppSettings.serviceVersionForRegistration = versionToUse;

                            // The listener is attached before configure is called, so its
                            // callbacks are in place for whatever configure reports.
                            smpAppSettings.setListener(new IAppSettingsDownloadListener() {
                                @Override
                                public void appSettingsDownloadFinished() {
                                    try {
                                        lgcCtx.setServiceVersionForRegistration(getServiceRegistrationVersionToUse());
                                        lgcCtx.setConnId(smpAppSettings.getApplicationConnectionId());
                                        lgcCtx.setConfPropMap(smpAppSettings.generateSimpleSettings());
                                        lgcCtx.setSettingsFormat(inputFormat);
                                        lgcCtx.setAppEndPointUrl(smpAppSettings.getApplicationEndPointURL().toString());
                                        // Success carries a password policy read from the
                                        // downloaded settings. A LogonCoreException from the
                                        // context setters turns the result into failure with the
                                        // same status.
                                        lcListener.registrationFinished(true, message, statusCode, getPasswordPolicy());
                                    } catch (LogonCoreException e) {
                                        writeLog(ClientLogLevel.ERROR, e.getMessage());
                                        lcListener.registrationFinished(false, message, statusCode, null);

                                    }

                                }

                                @Override
                                public void appSettingsDownloadFailed() {
                                    try {
                                        cleanUpCookies(new URI(registrationURL));
                                        // Deletes the connection that was just created.
                                        // callListeners false keeps the DELETE response from
                                        // reaching deregistrationFinished, so the caller sees one
                                        // registrationFinished failure.
                                        doSMPUnregistration(false);
                                    } catch (LogonCoreException e) {
                                        writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
                                    } catch (URISyntaxException e) {
                                        writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
                                    }
                                    lcListener.registrationFinished(false, message, statusCode, null);
                                }

                            });
                            smpAppSettings.configure(responseContent, inputFormat);

                        } catch (Exception e) {
                            writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
                            lcListener.registrationFinished(false, message, statusCode, null);
                        }
                    } else {
                        // registration failed.
                        if (statusCode == LogonCoreListener.HTTP_NOT_FOUND) {
                            if (!forceRegistrationServiceVersion && !fallbackSettingsVersionToV3) {
                                // Register to V3 if 404
                                // received.
                                fallbackSettingsVersionToV3 = true;
                                writeLog(ClientLogLevel.DEBUG, "fallback to settings version v3");

                                try {
                                    doSMPRegistration();
                                } catch (LogonCoreException lce) {
                                    writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());

                                }
                            } else if (!forceRegistrationServiceVersion && !fallbackSettingsVersionToV2) {
                                // Register to V2 if 404
                                // received.
                                fallbackSettingsVersionToV2 = true;
                                writeLog(ClientLogLevel.DEBUG, "fallback to settings version v2");

                                try {
                                    doSMPRegistration();
                                } catch (LogonCoreException lce) {
                                    writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());

                                }
                            } else if (!forceRegistrationServiceVersion && !fallbackSettingsVersionToV1) {
                                // Register to V1 if 404
                                // received
                                fallbackSettingsVersionToV1 = true;
                                writeLog(ClientLogLevel.DEBUG, "fallback to settings version v1");

                                try {
                                    doSMPRegistration();
                                } catch (LogonCoreException lce) {
                                    writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());

                                }
                            } else {
                                // If RegistrationManager takes over through its fallback, this
                                // channel reports nothing further. Otherwise the 404 is reported.
                                if (regMan.fallbacktoIMO()) {
                                    return;
                                }

                                lcListener.registrationFinished(false, message, statusCode, null);
                            }
                        } else {
                            // Any status other than 201 or 404 ends registration immediately with
                            // the server's status code.
                            lcListener.registrationFinished(false, message, statusCode, null);
                        }

                    }
                }
            });
            // Transport-level endings are reported with code 0. The exception is a response-filter
            // cancellation carrying BasicAuthCancellation, which is reported as 401.
            conversation.setFlowListener(new EmptyFlowListener() {
                @Override
                public void onMaximumRestartsReached(ICancellationEvent event) {
                    lcListener.registrationFinished(false, "", 0, null);
                }

                @Override
                public void onCommunicationError(IOException exception) {
                    lcListener.registrationFinished(false, "", 0, null);
                }

                @Override
                public void onCancellationByResponseFilter(ICancellationEvent event) {
                    Object obj = event.getResult();
                    if (obj instanceof BasicAuthCancellation) {
                        lcListener.registrationFinished(false, "", 401, null);
                    } else {
                        lcListener.registrationFinished(false, "", 0, null);
                    }
                }

            });
            conversation.start();
        } catch (MalformedURLException e) {
            String msg = "Registration URL has an invalid format.";
            writeLog(ClientLogLevel.INFO, msg);
            // Same code 22 as a URL rejected by the validator.
            lcListener.registrationFinished(false, msg, 22, null);
        }

    }

    /**
     * Sends DELETE to the connection resource named by the current connection id. callListeners
     * gates only the reporting of the HTTP response. The early-exit paths below and the flow
     * listener report failure regardless of it.
     */
    private void doSMPUnregistration(final boolean callListeners) throws LogonCoreException {
        String unregURL = null;
        try {
            unregURL = generateSMPConnectionURL(true);

        } catch (Exception e) {
            // Any exception from URL building, such as a missing host, ends deregistration here
            // before a conversation manager is prepared.
            lcListener.deregistrationFinished(false);
            writeLog(ClientLogLevel.ERROR, "Failed to generate URL for deregistration.");
            return;
        }
        final String unregistrationURL = unregURL;

        HttpConversationManager conversationManager = prepareConversationManager();

        if (null != urlValidationListener && !urlValidationListener.isValidURL(unregistrationURL)) {
            lcListener.deregistrationFinished(false);
            return;
        }

        IHttpConversation conversation = null;

        try {
            conversation = conversationManager.create(new URL(unregistrationURL));

            // DELETE sends no body. The request listener only adds the security configuration
            // header when one is set.
            conversation.setMethod(HttpMethod.DELETE);

            conversation.setRequestListener(new IRequestListener() {
                @Override
                public Object onRequestHeaderSending(ISendEvent e) {
                    Map<String, String> headers = e.getRequestHeaders();
                    if (lgcCtx.getSecurtityConfig() != null) {
                        headers.put("X-SUP-SC", lgcCtx.getSecurtityConfig());
                    }
                    return null;
                }

                @Override
                public Object onRequestBodySending(ITransmitEvent e) throws IOException {
                    return null;
                }

            });

            conversation.setResponseListener(new IResponseListener() {
                @Override
                public void onResponseReceived(IReceiveEvent event) throws IOException {
                    int responseStatusCode = event.getResponseStatusCode();

                    writeLog(ClientLogLevel.INFO, "Response status code: " + responseStatusCode);

                    if (callListeners) {
                        // Only 200 counts as success. Any other code, 204 included, is reported as
                        // failure.
                        if (responseStatusCode == 200) {
                            // Deregistration succeeded
                            lcListener.deregistrationFinished(true);
                        } else {
                            // Deregistration failed, let us log details
                            writeLog(ClientLogLevel.INFO, "Deregistration was unsuccessful");

                            lcListener.deregistrationFinished(false);
                        }
                    }
                }

            });
            // These failure reports do not check callListeners.
            conversation.setFlowListener(new EmptyFlowListener() {
                @Override
                public void onMaximumRestartsReached(ICancellationEvent event) {
                    lcListener.deregistrationFinished(false);
                }

                @Override
                public void onCommunicationError(IOException exception) {
                    lcListener.deregistrationFinished(false);
                }
            });
            conversation.start();
        } catch (MalformedURLException e) {
            String msg = "Deregistration URL has an invalid format.";
            writeLog(ClientLogLevel.ERROR, msg);
            lcListener.deregistrationFinished(false);
        }

    }

    private Builder getUriBuilderWithBaseUrl() throws LogonCoreException {

        Builder uriBuilder = new Uri.Builder();

        if (lgcCtx.isHttps()) {
            uriBuilder.scheme(HTTPS);
        } else {
            uriBuilder.scheme(HTTP);
        }

        String host = lgcCtx.getHost();

        if (host == null) {
            throw new LogonCoreException("SMPBaseUrl", "Failed to assemble base URL, host can't be obtained.");
        }

        String authority = null;
        int port = lgcCtx.getPort();

        // Port 0 leaves the port out, so the scheme's default applies.
        if (port != 0) {
            authority = host + COLON + port;
        } else {
            authority = host;
        }

        // Set as already encoded, so the host and port text goes into the URL unchanged.
        uriBuilder.encodedAuthority(authority);

        String resourcePath = lgcCtx.getResourcePath();

        if (resourcePath != null && resourcePath.length() > 0) {
            // Leading slashes are stripped so a path given as /r does not produce an empty
            // segment.
            uriBuilder.appendEncodedPath(resourcePath.replaceAll("^/+", ""));
        }

        String farmId = lgcCtx.getFarmId();

        // A null, empty or "0" farm id adds no segment.
        if (farmId != null && farmId.length() > 0 && !farmId.equals("0")) {
            uriBuilder.appendEncodedPath(farmId.replaceAll("^/+", ""));
        }

        return uriBuilder;
    }

    /**
     * Appends the version segment and then the context's app id to the base URL. Any version not
     * matched above, including V4, gets the V4 segment.
     */
    private Builder getUriBuilderWithSMPAppUrl() throws LogonCoreException {

        Builder uriBuilder = getUriBuilderWithBaseUrl();

        if (getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V1) {
            uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_V1);
        } else if (getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V2) {
            uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_V2);
        } else if (getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V3) {
            uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_V3);
        } else if (getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.LATEST) {
            uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_LATEST);
        } else {
        	uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_V4);
        }
        
        // Uses the context's app id, not the appId passed to the constructor.
        uriBuilder.appendEncodedPath(lgcCtx.getAppId());

        return uriBuilder;
    }

    /**
     * Address probed by getSupportedRegServiceVersion. It sits directly under the base URL.
     */
    String generateSMPServiceVersionURL() throws LogonCoreException {
        Builder uriBuilder = getUriBuilderWithBaseUrl();

        uriBuilder.appendEncodedPath(SMPSERVER_URL_SERVICE_VERSION_SUFFIX);

        return uriBuilder.toString();
    }

    /**
     * Base URL plus app id, with no version segment.
     */
    String generateSMPBaseURL() throws LogonCoreException {
        Builder uriBuilder = getUriBuilderWithBaseUrl();

        uriBuilder.appendEncodedPath(lgcCtx.getAppId());

        return uriBuilder.toString();
    }

    String generateSMPAppURL() throws LogonCoreException {
        Builder uriBuilder = getUriBuilderWithSMPAppUrl();

        String url = uriBuilder.build().toString();

        writeLog(ClientLogLevel.INFO, "Application URL: " + url);

        return url;

    }

    /**
     * With addConnectionId true, builds the deregistration address for one connection. With false,
     * builds the registration collection address plus any version-specific expand option.
     */
    String generateSMPConnectionURL(boolean addConnectionId) throws LogonCoreException {
        Builder uriBuilder = getUriBuilderWithSMPAppUrl();

        if (addConnectionId) {
            // Let us add the connection id also for unregistration.

            String appcid = null;

            // When settings exist, their connection id is used even if it is null. The context's
            // id is used only when no settings exist.
            if (getApplicationSettings() != null) {
                appcid = getApplicationSettings().getApplicationConnectionId();
            } else {
                appcid = lgcCtx.getConnId();
            }

            // A null connection id appends no Connections segment.
            if (appcid != null) {
                String connectionSuffix = SMPSERVER_URL_CONNECTION_SUFFIX_WITH_ID.replaceAll("REPLACE_ME", appcid);
                uriBuilder.appendEncodedPath(connectionSuffix);
            }

        } else {
            // Let us add suffix for registration
            uriBuilder.appendEncodedPath(SMPSERVER_URL_CONNECTION_SUFFIX);

            if (getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V2) {
                uriBuilder.appendEncodedPath(SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V2);
            } else if (getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V3) {
                uriBuilder.appendEncodedPath(SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V3);
            } else if (getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V4) {
                uriBuilder.appendEncodedPath(SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V4);
            }
        }
        String url = uriBuilder.build().toString();

        // The message says Registration URL for both the registration and the deregistration
        // address.
        writeLog(ClientLogLevel.INFO, "Registration URL: " + url);

        return url;
    }

    /**
     * Prepares the manager for each conversation this class starts. A manager that LogonCore
     * reports as configured from outside is returned without certificate or authentication flows.
     * Because this runs for every request, the certificate path calls downloadCert for the probe
     * and again for registration.
     */
    HttpConversationManager prepareConversationManager() throws LogonCoreException {

		HttpConversationManager conversationManager = lgCore
				.getLogonCoreConversationManager().copy();
		if (lgCore.isConvMngrConfiguredFromOutside()) {
			return conversationManager;
		}

        // Certificate policy: after downloadCert, the certificate and private key stored for appId
        // are offered through a key manager under the alias MAF_LOGON. When no entry exists, no
        // key manager is added.
        if (LogonCore.UserCreationPolicy.certificate.equals(lgcCtx.getUserCreationPolicy())) {
            regMan.downloadCert(ctx, lgcCtx);
            Map<String, Object> certInfoMap = LogonCore.getClientCertInfoMap(appId);
            if (certInfoMap != null) {
                X509Certificate cert = (X509Certificate) certInfoMap.get("x509");
                PrivateKey pk = (PrivateKey) certInfoMap.get("pkey");

                RegistrationManager.MyX509KeyManager keyMan = new RegistrationManager.MyX509KeyManager("MAF_LOGON", pk, cert);
                conversationManager.addKeyManager(keyMan);
            }
        } else {
            CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(ctx);

            // Basic-auth and OTP support are added only when the matching filter is not already
            // installed, so existing filters are kept.
            if (!conversationManager.hasRequestFilter(FilterDescriptors.BASIC_AUTH_RESPF)) {
                configurator.supportBasicAuthUsing(new LogonCoreUserNamePasswordProvider(lgcCtx, smpLogger));
            }

            if (!conversationManager.hasResponseFilter(FilterDescriptors.OTP_RESPF)) {
                configurator.supportOTPUsing(new LogonCoreOTPProvider());
            }

            configurator.configure(conversationManager);
        }

        return conversationManager;
    }

    @Override
    public void deregister(LogonCoreContext lgcCtx) {

        // Replaced before the URL is built, so the host, app id and security configuration come
        // from this context.
        this.lgcCtx = lgcCtx;

        try {
            doSMPUnregistration(true);
        } catch (LogonCoreException e) {
            writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());

            lcListener.deregistrationFinished(false);
        }
    }

    @Override
    public boolean isUserRegistered() {
        // Returns a constant and consults neither the settings nor the context.
        return false;
    }

    @Override
    public Channel getChannelId() {
        // Identifies this channel as the REST channel.
        return LogonCore.Channel.REST;
    }

    @Override
    @Deprecated
    public void updateAppSettings(LogonCoreContext lgc) {
        // Deprecated entry point that only delegates to downloadAppSettings.
        downloadAppSettings(lgc);
    }

    @Override
    public void downloadAppSettings(LogonCoreContext lgc) {

        this.lgcCtx = lgc;
        try {
            // Download application settings to pick up the current appcid.
            smpAppSettings.setListener(new IAppSettingsDownloadListener() {
                @Override
                public void appSettingsDownloadFinished() {
                    try {
                        // Refreshes the connection id, settings map and endpoint URL. Unlike
                        // registration, it leaves the version and format in the context alone, and
                        // failures are only logged.
                        lgcCtx.setConnId(smpAppSettings.getApplicationConnectionId());
                        lgcCtx.setConfPropMap(smpAppSettings.generateSimpleSettings());
                        lgcCtx.setAppEndPointUrl(smpAppSettings.getApplicationEndPointURL().toString());
                    } catch (Exception e) {
                        writeLog(ClientLogLevel.INFO, "Could not download latest settings");
                    }
                }

                @Override
                public void appSettingsDownloadFailed() {
                    writeLog(ClientLogLevel.INFO, "Could not download latest settings");
                }

            });
            smpAppSettings.downloadAppSettings();
        } catch (LogonCoreException e) {
            writeLog(ClientLogLevel.ERROR, "Could not download app settings " + e.getMessage());
        }
    }

    /**
     * Without settings, a non-DEFAULT context version is returned and also sets the force flag as
     * a side effect. A DEFAULT version resolves through the fallback flags, for example V3 and V2
     * flags set gives V2, and no flags set gives V4.
     */
    private SERVICE_REGISTRATION_VERSION getServiceRegistrationVersionToUse() {
        if (smpAppSettings == null) {
            SERVICE_REGISTRATION_VERSION serviceRegistrationVersion = lgcCtx.getServiceVersionForRegistration();

            if (serviceRegistrationVersion == SERVICE_REGISTRATION_VERSION.DEFAULT) {
                if (fallbackSettingsVersionToV1) {
                    writeLog(ClientLogLevel.DEBUG, "settings version: v1");
                    return SERVICE_REGISTRATION_VERSION.V1;
                } else if (fallbackSettingsVersionToV2) {
                    writeLog(ClientLogLevel.DEBUG, "settings version: v2");
                    return SERVICE_REGISTRATION_VERSION.V2;
                } else if (fallbackSettingsVersionToV3) {
                    writeLog(ClientLogLevel.DEBUG, "settings version: v3");
                    return SERVICE_REGISTRATION_VERSION.V3;
                } else {
                    writeLog(ClientLogLevel.DEBUG, "settings version: v4");
                    return SERVICE_REGISTRATION_VERSION.V4;
                }
            } else {
            	forceRegistrationServiceVersion = true;
                return serviceRegistrationVersion;
            }
        }

        // After settings exist, the version stored at registration is returned unchanged.
        return smpAppSettings.serviceVersionForRegistration;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void cleanUpCookies(URI endpoint) {
        CookieHandler handler = CookieHandler.getDefault();

        if (handler != null) {
            CookieManager cookieManager = (CookieManager) handler;
            CookieStore cookieStore = cookieManager.getCookieStore();

            try {
                if (cookieStore != null) {
                    List<URI> uris = cookieStore.getURIs();
                    if (uris != null) {
                        for (URI uri : uris) {
                            List<HttpCookie> cookies = cookieStore.get(uri);
                            if (cookies != null) {
                                for (HttpCookie cookie : cookies) {
                                    if (cookie.getName().equalsIgnoreCase("X-SMP-APPCID") || cookie.getName().equalsIgnoreCase("X-SUP-APPCID")) {
                                        cookieStore.remove(uri, cookie);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (UnsupportedOperationException uoe) {
                // For stores that reject the per-URI pass, only the cookies for the registration
                // endpoint are checked. An exact-case match there clears the whole store.
                writeLog(ClientLogLevel.DEBUG, "Check cookie store for session cookie.");

                List<HttpCookie> httpCookies = cookieStore.get(endpoint);
                for (HttpCookie cookie : httpCookies) {
                    String cookieName = cookie.getName();
                    if ("X-SMP-APPCID".equals(cookieName) || "X-SUP-APPCID".equals(cookieName)) {
                        writeLog(ClientLogLevel.DEBUG, "Session cookie exists in cookie store. Delete all cookies.");
                        cookieStore.removeAll();
                        writeLog(ClientLogLevel.DEBUG, "All cookies cleared");
                    }
                }
            }
        }
    }

    /**
     * Without supportability, every message goes to MAFLogger at error level whatever loglevel
     * says. Otherwise the level is passed to the client logger.
     */
    private void writeLog(ClientLogLevel loglevel, String msg) {
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e(LOG_TAG, msg);
        } else {
            smpLogger.log(loglevel, msg);
        }
    }

    @Override
    @Deprecated
    public void updateAppSettings(LogonCoreContext lgcCtx, HashMap<String, String> appSettings) {
        // Not supported for this channel
    }

    /**
     * Builds the password policy reported on successful registration. Every listed key must be
     * present in the setting properties, because getValue is called on each lookup. Integer
     * settings are applied only when non-null, while Boolean ones are passed through even when
     * null.
     */
    private DVPasswordPolicy getPasswordPolicy() {
        DVPasswordPolicy policy = new DVPasswordPolicy();

        Integer expInDays = (Integer) smpAppSettings.getSettingProperties().get("PasswordPolicyExpiresInNDays").getValue();
        if (expInDays != null) {
            policy.setExpirationDays(expInDays);
        }

        Boolean digReq = (Boolean) smpAppSettings.getSettingProperties().get("PasswordPolicyDigitRequired").getValue();
        policy.setHasDigits(digReq);

        Boolean lowReq = (Boolean) smpAppSettings.getSettingProperties().get("PasswordPolicyLowerRequired").getValue();
        policy.setHasLower(lowReq);

        Boolean hasSpec = (Boolean) smpAppSettings.getSettingProperties().get("PasswordPolicySpecialRequired").getValue();
        policy.setHasSpecial(hasSpec);

        Boolean upReq = (Boolean) smpAppSettings.getSettingProperties().get("PasswordPolicyUpperRequired").getValue();
        policy.setHasUpper(upReq);

        Boolean defPass = (Boolean) smpAppSettings.getSettingProperties().get("PasswordPolicyDefaultPasswordAllowed").getValue();
        policy.setIsDefaultPasswordAllowed(defPass);

        Integer lockTO = (Integer) smpAppSettings.getSettingProperties().get("PasswordPolicyLockTimeout").getValue();
        if (lockTO != null) {
            policy.setLockTimeout(lockTO);
        }

        Integer minLength = (Integer) smpAppSettings.getSettingProperties().get("PasswordPolicyMinLength").getValue();
        if (minLength != null) {
            policy.setMinLength(minLength);
        }

        Integer minUniq = (Integer) smpAppSettings.getSettingProperties().get("PasswordPolicyMinUniqueChars").getValue();
        if (minUniq != null) {
            policy.setMinUniqueChars(minUniq);
        }

        Integer retLimit = (Integer) smpAppSettings.getSettingProperties().get("PasswordPolicyRetryLimit").getValue();
        if (retLimit != null) {
            policy.setRetryLimit(retLimit);
        }

        return policy;

    }

    @Override
    public AppSettings getApplicationSettings() {
        // Null until registration succeeds or a value is set. generateSMPConnectionURL reads the
        // connection id from it when present.
        return smpAppSettings;
    }

    @Override
    public void setApplicationSettings(AppSettings applicationSettings) {
        // Supplying settings fixes the registration version to theirs and makes
        // downloadAppSettings usable without registering first.
        smpAppSettings = applicationSettings;
    }
}
