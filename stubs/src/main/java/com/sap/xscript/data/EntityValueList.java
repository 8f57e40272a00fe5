/*
 * Stand-in for the OData value library's EntityValueList (an outside library that cannot be had
 * here).
 */
package com.sap.xscript.data;

import java.util.ArrayList;
import java.util.List;

public class EntityValueList extends DataValue {

	private final List<EntityValue> items = new ArrayList<EntityValue>();

	public EntityValueList(DataType dataType) {
		super(dataType);
	}

	public void add(EntityValue item) {
		items.add(item);
	}

	public int length() {
		return items.size();
	}

	public EntityValue get(int index) {
		return items.get(index);
	}
}
