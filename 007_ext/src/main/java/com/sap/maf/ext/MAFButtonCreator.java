/*
 * Builds the Android view for button and spinnerbutton elements from a MAFButtonConfiguration: it
 * reuses a passed-in view or creates one, applies layout settings and listeners, then sets the
 * resolved and optionally formatted text. A single shared instance is exposed through instance(),
 * and entry and exit are logged around each create call.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFButton;
import com.sap.maf.uicontrols.view.MAFSpinnerButton;

/**
 *
 *UI element creator for the button, spinnerbutton ui element
 */
public class MAFButtonCreator extends MAFUIElementCreator{

	private final static String _MAF_LOGGER_TAG = "MAFExt.MAFButtonCreator";
	private static MAFButtonCreator instance = new MAFButtonCreator();

	public static MAFButtonCreator instance()
	{
		return instance;
	}

	@Override
	public String[] getUIElementNames()
	{
		// The names are lowercased, giving "button" and "spinnerbutton".
		return new String[] { "Button".toLowerCase(),
				"spinnerbutton".toLowerCase() };
	}

/* (non-Javadoc)
 * @see com.sap.maf.ext.MAFUIElementCreator#create
 */
	@Override
	public View create(View view, String flavor, MAFUIElementConfiguration uiConfiguration,
			MAFTileController tileController, ViewGroup parentView, int availableWidth,
			int availableHeight, MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory mafUIElementFactory) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create",
						"view",
						"uiConfiguration",
						"tileController",
						"parentView",
						"availableWidth",
						"availableHeight",
						"tile",
						"dynamicValueResolver",
						"mafUIElementFactory");
		try
		{
			Context context = tile.getActivityState().getActivity();
			// A configuration of any other type yields an empty LinearLayout instead of a button.
			if (!(uiConfiguration instanceof MAFButtonConfiguration))
			{
				return new LinearLayout(context);
			}
			MAFButtonConfiguration uiElementConfiguration = (MAFButtonConfiguration)uiConfiguration;
			View elementView;
			int size = uiElementConfiguration.getMAFButtonSize();
			// The element name is compared ignoring case: "Button" or "button" gives a MAFButton
			// sized by getMAFButtonSize, every other name a MAFSpinnerButton. A passed-in view is
			// reused and must be of the matching class, or the cast throws ClassCastException.
			if("Button".equalsIgnoreCase(getUIElementName(uiElementConfiguration))){
			// create the button view
			elementView = view != null ? (MAFButton) view
					: MAFUIFactory.getInstance().getButton(context, size, flavor);
			}
			else{
				elementView = view != null ? (MAFSpinnerButton) view
						: new MAFSpinnerButton(context, flavor);
			}
			UISettings uiSettings = new UISettings(elementView, parentView, availableWidth, availableHeight, tile,uiElementConfiguration);
			uiSettings.setParameters(dynamicValueResolver);

			setListeners(elementView, uiElementConfiguration, tile);

			((Button)elementView).setEllipsize(TextUtils.TruncateAt.END);
			String text = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver,
					uiElementConfiguration.getParameterMap().get("text"), tile);
			MAFFormatConfiguration formatter = uiElementConfiguration.getFormatter();
			if (null != formatter)
			{
				// A formatter is applied only to non-empty text; otherwise a warning names either
				// the missing parameter or the line where it was defined, and the text stays as
				// resolved.
				if (null == text || text.length() == 0)
				{
					MAFParameterConfiguration param = uiConfiguration.getParameter("text");
					if (null == param)
					{
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG,
								"Text parameter is missing in Button ui element.");
					}
					else
					{
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG,
								"Text resolved to 'null' or empty cannot be formatted. " +
								"Defined at line ", Integer.toString(param.getLineNumber()), " in configuration.");
					}
				}
				else
				{
					text = formatText(dynamicValueResolver, formatter, text, tile);
				}
			}

			((Button)elementView).setText(text);

			return elementView;
		}
			finally
		{
			// Runs on every exit, including the early LinearLayout return and exceptions, so each
			// logEntering is paired with logExiting.
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
}
}
