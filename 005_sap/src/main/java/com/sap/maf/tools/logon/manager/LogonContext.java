/*
 * Keeps the state of one logon session: a map of LogonField objects keyed by string ids, a
 * LogonConnection, screen-position flags, a password policy and an Android Context. Many accessors
 * store nothing here and instead delegate to the LogonCoreContext taken from
 * LogonCore.getInstance() when the object is built, such as host, port, https, DV type, channel
 * and the status enums. The endpoint URL, user and password are read from the LogonCore store
 * under fixed keys. Passcode state is passed through to the LogonManager instance. The URL suffix,
 * gateway client, domain and ping path accessors need their entries to be present in the field
 * map.
 */
package com.sap.maf.tools.logon.manager;

import android.content.Context;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.logonui.api.LogonUIFacade;
import com.sap.maf.tools.logon.logonui.api.MAFLogonUISupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sybase.persistence.DataVault;

import java.util.HashMap;
import java.util.Map;

public class LogonContext {

	/**
	 * String keys for logon values; SUP_URL_SUFFIX, SUP_GATEWAYCLIENT, SUP_DOMAIN and SUP_PINGPATH
	 * are the keys this class itself uses to look up entries in logonFields.
	 */
	public static final String SUP_ACTIVATIONCODE = "ACTIVATIONCODE";
	public static final String SUP_USERNAME = "USERNAME";
	public static final String SUP_ENDPOINTUSER = "ENDPOINTUSER";
	public static final String SUP_ENDPOINTPASSWORD = "ENDPOINTPASSWORD";
    public static final String AFARIAUSER = "AFARIAUSER";
    public static final String AFARIAPASSWORD = "AFARIAPASSWORD";
	public static final String SUP_SECURITYCONFIG = "SECURITYCONFIG";
	public static final String SUP_GENERAL_VAULT_PASSWORD = "GENERAL_VAULT_PASSWORD";
	public static final String SUP_SERVER_URL = "SUP_SERVER_URL";
	public static final String SUP_SERVER_PORT = "SUP_SERVER_PORT";
	public static final String SUP_SERVER_FARMID = "SUP_SERVER_FARMID";
	public static final String SUP_SERVER_PATH = "SUP_SERVER_PATH";
	public static final String SUP_GATEWAYCLIENT = "GATEWAYCLIENT";
	public static final String SUP_PINGPATH = "SUP_PINGPATH";
	public static final String SUP_DOMAIN = "DOMAIN";
	public static final String SUP_URL_SUFFIX = "URL_SUFFIX";
	public static final String MCIM_PASSCODE = "MCIMPASSCODE";
	/**
	 * The manual and auto basic names share the value "BASIC", so comparing a configuration name
	 * against them cannot tell the two apart.
	 */
	public static final String basicManualSecurityConfigName = "BASIC";
	public static final String basicAutoSecurityConfigName = "BASIC";
	public static final String ssoSecurityConfigName = "SSO";
	public static final String certificateSecurityConfigName = "X509";
	/**
	 * Port and farm defaults are strings, while getServerHostPort returns the Integer held by the
	 * core context.
	 */
	public static final String defaultPortNumber  = "5001";
	public static final String defaultFarmID = "0";
	
	private Context ctx;
	
	/**
	 * getDefaultValues returns this map itself, so callers can change it, and setDefaultValue
	 * replaces any earlier value for the same key.
	 */
	private Map<String, String> defaults = new HashMap<String, String>();
	
	private LogonConnection logonConnection;

	/**
	 * The constructor replaces this empty map with the map it is given, which may be null;
	 * getLogonField checks for null, but the suffix, client, domain and ping path accessors do
	 * not.
	 */
	private Map<String, LogonField> logonFields = new HashMap<String, LogonField>();
	
	/**
	 * Holds "0" until setLastException stores another code.
	 */
	private String lastDVExceptionCode = "0";
	
