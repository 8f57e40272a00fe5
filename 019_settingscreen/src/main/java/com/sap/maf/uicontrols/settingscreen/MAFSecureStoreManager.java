/*
 * Process-wide holder of the single MAFSecureStore that MAFSecurePreference reads and writes; the
 * store is null until setSecureStore is called.
 */
package com.sap.maf.uicontrols.settingscreen;

/**
 * Singleton holder for the secure store instance
 */

public class MAFSecureStoreManager {
	private MAFSecureStore store;

    /**
     * The JVM initializes this class, and with it INSTANCE, once, on the first getInstance call.
     */
    private static class SingletonHolder { 
            public static MAFSecureStoreManager INSTANCE = new MAFSecureStoreManager();
    }
     
    private MAFSecureStoreManager() {}
     
    public static MAFSecureStoreManager getInstance() {
            return SingletonHolder.INSTANCE;
    }
    
    public MAFSecureStore getSecureStore(){
    	return this.store;
    }
    
    public void setSecureStore(MAFSecureStore store){
    	this.store = store;
    }
    
}
