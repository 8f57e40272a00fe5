package com.sap.maf.uicontrols.settingscreen;

/**
 * Interface for implementing secure storage
 */

public interface MAFSecureStore {
	
	/**
	 * Callers treat any exception from either method as "store unavailable".
	 */
	public String getObjectFromStore(String key);
	public void addObjectToStore(String key, String value);

}
