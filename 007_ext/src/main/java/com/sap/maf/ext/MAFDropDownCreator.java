/*
 * Builds the "dropdown" UI element, reusing a passed-in MAFSpinner or creating one. It fills the
 * spinner with a MAFDefaultChoicesAdapter sized from the configured width and height minus
 * paddings. On each selection the chosen adapter item is written into the targetAttribute of the
 * resolved targetBo, and the onSelect event runs when actions exist for it. A non-choices
 * configuration gets an empty LinearLayout instead.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFSpinner;

public class MAFDropDownCreator extends MAFUIElementCreator
{
	private final static String _MAF_LOGGER_TAG = "MAFExt.MAFDropDownCreator";

	/**
	 * Eagerly created shared instance, returned by instance(), so the creator keeps no per-view
	 * state.
	 */
	private static MAFDropDownCreator instance = new MAFDropDownCreator();

	public static MAFDropDownCreator instance()
	{
		return instance;
	}

	@Override
	public String[] getUIElementNames()
	{
		// The name is already lower case; the lookup key is "dropdown".
		return new String[] {"dropdown".toLowerCase() };
	}	


	@Override
	public View create( View view, String flavor, MAFUIElementConfiguration uiConfiguration, final MAFTileController tileController, final ViewGroup parentView,
		int availableWidth, int availableHeight, final MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory mafUIElementFactory)
	{

		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create",
			"view", "uiConfiguration", "tileController", "parentView", "availableWidth", "availableHeight", "tile", "dynamicValueResolver", "mafUIElementFactory");
		try
		{

			Context activity = tile.getActivityState().getActivity();
			// Any configuration that is not a MAFChoicesConfiguration yields an empty placeholder
			// layout, so the cast below cannot fail.
			if (!(uiConfiguration instanceof MAFChoicesConfiguration))
				return new LinearLayout(activity);

			// Create or reuse UI element
			final MAFSpinner dropDownView = view != null ? (MAFSpinner) view : MAFUIFactory.getInstance().getSpinner(activity);

			final MAFChoicesConfiguration uiElementConfiguration = (MAFChoicesConfiguration) uiConfiguration;

			// Provide screen density
			float density = activity.getResources().getDisplayMetrics().density;

			// Create UI Settings
			MAFUIElementCreator.UISettings uiSettings = new MAFUIElementCreator.UISettings(dropDownView, parentView, availableWidth, availableHeight, tile,
				uiElementConfiguration);

			// Set parameter based UI Settings
			uiSettings.setParameters(dynamicValueResolver);


			// Current paddings
			int oldLeftPadding = dropDownView.getPaddingLeft();
			// The spinner's current paddings act as fallbacks when the configuration sets no
			// padding of its own.
			int oldRightPadding = dropDownView.getPaddingRight();
			int oldTopPadding = dropDownView.getPaddingTop();
			int oldBottomPadding = dropDownView.getPaddingBottom();

			// Width and height
			int width = uiElementConfiguration.getWidth(availableWidth, density, ViewGroup.LayoutParams.MATCH_PARENT);
			// Width falls back to MATCH_PARENT and height to WRAP_CONTENT; both Android constants
			// are negative, which the adapter sizing below depends on.
			int height = uiElementConfiguration.getHeight(availableHeight, density, ViewGroup.LayoutParams.WRAP_CONTENT);

			// paddings
			int leftPadding = uiElementConfiguration.getLeftPadding(availableWidth, oldLeftPadding, density);
			int rightPadding = uiElementConfiguration.getRightPadding(availableWidth, oldRightPadding, density);
			int topPadding = uiElementConfiguration.getTopPadding(availableHeight, oldTopPadding, density);
			int bottomPadding = uiElementConfiguration.getBottomPadding(availableHeight, oldBottomPadding, density);

			// targetBo is resolved only when the parameter exists; otherwise it stays null and
			// selections write nothing back.
			final MAFGenericBO targetBo = uiElementConfiguration.getParameterMap().get( "targetBo" ) == null ? null : (MAFGenericBO) dynamicValueResolver.resolveValue(
				uiElementConfiguration.getParameterMap().get( "targetBo" ),
				tile);

			final String targetAttribute = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver,
				uiElementConfiguration.getParameterMap().get( "targetAttribute" ),
				tile);

			// A non-positive size means the available space is used. Example: width MATCH_PARENT
			// (-1), availableWidth 400, left and right padding 10 each give the adapter 400 - 10 -
			// 10 = 380.
			final MAFDefaultChoicesAdapter adapter = new MAFDefaultChoicesAdapter( uiElementConfiguration,
				(width > 0 ? width : availableWidth) - leftPadding - rightPadding,
				(height > 0 ? height : availableHeight) - topPadding - bottomPadding,
				dynamicValueResolver, tile, mafUIElementFactory);
			dropDownView.setAdapter(adapter);


			// Setting the listener replaces any listener left on a reused spinner, so each create
			// call wires in its own targetBo and adapter.
			dropDownView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> arg0, View uiElement, final int position, long arg3)
				{

					MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
					long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "MAFDefaultUIElementCreator.createList(...).new OnItemSelectedListener() {...}.onItemSelected(arg0, uiElement, position, arg3)");
					try
					{

						if (targetBo != null) {
							// The stored value is the adapter item at the selected position,
							// written under the resolved targetAttribute name.
							targetBo.setValue(targetAttribute, adapter.getItem(position));
						}
						// The event runs only when the configuration defines actions for onSelect,
						// so unconfigured dropdowns skip the event machinery.
						if (uiElementConfiguration.hasActionsForEvent( "onSelect" ) )
							tile.executeEvent(uiElementConfiguration, "onSelect", uiElement);

					}
					finally
					{
						mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});

			return dropDownView;
		}
		finally
		{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
}
