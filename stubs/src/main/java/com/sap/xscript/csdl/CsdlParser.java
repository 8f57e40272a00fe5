/*
 * Stand-in for the OData value library's CsdlParser (an outside library that cannot be had
 * here): reads an EDMX metadata document: its schemas' entity and complex types with their
 * properties (Type, Nullable, ReadOnly), and the entity sets of its containers.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

public class CsdlParser {

	/**
	 * The location argument is ignored here, and schema elements other than types, Property and
	 * EntitySet (navigation properties, keys, associations, functions) are skipped, though the
	 * library's parser reads them.
	 */
	public CsdlDocument parse(String text, String location) {
		CsdlDocument document = new CsdlDocument();
		document.versionCode = 200;
		List<XmlElement> schemas = new ArrayList<XmlElement>();
		collect(XmlDocument.parse(text).getRootElement(), document, schemas);
		List<String[]> sets = new ArrayList<String[]>();
		for (XmlElement schema : schemas) {
			String namespace = schema.getAttribute("Namespace");
			for (XmlElement child : schema.getChildElements()) {
				if (child.getLocalName().equals("ComplexType") || child.getLocalName().equals("EntityType")) {
					String name = namespace + "." + child.getAttribute("Name");
					ComplexType type = child.getLocalName().equals("EntityType") ? new EntityType(name) : new ComplexType(name);
					for (XmlElement property : child.getChildElements()) {
						if (property.getLocalName().equals("Property")) {
							type.getStructuralProperties().add(new PropertyInfo(property.getAttribute("Name"), dataType(property.getAttribute("Type")),
									!"false".equalsIgnoreCase(property.getAttribute("Nullable")), "true".equalsIgnoreCase(property.getAttribute("ReadOnly"))));
						}
					}
					if (type instanceof EntityType) {
						document.entityTypes.put(name, (EntityType) type);
					} else {
						document.complexTypes.put(name, type);
					}
				} else if (child.getLocalName().equals("EntityContainer")) {
					for (XmlElement set : child.getChildElements()) {
						if (set.getLocalName().equals("EntitySet")) {
							sets.add(new String[] { set.getAttribute("Name"), set.getAttribute("EntityType") });
						}
					}
				}
			}
		}
		for (String[] set : sets) {
			document.entitySets.put(set[0], new EntitySet(set[0], document.entityTypes.get(set[1])));
		}
		return document;
	}

	private static void collect(XmlElement element, CsdlDocument document, List<XmlElement> schemas) {
		if (element.getLocalName().equals("Schema")) {
			schemas.add(element);
			return;
		}
		String version = element.getAttribute("DataServiceVersion");
		if (version != null) {
			document.versionCode = (int) (Double.parseDouble(version) * 100);
		}
		for (XmlElement child : element.getChildElements()) {
			collect(child, document, schemas);
		}
	}

	private static DataType dataType(String typeName) {
		// Every Collection(...) becomes a complex list in this stub, even Collection(Edm.String),
		// which the library's parser types as a list of that primitive.
		if (typeName.startsWith("Collection(")) {
			return new DataType(DataType.COMPLEX_LIST, typeName);
		}
		if (!typeName.startsWith("Edm.")) {
			return new DataType(DataType.COMPLEX, typeName);
		}
		return DataType.forEdmName(typeName);
	}
}
