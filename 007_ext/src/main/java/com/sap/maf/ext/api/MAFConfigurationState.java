package com.sap.maf.ext.api;

/**
 * This interface represents the configuration state flags, i.e. whether a custom and a default configuration
 * exist and whether they are valid.
 */
public interface MAFConfigurationState {

	/**
	 * Returns true if the context contains a custom configuration.
	 * 
	 * @return
	 */
	public boolean hasCustomConfiguration();

	/**
	 * Returns true if the context contains a valid custom configuration.
	 * 
	 * @return
	 */
	public boolean hasValidCustomConfiguration();

	/**
	 * Returns true if the context contains a default configuration.
	 * 
	 * @return
	 */
	public boolean hasDefaultConfiguration();

	/**
	 * Returns true if the context contains a valid default configuration.
	 * 
	 * @return
	 */
	public boolean hasValidDefaultConfiguration();

}
