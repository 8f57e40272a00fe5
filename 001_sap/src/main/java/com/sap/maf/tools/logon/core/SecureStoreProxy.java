/*
 * Adapts the LogonCore singleton's vault calls to MAFSecureStore, whose methods throw no checked
 * exceptions. Each call goes straight to LogonCore.getInstance() and rethrows LogonCoreException
 * as IllegalStateException, keeping the message and the original exception as cause.
 */
package com.sap.maf.tools.logon.core;

import com.sap.maf.uicontrols.settingscreen.MAFSecureStore;

/**
 * The logon core's data vault as the secure store of the setting screen's preferences. A failure
 * (e.g. a locked vault) comes as an unchecked exception, which the preferences treat as "store
 * unavailable".
 */
class SecureStoreProxy implements MAFSecureStore {

	@Override
	public String getObjectFromStore(String key) {
		try {
			return LogonCore.getInstance().getObjectFromStore(key);
		} catch (LogonCoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	public void addObjectToStore(String key, String value) {
		try {
			LogonCore.getInstance().addObjectToStore(key, value);
		} catch (LogonCoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
