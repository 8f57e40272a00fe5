/*
 * Builds an Android RadioGroup for the "radiogroup" UI element. It sizes a choices adapter from
 * the element's configuration and the space offered, adds one radio button per adapter item, and
 * sends each selection to the tile's "onSelect" actions. Entry and exit of create are logged as a
 * pair, with the exit in a finally block so it also runs on early returns and exceptions.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFRadioButton;

public class MAFRadioGroupCreator extends MAFUIElementCreator {
	static private MAFRadioGroupCreator instance= new MAFRadioGroupCreator();   
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFRadioGroupCreator"; // Used for error logging inside this class
	
	public static MAFRadioGroupCreator instance() {
		return instance;
	}

	public String[] getUIElementNames() {
		return new String[] { "radiogroup".toLowerCase() };
	}

	public View create(View view, String flavor, MAFUIElementConfiguration uiConfiguration,
			MAFTileController tileController, ViewGroup parentView, int availableWidth, int availableHeight,
			MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver,
			MAFUIElementFactory mafUIElementFactory) {
	    //Logging the entering into the method. 
	    MAFExtensibilityLogger mafExtLogger= MAFExtensibilityLogger.getInstance();
	    long lId= mafExtLogger.logEntering(_MAF_LOGGER_TAG,"create","view", "uiConfiguration", "tileController", "parentView", "availableWidth", "availableHeight", "tile", "dynamicValueResolver", "mafUIElementFactory");
	    try {
			Context context = tile.getActivityState().getActivity();
			// A configuration that is not a choices configuration yields an empty LinearLayout, so
			// the caller still gets a view.
			if (!(uiConfiguration instanceof MAFChoicesConfiguration))
				return new LinearLayout(context);

			final MAFChoicesConfiguration uiElementConfiguration = (MAFChoicesConfiguration) uiConfiguration;

			RadioGroup radioGroupView = new RadioGroup(context);

			float scaleFactor = context.getResources().getDisplayMetrics().density;
			UISettings uiSettings = new UISettings(radioGroupView, parentView, availableWidth, availableHeight, tile, uiElementConfiguration);
			uiSettings.setParameters(dynamicValueResolver);

			// The last argument is the fallback when no size is configured; -1 and -2 are the
			// values of MATCH_PARENT and WRAP_CONTENT.
			int width = uiElementConfiguration.getWidth(availableWidth, scaleFactor, -1);
			int height = uiElementConfiguration.getHeight(availableHeight, scaleFactor, -2);

			int leftPadding = uiElementConfiguration.getLeftPadding(availableWidth, radioGroupView.getPaddingLeft(), scaleFactor);
			int rightPadding = uiElementConfiguration.getRightPadding(availableWidth, radioGroupView.getPaddingRight(), scaleFactor);
			int topPadding = uiElementConfiguration.getTopPadding(availableHeight, radioGroupView.getPaddingTop(), scaleFactor);
			int bottomPadding = uiElementConfiguration.getBottomPadding(availableHeight, radioGroupView.getPaddingBottom(), scaleFactor);

			// A positive configured size is used as is, otherwise the whole available space, then
			// both paddings come off. For example, width -1, availableWidth 400 and 10px padding
			// on each side give 380.
			MAFDefaultChoicesAdapter adapter = new MAFDefaultChoicesAdapter(
					uiElementConfiguration, (width > 0 ? width : availableWidth) - leftPadding - rightPadding, 
							(height > 0 ? height : availableHeight) - topPadding - bottomPadding, dynamicValueResolver, tile, mafUIElementFactory);

			// One button per adapter item, labelled with its text, in adapter order.
			for (int i = 0; i < adapter.getCount(); i++) {
												
				MAFRadioButton radioButtonView = MAFUIFactory.getInstance().getRadioButton(context);
				radioButtonView.setText(adapter.getItem(i));
				radioGroupView.addView(radioButtonView);
			}

			radioGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// A cleared selection or an unchecked button stops here, so onSelect runs only
					// for a real selection.
					RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
					if (checkedRadioButton == null || !checkedRadioButton.isChecked())
						return;

					// The checked button is passed along as the event source.
					if (uiElementConfiguration.hasActionsForEvent("onSelect"))
						tile.executeEvent(uiElementConfiguration, "onSelect", checkedRadioButton);
				}
			});

			return radioGroupView;
	    }
	    finally {
	    	mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
	    } 
	}

}
