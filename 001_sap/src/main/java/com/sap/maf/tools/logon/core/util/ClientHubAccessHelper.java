package com.sap.maf.tools.logon.core.util;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;

/**
 * Helper class using reflection for checking availability of the ClientHub libraries
 */
public class ClientHubAccessHelper {

	/**
	 * ClientHub library class 
	 */
	public static final String CLIENTHUB_REF = "com.sap.mobile.lib.clientHubSLL.ClientHub";
	/**
	 * ClientHub library's ClientHubException class
	 */
	public static final String CLIENTHUB_EXCEPTION_REF = "com.sap.mobile.lib.clientHubSLL.ClientHubException";
	/**
	 * ClientHub library's ConnectionSettings class
	 */
	public static final String CLIENTHUB_CONNECTION_SETTINGS_REF = "com.sap.mobile.lib.clientHubSLL.ConnectionSettings";
	/**
	 * 	ClientHub library's UserCredentials class
	 */
	public static final String CLIENTHUB_USER_CREDENTIALS_REF = "com.sap.mobile.lib.clientHubSLL.UserCredentials";
	
	/**
	 * Holds state in logic that does runtime check for the ClientHub library's availability<br>
	 * Set to true in constructor when all library classes are found
	 */
	private boolean isMCIMLib = false;
	
	/**
	 * Supportability's ClientLogger to be used to record events
	 */
	private ClientLogger smpLogger = null;
	
	/**
	 * TAG to be used with MAFLogger for creating log statements
	 */
	private static final String LOG_TAG = "CLIENTHUB_ACCESS_HELPER";
	
	/**
	 * Using Initialization on demand holder idiom to handle lazy object creation that 
	 * is also thread safe with minimum effort
	 */
	private static class SingletonHolder {
	    /**
	     * The holder class loads on first getInstance(), so the class checks run once and the
	     * instance is created by class initialization, which is thread safe.
	     */
	    private static ClientHubAccessHelper HELPER = new ClientHubAccessHelper();
	}
	
	/**
	 * Private instantiator of this singleton class
	 */
	private ClientHubAccessHelper() {
		// Gets the Supportability logger from LogonCore.
		smpLogger = LogonCore.getInstance().getSMPLogger();
		
		// isMCIMLib becomes true only after all four classes load; any single missing class leaves
		// it false.
		try {
			Class.forName(CLIENTHUB_REF);
			Class.forName(CLIENTHUB_EXCEPTION_REF);
			Class.forName(CLIENTHUB_CONNECTION_SETTINGS_REF);
			Class.forName(CLIENTHUB_USER_CREDENTIALS_REF);
			isMCIMLib = true;
		} catch (ClassNotFoundException e) {							
			String msg = "ClientHub library isn't found!";
			// smpLogger can be null when LogonCore has none, and in that case nothing is logged
			// with Supportability on.
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.w(LOG_TAG, msg);
			else if(smpLogger != null)
				smpLogger.logWarning(msg);
		} catch (SecurityException e) {							
			String msg = "ClientHub library security exception!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.w(LOG_TAG, msg);
			else if(smpLogger != null)
				smpLogger.logWarning(msg);
		}
	}
	
	/**
	 * Accessor method to access static instance of class from outside needing use of class 
	 * @return static instance of class
	 */
	public static ClientHubAccessHelper getInstance() {
		return SingletonHolder.HELPER;
	}
	
	/**
	 * Accessor method to access boolean value telling availability of the ClientHub library in given runtime.
	 * @return boolean value telling availability of the ClientHub library in given runtime.
	 */
	public boolean isLibrary() {
		// Fixed at construction.
		return isMCIMLib;
	}
	
}
