package com.sap.maf.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Locale;

/**
 * Provides access to the loaded configuration.
 */
interface MAFConfigurationManager {

	/**
	 * These key strings are what gets stored, so changing one leaves anything saved under the old
	 * string unreachable. Keep odd spellings such as "_exits" as they are.
	 */
	public static final String PREFERENCE_LAST_CONFIGRETRIEVEDTIME = "PREFERENCE_LAST_CONFIGRETRIEVEDTIME";
	public static final String PREFERENCEKEY_MAF_CUSTOM_CONFIG_SAVED = "MAFCustomConfig_saved";
	public static final String PREFERENCEKEY_MAF_DEFAULT_CONFIG_SAVED = "MAFDefaultConfig_saved";
	public static final String PREFERENCEKEY_MAF_CUSTOM_CONFIG_VALID = "MAFCustomConfig_valid";
	/**
	 * This is the same string, "MAFDefaultConfig_valid", as PREFERENCEKEY_MAFDEFAULTCONFIG_VALID
	 * below, so both constants read and write one entry.
	 */
	public static final String PREFERENCEKEY_MAF_DEFAULT_CONFIG_VALID = "MAFDefaultConfig_valid";
	public static final String PREFERENCEKEY_MAFDEFAULTCONFIG_EXITS = "MAFDefaultConfig_exits";
	public static final String PREFERENCEKEY_MAFDEFAULTCONFIG_VALID = "MAFDefaultConfig_valid";

	public static final String APPLICATION_DEFAULT_STYLE = "application_default_style";
	public static final String APPLICATION_DEFAULT_CONFIGURATION = "application_default_configuration";
	public static final String PREFERENCEKEY_MAF_CUSTOM_CONFIG_PRIMARY_STOREGE_ACTIVE = "MAFCustomConfigPrimaryStorage_active";
	public static final String PREFERENCEKEY_MAF_DEFAULT_CONFIG_PRIMARY_STOREGE_ACTIVE = "MAFDefaultConfigPrimaryStorage_active";

	public static final String PREFERENCEKEY_MAF_CHANGE_CUSTOM_CONFIG_NEXT_START = "MAFChangeCustomConfigStorageNextStart";
	public static final String PREFERENCEKEY_MAF_CHANGE_DEFAULT_CONFIG_NEXT_START = "MAFChangeDefaultConfigStorageNextStart";

	/**
	 * This method returns the Image with the given name from configuration data.
	 * 
	 * @param imgName
	 *            The name of resource.
	 * @return the Drawable for the resource
	 */
	public Drawable getImageResource(String imgName);

	/**
	 * Returns the configuration for one tile.
	 * 
	 * @param tileId
	 *            the tileId
	 * @param context
	 *            the android context
	 * @return the MAFTileConfiguration, or null if no configuration for the given id can be found
	 */
	public MAFTileConfiguration getTileConfiguration(String tileId, Context context);

	/**
	 * Returns the configuration matching the given bindingId.
	 * 
	 * @param bindingId
	 *            the binding
	 * @return the MAFBindingConfiguration, or null if no configuration for the given id can be found
	 */
	public MAFBindingConfiguration getBindingConfiguration(String bindingId);

	/**
	 * Returns the configurations for all bindings.
	 * 
	 * @return the list of bindings
	 */
	public List<MAFBindingConfiguration> getBindingConfigurations();

	/**
	 * Returns the localized text corresponding to the given key.
	 * 
	 * @param key
	 *            the key to localize
	 * @param language
	 *            the language of the localized text
	 * @return the localized text
	 */
	public String getLocalizedText(String key, Locale language);

	/**
	 * Returns the localized text corresponding to the key for the default locale.
	 * 
	 * @param key
	 *            the key to localize
	 * @return the localized text
	 */
	public String getLocalizedText(String key);

}
