/*
 * Stand-in for the legacy messaging server client's ODPUserManager. No messaging server answers
 * here: the settings are kept, no user is ever registered, and a registration fails with an
 * ODPException.
 */
package com.sybase.mobile.lib.client;

import android.content.Context;

public class ODPUserManager {

	private static ODPUserManager instance;

	private ODPClientListeners.IODPUserRegistrationListener registrationListener;

	public static synchronized void initInstance(Context context, String appId) throws ODPException {
		if (instance == null) {
			instance = new ODPUserManager();
		}
	}

	public static synchronized ODPUserManager getInstance() throws ODPException {
		if (instance == null) {
			throw new ODPException("ODPUserManager.initInstance was not called");
		}
		return instance;
	}

	public static void enableHTTPS(boolean enable) throws ODPException {
	}

	/**
	 * Ignores host, port and farm id; the real client keeps them for registration.
	 */
	public void setConnectionProfile(String host, int port, String farmId) throws ODPException {
	}

	public void setRelayUrlTemplate(String template) throws ODPException {
	}

	public void setUserRegistrationListener(ODPClientListeners.IODPUserRegistrationListener listener) throws ODPException {
		this.registrationListener = listener;
	}

	/**
	 * Throws always; the real client registers, telling the listener when asynchronous.
	 */
	public void registerUser(String user, String securityConfig, String password, boolean synchronous) throws ODPException {
		throw new ODPException("No messaging server answers");
	}

	public void registerUser(String user, String activationCode, boolean synchronous) throws ODPException {
		throw new ODPException("No messaging server answers");
	}

	public boolean isUserRegistered() throws ODPException {
		return false;
	}

	public void deleteUser() throws ODPException {
	}
}
