/*
 * Keeps an application's settings as a map of parsed properties, downloads them from the server
 * and uploads changes to it over asynchronous HTTP conversations, and reports each outcome through
 * listener callbacks. Every download or configure chain starts in
 * doDownloadSMPAppSettingsMetadata, which fetches the metadata document and parses it with a fresh
 * parser. It then either requests the settings (doDownloadSMPAppSettings) or parses the raw string
 * given to configure. An update serializes the writable properties, sends them with PUT or PATCH,
 * and on success reruns the metadata-and-download chain so the map reflects the server. The
 * callbacks share the fields appSettings, downloadTriggeredBy, settingsRawStr, settingsFormat and
 * appSettingsParser, so these must be set before a request starts and are read only when its
 * responses arrive.
 */
package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a class that manages app settings managed by SMP
 * The class handles both the download and update of AppSettings related metadata with the SMP server.
 *<p>
 * The class expects listeners as those will be returning to a calling application the final status of the processing.
 */
public class AppSettings {

    /**
     * Property names used as keys into the appSettings map. The getters below look up
     * APPLICATION_CONNECTION_ID, USERNAME, PROXY_APPLICATION_ENDPOINT, the DEVICE_ keys, the three
     * client usage keys and FEATURE_VECTOR_POLICY, and generateJSONContent writes map keys
     * verbatim as JSON field names.
     */
    public static final String APPLICATION_CONNECTION_ID = "ApplicationConnectionId";
    public static final String ANDROID_GCM_PUSH_ENABLED = "AndroidGcmPushEnabled";
    public static final String ANDROID_GCM_REGISTRATION_ID = "AndroidGcmRegistrationId";
    public static final String ANDROID_GCM_SENDER_ID = "AndroidGcmSenderId";
    public static final String APNS_PUSH_ENABLE = "ApnsPushEnable";
    public static final String APNS_DEVICE_TOKEN = "ApnsDeviceToken";
    public static final String APPLICATION_VERSION = "ApplicationVersion";
    public static final String BLACKBERRY_PUSH_ENABLED = "BlackberryPushEnabled";
    public static final String BLACKBERRY_DEVICE_PIN = "BlackberryDevicePin";
    public static final String BLACKBERRY_BES_LISTENER_PORT = "BlackberryBESListenerPort";
    public static final String BLACKBERRY_BES_PUSH_APP_ID = "BlackberryPushAppID";
    public static final String BLACKBERRY_PUSH_BASE_URL = "BlackberryPushBaseURL";
    public static final String BLACKBERRY_PUSH_LISTENER_PORT = "BlackberryPushListenerPort";
    public static final String BLACKBERRY_LISTENER_TYPE = "BlackberryListenerType";
    public static final String CONNECTION_LOG_LEVEL = "ConnectionLogLevel";
    public static final String CUSTOMIZATION_BUNDLE_ID = "CustomizationBundleId";
    public static final String CUSTOM_CUSTOM1 = "CustomCustom1";
    public static final String CUSTOM_CUSTOM2 = "CustomCustom2";
    public static final String CUSTOM_CUSTOM3 = "CustomCustom3";
    public static final String CUSTOM_CUSTOM4 = "CustomCustom4";
    public static final String DEVICE_MODEL = "DeviceModel";
    public static final String DEVICE_TYPE = "DeviceType";
    public static final String DEVICE_SUBTYPE = "DeviceSubType";
    public static final String DEVICE_PHONE_NUMBER = "DevicePhoneNumber";
    public static final String DEVICE_IMSI = "DeviceIMSI";
    public static final String E2E_TRACE_LEVEL = "E2ETraceLevel";
    public static final String FEATUREVECTOR_POLICY_ALL_ENABLED = "FeatureVectorPolicyAllEnabled";
    public static final String LOG_ENTRY_EXPIRY = "LogEntryExpiry";
    public static final String MPNS_CHANNEL_URI = "MpnsChannelURI";
    public static final String MPNS_PUSH_ENABLE = "MpnsPushEnable";
    public static final String PASSWORD_POLICY_ENABLED = "PasswordPolicyEnabled";
    public static final String PASSWORD_POLICY_DEFAULT_PASSWORD_ALLOWED = "PasswordPolicyDefaultPasswordAllowed";
    public static final String PASSWORD_POLICY_MIN_LENGTH = "PasswordPolicyMinLength";
    public static final String PASSWORD_POLICY_DIGIT_REQUIRED = "PasswordPolicyDigitRequired";
    public static final String PASSWORD_POLICY_UPPER_REQUIRED = "PasswordPolicyUpperRequired";
    public static final String PASSWORD_POLICY_LOWER_REQUIRED = "PasswordPolicyLowerRequired";
    public static final String PASSWORD_POLICY_SPECIAL_REQUIRED = "PasswordPolicySpecialRequired";
    public static final String PASSWORD_POLICY_EXPIRES_IN_N_DAYS = "PasswordPolicyExpiresInNDays";
    public static final String PASSWORD_POLICY_MIN_UNIQUE_CHARS = "PasswordPolicyMinUniqueChars";
    public static final String PASSWORD_POLICY_LOCK_TIMEOUT = "PasswordPolicyLockTimeout";
    public static final String PASSWORD_POLICY_RETRY_LIMIT = "PasswordPolicyRetryLimit";
    public static final String PROXY_APPLICATION_ENDPOINT = "ProxyApplicationEndpoint";
    public static final String PROXY_PUSH_ENDPOINT = "ProxyPushEndpoint";
    public static final String UPLOAD_LOGS = "UploadLogs";
    public static final String WNS_CHANNEL_URI = "WnsChannelURI";
    public static final String WNS_PUSH_ENABLE = "WnsPushEnable";
    public static final String FEATURE_VECTOR_POLICY = "FeatureVectorPolicy";
    public static final String COLLECT_CLIENTUSAGE_REPORTS = "CollectClientUsageReports";
    public static final String ENABLE_APPSPECIFIC_CLIENTUSAGE_KEYS = "EnableAppSpecificClientUsageKeys";
    public static final String MAX_CONNECTION_WAITTIME_FOR_CLIENTUSAGE = "MaxConnectionWaitTimeForClientUsage";
    public static final String FORM_FACTOR = "FormFactor";
    public static final String PUBLISHED_TO_MOBILEPLACE = "PublishedToMobilePlace";
    public static final String IN_APP_MESSAGING = "InAppMessaging";
    public static final String CAPABILITY = "Capability";
    public static final String CAPABILITY_NAME = "CapabilityName";
    public static final String CAPABILITY_VALUE = "CapabilityValue";
    public static final String CATEGORY = "Category";
    public static final String USERNAME = "UserName";
    public static final String USERLOCALE = "UserLocale";
    public static final String TIMEZONE = "TimeZone";
    public static final String LAST_KNOWN_LOCATION = "LastKnownLocation";
    public static final String CREATED_AT = "CreatedAt";
    public static final String PUSH_GROUP = "PushGroup";
    public static final String E_MAIL = "E-mail";

