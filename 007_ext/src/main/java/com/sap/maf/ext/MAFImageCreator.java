/*
 * Builds the Android view for an Image UI element. create turns a MAFImageConfiguration into a
 * MAFImageView: it applies the shared UI settings, sets the scale type, sets an image resolved
 * from the "imageSrc" parameter and attaches listeners. One static instance is shared through
 * instance() and is registered under the lowercased name "image". Every call to create is wrapped
 * in paired entering and exiting log entries.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.view.MAFImageView;

public class MAFImageCreator extends MAFUIElementCreator
{
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFImageCreator";

	/**
	 * Returns the static instance, which is created when the class is initialized.
	 */
	public static MAFImageCreator instance()
	{
		return instance;
	}

	@Override
	public String[] getUIElementNames()
	{
		// The name is lowercased because the factory lowercases every name before lookup.
		return new String[] { "Image".toLowerCase() };
	}

	@Override
	public View create(final View beforeView, final String flavor, final MAFUIElementConfiguration uiConfiguration, final MAFTileController tileController, final ViewGroup parentView,
			final int parentWidth, final int parentHeight, final MAFDefaultTile tile, final MAFDynamicValueResolver dynamicValueResolver, final MAFUIElementFactory mafUIElementFactory)
	{
		final MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		// The returned id ties this entry log to the exiting log written in the finally block.
		final long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG,"create", "view","uiConfiguration","tileController","parentView",
				"availableWidth","availableHeight","tile","dynamicValueResolver","mafUIElementFactory");
		try{
		// The tile's activity is used as the context for whichever view is built.
		final Context context = tile.getActivityState().getActivity();

		if ((uiConfiguration instanceof MAFImageConfiguration))
		{
			final MAFImageConfiguration uiElementConfiguration = (MAFImageConfiguration) uiConfiguration;

			final MAFImageView imageView = new MAFImageView(context);

			// Settings from the configuration, with dynamic values resolved, are applied before
			// the image-specific setup that follows.
			final UISettings uiSettings = new UISettings(imageView, parentView, parentWidth, parentHeight, tile, uiElementConfiguration);

			uiSettings.setParameters(dynamicValueResolver);

			final ImageView.ScaleType scaleType = uiElementConfiguration.getAndroidScaleType();

			// Adjusting view bounds lets the ImageView resize to keep the aspect ratio of its
			// drawable.
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(scaleType);

			// The image source is resolved per tile, so the same configuration can show different
			// images in different tiles.
			imageView.setImageDrawable(dynamicValueResolver.resolveImageSource(uiElementConfiguration.getParameterMap().get("imageSrc"), tile));

			setListeners(imageView, uiElementConfiguration, tile);

			return imageView;
		}

		// this is to prevent other illegal instances ...
		final LinearLayout that = new LinearLayout(context);
		return that;
		}finally{
			// Runs on both return paths and when an exception propagates, so every entering log is
			// matched.
			mafExtLogger.logExiting(_MAF_LOGGER_TAG,lId);
		}
	}

	// helper variables
	private static MAFImageCreator instance = new MAFImageCreator();
}
