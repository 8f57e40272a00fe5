/*
 * Stand-in for the OData value library's JsonValue (an outside library that cannot be had
 * here): reads an entity from a JSON object of the OData JSON formats (complex collections as an
 * array or as an object holding a "results" array).
 */
package com.sap.xscript.json;

import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;

public class JsonValue {

	private JsonValue() {
	}

	public static EntityValue getEntity(JsonObject object, EntityType entityType, DataContext context) {
		EntityValue entity = new EntityValue(new DataType(DataType.ENTITY, entityType.getName()), entityType);
		read(object, entityType.getPropertyList(), entity, context);
		return entity;
	}

	private static void read(JsonObject object, PropertyInfoList list, ComplexValue target, DataContext context) {
		for (int i = 0; i < list.length(); i++) {
			PropertyInfo property = list.get(i);
			Object raw = object.get(property.getName());
			if (raw == null) {
				continue;
			}
			DataType type = property.getType();
			if (type.isComplexList()) {
				JsonArray array = raw instanceof JsonObject ? ((JsonObject) raw).getArray("results") : (JsonArray) raw;
				ComplexType itemType = context.getComplexType(type.getName());
				ComplexValueList items = new ComplexValueList(type);
				for (int j = 0; array != null && j < array.length(); j++) {
					ComplexValue value = new ComplexValue(new DataType(DataType.COMPLEX, itemType.getName()), itemType);
					read((JsonObject) array.get(j), itemType.getStructuralProperties(), value, context);
					items.add(value);
				}
				target.setValue(property, items);
			} else if (type.getCode() == DataType.COMPLEX) {
				ComplexType valueType = context.getComplexType(type.getName());
				ComplexValue value = new ComplexValue(type, valueType);
				read((JsonObject) raw, valueType.getStructuralProperties(), value, context);
				target.setValue(property, value);
			} else {
				target.setValue(property, type.parseValue(raw));
			}
		}
	}
}