    /**
     * Records which public call started the current request chain, so the shared response handlers
     * and notifyFailed can choose between the download and the upload listener. It stays null
     * until downloadAppSettings, updateAppSettings or updateDeviceInfo sets it, and in every
     * comparison below a null value counts as not DOWNLOAD.
     */
    private enum DOWNLOAD_SETTINGS_TRIGGERED {
        DOWNLOAD,
        UPDATE
    };

    /**
     * Chooses the wire format: JSON_FORMAT selects JSON headers and generateJSONContent, and any
     * other value, null included, takes the XML/Atom branches.
     */
    public enum SETTINGS_INPUT_FORMAT {
        JSON_FORMAT,
        XML_FORMAT
    }

    /**
     * Its names are still accepted by the persisted-settings configure overload, where each
     * VERSION_Vn or VERSION_LATEST name maps to the matching SERVICE_REGISTRATION_VERSION;
     * VERSION_DEFAULT has no match there and is rejected.
     */
    @Deprecated
    public enum SETTINGS_VERSION {
        VERSION_V1,
        VERSION_V2,
        VERSION_V3,
        VERSION_V4,
        VERSION_LATEST,
        VERSION_DEFAULT
    };

    /**
     * In this class only V1 changes behaviour, by making updates use PUT instead of PATCH.
     * configure accepts V1 to V4 and LATEST, but the name DEFAULT makes it throw.
     */
    public enum SERVICE_REGISTRATION_VERSION {
        V1,
        V2,
        V3,
        V4,
        LATEST,
        DEFAULT
    };

    /**
     * The metadata request always sends this value, whatever settingsFormat is; the settings GET
     * sends it only when the format is not JSON.
     */
    private static final String REQUEST_HEADER_ACCEPT_XML = "application/xml,application/atom+xml";
    private static final String REQUEST_HEADER_ACCEPT_JSON = "application/json";
    
    /**
     * A second, optional callback for the download path. Finished fires only after a successful
     * settings parse in a DOWNLOAD chain. Failed fires on a parse failure in that chain, or on a
     * communication error of the metadata request during DOWNLOAD.
     */
    public interface IPasscodePolicyDownloadListener{
    	void passcodePolicySettingsDownloadFinished();
    	void passcodePolicyDownloadFailed();
    }
    private IPasscodePolicyDownloadListener passcodePolicyDownloadListener;
    public SETTINGS_VERSION settingsVersion;
    /**
     * Set only by the persisted-settings configure overload; doUpdateSMPAppSettings reads it to
     * choose PUT for V1 and PATCH for every other value, including null.
     */
    public SERVICE_REGISTRATION_VERSION serviceVersionForRegistration;
    private DOWNLOAD_SETTINGS_TRIGGERED downloadTriggeredBy;
    /**
     * Parsed settings keyed by property name. Values are AppSettingsReadOnlyProperty objects, and
     * under FEATURE_VECTOR_POLICY a map of policies. The whole map is replaced on each successful
     * parse and stays null until configure or a download succeeds.
     */
    HashMap<String, Object> appSettings;
    /**
     * Supplies the URLs, the conversation manager, the URL validation listener, lgcCtx and the
     * logger. The no-argument constructor and a non-SMP LogonChannel leave it null.
     */
    private SMPChannel smpChannel;
    private static final String LOG_TAG = "AppSettings";
    public SETTINGS_INPUT_FORMAT settingsFormat;
    /**
     * Results are delivered only if this object implements IAppSettingsDownloadListener or
     * IAppSettingsUploadListener, which are checked with instanceof. A listener implementing
     * neither receives no callbacks.
     */
    public IAppSettingsListener listener;
    /**
     * Raw settings supplied through configure. While it is non-null, the metadata success handler
     * parses this string instead of issuing the settings GET. downloadAppSettings and a successful
     * update reset it to null so the server copy is fetched.
     */
    private String settingsRawStr;
    /**
     * Replaced by getAppSettingsParser(true) before each metadata parse and then reused with
     * false. parseRawSettings therefore always runs on the parser that has just read the latest
     * metadata.
     */
    private AppSettingsParser appSettingsParser;

    /**
     * Creates AppSettings bound to the given SMP channel
     * @param smpChannel
     */
    @Deprecated
    public AppSettings (SMPChannel smpChannel){
        this.smpChannel = smpChannel;
    }
    
    /**
     * Creates AppSettings bound to the given channel; only SMP channels are used
     * @param channel
     */
    public AppSettings (LogonChannel channel){
        // Any other LogonChannel type is ignored, leaving smpChannel null.
        if (channel instanceof SMPChannel)
        this.smpChannel = (SMPChannel) channel;
    }
    
