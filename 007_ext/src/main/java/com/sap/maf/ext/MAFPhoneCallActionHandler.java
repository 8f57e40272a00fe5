/*
 * Places a phone call for the "phoneCall" action. It first checks that the app's own process holds
 * the CALL_PHONE permission. It then reads the mandatory phoneNumber parameter and starts an
 * ACTION_CALL intent for a tel: URI from the current activity. A missing permission raises
 * MAFConfigurationException, and a missing parameter or null value raises MAFLogicException. Each
 * of these is raised before any intent is created. The exit is logged in a finally block, so it is
 * recorded on both success and failure.
 */
package com.sap.maf.ext;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTile;

enum MAFPhoneCallActionHandler implements MAFActionExecutionHandler {
	inst;
	
	/**
	 * The tag of the logger for the instances of this class.
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFPhoneCallActionHandler";
	
	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFActionExecutionHandler#getActionIds()
	 */
	@Override
	public String[] getActionIds() {
		return new String[] { "phoneCall" };
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFActionExecutionHandler#executeAction(com.sap.maf.ext.MAFDefaultTileController, com.sap.maf.ext.api.MAFActivityState, com.sap.maf.ext.api.MAFAction, java.lang.String, java.lang.String, java.lang.Object, com.sap.maf.ext.api.MAFTile)
	 */
	@Override
	public void executeAction(MAFDefaultTileController tileController,
			MAFActivityState activityState, MAFAction action, String eventId,
			String sourceElementId, Object sourceElement, MAFTile tile) {
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFPhoneCallActionHandler.executeAction(tileController, activityState, action, eventId, sourceElementId, sourceElement, tile)'");
		
		try {
			Activity activity = activityState.getActivity();
			// Passing this process's own pid and uid asks whether the app itself holds the
			// permission. It is checked before the parameters, so a call is never attempted
			// without it.
			if ( activity.checkPermission(Manifest.permission.CALL_PHONE,android.os.Process.myPid(),android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED ){
				throw new MAFConfigurationException("Permission 'android.permission.CALL_PHONE' should be granted to execute phone call action");
			}
			MAFParameter phoneNumberParam = action.getParameter("phoneNumber");
			if (phoneNumberParam == null) {
				throw new MAFLogicException("Parameter phoneNumber is mandatory for action "+action.getId());
			}
			
			String phoneNumber = phoneNumberParam.getValueAsString();
			
			// A parameter can be present and still resolve to null, so its value is checked
			// separately from its existence.
			if (phoneNumber == null) {
				throw new MAFLogicException("Parameter phoneNumber must resolve to a valid string for action "+action.getId());
			}
			
			// Uri.fromParts encodes the number as the scheme-specific part, so characters such as
			// '#' are escaped rather than read as a fragment.
			Uri uri = Uri.fromParts("tel", phoneNumber, null);
			Intent callIntent = new Intent(android.content.Intent.ACTION_CALL, uri);
			// The call screen starts as the root of a new task rather than on top of this
			// activity's back stack.
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			activity.startActivity(callIntent);
			
		} finally {
			logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFActionExecutionHandler#isLongRunning()
	 */
	@Override
	public boolean isLongRunning() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFActionExecutionHandler#isDelegated()
	 */
	@Override
	public boolean isDelegated() {
		return false;
	}

}
