/*
 * Supplies the SAML settings that the HTTP auth flow asks for on a SAML challenge, using a
 * mobileplace Saml2Config and the server location passed in at construction. Each challenge builds
 * the finish endpoint URL from relay path, farm id and the config's finish endpoint URI, and wraps
 * it with the auth header name and redirect parameter.
 */
package com.sap.maf.tools.logon.configurator;

import android.util.Log;

import com.sap.smp.client.httpc.authflows.SAML2Config;
import com.sap.smp.client.httpc.authflows.SAML2ConfigProvider;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.mobileplace.Saml2Config;

import java.net.MalformedURLException;
import java.net.URL;

public class MySamlConfigProvider implements SAML2ConfigProvider {
	private final Saml2Config samlConf;
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String SLASH = "/";
	private String host;
	private int port = 8080;
	private String protocol;
	private String relayPath;
	private String farmId;

	public MySamlConfigProvider(Saml2Config samlConf, String protocol,
			String host, int port, String relayPath, String farmId) {
		super();
		this.samlConf = samlConf;
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.relayPath = relayPath;
		this.farmId = farmId;
	}

	@Override
	public SAML2Config onSAML2Challenge(IReceiveEvent event) {
		if (event == null)
			throw new IllegalArgumentException("Event must not be null");
		// Without a SAML config no settings are given, which the caller receives as null.
		if (samlConf == null)
			return null;
		//Construct endpoint Uri
		StringBuilder samlUriBuilder = new StringBuilder();
		// E.g. relay "proxy", farm "2" and finish URI "/finish" give "/proxy/2/finish"; farm "0",
		// empty values and a lone "/" are left out.
		if (relayPath != null && relayPath.length() > 0 && !relayPath.equals(MySamlConfigProvider.SLASH)) {
			if (!relayPath.startsWith(MySamlConfigProvider.SLASH)) {
				samlUriBuilder.append(MySamlConfigProvider.SLASH);
			}
			samlUriBuilder.append(relayPath);
		}
		if (farmId != null && farmId.length() > 0 && !farmId.equals(MySamlConfigProvider.SLASH) && !farmId.equals("0")) {
			if (!farmId.startsWith(MySamlConfigProvider.SLASH)) {
				samlUriBuilder.append(MySamlConfigProvider.SLASH);
			}
			samlUriBuilder.append(farmId);
		}
		// The finish URI is appended as given, with no slash added in front.
		samlUriBuilder.append(samlConf.getFinishEndpointUri());
		//Prepare values for SAML2Config instance
		URL samlUrl = null;
		String finishEndpoint = null;
		try {
			if ((MySamlConfigProvider.HTTP.equalsIgnoreCase(protocol) && port == 80)
					|| (MySamlConfigProvider.HTTPS.equalsIgnoreCase(protocol) && port == 443)) {
				samlUrl = new URL(protocol, host,
						samlUriBuilder.toString());
			} else {
				samlUrl = new URL(protocol, host, port,
						samlUriBuilder.toString());
			}
			finishEndpoint = samlUrl.toString();
		} catch (MalformedURLException e) {
			Log.e(MySamlConfigProvider.class.getName(),
					"Invalid syntax when constructing finish endpoint", e);
		}
		String header = samlConf.getAuthHeaderName();
		String finishEndpointParam = samlConf.getFinishEndpointRedirectParam();
		SAML2Config retVal = new SAML2Config(header, finishEndpoint,
				finishEndpointParam);
		return retVal;
	}

}