    /**
     * Builds an instance without a channel, such as one later filled through the
     * persisted-settings configure overload.
     */
    public AppSettings (){
    }
    
    /**
     * Configures AppSettings with raw settings
     * @param rawAppSettings      Settings in the format specified by inputFormat, conforming to the relevant SMP documentation
     * @param inputFormat       format of the settings parameter
     * @throws LogonCoreException
     */
    public void configure (final String rawAppSettings, SETTINGS_INPUT_FORMAT inputFormat) throws LogonCoreException {

        // Whitespace-only input is rejected as well, since "  " trims to length 0. Nothing is
        // stored or sent in that case.
        if (rawAppSettings == null || rawAppSettings.trim().length() == 0) {
            writeLog(ClientLogLevel.ERROR, "rawAppSettings parameter cannot be null");
            throw new LogonCoreException("SMPAppSettings", "rawAppSettings parameter cannot be null");
        }
        // Both values are stored before the request starts because the asynchronous metadata
        // handler reads them when the response arrives.
        settingsFormat = inputFormat;
        settingsRawStr = rawAppSettings;

        // The metadata is fetched even when the settings are given locally, because
        // parseRawSettings relies on the parser that parseCsdlDocument has just filled.
        doDownloadSMPAppSettingsMetadata();
    }

