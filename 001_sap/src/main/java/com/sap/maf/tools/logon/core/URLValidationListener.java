package com.sap.maf.tools.logon.core;

/**
 * Lets the application allow or refuse each URL the logon core is about to contact.
 */
public interface URLValidationListener {

	/**
	 * @param url the URL about to be contacted
	 * @return true if the URL may be contacted
	 */
	boolean isValidURL(String url);
}
