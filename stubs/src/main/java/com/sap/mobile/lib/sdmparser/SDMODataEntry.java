/*
 * Stand-in for the OData client library's entry (an outside library that cannot be had here): an
 * Atom entry's id, links and properties (nested for complex values), tied to a collection and the
 * schema that types its properties; written back as an Atom entry for POST and PUT bodies.
 */
package com.sap.mobile.lib.sdmparser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SDMODataEntry implements ISDMODataEntry {

	static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	static final String DATA_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices";
	static final String METADATA_NS = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";

	private String id;
	private String collectionId;
	private ISDMODataSchema schema;
	final List<ISDMODataLink> links = new ArrayList<ISDMODataLink>();
	final List<ISDMODataProperty> properties = new ArrayList<ISDMODataProperty>();
	/** Namespace URI to prefix, as the parsed document declared them. */
	final Map<String, String> prefixes = new LinkedHashMap<String, String>();

	public SDMODataEntry() {
		prefixes.put(DATA_NS, "d");
		prefixes.put(METADATA_NS, "m");
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void putId(String id) {
		this.id = id;
	}

	@Override
	public String getCollectionId() {
		return collectionId;
	}

	@Override
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	@Override
	public ISDMODataSchema getSchema() {
		return schema;
	}

	public void setSchema(ISDMODataSchema schema) {
		this.schema = schema;
	}

	/** The link with rel "self"; an empty one when the entry has none. */
	@Override
	public ISDMODataLink getSelfLink() {
		for (ISDMODataLink link : links) {
			if ("self".equals(link.getRel())) {
				return link;
			}
		}
		return new SDMODataLink("self", "");
	}

	@Override
	public List<ISDMODataLink> getLinks() {
		return links;
	}

	@Override
	public String getPrefixForUri(String namespaceUri) {
		return prefixes.get(namespaceUri);
	}

	/**
	 * Sets the value of the property the name addresses: a prefix ("d:Name") is dropped and "/"
	 * separates the steps into a complex property ("Address/City"). Missing properties are added,
	 * typed by the schema where it knows them.
	 */
	@Override
	public void putPropertyValue(String name, String value) {
		List<ISDMODataProperty> level = properties;
		List<ISDMODataProperty> models = modelProperties();
		SDMODataProperty property = null;
		for (String step : name.substring(name.indexOf(':') + 1).split("/")) {
			if (property != null) {
				property.complex = true;
			}
			property = SDMODataProperty.find(level, step);
			SDMODataProperty model = models == null ? null : SDMODataProperty.find(models, step);
			if (property == null) {
				property = model == null ? new SDMODataProperty(step) : model.copy();
				level.add(property);
			}
			level = property.children;
			models = model == null ? null : model.children;
		}
		property.value = value;
	}

	private List<ISDMODataProperty> modelProperties() {
		ISDMODataEntityType type = schema == null ? null : schema.getEntityTypeForCollection(collectionId);
		return type == null ? null : type.getProperties();
	}

	/** The value at the path of property names, or null when the entry has no such property. */
	@Override
	public String getPropertyValue(String... path) {
		List<ISDMODataProperty> level = properties;
		ISDMODataProperty property = null;
		for (String step : path) {
			property = SDMODataProperty.find(level, step);
			if (property == null) {
				return null;
			}
			level = property.getChildPropertiesData();
		}
		return property == null ? null : property.getValue();
	}

	@Override
	public List<ISDMODataProperty> getPropertiesDataWithAttribute(String attribute, String value) {
		List<ISDMODataProperty> result = new ArrayList<ISDMODataProperty>();
		for (ISDMODataProperty property : properties) {
			if (value.equals(property.getAttribute(attribute))) {
				result.add(property);
			}
		}
		return result;
	}

	@Override
	public String toXMLString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<entry xmlns=\"").append(ATOM_NS).append("\" xmlns:d=\"").append(DATA_NS)
				.append("\" xmlns:m=\"").append(METADATA_NS).append("\">");
		if (id != null) {
			xml.append("<id>").append(escape(id)).append("</id>");
		}
		xml.append("<title type=\"text\"/><updated>").append(format.format(new Date()))
				.append("</updated><author><name/></author><content type=\"application/xml\"><m:properties>");
		appendProperties(xml, properties);
		return xml.append("</m:properties></content></entry>").toString();
	}

	private static void appendProperties(StringBuilder xml, List<ISDMODataProperty> properties) {
		for (ISDMODataProperty property : properties) {
			xml.append("<d:").append(property.getName());
			if (property.getType() != null) {
				xml.append(" m:type=\"").append(escape(property.getType())).append('"');
			}
			if (property.isComplex()) {
				xml.append('>');
				appendProperties(xml, property.getChildPropertiesData());
			} else if (property.getValue() == null) {
				xml.append(" m:null=\"true\"/>");
				continue;
			} else {
				xml.append('>').append(escape(property.getValue()));
			}
			xml.append("</d:").append(property.getName()).append('>');
		}
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
