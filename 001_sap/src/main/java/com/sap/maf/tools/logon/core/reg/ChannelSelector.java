package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects a communication channel.
 */
public class ChannelSelector {


    /** Path element separator pattern */
    private static final String SLASH = "/";

    /** log tag */
    private static String LOG_TAG = "ChannelSelector";

    /** type of server */
    private static ServerType serverType;

    /** A channel has been detected */
    private static boolean isChannelDetected = false;

    /** instance of channel enumerator */
    private static LogonCore.Channel channel;

    /** Instance of ping request object */
    private static PingRequest pR;

    /** flag indicating readiness **/
    private static boolean readyToGo = false;

    /** Ping timeout */
    private static final int PING_TIMEOUT = 10000;

    /**
     * Server types enumerator.
     *
     */
    public static enum ServerType {
    	
        /** Identifier for Apache server type */
        SERVERTYPE_APACHE,

        /** Identifier for IIS server type  */
        SERVERTYPE_IIS
    }

    /** Partial key word for SUP pattern. */
    private static String PATTERN_SUP = "X-SUP";

    private static String PATTERN_SMP = "X-SMP";
    
    /** Partial key word for SUP pattern. */
    private static String PATTERN_UNWIRED = "Unwired";

    /** partial key word for gateway. */
    private static String PATTERN_GW_NetWeaver = "SAP NetWeaver";

    /** partial key word for gateway. */
    private static String PATTERN_GW_J2EE = "SAP J2EE Engine";

    /** Partial key word for IIS server. */
    private static String PATTERN_IIS = "Microsoft";

    /** Partial key word for Apache server. */
    private static String PATTERN_APACHE = "Apache";

    /** Standard path to rs_client for IIS. */
    private static String DEFAULT_SUFFIX_IIS = "ias_relay_server/client/rs_client.dll";

    /** Standard path to rs_client for Apache. */
    private static String DEFAULT_SUFFIX_APACHE = "cli/iarelayserver";

    /** Default suffix for the ping url. */
    private static String DEFAULT_PING_SUFFIX = "bc/ping";
    
    /** LogonCoreContext */
    private static LogonCoreContext lCtx;

    /** Context */
    private static Context ctx;

    /** supportability logger */
    private static ClientLogger smpLogger;

    /**
     * Selects the appropriate channel to the backend server. The selection depends on whether the
     * backend server is using a relay server.
     * 
     * @param context
     *            The Android context of the application.
     * @param lCtx
     *            The context object.
     */
    public static void selectChannel(final Context context, final LogonCoreContext lCtx) {

        // Cleared first so that a detection left over from an earlier call cannot end this call's
        // header scan early. All state in this class is static, so a new call replaces the
        // previous context and ping object.
        isChannelDetected = false;
        // Must be set before any writeLog call, which uses it when supportability logging is on.
        smpLogger = Supportability.getInstance()
                .getClientLogger(context, "com.sap.smp.logoncore");

        String prefChannelName = null;
        SharedPreferences prefs =
                context.getSharedPreferences("MAF_PREFERENCE_FILE",
                        Context.MODE_PRIVATE);

        // A stored channel name skips the ping entirely. A name that matches no Channel constant
        // is logged, and detection falls back to the ping.
        prefChannelName =
                prefs.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL.toString(),
                        "default");

        LogonCore.Channel prefChannel = null;
        try {
            prefChannel = LogonCore.Channel.valueOf(prefChannelName);
        } catch (IllegalArgumentException iaEx) {
            writeLog(ClientLogLevel.ERROR, "Illegal value for a logon channel: "
                    + prefChannelName);
        }

