/*
 * Stand-in for the legacy messaging server client's listener types (that client and its server
 * are not available here).
 */
package com.sybase.mobile.lib.client;

import java.util.Hashtable;

public class ODPClientListeners {

	public interface IODPUserRegistrationListener {
		enum State {
			SUCCESS, FAILURE
		}

		Void onAsyncRegistrationResult(State state, int errorCode, String message);
	}

	public interface IODPHTTPAuthChallengeListener {
		ODPHTTPAuthChallengeCredentials getCredentials(String host, String realm, String scheme);
	}

	public interface IODPHttpErrorListener {
		void onHttpError(int errorCode, String message, Hashtable headers);
	}

	public interface IODPCertificateChallengeListener {
		boolean isServerTrusted(ODPCertificateManager.ODPCertInfo[] certificates);
	}

	public static class ODPHTTPAuthChallengeCredentials {
		private final String user;
		private final String password;

		public ODPHTTPAuthChallengeCredentials(String user, String password) {
			this.user = user;
			this.password = password;
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}
	}
}
