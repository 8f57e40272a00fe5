/*
 * Holds the string constants the plugin shares: error codes, error domain names, and the keys and
 * values of the logon state, logon context, policy context and registration context maps. Every
 * member is a static final string with no behaviour, so changing a value changes every lookup or
 * comparison that uses it.
 */
package com.sap.maf.html5.android;

public class PluginConstants {
	
	/**
	 * Error codes are strings, not numbers, so they must be compared with equals; the code "1" and
	 * the integer 1 do not match.
	 */
	public static final String errorCodeInitializationFailed = "1";
	public static final String errorCodeNotInitialized = "2";
	public static final String errorCodeNoInput = "3";
	public static final String errorCodeDataVaultLocked = "4";
	
	// Error domains
	public static final String MAFLogonCoreCDVPluginErrorDomain = "MAFLogonCoreCDVPluginErrorDomain";
	/**
	 * Each domain name equals its own constant name, so the text that travels with an error
	 * matches the identifier in the code.
	 */
	public static final String MAFLogonCoreErrorDomain = "MAFLogonCoreErrorDomain";
	public static final String MAFSecureStoreManagerErrorDomain = "MAFSecureStoreManagerErrorDomain";

	// keys
	public static final String keyLogonStateStatus = "status";
	/**
	 * Constant names here nest by prefix: each name after keyLogonStateStatus extends it, and the
	 * same pattern marks the groups that follow.
	 */
	public static final String keyLogonStateStatusNew = "new";
	public static final String keyLogonStateStatusRegistered = "registered";
	public static final String keyLogonStateStatusFullRegistered = "fullRegistered";
	public static final String keyLogonStateAppId = "applicationId";
	public static final String keyLogonStateSecureStoreOpen = "secureStoreOpen";
	public static final String keyLogonStateSecureStoreAvailable = "hasSecureStore";
	public static final String keyLogonStateDefaultPasscodeUsed = "defaultPasscodeUsed";
	public static final String keyLogonStateDefaultPasscodeAllowed = "defaultPasscodeAllowed";

	/**
	 * Values are matched case-sensitively by String.equals, so the camelCase spellings here must
	 * be reproduced exactly.
	 */
	public static final String keyLogonStateStateClientHub = "stateClientHub";
	public static final String keyLogonStateStateClientHubMCIMNotAvailable = "notAvailable";
	public static final String keyLogonStateStateClientHubMCIMSkipped = "skipped";
	public static final String keyLogonStateStateClientHubMCIMAvailableNoSSOPin = "availableNoSSOPin";
	public static final String keyLogonStateStateClientHubMCIMAvailableInvalidSSOPin = "availableInvalidSSOPin";
	public static final String keyLogonStateStateClientHubMCIMAvailableValidSSOPin = "availableValidSSOPin";
	public static final String keyLogonStateStateClientHubMCIMError = "error";
	
	// Afaria key objects
	public static final String keyLogonStateAfariaState = "stateAfaria";
	public static final String keyLogonStateAfariaStateAfariaInitializationNotStarted = "initializationNotStarted";
	public static final String keyLogonStateAfariaStateAfariaInitializationInProgress = "initializationInProgress";
	public static final String keyLogonStateAfariaStateAfariaInitializationFailed = "initializationFailed";
	public static final String keyLogonStateAfariaStateAfariaInitializationSuccessful = "initializationSuccessful";
	public static final String keyLogonStataAfariaStateAfariaCredentialNeeded = "credentialNeeded";
	public static final String keyLogonStateAfariaIsAfariaCredentialsProvided = "isAfariaCredentialsProvided";
	public static final String keyLogonStateAfariaProvisionDataUnavailable = "provisionDataUnavailable";
	/**
	 * The values manual, automatic and certificate below share this constant's name prefix, and
	 * those short words are the text that gets compared.
	 */
	public static final String keyLogonContextAfariaRegistration = "afariaRegistration";
	public static final String keyLogonContextAfariaRegistartionManual = "manual";
	public static final String keyLogonContextAfariaRegistartionAutomatic = "automatic";
	public static final String keyLogonContextAfariaRegistartionCertificate = "certificate";
	
	public static final String keyLogonContextRegistrationReadOnly = "registrationReadOnly";
	public static final String keyLogonContextCredentialsByClientHub = "credentialsByClientHub";
	public static final String keyLogonContextPolicyReadOnly = "policyReadOnly";
	public static final String keyLogonContextPolicyContext = "policyContext";
	public static final String keyLogonPolicyContextPasscode = "passcode";

	public static final String keyLogonPolicyContextAlwaysOn = "alwaysOn";
	public static final String keyLogonPolicyContextAlwaysOff = "alwaysOff";
	public static final String keyLogonPolicyContextDefaultAllowed = "defaultAllowed";
	public static final String keyLogonPolicyContextDefaultOn = "defaultOn";
	/**
	 * This is the same text the secure store manager uses as the vault key for the stored lock
	 * timeout, though that code writes its own literal rather than this constant.
	 */
	public static final String keyLogonPolicyContextLockTimeout = "lockTimeout";
	public static final String keyLogonPolicyContextExpirationDays = "expirationDays";
	public static final String keyLogonPolicyContextRetryLimit = "retryLimit";
	public static final String keyLogonPolicyContextMinLength = "minLength";
	public static final String keyLogonPolicyContextMinUniqueChars = "minUniqueChars";
	public static final String keyLogonPolicyContextHasDigits = "hasDigits";
	public static final String keyLogonPolicyContextHasLowerCaseLetters = "hasLowerCaseLetters";
	public static final String keyLogonPolicyContextHasUpperCaseLetters = "hasUpperCaseLetters";
	public static final String keyLogonPolicyContextHasSpecialLetters = "hasSpecialLetters";
	public static final String keyLogonContextApplicationConnectionId = "applicationConnectionId";
	public static final String keyLogonContextApplicationEndpointURL = "applicationEndpointURL";
	public static final String keyLogonContextRegistrationContext = "registrationContext";

	/**
	 * The Afaria credential keys differ from the registration keys user and password, so the two
	 * credential sets use distinct map entries.
	 */
	public static final String keyLogonAfariaUser = "afariaUser";
	public static final String keyLogonAfariaPWDString = "afariaPassword";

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
	 * Communicator id values are upper case, unlike the camelCase values elsewhere, so they must
	 * be sent in exactly that case.
	 */
	public static final String keyLogonRegistrationContextCommunicatorIdGateway = "GATEWAY";
	public static final String keyLogonRegistrationContextCommunicatorIdIMO = "IMO";
	public static final String keyLogonRegistrationContextCommunicatorIdREST = "REST";
	
	/**
	 * Package-private, unlike the public constants above, so only classes in this package can use
	 * it; its value starts with two percent signs, which sets it apart from every other key here.
	 */
	static final String keyProvidedContext = "%%providedContext";
	
	/**
	 * Package-private like keyProvidedContext; the dots are part of the value, so it must be
	 * matched as one whole string.
	 */
	static final String saml2AuthType = "saml2.web.post";
}
