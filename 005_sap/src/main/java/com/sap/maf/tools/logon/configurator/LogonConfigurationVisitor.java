/*
 * Acts on the auth configs of a logon setup, one visit method per config type, each returning
 * whether that config was handled. For SAML, it builds a conversation manager that runs
 * synchronously with SAML support and sends a GET to the application's Connections endpoint on the
 * configured server. Its response listener copies the cookies that the WebView cookie store holds
 * for that URL into the cookie header list of the request route keyed by the server's base URL. On
 * success it records REST as the preferred channel. For the certificate config type, it fetches a
 * client certificate from the registered provider, directly on the main thread or by waiting for
 * the provider's callback on other threads.
 */
package com.sap.maf.tools.logon.configurator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.logonui.api.CertificateProvider;
import com.sap.maf.tools.logon.logonui.api.CertificateProviderException;
import com.sap.maf.tools.logon.logonui.api.MAFLogonUISupportabilitySettings;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.authflows.SAML2ConfigProvider;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.mobileplace.GenericConfig;
import com.sap.smp.client.mobileplace.IConfigurationVisitor;
import com.sap.smp.client.mobileplace.OAuth2Config;
import com.sap.smp.client.mobileplace.Saml2Config;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.X509KeyManager;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class LogonConfigurationVisitor implements
		IConfigurationVisitor<Boolean> {
	/**
	 * Formatted with the app id, e.g. appId "demo" gives odata/applications/v1/demo/Connections.
	 */
	private static final String SAML_PATH = "odata/applications/v1/%s/Connections";
	private static final String LOG_TAG = "LOGON_CONFIGURATOR_VISITOR";
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String SLASH = "/";
	private String host;
	/**
	 * Stays 8080 when SUP_SERVER_PORT is empty or not numeric; the failure is only logged.
	 */
	private int port = 8080;
	private String protocol;
	private Context ctx;
	private String appId;
	private CertificateProvider certProv;
	private ClientLogger smpLogger;
	private String relayPath;
	private String farmId;

	public LogonConfigurationVisitor(Context ctx, LogonContext lgCtx,
			String appId, CertificateProvider certProv) {
		super();
		this.ctx = ctx;
		this.appId = appId;
		this.certProv = certProv;
		this.smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logonui");
		this.host = lgCtx.getLogonField("SUP_SERVER_URL").getStrValue();
		this.relayPath = lgCtx.getLogonField("URL_SUFFIX").getStrValue();
		this.farmId = lgCtx.getLogonField("SUP_SERVER_FARMID").getStrValue();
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
	}

	@Override
	public Boolean visit(OAuth2Config config) {
		// OAuth2 configs are not handled here, so the caller always gets FALSE for them.
		return Boolean.FALSE;
	}

	@Override
	public Boolean visit(com.sap.smp.client.mobileplace.Saml2Config config) {
		IHttpConversation conv = null;
		SAML2ConfigProvider samlProv = new MySamlConfigProvider(config,
				this.protocol, this.host, this.port, this.relayPath, this.farmId);
		CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(this.ctx);
		configurator.supportSaml2AuthUsing(samlProv);
		HttpConversationManager manager = new HttpConversationManager(this.ctx);
		// Run conversations on the calling thread
		manager.setExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		configurator.configure(manager);
		URL samlUrl = null;
		try {
			StringBuilder samlPathBuilder = new StringBuilder();

			// Relay path and farm id are joined with single leading slashes, e.g. relay "proxy"
			// and farm "2" give "/proxy/2/odata/applications/v1/demo/Connections"; a farm id of
			// "0", an empty value or a lone "/" adds nothing.
			if (relayPath != null && relayPath.length() > 0 && !relayPath.equals(LogonConfigurationVisitor.SLASH)) {
				if (!relayPath.startsWith(LogonConfigurationVisitor.SLASH)) {
					samlPathBuilder.append(LogonConfigurationVisitor.SLASH);
				}
				samlPathBuilder.append(relayPath);
			}

			if (farmId != null && farmId.length() > 0 && !farmId.equals(LogonConfigurationVisitor.SLASH) && !farmId.equals("0")) {
				if (!farmId.startsWith(LogonConfigurationVisitor.SLASH)) {
					samlPathBuilder.append(LogonConfigurationVisitor.SLASH);
				}
				samlPathBuilder.append(farmId);
			}
			samlPathBuilder.append(LogonConfigurationVisitor.SLASH).append(String.format(LogonConfigurationVisitor.SAML_PATH, appId));
			// The port is always written into this URL, even 80 or 443, unlike the SAML finish
			// endpoint built by MySamlConfigProvider.
			samlUrl = new URL(protocol, host, port, samlPathBuilder.toString());
			conv = manager.create(samlUrl);
			IResponseListener respLisener = new MySamlResponseListener(
					samlUrl.toString());
			conv.setResponseListener(respLisener);
			conv.setMethod(HttpMethod.GET);
		} catch (MalformedURLException e) {
			String msg = "Invalid URL encountered"; 
			if (!MAFLogonCoreSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, msg, e);
			} else {
				smpLogger.logError(msg, e);
			}	
		}
		if (conv != null) {
			conv.start();
			SharedPreferences prefs = ctx.getSharedPreferences(
					"MAF_PREFERENCE_FILE",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			// commit writes synchronously, so the preference is stored before TRUE is returned.
			edit.putString(
					LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL
							.toString(), LogonCore.Channel.REST.toString());
			edit.commit();
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * Holds the SAML URL whose cookies are read, and the cookie domain derived from it once at
	 * construction.
	 */
	private class MySamlResponseListener implements IResponseListener {
		private final String url;
		private String domain;

		public MySamlResponseListener(String url) {
			this.url = url;
			// derive the cookie domain from the last two labels of the host,
			// e.g. '.example.com'
			URL u = null;
			try {
				u = new URL(url);
				String host = u.getHost();
				// For host "a.example.com", ld finds the last dot and lld the one before it,
				// giving ".example.com"; a host with a single dot makes lld -1, substring throws,
				// the exception is caught and logged, and domain stays null.
				int ld = host.lastIndexOf(".");
				int lld = host.substring(0, ld).lastIndexOf(".");
				this.domain = host.substring(lld);
			} catch (Exception e) {
				String msg = "Unexpected error occured when initializing SAML response listener"; 
				if (!MAFLogonCoreSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, msg, e);
				} else {
					smpLogger.logError(msg, e);
				}	
			}
		}

		@Override
		public void onResponseReceived(IReceiveEvent event) throws IOException {
			// transform input stream to string
			BufferedReader respReader = new BufferedReader(
					new InputStreamReader(event.getStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			// readLine strips line separators, so the logged body is one line with the original
			// lines run together.
			for (String line = respReader.readLine(); line != null; line = respReader
					.readLine()) {
				sb.append(line);
			}
			// The body goes to both the MAF logger and the supportability logger, whatever the
			// supportability setting.
			MAFLogger.d(LOG_TAG, sb.toString());
			smpLogger.logDebug(sb.toString());
			// transfer obtained cookies
			// fetch sys cookie store
				List<Cookie> samlCookies = new ArrayList<Cookie>();
				CookieManager cookieManager = CookieManager.getInstance();
				
				// Cookies are looked up for the SAML request URL, not for the server base URL they
				// are attached to below.
				String cookieStr = cookieManager.getCookie(this.url);
				if (cookieStr != null && cookieStr.length() > 0) {
					// parse cookie string to create cookie objects
					String[] cookies = cookieStr.split(";");
					// A value such as "A=1; B=2" yields cookies A with value 1 and B with value 2,
					// split at the first "=" so values may contain "=".
					for (String cookie : cookies) {
						int sep = cookie.indexOf("=");
						// A part with no "=" or starting with "=" is skipped.
						if (sep > 0) {
							// trim surrounding spaces
							String name = cookie.substring(0, sep).trim();
							String value = cookie.substring(sep + 1).trim();
							BasicClientCookie cookieObj = new BasicClientCookie(
									name, value);
							cookieObj.setDomain(this.domain);
							cookieObj.setPath(LogonConfigurationVisitor.SLASH);
							// Every copied cookie gets path "/" and the secure flag, whatever the
							// conversation protocol.
							cookieObj.setSecure(true);
							samlCookies.add(cookieObj);
						}
					}
				}
				if (samlCookies.size() > 0) {
					URL smpUrl = new URL(protocol, host, port, ""); 
					// add the cookies to the request headers of the route
					Map<String, Object> headers = null;
					List<Cookie> reqCookies = new ArrayList<Cookie>();
					SUPRoute route = RouteManager.getRoute(smpUrl.toString());
					// With no route yet, a new route is registered whose header map holds the new
					// cookie list.
					if (route == null) {
						headers = new HashMap<String, Object>();
						headers.put("Cookie", reqCookies);
						route = new SUPRoute();
						route.supRoute = headers;
						RouteManager.addRoute(route, smpUrl.toString());
					} else {
						headers = route.supRoute;
						if (headers != null) {
							// An existing Cookie list is reused and extended in place; if the
							// route has no map or no Cookie entry, the new list is installed in
							// it.
							if (headers.get("Cookie") != null) {
								reqCookies = (List<Cookie>) headers
										.get("Cookie");
							} else {
								headers.put("Cookie", reqCookies);
							}
						} else {
							headers = new HashMap<String, Object>();
							headers.put("Cookie", reqCookies);
							route.supRoute = headers;
						}
					}
					// Cookies are appended, so a name already in the list from an earlier response
					// appears again rather than being replaced.
					reqCookies.addAll(samlCookies);
				}
		}
	};

	@Override
	public Boolean visit(GenericConfig config) {
		// fetch client certificate for x.509 client cert auth flow
		Boolean retVal = Boolean.FALSE;
		if ("certificate.sdkprovider"
				.equalsIgnoreCase(config.getAuthType())) {
			if (this.certProv != null) {
				LogonManager logMan = LogonManager.getInstance();
				LogonManager.MyCertificateProviderListener callback = logMan.new MyCertificateProviderListener(
						this.ctx);
				// On the main thread the stored certificate is read synchronously and nothing
				// waits for a callback; a null certificate or a provider exception leaves the
				// callback without success.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					X509KeyManager x509Cert = null;
					try {
						x509Cert = this.certProv.getStoredCertificate();
					} catch (CertificateProviderException e) {
						e.printStackTrace();
					}
					if (x509Cert != null){
						callback.onGetCertificateSuccess(x509Cert);
					}
				} else {
					// The monitor is held while getCertificate is called, so a notification from
					// another thread cannot arrive before wait starts; wait releases the monitor
					// while blocked.
					synchronized (callback) {
						this.certProv.getCertificate(callback);
						// Keeps waiting until the callback reports it was notified, so wakeups
						// without a result and interrupts both lead back to wait.
						while (!callback.isNotified()) {
							try {
								callback.wait();
							} catch (InterruptedException e) {
								String msg = "Interrupted meanwhile waiting for certificate provider callback invocation";
								if (!MAFLogonCoreSupportabilitySettings
										.getInstance().isUsingSupportability()) {
									MAFLogger.e(LOG_TAG, msg, e);
								} else {
									smpLogger.logError(msg, e);
								}
							}
						}
					}
				}
				// The result comes only from the callback's success flag, for either thread path.
				if (callback.isSuccess()) {
					retVal = Boolean.TRUE;
					String msg = "Certificate is received successfully.";
					if (!MAFLogonUISupportabilitySettings.getInstance()
							.isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, msg);
					} else {
						smpLogger.logInfo(msg);
					}
					
				} else {
					String msg = "No certificate is received!";
					if (!MAFLogonUISupportabilitySettings.getInstance()
							.isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, msg);
					} else {
						smpLogger.logError(msg);
					}
					
				}
			} else {
				String msg = "No certificate, because no provider is registered!"; 
				if (!MAFLogonUISupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, msg);
				} else {
					smpLogger.logError(msg);
				}
			}
		}
		return retVal;
	}

}
