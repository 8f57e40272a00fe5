/*
 * Configuration of a list section: its list items, an optional header and footer bar, an optional
 * autoGroupBy value, and a flag recording whether any item is bound to a feed. write serializes
 * autoGroupBy first, then the items with their class names, then the header and footer. Each
 * optional part sits behind a 1 or 0 character. read consumes the same order and rebuilds items
 * through addListItem. postParse and getUIElement walk the items and both bars.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFListSectionConfiguration implements MAFConfigurationInterface {

	private List<MAFListItemConfiguration> listItems = new ArrayList<MAFListItemConfiguration>();
	private MAFListBarConfiguration listSectionHeader;
	private MAFListBarConfiguration listSectionFooter;
	private String autoGroupBy;	
	/**
	 * Not serialized. addListItem derives it, so it turns true once any item with a binding
	 * reference is added and never returns to false.
	 */
	private boolean hasFeed = false;
	
	public MAFListBarConfiguration getListSectionFooter() {
		return listSectionFooter;
	}

	public void setListSectionFooter(MAFListBarConfiguration listSectionFooter) {
		this.listSectionFooter = listSectionFooter;
	}

	public MAFListBarConfiguration getListSectionHeader() {
		return listSectionHeader;
	}

	public void setListSectionHeader(MAFListBarConfiguration listSectionHeader) {
		this.listSectionHeader = listSectionHeader;
	}

	public void addListItem(MAFListItemConfiguration listItem) {
		listItems.add(listItem);
		if (listItem.getBindingRef() != null) {
			hasFeed = true;
		}
	}
	
	public List<MAFListItemConfiguration> getListItems() {
		return listItems;
	}
	
	public void setAutoGroupBy(String autoGroupBy) {
		this.autoGroupBy = autoGroupBy;
	}
	
	public String getAutoGroupBy() {
		return autoGroupBy;
	}
	
	public boolean hasFeed() {
		return hasFeed;
	}
	
	@Override
	public void write(BufferedWriter writer) throws IOException {
		// A 1 or 0 character tells read whether an autoGroupBy line follows.
		if (autoGroupBy != null) {
			writer.write(1);
			writer.write(autoGroupBy);
			writer.newLine();
		} else {
			writer.write(0);
		}
		// The count is a single character, which read takes back with reader.read().
		writer.write(listItems.size());
		for (MAFListItemConfiguration listItem : listItems) {
			// The class name precedes each item's data so read can recreate the same subtype by
			// reflection.
			writer.write(listItem.getClass().getName());
			writer.newLine();
			listItem.write(writer);
		}
		if (null != listSectionHeader) {
			writer.write(1);
			writer.write(listSectionHeader.getClass().getName());
			writer.newLine();
			listSectionHeader.write(writer);
		} else {
			writer.write(0);
		}
		if (null != listSectionFooter) {
			writer.write(1);
			writer.write(listSectionFooter.getClass().getName());
			writer.newLine();
			listSectionFooter.write(writer);
		} else {
			writer.write(0);
		}
	}
	
	@Override
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		int exist = reader.read();
		if (exist != 0) {
			autoGroupBy = reader.readLine();
		}
		int listItemCount = reader.read();
		for (int i = 0; i < listItemCount; i++) {
			String className = reader.readLine();
			MAFListItemConfiguration listItem = (MAFListItemConfiguration)Class.forName(className).newInstance();
			listItem.read(reader);
			// Going through addListItem rather than the list directly recomputes hasFeed for the
			// items read back.
			addListItem(listItem);
		}
		exist = reader.read();
		if (exist != 0) {
			// The header's class name was written before its data, so the same bar subtype is
			// restored.
			String className = reader.readLine();
			MAFListBarConfiguration listSectionHeader = (MAFListBarConfiguration)Class.forName(className).newInstance();
			listSectionHeader.read(reader);
			this.listSectionHeader = listSectionHeader;
		}
		exist = reader.read();
		if (exist != 0) {
			String className = reader.readLine();
			MAFListBarConfiguration listSectionFooter = (MAFListBarConfiguration)Class.forName(className).newInstance();
			listSectionFooter.read(reader);
			this.listSectionFooter = listSectionFooter;
		}
	}	
	
	@Override
	public void postParse(MAFConfiguration configuration) {
		// Items are post-parsed before the header and footer; absent bars are skipped.
		Util.postParseOnChildren(configuration, listItems);
		if (null != listSectionHeader) {
			listSectionHeader.postParse(configuration);
		}
		if (null != listSectionFooter) {
			listSectionFooter.postParse(configuration);
		}		
	}
		
	public MAFUIElementConfiguration getUIElement(String uiElementId) {
		MAFUIElementConfiguration resultConfig = null;
		// Search order is the items in list order, then the footer, then the header. The first
		// non-null result wins, and null means no match.
		for (MAFListItemConfiguration listItem : getListItems()) {
			resultConfig = listItem.getUIElement(uiElementId);
			if (null != resultConfig) {
				return resultConfig;
			}
		}
		MAFListBarConfiguration barConfig = getListSectionFooter();
		if (null != barConfig) {
			resultConfig = barConfig.getUIElement(uiElementId);
			if (null != resultConfig) {
				return resultConfig;
			}
		}
		barConfig = getListSectionHeader();
		if (null != barConfig) {
			resultConfig = barConfig.getUIElement(uiElementId);
			if (null != resultConfig) {
				return resultConfig;
			}
		}
		
		return null;
	}

}
