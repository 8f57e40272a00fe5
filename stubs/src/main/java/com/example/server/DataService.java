/*
 * Stand-in for the OData data service behind the application endpoint (part of StandInServer).
 * Answers http://<host>/<appId>/... with an OData version 2 service in Atom/EDMX: the service
 * document, $metadata, feeds ($filter with one "eq", search, $orderby, $skip, $top, $select),
 * entries, related entries, POST (create), PUT and MERGE (both change the properties sent), DELETE,
 * and OData error documents for requests it cannot serve; a trailing "/" is ignored. Each
 * application id gets its own in-memory store, seeded from data-service.xml beside this class.
 */
package com.example.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataService {

	private static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	private static final String DATA_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices";
	private static final String METADATA_NS = DATA_NS + "/metadata";
	/** Namespace of the creatable, updatable and semantics annotations in $metadata. */
	private static final String ANNOTATIONS_NS = "http://example.com/odata/annotations";
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private static final String NAMESPACES = " xmlns=\"" + ATOM_NS + "\" xmlns:d=\"" + DATA_NS + "\" xmlns:m=\""
			+ METADATA_NS + "\"";
	/** Set, optional key in parentheses, optional navigation: Products, Products(1), Products(1)/Supplier. */
	private static final Pattern RESOURCE = Pattern.compile("(\\w+)(?:\\(([^)]*)\\)(?:/(\\w+))?)?");
	private static final String INTEGER_TYPES = "Edm\\.(S?Byte|Int16|Int32|Int64)";
	private static final String NUMBER_TYPES = "Edm\\.(Decimal|Double|Single)";
	private static final Pattern FILTER = Pattern.compile("\\s*([\\w/]+)\\s+eq\\s+('(?:[^']|'')*'|[^\\s']+)\\s*");

	private final Element seed;
	private final Map<String, Service> services = new HashMap<String, Service>();

	public DataService() {
		try {
			InputStream in = DataService.class.getResourceAsStream("data-service.xml");
			try {
				seed = parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read data-service.xml", e);
		}
	}

	void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + path[0] + "/";
		Service service;
		synchronized (services) {
			service = services.get(path[0]);
			if (service == null) {
				service = new Service(seed);
				services.put(path[0], service);
			}
		}
		Reply reply;
		synchronized (service) {
			try {
				reply = service.answer(exchange.getRequestMethod(), path.length > 1 ? path[1].replaceAll("/$", "") : "",
						query(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody(), base);
			} catch (ODataException e) {
				reply = new Reply(e.status, "application/xml", XML_HEAD + "<error xmlns=\"" + METADATA_NS + "\"><code>"
						+ e.code + "</code><message xml:lang=\"en\">" + escape(e.getMessage()) + "</message></error>");
			}
		}
		exchange.getResponseHeaders().set("DataServiceVersion", "2.0");
		if (reply.location != null) {
			exchange.getResponseHeaders().set("Location", reply.location);
		}
		if (reply.body == null) {
			exchange.sendResponseHeaders(reply.status, -1);
			return;
		}
		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.type + ";charset=utf-8");
		exchange.sendResponseHeaders(reply.status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in).getDocumentElement();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				query.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
						equals < 0 ? "" : decode(pair.substring(equals + 1)));
			}
		}
		return query;
	}

	private static String decode(String text) throws UnsupportedEncodingException {
		return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static ODataException badRequest(String code, String message) {
		return new ODataException(400, code, message);
	}

	/** One application's service: its types and its store. */
	private static class Service {
		final String namespace;
		final Map<String, Element> complexTypes = new LinkedHashMap<String, Element>();
		final Map<String, EntitySet> sets = new LinkedHashMap<String, EntitySet>();

		Service(Element seed) {
			namespace = seed.getAttribute("namespace");
			for (Element complex : children(seed, "complexType")) {
				complexTypes.put(namespace + "." + complex.getAttribute("name"), complex);
			}
			for (Element set : children(seed, "entitySet")) {
				sets.put(set.getAttribute("name"), new EntitySet(set, this));
			}
		}

		Reply answer(String method, String resource, Map<String, String> query, InputStream body, String base)
				throws ODataException {
			if (resource.isEmpty() || resource.equals("$metadata")) {
				allow(method, resource, "GET");
				return resource.isEmpty() ? new Reply(200, "application/atomsvc+xml", serviceDocument(base))
						: new Reply(200, "application/xml", metadata());
			}
			// Paths such as $batch, Products/$count or Products(1)/$links/Supplier do not match
			// RESOURCE, so they give 404 here, whereas an OData version 2 service serves them.
			Matcher matcher = RESOURCE.matcher(resource);
			EntitySet set = matcher.matches() ? sets.get(matcher.group(1)) : null;
			if (set == null) {
				throw new ODataException(404, "ResourceNotFound", "Resource not found for the segment '" + resource + "'.");
			}
			if (matcher.group(2) == null) {
				if (allow(method, resource, "GET", "POST").equals("GET")) {
					// $format, $expand and $inlinecount are ignored and replies are always
					// Atom/XML; OData version 2 can also answer in JSON, expand related entries
					// inline and add a count.
					return new Reply(200, "application/atom+xml;type=feed", feed(base, set.name, set, set.rows, query));
				}
				Map<String, String> row = set.create(read(set, body));
				String href = set.href(row);
				Reply reply = new Reply(201, "application/atom+xml;type=entry", entry(base, set, row));
				reply.location = base + href;
				return reply;
			}
			Map<String, String> row = set.find(matcher.group(2), resource);
			String navigation = matcher.group(3);
			if (navigation != null) {
				allow(method, resource, "GET");
				return related(base, set, row, navigation, query, resource);
			}
			// In OData a PUT replaces the whole entry and resets properties left out of the body;
			// update here keeps them, so PUT acts like MERGE.
			String allowed = allow(method, resource, "GET", "PUT", "MERGE", "DELETE");
			if (allowed.equals("GET")) {
				return new Reply(200, "application/atom+xml;type=entry", entry(base, set, row));
			} else if (allowed.equals("DELETE")) {
				set.rows.remove(row);
			} else {
				set.update(row, read(set, body));
			}
			return new Reply(204, null, null);
		}

		private static String allow(String method, String resource, String... allowed) throws ODataException {
			for (String name : allowed) {
				if (name.equals(method)) {
					return name;
				}
			}
			throw new ODataException(405, "MethodNotAllowed", "Method " + method + " is not allowed on '" + resource + "'.");
		}

		private Reply related(String base, EntitySet set, Map<String, String> row, String navigation,
				Map<String, String> query, String resource) throws ODataException {
			for (Element link : set.navigations) {
				if (link.getAttribute("name").equals(navigation)) {
					EntitySet target = sets.get(link.getAttribute("target"));
					String from = row.get(link.getAttribute("from"));
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (Map<String, String> candidate : target.rows) {
						if (from != null && from.equals(candidate.get(link.getAttribute("to")))) {
							rows.add(candidate);
						}
					}
					if (Boolean.parseBoolean(link.getAttribute("many"))) {
						return new Reply(200, "application/atom+xml;type=feed", feed(base, resource, target, rows, query));
					} else if (!rows.isEmpty()) {
						return new Reply(200, "application/atom+xml;type=entry", entry(base, target, rows.get(0)));
					}
					throw new ODataException(404, "ResourceNotFound", "No entry is related to '" + resource + "'.");
				}
			}
			throw new ODataException(404, "ResourceNotFound", "Resource not found for the segment '" + navigation + "'.");
		}

		private String serviceDocument(String base) {
			StringBuilder xml = new StringBuilder(XML_HEAD).append("<service xml:base=\"").append(escape(base))
					.append("\" xmlns=\"http://www.w3.org/2007/app\" xmlns:atom=\"").append(ATOM_NS)
					.append("\"><workspace><atom:title>Data</atom:title>");
			for (String name : sets.keySet()) {
				xml.append("<collection href=\"").append(name).append("\"><atom:title>").append(name)
						.append("</atom:title></collection>");
			}
			return xml.append("</workspace></service>").toString();
		}

		private String metadata() {
			StringBuilder types = new StringBuilder();
			StringBuilder associations = new StringBuilder();
			StringBuilder container = new StringBuilder("<EntityContainer Name=\"" + namespace
					+ "Entities\" m:IsDefaultEntityContainer=\"true\">");
			for (EntitySet set : sets.values()) {
				types.append("<EntityType Name=\"").append(set.type).append("\"><Key><PropertyRef Name=\"")
						.append(set.key.name).append("\"/></Key>");
				appendProperties(types, set.properties);
				for (Element link : set.navigations) {
					String target = sets.get(link.getAttribute("target")).type;
					String association = set.type + "_" + link.getAttribute("name");
					boolean many = Boolean.parseBoolean(link.getAttribute("many"));
					types.append("<NavigationProperty Name=\"").append(link.getAttribute("name")).append("\" Relationship=\"")
							.append(namespace).append('.').append(association).append("\" FromRole=\"").append(set.type)
							.append("\" ToRole=\"").append(target).append("\"/>");
					associations.append("<Association Name=\"").append(association).append("\"><End Type=\"")
							.append(namespace).append('.').append(set.type).append("\" Multiplicity=\"")
							.append(many ? "0..1" : "*").append("\" Role=\"").append(set.type).append("\"/><End Type=\"")
							.append(namespace).append('.').append(target).append("\" Multiplicity=\"")
							.append(many ? "*" : "0..1").append("\" Role=\"").append(target).append("\"/></Association>");
					container.append("<AssociationSet Name=\"").append(association).append("\" Association=\"")
							.append(namespace).append('.').append(association).append("\"><End EntitySet=\"")
							.append(set.name).append("\" Role=\"").append(set.type).append("\"/><End EntitySet=\"")
							.append(link.getAttribute("target")).append("\" Role=\"").append(target).append("\"/></AssociationSet>");
				}
				types.append("</EntityType>");
				container.append("<EntitySet Name=\"").append(set.name).append("\" EntityType=\"").append(namespace)
						.append('.').append(set.type).append("\"/>");
			}
			for (Map.Entry<String, Element> complex : complexTypes.entrySet()) {
				types.append("<ComplexType Name=\"").append(complex.getValue().getAttribute("name")).append("\">");
				List<Property> members = new ArrayList<Property>();
				for (Element member : children(complex.getValue(), "property")) {
					members.add(new Property(member, "", null, this));
				}
				appendProperties(types, members);
				types.append("</ComplexType>");
			}
			return XML_HEAD + "<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\""
					+ " xmlns:m=\"" + METADATA_NS + "\" xmlns:ann=\"" + ANNOTATIONS_NS
					+ "\"><edmx:DataServices m:DataServiceVersion=\"2.0\"><Schema Namespace=\"" + namespace
					+ "\" xmlns=\"http://schemas.microsoft.com/ado/2008/09/edm\">" + types + associations + container
					+ "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";
		}

		private static void appendProperties(StringBuilder xml, List<Property> properties) {
			for (Property property : properties) {
				xml.append("<Property Name=\"").append(property.name).append("\" Type=\"").append(property.type)
						.append("\" Nullable=\"").append(!property.key).append('"');
				if (property.defaultValue != null) {
					xml.append(" DefaultValue=\"").append(escape(property.defaultValue)).append('"');
				}
				if (!property.creatable) {
					xml.append(" ann:creatable=\"false\"");
				}
				if (!property.updatable) {
					xml.append(" ann:updatable=\"false\"");
				}
				if (property.semantics != null) {
					xml.append(" ann:semantics=\"").append(property.semantics).append('"');
				}
				xml.append("/>");
			}
		}

		private String feed(String base, String href, EntitySet set, List<Map<String, String>> rows,
				Map<String, String> query) throws ODataException {
			StringBuilder xml = new StringBuilder(XML_HEAD).append("<feed xml:base=\"").append(escape(base)).append('"')
					.append(NAMESPACES).append("><id>").append(escape(base + href)).append("</id><title type=\"text\">")
					.append(set.name).append("</title><updated>").append(now()).append("</updated><link rel=\"self\" title=\"")
					.append(set.name).append("\" href=\"").append(escape(href)).append("\"/>");
			Set<String> select = null;
			if (query.get("$select") != null) {
				select = new HashSet<String>();
				// $select=* selects nothing here, because no property is named "*", so entries
				// come back with empty properties; in OData it selects every property.
				for (String name : query.get("$select").split(",")) {
					select.add(name.trim());
				}
			}
			for (Map<String, String> row : set.select(rows, query)) {
				appendEntry(xml, "", base, set, row, select);
			}
			return xml.append("</feed>").toString();
		}

		private String entry(String base, EntitySet set, Map<String, String> row) {
			StringBuilder xml = new StringBuilder(XML_HEAD);
			appendEntry(xml, " xml:base=\"" + escape(base) + "\"" + NAMESPACES, base, set, row, null);
			return xml.toString();
		}

		private void appendEntry(StringBuilder xml, String attributes, String base, EntitySet set, Map<String, String> row,
				Set<String> select) {
			String href = escape(set.href(row));
			xml.append("<entry").append(attributes).append("><id>").append(escape(base)).append(href)
					.append("</id><title type=\"text\"/><updated>").append(now()).append("</updated><author><name/></author>")
					.append("<link rel=\"self\" title=\"").append(set.type).append("\" href=\"").append(href).append("\"/>")
					.append("<link rel=\"edit\" title=\"").append(set.type).append("\" href=\"").append(href).append("\"/>");
			for (Element link : set.navigations) {
				String name = link.getAttribute("name");
				xml.append("<link rel=\"").append(DATA_NS).append("/related/").append(name)
						.append("\" type=\"application/atom+xml;type=")
						.append(Boolean.parseBoolean(link.getAttribute("many")) ? "feed" : "entry").append("\" title=\"")
						.append(name).append("\" href=\"").append(href).append('/').append(name).append("\"/>");
			}
			xml.append("<category term=\"").append(namespace).append('.').append(set.type).append("\" scheme=\"")
					.append(DATA_NS).append("/scheme\"/><content type=\"application/xml\"><m:properties>");
			for (Property property : set.properties) {
				if (select == null || select.contains(property.name)) {
					appendValue(xml, property, row);
				}
			}
			xml.append("</m:properties></content></entry>");
		}

		private static void appendValue(StringBuilder xml, Property property, Map<String, String> row) {
			xml.append("<d:").append(property.name);
			if (!property.type.equals("Edm.String")) {
				xml.append(" m:type=\"").append(property.type).append('"');
			}
			if (property.members != null) {
				xml.append('>');
				for (Property member : property.members) {
					appendValue(xml, member, row);
				}
			} else if (row.get(property.field) == null) {
				xml.append(" m:null=\"true\"/>");
				return;
			} else {
				xml.append('>').append(escape(row.get(property.field)));
			}
			xml.append("</d:").append(property.name).append('>');
		}

		/** The values of the Atom entry in the body, by field ("Name", "Address.City"). */
		private static Map<String, String> read(EntitySet set, InputStream body) throws ODataException {
			Element entry;
			try {
				// Only an Atom entry body is read; a JSON body, which OData version 2 also
				// accepts, fails here with 400 InvalidBody.
				entry = parse(body);
			} catch (Exception e) {
				throw badRequest("InvalidBody", "The request body is not an XML document: " + e.getMessage());
			}
			Node properties = entry.getElementsByTagNameNS(METADATA_NS, "properties").item(0);
			if (!"entry".equals(entry.getLocalName()) || properties == null) {
				throw badRequest("InvalidBody", "The request body is not an Atom entry with properties.");
			}
			Map<String, String> values = new LinkedHashMap<String, String>();
			readValues((Element) properties, set.properties, set.type, values);
			return values;
		}

		private static void readValues(Element parent, List<Property> properties, String type, Map<String, String> values)
				throws ODataException {
			for (Element element : children(parent, null)) {
				Property property = null;
				for (Property candidate : properties) {
					if (candidate.name.equals(element.getLocalName())) {
						property = candidate;
					}
				}
				if (property == null) {
					throw badRequest("UnknownProperty", "Property '" + element.getLocalName() + "' is not defined on type '"
							+ type + "'.");
				}
				if (property.members != null) {
					readValues(element, property.members, property.type, values);
					continue;
				}
				String value = element.getTextContent();
				if ("true".equals(element.getAttributeNS(METADATA_NS, "null"))
						|| (value.isEmpty() && !property.type.equals("Edm.String"))) {
					value = null;
				}
				values.put(property.field, property.check(value));
			}
		}

		private static String now() {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.format(new Date());
		}
	}

	/** A property of an entity or complex type; a complex one has members. */
	private static class Property {
		final String name;
		/** The property's place in a row: its name, or "Address.City" for a member of Address. */
		final String field;
		final String type;
		final boolean key;
		final boolean creatable;
		final boolean updatable;
		final String defaultValue;
		final String semantics;
		final List<Property> members;

		Property(Element element, String prefix, Property parent, Service service) {
			name = element.getAttribute("name");
			field = prefix + name;
			String declared = element.getAttribute("type");
			type = declared.startsWith("Edm.") ? declared : service.namespace + "." + declared;
			key = Boolean.parseBoolean(element.getAttribute("key"));
			creatable = parent != null ? parent.creatable : !"false".equals(element.getAttribute("creatable"));
			updatable = parent != null ? parent.updatable : !"false".equals(element.getAttribute("updatable"));
			defaultValue = element.hasAttribute("default") ? element.getAttribute("default") : null;
			semantics = element.hasAttribute("semantics") ? element.getAttribute("semantics") : null;
			Element complex = service.complexTypes.get(type);
			members = complex == null ? null : new ArrayList<Property>();
			if (complex != null) {
				for (Element member : children(complex, "property")) {
					members.add(new Property(member, field + ".", this, service));
				}
			}
		}

		/** The value, when it is one of the property's type. */
		String check(String value) throws ODataException {
			try {
				if (value == null || type.equals("Edm.String")) {
					return value;
				} else if (type.matches(INTEGER_TYPES)) {
					Long.parseLong(value);
				} else if (type.matches(NUMBER_TYPES)) {
					new BigDecimal(value);
				} else if (type.equals("Edm.Boolean") && !value.matches("true|false")) {
					throw new NumberFormatException();
				}
				return value;
			} catch (NumberFormatException e) {
				throw badRequest("InvalidValue", "Invalid value '" + value + "' for property '" + name + "' of type " + type
						+ ".");
			}
		}

		int compare(String a, String b) {
			if (a == null || b == null) {
				return a == null ? (b == null ? 0 : -1) : 1;
			}
			return type.matches(INTEGER_TYPES) || type.matches(NUMBER_TYPES) ? new BigDecimal(a).compareTo(new BigDecimal(b))
					: a.compareTo(b);
		}
	}

	/** An entity set: its type's properties, navigations and rows (field to value). */
	private static class EntitySet {
		final String name;
		final String type;
		final List<Property> properties = new ArrayList<Property>();
		/** The simple properties, by field. */
		final Map<String, Property> fields = new LinkedHashMap<String, Property>();
		final List<Element> navigations;
		final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Property key;
		long nextKey = 1;

		EntitySet(Element element, Service service) {
			name = element.getAttribute("name");
			type = element.getAttribute("type");
			for (Element child : children(element, "property")) {
				properties.add(new Property(child, "", null, service));
			}
			addFields(properties);
			navigations = children(element, "navigation");
			for (Element entry : children(element, "entry")) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String field : fields.keySet()) {
					row.put(field, entry.hasAttribute(field) ? entry.getAttribute(field) : null);
				}
				rows.add(row);
				nextKey = Math.max(nextKey, Long.parseLong(row.get(key.field)) + 1);
			}
		}

		private void addFields(List<Property> level) {
			for (Property property : level) {
				if (property.key) {
					key = property;
				}
				if (property.members != null) {
					addFields(property.members);
				} else {
					fields.put(property.field, property);
				}
			}
		}

		String href(Map<String, String> row) {
			String value = row.get(key.field);
			return name + "(" + (key.type.equals("Edm.String") ? "'" + value.replace("'", "''") + "'" : value) + ")";
		}

		Map<String, String> find(String keyLiteral, String resource) throws ODataException {
			for (Map<String, String> row : rows) {
				// The literal must match exactly what href writes, so a named key such as (ID=1)
				// or an Int64 key with its L suffix, both valid OData version 2, gives 404 here.
				if (href(row).equals(name + "(" + keyLiteral + ")")) {
					return row;
				}
			}
			throw new ODataException(404, "ResourceNotFound", "Resource not found for the segment '" + resource + "'.");
		}

		Property field(String path) throws ODataException {
			Property property = fields.get(path.replace('/', '.'));
			if (property == null) {
				throw badRequest("UnknownProperty", "Property '" + path + "' is not defined on type '" + type + "'.");
			}
			return property;
		}

		Map<String, String> create(Map<String, String> values) throws ODataException {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (Property property : fields.values()) {
				row.put(property.field, property.defaultValue);
			}
			for (String field : values.keySet()) {
				if (!fields.get(field).creatable) {
					throw badRequest("ReadOnlyProperty", "Property '" + field + "' is not creatable.");
				}
			}
			row.putAll(values);
			if (row.get(key.field) == null) {
				row.put(key.field, String.valueOf(nextKey++));
			}
			rows.add(row);
			return row;
		}

		void update(Map<String, String> row, Map<String, String> values) throws ODataException {
			for (Map.Entry<String, String> value : values.entrySet()) {
				String old = row.get(value.getKey());
				if (!fields.get(value.getKey()).updatable && !(old == null ? value.getValue() == null : old.equals(value.getValue()))) {
					throw badRequest("ReadOnlyProperty", "Property '" + value.getKey() + "' is not updatable.");
				}
			}
			row.putAll(values);
		}

		/** The rows that $filter and search keep, in $orderby's order, cut by $skip and $top. */
		List<Map<String, String>> select(List<Map<String, String>> rows, Map<String, String> query) throws ODataException {
			List<Map<String, String>> result = new ArrayList<Map<String, String>>(rows);
			String filter = query.get("$filter");
			if (filter != null) {
				Matcher matcher = FILTER.matcher(filter);
				// Nothing beyond a single eq comparison is parsed: and, or, ne, gt and functions
				// such as substringof all give 400 InvalidQuery.
				if (!matcher.matches()) {
					throw badRequest("InvalidQuery", "Invalid filter expression '" + filter + "'.");
				}
				Property property = field(matcher.group(1));
				String literal = matcher.group(2);
				String wanted = property.check(literal.startsWith("'") ? literal.substring(1, literal.length() - 1)
						.replace("''", "'") : literal.equals("null") ? null : literal);
				for (Iterator<Map<String, String>> rowIterator = result.iterator(); rowIterator.hasNext();) {
					if (property.compare(rowIterator.next().get(property.field), wanted) != 0) {
						rowIterator.remove();
					}
				}
			}
			String search = query.get("search");
			if (search != null) {
				for (Iterator<Map<String, String>> rowIterator = result.iterator(); rowIterator.hasNext();) {
					Map<String, String> row = rowIterator.next();
					boolean found = false;
					for (Property property : fields.values()) {
						String value = row.get(property.field);
						found |= property.type.equals("Edm.String") && value != null
								&& value.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
					}
					if (!found) {
						rowIterator.remove();
					}
				}
			}
			if (query.get("$orderby") != null) {
				String[] clauses = query.get("$orderby").split(",");
				for (int i = clauses.length - 1; i >= 0; i--) {
					final String[] words = clauses[i].trim().split("\\s+");
					final Property property = field(words[0]);
					final int sign = words.length > 1 && words[1].equals("desc") ? -1 : 1;
					Collections.sort(result, new Comparator<Map<String, String>>() {
						@Override
						public int compare(Map<String, String> a, Map<String, String> b) {
							return sign * property.compare(a.get(property.field), b.get(property.field));
						}
					});
				}
			}
			int skip = Math.min(number(query, "$skip", 0), result.size());
			int top = Math.min(number(query, "$top", Integer.MAX_VALUE), result.size() - skip);
			return result.subList(skip, skip + top);
		}

		private static int number(Map<String, String> query, String option, int absent) throws ODataException {
			try {
				// A negative $skip or $top is taken as 0 here, although OData version 2 allows
				// only non-negative integers for them.
				return query.get(option) == null ? absent : Math.max(0, Integer.parseInt(query.get(option)));
			} catch (NumberFormatException e) {
				throw badRequest("InvalidQuery", "Invalid value '" + query.get(option) + "' for " + option + ".");
			}
		}
	}

	private static class Reply {
		final int status;
		final String type;
		final String body;
		String location;

		Reply(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static class ODataException extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final String code;

		ODataException(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}
}
