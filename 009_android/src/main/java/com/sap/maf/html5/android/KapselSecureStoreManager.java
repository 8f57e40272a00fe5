package com.sap.maf.html5.android;

import android.content.Context;

import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.nio.charset.Charset;

/**
 * This class is responsible for managing the secure store used by the Logon Manager for Android implementation.
 * 
 * The class implements access to the existing secure store but does not provide any kind of interface with JavaScript (for that see the
 * MAFLogonCoreCDVPlugin class).
 */
public class KapselSecureStoreManager {
    private static final String LOG_TAG = "KAPSEL_SECURE_STORE_MANAGER";

    private static final String KAPSEL_LOGON_MANAGER_VAULT_SALT = "KAPSEL_LOGON_MANAGER_VAULT_SALT";
    private PrivateDataVault dataVault;
    private String vaultId;

    private int changePasscodeRetryCount;
    private boolean changePasscodeInitialized = false;
    private boolean isInForeground = false;
    /**
     * Timeout given to a freshly created temp vault. A stored timeout of 0 makes
     * setAppInBackground lock the vault at once.
     */
    static int DEFAULT_TIMEOUT = 0;

    /**
     * -1 means no timeout is known yet. getTimeout returns it until a value is set or read from
     * the vault.
     */
    private int vaultTimeout = -1;
    /**
     * True while only the appId + "temp" vault exists. isStoreAvailable reports false during that
     * time, and createStore migrates the data.
     */
    private boolean hideVaultFromAppState = false;
    private static KapselSecureStoreManager _instance;

    private KapselSecureStoreManager() {
    }

    /**
     * Lazily created, synchronized singleton, so all callers share one vault state.
     */
    public static synchronized KapselSecureStoreManager getInstance() {
        if (_instance == null) {
            _instance = new KapselSecureStoreManager();
        }
        return _instance;
    }

