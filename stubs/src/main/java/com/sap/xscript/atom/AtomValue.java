/*
 * Stand-in for the OData value library's AtomValue (an outside library that cannot be had
 * here): reads an entity from an Atom entry's m:properties (m:null, complex collections of
 * d:element).
 */
package com.sap.xscript.atom;

import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.xml.XmlElement;

public class AtomValue {

	private AtomValue() {
	}

	public static EntityValue getEntity(XmlElement entry, EntityType entityType, DataContext context) {
		XmlElement properties = entry.getChild("properties");
		if (properties == null && entry.getChild("content") != null) {
			properties = entry.getChild("content").getChild("properties");
		}
		if (properties == null) {
			throw new IllegalArgumentException("The entry has no m:properties");
		}
		EntityValue entity = new EntityValue(new DataType(DataType.ENTITY, entityType.getName()), entityType);
		read(properties, entityType.getPropertyList(), entity, context);
		return entity;
	}

	private static void read(XmlElement properties, PropertyInfoList list, ComplexValue target, DataContext context) {
		for (int i = 0; i < list.length(); i++) {
			PropertyInfo property = list.get(i);
			XmlElement element = properties.getChild(property.getName());
			if (element == null || "true".equals(element.getAttribute("null"))) {
				continue;
			}
			DataType type = property.getType();
			if (type.isComplexList()) {
				ComplexType itemType = context.getComplexType(type.getName());
				ComplexValueList items = new ComplexValueList(type);
				for (XmlElement item : element.getChildElements()) {
					ComplexValue value = new ComplexValue(new DataType(DataType.COMPLEX, itemType.getName()), itemType);
					read(item, itemType.getStructuralProperties(), value, context);
					items.add(value);
				}
				target.setValue(property, items);
			} else if (type.getCode() == DataType.COMPLEX) {
				ComplexType valueType = context.getComplexType(type.getName());
				ComplexValue value = new ComplexValue(type, valueType);
				read(element, valueType.getStructuralProperties(), value, context);
				target.setValue(property, value);
			} else {
				target.setValue(property, type.parseValue(element.getText()));
			}
		}
	}
}
