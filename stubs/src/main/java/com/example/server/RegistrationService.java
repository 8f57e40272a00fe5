/*
 * Stand-in for the registration server's REST endpoints (part of StandInServer): the onboarding
 * versions probe, the channel ping, the OData "applications" service (Connections: register,
 * read, update, delete; $metadata) and the Basic auth of the backend behind the application
 * endpoints (/<appId>/..., answered by DataService), by which the backend password is checked.
 * Service requests name their user by Basic auth or by the X-SMP-APPCID cookie of a registered
 * connection. Connections live in memory; applications, accounts, the onboarding version and the
 * password policy come from registration.properties beside this class.
 */
package com.example.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class RegistrationService {

	private static final String NS_D = "http://schemas.microsoft.com/ado/2007/08/dataservices";
	private static final String NS_M = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	private static final Pattern SERVICE = Pattern.compile("/odata/applications/(v[1-4]|latest)/([^/]+)/(\\$metadata|Connections(?:\\('([^']*)'\\))?)/?");
	private static final String[] POLICY_FIELDS = { "Id", "Name", "PluginName", "DisplayName", "Version", "Description", "JSModule", "WhiteList" };

	/** A property of the Connection entity: name, Edm type, read-only. */
	private static final class Property {
		final String name;
		final String type;
		final boolean readOnly;

		Property(String name, String type, boolean readOnly) {
			this.name = name;
			this.type = type;
			this.readOnly = readOnly;
		}
	}

	private static final List<Property> SCHEMA = new ArrayList<Property>();

	static {
		String[] schema = { "ApplicationConnectionId Edm.String r", "ApplicationVersion Edm.String r", "UserName Edm.String r",
				"DeviceType Edm.String w", "DeviceModel Edm.String w", "DeviceSubType Edm.String w", "DevicePhoneNumber Edm.String w",
				"DeviceIMSI Edm.String w", "AndroidGcmPushEnabled Edm.Boolean w", "AndroidGcmRegistrationId Edm.String w",
				"AndroidGcmSenderId Edm.String r", "CustomCustom1 Edm.String w", "UploadLogs Edm.Boolean w", "LogEntryExpiry Edm.Int32 r",
				"ProxyApplicationEndpoint Edm.String r", "CollectClientUsageReports Edm.Boolean r",
				"EnableAppSpecificClientUsageKeys Edm.Boolean r", "MaxConnectionWaitTimeForClientUsage Edm.Int32 r",
				"FeatureVectorPolicyAllEnabled Edm.Boolean r", "PasswordPolicyEnabled Edm.Boolean r",
				"PasswordPolicyDefaultPasswordAllowed Edm.Boolean r", "PasswordPolicyMinLength Edm.Int32 r",
				"PasswordPolicyDigitRequired Edm.Boolean r", "PasswordPolicyUpperRequired Edm.Boolean r",
				"PasswordPolicyLowerRequired Edm.Boolean r", "PasswordPolicySpecialRequired Edm.Boolean r",
				"PasswordPolicyExpiresInNDays Edm.Int32 r", "PasswordPolicyMinUniqueChars Edm.Int32 r",
				"PasswordPolicyLockTimeout Edm.Int32 r", "PasswordPolicyRetryLimit Edm.Int32 r" };
		for (String line : schema) {
			String[] parts = line.split(" ");
			SCHEMA.add(new Property(parts[0], parts[1], parts[2].equals("r")));
		}
	}

	private final Properties settings = new Properties();
	private final Map<String, Map<String, Object>> connections = new LinkedHashMap<String, Map<String, Object>>();

	public RegistrationService() {
		try (InputStream in = RegistrationService.class.getResourceAsStream("registration.properties")) {
			settings.load(in);
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("registration.properties cannot be read", e);
		}
	}

	/** Sets the highest onboarding service version offered (1 to 4). */
	public void setOnboardingVersion(int version) {
		settings.setProperty("onboarding", String.valueOf(version));
	}

	/** Changes an account's password, as a change in the backend would. */
	public void setPassword(String user, String password) {
		settings.setProperty("user." + user, password);
	}

	/** Changes one setting of the password policy handed to devices that register from now on (e.g. "MinLength"). */
	public void setPasswordPolicy(String setting, String value) {
		settings.setProperty("PasswordPolicy" + setting, value);
	}

	/** True while a connection with this id is registered. */
	public synchronized boolean hasConnection(String connectionId) {
		return connections.containsKey(connectionId);
	}

	/** Answers the exchange and returns true when its path is one of the registration server's. */
	boolean handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		if ("POST".equals(method) && override != null) {
			method = override;
		}
		if (path.equals("/mobileservices/management/versions") && method.equals("GET")) {
			send(exchange, 200, "application/json", "{\"services\":{\"onboarding\":\"" + settings.getProperty("onboarding") + "\"}}");
			return true;
		}
		if (path.equals("/bc/ping")) {
			exchange.getResponseHeaders().add("X-SMP", "ping");
			send(exchange, 200, "text/plain", "");
			return true;
		}
		Matcher matcher = SERVICE.matcher(path);
		if (!matcher.matches()) {
			return false;
		}
		String version = matcher.group(1);
		String appId = matcher.group(2);
		if (!isApplication(appId) || (!version.equals("latest") && Integer.parseInt(version.substring(1)) > Integer.parseInt(settings.getProperty("onboarding")))) {
			send(exchange, 404, "text/plain", "Unknown application or service version");
			return true;
		}
		String user = connectionUser(exchange);
		if (user == null && (user = authenticate(exchange)) == null) {
			return true;
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String accept = exchange.getRequestHeaders().getFirst("Accept");
		// Only the Accept header chooses JSON here; the $format query option, by which an OData v2
		// service also picks JSON or Atom, is ignored, so a request with $format=json and no JSON
		// Accept header still gets an Atom entry.
		boolean json = accept != null && accept.contains("json");
		if (matcher.group(3).equals("$metadata") && method.equals("GET")) {
			send(exchange, 200, "application/xml", metadata());
		} else if (matcher.group(4) == null && method.equals("POST")) {
			Map<String, Object> connection = register(user, appId, base, body(exchange), exchange.getRequestHeaders().getFirst("Content-Type"));
			exchange.getResponseHeaders().add("Set-Cookie", "X-SMP-APPCID=" + connection.get("ApplicationConnectionId") + "; Path=/");
			// The 201 answer carries the created entry and the cookie but no Location header,
			// which an OData v2 service sends with a created entity.
			sendEntry(exchange, 201, connection, base + "/odata/applications/" + version + "/" + appId + "/", json);
		} else if (matcher.group(4) != null) {
			Map<String, Object> connection;
			synchronized (this) {
				connection = connections.get(matcher.group(4));
				if (connection == null || !user.equals(connection.get("UserName"))) {
					send(exchange, 404, "text/plain", "No such connection");
				} else if (method.equals("GET")) {
					sendEntry(exchange, 200, connection, base + "/odata/applications/" + version + "/" + appId + "/", json);
				} else if (method.equals("PUT") || method.equals("PATCH")) {
					try {
						update(connection, body(exchange), exchange.getRequestHeaders().getFirst("Content-Type"));
						// A successful update answers 200 with an empty body, where an OData v2
						// service answers 204 No Content.
						send(exchange, 200, "text/plain", "");
					} catch (IllegalArgumentException e) {
						send(exchange, 400, "text/plain", e.getMessage());
					}
				} else if (method.equals("DELETE")) {
					connections.remove(matcher.group(4));
					// Deletion likewise answers 200 with no body rather than the 204 No Content of
					// an OData v2 service.
					send(exchange, 200, "text/plain", "");
				} else {
					send(exchange, 405, "text/plain", "Method not allowed");
				}
			}
		} else {
			send(exchange, 405, "text/plain", "Method not allowed");
		}
		return true;
	}

	/**
	 * The backend behind a registered application's endpoint (/<appId>/..., the data service) takes
	 * Basic auth of an account: true when the request has it or is not under such an endpoint;
	 * otherwise answers 401 and returns false. GET /<appId>/ is how the logon core checks a backend
	 * password.
	 */
	boolean authorizeApplication(HttpExchange exchange) throws IOException {
		return !isApplication(exchange.getRequestURI().getPath().substring(1).split("/", 2)[0]) || authenticate(exchange) != null;
	}

	private boolean isApplication(String appId) {
		for (String application : settings.getProperty("applications", "").split(",")) {
			if (application.trim().equals(appId)) {
				return true;
			}
		}
		return false;
	}

	/** The user of the registered connection named by the request's X-SMP-APPCID cookie; null if none. */
	private synchronized String connectionUser(HttpExchange exchange) {
		for (String cookies : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("X-SMP-APPCID") && connections.containsKey(pair[1])) {
					return (String) connections.get(pair[1]).get("UserName");
				}
			}
		}
		return null;
	}

	/** The user of a valid Basic-auth header; otherwise answers 401 with a Basic challenge and returns null. */
	private String authenticate(HttpExchange exchange) throws IOException {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
			String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			if (colon > 0 && pair.substring(colon + 1).equals(settings.getProperty("user." + pair.substring(0, colon)))) {
				return pair.substring(0, colon);
			}
		}
		exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"backend\"");
		send(exchange, 401, "text/plain", "Unauthorized");
		return null;
	}

	private synchronized Map<String, Object> register(String user, String appId, String base, String body, String contentType) {
		Map<String, Object> connection = new LinkedHashMap<String, Object>();
		String id = UUID.randomUUID().toString();
		for (Property property : SCHEMA) {
			String setting = settings.getProperty(property.name);
			connection.put(property.name, setting != null ? value(property.type, setting) : value(property.type, ""));
		}
		connection.put("ApplicationConnectionId", id);
		connection.put("ApplicationVersion", "1.0");
		connection.put("UserName", user);
		connection.put("ProxyApplicationEndpoint", base + "/" + appId);
		if (!body.isEmpty()) {
			update(connection, body, contentType);
		}
		connections.put(id, connection);
		return connection;
	}

	/** Sets the writable properties the body (an Atom entry or a JSON object) names. */
	private static void update(Map<String, Object> connection, String body, String contentType) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		try {
			if (contentType != null && contentType.contains("json")) {
				JSONObject object = new JSONObject(body);
				for (Iterator<String> names = object.keys(); names.hasNext();) {
					String name = names.next();
					values.put(name, object.isNull(name) ? null : object.get(name).toString());
				}
			} else {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				NodeList properties = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)))
						.getElementsByTagNameNS(NS_M, "properties");
				NodeList children = properties.getLength() == 0 ? null : properties.item(0).getChildNodes();
				for (int i = 0; children != null && i < children.getLength(); i++) {
					Node child = children.item(i);
					if (child instanceof Element && NS_D.equals(child.getNamespaceURI())) {
						boolean isNull = "true".equals(((Element) child).getAttributeNS(NS_M, "null"));
						values.put(child.getLocalName(), isNull ? null : child.getTextContent());
					}
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("Malformed JSON: " + e.getMessage());
		} catch (Exception e) {
			throw new IllegalArgumentException("Malformed entry: " + e.getMessage());
		}
		for (Property property : SCHEMA) {
			if (!property.readOnly && values.containsKey(property.name)) {
				String value = values.get(property.name);
				connection.put(property.name, value == null ? null : value(property.type, value));
			}
		}
	}

	private static Object value(String type, String text) {
		switch (type) {
		case "Edm.Boolean":
			return Boolean.parseBoolean(text.trim());
		case "Edm.Int32":
			return text.trim().isEmpty() ? 0 : Integer.parseInt(text.trim());
		default:
			return text;
		}
	}

	private String metadata() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\n"
				+ "<edmx:DataServices m:DataServiceVersion=\"2.0\" xmlns:m=\"" + NS_M + "\">\n"
				+ "<Schema Namespace=\"applications\" xmlns=\"http://schemas.microsoft.com/ado/2008/09/edm\">\n"
				+ "<EntityType Name=\"Connection\">\n<Key><PropertyRef Name=\"ApplicationConnectionId\"/></Key>\n");
		for (Property property : SCHEMA) {
			xml.append("<Property Name=\"").append(property.name).append("\" Type=\"").append(property.type).append("\" Nullable=\"")
					.append(!property.name.equals("ApplicationConnectionId")).append("\" ReadOnly=\"").append(property.readOnly).append("\"/>\n");
		}
		// The collection property in the form the logon core rewrites (type plus CollectionKind).
		xml.append("<Property Name=\"FeatureVectorPolicy\" Type=\"applications.FeatureVectorPolicy\" Nullable=\"true\" CollectionKind=\"Collection\"></Property>\n");
		xml.append("</EntityType>\n<ComplexType Name=\"FeatureVectorPolicy\">\n");
		for (String field : POLICY_FIELDS) {
			xml.append("<Property Name=\"").append(field).append("\" Type=\"Edm.String\" Nullable=\"true\" ReadOnly=\"true\"/>\n");
		}
		xml.append("</ComplexType>\n<EntityContainer Name=\"ApplicationsService\" m:IsDefaultEntityContainer=\"true\">\n"
				+ "<EntitySet Name=\"Connections\" EntityType=\"applications.Connection\"/>\n</EntityContainer>\n"
				+ "</Schema>\n</edmx:DataServices>\n</edmx:Edmx>\n");
		return xml.toString();
	}

	private List<String[]> featureVectorPolicies() {
		List<String[]> policies = new ArrayList<String[]>();
		for (int i = 1; settings.getProperty("featureVectorPolicy." + i) != null; i++) {
			String[] given = settings.getProperty("featureVectorPolicy." + i).split("\\|", -1);
			String[] policy = new String[POLICY_FIELDS.length];
			for (int f = 0; f < policy.length; f++) {
				policy[f] = f < given.length ? given[f] : "";
			}
			policies.add(policy);
		}
		return policies;
	}

	private void sendEntry(HttpExchange exchange, int status, Map<String, Object> connection, String serviceRoot, boolean json) throws IOException {
		String id = serviceRoot + "Connections('" + connection.get("ApplicationConnectionId") + "')";
		if (json) {
			try {
				JSONObject entry = new JSONObject();
				entry.put("__metadata", new JSONObject().put("id", id).put("uri", id).put("type", "applications.Connection"));
				for (Property property : SCHEMA) {
					entry.put(property.name, connection.get(property.name) == null ? JSONObject.NULL : connection.get(property.name));
				}
				JSONArray results = new JSONArray();
				for (String[] policy : featureVectorPolicies()) {
					JSONObject item = new JSONObject();
					for (int f = 0; f < POLICY_FIELDS.length; f++) {
						item.put(POLICY_FIELDS[f], policy[f]);
					}
					results.put(item);
				}
				entry.put("FeatureVectorPolicy", new JSONObject().put("results", results));
				send(exchange, status, "application/json", new JSONObject().put("d", entry).toString());
			} catch (JSONException e) {
				throw new IOException(e);
			}
			return;
		}
		// The Atom entry built here has no atom:updated element, which the Atom format requires in
		// every entry, and no edit link.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\""
				+ NS_D + "\" xmlns:m=\"" + NS_M + "\">\n<id>" + escape(id) + "</id>\n<title type=\"text\"/>\n<author><name/></author>\n"
				+ "<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n"
				+ "<content type=\"application/xml\">\n<m:properties>\n");
		for (Property property : SCHEMA) {
			Object value = connection.get(property.name);
			xml.append("<d:").append(property.name).append(" m:type=\"").append(property.type).append('"');
			xml.append(value == null ? " m:null=\"true\"/>\n" : ">" + escape(value.toString()) + "</d:" + property.name + ">\n");
		}
		xml.append("<d:FeatureVectorPolicy m:type=\"Bag(applications.FeatureVectorPolicy)\">\n");
		for (String[] policy : featureVectorPolicies()) {
			xml.append("<d:element>");
			for (int f = 0; f < POLICY_FIELDS.length; f++) {
				xml.append("<d:").append(POLICY_FIELDS[f]).append('>').append(escape(policy[f])).append("</d:").append(POLICY_FIELDS[f]).append('>');
			}
			xml.append("</d:element>\n");
		}
		xml.append("</d:FeatureVectorPolicy>\n</m:properties>\n</content>\n</entry>\n");
		send(exchange, status, "application/atom+xml;type=entry;charset=utf-8", xml.toString());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}
}