	private boolean wipeRegistration;
		
	private boolean isManualLogonSelectionAllowed;
	
	public static final String VAULT = "VAULT";
	public static final String LOGOUT = "LOGOUT";
	public static final String PASSCODE = "PASSCODE";

	/**
	 * Each flag is set on its own; nothing here keeps the three flags from being true at once.
	 */
	private boolean atVaultScreen,atLogout,atPasscodeInput;
	
	private boolean isDemoMode;
	
	/**
	 * Field initializers run before the constructor body, so each instance fetches lgcCtx once,
	 * and every delegating accessor below reads and writes that object, not fields of this class.
	 */
	private LogonCore lgCore = LogonCore.getInstance();
	private LogonCoreContext lgcCtx = lgCore.getLogonContext();
	/**
	 * Stays null until setPwdPolicy is called; the writable flag is kept separately.
	 */
	private DataVault.DVPasswordPolicy pwPolicy;
	private boolean isPwdPolicyWritable;
	
	public String getLastException(){
		return lastDVExceptionCode;
	}

	public boolean isAtVaultScreen() {
		return atVaultScreen;
	}

	public void setAtVaultScreen(boolean atVaultScreen) {
		this.atVaultScreen = atVaultScreen;
	}

	public boolean isAtLogout() {
		return atLogout;
	}

	public void setAtLogout(boolean atLogout) {
		this.atLogout = atLogout;
	}

	public boolean isAtPasscodeInput() {
		return atPasscodeInput;
	}

	public void setAtPasscodeInput(boolean atPasscodeInput) {
		this.atPasscodeInput = atPasscodeInput;
	}
	
	public boolean isDemoMode() {
		return isDemoMode;
	}

	public void setDemoMode(boolean isDemoMode) {
		this.isDemoMode = isDemoMode;
	}

	public void setLastException(String lastException){
		lastDVExceptionCode = lastException;
	}
	
	public Map<String, String>  getDefaultValues() {
		return defaults;
	}

	public void setDefaultValue(String key, String value) {
		defaults.put(key, value);
	}
	
	/**
	 * The application Context is not set here, so getApplicationContext returns null until
	 * setApplicationContext is called.
	 */
	public LogonContext(LogonConnection logonConn, Map<String, LogonField> logonFields) {
		this.logonConnection = logonConn;
		this.logonFields   = logonFields;
	}	

   /**
	* Return if a user is currently logged onto the context.
	* @return boolean True if the user is logged onto the context.
	*/	
	public boolean isUserLoggedOn() {
		// Both checks must hold: a store that is available but not open counts as not logged on.
		boolean isLoggedOn = false;
		boolean isStore = lgCore.isStoreAvailable();
		boolean isOpen  = lgCore.isStoreOpen();		
		if (isStore && isOpen)
			isLoggedOn = true;
		return isLoggedOn;
	}	
	
	public boolean getWipeRegistration(){
		return wipeRegistration;
	}
	
	public void setWipeRegistration(boolean wipeRegistration){
		this.wipeRegistration = wipeRegistration;
	}	
	
	/**
	 * Returns null when the map is null, the id is null or the id has no entry, but only the first
	 * two cases are logged. The error goes to MAFLogger when supportability is off, and to the SMP
	 * logger when it is on; if supportability is on and that logger is null, nothing is logged.
	 */
	public LogonField getLogonField(String id) {
		if ((logonFields != null) && (id != null) ) {
			return logonFields.get(id);
		}
		else {
			String msg = "Logonfields are not initialized or id is null";
			ClientLogger smpLogger = LogonUIFacade.getInstance().getSMPLogger();
			if (!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e("LogonManagerContext", msg);
			}else  if (smpLogger != null){
				smpLogger.logError(msg);
			}
		}
		return null;
	}
	
