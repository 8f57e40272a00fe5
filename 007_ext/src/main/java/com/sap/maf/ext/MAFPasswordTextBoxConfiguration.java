package com.sap.maf.ext;

/**
 *	Encapsulates the logical representation of a password field
 */
class MAFPasswordTextBoxConfiguration extends MAFTextBoxConfiguration {

	/**
	 * The input is hidden unless an "inputType" parameter says otherwise.
	 */
	public MAFPasswordTextBoxConfiguration() {
		setInputType("textPassword");
	}



}
