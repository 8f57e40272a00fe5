package com.sap.maf.ext.api;

import java.util.List;
import java.util.Set;

/**
 * The global context containing all application-wide data.
 * Parameters stored in the global context have application-wide scope.
 */
public interface MAFGlobalContext {

	/**
	 * Gets all keys of the parameters from the global context.
	 * 
	 * @return Set<String>
	 */
	public Set<String> getParameters();

	/**
	 * Gets the parameter with the given <code>key</code>.
	 * 
	 * @param key
	 *            including the desired value
	 * 
	 * @return {@link MAFParameter} that contains the desired parameter
	 */
	public MAFParameter getParameter(String key);

	/**
	 * Sets the parameter if not existing or overwrite if the parameter already exist.
	 * 
	 * @param parameter
	 */
	public void setParameter(MAFParameter parameter);

	/**
	 * Set a list of parameters.
	 * 
	 * @param parameters
	 *            a list of MAF parameters
	 */
	public void setParameters(List<MAFParameter> parameters);

	/**
	 * Removes the parameter with the given key.
	 * 
	 * @param key
	 *            of the parameter which shall be removed
	 * @return the value which was removed
	 */
	public MAFParameter removeParameter(String key);

	/**
	 * Clears a list with an unpredictable grade
	 * of parameters
	 */
	public void clearParameters();

	/**
	 * Gets the current last update time in milliseconds since January 1, 1970.
	 * 
	 * @return the time when the nearest change happened.
	 */
	public long getLastUpdateTime();

	/**
	 * Registers a listener for changes of the global context.
	 * 
	 * @param listener
	 */
	public void registerChangeListener(MAFEventListener listener);

}
