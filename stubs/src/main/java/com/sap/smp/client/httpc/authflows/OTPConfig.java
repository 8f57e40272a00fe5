/*
 * Stand-in for the HTTP conversation library's OTPConfig (an outside library that cannot be had here):
 * how a one-time-password challenge is recognised (a response header and its value) and finished.
 */
package com.sap.smp.client.httpc.authflows;

public class OTPConfig {

	private final String challengeHeaderName;
	private final String challengeHeaderValue;
	private final String finishEndpointParam;
	private final String redirectParam;

	public OTPConfig(String challengeHeaderName, String challengeHeaderValue, String finishEndpointParam, String redirectParam) {
		this.challengeHeaderName = challengeHeaderName;
		this.challengeHeaderValue = challengeHeaderValue;
		this.finishEndpointParam = finishEndpointParam;
		this.redirectParam = redirectParam;
	}

	public String getChallengeHeaderName() {
		return challengeHeaderName;
	}

	public String getChallengeHeaderValue() {
		return challengeHeaderValue;
	}

	public String getFinishEndpointParam() {
		return finishEndpointParam;
	}

	public String getRedirectParam() {
		return redirectParam;
	}
}
