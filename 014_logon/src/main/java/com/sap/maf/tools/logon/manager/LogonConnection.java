/*
 * Describes one logon configuration and where the logon flow stands: the channel, the data vault
 * type, the user creation policy, the MCIM, Afaria and HTTPS flags, and whether the logout,
 * passcode or vault screen is active. getStringValue, like toString, which builds the same text,
 * encodes this as an underscore-joined name made of tokens. The String constructor rebuilds an
 * object from such a name. The static factories start from the REST defaults and switch on one
 * screen flag.
 */
package com.sap.maf.tools.logon.manager;

import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.mobile.lib.clientHubSLL.ClientHub;

public class LogonConnection {
	
	/**
	 * These three markers are written into the encoded name and are also searched for when a name
	 * is parsed.
	 */
	public static final String VAULT = "VAULT";
	public static final String LOGOUT = "LOGOUT";
	public static final String PASSCODE = "PASSCODE";
	
	private Channel channel;
	private DVType dvType;
	private UserCreationPolicy userCreationPolicy;
	private boolean mcim;
	private boolean afaria;
	/**
	 * Neither this flag nor isDemoMode is written by getStringValue, so both are false after a
	 * connection is rebuilt from a name.
	 */
	private boolean https;
	private boolean atVaultScreen;
	private boolean atLogout;
	private boolean atPasscodeInput;
	private boolean isDemoMode;
	
	public boolean isDemoMode() {
		return isDemoMode;
	}

	public void setDemoMode(boolean isDemoMode) {
		this.isDemoMode = isDemoMode;
	}
	
	public LogonConnection(Channel channel, DVType dvType, UserCreationPolicy userCreationPolicy, boolean mcim, boolean afaria, boolean https) {
		
		this.channel = channel;
		this.dvType = dvType;
		this.mcim = mcim;
		this.afaria = afaria;
		this.userCreationPolicy = userCreationPolicy;
		this.https = https;
	}
	
	/**
	 * Sets only the vault flag, so the channel, data vault type and user creation policy stay
	 * null.
	 */
	public LogonConnection(boolean vaultScreen) {
		
		this.atVaultScreen = vaultScreen;
	}


	public LogonConnection() {
		this(Channel.REST);
	}
	/**
	 * A null channel falls back to REST, the data vault type starts as alwayson and the policy as
	 * automatic, and every flag starts off.
	 */
	public LogonConnection(Channel ch) {
		this.mcim = false;
		this.afaria = false;
		this.userCreationPolicy = UserCreationPolicy.automatic;
		this.atLogout = false;
		this.atVaultScreen = false;
		this.atPasscodeInput = false;
		if(ch!=null){
			this.channel = ch;
		}else
			this.channel = Channel.REST;
		this.dvType = DVType.alwayson;
	}
	/**
	 * constructs the connection from a logon process name such as the one returned by getStringValue()
	 * @param logonProcessName
	 */
	public LogonConnection(String logonProcessName) {
		// Each flag is set by a substring search over the whole name, so the order of the tokens
		// does not matter for these.
		if(logonProcessName.contains(LOGOUT)){
			this.atLogout = true;
		}else
			this.atLogout = false;		
		if(logonProcessName.contains(PASSCODE)){
			this.atPasscodeInput = true;
		}else
			this.atPasscodeInput = false;
		if(logonProcessName.contains(VAULT)){
			this.atVaultScreen = true;
		}else
			this.atVaultScreen = false;
		if(logonProcessName.contains("MCIM")){
			this.mcim = true;
		}else
			this.mcim = false;
		if(logonProcessName.contains("AFARIA")){
			this.afaria = true;
		}else
			this.afaria = false;
		// AUT is checked before MAN and CERT, so a name holding several of them gets automatic; a
		// name with none of them leaves the policy null.
		if(logonProcessName.contains("AUT")){
			this.userCreationPolicy = UserCreationPolicy.automatic;
		}else if(logonProcessName.contains("MAN")){
			this.userCreationPolicy = UserCreationPolicy.manual;
		}else if(logonProcessName.contains("CERT")){
			this.userCreationPolicy = UserCreationPolicy.certificate;
		}
		// The first two underscore-separated tokens are read, ignoring case, as the channel and
		// the data vault type. Unknown values leave the field null, and a name without an
		// underscore makes parts[1] throw ArrayIndexOutOfBoundsException. For example,
		// "IMO_defaulton_MCIM_MAN_VAULT_" gives IMO, defaulton, MCIM on, the manual policy and the
		// vault screen.
		String[] parts = logonProcessName.split("_");
		if(parts[0].equalsIgnoreCase("IMO")){
			this.channel =  Channel.IMO;	
		}else if(parts[0].equalsIgnoreCase("REST")){
			this.channel =  Channel.REST;	
		}else if(parts[0].equalsIgnoreCase("GATEWAY")){
			this.channel =  Channel.GATEWAY;	
		}
		if(parts[1].equalsIgnoreCase("defaultoff")){
			this.dvType=DVType.defaultoff;
		}else if(parts[1].equalsIgnoreCase("defaulton")){
			this.dvType=DVType.defaulton;
		}else if(parts[1].equalsIgnoreCase("alwaysoff")){
			this.dvType=DVType.alwaysoff;
		}else if(parts[1].equalsIgnoreCase("alwayson")){
			this.dvType=DVType.alwayson;
		}
		
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.delete(0, builder.length());
		builder.append(this.channel.toString()+"_");
		builder.append(this.dvType.toString()+"_");
		if(this.mcim){
			builder.append("MCIM_");
		}
		if(this.afaria){
			builder.append("AFARIA_");
		}
		if(this.userCreationPolicy.equals(UserCreationPolicy.automatic)){
			builder.append("AUT_");
		}else if(this.userCreationPolicy.equals(UserCreationPolicy.manual)){
			builder.append("MAN_");
		}else if(this.userCreationPolicy.equals(UserCreationPolicy.certificate)){
			builder.append("CERT_");
		}
		// Only one screen marker is written, with logout ahead of passcode and passcode ahead of
		// vault, so parsing the result drops any lower flag that was also set.
		if(this.atLogout){
			builder.append(LOGOUT+"_");
		}else if(this.atPasscodeInput){
			builder.append(PASSCODE+"_");
		}else if(this.atVaultScreen){
			builder.append(VAULT+"_");
		}
		return builder.toString() ;
	}
	
