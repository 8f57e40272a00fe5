package com.sap.maf.ext.api;

import com.sap.maf.ext.MAFTileActivity;

import java.util.Locale;

/**
 * This is the main API to access all data and UI related objects.
 */
public interface MAFCore extends MAFCoreScreenManager, MAFCoreTileFactory {

	/**
	 * Release all UI related items of the core.
	 */
	public void release();

	/**
	 * Returns the activity class.
	 * 
	 * @return the activity class
	 */
	public Class<? extends MAFTileActivity> getActivityClass();

	/**
	 * Gets the localized text of the currently used locale of the application.
	 * 
	 * @param key
	 *            the key to select the text
	 * 
	 * @return the localized text or the key if no localized value could be found.
	 */
	public String getLocalizedText(String key);

	/**
	 * Gets the localized text of the locale.
	 * 
	 * @param key
	 *            the key to select the text
	 * @param locale
	 *            the locale
	 * 
	 * @return the localized text or the key if no localized value could be found.
	 */
	public String getLocalizedText(String key, Locale locale);

	/**
	 * Gets the business object manager to interact with the business object data.
	 * 
	 * @return the business object manager
	 */
	public MAFGenericBOManager getBOManager();

	/**
	 * Sets the DataSourceAdapter. The DataSourceAdapter is responsible to provide the raw data for the ORM objects. It could use webservice, file or database to retrieve this data.
	 * 
	 * @param dsAdapter
	 *            the default data source adapter
	 */
	public void setDataSourceAdapter(MAFDataSourceAdapter dsAdapter);

	/**
	 * Sets the log level of the framework.
	 * 
	 * @param logLevel
	 */
	public void setLogLevel(int logLevel);

	/**
	 * Enables/Disables logging of the framework.
	 * 
	 * @param enabled
	 */
	public void setLoggingEnabled(boolean enabled);

}
