/*
 * Sets up an HTTP conversation manager so that its requests can answer authentication challenges
 * from the server configured in the logon context. The constructor reads host, port, protocol,
 * relay path and farm id once, and picks the first SAML entry from the auth configs; configure
 * then always adds SAML support, and adds either an X.509 key manager or a basic-auth credential
 * provider. For basic auth, a challenge is answered from the logon core store. If that read fails,
 * the password screen is shown on the main thread and the calling thread blocks on a latch until
 * onBackendPasswordChanged releases it.
 */
package com.sap.maf.tools.logon.configurator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.reg.RegistrationManager;
import com.sap.maf.tools.logon.logonui.api.LogonListener;
import com.sap.maf.tools.logon.logonui.api.LogonUIFacade;
import com.sap.maf.tools.logon.logonui.api.MAFLogonUISupportabilitySettings;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.authflows.SAML2ConfigProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.mobileplace.AuthConfig;
import com.sap.smp.client.mobileplace.Saml2Config;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class LogonAuthFlowsConfigurator implements IManagerConfigurator,
		LogonListener {
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String LOG_TAG = "LOGON_AUTH_FLOWS_CONFIGURATOR";
	private String host;
	/**
	 * Kept as 8080 when SUP_SERVER_PORT does not parse, e.g. an empty or "80a" value leaves the
	 * default in place.
	 */
	private int port = 8080;
	private String protocol;
	private String relayPath;
	private String farmId;
	private final LogonCore lgCore = LogonCore.getInstance();
	private final LogonContext lgCtx;
	/**
	 * Replaced with a fresh latch each time the password UI is shown, and counted down when the UI
	 * reports back through onBackendPasswordChanged.
	 */
	private volatile CountDownLatch bpwdLatch = new CountDownLatch(1);
	private static final String KEY_ALIAS = "MAF_LOGON";
	private final String appId;
	/**
	 * Set in the constructor to the first Saml2Config found; stays null when none is listed, and
	 * the SAML provider then returns null on every challenge.
	 */
	Saml2Config config;
	SAML2ConfigProvider samlProvider;
	/**
	 * Supplies basic-auth credentials only after a challenge, since onCredentialsNeededUpfront
	 * returns null and nothing is sent ahead of the first request.
	 */
	private final UsernamePasswordProvider upProvider = new UsernamePasswordProvider() {
		@Override
		public Object onCredentialsNeededUpfront(final ISendEvent event) {
			return null;
		}

		@Override
		public Object onCredentialsNeededForChallenge(final IReceiveEvent event) {
			String uName = null, uPwd = null;
			// First attempt: when both store reads succeed, the token is returned at once and no
			// UI is shown; only a LogonCoreException leads on to the password screen.
			try {
				uName = lgCore.getObjectFromStore("VK_ENDPOINT_USER");
				uPwd = lgCore.getObjectFromStore("VK_ENDPOINT_PASSWORD");
				return new UsernamePasswordToken(uName, uPwd);
			} catch (LogonCoreException e) {
				String msg = "Cann't read username or password from logon core.";
				if (!MAFLogonUISupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, msg, e);
				} else {
					smpLogger.logError(msg, e);
				}
			}
			// supply credentials here
			final CountDownLatch latch = new CountDownLatch(1);
			// The shared volatile field must point at this latch before the UI task is posted, so
			// that onBackendPasswordChanged counts down the latch this thread is waiting on.
			bpwdLatch = latch;
			// The screen runs on the main looper while this thread blocks below, so this method
			// must be called off the main thread or the posted task can never run.
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// ctx is read when the task runs, so a setContext call made before then
					// decides which context the screen uses.
					LogonUIFacade.getInstance().changeBackendPassword(ctx);
				}
			});
			try {
				// Released by onBackendPasswordChanged whatever its success flag; an interrupt is
				// only logged and control falls through to the re-read.
				latch.await();
			} catch (InterruptedException e) {
				String msg = "Unable to acquire credentials";
				if (!MAFLogonCoreSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, msg, e);
				} else {
					smpLogger.logError(msg, e);
				}
			}
			// Second attempt reads whatever the screen stored; if this read fails too, null is
			// returned and the challenge gets no credentials.
			try {
				uName = lgCore.getObjectFromStore("VK_ENDPOINT_USER");
				uPwd = lgCore.getObjectFromStore("VK_ENDPOINT_PASSWORD");
				return new UsernamePasswordToken(uName, uPwd);
			} catch (LogonCoreException e) {
				String msg = "Cant read username or password from logon core after ui was shown.";
				if (!MAFLogonUISupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, msg, e);
				} else {
					smpLogger.logError(msg, e);
				}
			}
			return null;
		}
	};
	private final ClientLogger smpLogger;
	private Context ctx;

	/**
	 * Reads all server settings once, so later changes to the logon context are not seen by this
	 * instance; the SAML provider is built here even when no Saml2Config was found.
	 */
	public LogonAuthFlowsConfigurator(Context ctx, String appId) {
		super();
		this.smpLogger = Supportability.getInstance().getClientLogger(ctx,
				"com.sap.smp.logonui");
		this.ctx = ctx;
		this.lgCtx = LogonManager.getInstance().getLogonContext(ctx);
		this.appId = appId;
		this.host = lgCtx.getLogonField("SUP_SERVER_URL").getStrValue();
		String portStr = lgCtx.getLogonField("SUP_SERVER_PORT")
				.getStrValue();
		try {
			port = Integer.valueOf(portStr);
		} catch (NumberFormatException ex) {
			String msg = "Invalid port format!";
			if (!MAFLogonUISupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg);
			} else {
				smpLogger.logError(msg);
			}
		}
		protocol = lgCtx.isServerHttps() ? HTTPS : HTTP;
		relayPath = lgCtx.getLogonField("URL_SUFFIX")
				.getStrValue();
		farmId = lgCtx.getLogonField("SUP_SERVER_FARMID").getStrValue();
		List<AuthConfig> authConfig = LogonManager.getInstance()
				.getAuthConfigs();
		// Only the first Saml2Config in list order is kept; further SAML entries are ignored.
		for (int i = 0; i < authConfig.size(); i++) {
			if (authConfig.get(i) instanceof Saml2Config) {
				this.config = (Saml2Config) authConfig.get(i);
				break;
			}
		}
		this.samlProvider = new MySamlConfigProvider(config, protocol, host,
				port, relayPath, farmId);
	}

	@Override
	public HttpConversationManager configure(final HttpConversationManager manager) {
		CommonAuthFlowsConfigurator commonConfig = new CommonAuthFlowsConfigurator(
				this.ctx);
		commonConfig.supportSaml2AuthUsing(samlProvider);
		LogonCoreContext lgcCtx = LogonCore.getInstance().getLogonContext();
		// Certificate branch runs only when the core context is registered and its user creation
		// policy is certificate; basic auth is not added in that case.
		if (lgcCtx.isRegistered()
				&& LogonCore.UserCreationPolicy.certificate.equals(lgcCtx
						.getUserCreationPolicy())) {
			try {
				Map<String, Object> certInfoMap = LogonCore
						.getClientCertInfoMap(this.appId);
				// A null map adds no key manager, leaving SAML as the only flow this method sets
				// up.
				if (certInfoMap != null) {
					X509Certificate cert = (X509Certificate) certInfoMap
							.get("x509");
					PrivateKey pk = (PrivateKey) certInfoMap
							.get("pkey");
					RegistrationManager.MyX509KeyManager keyMan = new RegistrationManager.MyX509KeyManager(KEY_ALIAS,
							pk, cert);
					manager.addKeyManager(keyMan);
				}
			} catch (LogonCoreException e) {
				String msg = "Unable to configure X.509 client certificate support on HTTP conversation manager.";
				if (!MAFLogonCoreSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, msg, e);
				} else {
					smpLogger.logError(msg, e);
				}
			}
		} else {
			// Any state other than registered with certificate policy, including not yet
			// registered, falls back to basic auth through upProvider.
			commonConfig.supportBasicAuthUsing(upProvider);
		}
		return commonConfig.configure(manager);
	}

	@Override
	public void onLogonFinished(String errorMessage, boolean isUserCreated,
			LogonContext logonContext) {
	}

	@Override
	public void onUserDeleted() {
	}

	@Override
	public void onApplicationSettingsUpdated() {
	}

	@Override
	public void registrationInfo() {
	}

	@Override
	public void objectFromSecureStoreForKey() {
	}

	@Override
	public void onBackendPasswordChanged(boolean success) {
		// Counts down whichever latch is current at call time, waking the thread blocked in
		// onCredentialsNeededForChallenge.
		bpwdLatch.countDown();
	}

	@Override
	public void onRefreshCertificate(boolean isNewScenarioWithCert,
			String resultCode) {
		// no-op
	}

	@Override
	public void onSecureStorePasswordChanged(boolean isUserBlocked, String code) {
		// no-op
	}

	/**
	 * Replaces the context used by later configure calls and by password screens not yet shown.
	 */
	public void setContext(Context ctx) {
		this.ctx = ctx;
	}
}
