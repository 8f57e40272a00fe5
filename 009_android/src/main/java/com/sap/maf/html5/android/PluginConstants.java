/*
 * Gathers the shared constants for this package as static final fields: JSON key names and the
 * string values that go with some of them, shared-preference key names, negative integer detail
 * error codes, error domain names and string error codes. The class holds no state and has no
 * methods, so there is no call order or shared mutable data to track. Most members are public,
 * while the internal keys, shared-preference names and detail error codes have package access and
 * can be read only inside com.sap.maf.html5.android.
 */
package com.sap.maf.html5.android;

/**
 * Members are read directly as PluginConstants fields, so an instance is never needed to reach
 * them.
 */
public class PluginConstants {
	/*
	* JSON KEYS
	*/
	//current logon status
    public static final String keyLogonStateStatus = "status";
    /**
     * Values for the status key, not keys themselves. The three strings differ, so a status value
     * can equal at most one of them.
     */
    public static final String keyLogonStateStatusNew = "new";
    public static final String keyLogonStateStatusRegistered = "registered";
    public static final String keyLogonStateStatusFullRegistered = "fullRegistered";
    public static final String keyLogonStateAppId = "applicationId";
    public static final String keyLogonStateSecureStoreOpen = "secureStoreOpen";
    public static final String keyLogonStateSecureStoreAvailable = "hasSecureStore";

    // client hub state
    public static final String keyLogonStateStateClientHub = "stateClientHub";
    /**
     * Values for the stateClientHub key. The last one, error, is a plain word, so check it
     * together with the key it came from.
     */
    public static final String keyLogonStateStateClientHubMCIMNotAvailable = "notAvailable";
    public static final String keyLogonStateStateClientHubMCIMSkipped = "skipped";
    public static final String keyLogonStateStateClientHubMCIMAvailableNoSSOPin = "availableNoSSOPin";
    public static final String keyLogonStateStateClientHubMCIMAvailableInvalidSSOPin = "availableInvalidSSOPin";
    public static final String keyLogonStateStateClientHubMCIMAvailableValidSSOPin = "availableValidSSOPin";
    public static final String keyLogonStateStateClientHubMCIMError = "error";

    // afaria state
    public static final String keyLogonStateAfariaState = "stateAfaria";
    /**
     * Strings named as values for stateAfaria. Each one is distinct, so an exact equals comparison
     * can pick the matching state.
     */
    public static final String keyLogonStateAfariaStateAfariaInitializationNotStarted = "initializationNotStarted";
    public static final String keyLogonStateAfariaStateAfariaInitializationInProgress = "initializationInProgress";
    public static final String keyLogonStateAfariaStateAfariaInitializationFailed = "initializationFailed";
    public static final String keyLogonStateAfariaStateAfariaInitializationSuccessful = "initializationSuccessful";
    public static final String keyLogonStataAfariaStateAfariaCredentialNeeded = "credentialNeeded";
    public static final String keyLogonStateAfariaIsAfariaCredentialsProvided = "isAfariaCredentialsProvided";
    public static final String keyLogonStateAfariaProvisionDataUnavailable = "provisionDataUnavailable";

    // logon plugin configuration
    public static final String keyPasscodePolicy = "passcodePolicy";
    /**
     * The text defaultPasscodeUsed is also the value of SHARED_PREFS_DEFAULT_PASSCODE_USED below.
     * These are two separate fields, so editing one leaves the other unchanged.
     */
    public static final String keyLogonStateDefaultPasscodeUsed = "defaultPasscodeUsed";
    public static final String keyLogonStateDefaultPasscodeAllowed = "defaultPasscodeAllowed";

    //logon plugin current reg context
    public static final String keyLogonContextApplicationConnectionId = "applicationConnectionId";
    public static final String keyLogonContextApplicationEndpointURL = "applicationEndpointURL";

    // passcode policy
    public static final String keyLogonPolicyContextPasscode = "passcode";
    /**
     * Keys for the individual passcode policy settings. All the strings in this block differ from
     * one another, and none is reused elsewhere in the class.
     */
    public static final String keyLogonPolicyContextAlwaysOn = "alwaysOn";
    public static final String keyLogonPolicyContextAlwaysOff = "alwaysOff";
    public static final String keyLogonPolicyContextDefaultAllowed = "defaultAllowed";
    public static final String keyLogonPolicyContextDefaultOn = "defaultOn";
    public static final String keyLogonPolicyContextLockTimeout = "lockTimeout";
    public static final String keyLogonPolicyContextExpirationDays = "expirationDays";
    public static final String keyLogonPolicyContextRetryLimit = "retryLimit";
    public static final String keyLogonPolicyContextMinLength = "minLength";
    public static final String keyLogonPolicyContextMinUniqueChars = "minUniqueChars";
    public static final String keyLogonPolicyContextHasDigits = "hasDigits";
    public static final String keyLogonPolicyContextHasLowerCaseLetters = "hasLowerCaseLetters";
    public static final String keyLogonPolicyContextHasUpperCaseLetters = "hasUpperCaseLetters";
    public static final String keyLogonPolicyContextHasSpecialLetters = "hasSpecialLetters";
	public static final String keyLogonPolicyContextAllowFingerprint = "allowFingerprint";