	/**
	 * Empties the value and keeps the entry; the put stores the same object back under the same
	 * id. An unknown id does nothing.
	 */
	public void clearLogonField(String id){
		LogonField lf = getLogonField(id);
		if (lf != null){
			lf.setValue("");
			logonFields.put(id, lf);
		}
	}
	
	public Map<String, LogonField> getLogonFields()	{
		return logonFields;
	}

	public String getServerHostName() {
		String hostName = null;
		hostName = lgcCtx.getHost();
		return hostName;
	}

	public Integer getServerHostPort() {
		Integer port = null;
		port = lgcCtx.getPort();
		return port;
	}

	public Boolean isServerHttps() {
		return lgcCtx.isHttps();
	}

	public String getResourcePath() {
		String resourcePath = null;
		resourcePath = lgcCtx.getResourcePath();
		return resourcePath;
	}

	public String getFarmId() {
		String farmId = null;
		farmId = lgcCtx.getFarmId();
		return farmId;
	}
	/**
	 * Reads the VK_ENDPOINT_URL store key; a LogonCoreException is wrapped with its error code,
	 * message and cause, so callers handle only LogonManagerException. The user and password
	 * getters below follow the same pattern.
	 */
	public String getEndPointUrl() throws LogonManager.LogonManagerException {
		String epUrl = null;
		try {
			epUrl = lgCore.getObjectFromStore("VK_ENDPOINT_URL");
		} catch (LogonCoreException e) {
			throw new LogonManager.LogonManagerException(e.getErrorCode(), e.getMessage(), e);
		}
		return epUrl;
	}
	public String getEndPointUser() throws LogonManager.LogonManagerException {
		String epUser = null;
		try {
			epUser = lgCore.getObjectFromStore("VK_ENDPOINT_USER");
		} catch (LogonCoreException e) {
			throw new LogonManager.LogonManagerException(e.getErrorCode(), e.getMessage(), e);
		}
		return epUser;
	}
	public String getEndPointPassword() throws LogonManager.LogonManagerException {
		String epPwd = null;
		try {
			epPwd = lgCore.getObjectFromStore("VK_ENDPOINT_PASSWORD");
		} catch (LogonCoreException e) {
			throw new LogonManager.LogonManagerException(e.getErrorCode(), e.getMessage(), e);
		}
		return epPwd;
	}
	
	public boolean isManualLogonSelectionAllowed() {
		return isManualLogonSelectionAllowed;
	}

	public void setManualLogonSelectionAllowed(boolean isManualLogonSelectionAllowed) {
		this.isManualLogonSelectionAllowed = isManualLogonSelectionAllowed;
	}

	
	public LogonConnection getLogonConnection() {
		return logonConnection;
	}

	public void setLogonConnection(LogonConnection logonConn) {
		this.logonConnection = logonConn;
	}

	/**
	 * Calls logonConnection directly, so it needs a connection from the constructor or from
	 * setLogonConnection.
	 */
	public String getLogonConnectionString() {
		return logonConnection.getStringValue();
	}

	/**
	 * Passcode state lives on the LogonManager instance, not in this object.
	 */
	public boolean getPasscodeState() {
		return LogonManager.getInstance().getPasscodeState();
	}
	public void setPasscodeState(boolean b) {
		LogonManager.getInstance().setPasscodeState(b);
	}
	public Context getApplicationContext() {
		return ctx;
	}

	public void setApplicationContext(Context appCtx) {
		ctx = appCtx;
	}

	/**
	 * Needs an SUP_URL_SUFFIX entry in the map; a missing entry makes suffixField null and the
	 * call throws NullPointerException.
	 */
	public String getUrlSuffix() {
		LogonField suffixField = logonFields.get(SUP_URL_SUFFIX);
		return suffixField.getStrValue();
	}

	public void setUrlSuffix(String urlSuffix) {
		LogonField suffixField = logonFields.get(SUP_URL_SUFFIX);
		// The value is changed on the LogonField object held by the map, so no put is needed for
		// the change to show.
		suffixField.setValue(urlSuffix);
	}

