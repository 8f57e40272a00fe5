/*
 * Stand-in for the OData client library's parser (an outside library that cannot be had here).
 * Reads, with Android's XmlPullParser, an Atom service document, an EDMX $metadata document
 * (entity sets, entity and complex types, property attributes such as the creatable, updatable and
 * DefaultValue annotations), Atom feeds and entries, and OData error documents.
 */
package com.sap.mobile.lib.sdmparser;

import android.util.Xml;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SDMParser implements ISDMParser {

	private static final String TAG = "SDMParser";

	private final SDMLogger logger;

	public SDMParser(SDMPreferences preferences, SDMLogger logger) {
		this.logger = logger;
	}

	@Override
	public ISDMODataServiceDocument parseSDMODataServiceDocumentXML(String xml) throws XmlPullParserException, IOException {
		return parseServiceDocument(open(new StringReader(xml)));
	}

	@Override
	public ISDMODataServiceDocument parseSDMODataServiceDocumentXML(InputStream in) throws XmlPullParserException, IOException {
		return parseServiceDocument(open(in));
	}

	@Override
	public ISDMODataSchema parseSDMODataSchemaXML(String xml, ISDMODataServiceDocument serviceDocument)
			throws XmlPullParserException, IOException {
		return parseSchema(open(new StringReader(xml)));
	}

	@Override
	public ISDMODataSchema parseSDMODataSchemaXML(InputStream in, ISDMODataServiceDocument serviceDocument)
			throws XmlPullParserException, IOException {
		return parseSchema(open(in));
	}

	@Override
	public List<ISDMODataEntry> parseSDMODataEntriesXML(String xml, String collectionId, ISDMODataSchema schema)
			throws XmlPullParserException, IOException {
		return parseEntries(open(new StringReader(xml)), collectionId, schema);
	}

	@Override
	public List<ISDMODataEntry> parseSDMODataEntriesXML(InputStream in, String collectionId, ISDMODataSchema schema)
			throws XmlPullParserException, IOException {
		return parseEntries(open(in), collectionId, schema);
	}

	@Override
	public ISDMODataError parseSDMODataErrorXML(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = open(new StringReader(xml));
		expectRoot(parser, "error");
		ODataError error = new ODataError();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != 2) {
				continue;
			}
			if ("code".equals(parser.getName())) {
				error.code = parser.nextText();
			} else if ("message".equals(parser.getName())) {
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					if ("lang".equals(parser.getAttributeName(i))) {
						error.lang = parser.getAttributeValue(i);
					}
				}
				error.message = parser.nextText();
			}
		}
		return error;
	}

	private static XmlPullParser open(Reader reader) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(reader);
		return parser;
	}

	private static XmlPullParser open(InputStream in) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		return parser;
	}

	private static void expectRoot(XmlPullParser parser, String... names) throws XmlPullParserException, IOException {
		parser.nextTag();
		for (String name : names) {
			if (name.equals(parser.getName())) {
				return;
			}
		}
		throw new XmlPullParserException("Unexpected document element <" + parser.getName() + ">", parser, null);
	}

	private ISDMODataServiceDocument parseServiceDocument(XmlPullParser parser) throws XmlPullParserException, IOException {
		expectRoot(parser, "service");
		ServiceDocument document = new ServiceDocument();
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "collection".equals(parser.getName())) {
				document.collections.add(new Collection(parser.getAttributeValue(null, "href")));
			}
		}
		logger.d(TAG, "service document with " + document.collections.size() + " collections");
		return document;
	}

	private ISDMODataSchema parseSchema(XmlPullParser parser) throws XmlPullParserException, IOException {
		expectRoot(parser, "Edmx");
		Schema schema = new Schema();
		Map<String, List<ISDMODataProperty>> complexTypes = new HashMap<String, List<ISDMODataProperty>>();
		String namespace = null;
		List<ISDMODataProperty> current = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().endsWith("Type")) {
				current = null;
			}
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String element = parser.getName();
			String name = parser.getAttributeValue(null, "Name");
			if ("Schema".equals(element)) {
				namespace = parser.getAttributeValue(null, "Namespace");
			} else if ("EntityType".equals(element)) {
				EntityType type = new EntityType();
				schema.types.put(namespace + "." + name, type);
				current = type.properties;
			} else if ("ComplexType".equals(element)) {
				current = new ArrayList<ISDMODataProperty>();
				complexTypes.put(namespace + "." + name, current);
			} else if ("Property".equals(element) && current != null) {
				SDMODataProperty property = new SDMODataProperty(name);
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					property.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				current.add(property);
			} else if ("EntitySet".equals(element)) {
				schema.typeBySet.put(name, parser.getAttributeValue(null, "EntityType"));
			}
		}
		for (EntityType type : schema.types.values()) {
			resolveComplex(type.properties, complexTypes);
		}
		return schema;
	}

	/** Gives each property of a complex type copies of that type's properties as children. */
	private static void resolveComplex(List<ISDMODataProperty> properties, Map<String, List<ISDMODataProperty>> complexTypes) {
		for (ISDMODataProperty property : properties) {
			List<ISDMODataProperty> members = complexTypes.get(property.getType());
			if (members != null) {
				SDMODataProperty complex = (SDMODataProperty) property;
				complex.complex = true;
				for (ISDMODataProperty member : members) {
					complex.children.add(((SDMODataProperty) member).copy());
				}
				resolveComplex(complex.children, complexTypes);
			}
		}
	}

	private List<ISDMODataEntry> parseEntries(XmlPullParser parser, String collectionId, ISDMODataSchema schema)
			throws XmlPullParserException, IOException {
		expectRoot(parser, "feed", "entry");
		Map<String, String> prefixes = new HashMap<String, String>();
		for (int i = 0; i < parser.getNamespaceCount(1); i++) {
			if (parser.getNamespacePrefix(i) != null) {
				prefixes.put(parser.getNamespaceUri(i), parser.getNamespacePrefix(i));
			}
		}
		List<ISDMODataEntry> entries = new ArrayList<ISDMODataEntry>();
		do {
			if (parser.getEventType() == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
				SDMODataEntry entry = new SDMODataEntry();
				entry.prefixes.putAll(prefixes);
				entry.setCollectionId(collectionId);
				entry.setSchema(schema);
				parseEntry(parser, entry, schema);
				entries.add(entry);
			}
		} while (parser.next() != XmlPullParser.END_DOCUMENT);
		logger.d(TAG, collectionId + ": " + entries.size() + " entries");
		return entries;
	}

	/** Reads the entry element the parser stands on, up to its end tag. */
	private static void parseEntry(XmlPullParser parser, SDMODataEntry entry, ISDMODataSchema schema)
			throws XmlPullParserException, IOException {
		int depth = parser.getDepth();
		ISDMODataEntityType type = schema == null ? null : schema.getEntityTypeForCollection(entry.getCollectionId());
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (parser.getDepth() == depth + 1 && "id".equals(name)) {
				entry.putId(parser.nextText());
			} else if (parser.getDepth() == depth + 1 && "link".equals(name)) {
				entry.links.add(new SDMODataLink(parser.getAttributeValue(null, "rel"), parser.getAttributeValue(null, "href")));
			} else if (parser.getDepth() == depth + 1 && "category".equals(name) && schema instanceof Schema) {
				EntityType typed = ((Schema) schema).types.get(parser.getAttributeValue(null, "term"));
				type = typed == null ? type : typed;
			} else if (parser.getDepth() <= depth + 2 && "properties".equals(name)
					&& SDMODataEntry.METADATA_NS.equals(parser.getNamespace())) {
				List<ISDMODataProperty> models = type == null ? null : type.getProperties();
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					entry.properties.add(parseProperty(parser, models));
				}
			}
		}
	}

	/** Reads the property element the parser stands on; child elements make it complex. */
	private static SDMODataProperty parseProperty(XmlPullParser parser, List<ISDMODataProperty> models)
			throws XmlPullParserException, IOException {
		SDMODataProperty model = models == null ? null : SDMODataProperty.find(models, parser.getName());
		SDMODataProperty property = model == null ? new SDMODataProperty(parser.getName()) : model.copy();
		String type = parser.getAttributeValue(SDMODataEntry.METADATA_NS, "type");
		if (type != null) {
			property.attributes.put("Type", type);
		}
		boolean isNull = "true".equals(parser.getAttributeValue(SDMODataEntry.METADATA_NS, "null"));
		StringBuilder text = new StringBuilder();
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				property.complex = true;
				property.children.add(parseProperty(parser, model == null ? null : model.children));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		property.value = isNull || property.complex ? null : text.toString();
		return property;
	}

	private static class ServiceDocument implements ISDMODataServiceDocument {
		final List<ISDMODataCollection> collections = new ArrayList<ISDMODataCollection>();

		@Override
		public List<ISDMODataCollection> getAllCollections() {
			return collections;
		}
	}

	private static class Collection implements ISDMODataCollection {
		private final String id;

		Collection(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}
	}

	private static class Schema implements ISDMODataSchema {
		/** Entity types by namespace-qualified name. */
		final Map<String, EntityType> types = new HashMap<String, EntityType>();
		/** Qualified entity type name by entity set name. */
		final Map<String, String> typeBySet = new HashMap<String, String>();

		@Override
		public ISDMODataEntityType getEntityTypeForCollection(String collectionId) {
			return types.get(typeBySet.get(collectionId));
		}
	}

	private static class EntityType implements ISDMODataEntityType {
		final List<ISDMODataProperty> properties = new ArrayList<ISDMODataProperty>();

		@Override
		public List<ISDMODataProperty> getProperties() {
			return properties;
		}
	}

	private static class ODataError implements ISDMODataError {
		String message;
		String code;
		String lang;

		@Override
		public String getMessage() {
			return message;
		}

		@Override
		public String getErrorCode() {
			return code;
		}

		@Override
		public String getLang() {
			return lang;
		}
	}
}
