/*
 * Builds a MAFGroupButton view from a group button configuration, reusing a given view when there
 * is one. It makes one item per child button configuration, in order, and resolves each item's
 * text through the dynamic value resolver. Every item takes its enabled and visible values from
 * the group's own parameters. Entering and exiting are traced around the work, and the exit is
 * logged in a finally block.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFGroupButton;

import java.util.ArrayList;
import java.util.List;

public class MAFGroupButtonCreator extends MAFUIElementCreator {

	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFGroupButtonCreator";

	private static MAFGroupButtonCreator instance = new MAFGroupButtonCreator();

	public static MAFGroupButtonCreator instance() {
		return instance;
	}

	/**
	 * Returned in lower case, "groupbutton".
	 */
	public String[] getUIElementNames() {
		// return the element name of the type of UI Element configuration this creator can create
		return new String[] { "GroupButton".toLowerCase() };
	}

	public View create(View view, String flavor, MAFUIElementConfiguration uiConfiguration, MAFTileController tileController, ViewGroup parentView, int availableWidth, int availableHeight,
			MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory mafUIElementFactory) {

		final MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		// lId is -1 when tracing is off. logExiting in the finally block handles both cases.
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create", "view", "uiConfiguration", "tileController", "parentView", "availableWidth", "availableHeight",
				"tile", "dynamicValueResolver", "mafUIElementFactory");

		try {

			Context context = tile.getActivityState().getActivity();

			if (!(uiConfiguration instanceof MAFGroupButtonConfiguration)) {
				// A configuration of the wrong kind gives an empty layout instead of an exception.
				return new LinearLayout(context);
			}

			// A view that is passed in is reused and is cast to MAFGroupButton, so it must already
			// be one.
			MAFGroupButton groupButtonView = view != null ? ((MAFGroupButton) view) : MAFUIFactory.getInstance()
					.getGroupButton(context, flavor);

			MAFGroupButtonConfiguration uiElementConfiguration = (MAFGroupButtonConfiguration) uiConfiguration;

			UISettings uiSettings = new UISettings(groupButtonView,
					parentView, availableWidth, availableHeight, tile,
					uiElementConfiguration);
			uiSettings.setParameters(dynamicValueResolver);

			List<MAFButtonConfiguration> childElementConfigs = uiElementConfiguration.getButtons();
			List<MAFGroupButton.MAFGroupButtonItem> buttonList = new ArrayList<MAFGroupButton.MAFGroupButtonItem>();

			for (MAFButtonConfiguration childElementConfig : childElementConfigs) {

				MAFGroupButton.MAFGroupButtonItem groupButtonItem = groupButtonView.new MAFGroupButtonItem(context);

				if (groupButtonItem != null) {
					groupButtonItem.setText(MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, childElementConfig.getParameterMap().get("text"),
							tile));

					// set the enabled and visible to the group button
					groupButtonItem.setEnabled(!("false".equalsIgnoreCase(MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver,
							uiElementConfiguration.getParameterMap().get("enabled"),
							tile))));
					groupButtonItem.setVisibility(evaluateVisibility(dynamicValueResolver, uiElementConfiguration.getParameterMap().get("visible"), tile));
					// Click listeners come from the child's configuration, while enabled and
					// visible come from the group's parameters.
					setListeners(groupButtonItem, childElementConfig, tile);
					buttonList.add(groupButtonItem);
				}
			}

			groupButtonView.setButtons(buttonList);
			return groupButtonView;
		} finally {
			// Runs on every exit path, including the early LinearLayout return and any exception.
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
}