    /**
     * This method is designed to be used with freshly recovered AppSettings from a repository
     * @param settingsFormat
     * @param persistedAppSettings
     * @param applicationVersion 
     * 
     * @throws LogonCoreException
     */
    public void configure (final String settingsFormat,
	    HashMap<String, Object> persistedAppSettings, String applicationVersion) throws LogonCoreException {

	// Case-insensitive. For example "xml_format" selects XML, while "json", an unknown word or an
	// empty string all fall back to JSON.
	if(settingsFormat.equalsIgnoreCase(SETTINGS_INPUT_FORMAT.XML_FORMAT.name())){
	    this.settingsFormat = SETTINGS_INPUT_FORMAT.XML_FORMAT;
	}else{
	    this.settingsFormat = SETTINGS_INPUT_FORMAT.JSON_FORMAT;
	}

	// Names from either enum are accepted case-insensitively, so "v2" and "VERSION_V2" both give
	// V2. The exception is thrown before appSettings is assigned, so an invalid version leaves the
	// previous map in place.
	if(applicationVersion.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.V1.name()) ||
		applicationVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V1.name())){
	    this.serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.V1;
	}else if(applicationVersion.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.LATEST.name()) ||
		applicationVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_LATEST.name())){
	    this.serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.LATEST;
	}else if(applicationVersion.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.V2.name()) ||
		applicationVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V2.name())){
	    this.serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.V2;
	}else if(applicationVersion.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.V3.name()) ||
		applicationVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V3.name())){
	    this.serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.V3;
	}else if(applicationVersion.equalsIgnoreCase(SERVICE_REGISTRATION_VERSION.V4.name()) ||
		applicationVersion.equalsIgnoreCase(SETTINGS_VERSION.VERSION_V4.name())){
		this.serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.V4;
	}else{
	    throw new LogonCoreException("AppSettings", "Invalid application settings version");
	}

	// The given map is kept by reference. No request is made and no listener is called; the format
	// and version fields are set for later updates.
	this.appSettings = persistedAppSettings;
    }

    /**
     * Downloads the AppSettings from the SMP back-end. Notifies the listener upon operation success or failure
     * @throws LogonCoreException  
     */
    public void downloadAppSettings () throws LogonCoreException {
        // Clearing the raw string makes the metadata handler fetch the settings from the server
        // instead of reparsing what configure received.
        downloadTriggeredBy = DOWNLOAD_SETTINGS_TRIGGERED.DOWNLOAD;
        this.settingsRawStr = null;
        doDownloadSMPAppSettingsMetadata ();
    }

    /**
     * Updates the AppSettings on the server
     * @param newSettings Hash of Strings to AppSettingsProperties (includes values to be set)
     * @throws LogonCoreException 
     */
    public void updateAppSettings (final HashMap<String, AppSettingsProperty> newSettings) throws LogonCoreException {

        // Marks the chain as an update. Failures then reach the upload listener, and the download
        // that follows a successful upload reports updateAppSettingsFinished rather than a
        // download callback.
        downloadTriggeredBy = DOWNLOAD_SETTINGS_TRIGGERED.UPDATE;
        doUpdateSMPAppSettings (newSettings);
    }

    /**
     * Gets the app connection ID if it was already configured using downloadAppSettings or updateAppSettings
     * @return A String containing the application connection ID
     * @throws LogonCoreException 
     */
    public String getApplicationConnectionId () throws LogonCoreException {
        // Returns null when the key is absent; the exception is thrown only when no settings map
        // exists yet.
        String connectionId = null;

        if (appSettings == null) {
            throw new LogonCoreException("AppSettings", "application settings is null");
        }

        if (appSettings.get(APPLICATION_CONNECTION_ID) != null) {
            // The stored value is returned in its string form, whatever its type.
            connectionId = ((AppSettingsReadOnlyProperty) appSettings.get(APPLICATION_CONNECTION_ID)).getValue().toString();
        }
        return connectionId;
    }

    /**
     * Gets the user name if it was already configured using downloadAppSettings or updateAppSettings
     * @return A String containing the user name
     * @throws LogonCoreException 
     */
    public String getUserName () throws LogonCoreException {
        String userName = null;
        if (appSettings == null) {
            throw new LogonCoreException("AppSettings", "application settings is null");
        }

        if (appSettings.get(USERNAME) != null) {
            userName = ((AppSettingsReadOnlyProperty) appSettings.get(USERNAME)).getValue().toString();
        }
        return userName;
    }

    /**
     * Gets the Application Endpoint URL if it was configured (either from a previous call to the App Configurator or from a downloadAppSettings).
     * @return An URL object for the app endpoint
     * @throws LogonCoreException 
     */
    public URL getApplicationEndPointURL () throws LogonCoreException {
        URL appEndPointURL = null;
        if (appSettings == null) {
            throw new LogonCoreException("AppSettings", "application settings is null");
        }

        try {
            // The property's value is converted to a string and parsed as a URL; a
            // MalformedURLException is rethrown as LogonCoreException carrying its localized
            // message.
            AppSettingsReadOnlyProperty property = (AppSettingsReadOnlyProperty) appSettings.get(PROXY_APPLICATION_ENDPOINT);
            appEndPointURL = new URL(String.valueOf(property.getValue().toString()));
        } catch (MalformedURLException muex) {
            throw new LogonCoreException("AppSettings", muex.getLocalizedMessage());
        }
        return appEndPointURL;
    }

    /**
     * Gets the device info object if it was already configured using downloadAppSettings or updateAppSettings
     * @return A DeviceInfo object
     * @throws LogonCoreException 
     */
    public DeviceInfo getDeviceInfo () throws LogonCoreException {
        if (appSettings == null) {
            throw new LogonCoreException("AppSetting", "appSettings cannot be null");
        }
        // All five device keys are read with no presence check, so the settings map is expected to
        // contain each of them.
        String model = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_MODEL)).getValue().toString();
        String type = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_TYPE)).getValue().toString();
        String subType = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_SUBTYPE)).getValue().toString();
        String phoneNumber = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_PHONE_NUMBER)).getValue().toString();
        String imsi = ((AppSettingsReadOnlyProperty) appSettings.get(DEVICE_IMSI)).getValue().toString();
        return new DeviceInfo(model, type, subType, phoneNumber, imsi);
    }

    /**
     * Updates the information about the DeviceInfo on the server
     * @param deviceInfo
     * @throws LogonCoreException
     */
    public void updateDeviceInfo (final DeviceInfo deviceInfo) throws LogonCoreException {
        if (deviceInfo == null) {
            throw new LogonCoreException("AppSetting", "deviceInfo cannot be null");
        }
        if (appSettings == null) {
            throw new LogonCoreException("AppSetting", "appSettings cannot be null");
        }
        // The returned map holds the same property objects as appSettings, so the setValue calls
        // below also change the cached settings before any upload.
        HashMap<String, AppSettingsProperty> writeableSettings = getWritableSettings();
        // Setting values to the writeableSettings hash map.

        writeableSettings.get(DEVICE_MODEL).setValue(deviceInfo.getModel());
        // Each of the five device keys must be a writable entry, as get is followed by setValue
        // with no null check.
        writeableSettings.get(DEVICE_TYPE).setValue(deviceInfo.getType());
        writeableSettings.get(DEVICE_SUBTYPE).setValue(deviceInfo.getSubType());
        writeableSettings.get(DEVICE_PHONE_NUMBER).setValue(deviceInfo.getPhoneNumber());
        writeableSettings.get(DEVICE_IMSI).setValue(deviceInfo.getImsi());
        // The chain is marked as an update right before sending, so its result goes to the upload
        // listener.
        downloadTriggeredBy = DOWNLOAD_SETTINGS_TRIGGERED.UPDATE;
        doUpdateSMPAppSettings (writeableSettings);
    }

    /**
     * Downloads the connection settings from the server and notifies the listeners
     * @throws LogonCoreException
     */
    private void doDownloadSMPAppSettings () throws LogonCoreException {
        // generate url
        String appSettingsURL = smpChannel.generateSMPConnectionURL (true);
        // Create conversation manager
        HttpConversationManager conversationManager = smpChannel
                .prepareConversationManager ();
        // When a validation listener rejects the URL, the method returns without notifying any
        // listener.
        if ((smpChannel.urlValidationListener != null) &&
                !smpChannel.urlValidationListener.isValidURL(appSettingsURL))
            return;
        // Create conversation
        try {
            // A malformed URL skips all listener setup and lands in the catch at the end, which
            // reports through notifyFailed.
            IHttpConversation conversation = conversationManager
                    .create (new URL (appSettingsURL));
            conversation.setMethod (HttpMethod.GET);
            // Set request listener
            conversation.setRequestListener (new IRequestListener () {
                public Object onRequestHeaderSending (final ISendEvent sendEvent) {
                    // Set header properties
                    Map<String, String> requestHeaders = sendEvent.getRequestHeaders();
                    // The Accept header follows settingsFormat. X-SUP-SC is added only when the
                    // logon context holds a security configuration.
                    if (settingsFormat == SETTINGS_INPUT_FORMAT.JSON_FORMAT) {
                            requestHeaders.put ("Accept", REQUEST_HEADER_ACCEPT_JSON);
                        } else {
                            requestHeaders.put ("Accept", REQUEST_HEADER_ACCEPT_XML);
                        }
                    if (smpChannel.lgcCtx.getSecurtityConfig() != null) {
                        requestHeaders.put("X-SUP-SC", smpChannel.lgcCtx.getSecurtityConfig());
                            }
                    return null;
                    }

                // The GET carries no body, so nothing is written here.
                public Object onRequestBodySending (
                        final ITransmitEvent transmitEvent) throws IOException {
                    return null;
                }
            });
            // Set response listener
            conversation.setResponseListener (new IResponseListener () {
                public void onResponseReceived (final IReceiveEvent ev)
                        throws IOException {
                    // A missing reader is treated as an empty body, so the logging below still has
                    // a string to print.
                    int responseStatusCode = ev.getResponseStatusCode ();
                    String responseContent = ev.getReader() == null ? ""
                            : IReceiveEvent.Util.getResponseBody (ev.getReader());

                    // Only 200 counts as success; any other status, 204 for example, is logged and
                    // routed to notifyFailed.
                    if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                        try {
                            // Parses with the cached parser (false), which holds the metadata
                            // parsed just before. The string view of the settings is then
                            // published to the logon context's property map.
                            appSettings = getAppSettingsParser(false).parseRawSettings(responseContent, settingsFormat);
                            smpChannel.lgcCtx.setConfPropMap (generateSimpleSettings());
                            // In a DOWNLOAD chain the passcode listener is told first and then the
                            // download listener. Otherwise this is the reload after an upload, and
                            // the upload listener gets updateAppSettingsFinished.
                            if (downloadTriggeredBy == DOWNLOAD_SETTINGS_TRIGGERED.DOWNLOAD) {
                            	if(passcodePolicyDownloadListener!=null){
                            		passcodePolicyDownloadListener.passcodePolicySettingsDownloadFinished();
                            	}
                            	
                                if (listener instanceof IAppSettingsDownloadListener) {
                                    ((IAppSettingsDownloadListener) listener).appSettingsDownloadFinished();
                                }
                            } else {
                                if (listener instanceof IAppSettingsUploadListener) {
                                    ((IAppSettingsUploadListener) listener).updateAppSettingsFinished();
                                }
                            }
                        } catch (LogonCoreException lgex) {
                            // A parse failure follows the same split as success, calling the
                            // failed variant of each listener.
                            if (downloadTriggeredBy == DOWNLOAD_SETTINGS_TRIGGERED.DOWNLOAD) {
                            	if(passcodePolicyDownloadListener!=null){
                            		passcodePolicyDownloadListener.passcodePolicyDownloadFailed();
                            	}
                                if (listener instanceof IAppSettingsDownloadListener) {
                                    ((IAppSettingsDownloadListener)listener).appSettingsDownloadFailed();
                                }
                            } else {
                                if (listener instanceof IAppSettingsUploadListener) {
                                    ((IAppSettingsUploadListener)listener).updateAppSettingsFailed();
                                }
                            }
                        }
                    } else {
                        // Non-200 answers notify the listener that matches what triggered the
                        // request.
                        writeLog(ClientLogLevel.ERROR, ("Error with request" + responseStatusCode));
                        writeLog(ClientLogLevel.ERROR, ("Response content: " + responseContent));
                        // notifyFailed picks the listener from downloadTriggeredBy, so a failed
                        // reload after an upload reaches updateAppSettingsFailed.
                        notifyFailed();
                    }
                }
            });

            // Set flow listener
            conversation.setFlowListener (new EmptyFlowListener () {
                @Override
                public void onMaximumRestartsReached (
                        final ICancellationEvent ev) {
                    // Both transport failures report through the same listener choice as a non-200
                    // response.
                    notifyFailed();
                }
                
                @Override
                public void onCommunicationError(IOException exception) {
                    notifyFailed();
        }
    });


            // start returns at once; every outcome is delivered later through the listeners set
            // above.
            conversation.start ();

        } catch (MalformedURLException e) {
            writeLog(ClientLogLevel.ERROR, "Can not download application settings. URL is not permitted!");
            notifyFailed();
    }

    }

    /**
     * Starts every download or configure chain: a GET of the application URL with "/$metadata"
     * appended, whose success handler decides whether a second request is needed.
     */
    private void doDownloadSMPAppSettingsMetadata () throws LogonCoreException {
        // generate URL
        String appSettingsMetadataURL = smpChannel.generateSMPAppURL() + "/$metadata";
        // Create conversation manager
        HttpConversationManager conversationManager = smpChannel.prepareConversationManager ();
        IHttpConversation conversation = null;
        // A rejected URL ends the chain silently, with no listener callback.
        if ((smpChannel.urlValidationListener != null) &&
                !smpChannel.urlValidationListener.isValidURL(appSettingsMetadataURL))
            return;
        // Create conversation
        try {
            conversation = conversationManager.create(new URL(appSettingsMetadataURL));
            conversation.setMethod(HttpMethod.GET);
            // Set request listener
            conversation.setRequestListener(new IRequestListener() {
                public Object onRequestHeaderSending(final ISendEvent sendEvent) {
                    // Set header properties
                    Map<String, String> requestHeaders = sendEvent.getRequestHeaders();
                    // The metadata is always requested as XML, independent of settingsFormat.
                    requestHeaders.put("Accept", REQUEST_HEADER_ACCEPT_XML);
                    if (smpChannel.lgcCtx.getSecurtityConfig() != null) {
                        requestHeaders.put("X-SUP-SC", smpChannel.lgcCtx.getSecurtityConfig());
                    }
                    return null;
                }

                public Object onRequestBodySending(final ITransmitEvent transmitEvent) throws IOException {
                    return null;
                }
            });

            // Set response listener
            conversation.setResponseListener(new IResponseListener() {
                public void onResponseReceived(final IReceiveEvent ev) throws IOException {
                    int responseStatusCode = ev.getResponseStatusCode();
                    // A missing reader yields an empty body, which the parser then receives on a
                    // 200 response.
                    String responseContent = ev.getReader() == null ? "" : IReceiveEvent.Util.getResponseBody(ev.getReader());
                    if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                        writeLog(ClientLogLevel.INFO, "on Success, statuscode: "+responseStatusCode);
                        try{
                            // A new parser is created here (true), so each chain starts from
                            // freshly parsed metadata; later calls in the chain pass false to
                            // reuse it.
                            getAppSettingsParser(true).parseCsdlDocument(responseContent);
                            // A null raw string means the settings come from the server through a
                            // second request, whose handler reports the result. Otherwise the
                            // string from configure is parsed locally.
                            if(settingsRawStr == null){
                                // Download the settings from the server; its response reports
                                // to the listener.
                                doDownloadSMPAppSettings();
                            }else{
                                //Used properties specified by the developer.
                                appSettings = getAppSettingsParser(false).parseRawSettings(settingsRawStr, settingsFormat);
                                // Only the download listener is told here. The passcode listener
                                // is not called on this local path, whatever downloadTriggeredBy
                                // holds.
                                if (listener instanceof IAppSettingsDownloadListener) {
                                    ((IAppSettingsDownloadListener) listener).appSettingsDownloadFinished();
                                }
                            }
                        } catch (Exception exception) {
                            // Any exception is reported through notifyFailed, whether from parsing
                            // or from setting up the follow-up request.
                            writeLog(ClientLogLevel.ERROR, ("Could not download appSettings metadata " + exception.getMessage()));
                            notifyFailed();
                        }
                    } else {
                        writeLog(ClientLogLevel.ERROR, "fail, statuscode:" + responseStatusCode);
                        writeLog(ClientLogLevel.ERROR, ("response content: " + responseContent));
                        notifyFailed();
    }
                    }
            });

            // Set flow listener
            conversation.setFlowListener(new EmptyFlowListener() {
                @Override
                public void onMaximumRestartsReached(final ICancellationEvent ev) {
                    notifyFailed();
                }
                	
                @Override
                public void onCommunicationError(IOException exception) {
                    // The passcode listener hears only about communication errors during DOWNLOAD;
                    // reaching the restart limit goes to notifyFailed alone.
                    if (downloadTriggeredBy == DOWNLOAD_SETTINGS_TRIGGERED.DOWNLOAD && passcodePolicyDownloadListener != null) {
                        passcodePolicyDownloadListener.passcodePolicyDownloadFailed();
                    }
                    notifyFailed();
            }
            });

            // The request runs asynchronously; this method returns before any callback fires.
            conversation.start ();
        } catch (MalformedURLException e) {
            writeLog(ClientLogLevel.ERROR, "Can not download application settings metadata. URL is not permitted!");
            notifyFailed();
    }
    }

    /**
     * Tells the listener that matches what triggered the request that it failed: the upload
     * listener during an update, otherwise the download listener.
     */
    private void notifyFailed() {
        // With UPDATE, or with null, and an upload listener, updateAppSettingsFailed is called.
        // Otherwise a download listener gets appSettingsDownloadFailed. A listener implementing
        // both interfaces in an UPDATE chain receives only the upload failure.
        if (downloadTriggeredBy != DOWNLOAD_SETTINGS_TRIGGERED.DOWNLOAD && listener instanceof IAppSettingsUploadListener) {
            ((IAppSettingsUploadListener) listener).updateAppSettingsFailed();
        } else if (listener instanceof IAppSettingsDownloadListener) {
            ((IAppSettingsDownloadListener) listener).appSettingsDownloadFailed();
        }
    }

    /**
     * Builds an Atom entry whose updated element holds the current time in milliseconds.
     */
    private String generateXMLContent (final HashMap<String, AppSettingsProperty> writeableListProperties) {
         long timestamp = System.currentTimeMillis ();
         String responseContent = "<?xml version='1.0' encoding='utf-8'?>\n"
                 + "<entry xmlns=\"http://www.w3.org/2005/Atom\"\n"
                 + "xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n"
                 + "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n" +
                 "<title type=\"text\"/>\n" +
                 "<updated>" +
                 timestamp +
                 "</updated>\n" +
                 "<author><name/></author>\n" +
                 "<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n" +
                 "<content type=\"application/xml\">\n" +
                 "<m:properties>\n";

         // Only dirty properties are serialized through toXML; if none are dirty, the properties
         // element is empty.
         for (String key : writeableListProperties.keySet ()) {
             AppSettingsProperty property = writeableListProperties.get(key);
             if(property.isDirty()){
                 responseContent += property.toXML ();
             }
         }
         responseContent += "</m:properties>\n" + "</content>\n" + "</entry>\n";
         return responseContent;
     }

    /**
     * Unlike the XML form, every entry is written here, dirty or not.
     */
    private String generateJSONContent(final HashMap<String, AppSettingsProperty> writeableListProperties) {
        String responseContent = "{";
        for (String key : writeableListProperties.keySet()) {
            AppSettingsProperty property = writeableListProperties.get(key);
            // String-typed values are wrapped in quotes and other types are written unquoted. For
            // example {"DeviceModel" : "X","UploadLogs" : true}.
            if (property.getType() == AppSettingsMetaProperty.PropertyType.String) {
                responseContent += "\"" + key + "\" : \"" + property.getValue() + "\",";
            } else {
                responseContent += "\"" + key + "\" : " + property.getValue() + ",";
            }

        }
        // Each entry ends with a comma, so the last one is removed before the closing brace. An
        // empty map gives "{" with no comma, which becomes "{}".
        if(responseContent.endsWith(",")) {
            responseContent = responseContent.substring(0, responseContent.length()-1);
        }
        responseContent += "}";
        return responseContent;
    }

    
    /**
     * Generate simple representation of Application Configuration. Used by SettingsManager
     * 
     * @return Application Configuration
     */
    HashMap<String, String> generateSimpleSettings() {
	// Only AppSettingsReadOnlyProperty values are copied, so the feature vector policy map is left
	// out. A null value is kept as a null entry rather than dropped.
	HashMap<String, String> retValue = new HashMap<String, String>();
	for (String key : appSettings.keySet()) {
	    Object obj = appSettings.get(key);
	    if (obj instanceof AppSettingsReadOnlyProperty) {
		AppSettingsReadOnlyProperty rop = (AppSettingsReadOnlyProperty) obj;
		Object value = rop.getValue();
		if(value == null){
			retValue.put(key, null);
		}
		else{
		    retValue.put(key, value.toString());
		}
	    }
	}
	return retValue;
    }

     private String generateContent (final HashMap<String, AppSettingsProperty> writeableListProperties) {
         String result = null;
         // Non-JSON formats, null included, produce the XML body.
         if (settingsFormat == SETTINGS_INPUT_FORMAT.JSON_FORMAT) {
             result = generateJSONContent(writeableListProperties);
         } else {
             result = generateXMLContent(writeableListProperties);
         }
         return result;
     }

    private void doUpdateSMPAppSettings (final HashMap<String, AppSettingsProperty> writeableListProperties) throws LogonCoreException {
        
        // The body is built once, before URL validation, and is used by the request listener both
        // for Content-Length and for the bytes written.
        final String content = generateContent(writeableListProperties);
        // Create URL
        final String uploadSettingsURL = smpChannel.generateSMPConnectionURL (true);
        // Create conversation manager
        HttpConversationManager conversationManager = smpChannel.prepareConversationManager ();
        IHttpConversation conversation = null;
        // A rejected URL returns without calling the upload listener.
        if ((smpChannel.urlValidationListener != null) &&
            !smpChannel.urlValidationListener.isValidURL(uploadSettingsURL))
            return;
        // Create conversation
        try{
        	conversation = conversationManager.create (new URL (uploadSettingsURL));
        	// PUT for V1 only; every other value, including a null version, sends PATCH.
        	if (serviceVersionForRegistration == SERVICE_REGISTRATION_VERSION.V1) {
        		conversation.setMethod (HttpMethod.PUT);
        	} else {
        		conversation.setMethod (HttpMethod.PATCH);
        	}
            // Set request listener
            conversation.setRequestListener (new IRequestListener () {
                public Object onRequestHeaderSending (final ISendEvent sendEvent) {
                    // Set header properties
                    Map<String, String> requestHeaders = sendEvent.getRequestHeaders();
                    // JSON requests set both Content-Type and Accept; XML requests set only
                    // Content-Type.
                    if (settingsFormat == SETTINGS_INPUT_FORMAT.JSON_FORMAT) {
                        requestHeaders.put ("Content-Type", "application/json;charset=utf-8");
                        requestHeaders.put ("Accept", "application/json");
                    } else {
                        requestHeaders.put ("Content-Type", "application/atom+xml");
                        }
                    if (smpChannel.lgcCtx.getSecurtityConfig() != null) {
                        requestHeaders.put("X-SUP-SC", smpChannel.lgcCtx.getSecurtityConfig());
                        }
                    // The length counts UTF-8 bytes, not characters, so "é" adds 2. It matches
                    // exactly the bytes written in onRequestBodySending.
                    requestHeaders.put ("Content-Length", String.valueOf ( content.getBytes(Charset.forName("UTF-8")).length) );
                    return null;
                    }

                public Object onRequestBodySending (
                        final ITransmitEvent transmitEvent) throws IOException {
                    // Write request body
                    if (content  != null) {
                        // The same UTF-8 encoding as the Content-Length header keeps the declared
                        // and sent sizes equal.
                        transmitEvent.getStream ().write(content.getBytes(Charset.forName("UTF-8")));
                    }
                    return null;
                }
            });
            // Set response listener
            conversation.setResponseListener (new IResponseListener () {
                public void onResponseReceived (final IReceiveEvent ev)
                        throws IOException {
                    int responseStatusCode = ev.getResponseStatusCode ();
                    String responseContent = ev.getReader () == null ? ""
                            : IReceiveEvent.Util.getResponseBody(ev.getReader());
                    // A 200 clears the raw string and starts the metadata and settings download
                    // again. Because downloadTriggeredBy is still UPDATE, the final success or
                    // failure reaches the upload listener from that later handler.
                    if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                        writeLog(ClientLogLevel.INFO, "onSuccess, statuscode: "+responseStatusCode);
                        settingsRawStr = null;
                        try {
                            doDownloadSMPAppSettingsMetadata ();
                        } catch (LogonCoreException lgex) {
                            writeLog(ClientLogLevel.ERROR, "Could not download appsettings after update " + lgex.getLocalizedMessage());
                            if (listener instanceof IAppSettingsUploadListener) {
                                ((IAppSettingsUploadListener) listener).updateAppSettingsFailed();
                            }
                        }
                        } else {
                        // Any other status ends the update here, with no reload of the settings.
                        writeLog(ClientLogLevel.ERROR, ("fail, statuscode: " + responseStatusCode));
                        writeLog(ClientLogLevel.ERROR, ("Response content: " + responseContent));
                        if (listener instanceof IAppSettingsUploadListener) {
                            ((IAppSettingsUploadListener) listener).updateAppSettingsFailed();
                        }
                    }
                }
            });

            // Set flow listener
            conversation.setFlowListener (new EmptyFlowListener () {
                @Override
                public void onMaximumRestartsReached (
                        final ICancellationEvent ev) {
                    
                    // Transport failures of the upload go straight to the upload listener rather
                    // than through notifyFailed.
                    if (listener instanceof IAppSettingsUploadListener) {
                        ((IAppSettingsUploadListener) listener).updateAppSettingsFailed();
                    }
                }
                
                @Override
                public void onCommunicationError(IOException exception) {
                    if (listener instanceof IAppSettingsUploadListener) {
                        ((IAppSettingsUploadListener) listener).updateAppSettingsFailed();
                    }
                }

            });

            conversation.start ();
        } catch (MalformedURLException e) {
            // A malformed URL is reported to the upload listener only.
            writeLog(ClientLogLevel.ERROR, "Can not update application settings. URL is not permitted!");
            if (listener instanceof IAppSettingsUploadListener) {
                ((IAppSettingsUploadListener) listener).updateAppSettingsFailed();
            }
        }
    }

    /**
     * This method sets an appSettings listener in order to receive success or error messages
     * @param listener   
     */
    public void setListener (IAppSettingsListener listener) {
        // Must be set before a request starts, because the asynchronous handlers read this field
        // when responses arrive.
        this.listener = listener;
    }

    /**
     * This method returns all the settings properties, read-only and writable.
     * @return HashMap<String, AppSettingsReadOnlyProperty> representing the appSettings properties
     */
    public HashMap<String, AppSettingsReadOnlyProperty> getSettingProperties () {
        // Entries that are not properties, such as the feature vector policy map, are left out.
        // The returned map is new, but its values are the stored objects.
        HashMap<String, AppSettingsReadOnlyProperty> retProperty = new HashMap<String, AppSettingsReadOnlyProperty> ();
        for (String key : appSettings.keySet ()) {
            Object obj = appSettings.get (key);
            if (obj instanceof AppSettingsReadOnlyProperty) {
                retProperty.put (key, (AppSettingsReadOnlyProperty) obj);
            }
        }
        return retProperty;
    }

    /**
     * This method returns all the properties that are writable.
     * @return HashMap<String, AppSettingsProperty> representing the appSettings editable properties
     */
    public HashMap<String, AppSettingsProperty> getWritableSettings () {
        // An entry is included when isReadOnly is false, and the same object is cast to
        // AppSettingsProperty, so changes to it reach appSettings.
        HashMap<String, AppSettingsProperty> retProperty = new HashMap<String, AppSettingsProperty> ();
        for (String key : appSettings.keySet ()) {
            Object obj = appSettings.get (key);
            if (obj instanceof AppSettingsReadOnlyProperty) {
                AppSettingsReadOnlyProperty rop = (AppSettingsReadOnlyProperty) obj;
                if (!rop.isReadOnly ()) {
                    retProperty.put (key, (AppSettingsProperty) rop);
                }
            }
        }
        return retProperty;
    }

    /**
     * This method returns the policies defined in the remote application
     * @return HashMap<String, FeatureVectorPolicy> representing the feature vector policies
     */
    public HashMap<String, FeatureVectorPolicy> getFeatureVectorPolicies () {
        // Returns the stored policy map itself, or null when the key is absent.
        return (HashMap<String, FeatureVectorPolicy>)appSettings.get(FEATURE_VECTOR_POLICY);
    }

    private AppSettingsParser getAppSettingsParser (final boolean create) {
        // Passing true always builds a new parser; false reuses the cached one and creates it only
        // when none exists yet.
        if ((appSettingsParser == null) || create) {
            appSettingsParser = new AppSettingsParser (this.smpChannel);
        }
        return appSettingsParser;
    }

    /**
     * This method writes a message into the smplogger's log, or to MAFLogger when supportability is not used
     *
     * @param msg
     */
    private void writeLog(ClientLogLevel loglevel, String msg) {
        // Without supportability every message goes to MAFLogger's error level under a fixed tag,
        // and loglevel is ignored. Only the channel's logger receives the level.
        if (! MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e("AppSettings", msg);
        }
        else {
            smpChannel.smpLogger.log(loglevel, msg);
        }
    }

    /**
     * This method returns all the settings that had been previously downloaded.
     * Intended for use with generic data repositories
     * 
     * @return HashMap <String, Object> representing the settings
     */
    public HashMap<String, Object> getSettingsForPersist () {
	// Returns the live map, not a copy. Feeding it to the persisted-settings configure overload
	// restores the same state.
	return this.appSettings;
    }
    
    /**
     * This method returns the SMP client usage settings. if settings are not there, then returns null
     * 
     * @return AppSettingsUsageSettings object containing client usage settings
     * @throws LogonCoreException 
     */
    public AppSettingsUsageSettings getUsageSettings() throws LogonCoreException { 
        if (appSettings == null) {
            throw new LogonCoreException("AppSetting", "appSettings cannot be null");
        }
        AppSettingsUsageSettings usageSettingsObj = null;
        // All three keys must be present; if any one is missing, the method returns null.
        if(appSettings.get(ENABLE_APPSPECIFIC_CLIENTUSAGE_KEYS) != null && 
        	appSettings.get(COLLECT_CLIENTUSAGE_REPORTS) != null && appSettings.get(MAX_CONNECTION_WAITTIME_FOR_CLIENTUSAGE) != null){
        	boolean enableAppSpecificUsage = false;
        	boolean collectClientUsagReports = false;
        	int maxConnWaitTByAppForClientUsage = 0;
        	try{
		    // The values must be Boolean, Boolean and Integer. Any other type raises
		    // ClassCastException, which is logged, and null is returned.
		    enableAppSpecificUsage = ((Boolean)((AppSettingsReadOnlyProperty) appSettings.get(ENABLE_APPSPECIFIC_CLIENTUSAGE_KEYS)).getValue()).booleanValue();
		    collectClientUsagReports = ((Boolean)((AppSettingsReadOnlyProperty) appSettings.get(COLLECT_CLIENTUSAGE_REPORTS)).getValue()).booleanValue();
		    maxConnWaitTByAppForClientUsage = ((Integer)((AppSettingsReadOnlyProperty) appSettings.get(MAX_CONNECTION_WAITTIME_FOR_CLIENTUSAGE)).getValue()).intValue();
        	}catch(ClassCastException cce){
        	    MAFLogger.e("AppSettings", cce.getMessage());
        	    return usageSettingsObj;
        	}
        	// For example true, false and 30 produce a usage settings object with those three
        	// values in that order.
        	usageSettingsObj = new AppSettingsUsageSettings(enableAppSpecificUsage, collectClientUsagReports, maxConnWaitTByAppForClientUsage);
        }
        return usageSettingsObj;
    }
    
    /**
     * Sets the listener notified about the passcode policy download result
     * @param passcodePolicyDownloadListener
     */
	public void setPasscodePolicyDownloadListener(IPasscodePolicyDownloadListener passcodePolicyDownloadListener) {
		// May be null; every call site checks before notifying.
		this.passcodePolicyDownloadListener = passcodePolicyDownloadListener;
	}
    
}
