/*
 * Holds a parsed list container: its binding references, its list sections and an optional name,
 * on top of the container settings kept by the superclass. write and read are a matched pair. Each
 * handles the superclass data first, then each child list prefixed by its size, then the name, so
 * both must keep the same order. postParse hands the finished configuration to every child, and
 * getUIElement searches this element and then its sections.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFListContainerConfiguration extends MAFContainerConfiguration {

	private List<MAFBindingRefConfiguration> bindingRefs = new ArrayList<MAFBindingRefConfiguration>();
	private List<MAFListSectionConfiguration> listSections = new ArrayList<MAFListSectionConfiguration>();
	private String name;
	
	public MAFListContainerConfiguration() {
		
	}
	
	/**
	 * The handler passes "ListContainer" here; the no-argument constructor leaves name null, which
	 * write records as absent.
	 */
	public MAFListContainerConfiguration(String name) {
		this.name = name;
	}

	public void addBidningRef(MAFBindingRefConfiguration bindingRef) {
		bindingRefs.add(bindingRef);
	}
	
	@Override
	public List<MAFBindingRefConfiguration> getBindingRefs() {
		return this.bindingRefs;
	}

	public void addListSection(MAFListSectionConfiguration listSection) {
		listSections.add(listSection);
	}
	
	public List<MAFListSectionConfiguration> getListSections() {
		return this.listSections;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void write(BufferedWriter writer) throws IOException {
		super.write(writer);
		// BufferedWriter.write(int) emits a single character, so each count takes one character
		// and read gets it back with reader.read().
		writer.write(bindingRefs.size());
		for (MAFBindingRefConfiguration bindingRef : bindingRefs) {
			// The concrete class name goes on its own line ahead of the child's data, so read can
			// create the same subtype by reflection.
			writer.write(bindingRef.getClass().getName());
			writer.newLine();
			bindingRef.write(writer);
		}
		writer.write(listSections.size());
		for (MAFListSectionConfiguration listSection : listSections) {
			writer.write(listSection.getClass().getName());
			writer.newLine();
			listSection.write(writer);
		}
		// A 1 or 0 flag character tells read whether a name line follows.
		if (null != name) {
			writer.write(1);
			writer.write(name);
			writer.newLine();
		} else {
			writer.write(0);
		}
	}
	
	@Override
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		super.read(reader);
		int bindingRefCount = reader.read();
		for (int i = 0; i < bindingRefCount; i++) {
			String className = reader.readLine();
			MAFBindingRefConfiguration bindingRef = (MAFBindingRefConfiguration)Class.forName(className).newInstance();
			bindingRef.read(reader);
			bindingRefs.add(bindingRef);
		}
		int listSectionCount = reader.read();
		for (int i = 0; i < listSectionCount; i++) {
			String className = reader.readLine();
			MAFListSectionConfiguration listSection = (MAFListSectionConfiguration)Class.forName(className).newInstance();
			listSection.read(reader);
			listSections.add(listSection);
		}
		int exist = reader.read();
		if (0 != exist) {
			name = reader.readLine();
		}
	}
	
	@Override
	public void postParse(MAFConfiguration configuration) {
		super.postParse(configuration);
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, bindingRefs);
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, listSections);
	}
	
	@Override
	public MAFUIElementConfiguration getUIElement(String uiElementId) {
		// The uiElementId parameter is matched ignoring case. A missing parameter gives null,
		// which never matches, so the search moves on to the sections. uiElementId itself must not
		// be null.
		if (uiElementId.equalsIgnoreCase(this.getParameterMap().get("uiElementId"))) {
			return this;
		}
		// Sections are searched in list order and the first non-null match wins; null means no
		// element with that id exists under this container.
		for (MAFListSectionConfiguration listSection : getListSections()) {
			MAFUIElementConfiguration resulConfig = listSection.getUIElement(uiElementId);
			if (null != resulConfig) {
				return resulConfig;
			}
		}			
		
		return null;
	}
	
}
