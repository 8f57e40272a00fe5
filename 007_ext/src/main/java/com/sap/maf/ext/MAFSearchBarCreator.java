/*
 * Builds the search box view for a SearchBar element of a tile and ties its searches to the
 * element's configured events. create reuses the view it is given or makes a new one, then applies
 * the common settings through UISettings. It sets the text and hint from the resolved parameters
 * and registers a listener that passes each search to the tile as the "onSearch" event. The
 * element's other listeners are attached last.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.listener.MAFOnSearchListener;
import com.sap.maf.uicontrols.view.MAFSearchBox;

/**
 * SearchBar Creator
 * 
 * Configuration example: {@code<UIElement type="SearchBar"><P pid="hint" value="Search"/>
 * <Event eventId="onSearch">...</Event></UIElement>}. The search text is read with
 * {@code $_value.<uiElementId>}.
 */
public class MAFSearchBarCreator extends MAFUIElementCreator {
	/**
	 * Logger tag of the class
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFSearchBarCreator";

	/**
	 * Singleton instance of the class
	 */
	private static MAFSearchBarCreator instance = new MAFSearchBarCreator();

	/**
	 * get instance of the class
	 * 
	 * @return instance of the class
	 */
	public static MAFSearchBarCreator instance() {
		// One shared creator with no instance state; everything create needs comes in through its
		// parameters.
		return instance;
	}

	@Override
	public String[] getUIElementNames() {
		// Lowercased here, so the name reported is "searchbar".
		return new String[] { "SearchBar".toLowerCase() };
	}

	/**
	 * Builds or reuses a search box, fills it from the "text" and "hint" parameters and runs the
	 * element's "onSearch" event when the user starts a search.
	 */
	@Override
	public View create(View view, String flavor, final MAFUIElementConfiguration uiElementConfiguration, MAFTileController tileController, ViewGroup parentView, int availableWidth, int availableHeight, final MAFDefaultTile tile, final MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory mafUIElementFactory) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create", "view", "uiElementConfiguration", "tileController", "parentView", "availableWidth", "availableHeight", "tile", "dynamicValueResolver", "mafUIElementFactory");
		try {
			// The tile's activity is the Context of a newly built search box.
			Context context = tile.getActivityState().getActivity();
			// A view passed in is cast without a check, so it must be a MAFSearchBox; null makes a
			// fresh one.
			final MAFSearchBox searchBox = (view != null) ? (MAFSearchBox) view : new MAFSearchBox(context);

			// The common layout and parameters are applied before the element-specific text and
			// hint below.
			UISettings uiSettings = new UISettings(searchBox, parentView, availableWidth, availableHeight, tile, uiElementConfiguration);
			uiSettings.setParameters(dynamicValueResolver);

			// A missing "text" parameter gives null from the map. Only a non-null resolved value
			// is set, so otherwise a reused box keeps its earlier text.
			String text = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, uiElementConfiguration.getParameterMap().get("text"), tile);
			if (null != text)
				searchBox.setText(text);
			// The hint follows the same rule as the text: it changes only when the resolved value
			// is non-null.
			String hint = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, uiElementConfiguration.getParameterMap().get("hint"), tile);
			if (null != hint)
				searchBox.setHint(hint);

			searchBox.setOnSearchListener(new MAFOnSearchListener() {
				public void onSearch(MAFSearchBox searchBox) {
					// Each search gets its own log id, so this entering/exiting pair is recorded
					// apart from create's, long after create has returned.
					long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "create(...).new MAFOnSearchListener() {...}.onSearch", "searchBox");
					try {
						// The box itself is the event's source element.
						tile.executeEvent(uiElementConfiguration, "onSearch", searchBox);
					} finally {
						MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
					}
				}
			});

			// The element's remaining configured events are attached after the search listener.
			setListeners(searchBox, uiElementConfiguration, tile);

			return searchBox;
		} finally {
			// In finally, so the log pair closes even when the cast or a resolve throws.
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
}
