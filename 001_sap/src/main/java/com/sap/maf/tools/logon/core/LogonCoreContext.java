/*
 * Holds one application's registration settings and logon state, and routes its sensitive values
 * through the data vault. Plain settings live only in fields. Registration and Afaria/MCIM flags
 * live in the LogonState object, to which many accessors delegate. Sensitive values go through
 * readSensitive and writeSensitive: the field is a memory cache, and when isInVault holds, a
 * setter also writes the vault and a getter with a null field falls back to it. Provisioning
 * parameters can be turned into bytes with mapToBytes and back with mapFromBytes for storage.
 */
package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.reg.AppSettings.SERVICE_REGISTRATION_VERSION;
import com.sap.maf.tools.logon.core.reg.AppSettings.SETTINGS_INPUT_FORMAT;
import com.sap.maf.tools.logon.core.reg.AppSettings.SETTINGS_VERSION;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The registration data of the application: server address, channel, credentials and state.
 * <p>
 * The sensitive values (backend and Afaria credentials, SSO pin, endpoint URL, connection id,
 * certificate) are kept in the data vault once the application is registered and has a vault:
 * setting one then writes it to the vault too, and after clearSensitiveData or a restart reading
 * one reads it back from the vault. Both throw LogonCoreException while the vault is locked.
 */
public class LogonCoreContext {

	private static final String LOG_TAG = "LogonCoreContext";

	private final ClientLogger smpLogger;
	/**
	 * Final and created here, so getLogonState always hands out the same object that the
	 * registration, Afaria and MCIM accessors of this context read and write.
	 */
	private final LogonState logonState = new LogonState();

	private String host;
	private int port;
	private String farmId;
	private String resourcePath;
	private boolean https;
	private String domain;
	private String securtityConfig;
	private String gatewayClient;
	private String pingpath;
	private Channel channel;
	/**
	 * Starts as defaulton, and setDVType ignores null, so getDVType never returns null.
	 */
	private DVType dvType = DVType.defaulton;
	private UserCreationPolicy userCreationPolicy;
	private String supUserName;
	private String supPassword;
	private int vaultTimeout;
	private HashMap<String, String> confPropMap;
	private SETTINGS_INPUT_FORMAT settingsFormat;
	/**
	 * Starts at DEFAULT; both pairs of version accessors read and write this one field, so they
	 * report the same setting in two naming schemes.
	 */
	private SERVICE_REGISTRATION_VERSION serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.DEFAULT;
	private String ssoToken;
	/**
	 * Either this flag or the registered flag, together with an existing store, makes isInVault
	 * true.
	 */
	private boolean persisted;
	private Map<Object, Object> provParameters;
	private String challengeCode;
	private String lastException;

	/**
	 * Memory cache of the sensitive values. Null means not loaded, which makes the matching getter
	 * consult the vault when isInVault holds.
	 */
	private String backendUser;
	private String backendPassword;
	private String afariaUser;
	private String afariaPassword;
	private String ssoPin;
	private String appEndPointUrl;
	private String connId;
	private String certificate;

	public LogonCoreContext() {
		this(null);
	}

	/**
	 * smpLogger may be null; among the shown methods only getConnId uses it.
	 */
	public LogonCoreContext(ClientLogger smpLogger) {
		this.smpLogger = smpLogger;
	}

