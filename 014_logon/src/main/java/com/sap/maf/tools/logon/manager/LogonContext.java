/*
 * Holds the state passed around during the logon flow: a map of logon fields keyed by ids such as
 * the SUP_* constants, the connection, a map of default values, caller-set flags and a password
 * policy. Many getters hold no local state and instead query other objects on each call: the
 * LogonCore singleton's own logon context (host, port, https, resource path, farm id, Afaria and
 * MCIM state), its secure store (endpoint URL, user and password), and the LogonManager singleton
 * (passcode state). Store read failures are rethrown as LogonManagerException with the same error
 * code, message and cause.
 */
package com.sap.maf.tools.logon.manager;

import android.content.Context;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sybase.persistence.DataVault;

import java.util.HashMap;
import java.util.Map;

/**
 * This class wraps the information required to be used while looping through
 * the logon process.
 */
public class LogonContext {
	public final static String SUP_ACTIVATIONCODE = "ACTIVATIONCODE";
	
	public final static String SUP_USERNAME = "USERNAME";

	public final static String SUP_ENDPOINTUSER = "ENDPOINTUSER";

	public final static String SUP_ENDPOINTPASSWORD = "ENDPOINTPASSWORD";

	public final static String AFARIAUSER = "AFARIAUSER";

	public final static String AFARIAPASSWORD = "AFARIAPASSWORD";

	public final static String SUP_SECURITYCONFIG = "SECURITYCONFIG";

	public final static String SUP_GENERAL_VAULT_PASSWORD = "GENERAL_VAULT_PASSWORD";

	public final static String SUP_SERVER_URL = "SUP_SERVER_URL";

	public final static String SUP_SERVER_PORT = "SUP_SERVER_PORT";
	
    public final static String  SUP_SERVER_FARMID     = "SUP_SERVER_FARMID";

	public final static String SUP_SERVER_PATH = "SUP_SERVER_PATH";
	
    public final static String  SUP_URL_SUFFIX       = "URL_SUFFIX";

    public final static String  MCIM_PASSCODE        = "MCIMPASSCODE";
	
	
	/**
	 * Mutable static strings shared by every instance; the manual and automatic basic
	 * configurations both start as "BASIC".
	 */
	public static String basicManualSecurityConfigName = "BASIC";
	public static String basicAutoSecurityConfigName = "BASIC";
	public static String ssoSecurityConfigName = "SSO";
	public static String certificateSecurityConfigName = "X509";
	/**
	 * Default port and farm id are kept as strings, so callers that need a number must parse them.
	 */
	public static String defaultPortNumber = "5001";
	public static String defaultFarmID = "0";
	

	
	
	/**
	 * The getter returns this live map rather than a copy, so changes made by callers show up in
	 * later reads.
	 */
	private Map<String, String> defaults = new HashMap<String, String>();	
	
	private LogonConnection logonConnection;
	
	/**
	 * The initial empty map is replaced by the constructor argument, which may be null;
	 * getLogonField guards against that case.
	 */
	private Map<String, LogonField> logonFields = new HashMap<String, LogonField>();

	/**
	 * Starts as the string "0" and holds whatever setLastException last stored.
	 */
	private String lastDVExceptionCode = "0";
	
	private boolean wipeRegistration;
	
	private LogonCore.MCIMStatus mcimState;
	
	public String getLastException() {
		return lastDVExceptionCode;
	}

    public void setLastException(String lastException){
        lastDVExceptionCode = lastException;
    }

    public Map<String, String> getDefaultValues() {
        return this.defaults;
    }

    public void setDefaultValue(String key, String value) {
        defaults.put(key, value);
    }

	public  LogonContext(LogonConnection logonConn, Map<String, LogonField> logonFields){
		this.logonConnection = logonConn;	
		this.logonFields = logonFields;
	}
	
	/**
	 * True only when the store both exists and is open; an available but closed store counts as
	 * logged off.
	 */
	public  boolean isUserLoggedOn() {
		boolean isLoggedOn = false;
		boolean isStore = LogonCore.getInstance().isStoreAvailable();
		boolean isOpen = LogonCore.getInstance().isStoreOpen();
		if(isStore && isOpen) {
			isLoggedOn = true;
		}
		return isLoggedOn;
	}

	
	private LogonCore.AfariaStatus afariaState;
	
	private boolean isManualLogonSelectionAllowed;
	
	public boolean getWipeRegistration(){
		return this.wipeRegistration;
	}
	
	public void setWipeRegistration(boolean wipeRegistration){
		this.wipeRegistration = wipeRegistration;
	}
	
	/**
	 * Logs and returns null when the map or the id is null; otherwise it is a plain lookup, which
	 * also gives null for an unknown id.
	 */
	public  LogonField getLogonField(String id) {
		
		if(this.logonFields==null || id ==null){
			MAFLogger.e("LogonManagerContext","Logonfields are not initialized or id is null");
			return null;
		}
		return logonFields.get(id);
	}
	
	/**
	 * Missing fields are ignored; an existing field keeps its entry but its value becomes the
	 * empty string.
	 */
	public void clearLogonField(String id){
		LogonField lf = getLogonField(id);
		if(lf!= null){
			lf.setValue("");
			logonFields.put(id, lf);
		}
	} 
		
	public  Map<String, LogonField> getLogonFields() {
		return this.logonFields;
	}

    /**
     * Each call fetches LogonCore's current logon context, so host, port, https, path and farm id
     * always reflect the core's state rather than a copy kept here.
     */
    public String getServerHostName() {
        String hostName = null;
        LogonCore lgCore = LogonCore.getInstance();
        hostName = lgCore.getLogonContext().getHost();
        return hostName;
    }

