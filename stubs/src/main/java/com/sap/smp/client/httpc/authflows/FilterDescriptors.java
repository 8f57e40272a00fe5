/*
 * Stand-in for the HTTP conversation library's FilterDescriptors (an outside library that cannot be had here):
 * the names the authentication filters are added under.
 */
package com.sap.smp.client.httpc.authflows;

public final class FilterDescriptors {

	public static final String BASIC_AUTH_REQF = "basic-auth-request-filter";
	public static final String BASIC_AUTH_RESPF = "basic-auth-response-filter";
	public static final String OTP_RESPF = "otp-response-filter";
	public static final String SAML2_RESPF = "saml2-response-filter";

	private FilterDescriptors() {
	}
}
