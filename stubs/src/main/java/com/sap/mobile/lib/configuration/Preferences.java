/*
 * Stand-in for the SDM configuration library's Preferences (an outside library that cannot be had
 * here): keeps the settings in the app's SharedPreferences file "SDMPreferences".
 */
package com.sap.mobile.lib.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.supportability.ILogger;

public class Preferences implements IPreferences {

	private final SharedPreferences preferences;

	public Preferences(Context context, ILogger logger) {
		this.preferences = context.getSharedPreferences("SDMPreferences", Context.MODE_PRIVATE);
	}

	@Override
	public void setIntPreference(String key, int value) throws PreferencesException {
		if (!preferences.edit().putInt(key, value).commit()) {
			throw new PreferencesException("Preference " + key + " could not be stored");
		}
	}

	@Override
	public void setStringPreference(String key, String value) throws PreferencesException {
		if (!preferences.edit().putString(key, value).commit()) {
			throw new PreferencesException("Preference " + key + " could not be stored");
		}
	}
}
