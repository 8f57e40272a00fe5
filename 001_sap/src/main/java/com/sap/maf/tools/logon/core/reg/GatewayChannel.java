/*
 * Registers a user with a Gateway by sending a single GET ping to a URL built from the logon
 * context's scheme, host, port, ping path and client. A 200 response marks the user registered,
 * stores the endpoint URL in the context and creates XML/V1 AppSettings. Results reach the
 * LogonCoreListener through registrationFinished. register works on a copy of the LogonCore
 * conversation manager, so the client-certificate key manager or basic-auth flow added here goes
 * on that copy only. Deregistering only clears the local flag and reports success, and the
 * settings upload and download methods do nothing.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.net.Uri;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for GW channel
 */
public class GatewayChannel implements LogonChannel {

    private static final String LOG_TAG = "GatewayChannel";
    private static final String COLON = ":";
    private LogonCoreContext lgCtx;
    private LogonCoreListener lcListener;
    /**
     * Set to true only inside the ping response callback on status 200, and reset by deregister;
     * isUserRegistered returns it.
     */
    private boolean isRegistered;
    private Context ctx;
    private AppSettings appSettings;
    private URLValidationListener urlValidationListener;
    private RegistrationManager regMan;
    private Map<String, Object> regPrefs;
    private String appId;
    private ClientLogger smpLogger;

    /**
     * Assigned in register before doGWCon runs; doGWCon adds key managers and auth flows to it and
     * creates the ping conversation from it.
     */
    private HttpConversationManager conversationManager;
    private boolean isHttpsConnection;

    private static int PING_TIMEOUT = 10000;
    private static final String DEFAULT_PING_PATH = "sap/bc/ping";
    private static final String CLIENT_KEY = "sap-client";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    /**
     * Creates a GatewayChannel object.
     */
    public GatewayChannel(Context ctx, LogonCoreContext logonContext, String appId, LogonCoreListener lcListener,
                          RegistrationManager regMan, URLValidationListener urlValidationListener, Map<String, Object> regPrefs) {
        this.ctx = ctx;
        this.lgCtx = logonContext;
        this.lcListener = lcListener;
        this.urlValidationListener = urlValidationListener;
        this.regMan = regMan;
        this.regPrefs = regPrefs;
        this.appId = appId;
        this.smpLogger = Supportability.getInstance().getClientLogger(ctx,
                "com.sap.smp.logoncore");
    }

    /**
     * Invoke GW registration by pinging the gateway.
     *
     * @param lgContext Logon core context
     */
    @Override
    public void register(LogonCoreContext lgContext) {
        // Save logon context
        this.lgCtx = lgContext;
        // Must be stored before doGWCon runs, because doGWCon picks the URI scheme from this field
        // rather than from the context.
        isHttpsConnection = lgContext.isHttps();

        // Work on a copy of the LogonCore conversation manager.
        conversationManager = LogonCore.getInstance().getLogonCoreConversationManager().copy();
        try {
            // Other failures are reported inside doGWCon itself; only a LogonCoreException, such
            // as the certificate policy with no usable certificate, ends up in the catch below.
            doGWCon();
        } catch (LogonCoreException e) {
            // Reported with code -2, which callers can use to tell this case apart from an HTTP
            // status.
            lcListener.registrationFinished(false, "Registration failed with exception!", -2, null);
        }
    }

    @Override
    public void deregister(LogonCoreContext logonContext) {
        // No request is sent to the server; only the local flag changes, and the result is always
        // reported as success.
        isRegistered = false;
        lcListener.deregistrationFinished(true);
    }

