/*
 * Stand-in for the base class of the maker's Cordova plug-ins (another plug-in, not in this code
 * base): a CordovaPlugin that hands out the supportability library's loggers.
 */
package com.sap.mp.cordova.plugins.core;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import org.apache.cordova.CordovaPlugin;

public class SMPBasePlugin extends CordovaPlugin {

	public ClientLogger getLogger(String id) {
		return Supportability.getInstance().getClientLogger(cordova.getActivity(), id);
	}

	public static void logStackTrace(ClientLogger logger, Throwable throwable) {
		logger.logError(String.valueOf(throwable), throwable);
	}
}
