/*
 * Stand-in for the configuration-discovery library's ConfigurationController, which asks a remote
 * discovery service for an app's server settings. That service cannot be had here: every request
 * reports at once that no configuration is found, so the logon screen asks the user.
 */
package com.sap.smp.client.mobileplace;

import android.content.Context;

import java.io.FileNotFoundException;

public class ConfigurationController {

	public interface CompletionListener {

		void onStartDownloading();

		void onSuccess(IConfigurationParameters parameters);

		void onError(Throwable error);
	}

	public ConfigurationController(Context context) {
	}

	public void getConfigurationParameters(Context context, String appId, String clientVersion, CompletionListener listener) {
		// Here onError arrives before this method returns; the library's controller answers only
		// after its network request.
		listener.onError(new FileNotFoundException("No configuration found for " + appId + " " + clientVersion));
	}
}
