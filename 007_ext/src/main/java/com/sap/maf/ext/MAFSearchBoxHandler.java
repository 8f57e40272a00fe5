/*
 * Lets the SearchBar element use the generic handling of built-in elements, passing only its type
 * name.
 */
package com.sap.maf.ext;

/**
 * Tag handler for the SearchBar UI element. It takes the same attributes and children (Event, P,
 * Format) as the other built-in elements; the element's type, "SearchBar", picks its creator.
 */
class MAFSearchBoxHandler extends MAFBuiltinUIElementHandler {

	public MAFSearchBoxHandler() {
		super("SearchBar");
	}
}
