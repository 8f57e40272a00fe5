/*
 * Stand-in for the HTTP conversation library's CommonAuthFlowsConfigurator (an outside library that cannot be had here):
 * adds the authentication filters to a conversation manager. Basic auth: credentials up front if the provider gives them, and on a 401 with a Basic challenge the provider's answer is sent in a restart (no answer cancels with BasicAuthCancellation). An OTP or SAML2 challenge (its header in a response) needs a browser, which this stand-in has not: the conversation is cancelled with the challenge's config as the result.
 */
package com.sap.smp.client.httpc.authflows;

import android.content.Context;
import android.util.Base64;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.httpc.IResponseFilter;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class CommonAuthFlowsConfigurator implements IManagerConfigurator {

	private static final String STATE = "basicAuthentication";

	private UsernamePasswordProvider basicProvider;
	private OTPConfigProvider otpProvider;
	private SAML2ConfigProvider saml2Provider;

	/**
	 * The context is ignored here, whereas the library's configurator needs it to open the browser
	 * that OTP and SAML2 logons use.
	 */
	public CommonAuthFlowsConfigurator(Context context) {
	}

	public CommonAuthFlowsConfigurator supportBasicAuthUsing(UsernamePasswordProvider provider) {
		this.basicProvider = provider;
		return this;
	}

	public CommonAuthFlowsConfigurator supportOTPUsing(OTPConfigProvider provider) {
		this.otpProvider = provider;
		return this;
	}

	public CommonAuthFlowsConfigurator supportSaml2AuthUsing(SAML2ConfigProvider provider) {
		this.saml2Provider = provider;
		return this;
	}

	@Override
	public HttpConversationManager configure(HttpConversationManager manager) {
		final UsernamePasswordProvider basic = basicProvider;
		if (basic != null) {
			manager.addRequestFilter(FilterDescriptors.BASIC_AUTH_REQF, event -> {
				Object token = event.getConversationContext().getStateMap(STATE, true).get("token");
				if (token == null) {
					token = basic.onCredentialsNeededUpfront(event);
				}
				if (token instanceof UsernamePasswordToken) {
					UsernamePasswordToken credentials = (UsernamePasswordToken) token;
					String pair = credentials.getUsername() + ":" + credentials.getPassword();
					event.getRequestHeaders().put("Authorization",
							"Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
				}
			});
			manager.addResponseFilter(FilterDescriptors.BASIC_AUTH_RESPF, event -> {
				if (event.getResponseStatusCode() != 401 || !hasHeader(event.getResponseHeaders(), "WWW-Authenticate", "basic")) {
					return null;
				}
				Object token = basic.onCredentialsNeededForChallenge(event);
				if (!(token instanceof UsernamePasswordToken)) {
					return new BasicAuthCancellation();
				}
				event.getConversationContext().getStateMap(STATE, true).put("token", token);
				return IResponseFilter.RESTART;
			});
		}
		final OTPConfigProvider otp = otpProvider;
		if (otp != null) {
			manager.addResponseFilter(FilterDescriptors.OTP_RESPF, event -> {
				OTPConfig config = otp.onOTPChallenge(event);
				boolean challenged = config != null
						&& hasHeader(event.getResponseHeaders(), config.getChallengeHeaderName(), config.getChallengeHeaderValue());
				return challenged ? config : null;
			});
		}
		final SAML2ConfigProvider saml2 = saml2Provider;
		if (saml2 != null) {
			manager.addResponseFilter(FilterDescriptors.SAML2_RESPF, event -> {
				SAML2Config config = saml2.onSAML2Challenge(event);
				boolean challenged = config != null && hasHeader(event.getResponseHeaders(), config.getAuthHeaderName(), "");
				return challenged ? config : null;
			});
		}
		return manager;
	}

	/** True when the response has the header with a value starting with the given text (any case). */
	private static boolean hasHeader(Map<String, List<String>> headers, String name, String valueStart) {
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (header.getKey().equalsIgnoreCase(name)) {
				for (String value : header.getValue()) {
					if (value.toLowerCase().startsWith(valueStart.toLowerCase())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
