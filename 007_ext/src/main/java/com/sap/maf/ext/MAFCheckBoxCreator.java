/*
 * Builds the view for checkbox and togglebutton elements as a MAFCheckBox, reused from the caller
 * or created by the factory. Each parameter string is resolved through the dynamic value resolver:
 * checked, visible and enabled set the state, text is optionally formatted, and while enabled the
 * checked expression is bound back so user toggles write the new value into it. A shared instance
 * is exposed through instance(), and create is logged on entry and exit.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFCheckBox;

/**
 *
 *UI element creator for the checkbox and togglebutton ui element
 */
public class MAFCheckBoxCreator extends MAFUIElementCreator{


	private final static String _MAF_LOGGER_TAG = "MAFExt.MAFCheckBoxCreator";
	private static MAFCheckBoxCreator instance = new MAFCheckBoxCreator();

	public static MAFCheckBoxCreator instance()
	{
		return instance;
	}

	@Override
	public String[] getUIElementNames()
	{
		return new String[] { "CheckBox".toLowerCase(),
				"togglebutton".toLowerCase() };
	}

	/**
	 * creates checkbox view element
	 */
	@Override
	public View create(View view, String flavor,
			MAFUIElementConfiguration uiElementConfiguration,
			MAFTileController tileController, ViewGroup parentView,
			int availableWidth, int availableHeight, MAFDefaultTile tile,
			MAFDynamicValueResolver dynamicValueResolver,
			MAFUIElementFactory mafUIElementFactory) {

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

			boolean checked;
			Context context = tile.getActivityState().getActivity();

			// create the checkbox view

			MAFCheckBox checkBoxView = view != null ? (MAFCheckBox) view
					: MAFUIFactory.getInstance().getCheckBox(context);

			String checkedText = uiElementConfiguration.getParameterMap().get(
					"checked");
			// Only a resolved value equal to "true", ignoring case, checks the box; a missing
			// parameter, a null result or any other text leaves it unchecked.
			checked = Boolean.TRUE
					.toString()
					.equalsIgnoreCase(
							MAFDynamicValueResolver.Util.resolveAsString(
									dynamicValueResolver, checkedText, tile));

			checkBoxView.setChecked(checked);

			checkBoxView
					.setVisibility(evaluateVisibility(
							dynamicValueResolver,
							uiElementConfiguration
									.getParameterMap()
									.get("visible"),
							tile));
			// Enabled unless the value resolves to "false" ignoring case, so a missing enabled
			// parameter leaves the box enabled.
			checkBoxView
					.setEnabled(!"false"
							.equalsIgnoreCase(MAFDynamicValueResolver.Util
									.resolveAsString(
											dynamicValueResolver,
											uiElementConfiguration
													.getParameterMap()
													.get("enabled"),
											tile)));
			String text = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver,
					uiElementConfiguration.getParameterMap().get("text"), tile);
			MAFFormatConfiguration formatter = uiElementConfiguration.getFormatter();
			if (null != formatter)
			{
				// Null or empty text is not formatted; the warning says whether the parameter is
				// missing or on which line it was defined.
				if (null == text || text.length() == 0)
				{
					MAFParameterConfiguration param = uiElementConfiguration.getParameter("text");
					if (null == param)
					{
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG,
								"Text parameter is missing in CheckBox ui element.");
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

			checkBoxView.setText(text);

			// Same test as for setEnabled, so clickability follows the enabled state.
			if (!"false"
					.equalsIgnoreCase(MAFDynamicValueResolver.Util
							.resolveAsString(
									dynamicValueResolver,
									uiElementConfiguration
											.getParameterMap()
											.get("enabled"),
									tile))) {
				checkBoxView.setClickable(true);

				// Resolves the checked expression as a value that can be assigned; when it
				// resolves to null no listener is attached, and toggles change only the view.
				final MAFELLeftValue value = dynamicValueResolver
						.resolveLeftValue(checkedText, tile);
				if (null != value) {
					// Attached after setChecked, so applying the initial state does not fire this
					// listener.
					checkBoxView
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean newValue) {
									// Stores the new state as a Boolean, e.g. unchecking writes
									// false into the value behind the checked expression.
									value.setValue(new Boolean(newValue));
								}
							});
				}
			} else {
				checkBoxView.setClickable(false);
			}

			// set the behavior on click of CheckBox.
			setListeners(checkBoxView, uiElementConfiguration, tile);

			return checkBoxView;

		} finally {
			// Runs on every exit, including exceptions, so each logEntering is paired with
			// logExiting.
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			}
		}
	}