    // registration context
    public static final String keyLogonContextRegistrationContext = "registrationContext";
    public static final String keyLogonContextRegistrationReadOnly = "registrationReadOnly";
    public static final String keyLogonContextCredentialsByClientHub = "credentialsByClientHub";
    public static final String keyLogonContextPolicyReadOnly = "policyReadOnly";
    public static final String keyLogonContextPolicyContext = "policyContext";
    public static final String keyLogonContextAfariaRegistration = "afariaRegistration";
    /**
     * manual, automatic and certificate are named as choices for afariaRegistration. The field
     * names use the spelling Registartion, so references must match it exactly.
     */
    public static final String keyLogonContextAfariaRegistartionManual = "manual";
    public static final String keyLogonContextAfariaRegistartionAutomatic = "automatic";
	public static final String keyLogonContextAfariaRegistartionCertificate = "certificate";

    // afaria credentials
    public static final String keyLogonAfariaUser = "afariaUser";
    public static final String keyLogonAfariaPWDString = "afariaPassword";

    // registration context
    public static final String keyLogonRegistrationContextDomain = "domain";
    public static final String keyLogonRegistrationContextSecurityConfig = "securityConfig";
    public static final String keyLogonRegistrationContextServerHost = "serverHost";
    public static final String keyLogonRegistrationContextServerPort = "serverPort";
    public static final String keyLogonRegistrationContextHttps = "https";
    public static final String keyLogonRegistrationContextFarmId = "farmId";
    public static final String keyLogonRegistrationContextResourcePath = "resourcePath";
    public static final String keyLogonRegistrationContextGatewayClient = "gatewayClient";
    public static final String keyLogonRegistrationContextGatewayPingPath = "gatewayPingPath";
    public static final String keyLogonRegistrationContextUser = "user";
    public static final String keyLogonRegistrationContextPWDString = "password";
    public static final String keyLogonRegistrationContextMobileUser = "mobileUser";
    public static final String keyLogonRegistrationContextActivationCode = "activationCode";
    public static final String keyLogonRegistrationContextCommunicatorId = "communicatorId";
    /**
     * Unlike the other values in this class, the communicator ids are upper case. A case-sensitive
     * comparison against lower-case input will not match them.
     */
    public static final String keyLogonRegistrationContextCommunicatorIdGateway = "GATEWAY";
    public static final String keyLogonRegistrationContextCommunicatorIdIMO = "IMO";
    public static final String keyLogonRegistrationContextCommunicatorIdREST = "REST";
    public static final String keyLogonRegistrationContextRegistrationServiceVersion = "registrationServiceVersion";
    public static final String keyLogonRegistrationContextServiceVersionForRegistration = "serviceVersionForRegistration";

    // internal keys and shared preferences
    static final String keyProvidedContext = "%%providedContext";
    static final String saml2AuthType = "saml2.web.post";
    /**
     * Names used for shared-preference entries. These fields have package access, so code outside
     * the package cannot refer to them.
     */
    static final String SHARED_PREFS_KEY_CERT_PROVIDER_NAME = "certificateProviderName";
    static final String SHARED_PREFS_PROVIDER_PARAMETERS_EXIST = "provParamsExist";
    static final String SHARED_PREFS_DEFAULT_PASSCODE_USED = "defaultPasscodeUsed";
    static final String SHARED_PREFS_LOGON_CORE_USED = "logonCoreUsed";
    static final String SHARED_PREFS_SAML_CONFIG = "samlConfigurationUsed";


    /**
     * The detail error codes run from -1 to -8 in steps of one, and zero is not among them. For
     * example, -5 can only mean DETAIL_ERROR_NO_INTERNET_CONNECTION. These fields also have
     * package access.
     */
    static final int DETAIL_ERROR_INVALID_CREDENTIALS = -1;
    static final int DETAIL_ERROR_HOST_NOT_FOUND = -2;
    static final int DETAIL_ERROR_SERVER_UNREACHABLE = -3;
    static final int DETAIL_ERROR_BAD_SERVER_CERT = -4;
    static final int DETAIL_ERROR_NO_INTERNET_CONNECTION = -5;
    static final int DETAIL_ERROR_NETWORK_IO = -6;
    static final int DETAIL_ERROR_SECURE_CHANNEL_ERROR = -7;
	static final int DETAIL_ERROR_BAD_CLIENT_CERT = -8;


	/*
	* Error Domains
	*/
	public static final String MAFLogonCoreErrorDomain = "MAFLogonCoreErrorDomain";
	public static final String MAFLogonCoreCDVPluginErrorDomain = "MAFLogonCoreCDVPluginErrorDomain";
	public static final String MAFSecureStoreManagerErrorDomain = "MAFSecureStoreManagerErrorDomain";

	/**
	 * These error codes are strings from "1" to "4", not ints. Comparing them needs string
	 * equality, and they are a different type from the negative detail codes above.
	 */
	public static final String errorCodeInitializationFailed = "1";
    public static final String errorCodeNotInitialized = "2";
    public static final String errorCodeNoInput = "3";
    public static final String errorCodeDataVaultLocked = "4";
}
