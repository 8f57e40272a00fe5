package com.sap.maf.sdm;

/**
 * An interface which declares "toParameterString()"
 *
 *
 */
public interface URIParameter {

	/**
	 * Used by collection and relation reads; each implementation defines its own text.
	 */
	public String toParameterString();
}