	/**
	 * Same lookup rule as the URL suffix: the SUP_GATEWAYCLIENT entry must exist.
	 */
	public String getGatewayClient() {
		LogonField gatewayClientField = logonFields.get(SUP_GATEWAYCLIENT);
		return gatewayClientField.getStrValue();		
	}

	public void setGatewayClient(String GatewayClient) {
		LogonField  gatewayClientField = logonFields.get(SUP_GATEWAYCLIENT);
		gatewayClientField.setValue(GatewayClient);		
	}

	/**
	 * Requires an SUP_DOMAIN entry in the map.
	 */
	public String getDomain() {
		LogonField  DomainField = logonFields.get(SUP_DOMAIN);
		return DomainField.getStrValue();
	}

	public void setDomain(String domain) {
		LogonField  DomainField = logonFields.get(SUP_DOMAIN);
		DomainField.setValue(domain);
	}

	/**
	 * Requires an SUP_PINGPATH entry in the map.
	 */
	public String getPingPath() {
		LogonField  PingPathField = logonFields.get(SUP_PINGPATH);
		return PingPathField.getStrValue();
	}

	public void setPingPath(String pingpath) {
		LogonField  PingPathField = logonFields.get(SUP_PINGPATH);
		PingPathField.setValue(pingpath);
	}

	/**
	 * Registration is read from LogonCore; the deprecated setter below ignores its argument, so
	 * registration cannot be changed through this class.
	 */
	public boolean isRegistered() {
		return lgCore.isRegistered();
	}

	@Deprecated
	public void setRegistered(boolean isRegistered) {
		//isRegistered is never set here
	}

	public LogonCore.AfariaStatus getAfariaState() {
		return lgcCtx.getAfariaState();
	}

	public void setAfariaState(LogonCore.AfariaStatus afariaState) {
		lgcCtx.setAfariaState(afariaState);
	}

	public void setMCIMState(LogonCore.MCIMStatus mcimState) {
		lgcCtx.setMCIMState(mcimState);
	}

	public LogonCore.MCIMStatus getMCIMState() {
		return lgcCtx.getMCIMState();
	}

	public DataVault.DVPasswordPolicy getPwPolicy() {
		return this.pwPolicy;
	}
	public void setPwdPolicy(DataVault.DVPasswordPolicy pwPolicy) {
		this.pwPolicy = pwPolicy;
	}

	public boolean isPwdPolicyWritable() {
		return this.isPwdPolicyWritable;
	}
	public void setPwdPolicyWritable(boolean isPwPolicyWritable) {
		this.isPwdPolicyWritable = isPwPolicyWritable;
	}

	/**
	 * The challenge code can only be written to the core context; this class has no getter for it.
	 */
	public void setChallengeCode(String otp) {
		lgcCtx.setChallengeCode(otp);
	}

	public LogonCore.DVType getDvType() {
		return lgcCtx.getDVType();
	}

	public void setDvType(LogonCore.DVType dvType) {
		lgcCtx.setDVType(dvType);
	}

	public void setServerHttps(boolean isHttps) {
		lgcCtx.setHttps(isHttps);
	}

	public boolean isAfaria() {
		return lgcCtx.isAfaria();
	}

	public boolean isMcim() {
		return lgcCtx.isMCIM();
	}

	public void setMCIM(boolean isMCIM) {
		lgcCtx.setMCIM(isMCIM);
	}

	public LogonCore.UserCreationPolicy getUserCreationPolicy() {
		return lgcCtx.getUserCreationPolicy();
	}
	public void setUserCreationPolicy(LogonCore.UserCreationPolicy ucPolicy) {
		lgcCtx.setUserCreationPolicy(ucPolicy);
	}

	/**
	 * The channel is read-only here; this class has no setter for it.
	 */
	public LogonCore.Channel getChannel() {
		return lgcCtx.getChannel();
	}
}