	/**
	 * Builds the same text as toString and needs the channel, data vault type and policy to be
	 * non-null, since each of them is dereferenced.
	 */
	public String getStringValue()
	{
		StringBuilder builder = new StringBuilder();
		builder.delete(0, builder.length());
		builder.append(this.channel.toString()+"_");
		builder.append(this.dvType.toString()+"_");
		// Uses the stored mcim field, not the availability check that isMcim performs.
		if(this.mcim){
			builder.append("MCIM_");
		}
		if(this.afaria){
			builder.append("AFARIA_");
		}
		if(this.userCreationPolicy.equals(UserCreationPolicy.automatic)){
			builder.append("AUT_");
		}else if(this.userCreationPolicy.equals(UserCreationPolicy.manual)){
			builder.append("MAN_");
		}else if(this.userCreationPolicy.equals(UserCreationPolicy.certificate)){
			builder.append("CERT_");
		}
		if(this.atLogout){
			builder.append(LOGOUT+"_");
		}else if(this.atPasscodeInput){
			builder.append(PASSCODE+"_");
		}else if(this.atVaultScreen){
			builder.append(VAULT+"_");
		}
		return builder.toString() ;
	}

	/**static method to create a connection relevant to the launch on logout screen*/
	public static LogonConnection getInstanceOnLogout() {
		// Starts from the REST, alwayson and automatic defaults of the no-argument constructor.
		LogonConnection retVal = new LogonConnection();
		retVal.setAtLogout(true);
		return retVal;
	}

	/**static method to create a connection relevant to the launch on passcode check*/
	public static LogonConnection getInstanceOnPasscode() {
		LogonConnection retVal = new LogonConnection();
		retVal.setAtPasscodeInput(true);
		return retVal;
	}
	
	/**
	 * Unlike the other factories, keeps the caller's channel, or REST if that is null.
	 */
	public static LogonConnection getInstanceOnVault(Channel ch){
		LogonConnection retVal = new LogonConnection(ch);
		retVal.setAtVaultScreen(true);
		return retVal;
	}
	
	public boolean isAtLogout() {
		return atLogout;
	}
	public void setAtLogout(boolean atLogout) {
		this.atLogout = atLogout;
	}
	public Channel getChannel() {
		return channel;
	}
	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	public boolean isAtPasscodeInput() {
		return atPasscodeInput;
	}
	public void setAtPasscodeInput(boolean atPasscodeInput) {
		this.atPasscodeInput = atPasscodeInput;
	}
	public DVType getDvType() {
		return dvType;
	}
	public void setDvType(DVType dvType) {
		this.dvType = dvType;
	}
	public boolean isAfaria() {
		return afaria;
	}
	public void setAfaria(boolean afaria) {
		this.afaria = afaria;
	}
	public boolean isMcim() {
		// Ignores the mcim field set by the constructors or setMcim; the answer comes from
		// ClientHubAccessHelper.isLibrary() and ClientHub.isAvailable() at call time.
		return ClientHubAccessHelper.getInstance().isLibrary() &&
				ClientHub.getInstance().isAvailable();
	}
	public void setMcim(boolean mcim) {
		this.mcim = mcim;
	}
	public UserCreationPolicy getUserCreationPolicy() {
		return userCreationPolicy;
	}
	public void setUserCreationPolicy(UserCreationPolicy userCreationPolicy) {
		this.userCreationPolicy = userCreationPolicy;
	}
	
	public boolean isAtVaultScreen(){
		return atVaultScreen;
	}
	public void setAtVaultScreen(boolean atVaultScreen){
		this.atVaultScreen = atVaultScreen;
	}
	
	/**
	 * Replaces only the configuration fields; the HTTPS, demo and screen flags keep their values.
	 */
	public void set(Channel _ch, DVType _dv, boolean _mcim, boolean _af, UserCreationPolicy _ucp) {
		
		this.channel = _ch;
		this.dvType = _dv;
		this.mcim = _mcim;
		this.afaria = _af;
		this.userCreationPolicy = _ucp;
	}

	public boolean isHttps() {
		return https;
	}

	public void setHttps(boolean https) {
		this.https = https;
	}


}
