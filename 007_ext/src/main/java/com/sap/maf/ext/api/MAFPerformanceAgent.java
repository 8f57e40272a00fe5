package com.sap.maf.ext.api;

import android.content.Context;

/** 
 * Performance and step measurement of the Framework, based on intervals and interaction steps.
 */
public interface MAFPerformanceAgent {
	
	
	
	/**
	 * Holds the values for the iType argument of startInterval; EndToEnd is the only one defined.
	 */
	public class IntervalsType {
		/**
		 * @hide
		 */
		public static final int EndToEnd = 0;
	}
	
	public void startInterval(final String name, final int iType);
	
	public void stopInterval(final String name);
	

	public void startInteractionStep(final String name);
	
	public void stopInteractionStep(final String name);
	
	public void setContext(Context context);
	
}
