package com.sap.maf.tools.logon.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * A listener for lifecycle methods of activities, so as to check if app is being used and<br>
 * additionally detect if activity was completely off app being in use, i.e. app went to background.<br>
 * This particular callback system is available from API 14 onwards, i.e. Android 4.0 onwards<br>
 */
public class ApplicationLifeCycleListener implements Application.ActivityLifecycleCallbacks {
	
	/**
	 * Field to store timestamp when app received PAUSE lifecycle call, i.e. started going to BACKGROUND
	 */
	private long pause = Long.MAX_VALUE; 
	
	/**
	 * Field to store timestamp when app received RESUME lifecycle call, i.e. started coming to FOREGROUND
	 */
	private long resume = Long.MAX_VALUE;
	
	/**
	 * Field to store timestamp when app received STOP lifecycle call
	 */
	private long stop = Long.MAX_VALUE;
	
	/**
	 * Supportability's ClientLogger to be used to record events
	 */
	private ClientLogger smpLogger;
	
	/**
	 * TAG to be used with MAFLogger for creating log statements
	 */
	private static final String LOG_TAG = "APPLICATION_LIFECYCLE_LISTENER"; 
			
	/**
	 * Parameterized constructor of class
	 * @param ctx Application's Context, used to get ClientLogger
	 */
	public ApplicationLifeCycleListener(Context ctx) {
		// The logger is fetched once here and reused by every callback.
		smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
	}
	
	/**
	 *  @see android.app.Application.ActivityLifecycleCallbacks#onActivityCreated(android.app.Activity, android.os.Bundle)
	 */	
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
		String msg = "CREATE: "+activity.getLocalClassName();
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, msg);						
		else 
			smpLogger.logInfo(msg);					
		
	}
	 
	/**
	 *  @see android.app.Application.ActivityLifecycleCallbacks#onActivityDestroyed(android.app.Activity)
	 */	
	public void onActivityDestroyed(Activity activity) {
		
		String msg = "DESTROY: "+activity.getLocalClassName();
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, msg);						
		else
			smpLogger.logInfo(msg);
					
	}
	
	/**
	 *  @see android.app.Application.ActivityLifecycleCallbacks#onActivityPaused(android.app.Activity)
	 */	
	public void onActivityPaused(Activity activity) {
		
		String msg = "PAUSE: "+activity.getLocalClassName();
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, msg);						
		else 
			smpLogger.logInfo(msg);
		
		// A pause with no resume after it marks a possible move to background; onActivityStopped
		// decides which.
		pause = System.currentTimeMillis(); // app going to BACKGROUND
		
	}
	
	/**
	 *  @see android.app.Application.ActivityLifecycleCallbacks#onActivityResumed(android.app.Activity)
	 */	
	public void onActivityResumed(Activity activity) {
        
		String msg = "RESUME: "+activity.getLocalClassName();
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, msg);						
		else 
			smpLogger.logInfo(msg);
						
		// All three timestamps start at Long.MAX_VALUE, which means unset.
		resume = System.currentTimeMillis(); // app coming to FOREGROUND
		
		// pause is still Long.MAX_VALUE when no pause happened since the last stop reset it, so
		// this test fails and the resume counts as a return to foreground. Example: pause t2, new
		// activity resumed at t3 >= t2 gives an activity switch.
		if (pause <= resume) { // activity in APP is just started/stopped/etc
			msg = "RESUME: activity switch!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, msg);						
			else 
				smpLogger.logInfo(msg);
						
		} else { // app just has now come back to foreground from pause state
			msg = "RESUME: coming to foreground!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, msg);						
			else 
				smpLogger.logInfo(msg);
					
			// This runs only on the return-from-unset path, so launch and coming back from
			// background both set the state to foreground.
			LogonCore.getInstance().setAppInForegroundState(true); // piggyback on this callback system to track whether app is in Foreground or not
		} 
		
	}
	
	/**
	 *  @see android.app.Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState(android.app.Activity, android.os.Bundle)
	 */	
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
		String msg = "SAVEINSTANCESTATE: "+activity.getLocalClassName();
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, msg);						
		else 
			smpLogger.logInfo(msg);
		
	}
	
	/**
	 *  @see android.app.Application.ActivityLifecycleCallbacks#onActivityStarted(android.app.Activity)
	 */	
	public void onActivityStarted(Activity activity) {
		
		String msg = "STARTED: "+activity.getLocalClassName();
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, msg);						
		else 
			smpLogger.logInfo(msg);
						
	}
	
	/**
	 *  @see android.app.Application.ActivityLifecycleCallbacks#onActivityStopped(android.app.Activity)
	 */	
	public void onActivityStopped(Activity activity) {
		
		String msg = "STOPPED: "+activity.getLocalClassName();
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
			MAFLogger.i(LOG_TAG, msg);						
		else 
			smpLogger.logInfo(msg);
				
		stop = System.currentTimeMillis(); // app stopping
		// A resume between the last pause and this stop means another activity of the app took
		// over. Example: pause 100, resume 120, stop 150 is a switch. With resume left unset or
		// older than the pause, no activity came up, so the app has left the foreground.
		if (pause <= resume && resume <= stop) { // just App activity switched!
			msg = "STOPPED: activity switch!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, msg);						
			else 
				smpLogger.logInfo(msg);
						
		} else { // app going to background now
			msg = "STOPPED: going to background!";
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
				MAFLogger.i(LOG_TAG, msg);						
			else 
				smpLogger.logInfo(msg);
					
			// This is the only place the foreground state is set to false.
			LogonCore.getInstance().setAppInForegroundState(false); // piggyback on this callback system to track whether app is in Foreground or not
		} 
		
		// The reset makes the next resume with no pause before it read as a return to foreground.
		// stop is not reset because it is only compared within this call.
		pause = Long.MAX_VALUE; // reset to 'unset' state values
		resume = Long.MAX_VALUE;
		
	}
	
}
