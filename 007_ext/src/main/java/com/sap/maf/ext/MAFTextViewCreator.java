package com.sap.maf.ext;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFTextView;

import java.util.Map;

/**
 * Label Creator
 * 
 * Configuration example
 * <UIElement name="TextView" width="100%" >
 *   <parameter name="text" value="Name"/>
 * </UIElement>
 * 
 */

public class MAFTextViewCreator extends MAFUIElementCreator {
	/**
	 * Logger tag of the class
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFTextViewCreator";
	
	/**
	 * Singleton instance of the class
	 */
	private static MAFTextViewCreator instance = new MAFTextViewCreator();

	/**
	 * get instance of the class
	 * @return instance of the class
	 */
	public static MAFTextViewCreator instance() {
		return instance;
	}

	@Override
	public String[] getUIElementNames() {
		// One creator serves both "label" and "textview"; both must carry a MAFLabelConfiguration.
		return new String[] {"Label".toLowerCase(), "TextView".toLowerCase()};
	}

	@Override
	public View create(View view, String flavor,
			final MAFUIElementConfiguration uiConfiguration,
			MAFTileController tileController, ViewGroup parentView,
			int availableWidth, int availableHeight,
			final MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver,
			MAFUIElementFactory mafUIElementFactory) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create", "view", "uiConfiguration", "tileController", "parentView", "availableWidth", "availableHeight", "tile", "dynamicValueResolver", "mafUIElementFactory");
		try {
			Context context = tile.getActivityState().getActivity();
			// MAF: Criteria for handling uiConfiguration 
			if (!(uiConfiguration instanceof com.sap.maf.ext.MAFLabelConfiguration)) {
				// Unsupported configuration: return an empty layout
				return new LinearLayout(context);
			}
			// A passed-in view is reused and must be a MAFTextView, or the cast fails.
			MAFTextView tv = (view != null) ? (MAFTextView)view : MAFUIFactory.getInstance().getTextView(context, flavor);
			final MAFLabelConfiguration uiElementConfiguration = (MAFLabelConfiguration) uiConfiguration;
			
			boolean wrapText = false;

			// Only a "Label" can wrap its text
			if ("Label".equalsIgnoreCase(getUIElementName(uiElementConfiguration))){
				Map<String,String> parameterMap = uiElementConfiguration.getParameterMap();
				String wrapTextString = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, parameterMap.get("wrapText"), tile);
				// Only "true", in any case, enables wrapping; a null or other value means false.
				wrapText = Boolean.parseBoolean(wrapTextString);
			}

			UISettings uiSettings = new UISettings(tv, parentView, availableWidth, availableHeight, tile, uiElementConfiguration);
			uiSettings.setParameters(dynamicValueResolver);

			Map<String, String> parameterMap = uiElementConfiguration.getParameterMap();
			// MAF: Read and get the text parameter
			String text = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, parameterMap.get("text"), tile);
			// MAF: Read and get the url parameter 
			String url = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, parameterMap.get("url"), tile);
			
			MAFFormatConfiguration formatter = uiElementConfiguration.getFormatter();
			if (formatter != null) {
				// Only non-empty text is formatted; null or empty text is left as is and logged.
				if (null != text && 0 != text.length()) {
					text = formatText(dynamicValueResolver, formatter, text, tile);
				}
				else {
					MAFParameterConfiguration param = uiConfiguration.getParameter("text");
					
					if (null == param) {
						// When <parameter text="..."> attribute is missing (and missing check has by-passed)
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Text parameter is missing in TextView ui element.");
					} else {
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Text resolved to 'null' or empty cannot be formatted. Defined at line ", Integer.toString(param.getLineNumber()), " in configuration.");
					}
				}
			}
			// MAF: Check if a URL was given ...
			if (url != null && url.length() > 0) {
				// The text becomes the link label; null text shows as "null" through string
				// concatenation.
				String urlText = "<a href=\"" + url + "\">"+text+"</a>";
				
				tv.setLinksClickable(true);				
				// Without LinkMovementMethod, taps on the link would not open it.
				tv.setMovementMethod(LinkMovementMethod.getInstance());				
				tv.setText(Html.fromHtml(urlText));
			} else {
				tv.setText(text);
			}
			
			// Without wrapping the label stays on one line, scrolls horizontally and ends with an
			// ellipsis.
			if (!wrapText) {
				/*
				 * MAF: Enable label in one line with scrolling left to right by touching
				*/
				tv.setMaxLines(1);
				tv.setSingleLine();
				tv.setHorizontallyScrolling(true);
				// Display Ellipsis at end to indidcate that text can be longer
				tv.setEllipsize(TextUtils.TruncateAt.END);
				// Enable the ellipsis feature ...
				tv.setSelected(true);

			} else {
				// Clears any ellipsis mode so wrapped text is shown in full.
				tv.setEllipsize(null);
			}
			return tv;
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
}