    /**
     * Builds the ping URL and starts the ping request.
     *
     * @throws LogonCoreException
     */
    private void doGWCon() throws LogonCoreException {
        // read host, port, resource path and client from the logon context
        final String host = lgCtx.getHost();
        final int port = lgCtx.getPort();

        new Logger();
        final String suffix = lgCtx.getResourcePath();
        final String pingpath = lgCtx.getPingpath();
        final String client = lgCtx.getGatewayClient();

        Uri.Builder uriBuilder = new Uri.Builder();
        final String epURL;

        if (isHttpsConnection) {
            uriBuilder.scheme(HTTPS);
            writeLog(ClientLogLevel.INFO, "https is used");
        } else {
            uriBuilder.scheme(HTTP);
            writeLog(ClientLogLevel.INFO, "http is used");
        }

        // Passed through encodedAuthority so it is used as is; for example host "myhost" and port
        // 8443 give "myhost:8443".
        String authority = host + COLON + port;
        uriBuilder.encodedAuthority(authority);

        // A null or empty resource path leaves the path unset, so the endpoint URL is just scheme
        // and authority.
        if (suffix != null && !suffix.isEmpty()) {
            uriBuilder.path(suffix);
        }

        epURL = uriBuilder.toString();

        String pingPath = lgCtx.getPingpath();

        if (pingpath != null && pingpath.length() > 0) {
            uriBuilder.path(pingPath);
        } else {
            uriBuilder.path(DEFAULT_PING_PATH);
        }

        // With client "100" the query becomes "?sap-client=100"; a null or empty client adds no
        // query.
        if (client != null && client.length() > 0) {
            uriBuilder.appendQueryParameter(CLIENT_KEY, client);
        }

        final String pingURL = uriBuilder.toString();
        writeLog(ClientLogLevel.INFO, "address: " + pingURL);

        //White list only in case of valid urlValidationListener
        //otherwise do nothing
        if ((urlValidationListener != null) && !urlValidationListener.isValidURL(pingURL)) {
            // A rejected URL is reported with code 22 and no request is created.
            lcListener.registrationFinished(false, "Can not register. URL is not permitted!", 22, null);
        } else {
            // If client certificate is required.
            if (lgCtx.getUserCreationPolicy().equals(LogonCore.UserCreationPolicy.certificate)) {

                // The certificate is downloaded first, and its result is read back from the map
                // kept by LogonCore under this appId.
                regMan.downloadCert(ctx, lgCtx);
                Map<String, Object> certInfo = LogonCore.getClientCertInfoMap(appId);
                boolean isCertificate = false;

                if (certInfo != null) {
                    X509Certificate cert = (X509Certificate) certInfo.get("x509");
                    PrivateKey pk = (PrivateKey) certInfo.get("pkey");

                    // Both the "x509" and "pkey" entries must be present; if either is missing, or
                    // the map is null, the exception below is thrown and register reports it with
                    // code -2.
                    if (cert != null && pk != null) {
                        conversationManager.addKeyManager(new RegistrationManager.MyX509KeyManager("MAF_LOGON", pk, cert));
                        isCertificate = true;
                    }
                }

                if (!isCertificate) {
                    writeLog(ClientLogLevel.ERROR, "No credential!");
                    throw new LogonCoreException("No credential!", "Certificate info map is null!");
                }
            } else {

                // Basic auth is added only when LogonCore's manager was not configured from
                // outside; otherwise the copied configuration is used unchanged.
                if (!LogonCore.getInstance().isConvMngrConfiguredFromOutside()) {
                    CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(ctx);
                    configurator.supportBasicAuthUsing(
                            new LogonCore.LogonCoreUserNamePasswordProvider(lgCtx, smpLogger));
                    configurator.configure(conversationManager);
                }
            }
            try {
                // The outcome is delivered through the response and flow listeners set below, not
                // through doGWCon's return.
                IHttpConversation conversation = conversationManager.create(new URL(pingURL));

                conversation.setMethod(HttpMethod.GET);

                conversation.setResponseListener(new IResponseListener() {
                    @Override
                    public void onResponseReceived(IReceiveEvent event) throws IOException {
                        String message = event.toString();
                        int statuscode = event.getResponseStatusCode();

                        writeLog(ClientLogLevel.INFO, "Response statusCode: " + statuscode);
                        // Only 200 counts as success; any other status, such as 401, is reported
                        // as failure with that status code and the event text.
                        if (statuscode == 200) {
                            isRegistered = true;
                            try {
                                // Set Application endpoint URL in logon context
                                lgCtx.setAppEndPointUrl(epURL);
                                appSettings = new AppSettings(GatewayChannel.this);
                                appSettings.settingsFormat = AppSettings.SETTINGS_INPUT_FORMAT.XML_FORMAT;
                                appSettings.serviceVersionForRegistration = AppSettings.SERVICE_REGISTRATION_VERSION.V1;
                            } catch (LogonCoreException e) {
                                writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
                            }

                            lcListener.registrationFinished(true, message, statuscode, null);
                        } else {
                            lcListener.registrationFinished(false, message, statuscode, null);
                        }
                    }
                });

                conversation.setFlowListener(new EmptyFlowListener() {
                    @Override
                    public void onMaximumRestartsReached(ICancellationEvent event) {
                        // Exhausted restarts and communication errors are both reported with an
                        // empty message and code 0.
                        lcListener.registrationFinished(false, "", 0, null);
                    }

                    @Override
                    public void onCommunicationError(IOException e) {
                        lcListener.registrationFinished(false, "", 0, null);
                    }
                });

                conversation.start();
            } catch (MalformedURLException e) {
                writeLog(ClientLogLevel.ERROR, "Registration URL has an invalid format.");
                // A malformed URL is also reported with code 0, the same code used for
                // communication errors.
                lcListener.registrationFinished(false, "Registration URL has an invalid format.", 0, null);
            }
        }
    }

    @Override
    public boolean isUserRegistered() {
        return isRegistered;
    }

    @Override
    public LogonCore.Channel getChannelId() {
        return LogonCore.Channel.GATEWAY;
    }

    @Override
    @Deprecated
    public void updateAppSettings(LogonCoreContext lgcCtx) {
        //Required by the LogonChannel interface; does nothing for this channel.
    }

    @Override
    public void updateAppSettings(LogonCoreContext lgcCtx, HashMap<String, String> appSettings) {
        //Required by the LogonChannel interface; does nothing for this channel.
    }

    @Override
    public void downloadAppSettings(LogonCoreContext lgcCtx) {
        //Required by the LogonChannel interface; does nothing for this channel.
    }

    @Override
    public AppSettings getApplicationSettings() {
        // Null until a ping succeeds or setApplicationSettings is called.
        return appSettings;
    }

    @Override
    public void setApplicationSettings(AppSettings applicationSettings) {
        this.appSettings = applicationSettings;
    }

    /**
     * When supportability is off, every message goes to MAFLogger.e whatever its level; otherwise
     * the level is passed on to smpLogger.
     */
    private void writeLog(ClientLogLevel loglevel, String msg) {
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e(LOG_TAG, msg);
        } else {
            smpLogger.log(loglevel, msg);
        }
    }
}
