package com.sap.maf.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.uicontrols.MAFSkinManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The default implementation of the {@link MAFConfigurationManager}; provides access to the configuration
 * for tiles, bindings, localized texts and images.
 */
class MAFDefaultConfigManager implements MAFConfigurationManager  {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultConfigManager";

    /**
     * Set once by the constructor, which throws if it stays null; the getters below rely on it
     * being non-null.
     */
    private MAFConfiguration configuration;
    private Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
    /**
     * Parsed language files keyed by the full locale. A locale served by the language-only
     * fallback is still stored under its full locale.
     */
    private final Map<Locale, MAFLanguageConfiguration> languageConfigurations = new HashMap<Locale, MAFLanguageConfiguration>();

    private MAFResourceRepository resourceRepository;
    private MAFDynamicValueResolver dynamicValueResolver;

    /**
     * Picks the custom or default configuration from the shared preferences, then builds the
     * resource repository, the resolver and the style. It then parses the tiles and the texts for
     * the device locale. It throws MAFConfigurationException when the chosen configuration is not
     * marked valid or parses to nothing.
     */
    public MAFDefaultConfigManager(Context context, boolean useCustomConfiguration) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultConfigManager.MAFDefaultConfigManager(context, useCustomConfiguration)'"); //$NON-NLS-1$
        try {
            MAFSharedPreferences prefs = new MAFSharedPreferences(context);


            // Reading and flipping the storage flags and opening the repository happen under one
            // class-wide lock. Two managers built at once therefore cannot both toggle the active
            // storage.
            synchronized (MAFStaticConfigManager.class) {

                // Initialize the resource repository
                if (useCustomConfiguration) {
                    final boolean isCustomValid = prefs.getBoolean("MAFCustomConfig_valid", false);
                    if (isCustomValid) {
                        // A pending switch toggles which storage is active and clears the request
                        // before the name is looked up. The lookup below thus sees the new
                        // storage, and the switch happens only once.
                        if (prefs.getBoolean("MAFChangeCustomConfigStorageNextStart", false)) {
                            logger.log(android.util.Log.INFO, _MAF_LOGGER_TAG, "Custom configuration changed. Starting MAF with new configuration.");
                            // A missing flag counts as primary active, so the first switch moves
                            // to the secondary storage.
                            if (prefs.getBoolean("MAFCustomConfigPrimaryStorage_active", true)) {
                                prefs.setFlag("MAFCustomConfigPrimaryStorage_active", false);
                                prefs.setFlag("MAFChangeCustomConfigStorageNextStart", false);
                            } else {
                                prefs.setFlag("MAFCustomConfigPrimaryStorage_active", true);
                                prefs.setFlag("MAFChangeCustomConfigStorageNextStart", false);
                            }
                        }
                        String currentConfigurationName = MAFStaticConfigManager.getCurrentCustomConfigName(context, prefs);
                        logger.log(android.util.Log.INFO, _MAF_LOGGER_TAG, "Starting MAF with custom configuration:" + currentConfigurationName);
                        resourceRepository = new MAFResourceRepository(context, currentConfigurationName);
                    } else {
                        throw new MAFConfigurationException("No custom configuration available."
                                + " Use MAFCoreBuilder.getConfigurationState() before setting useCustomConfiguration flag to true.");
                    }
                    if (resourceRepository == null) {
                        throw new MAFConfigurationException("No custom configuration available."
                                + " Use MAFCoreBuilder.getConfigurationState() before setting useCustomConfiguration flag to true.");
                    }
                } else {
                    final boolean isConfigValid = prefs.getBoolean("MAFDefaultConfig_valid", false);
                    if (isConfigValid) {
                        // Same one-time storage switch as for the custom configuration, using the
                        // default-configuration flags.
                        if (prefs.getBoolean("MAFChangeDefaultConfigStorageNextStart", false)) {
                            logger.log(android.util.Log.INFO, _MAF_LOGGER_TAG, "Default configuration changed. Starting MAF with new configuration.");
                            if (prefs.getBoolean("MAFDefaultConfigPrimaryStorage_active", true)) {
                                prefs.setFlag("MAFDefaultConfigPrimaryStorage_active", false);
                                prefs.setFlag("MAFChangeDefaultConfigStorageNextStart", false);
                            } else {
                                prefs.setFlag("MAFDefaultConfigPrimaryStorage_active", true);
                                prefs.setFlag("MAFChangeDefaultConfigStorageNextStart", false);
                            }
                        }
                        String currentConfigurationName = MAFStaticConfigManager.getCurrentDefaultConfigName(context, prefs);
                        logger.log(android.util.Log.INFO, _MAF_LOGGER_TAG, "Starting MAF with default configuration:" + currentConfigurationName);
                        resourceRepository = new MAFResourceRepository(context, currentConfigurationName);
                    } else {
                        throw new MAFConfigurationException("No default configuration available."
                                + " Use MAFCoreBuilder.getConfigurationState() before setting useCustomConfiguration flag to true.");
                    }
                    if (resourceRepository == null) {
                        // Could not init resource repository
                        throw new MAFConfigurationException("No default configuration available."
                                + " Use MAFCoreBuilder.getConfigurationState() before setting useCustomConfiguration flag to true.");
                    }
                }

                // Initiate the dynamic value resolver
                dynamicValueResolver = new MAFDefaultDynamicValueResolver(context, this, resourceRepository);

                // Load the style
                InputStream syleConfig = resourceRepository.getSyleConfig();
                // Without a style file the skin manager is left untouched.
                if (syleConfig != null) {
                    try {
                        MAFSkinManager mafSkinManager = MAFSkinManager.getInstance(context);
                        mafSkinManager.loadStyle("application_default_style", syleConfig);
                        mafSkinManager.setActiveStyle("application_default_style");
                    } finally {
                        // The stream is closed even if loading the style throws. A close failure
                        // is only logged, so it does not abort construction.
                        try {
                            syleConfig.close();
                        } catch (IOException e) {
                            logger.log(android.util.Log.WARN, _MAF_LOGGER_TAG, e, -1, "Default Style Input Stream could not be closed");
                        }
                    }
                }
                // Get the parsed configuration
                configuration = resourceRepository.getParsedTileConfiguration();

                // Load language configuration
                Locale locale = Locale.getDefault();
                loadLanguageConfiguration(locale);

                imageCache.clear();

                // Checked only after the style and language steps, so those run even when the tile
                // configuration is missing.
                if (configuration == null) {
                    throw new MAFConfigurationException("No valid configuration available. Set the default or custom configuration"
                            + " before building MAFCore according to the device - phone or tablet");
                }
            }
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    public MAFDynamicValueResolver getDynamicValueResolver() {
        return dynamicValueResolver;
    }

    /**
     * Retrieves a text value with specified textId from the language configuration corresponding
     * to the default locale of the device.
     *
     * @param textId id of the text to return
     * @return localized text corresponding to the specified id
     */
    @Override
    public String getLocalizedText(String textId) {
        // Uses the locale current at call time, which may differ from the one preloaded in the
        // constructor.
        return getLocalizedText(textId, Locale.getDefault());
    }

    /**
     * Retrieves a text value with specified textId from the language configuration corresponding
     * to the specified locale.
     *
     * @param textId id of the text to return
     * @param locale locale whose language configuration is used
     * @return localized text corresponding to the specified id, or {@code null} if no language configuration exists
     */
    @Override
    public String getLocalizedText(String textId, Locale locale) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultConfigManager.getLocalizedText(textId, locale)'"); //$NON-NLS-1$;
        try {
            MAFLanguageConfiguration defaultLanguageConfig = languageConfigurations.get(locale);
            // A locale without any language file is never cached. Every call for it asks the
            // repository again and returns null.
            if (defaultLanguageConfig == null) {
                defaultLanguageConfig = loadLanguageConfiguration(locale);
                if (defaultLanguageConfig == null) {
                    return null;
                }
            }
            return defaultLanguageConfig.getTextValueWithId(textId);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Loads the language configuration files corresponding to given locale
     * @param locale Given locale
     * @return MAFLanguageConfiguration corresponding to given locale
     */
    private MAFLanguageConfiguration loadLanguageConfiguration(Locale locale) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultConfigManager.loadLanguageConfiguration(locale)'");
        try {
            String LANG_CONFIG_PREFIX = "language.";
            String LANG_CONFIG_SUFFIX = ".xml";

            String configFileName;
            // Lowercasing with Locale.US keeps the file name independent of the device locale's
            // case rules. Example: de_DE looks for "language.de_de.xml" and falls back to
            // "language.de.xml". A locale without a country goes straight to the latter.
            String language = locale.getLanguage().toLowerCase(Locale.US);
            String langConfigPrefix = LANG_CONFIG_PREFIX + language;
            String country = locale.getCountry().toLowerCase(Locale.US);

            MAFLanguageConfiguration newLanguageConfig = null;

            // Any failure while looking up or parsing a language file is rethrown as
            // MAFConfigurationException with the cause attached.
            try {
                if (country.trim().length() > 0) {
                    configFileName = langConfigPrefix + "_" + country + LANG_CONFIG_SUFFIX;
                    newLanguageConfig = resourceRepository.getParsedLanguageConfiguration(configFileName);
                    if (newLanguageConfig == null) {
                        // Keys from language config file independent of country is also valid with a lower precedence
                        configFileName = langConfigPrefix + LANG_CONFIG_SUFFIX;
                        newLanguageConfig = resourceRepository.getParsedLanguageConfiguration(configFileName);
                    }
                    if (newLanguageConfig != null) {
                        languageConfigurations.put(locale, newLanguageConfig);
                    }
                } else {
                    configFileName = langConfigPrefix + LANG_CONFIG_SUFFIX;
                    newLanguageConfig = resourceRepository.getParsedLanguageConfiguration(configFileName);
                    if (newLanguageConfig != null) {
                        languageConfigurations.put(locale, newLanguageConfig);
                    }
                }
            } catch (Exception e) {
                // Loading configuration has failed
                throw new MAFConfigurationException("Loading Configuration has failed", e);
            }
            return newLanguageConfig;
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Checks to verify that the root tile is valid, i.e. that exactly one tile is marked as root.
     *
     * @param context the context to use
     * @return true if exactly one tile is marked as root
     */
    boolean isValidRootTileSet(Context context) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultConfigManager.isValidRootTileSet(context)'");

        try {
            // look for exactly one entry that is root
            MAFTileConfiguration rootTileConfig = null;

            List<MAFTileConfiguration> tileConfigurations = configuration.getTiles();
            for (MAFTileConfiguration tileConfiguration : tileConfigurations) {

                // The root flag is resolved dynamically and may depend on the context. Only "true"
                // or "1", in any letter case, mark a root; a null result counts as not root.
                Object isRootEntry = dynamicValueResolver.resolveValue(tileConfiguration.getIsRoot(), context);
                String isRoot = isRootEntry != null ? isRootEntry.toString() : null;

                // skip entries that are not root
                if (!("true".equalsIgnoreCase(isRoot) || "1".equalsIgnoreCase(isRoot))) {
                    continue;
                }

                // ok, this was the first root found
                if (rootTileConfig == null) {
                    // Stops at the second root and returns false; no root at all also gives false.
                    rootTileConfig = tileConfiguration;
                    // this wasn't the first root found, the candidate list needs to end here
                } else {
                    // there was a candidate already
                    return false;
                }
            }

            // if here, all is well
            return rootTileConfig != null;

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Retrieves the root (start) tile configuration from configuration or the tile configuration for a specific tile.
     * <p>
     * If the tileId is <code>null</code>, the configuration contains a specific tile marked as <em>root</em> (the root
     * attribute set to <em>true</em> or <em>1</em>) then it is returned. In either case, the returned tile configuration
     * contains all the configuration information for the tile.
     *
     * @param tileId        the tile id to use; <code>null</code> if the root tile.
     * @param context 		the context to use for resolving the root attribute
     * @return              the found tile configuration
     */
    @Override
    public MAFTileConfiguration getTileConfiguration(String tileId, Context context) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultConfigManager.getTileConfiguration(tileId, context)'");

        try {
            MAFConfiguration configuration = this.configuration;

            // if a tile id was given, return the information for the specified tile
            if (tileId != null) {
                // A given id is looked up directly and may name any tile; the root flag is not
                // consulted.
                return configuration.getTileWithId(tileId);

                // no tile id; search for the tile element marked as root
            } else {
                MAFTileConfiguration rootTileConfig = null;

                List<MAFTileConfiguration> tileConfigurations = configuration.getTiles();
                for (MAFTileConfiguration tileConfiguration : tileConfigurations) {

                    // Same root test as isValidRootTileSet, but a violation throws instead of
                    // returning false.
                    Object isRootEntry = dynamicValueResolver.resolveValue(tileConfiguration.getIsRoot(), context);
                    String isRoot = isRootEntry != null ? isRootEntry.toString() : null;

                    // skip entries that are not root
                    if (!("true".equalsIgnoreCase(isRoot) || "1".equalsIgnoreCase(isRoot))) {
                        continue;
                    }

                    // ok, this was the first root found
                    if (rootTileConfig == null) {
                        rootTileConfig = tileConfiguration;
                        // this wasn't the first root found; error because two are defined
                    } else {
                        throw new MAFConfigurationException("More than one tiles are marked as root.");
                    }
                }

                // using a root tile was asked but not defined in the configuration
                if (rootTileConfig == null) {
                    // The message tells an empty tile list apart from a list in which no tile is
                    // marked root.
                    throw new MAFConfigurationException(
                            tileConfigurations.isEmpty() ? "No tiles in configuration to pick root tile from." : "No tiles are marked as root.");
                }

                return rootTileConfig;
            }
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Get the binding configuration (data configuration) for a specified binding id.
     *
     * @param bindingId     binding id to search for
     * @return              the found binding configuration
     */
    @Override
    public MAFBindingConfiguration getBindingConfiguration(String bindingId) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultConfigManager.getBindingConfiguration(bindingId)'");

        try {
            MAFConfiguration configuration = this.configuration;

            return configuration.getBindingWithId(bindingId);
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Get the binding configurations.
     *
     * @return the binding configurations
     */
    @Override
    public List<MAFBindingConfiguration> getBindingConfigurations() {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultConfigManager.getBindingConfigurations()'");

        try {
            MAFConfiguration configuration = this.configuration;
            return configuration.getBindings();
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Retrieve the Android drawable element for the resource identified by the configured name.
     * The name should be as it is stored in the configuration (no leading slash).
     *
     * @param resourceId    the resource name to search for
     * @return              the resulting Android drawable element, or {@code null} if the resource could not be found
     */
    @Override
    public Drawable getImageResource(String resourceId) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultConfigManager.getImageResource(resourceId)'");

        try {
            // The cache is consulted first. A miss goes to the repository, and an image it cannot
            // find is logged and returned as null.
            Drawable result = imageCache.get(resourceId);
            if(result == null) {
                result = resourceRepository.getImage(resourceId);
                if(result == null) {
                    logger.log(android.util.Log.ERROR, _MAF_LOGGER_TAG, "No not found:" + resourceId);
                }
            }
            return result;
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }

    }

}
