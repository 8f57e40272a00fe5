/*
 * Wraps one PrivateDataVault identified by vaultId, which init or createStore sets and which must
 * come first. Every operation except the existence checks goes through vault(). vault() throws
 * DataVaultException VAULT_DOES_NOT_EXIST when the vault is gone, and otherwise refetches the
 * handle by id, so the cached dataVault field is refreshed on each use. lockStore and resetTimeout
 * first check isStoreOpen, which makes them do nothing on a missing or locked vault.
 */
package com.sap.maf.tools.logon.core.store;

import android.content.Context;

import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

/**
 * The application's data vault, named after the application id. String and byte entries are the
 * same data (strings are kept as UTF-8), so either kind may be read either way. Every failure is a
 * DataVaultException.
 */
public class SecureStoreManager {

	private PrivateDataVault dataVault;
	private String vaultId;
	private LogonCoreListener lcListener;

	public void setLogonCoreListener(LogonCoreListener listener) {
		this.lcListener = listener;
	}

	public void init(Context ctx, String appId) {
		// PrivateDataVault.init runs before the vault is looked up. When no vault exists yet, the
		// handle stays null until createStore makes one.
		PrivateDataVault.init(ctx);
		this.vaultId = appId;
		this.dataVault = PrivateDataVault.vaultExists(appId) ? PrivateDataVault.getVault(appId) : null;
	}

	/**
	 * Creates the vault, unlocked; a null password means the default password (no password on).
	 */
	public void createStore(String pwd, String appId) {
		this.vaultId = appId;
		this.dataVault = PrivateDataVault.createVault(appId, pwd);
	}

	public boolean isStoreAvailable() {
		return PrivateDataVault.vaultExists(vaultId);
	}

	public boolean isStoreOpen() {
		// Short-circuits: a missing vault gives false without calling vault(), which would throw.
		return isStoreAvailable() && !vault().isLocked();
	}

	public void unlockStore(String pwd) {
		vault().unlock(pwd);
	}

	public void lockStore() {
		if (isStoreOpen()) {
			// isStoreOpen has just refreshed dataVault through vault(), so the field is current
			// here.
			dataVault.lock();
		}
	}

	public void changeApplicationPassword(String oldPwd, String newPwd) {
		vault().changePassword(oldPwd, newPwd);
	}

	/**
	 * @return true if the vault has a password other than the default one
	 */
	public boolean getPwdOn() {
		return !vault().isDefaultPasswordUsed();
	}

	public void removeStore() {
		// Deleting only an existing vault lets removal be called again safely; the handle is
		// dropped either way.
		if (isStoreAvailable()) {
			PrivateDataVault.deleteVault(vaultId);
		}
		dataVault = null;
	}

	public void addDataToStore(String key, String value) {
		vault().setString(key, value);
	}

	/**
	 * A null value stores nothing.
	 */
	public void addDataToStore(String key, byte[] value) {
		if (value != null) {
			vault().setValue(key, value);
		}
	}

	public String getDataFromStore(String key) {
		return vault().getString(key);
	}

	public byte[] getByteDataFromStore(String key) {
		return vault().getValue(key);
	}

	public void setSecureStorePasswordPolicy(DataVault.DVPasswordPolicy policy) {
		vault().setPasswordPolicy(policy);
	}

	public DataVault.DVPasswordPolicy getSecureStorePasswordPolicy() {
		return vault().getPasswordPolicy();
	}

	/**
	 * Starts the lock timeout again, if the vault is open.
	 */
	public void resetTimeout() {
		if (isStoreOpen()) {
			dataVault.resetLockTimeout();
		}
	}

	/**
	 * @param timeout seconds without use after which the vault locks itself; 0: never
	 */
	public void setTimeout(int timeout) {
		vault().setLockTimeout(timeout);
	}

	private PrivateDataVault vault() {
		if (!isStoreAvailable()) {
			throw new DataVaultException("No vault is present!", DataVaultException.VAULT_DOES_NOT_EXIST);
		}
		// Fetching by id instead of reusing the field picks up whatever vault now exists under
		// vaultId.
		dataVault = PrivateDataVault.getVault(vaultId);
		return dataVault;
	}
}
