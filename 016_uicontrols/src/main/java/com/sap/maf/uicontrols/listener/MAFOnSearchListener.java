/*
 * Callback for the search action of a MAFSearchBox; it receives the box in which the search
 * started.
 */
package com.sap.maf.uicontrols.listener;

import com.sap.maf.uicontrols.view.MAFSearchBox;

/**
 * Called when the user starts a search in a MAFSearchBox: the search key of the keyboard or a tap on the
 * search icon.
 */
public interface MAFOnSearchListener {

	void onSearch(MAFSearchBox searchBox);
}