        if (prefChannel != null) {
            isChannelDetected = true;
            lCtx.setChannel(prefChannel);
            SharedPreferences.Editor editor = prefs.edit();
            // The preferred channel is used only once. It is removed here, so the next call pings
            // unless the preference is stored again. commit writes synchronously.
            editor.remove(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL
                    .toString());
            editor.commit();

        } else {
            // Stored statically because makeServerRequest, PingRequest and the response callbacks
            // read them. pR must exist before the ping starts, because the callbacks lock and
            // notify on it.
            ChannelSelector.ctx = context;
            ChannelSelector.lCtx = lCtx;
            // ping blocks this thread until a response, a communication error, a malformed URL or
            // a missing host or port sets readyToGo.
            pR = new PingRequest(lCtx);
            // start ping call to detect channel
            pR.ping();

        }
    }

    /**
     * Creates a Ping request and sends it to the backend server.
     * 
     * @param context
     *            Android context object.
     * @param host
     *            The host name of the backend server.
     * @param port
     *            The port number of the backend server.
     * @param relativePath
     *            The relative path of the application URL.
     */
    private static void makeServerRequest(final Context context, final String host,
            final Integer port, final String relativePath) {
        if (host == null || port == null) {
            // Nothing can be sent without host and port. As for a malformed URL, REST is chosen
            // and the waiting ping is released.
            channel = LogonCore.Channel.REST;
            synchronized (pR) {
                readyToGo = true;
                pR.notifyAll();
            }
            return;
        }

        // set time out for sdm connections
        ILogger sdmlogger = new Logger();
        IPreferences sdmPref = new Preferences(context, sdmlogger);
        String SOCKET_CONNECTION_HANDLER = "com.sap.mobile.lib.request.SocketConnectionHandler";

        try {
            // The connection timeout and the socket timeout both get PING_TIMEOUT (10000). A
            // failure here is only logged, and the ping is still sent.
            sdmPref.setIntPreference("CONNECTIVITY_CONNECTION_TIMEOUT", PING_TIMEOUT);
            sdmPref.setIntPreference("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT",
                    PING_TIMEOUT);
            sdmPref.setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME",
                    SOCKET_CONNECTION_HANDLER);
        } catch (PreferencesException prefEx) {
            writeLog(ClientLogLevel.ERROR, "Unable to acquire preferences");
        }


        StringBuilder aBuilder = new StringBuilder();
        if (lCtx.isHttps()) {
            writeLog(ClientLogLevel.INFO, "https ping is used");
            aBuilder.append("https://");
        } else {
            writeLog(ClientLogLevel.INFO, "http ping is used\"");
            aBuilder.append("http://");
        }

        aBuilder.append(host).append(":").append(port);

        // set path suffix for ping request
        if (relativePath != null && relativePath.length() > 0) {
            // check if leading "/" is used in resource path
            if (!relativePath.startsWith(SLASH)) {
                aBuilder.append(SLASH);
            }

            aBuilder.append(relativePath);

            // make sure aBuilder ends with "/"
            if (!relativePath.endsWith(SLASH)) {
                aBuilder.append(SLASH);
            } else {
                aBuilder.append(SLASH);
            }

        } else {
            aBuilder.append(SLASH + DEFAULT_PING_SUFFIX);
        }

        HttpConversationManager manager = new HttpConversationManager(context);
        IHttpConversation conversation = null;
        try {
            conversation = manager.create(new URL(aBuilder.toString()));
        } catch (MalformedURLException e) {
            // A malformed URL still completes selection. REST is chosen and the waiting ping is
            // released, otherwise it would wait indefinitely.
            channel = LogonCore.Channel.REST;
            // set ready
            synchronized (pR) {
                readyToGo = true;
                pR.notifyAll();
            }
        }

        if (conversation != null) {
            // write Ping Request to the server
            conversation.setMethod(HttpMethod.GET);
            // Only the headers decide the channel. The status code is only logged, so error
            // responses are scanned as well.
            conversation.setResponseListener(new IResponseListener() {
                @Override
                public void onResponseReceived(final IReceiveEvent responseEvent)
                        throws IOException {
                    int statusCode = responseEvent.getResponseStatusCode();
                    writeLog(ClientLogLevel.DEBUG, "Ping response status code: " + statusCode);
                    handleServerRequest(responseEvent.getResponseHeaders());

                }

            });

            conversation.setFlowListener(new EmptyFlowListener() {
                
                @Override
                public void onCommunicationError(final IOException exception)
                {
                    // treat a communication error as a response without headers
                    super.onCommunicationError(exception);
                    // An empty map matches no pattern, so handleServerRequest falls back to REST
                    // and still releases the waiting ping.
                    Map<String, List<String>> headers = new HashMap<String, List<String>>();
                    handleServerRequest(headers);
                }
            });
            
            conversation.start();
        }
    }

    /**
     * Parses the Ping response and tries to recognize the channel and server type.
     * 
     * @param headerMap
     *            Map populated with HTTP response features.
     */
    private static void handleServerRequest(final Map<String, List<String>> headerMap) {


        // Keys are checked before values, and SMP before Gateway, so the first match in that order
        // fixes the channel. After a match, the remaining values of the current entry are still
        // checked for server type, and then the loop stops.
        for (Map.Entry<String, List<String>> aEntry : headerMap.entrySet()) {
            if (isChannelDetected) {
                break; // channel has already been detected
            }
            String key = aEntry.getKey();
            // check for SMP & Gateway pattern in the key
            checkSMP(key);
            checkGateway(key);
            checkIIS(key);
            checkApache(key);
            List<String> values = aEntry.getValue();

            for (String aValue : values) {

                // check for SMP pattern in all header values
                checkSMP(aValue);

                // check for Gateway pattern in all header values
                checkGateway(aValue);

                // check for IIS pattern in all header values
                checkIIS(aValue);

                // check for Apache pattern in all header values.
                checkApache(aValue);
            }

        }

        // When no pattern was found, REST is the default.
        if (!isChannelDetected) {
            // set REST communication channel by default
            channel = LogonCore.Channel.REST;
        }
        // set ready
        synchronized (pR) {
            // readyToGo is set while holding the lock on pR, so the wait loop in ping cannot miss
            // the notification.
            readyToGo = true;
            pR.notifyAll();
        }
    }

    /**
     * Checks for SUP pattern in the header.
     * 
     * @param value
     *            The string representation of the header value.
     */
    private static void checkSMP(final String value) {
        if (isChannelDetected) {
            return;
        }
        // Only whole-value, case-insensitive matches count. A value that merely contains "X-SMP"
        // is not recognized.
        if (value.equalsIgnoreCase(PATTERN_SUP) || value.equalsIgnoreCase(PATTERN_UNWIRED)
                || value.equalsIgnoreCase(PATTERN_SMP)) {
            // set flag to true
            isChannelDetected = true;
            channel = LogonCore.Channel.REST;
            writeLog(ClientLogLevel.INFO, "found SUP pattern");
        }
    }

    /**
     * Checks for Gateway pattern in the header.
     * 
     * @param value
     *            The string representation of the header value.
     */
    private static void checkGateway(final String value) {

        if (isChannelDetected) {
            return;
        }
        if (value.equalsIgnoreCase(PATTERN_GW_NetWeaver)
                || value.equalsIgnoreCase(PATTERN_GW_J2EE)) {
            isChannelDetected = true;
            channel = LogonCore.Channel.GATEWAY;
            writeLog(ClientLogLevel.INFO, "found gateway pattern");
        }

    }

    /**
     * Checks for IIS pattern in the header.
     * 
     * @param value
     *            The string representation of the header value.
     */
    private static void checkIIS(final String value) {

        // Unlike the other checks, this is a case-sensitive substring match, and it runs even
        // after the channel is known. Whichever of the IIS and Apache checks matches last sets
        // serverType.
        if (value.contains(PATTERN_IIS)) {
            // set IIS type to value
            serverType = ServerType.SERVERTYPE_IIS;
            writeLog(ClientLogLevel.INFO, "found IIS pattern");
        }
    }

    /**
     * Checks for Apache pattern in the header.
     * 
     * @param value
     *            The string representation of the header value.
     */
    private static void checkApache(final String value) {

        if (value.equalsIgnoreCase(PATTERN_APACHE)) {
            // set Apache type to value
            serverType = ServerType.SERVERTYPE_APACHE;
            writeLog(ClientLogLevel.INFO, "found Apache pattern");
        }
    }

    /**
     * Defines and sends a Ping request to the backend server via HTTP. Depending on the server
     * response it determines whether the backend server is deployed in the SUP installation or
     * whether it is an IIS or Apache server using a relay server.
     *
     */
    private static class PingRequest {
        /** logon core context */
        private static LogonCoreContext lc;

        /** String representation of the farm ID. */
        private static String farmIDStr;

        /**
         * Sets up the PingRequest and extracts the necessary information from the LogonContext
         * object.
         * 
         * @param logonContext
         *            LogonContext object containing the configuration settings.
         */
        public PingRequest(final LogonCoreContext logonContext) {
            // lc and farmIDStr are static, so each new PingRequest replaces them for every
            // instance. farmIDStr keeps the farm ID as it was at construction, while ping reads it
            // again.
            lc = logonContext;
            farmIDStr = lc.getFarmId();
        }

        /**
         * Creates a Ping request, sends it to the backend server and waits until the response
         * has been handled.
         */
        private void ping() {
            writeLog(ClientLogLevel.DEBUG, "channel selection started");
            if (lc == null) {
                writeLog(ClientLogLevel.DEBUG, "logonContext must not be null");
                return;
            }
            String farmId = lc.getFarmId();
            // A farm ID that is not null, not empty and not "0" preselects REST. The header
            // handling sets channel again before the wait ends.
            if (farmId != null && farmId.length() > 0 && !farmId.equals("0")) {
                channel = LogonCore.Channel.REST;
                writeLog(ClientLogLevel.INFO, "SUPHTTPREST channel is selected.");
            }

            // Reset before sending, so a true value left from an earlier run cannot skip the wait.
            readyToGo = false;
            makeServerRequest(ctx, lc.getHost(), lc.getPort(), lc.getResourcePath());

            synchronized (this) {
                try {
                    // The loop re-checks the flag after every wakeup. On interrupt, the wait ends
                    // early and whatever channel is set at that point is used.
                    while (!readyToGo) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    if (!MAFLogonCoreSupportabilitySettings.getInstance()
                            .isUsingSupportability()) {
                        MAFLogger.e(LOG_TAG, e.getMessage());
                    } else {
                        smpLogger.logError(e.getMessage());
                    }
                }
            }

            // If no channel has been chosen, nothing is written to the context.
            if (channel == null) {
                return;
            }

            // in case the channel is REST and the farm id is set to a
            // nonzero value then we need to set the URL suffix
            // depending on the server type if the resource path is empty
            if (channel.equals(LogonCore.Channel.REST)) {

                // now we need to identify whether relay server is used or not

                if (isChannelDetected) {
                    // no need to check whether farm id is used
                }

                // USE RELAY SERVER
                if (farmIDStr != null && farmIDStr.length() > 0 && !farmIDStr.equals("0")) {
                    writeLog(ClientLogLevel.INFO, "using relay server");
                    // getResourcePath must not return null here. With a relay farm and an empty
                    // path, IIS servers get the rs_client.dll path. Apache and an unknown server
                    // type both get cli/iarelayserver.
                    if (lc.getResourcePath().length() == 0) {
                        if (ServerType.SERVERTYPE_IIS.equals(serverType)) {
                            lc.setResourcePath(DEFAULT_SUFFIX_IIS);
                        } else {
                            lc.setResourcePath(DEFAULT_SUFFIX_APACHE);
                        }
                    }

                } else {
                    // USE DEFAULT SERVER
                    writeLog(ClientLogLevel.INFO, "using direct SUP");
                }
            }
            // set the channel
            lc.setChannel(channel);
            writeLog(ClientLogLevel.INFO, "selected channel: " + channel.toString());
        }
    }
    /**
     * Write logs using the supportability logger or MAFLogger
     * 
     * @param loglevel
     *            - log level to be used
     * @param msg
     *            - message to be logged
     */
    private static void writeLog(final ClientLogLevel loglevel, final String msg) {
        if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
            // Without supportability, every level, DEBUG and INFO included, is written through
            // MAFLogger.e.
            MAFLogger.e(LOG_TAG, msg);
        } else {
            smpLogger.log(loglevel, msg);
        }

    }
}
