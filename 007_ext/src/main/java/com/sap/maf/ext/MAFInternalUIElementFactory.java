/*
 * Enum singleton registry that maps lowercase UI element names to their creator singletons. The
 * constructor registers a fixed set of creators, and getCreator finds one by lowercased name. It
 * returns null for names that no creator registered.
 */
package com.sap.maf.ext;

import java.util.HashMap;
import java.util.Map;

enum MAFInternalUIElementFactory
{
	instance;

	/**
	 * Keys are the lowercase names supplied by each creator.
	 */
	private final Map<String, MAFUIElementCreator> creators = new HashMap<String, MAFUIElementCreator>();

	private MAFInternalUIElementFactory()
	{
		this.addCreator(MAFButtonCreator.instance());
		this.addCreator(MAFCheckBoxCreator.instance());
		this.addCreator(MAFDropDownCreator.instance());
		this.addCreator(MAFDropDownItemCreator.instance());
		this.addCreator(MAFGroupButtonCreator.instance());
		this.addCreator(MAFImageCreator.instance());
		this.addCreator(MAFLinearContainerCreator.instance());
		this.addCreator(MAFListContainerCreator.instance());
		this.addCreator(MAFNumberPickerCreator.instance());
		this.addCreator(MAFRadioGroupCreator.instance());
		this.addCreator(MAFSearchBarCreator.instance());
		this.addCreator(MAFTextBoxCreator.instance());
		this.addCreator(MAFTextViewCreator.instance());
		this.addCreator(MAFToggleButtonCreator.instance());
	}

	private void addCreator(final MAFUIElementCreator creator)
	{
		// A creator may supply several names, and each becomes a key; if two creators share a
		// name, the one registered later wins.
		for (final String name : creator.getUIElementNames())
		{
			this.creators.put(name, creator);
		}
	}

	public MAFUIElementCreator getCreator(final String uiElementName)
	{
		// Lowercasing makes lookup case-insensitive, so "Image" and "IMAGE" find the same creator;
		// a null name throws NullPointerException.
		return this.creators.get(uiElementName.toLowerCase());
	}
}
