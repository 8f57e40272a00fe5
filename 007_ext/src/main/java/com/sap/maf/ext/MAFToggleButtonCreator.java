package com.sap.maf.ext;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFToggleButton;

/**
 * MAFToggleButtonCreator creates UI Element of type "ToggleButton".
 * 
 * The ToggleButton has four key values: <b>text</b>, <b>visible</b>, <b>enabled</b> and <b>isOn</b>. The last
 * property <b>isOn</b> corresponds to the checked state of the button. Below is an example of the key values for
 * ToggleButton UI Element:
 * 
 * <pre>
 * &lt;code&gt;
 *     &lt;ToggleButton text=&quot;{context to &apos;Memo TextBox&apos;:{binding to &apos;@content&apos;}}&quot;
 *                        visible=&quot;{context to &apos;Memo CheckBox&apos;:{binding to &apos;@checked&apos;}}&quot;
 *                        enabled=&quot;{context to &apos;Memo CheckBox&apos;:{binding to &apos;@checked&apos;}}&quot;
 *                        isOn=&quot;{context to &apos;Memo CheckBox&apos;:{binding to &apos;@checked&apos;}}&quot;&gt;  
 *              &lt;Event eventId=&quot;onClick&quot; actionId=&quot;testToggleButton&quot; /&gt;
 *     &lt;/ToggleButton&gt;
 * &lt;/code&gt;
 * </pre>
 * 
 * The above example illustrates:<br>
 * <ol>
 * <li>Text is retrieved from TextBox that has id <i>Memo TextBox</i>.</li>
 * <li>The initial <i>visible</i> state of ToggleButton depends on the checked state of CheckBox with
 * id <i>Memo CheckBox</i>.</li>
 * <li>In case of enabled=<b>false</b>, the ToggleButton shows the resolved checked state, however clicking on the button has no effect on it.</li>
 * <li>Changing the check state with enabled=<b>true</b> will automatically change the check state of the referenced CheckBox.</li>
 * </ol>
 */

public class MAFToggleButtonCreator extends MAFUIElementCreator {

	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFToggleButtonCreator";

	/**
	 * Created eagerly when the class loads; instance() never returns null.
	 */
	private static MAFToggleButtonCreator instance = new MAFToggleButtonCreator();

	public static MAFToggleButtonCreator instance(){
		return instance;
	}

	@Override
	public String[] getUIElementNames() {
		// Registered under the lowercase names "togglebutton" and "switch", the two types the
		// parser takes for this element.
		return new String[] {"togglebutton".toLowerCase(), "Switch".toLowerCase()};
	}

	@Override
	public View create(View view, String flavor, MAFUIElementConfiguration uiElementConfiguration, 
			MAFTileController tileController, ViewGroup parentView, int availableWidth, int availableHeight, MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver,  
			MAFUIElementFactory mafUIElementFactory) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId =  mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create",
				"view",
				"uiConfiguration",
				"tileController",
				"parentView",					
				"availableWidth",  
				"availableHeight",				
				"tile",
				"dynamicValueResolver",
				"mafUIElementFactory");
		try {
			Context context = tile.getActivityState().getActivity(); 
			MAFToggleButton toggleButtonView = MAFUIFactory.getInstance().getToggleButton(context);
	
			// resolve the isOn value and set on the ToggleButton
			String isOnAttr = uiElementConfiguration.getParameterMap().get("isOn");
			// Only a resolved "true" in any case checks the button. Null or any other value leaves
			// it unchecked.
			boolean isOn = Boolean.TRUE.toString().equalsIgnoreCase(
					MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, isOnAttr, tile));
			// Set before the change listener is attached below, so the initial state is not
			// written back to the bound value.
			toggleButtonView.setChecked(isOn);
			
			// resolve the visible value and set on the ToggleButton
			String isVisible = uiElementConfiguration
					.getParameterMap().get("visible");
			toggleButtonView.setVisibility(evaluateVisibility(dynamicValueResolver, isVisible, tile));
			
			// resolve the enabled value and set on the ToggleButton
			String isEnabled = uiElementConfiguration
					.getParameterMap().get("enabled");
			String enabledValue = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, isEnabled, tile);
			// Enabled unless the value resolves to "false" in any case; a missing attribute leaves
			// the button enabled.
			toggleButtonView
					.setEnabled(!"false".equalsIgnoreCase(enabledValue));
			
			// resolve the text value and set on the ToggleButton
			String text = uiElementConfiguration.getParameterMap().get(
					"text");
			String textValue = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, text, tile);
			MAFFormatConfiguration formatterConfiguration = uiElementConfiguration.getFormatter();
			// The formatter is applied only to non-empty text. Null or empty text is logged as a
			// warning and set unformatted.
			if(formatterConfiguration != null) {
				if(textValue == null || textValue.length() == 0) {
					MAFParameterConfiguration textParameter = uiElementConfiguration.getParameter("text");
					if(textParameter == null) {
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Text parameter is missing in ToggleButton ui element."); 
					} else {
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Text resolved to 'null' or empty cannot be formatted. Defined at line ", Integer.toString(textParameter.getLineNumber()), " in configuration."); 
					}
				} else {
					textValue = formatText(dynamicValueResolver, formatterConfiguration, textValue, tile);
				}
			}		
			toggleButtonView.setText(textValue);
			
			// treat state of button clickable
			if(!"false".equalsIgnoreCase(MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, 
					uiElementConfiguration.getParameterMap().get("enabled"), tile))) {
				toggleButtonView.setClickable(true);
				// When isOn resolves to a writable target, each check change is written back to
				// it. A null result attaches no listener, and the change stays local to the view.
				final MAFELLeftValue value = dynamicValueResolver.resolveLeftValue(isOnAttr, tile);
				if(null != value)
					toggleButtonView
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									value.setValue(new Boolean(isChecked));
								}
							});
			} else
				toggleButtonView.setClickable(false);
			
			// set the listeners on ToggleButton
			setListeners(toggleButtonView, uiElementConfiguration, tile);
	
			return (View) toggleButtonView;
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
		
	}
}
