/*
 * Builds the "dropdownitem" UI element as a TextView, reusing a passed-in view or creating one for
 * the flavor. It resolves the "text" parameter, runs it through the configured formatter when the
 * text is non-empty, and sets the result with end ellipsizing. A configuration that is not a
 * MAFChoicesItemConfiguration gets an empty LinearLayout instead.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;

public class MAFDropDownItemCreator extends MAFUIElementCreator
{
	private final static String _MAF_LOGGER_TAG = "MAFExt.MAFDropDownItemCreator";

	private static MAFDropDownItemCreator instance = new MAFDropDownItemCreator();

	public static MAFDropDownItemCreator instance()
	{
		return instance;
	}

	@Override
	public String[] getUIElementNames()
	{
		return new String[] {"dropdownitem".toLowerCase() };
	}

	@Override
	public View create(View view, String flavor, MAFUIElementConfiguration uiConfiguration, MAFTileController tileController, ViewGroup parentView,
		int availableWidth, int availableHeight, MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory mafUIElementFactory)
	{
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create",
			"view", "uiConfiguration", "tileController", "parentView", "availableWidth", "availableHeight", "tile", "dynamicValueResolver", "mafUIElementFactory");
		try
		{
			Context activity = tile.getActivityState().getActivity();

			// This check keeps the cast below from failing and returns a placeholder layout
			// instead.
			if (!(uiConfiguration instanceof MAFChoicesItemConfiguration))
				return new LinearLayout(activity);

			// Create or reuse UI element
			TextView textView = view != null ? (TextView) view : MAFUIFactory.getInstance().getTextView(activity, flavor);

			final MAFChoicesItemConfiguration uiElementConfiguration = (MAFChoicesItemConfiguration) uiConfiguration;

			// Create UI Settings
			MAFUIElementCreator.UISettings uiSettings = new MAFUIElementCreator.UISettings(textView, parentView, availableWidth, availableHeight, tile,
				uiElementConfiguration);

			// Set parameter based UI Settings
			uiSettings.setParameters(dynamicValueResolver);


			// add Ellipsize function
			textView.setEllipsize(TextUtils.TruncateAt.END);

			// Resolves the "text" parameter through the dynamic value resolver; the result may be
			// null or empty.
			String text = MAFDynamicValueResolver.Util.resolveAsString(
				dynamicValueResolver,
				uiElementConfiguration.getParameterMap().get( "text" ),
				tile);

			MAFFormatConfiguration formatter = uiElementConfiguration.getFormatter();
			if( formatter != null )
			{
				// Only non-empty text is formatted; null or empty text skips formatting and logs a
				// warning instead.
				if( text != null && text.length() != 0 )
				{
					text = formatText( dynamicValueResolver, formatter, text, tile);
				}
				else 
				{
					// The warning tells apart a missing "text" parameter from one that resolved to
					// null or empty, and the latter reports the parameter's configuration line
					// number.
					MAFParameterConfiguration param = uiConfiguration.getParameter( "text" );
					if( param == null )
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Text parameter is missing in DropDownItem ui element.");
					else 
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Text resolved to 'null' or empty cannot be formatted. Defined at line ", Integer.toString(param.getLineNumber()) , " in configuration."); 
				}
			}

			// Text that was not formatted, including null, is still set on the view.
			textView.setText(text);

			return textView;

		}
		finally
		{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
}
