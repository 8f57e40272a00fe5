/*
 * Stand-in for the SDM configuration library's PreferencesException (an outside library that
 * cannot be had here).
 */
package com.sap.mobile.lib.configuration;

public class PreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public PreferencesException(String message) {
		super(message);
	}
}