    public Integer getServerHostPort() {
        LogonCore lgCore = LogonCore.getInstance();
        Integer port = null;
        port = lgCore.getLogonContext().getPort();
        return port;
    }

    public Boolean isServerHttps() {
        LogonCore lgCore = LogonCore.getInstance();
        Boolean ishttps = null;
        ishttps = lgCore.getLogonContext().isHttps();
        return ishttps;
    }

    public String getResourcePath() {
        LogonCore lgCore = LogonCore.getInstance();
        String resourcePath = null;
        resourcePath = lgCore.getLogonContext().getResourcePath();
        return resourcePath;
    }

    public String getFarmId() {
        LogonCore lgCore = LogonCore.getInstance();
        String farmId = null;
        farmId = lgCore.getLogonContext().getFarmId();
        return farmId;
    }

    /**
     * Reads the "VK_ENDPOINT_URL" entry from the store; a LogonCoreException is rethrown as
     * LogonManagerException carrying the same error code and message, with the original as cause.
     */
    public String getEndPointUrl() throws LogonManager.LogonManagerException {
        LogonCore lgCore = LogonCore.getInstance();
        String epUrl = null;
        try {
            epUrl = lgCore.getObjectFromStore("VK_ENDPOINT_URL");
        } catch(LogonCoreException e) {
            throw new LogonManager.LogonManagerException(e.getErrorCode(), e.getMessage(), e);
        }
        return epUrl;
    }

    public String getEndPointUser() throws LogonManager.LogonManagerException {
        LogonCore lgCore = LogonCore.getInstance();
        String epUser = null;
        try {
            epUser = lgCore.getObjectFromStore("VK_ENDPOINT_USER");
        } catch(LogonCoreException e) {
            throw new LogonManager.LogonManagerException(e.getErrorCode(), e.getMessage(), e);
        }
        return epUser;
    }

    public String getEndPointPassword() throws LogonManager.LogonManagerException {
        LogonCore lgCore = LogonCore.getInstance();
        String epPwd = null;
        try {
            epPwd = lgCore.getObjectFromStore("VK_ENDPOINT_PASSWORD");
        } catch(LogonCoreException e) {
            throw new LogonManager.LogonManagerException(e.getErrorCode(), e.getMessage(), e);
        }
        return epPwd;
    }
      
    /**
     * Read from LogonCore's logon context on each call, not from the afariaState field of this
     * object.
     */
    public  LogonCore.AfariaStatus getAfariaState() {
    	return LogonCore.getInstance().getLogonContext().getAfariaState();
    }
    
    public  boolean isManualLogonSelectionAllowed(){
    	return this.isManualLogonSelectionAllowed;
    }
    
    public void setManualLogonSelectionAllowed(boolean isManualLogonSelectionAllowed){
    	this.isManualLogonSelectionAllowed = isManualLogonSelectionAllowed;
    }
    
    public  LogonConnection getLogonConnection(){
    	return this.logonConnection;
    }
    
    public void setLogonConnection(LogonConnection logonConn){
    	this.logonConnection = logonConn;
    }
	
    /**
     * Requires a non-null connection; a null one throws NullPointerException here.
     */
    public  String getLogonConnectionString(){
    	return logonConnection.getStringValue();
    }

    /**
     * The passcode state lives in the LogonManager singleton, so reads and writes affect every
     * context.
     */
    public  boolean getPasscodeState(){
    	return LogonManager.getInstance().getPasscodeState();
    }

    public void setPasscodeState(boolean passcodeState){
    	LogonManager.getInstance().setPasscodeState(passcodeState);
    }


    /**
     * Android context, null until setApplicationContext is called.
     */
    private Context ctx;
    public Context getApplicationContext () {
        return ctx;
    }
    public void setApplicationContext (Context newCtx) {
        ctx = newCtx;
    }

    private boolean isRegistered;
    
    /**
     * Requires the field map to hold an entry under SUP_URL_SUFFIX; otherwise the call
     * dereferences null.
     */
    public  String getUrlSuffix()
    {
        LogonField suffixField = logonFields.get(SUP_URL_SUFFIX);
        return suffixField.getStrValue();
    }

    /**
     * Changes the value of the shared field object in place, so any holder of that field sees the
     * new suffix.
     */
    public  void setUrlSuffix(String urlSuffix) {
        LogonField suffixField = logonFields.get(SUP_URL_SUFFIX);
        suffixField.setValue(urlSuffix);
    }

    /**
     * The answer comes from LogonCore, not from the isRegistered field of this object.
     */
    public  boolean isRegistered() {
    	return LogonCore.getInstance().isRegistered();
    }

    public  void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }


    public  void setAfariaState(LogonCore.AfariaStatus afariaState) {
        this.afariaState = afariaState;
    }
    
    public void setMCIMState(LogonCore.MCIMStatus mcimState) {
        this.mcimState = mcimState;
    }
    
    /**
     * Read from LogonCore's logon context on each call.
     */
    public  LogonCore.MCIMStatus getMCIMState() {
    	return LogonCore.getInstance().getLogonContext().getMCIMState();
    }
    
    /**
     * The policy and its writability flag are held only here and stay null and false until set.
     */
    private DataVault.DVPasswordPolicy pwPolicy;
    private boolean isPwdPolicyWritable;

    public DataVault.DVPasswordPolicy getPwPolicy() {
        return pwPolicy;
    }

    public void setPwdPolicy(DataVault.DVPasswordPolicy pwPolicy) {
        this.pwPolicy = pwPolicy;
    }

    public boolean isPwdPolicyWritable() {
        return isPwdPolicyWritable;
    }

    public void setPwdPolicyWritable(boolean isPwPolicyWritable) {
        this.isPwdPolicyWritable = isPwPolicyWritable;
    }
    
    
}
