package com.sap.maf.html5.android;

import android.content.Context;

import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.nio.charset.Charset;

/**
 * Provides secure storage functionality using the {@link PrivateDataVault}. Implementing datavault encryption, wipe and lock functionality.
 * The data stored here is encrypted and should be used when storing any sensitive data. 
 */
public class KapselSecureStoreManager {
	
	private static final String LOG_TAG="KAPSEL_SECURE_STORE_MANAGER";	
	private static final String KAPSEL_LOGON_MANAGER_VAULT_SALT = "KAPSEL_LOGON_MANAGER_VAULT_SALT";
	private PrivateDataVault dataVault;
	private static KapselSecureStoreManager _instance=null;
	private String vaultId;
	private boolean changePasscodeInitialized = false;
	private int changePasscodeRetryCount;
	
	
	private KapselSecureStoreManager(){
	}
	
	/**
	 * Returns the single shared instance of KapselSecureStoreManager.
	 * 
	 * @return single instance of KapselSecureStoreManager
	 */
	public static synchronized KapselSecureStoreManager getInstance(){
		if(_instance==null){
			_instance=new KapselSecureStoreManager();
		}
		return _instance;
	}
	
	/**
	 * Created a new datavault keyed on appId
	 * 
	 * @param pwd 
	 *            use this password to unlock the secure store
	 * @param appId
	 *            The application that should be used. For every application a different secure 
	 *            store is e.g. the application name
	 * @throws DataVaultException will be thrown on errors
	 */
	public void createStore(String pwd, String appId) throws DataVaultException {
		// A vault that init created for this same appId is still hidden and has only its default
		// password. It is kept and given pwd as its password instead of being recreated. With pwd
		// null, the password is left unchanged.
		if (hideVaultFromAppState && vaultId.equals(appId)) {
			// In case the client still has an empty vault present due to
			// missing password
			changeApplicationPassword(null, pwd);
			// The flag must be cleared before unlocking so that isStoreAvailable reports the store
			// once it is usable. unlockStore also applies the foreground timeout.
			hideVaultFromAppState = false;
			unlockStore(pwd);
		} else {
			if (appId == null) {
				String msg = "Create store was called with null id!";
				MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
				throw new DataVaultException(msg, 4);
			}
			vaultId = appId;
			if (pwd != null) {
				// The same salt constant is used for create, unlock and changePassword. A vault
				// created with it can only be opened with it.
				dataVault = PrivateDataVault.createVault(appId, pwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
				dataVault.unlock(pwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
			} else {
				// A null password and salt give the vault its default password, so getPwdOn
				// returns false afterwards.
				dataVault = PrivateDataVault.createVault(appId, null, null);
				dataVault.unlock(null, null);
			}
		}
	}

	/**
	 * Removes the datavault
	 * 
	 * @throws DataVaultException
	 */
	public void removeStore() throws DataVaultException {
		if(this.vaultId != null) {
			if(PrivateDataVault.vaultExists(vaultId)) { 
				PrivateDataVault.deleteVault(vaultId);			
				MAFLogonCoreCDVPlugin.clientLogger.logInfo("removeStore: Vault is removed!");
				this.dataVault=null;
				this.vaultId=null;
			} else {
				// in case vault does not exist, just do nothing
				MAFLogonCoreCDVPlugin.clientLogger.logWarning("removeStore: No vault, so nothing is removed!");
			} 
		} else {
			MAFLogonCoreCDVPlugin.clientLogger.logWarning("removeStore: null vault id!");
		}
	}
	
	/**
	 * Unlocks the store and sets timeout to 0 meaning value data values will not expire
	 * 
	 * @param pwd
	 * @throws DataVaultException
	 */
	public void unlockStore(String pwd) throws DataVaultException {
		
		if(dataVault!=null){
			try {
				if(getPwdOn()){
					dataVault.unlock(pwd,KAPSEL_LOGON_MANAGER_VAULT_SALT);
				}
				else {
					dataVault.unlock(null,null);	
				}
			} catch (DataVaultException e) {
				// if passcode policy gets violated, we need to remove the vault.
				if (String.valueOf(e.getErrorCode()).equals(MAFLogonCoreCDVPlugin.UNLOCK_PASSCODE_POLICY_ERROR)) {
					this.dataVault = null;
					this.vaultId = null;
				}
				throw e;
			} 
			// This is reached only after a successful unlock, so the lock timeout becomes 0 while
			// the app is in the foreground.
			setAppInForeground();
		}
		else {
			String msg = "Vault doesn't exist!";
			MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
			throw new DataVaultException(msg, 3);
		}
	}

	/**
	 * Locks the store so value data is inaccessible
	 * 
	 * @throws DataVaultException
	 */
	public void lockStore() throws DataVaultException {
		if(dataVault!=null && !dataVault.isLocked()){
			dataVault.lock();
		}
	}
	/**
	 * Checks if the secure store is available.
	 * 
	 * @return false if the vault is hidden from the app state or does not exist, else true.
	 */
	public boolean isStoreAvailable(){
		// A vault made by init without a password stays hidden, so this returns false until
		// createStore adopts it. A failing existence check also counts as unavailable.
		if(!hideVaultFromAppState){
			try {
				if(PrivateDataVault.vaultExists(vaultId)){
					return true;
				} else return false;
			} catch (DataVaultException dve) {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the secure store is open.
	 * 
	 * @return true if the secure store is open.
	 */
    public boolean isStoreOpen() throws DataVaultException{
        boolean isOpen = false;
        if(dataVault!=null && !dataVault.isLocked()) {
        isOpen=true;
    }
    return isOpen;
}
	
	/**
	 * Adds a string value to the datavault
	 * 
	 * @param key
	 * @param value
	 * @throws DataVaultException
	 */
	public void addDataToStore(String key, String value) throws DataVaultException{
		
		// This class uses these DataVaultException codes: 3 for no vault, 4 for invalid input and
		// 8 for a locked vault.
		if(dataVault!=null){
			if(dataVault.isLocked()){
				String msg = "Vault is locked!";				
				MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
				throw new DataVaultException(msg, 8);
			}
			if (key!=null && value!=null) {
				// The value is encoded with the platform default charset, and getDataFromStore
				// decodes with the same one. A null value is rejected here with code 4, like a
				// null key.
				dataVault.setValue(key,value.getBytes(Charset.defaultCharset()));
			}
			else {
				String msg = "Invalid key (null)!";
				MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
				throw new DataVaultException(msg, 4);
			}
		}
		else {
			String msg = "No vault is present!";								
			MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
			throw new DataVaultException(msg, 3);
		}
	}

	/**
	 * Retrieves the value from the datavault based on the key
	 * 
	 * @param key
	 * @return
	 * @throws DataVaultException
	 */
	public String getDataFromStore(String key) throws DataVaultException{
		
		String retVal=null;
		
		if(dataVault!=null){
			if(dataVault.isLocked()){
				String msg = "Vault is locked!";								
				MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
				throw new DataVaultException(msg, 8);
			}
		
			// A missing key yields null rather than an exception.
			if (dataVault.getValue(key) != null)
				retVal = new String(dataVault.getValue(key), Charset.defaultCharset());
			return retVal;
		}
		else {
			String msg = "No vault is present!";								
			MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
			throw new DataVaultException(msg, 3);
		}
	}
	
	/**
	 * Adds a byte array to the datavault
	 * 
	 * @param key
	 * @param value
	 * @throws DataVaultException
	 */
	public void addDataToStore(String key, byte[] value) throws DataVaultException{
		
		if(dataVault!=null){
			if(dataVault.isLocked()){
				String msg = "Vault is locked!";								
				MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
				throw new DataVaultException(msg, 8);
			}
			// Only the key is checked; a null value is passed on to the vault.
			if (key!=null) {
				dataVault.setValue(key,value);
			}
			else {
				String msg = "Invalid key (null)!";								
				MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
				throw new DataVaultException(msg, 4);
			}
		}
		else {
			String msg = "No vault is present!";								
			MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
			throw new DataVaultException(msg, 3);
		}
	}

	/**
	 * Retrieves the value from the datavault based on the key
	 * 
	 * @param key
	 * @return
	 * @throws DataVaultException
	 */
	public byte[] getByteDataFromStore(String key) throws DataVaultException{
		
		byte[] retVal=null;
		
		if(dataVault!=null){
			if(dataVault.isLocked()){
				String msg = "Vault is locked!";								
				MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
				throw new DataVaultException(msg, 8);
			}
		
			if (dataVault.getValue(key) != null)
				retVal =  dataVault.getValue(key);
			return retVal;
		}
		else {
			String msg = "No vault is present!";								
			MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
			throw new DataVaultException(msg, 3);
		}
	}

	/**
	 * This is true from the moment init creates a new vault until createStore adopts it.
	 */
	private boolean hideVaultFromAppState=false;
	/**
	 * Used to initialize the {@link PrivateDataVault} for use. If the vault does not exist it will be created.
	 * 
	 * @param ctx
	 * @param appId
	 * @throws DataVaultException
	 */
	public void init(Context ctx, String appId) throws DataVaultException {

		// A repeated init for the same appId does nothing. A different appId reinitializes and
		// replaces the current vault and id.
		if(vaultId !=null && vaultId.equals(appId)) {
			MAFLogonCoreCDVPlugin.clientLogger.logInfo("Ignoring the call to init() as initialization was already complete. ");
			return;
		}

		PrivateDataVault.init(ctx);
		MAFLogonCoreCDVPlugin.clientLogger.logInfo("DataVault initialization successfully finished");

		if (PrivateDataVault.vaultExists(appId)) {
			dataVault = PrivateDataVault.getVault(appId);
		} else {
			// setTimeout records 0 locally even when the vault cannot store it yet.
			dataVault = PrivateDataVault.createVault(appId,null);
			setTimeout(DEFAULT_TIMEOUT);
			hideVaultFromAppState=true;
		}
		vaultId=appId;
	}

	
	/**
	 * Sets the password policy of the vault.
	 * 
	 * @param policy
	 * @throws DataVaultException
	 */
	public void setSecureStorePasswordPolicy(DataVault.DVPasswordPolicy policy)  throws DataVaultException{
		if(dataVault!=null){
			dataVault.setPasswordPolicy(policy);
		}
	}

	/**
	 * This requires dataVault to be non-null, because getPwdOn dereferences it. With newPwd null
	 * and a real password set, the vault returns to its default password. With newPwd null and no
	 * password set, nothing changes.
	 */
	public void changeApplicationPassword(String oldPwd, String newPwd) throws DataVaultException {
		if (!changePasscodeInitialized) {
			changePasscodeInitialized = true;
			changePasscodeRetryCount = 0; 
		}
		if (newPwd == null && getPwdOn()) {
			dataVault.changePassword(oldPwd, KAPSEL_LOGON_MANAGER_VAULT_SALT, null, null);
		}
		else if (newPwd != null) {
			if (getPwdOn()) {
				dataVault.changePassword(oldPwd, KAPSEL_LOGON_MANAGER_VAULT_SALT, newPwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
			}
			else {
				dataVault.changePassword(null, null, newPwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
			}
		}
	}
	
    static int DEFAULT_TIMEOUT=0;

    /**
     * -1 means no timeout has been set or read yet.
     */
    private int vaultTimeout=-1; //seconds

    public DataVault.DVPasswordPolicy getSecureStorePasswordPolicy() throws DataVaultException{
    	DataVault.DVPasswordPolicy pp=null;
		if(dataVault!=null){
			pp=dataVault.getPasswordPolicy();
		} else {
			String msg = "No vault is present!";								
			MAFLogonCoreCDVPlugin.clientLogger.logError(msg); 
			throw new DataVaultException(msg, 3);
		}
		return pp;
	}
    
    /**
     * dataVault must be non-null here.
     */
    public boolean getPwdOn() {
    	return (!dataVault.isDefaultPasswordUsed());
    }
    
    public void resetTimeout() {
        if(dataVault!=null && !dataVault.isLocked()) {
            dataVault.resetLockTimeout();
        }
    }

    /**
     * Sets the lock timeout and stores it in the vault
     *
     * @param timeout - lock timeout in seconds
     */
    public void setTimeout(int timeout) {
        vaultTimeout=timeout;
        setTimeoutInVault(timeout);
    }

    /**
     *
     * @return The current timeout value
     */
    public int getTimeout() {
        // A readable value stored in the vault wins over the cached one. Otherwise the last value
        // passed to setTimeout is returned, or -1 if there was none.
        int timeout=getTimeoutFromVault();
        if(timeout!=-1) {
            vaultTimeout=timeout;
        }
        return vaultTimeout;
    }

    /**
     * The timeout is applied only to an unlocked vault; otherwise the call does nothing.
     */
    private void applyTimeout(int timeout) {
        if(dataVault!=null && !dataVault.isLocked()) {
            dataVault.setLockTimeout(timeout);
        }
    }

    /**
     * Call when entering foreground to apply the timeout 0 i.e. data values should not expire
     */
    void setAppInForeground() {
        
        resetTimeout();
        applyTimeout(0);
    }

    /**
     * Call when entering background to apply the last timeout set; a timeout of 0 locks the store immediately
     */
    void setAppInBackground() {
    	
        resetTimeout();
        int timeout=getTimeout();
        applyTimeout(timeout);
        // In the background a timeout of 0 means lock now, while in the foreground 0 means values
        // do not expire.
        if(timeout==0) {
            lockStore();
        }
    }

    /**
     *
     * @return the stored timeout, 0 if it cannot be parsed, -1 if the key is not found, the vault is not open or there's an error
     */
    private int getTimeoutFromVault() {
    	if(dataVault!=null && !dataVault.isLocked()) {
    		try {
    			// This is the same key string as PluginConstants.keyLogonPolicyContextLockTimeout.
    			String timeoutStr=dataVault.getString("lockTimeout");
    			if(timeoutStr==null) {
    				return -1;
    			}
    			try {
    				// Surrounding blanks are trimmed, so " 300 " gives 300. Text that does not
    				// parse gives 0, which locks the store at once on going to the background.
    				int timeout=Integer.parseInt(timeoutStr.trim());
    				return timeout;
    			}
    			catch(NumberFormatException nfe){};
    			return 0;
    		} catch (DataVaultException dve) {
    			MAFLogonCoreCDVPlugin.clientLogger.logWarning("Unable to get the locktimeout from datavault due to: " + dve.toString());
    			return -1;
    		}
    	} else return -1;
    }

    private void setTimeoutInVault(int timeout) {
    	if(dataVault!=null && !dataVault.isLocked()) {
    		try {
    			dataVault.setString("lockTimeout", String.valueOf(timeout));
    		} catch (DataVaultException dve) {
    			MAFLogonCoreCDVPlugin.clientLogger.logWarning("Unable to set the locktimeout in datavault due to: " + dve.toString());
    		}
    	} 
    }
}
