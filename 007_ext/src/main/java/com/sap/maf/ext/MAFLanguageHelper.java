/*
 * Lazily created singleton that hands out new text handlers, compares names ignoring case and
 * checks namespaces for the language configuration parser.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFException;

class MAFLanguageHelper
{
	// helper variables
	private static final boolean CASE_SENSITIVE_PARSING = false;
	private static MAFLanguageHelper instance = null;

	// singleton pattern
	private MAFLanguageHelper()
	{
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized MAFLanguageHelper getInstance()
	{
		if (MAFLanguageHelper.instance == null) instance = new MAFLanguageHelper();
		return instance;
	}

	public MAFTextsHandler getTextsHandler() throws MAFException
	{
		return new MAFTextsHandler();
	}

	public MAFTextHandler getTextHandler() throws MAFException{
		return new MAFTextHandler();
	}

	public boolean parserEquals(final String string1, final String string2)
	{
		// Comparison ignores case; a null first argument throws NullPointerException.
		return string1.equalsIgnoreCase(string2);
	}

	public boolean isValidXMLNS( final String xmlns)
	{
		// An empty namespace, meaning none, is accepted; any other namespace must start with the
		// fixed configuration namespace prefix, and null throws.
		if (xmlns.length() == 0) return true;
		if (!xmlns.startsWith("http://schemas.sap.com/maf/2012/cfg")) return false;
		return true;
	}	
}
