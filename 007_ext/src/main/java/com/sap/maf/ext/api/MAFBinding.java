package com.sap.maf.ext.api;

import java.util.List;

/**
 * The binding used to map a UI element to a BO. There are conditional bindings which evaluate certain conditions such as existence of attributes for a given BO or expressions in the model using some internal information.
 * There are also direct bindings mapping an attribute of a BO to the respective UI element.
 * <p>
 * The binding allows the definition of sub bindings that are evaluated based on a condition. This is an extensible concept which allows the registration of
 * different binding type strategies.
 */
public interface MAFBinding {

	/**
	 * Gets the binding id.
	 * 
	 * @return the binding id
	 */
	public String getId();

	/**
	 * Gets the binding type. This value is used to match a strategy for this binding.
	 * 
	 * @return the type
	 */
	public String getType();

	/**
	 * Gets all parameters for this binding item.
	 * 
	 * @return all parameters for this binding item
	 */
	public List<MAFParameter> getParameters();

	/**
	 * Gets the parameter with the given key.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return the parameter. NULL is returned if the parameter with the given key could not be found.
	 */
	public MAFParameter getParameter(String key);

	/**
	 * Gets the default values for this binding.
	 * <p>
	 * Default values are not necessarily used by the binding itself but reflect constant values which are contained in the binding definition.
	 * 
	 * @return the default values for this binding
	 */
	public List<MAFParameter> getDefaultValues();
}
