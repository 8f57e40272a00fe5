/*
 * Builds the MAFNumberPicker view for "numberpicker" UI elements through one shared creator
 * instance. It reads the optional range_start and range_end parameters and passes each through the
 * dynamic value resolver before parsing it as an int. The picker's range is set only when the
 * parsed start is below the parsed end. A change listener forwards every value change to the tile
 * as an "onSelect" event, but only when the element's configuration defines actions for that
 * event.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.view.MAFNumberPicker;

/**
 * Creates the {@link MAFNumberPicker} {@link View}
 */
public class MAFNumberPickerCreator extends MAFUIElementCreator {
	
	/**
	 * The tag of the logger for the instances of this class.
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFNumberPickerCreator";
	
	private static MAFNumberPickerCreator instance = new MAFNumberPickerCreator();
	
	public static MAFNumberPickerCreator instance() {
		return instance;
	}

	@Override
	public String[] getUIElementNames() {
		return new String[] { "numberpicker".toLowerCase() };
	}

	@Override
	public View create(View view, String flavor,
			final MAFUIElementConfiguration uiElementConfiguration,
			MAFTileController tileController, ViewGroup parentView, int availableWidth,
			int availableHeight, final MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver,
			MAFUIElementFactory mafUIElementFactory) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create", "view", "uiConfiguration", "tileController", "parentView", "availableWidth", "availableHeight", "tile", "dynamicValueResolver", "mafUIElementFactory");
		try {
			Context context = tile.getActivityState().getActivity(); 
			final MAFNumberPicker numberPicker = new MAFNumberPicker(context);
			String interval_start = uiElementConfiguration.getParameterMap().get("range_start");
			String interval_end = uiElementConfiguration.getParameterMap().get("range_end");
			// Both bounds default to 0 when their parameter is absent. Given only range_end=10,
			// the range becomes 0..10. Given only range_start=5, end stays 0 and no range is set.
			int start = 0;
			int end = 0;
			if (interval_start != null)
				try { 
					// The raw value is resolved before parsing, so a dynamic expression becomes
					// its current value first. The error message quotes the raw, unresolved text.
					start = Integer.parseInt(MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, uiElementConfiguration.getParameterMap().get("range_start"), tile));
				} catch (NumberFormatException e) {
					throw new MAFException("Erroneous start value '"+interval_start+"' used for NumberPicker", e);
				}
			if (interval_end != null)
				try {
					end = Integer.parseInt(MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, uiElementConfiguration.getParameterMap().get("range_end"), tile));
				} catch (NumberFormatException e) {
					throw new MAFException("Erroneous end value '"+interval_end+"' used for NumberPicker", e);
				}
			// An equal or reversed pair, such as 10 and 5, leaves the picker with whatever range
			// it has by default.
			if (start < end)
				numberPicker.setRange(start, end);
			final MAFNumberPicker uiElement = numberPicker;
			numberPicker.setOnChangeListener(new MAFNumberPicker.OnChangedListener() {
				
				@Override
				public void onChanged(MAFNumberPicker picker, int oldVal, int newVal) {
					// The old and new values are not passed on. The picker itself goes to the tile
					// as the event source, so actions read the value from it.
					if (uiElementConfiguration.hasActionsForEvent("onSelect"))
						tile.executeEvent(uiElementConfiguration, "onSelect", uiElement);
				}
			});
			return numberPicker;
		} finally {
			// Runs on both normal return and a thrown MAFException, so every logged entry gets a
			// matching exit.
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

}
