/*
 * Supplies parameter values by name to parameter path elements.
 */
package com.sap.maf.ext;

interface MAFELParameterSourceElement {
	public Object getParameter(String parameterName);
}
