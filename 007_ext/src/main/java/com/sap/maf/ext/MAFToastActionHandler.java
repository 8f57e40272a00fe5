package com.sap.maf.ext;

import android.widget.Toast;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

import java.util.List;
import java.util.Locale;

/**
 * MAFToastActionHandler executes delegated Actions for Event of Tile Controller. Toast Action has the
 * following configuration:
 * 
 * <pre>
 * &lt;code&gt;
 *      &lt;Action actionId=&quot;showToast&quot;&gt;
 *          &lt;P parameterId=&quot;toastText&quot; paramValue=&quot;[[&quot;Hello from Tile&quot;]]&quot; /&gt;
 *          &lt;P parameterId=&quot;toastDuration&quot; paramValue=&quot;short&quot; /&gt;
 *      &lt;/Action&gt;
 * </pre>
 * 
 * The text of the toast is specified by the parameter <b>toastText</b>; no toast is shown without it. The duration
 * of the toast can be specified by setting the parameter <b>toastDuration</b>; <i>long</i> selects a long toast,
 * any other value a short one.
 */
enum MAFToastActionHandler implements MAFActionExecutionHandler {
	/**
	 * Single enum constant, so only one instance ever exists.
	 */
	inst;
	@Override
	public String[] getActionIds() {
		// This handler is used only for the "showToast" action.
		return new String[]{"showToast"};
	}

	@Override
	public void executeAction(MAFDefaultTileController tileController, MAFActivityState activityState, final MAFAction action, final String eventId,
			String sourceElementId, final Object sourceElement, final MAFTile tile) {
		
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFToastActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'"); 
		try {
			List<MAFParameter> parameters = action.getParameters();

			// Without toastText no toast is shown; toastDuration alone has no effect.
			String toastMsg = MAFParameter.Util.getParameterValueAsString(parameters, "toastText");
			String duration = MAFParameter.Util.getParameterValueAsString(parameters, "toastDuration");

			int toastDuration = Toast.LENGTH_SHORT;
			// Only "long", in any case, selects LENGTH_LONG; a missing or other value stays short.
			// Locale.US keeps the lowercasing independent of the device locale.
			if(null != duration && "long".equals(duration.toLowerCase(Locale.US)))
				toastDuration = Toast.LENGTH_LONG;

			if(null != toastMsg) {
				tileController.mafCoreScreenManager.showToast(activityState, toastMsg, toastDuration);
			}
		} finally {
			// Runs even if showToast throws, so every logEntering has a matching logExiting.
			logger.logExiting(_MAF_LOGGER_TAG, lId); 
		}
	}

	@Override
	public boolean isLongRunning() {
		return false;
	}

	@Override
	public boolean isDelegated() {
		return true;
	}
	
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFToastActionHandler";

}
