/*
 * Stand-in for the SDM configuration library's IPreferences (an outside library that cannot be had
 * here): the connectivity settings of its request layer.
 */
package com.sap.mobile.lib.configuration;

public interface IPreferences {

	void setIntPreference(String key, int value) throws PreferencesException;

	void setStringPreference(String key, String value) throws PreferencesException;
}
