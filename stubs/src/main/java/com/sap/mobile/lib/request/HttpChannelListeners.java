/*
 * Stand-in for the SDM request library's HttpChannelListeners (an outside library that cannot be
 * had here): the authentication-challenge listener types of its request layer.
 */
package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;

public class HttpChannelListeners {

	public enum Authenticationschema {
		BASIC, DIGEST, NTLM
	}

	public interface ICredential {
	}

	public static class BasicCredetials implements ICredential {
		private final String user;
		private final String password;

		public BasicCredetials(String user, String password) {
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

	public interface IAuthenticationChallengeListner {
		ICredential OnAuthenticationFailed(Authenticationschema authenticationschema, HttpResponse incomingResponse);
	}
}
