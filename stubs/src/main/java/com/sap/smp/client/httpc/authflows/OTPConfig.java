/*
 * Stand-in for the HTTP conversation library's OTPConfig (an outside library that cannot be had here):
 * how a one-time-password challenge is recognised (a response header and its value).
 */
package com.sap.smp.client.httpc.authflows;

public class OTPConfig {

	private final String challengeHeaderName;
	private final String challengeHeaderValue;

	/**
	 * The last two arguments are dropped here and have no getters; the library's OTPConfig keeps
	 * them.
	 */
	public OTPConfig(String challengeHeaderName, String challengeHeaderValue, String finishEndpointParam, String redirectParam) {
		this.challengeHeaderName = challengeHeaderName;
		this.challengeHeaderValue = challengeHeaderValue;
	}

	public String getChallengeHeaderName() {
		return challengeHeaderName;
	}

	public String getChallengeHeaderValue() {
		return challengeHeaderValue;
	}
}
