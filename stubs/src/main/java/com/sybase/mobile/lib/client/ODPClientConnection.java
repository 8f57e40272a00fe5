/*
 * Stand-in for the legacy messaging server client's ODPClientConnection. No messaging server
 * answers here: starting and stopping the client do nothing.
 */
package com.sybase.mobile.lib.client;

import android.content.Context;

public class ODPClientConnection {

	private static final ODPClientConnection INSTANCE = new ODPClientConnection();

	public static void initInstance(Context context, String appId) throws ODPException {
	}

	public static ODPClientConnection getInstance() throws ODPException {
		return INSTANCE;
	}

	public static void clearServerVerificationKey() throws ODPException {
	}

	/**
	 * Listeners are dropped and never called here; the real client calls them on challenges and
	 * HTTP errors.
	 */
	public static void setODPHTTPAuthChallengeListener(ODPClientListeners.IODPHTTPAuthChallengeListener listener) throws ODPException {
	}

	public static void setODPHTTPErrorListener(ODPClientListeners.IODPHttpErrorListener listener) throws ODPException {
	}

	public void setODPCertificateChallengeListener(ODPClientListeners.IODPCertificateChallengeListener listener) throws ODPException {
	}

	public void startClient() throws ODPException {
	}

	public void stopClient() throws ODPException {
	}
}
