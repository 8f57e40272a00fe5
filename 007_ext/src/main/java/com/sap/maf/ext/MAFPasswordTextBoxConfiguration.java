package com.sap.maf.ext;

/**
 *	Encapsulates the logical representation of a password field
 */
class MAFPasswordTextBoxConfiguration extends MAFTextBoxConfiguration {



}