	/**
	 * Java serialisation of the map; null for a null map.
	 */
	public static byte[] mapToBytes(Map<Object, Object> map) {
		if (map == null) {
			return null;
		}
		// Copies into a HashMap first, so the written object is a HashMap whatever Map type was
		// passed. Keys and values must still be serialisable, else the IOException is rethrown as
		// IllegalArgumentException.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new HashMap<Object, Object>(map));
			// Closing flushes the object stream's buffer into the byte stream before toByteArray
			// reads it; without it the array could be incomplete.
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("The map holds a value that cannot be serialised", e);
		}
	}

	/**
	 * The map serialised by mapToBytes; null for null bytes.
	 */
	@SuppressWarnings("unchecked")
	public static Map<Object, Object> mapFromBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			// The cast is checked only against Map. Bytes of another serialised type get past
			// readObject and then fail with a ClassCastException, which is not wrapped. A round
			// trip mapFromBytes(mapToBytes(m)) gives a HashMap with m's entries.
			return (Map<Object, Object>) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("Not a serialised map", e);
		}
	}

	private boolean isInVault() {
		// Asks the LogonCore singleton about the store, so every context shares the one vault. For
		// example, persisted true but no vault gives false, and the sensitive values then stay in
		// memory only.
		return (persisted || logonState.isRegistered()) && LogonCore.getInstance().isStoreAvailable();
	}

	private String readSensitive(String value, String vaultKey) throws LogonCoreException {
		// A non-null cached value wins without touching the vault. Only a null one with the vault
		// in place triggers a read, whose LogonCoreException (e.g. a locked vault) propagates. The
		// value read is not cached back, so each call reads the vault again.
		if (value == null && isInVault()) {
			return LogonCore.getInstance().getObjectFromStore(vaultKey);
		}
		return value;
	}

	private void writeSensitive(String value, String vaultKey) throws LogonCoreException {
		// The caller has already set the field. The vault is written only when isInVault holds, so
		// values set before that stay in memory alone, and nothing in this class copies them over
		// later.
		if (isInVault()) {
			LogonCore.getInstance().addObjectToStore(vaultKey, value);
		}
	}

	/**
	 * Drops the sensitive values from memory; while registered they are read back from the vault.
	 */
	public void clearSensitiveData() {
		// After this, each getter reads the vault when isInVault holds and returns null otherwise.
		backendUser = null;
		backendPassword = null;
		afariaUser = null;
		afariaPassword = null;
		ssoPin = null;
		appEndPointUrl = null;
		connId = null;
		certificate = null;
	}

	public String getBackendUser() throws LogonCoreException {
		return readSensitive(backendUser, LogonCore.VAULT_KEY_ENDPOINT_USER);
	}

	public void setBackendUser(String backendUser) throws LogonCoreException {
		// Field first, then vault: if the vault write throws, memory already holds the new value.
		// Every sensitive setter below keeps this order.
		this.backendUser = backendUser;
		writeSensitive(backendUser, LogonCore.VAULT_KEY_ENDPOINT_USER);
	}

	public String getBackendPassword() throws LogonCoreException {
		return readSensitive(backendPassword, LogonCore.VAULT_KEY_ENDPOINT_PASSWORD);
	}

	public void setBackendPassword(String backendPassword) throws LogonCoreException {
		this.backendPassword = backendPassword;
		writeSensitive(backendPassword, LogonCore.VAULT_KEY_ENDPOINT_PASSWORD);
	}

	public char[] getAfariaUser() throws LogonCoreException {
		// Kept as a String in memory and in the vault. Each call builds a fresh char array, so
		// clearing the returned array leaves the stored value untouched.
		String value = readSensitive(afariaUser, LogonCore.VAULT_KEY_AFARIA_USER);
		return value == null ? null : value.toCharArray();
	}

	public void setAfariaUser(char[] afariaUser) throws LogonCoreException {
		// A null array clears the field and passes null on to the vault write.
		this.afariaUser = afariaUser == null ? null : String.valueOf(afariaUser);
		writeSensitive(this.afariaUser, LogonCore.VAULT_KEY_AFARIA_USER);
	}

	public char[] getAfariaPassword() throws LogonCoreException {
		String value = readSensitive(afariaPassword, LogonCore.VAULT_KEY_AFARIA_PASSWORD);
		return value == null ? null : value.toCharArray();
	}

	public void setAfariaPassword(char[] afariaPassword) throws LogonCoreException {
		this.afariaPassword = afariaPassword == null ? null : String.valueOf(afariaPassword);
		writeSensitive(this.afariaPassword, LogonCore.VAULT_KEY_AFARIA_PASSWORD);
	}

	public String getSSOPin() throws LogonCoreException {
		return readSensitive(ssoPin, LogonCore.VAULT_KEY_MCIM_PASSOCDE);
	}

	public void setSSOPin(String ssoPin) throws LogonCoreException {
		this.ssoPin = ssoPin;
		writeSensitive(ssoPin, LogonCore.VAULT_KEY_MCIM_PASSOCDE);
	}

	public String getAppEndPointUrl() throws LogonCoreException {
		return readSensitive(appEndPointUrl, LogonCore.VAULT_KEY_ENDPOINT_URL);
	}

	public void setAppEndPointUrl(String appEndPointUrl) throws LogonCoreException {
		this.appEndPointUrl = appEndPointUrl;
		writeSensitive(appEndPointUrl, LogonCore.VAULT_KEY_ENDPOINT_URL);
	}

	public String getCertificate() throws LogonCoreException {
		return readSensitive(certificate, LogonCore.VAULT_KEY_CERTIFICATE);
	}

	public void setCertificate(String certificate) throws LogonCoreException {
		this.certificate = certificate;
		writeSensitive(certificate, LogonCore.VAULT_KEY_CERTIFICATE);
	}

	/**
	 * @return the application connection id; null when it is in the vault and the vault is locked
	 */
	public String getConnId() {
		// Unlike the other sensitive getters, this one swallows LogonCoreException and returns
		// null, so a caller can't tell a locked vault from an absent id.
		try {
			return readSensitive(connId, LogonCore.VAULT_KEY_CONNECTION_ID);
		} catch (LogonCoreException e) {
			String msg = "Connection id unreadable: " + e.getMessage();
			// Falls back to MAFLogger when supportability is off or no ClientLogger was passed, so
			// a context made with the no-argument constructor always warns through MAFLogger.
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability() || smpLogger == null) {
				MAFLogger.w(LOG_TAG, msg);
			} else {
				smpLogger.logWarning(msg);
			}
			return null;
		}
	}

	public void setConnId(String connId) throws LogonCoreException {
		this.connId = connId;
		writeSensitive(connId, LogonCore.VAULT_KEY_CONNECTION_ID);
	}

	public LogonState getLogonState() {
		return logonState;
	}

	public boolean isRegistered() {
		return logonState.isRegistered();
	}

	public void setRegistered(boolean registered) {
		logonState.setRegistered(registered);
	}

	public void setSecureStoreOpen(boolean secureStoreOpen) {
		logonState.setSecureStoreOpen(secureStoreOpen);
	}

	public String getAppId() {
		return logonState.getAppId();
	}

	public void setAppId(String appId) {
		logonState.setAppId(appId);
	}

	public boolean isAfaria() {
		return logonState.isAfaria();
	}

	public void setAfaria(boolean afaria) {
		logonState.setAfaria(afaria);
	}

	public AfariaStatus getAfariaState() {
		return logonState.getAfariaState();
	}

	public void setAfariaState(AfariaStatus afariaState) {
		logonState.setAfariaState(afariaState);
	}

	public boolean isMCIM() {
		return logonState.isMCIM();
	}

	/**
	 * @deprecated MCIM is there when the client hub is; see LogonState.isMCIM
	 */
	@Deprecated
	public void setMCIM(boolean mcim) {
		logonState.setMCIM(mcim);
	}

	public MCIMStatus getMCIMState() {
		return logonState.getMcimState();
	}

	public void setMCIMState(MCIMStatus mcimState) {
		logonState.setMcimState(mcimState);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Boxes the int field, so it never returns null; a port that was never set reads as 0.
	 */
	public Integer getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getFarmId() {
		return farmId;
	}

	public void setFarmId(String farmId) {
		this.farmId = farmId;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public boolean isHttps() {
		return https;
	}

	public void setHttps(boolean https) {
		this.https = https;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getSecurtityConfig() {
		return securtityConfig;
	}

	public void setSecurtityConfig(String securtityConfig) {
		this.securtityConfig = securtityConfig;
	}

	public String getGatewayClient() {
		return gatewayClient;
	}

	public void setGatewayClient(String gatewayClient) {
		this.gatewayClient = gatewayClient;
	}

	public String getPingpath() {
		return pingpath;
	}

	public void setPingpath(String pingpath) {
		this.pingpath = pingpath;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public DVType getDVType() {
		return dvType;
	}

	/**
	 * A null type leaves the current one.
	 */
	public void setDVType(DVType dvType) {
		if (dvType != null) {
			this.dvType = dvType;
		}
	}

	public UserCreationPolicy getUserCreationPolicy() {
		return userCreationPolicy;
	}

	public void setUserCreationPolicy(UserCreationPolicy userCreationPolicy) {
		this.userCreationPolicy = userCreationPolicy;
	}

	public String getSupUserName() {
		return supUserName;
	}

	public void setSupUserName(String supUserName) {
		this.supUserName = supUserName;
	}

	/**
	 * @return the activation code
	 */
	public String getSupPassword() {
		return supPassword;
	}

	public void setSupPassword(String supPassword) {
		this.supPassword = supPassword;
	}

	/**
	 * @return seconds in the background after which the vault locks; 0: at once
	 */
	public int getVaultTimeout() {
		return vaultTimeout;
	}

	public void setVaultTimeout(int vaultTimeout) {
		this.vaultTimeout = vaultTimeout;
	}

	/**
	 * @return true when no password policy came from the server, so the application may set the
	 *         vault timeout
	 */
	public boolean isVaultTimeoutWritable() {
		return LogonCore.getInstance().isPolicyWritable();
	}

	public HashMap<String, String> getConfPropMap() {
		return confPropMap;
	}

	public void setConfPropMap(HashMap<String, String> confPropMap) {
		this.confPropMap = confPropMap;
	}

	public void setSettingsFormat(SETTINGS_INPUT_FORMAT settingsFormat) {
		this.settingsFormat = settingsFormat;
	}

	public SERVICE_REGISTRATION_VERSION getServiceVersionForRegistration() {
		return serviceVersionForRegistration;
	}

	public void setServiceVersionForRegistration(SERVICE_REGISTRATION_VERSION serviceVersionForRegistration) {
		this.serviceVersionForRegistration = serviceVersionForRegistration;
	}

	/**
	 * The registration service version under its older names: the same value as
	 * getServiceVersionForRegistration.
	 */
	public SETTINGS_VERSION getRegistrationServiceVersion() {
		// Maps by name: V2 becomes "VERSION_V2", which valueOf turns into the matching constant. A
		// constant with no VERSION_ counterpart makes valueOf throw IllegalArgumentException.
		return SETTINGS_VERSION.valueOf("VERSION_" + serviceVersionForRegistration.name());
	}

	/**
	 * Sets the registration service version by its older name, e.g. VERSION_V2 sets V2.
	 */
	public void setRegistrationServiceVersion(SETTINGS_VERSION registrationServiceVersion) {
		// Strips the 8-character "VERSION_" prefix, so VERSION_V2 gives "V2". A null argument
		// throws NullPointerException.
		this.serviceVersionForRegistration = SERVICE_REGISTRATION_VERSION.valueOf(registrationServiceVersion.name().substring("VERSION_".length()));
	}

	public String getSsoToken() {
		return ssoToken;
	}

	/**
	 * Set once the registration is in the vault.
	 */
	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	public Map<Object, Object> getProvParameters() {
		return provParameters;
	}

	public void setProvParameters(Map<Object, Object> provParameters) {
		this.provParameters = provParameters;
	}

	public byte[] getProvParametersAsBytes() {
		// Serialises the current map on each call; null parameters give null bytes.
		return mapToBytes(provParameters);
	}

	public void setChallengeCode(String challengeCode) {
		this.challengeCode = challengeCode;
	}

	public String getLastException() {
		return lastException;
	}

	public void setLastException(String lastException) {
		this.lastException = lastException;
	}
}
