/*
 * Stand-in for the OData client library's preferences (an outside library that cannot be had
 * here): string settings kept in the app's SharedPreferences.
 */
package com.sap.mobile.lib.sdmconfiguration;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.supportability.SDMLogger;

public class SDMPreferences {

	private static final String FILE_NAME = "SDMPreferences";

	private final SharedPreferences preferences;

	public SDMPreferences(Context context, SDMLogger logger) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public void setStringPreference(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