    /**
     * Creates the store for the given application id.
     * 
     * 	- If the temp vault is in use, its data is copied into a new vault named after the application id and the temp vault is deleted.
     * 	- If the vault is still hidden from the app state, its password is changed to pwd and it is unlocked.
     * 	- Otherwise a new vault is created and unlocked with pwd.
     * 
     * @param pwd The new password to set for the new or existing vault
     * @param appId The application id to use when creating the store
     * @throws DataVaultException If appId is null or a DataVault call fails
     */
    public void createStore(String pwd, String appId) throws DataVaultException {
        // Migration from the temp vault. If dataVault is unset, the temp vault is fetched by name
        // here.
        if (vaultId != null && vaultId.equals(appId + "temp")) {
            PrivateDataVault temp;
            if (dataVault == null) {
                temp = PrivateDataVault.getVault(appId + "temp");
            } else {
                temp = dataVault;
            }
            // The new vault is created with a null password, like the temp vault. The password is
            // applied below, because vaultId is set to appId at the end of this block.
            dataVault = PrivateDataVault.createVault(appId, null);
            // The temp vault was created with a null password, so it unlocks with null.
            temp.unlock(null);
            DataVault.DVDataName[] dataKeys = temp.getDataNames();
            for (int i = 0; i < dataKeys.length; i++) {
                String dataKey = dataKeys[i].getName();
                // Entries of type 3 are copied as raw bytes. Every other type is copied as a
                // string.
                if (dataKeys[i].getType() == 3) {
                    dataVault.setValue(dataKey, temp.getValue(dataKey));
                } else {
                    dataVault.setString(dataKey, temp.getString(dataKey));
                }
            }
            // The temp vault is deleted only after all entries are copied.
            PrivateDataVault.deleteVault(appId + "temp");
            vaultId = appId;
        }
        // Reached after a migration, or when the vault is still hidden. With pwd null,
        // changeApplicationPassword changes nothing, because no password is on, and unlockStore
        // then unlocks with the default password.
        if (hideVaultFromAppState && vaultId.equals(appId)) {
            changeApplicationPassword(null, pwd);
            hideVaultFromAppState = false;
            unlockStore(pwd);
        } else {
            // The null check only guards this branch.
            if (appId == null) {
                String msg = "Create store was called with null id!";
                MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
                throw new DataVaultException(msg, 4);
            }
            vaultId = appId;
            // A null pwd gives a vault with the default password and no salt, so getPwdOn later
            // returns false.
            if (pwd != null) {
                dataVault = PrivateDataVault.createVault(appId, pwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
                dataVault.unlock(pwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
            } else {
                dataVault = PrivateDataVault.createVault(appId, null, null);
                dataVault.unlock(null, null);
            }
        }
    }

    /**
     * This method deletes the existing vault if there is one.
     * 
     * If there is no vault id or no vault, a warning is logged and nothing is removed.
     * 
     * @throws DataVaultException Throws an exception if a call to DataVault returns an error code
     */
    public void removeStore() throws DataVaultException {
        if (vaultId != null) {
            if (PrivateDataVault.vaultExists(vaultId)) {
                PrivateDataVault.deleteVault(vaultId);
                MAFLogonCoreCDVPlugin.clientLogger.logInfo("removeStore: Vault is removed!");
                // Clearing both fields makes later calls report no vault and lets init run again
                // for the same appId.
                dataVault = null;
                vaultId = null;
            } else {
                MAFLogonCoreCDVPlugin.clientLogger.logWarning("removeStore: No vault, so nothing is removed!");
            }
        } else {
            MAFLogonCoreCDVPlugin.clientLogger.logWarning("removeStore: null vault id!");
        }
    }

    /**
     * Unlocks the store using the pwd value if requested. 
     * 	- We can use the getPwdOn function to determine if a password has been applied
     * 	- If no vault exists then throw an exception
     * 
     * @param pwd The password to use to unlock the vault 
     * @throws DataVaultException If no vault exists or we call into a failing DataVault API a DataVault exception will be thrown indicating the problem.
     */
    public void unlockStore(String pwd) throws DataVaultException {
        if (dataVault != null) {
            try {
                if (getPwdOn()) {
                    dataVault.unlock(pwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
                } else {
                    dataVault.unlock(null, null);
                }
            } catch (DataVaultException e) {
                // On a passcode-policy failure the vault is forgotten, so the next init reopens
                // it. The exception is still rethrown.
                if (String.valueOf(e.getErrorCode()).equals(MAFLogonCoreCDVPlugin.UNLOCK_PASSCODE_POLICY_ERROR)) {
                    dataVault = null;
                    vaultId = null;
                }
                throw e;
            }
            // Foreground handling runs only after a successful unlock.
            setAppInForeground();
        } else {
            String msg = "Vault doesn't exist!";
            MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
            throw new DataVaultException(msg, 3);
        }
    }

    /**
     * Locks the DataVault if open.
     * 
     * @throws DataVaultException If locking the vault fails.
     */
    public void lockStore() throws DataVaultException {
        if (dataVault != null && dataVault.isLocked() == false) {
            dataVault.lock();
        }
    }

    /**
     * Checks if store is present. 
     * 	- If there is no vault then false.
     * 	- If the vault is hidden from the app state then false.
     * 	- Ortherwise true.
     * 
     * @return True if there is a vault and it is not the temp vault, ortherwise false
     */
    public boolean isStoreAvailable() {
        try {
            // Any DataVaultException from the existence check counts as not available.
            if (hideVaultFromAppState || !PrivateDataVault.vaultExists(vaultId)) {
                return false;
            } else {
                return true;
            }
        } catch (DataVaultException dve) {
            return false;
        }
    }

    /**
     * Checks if store is open.
     * 
     * @return true, if existing vault is not locked, false otherwise.
     * @throws DataVaultException If we fail to determine whether the vault is locked or not an exception will be thrown.
     */
    public boolean isStoreOpen() throws DataVaultException {
        boolean isOpen = false;

        if (dataVault != null && dataVault.isLocked() == false) {
            isOpen = true;
        }

        return isOpen;
    }

    /**
     * Adds the key, value pairing to the vault if not locked.
     * 
     * @param key The object key the value should be associated with.
     * @param value The String value to key.
     * @throws DataVaultException If key or value given are null a DataVault exception is thrown.
     */
    public void addDataToStore(String key, String value) throws DataVaultException {
        if (dataVault != null) {
            if (dataVault.isLocked()) {
                String msg = "Vault is locked!";
                MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
                throw new DataVaultException(msg, 8);
            }

            if (key == null || value == null) {
                String msg = "Invalid key (null)!";
                MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
                throw new DataVaultException(msg, 4);
            }
            // Stored with the default charset. getDataFromStore decodes with the same charset, so
            // a round trip depends on it staying the same.
            dataVault.setValue(key, value.getBytes(Charset.defaultCharset()));
        } else {
            String msg = "No vault is present!";
            MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
            throw new DataVaultException(msg, 3);
        }
    }

    /**
     * Get data from the backing data store:
     * 	- If the vault is locked throw an exception.
     * 	- Otherwise, we return the result of the vaults getValue('key') API.
     * 
     * @param key The object for which to return the value.
     * @return Returns back the value of the key parameter.
     * @throws DataVaultException If the vault is locked it will return an exception.
     */
    public String getDataFromStore(String key) throws DataVaultException {
        String retVal = null;

        if (dataVault != null) {
            if (dataVault.isLocked()) {
                String msg = "Vault is locked!";
                MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
                throw new DataVaultException(msg, 8);
            }

            // The result is null when the vault yields no bytes for the key.
            byte[] byteValue = dataVault.getValue(key);
            if (byteValue != null) {
                retVal = new String(byteValue, Charset.defaultCharset());
            }
        } else {
            String msg = "No vault is present!";
            MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
            throw new DataVaultException(msg, 3);
        }

        return retVal;
    }

    /**
     * Adds the key, value pairing to the vault if not locked:
     * 	- If the vault is locked throw an exception.
     * 	- Otherwise, store the key, value pairing.
     * 
     * @param key The object key the byte array value should be associated with.
     * @param value The byte array to be stored.
     * @throws DataVaultException If an error occurs it is thrown back.
     */
    public void addDataToStore(String key, byte value[]) throws DataVaultException {
        if (dataVault != null) {
            if (dataVault.isLocked()) {
                String msg = "Vault is locked!";
                MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
                throw new DataVaultException(msg, 8);
            }

            if (key == null) {
                String msg = "Invalid key (null)!";
                MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
                throw new DataVaultException(msg, 4);
            }
            // Unlike the String overload, value is not checked for null here.
            dataVault.setValue(key, value);
        } else {
            String msg = "No vault is present!";
            MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
            throw new DataVaultException(msg, 3);
        }
    }

    /**
     * Get data from the backing store requested as a byte array.
     * 
     * @param key The object to retrieve from backing store.
     * @return The bytes of the retrieve value from the vault.
     * @throws DataVaultException If an error occures it is thrown back.
     */
    public byte[] getByteDataFromStore(String key) throws DataVaultException {
        byte[] retVal = null;

        if (dataVault != null) {
            if (dataVault.isLocked()) {
                String msg = "Vault is locked!";
                MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
                throw new DataVaultException(msg, 8);
            }

            byte[] byteValue = dataVault.getValue(key);
            if (byteValue != null) {
                retVal = byteValue;
            }
        } else {
            String msg = "No vault is present!";
            MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
            throw new DataVaultException(msg, 3);
        }

        return retVal;
    }

    /**
     * This function is responsible for setting up the information required to facilitate a new store on the device for the specified application id.
     * 	- We can use the get vaultId to determine if the application is already initialized.
     *	- If it is already initialized then log a message and return without doing anything.
     * 	- Open an existing vault from a previous run, or in the absence of a persistent vault:
     * 		- Create a new vault using a temp name.
     * 		- Set the lock timeout for the vault to the default.
     * 		- Store that a new vault is being used and that it is hidden, so that when store is actually created we can extract the data and populate a new vault.
     * 		- Finally store the new vaults id.
     * 
     * @param ctx The context in which we will initialize the data vault.
     * @param appId The application ID that the store should be created using.
     * @throws DataVaultException If an exception occurs during the initialisation we rethrow to notify of the problem.
     */
    public void init(Context ctx, String appId) throws DataVaultException {
        // Repeated calls with the same appId do nothing. A different appId runs the full setup
        // again.
        if (vaultId != null && vaultId.equals(appId)) {
            MAFLogonCoreCDVPlugin.clientLogger.logInfo("Ignoring the call to init() as initialization was already complete. ");
            return;
        }

        PrivateDataVault.init(ctx);
        MAFLogonCoreCDVPlugin.clientLogger.logInfo("DataVault initialization successfully finished");

        if (PrivateDataVault.vaultExists(appId)) {
            dataVault = PrivateDataVault.getVault(appId);
            vaultId = appId;
        } else if (!PrivateDataVault.vaultExists(appId + "temp")) {
            dataVault = PrivateDataVault.createVault(appId + "temp", null);
            // The timeout is always kept in vaultTimeout. It is also written into the vault only
            // if the vault is unlocked.
            setTimeout(DEFAULT_TIMEOUT);
            hideVaultFromAppState = true;
            vaultId = appId + "temp";
        } else {
            // The temp vault already exists, so it is opened by name.
            dataVault = PrivateDataVault.getVault(appId + "temp");
            vaultId = appId + "temp";
            hideVaultFromAppState = true;
        }
    }

    /**
     * Sets the password policy on the store.
     * 	- If the vault exists then set the password policy using PrivateDataVault.setPasswordPolicy().
     * 	- If the application is in the fore ground then set the timeout using the policy value, and over-ride with 0.
     * 
     * @param policy The password policy to be set on the PrivateDataVault.
     * @throws DataVaultException If an exception occurs in the process an exception is thrown back to the caller.
     */
    public void setSecureStorePasswordPolicy(DataVault.DVPasswordPolicy policy) throws DataVaultException {
        if (dataVault != null) {
        	// In the foreground the policy's timeout is saved as the app timeout, and 0 is passed
        	// to the vault. The saved timeout is applied again by setAppInBackground. This changes
        	// the caller's policy object.
        	if (isInForeground) {
                setTimeout(policy.getLockTimeout());
                policy.setLockTimeout(0);
        	}
            dataVault.setPasswordPolicy(policy);
        }
    }

    /**
     * Changes the application's password to newPwd:
     * 	- If requested, initialize for a change password operation by setting up counters.
     * 	- If newPwd does not exist and a previous password exists, then remove the password.
     * 	- If newPwd exists, set/change password to new password, regardless of whether an old password exists or not.
     * 
     * @param oldPwd The current password for the vault
     * @param newPwd The new password to set for the vault 
     * @throws DataVaultException If an error occurs during the password change 
     */
    public void changeApplicationPassword(String oldPwd, String newPwd) throws DataVaultException {
        if (changePasscodeInitialized == false) {
            changePasscodeInitialized = true;
            changePasscodeRetryCount = 0;
        }

        // With newPwd null and no password on, nothing changes.
        if (newPwd == null && getPwdOn()) {
            dataVault.changePassword(oldPwd, KAPSEL_LOGON_MANAGER_VAULT_SALT, null, null);
        } else if (newPwd != null) {
            if (getPwdOn()) {
                dataVault.changePassword(oldPwd, KAPSEL_LOGON_MANAGER_VAULT_SALT, newPwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
            } else {
                dataVault.changePassword(null, null, newPwd, KAPSEL_LOGON_MANAGER_VAULT_SALT);
            }
        }
    }

    /**
     * Return the password policy for the store:
     * 	- If vault is not initialized then throw an exception.
     * 	- Otherwise return the vault password policy.
     * 
     * @return DVPasswordPolicy for a existing PrivateDataVault.
     * @throws DataVaultException Ortherwise we throw an exception indicating there is no vault.
     */
    public DataVault.DVPasswordPolicy getSecureStorePasswordPolicy() throws DataVaultException {
        DataVault.DVPasswordPolicy pp = null;

        if (dataVault != null) {
            pp = dataVault.getPasswordPolicy();
        } else {
            String msg = "No vault is present!";
            MAFLogonCoreCDVPlugin.clientLogger.logError(msg);
            throw new DataVaultException(msg, 3);
        }

        return pp;
    }

    /**
     * Checks if password is on.
     * 
     * @return true if the vault uses a password other than the default one, false otherwise.
     */
    public boolean getPwdOn() {
        // dataVault must be non-null here.
        return (!dataVault.isDefaultPasswordUsed());
    }

    /**
     * Resets the timeout if the vault is unlocked.
     */
    public void resetTimeout() {
        if (dataVault != null && dataVault.isLocked() == false) {
            dataVault.resetLockTimeout();
        }
    }

    /**
     * Set the vault timeout value.
     * 
     * @param timeout The value in seconds for the timeout.
     */
    public void setTimeout(final int timeout) {
        vaultTimeout = timeout;
        setTimeoutInVault(timeout);
    }

    /**
     * @return Returns the timeout value in seconds.
     */
    public int getTimeout() {
        // A readable value in the vault wins. Otherwise the last value set is returned, or -1.
        int timeout = getTimeoutFromVault();
        if (timeout != -1) {
            vaultTimeout = timeout;
        }
        return vaultTimeout;
    }

    /**
     * Applies the timeout if the vault is unlocked
     * 
     * @param timeout The timeout value in seconds
     */
    private void applyTimeout(int timeout) {
        if (dataVault != null && dataVault.isLocked() == false) {
            dataVault.setLockTimeout(timeout);
        }
    }

    /**
     * Handles the app when in foreground.
     */
    void setAppInForeground() {
        resetTimeout();
        // While in the foreground the vault's lock timeout is 0.
        applyTimeout(0);
        isInForeground = true;
    }

    /**
     * Handles the app when in background.
     */
    void setAppInBackground() {
        // The flag is cleared first. The stored timeout is then re-applied, and a stored 0 locks
        // the vault immediately. If no timeout is known, -1 is applied and the vault is not locked
        // here.
        isInForeground = false;
        resetTimeout();
        int timeout = getTimeout();
        applyTimeout(timeout);
        if (timeout == 0) {
            lockStore();
        }
    }

    /**
     * Get lockTimeout from vault.
     * 
     * @return The vault timeout value in seconds if its present in the vault, 0 if it cannot be parsed, -1 otherwise.
     */
    private int getTimeoutFromVault() {
        // Examples: " 15 " gives 15 because of the trim, "abc" gives 0, a missing key gives -1,
        // and a locked or absent vault gives -1.
        if (dataVault != null && dataVault.isLocked() == false) {
            try {
                String timeoutStr = dataVault.getString("lockTimeout"); //$NON-NLS-1$
                if (timeoutStr == null) {
                    return -1;
                }
                try {
                    return Integer.parseInt(timeoutStr.trim());
                } catch (NumberFormatException nfe) {
                    /* timeout defaults to 0 */
                }
                return 0;
            } catch (DataVaultException dve) {
                MAFLogonCoreCDVPlugin.clientLogger.logWarning("Unable to get the locktimeout from datavault due to: " + dve.toString()); //$NON-NLS-1$
                return -1;
            }
        }
        return -1;
    }

    /**
     * Set the timeout value on the vault.
     * 
     * @param timeout The value for locktimeout in seconds
     */
    private void setTimeoutInVault(final int timeout) {
        // While the vault is locked the value is not persisted. Failures are only logged.
        if (dataVault != null && dataVault.isLocked() == false) {
            try {
                dataVault.setString("lockTimeout", String.valueOf(timeout)); //$NON-NLS-1$
            } catch (DataVaultException dve) {
                MAFLogonCoreCDVPlugin.clientLogger.logWarning("Unable to set the locktimeout in datavault due to: " + dve.toString()); //$NON-NLS-1$
            }
        }
    }
}
