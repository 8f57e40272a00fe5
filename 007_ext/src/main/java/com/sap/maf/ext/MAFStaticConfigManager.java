/*
 * Keeps custom and default configuration in two storage slots each, primary and secondary, with
 * one preferences flag per kind naming the current slot. New bundles are always written into the
 * slot that is not current, the "available" one. Saved and valid flags are then set, together with
 * a flag asking for a storage change at next start; any failure clears that change flag and
 * propagates as an exception. Resource reads try the current custom slot and fall back to the
 * current default slot. The configuration state object reads its flags each time one of its
 * methods is called.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFConfigurationState;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.io.InputStream;

class MAFStaticConfigManager {

    /**
     * The synchronized static methods below lock on the class object, not on this monitor.
     */
    public static final Object syncObject = new Object();
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFStaticConfigManager";

    /**
     * Slot names are passed to MAFResourceRepository as the storage name for a bundle.
     */
    private static final String SECONDARY_CUSTOM_CONFIG = "secondarycustomconfig";
    private static final String PRIMARY_CUSTOM_CONFIG = "primarycustomconfig";
    private static final String SECONDARY_DEFAULT_CONFIG = "secondarydefaultconfig";
    private static final String PRIMARY_DEFAULT_CONFIG = "primarydefaultconfig";

    /**
     * Returns the slot opposite to the current one; the flag defaults to true when absent, so a
     * fresh install has primary current and "secondarycustomconfig" available.
     */
    public static String getAvailableCustomConfigName(Context context, MAFSharedPreferences sharedPreferences) {
        boolean primaryStorageActive = sharedPreferences.getBoolean("MAFCustomConfigPrimaryStorage_active", true);
        if (primaryStorageActive) {
            return SECONDARY_CUSTOM_CONFIG;
        } else  {
            return PRIMARY_CUSTOM_CONFIG;
        }

    }

    /**
     * Same scheme as the custom slots, but driven by its own default-config flag, so the two kinds
     * can sit in different slots.
     */
    public static String getAvailableDefaultConfigName(Context context, MAFSharedPreferences sharedPreferences) {
        boolean primaryStorageActive = sharedPreferences.getBoolean("MAFDefaultConfigPrimaryStorage_active", true);
        if (primaryStorageActive) {
            return SECONDARY_DEFAULT_CONFIG;
        } else {
            return PRIMARY_DEFAULT_CONFIG;
        }
    }


    /**
     * Mirror of getAvailableCustomConfigName: with the flag true or absent this returns
     * "primarycustomconfig".
     */
    public static String getCurrentCustomConfigName(Context context, MAFSharedPreferences sharedPreferences) {
        boolean primaryStorageActive = sharedPreferences.getBoolean("MAFCustomConfigPrimaryStorage_active", true);
        if (primaryStorageActive) {
            return PRIMARY_CUSTOM_CONFIG;
        } else {
            return SECONDARY_CUSTOM_CONFIG;
        }
    }

    /**
     * Mirror of getAvailableDefaultConfigName: with the flag true or absent this returns
     * "primarydefaultconfig".
     */
    public static String getCurrentDefaultConfigName(Context context, MAFSharedPreferences sharedPreferences) {
        boolean primaryStorageActive = sharedPreferences.getBoolean("MAFDefaultConfigPrimaryStorage_active", true);
        if (primaryStorageActive) {
            return PRIMARY_DEFAULT_CONFIG;
        } else {
            return SECONDARY_DEFAULT_CONFIG;
        }
    }


    /**
     * Static synchronized, so it never runs at the same time as the other synchronized methods of
     * this class; the current slot is not touched while the new bundle is written.
     */
    public static synchronized void setCustomConfiguration(InputStream inputStream, Context context) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "MAFStaticConfigManager.setCustomConfiguration (input, context)");

        try {
            MAFSharedPreferences sharedPreferences = new MAFSharedPreferences(context);

            try {
                String secondaryByName = getAvailableCustomConfigName(context, sharedPreferences);
                MAFResourceRepository.extractAndStoreConfigBundle(context, inputStream, secondaryByName);
                // Saved is set as soon as the bundle is stored, before parsing, so a bundle that
                // later fails to parse still leaves saved true.
                sharedPreferences.setFlag("MAFCustomConfig_saved", true);
                MAFResourceRepository.parseTileAndLanguages(context, secondaryByName);
                // Valid is set only after tiles and languages parse without an exception.
                sharedPreferences.setFlag("MAFCustomConfig_valid", true);
                sharedPreferences.setFlag("MAFChangeCustomConfigStorageNextStart", true);
                logger.log(Log.INFO, _MAF_LOGGER_TAG, "Custom configuration saved:"+secondaryByName);
            }catch(MAFException e){
                // On failure the change request is withdrawn, so the failed slot is not asked to
                // become current; saved and valid flags set earlier are left as they are.
                sharedPreferences.setFlag("MAFChangeCustomConfigStorageNextStart", false);
                throw e;
            }catch(Exception e) {
                sharedPreferences.setFlag("MAFChangeCustomConfigStorageNextStart", false);
                // Any other exception is wrapped with its cause, while MAFException above is
                // rethrown unchanged.
                throw new MAFConfigurationException("Invalid Custom Config",e);
            }
        }
        finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Same sequence as setCustomConfiguration, but using the default-config slot and flags.
     */
    public static synchronized void setDefaultConfiguration(InputStream inputStream, Context context) throws MAFException {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "MAFStaticConfigManager.setDefaultConfiguration (input, context)");

        try {
            MAFSharedPreferences sharedPreferences = new MAFSharedPreferences(context);

            try {
                String secondaryByName = getAvailableDefaultConfigName(context, sharedPreferences);
                MAFResourceRepository.extractAndStoreConfigBundle(context, inputStream, secondaryByName);
                sharedPreferences.setFlag("MAFDefaultConfig_saved", true);
                MAFResourceRepository.parseTileAndLanguages(context, secondaryByName);
                sharedPreferences.setFlag("MAFDefaultConfig_valid", true);
                sharedPreferences.setFlag("MAFChangeDefaultConfigStorageNextStart", true);
                logger.log(Log.INFO, _MAF_LOGGER_TAG, "Default configuration saved:"+secondaryByName);
            }catch(MAFException e){
                sharedPreferences.setFlag("MAFChangeDefaultConfigStorageNextStart", false);
                throw e;
            }catch(Exception e) {
                sharedPreferences.setFlag("MAFChangeDefaultConfigStorageNextStart", false);
                throw new MAFConfigurationException("Invalid Default Config",e);
            }
        }finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }


    /**
     * Not synchronized; the caller receives the open stream, and null if neither current slot has
     * the resource.
     */
    public static InputStream getCustomConfigurationResource(String resourceId, Context context) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.getCustomConfigurationResource(resourceId, context)'");
        try {
            MAFSharedPreferences sharedPreferences = new MAFSharedPreferences(context);
            MAFResourceRepository repository = new MAFResourceRepository(context, getCurrentCustomConfigName(context,sharedPreferences));
            InputStream inputStream = repository.readCustomConfigurationResource(resourceId);
            if (inputStream != null) {
                return inputStream;
            } else {
                repository = new MAFResourceRepository(context, getCurrentDefaultConfigName(context,sharedPreferences));
                // Fallback to the current default slot when the custom slot returned null for this
                // id.
                inputStream = repository.readCustomConfigurationResource(resourceId);
                return inputStream;
            }
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Builds the default configuration from two raw app resources instead of a bundle stream and
     * stores it in the available default slot.
     */
    public static synchronized void setDefaultConfiguration(Context context, int defaultConfigurationResourceId, int defaultStyleResourceId) throws MAFException {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.setDefaultConfiguration(context, defaultConfigurationResourceId, defaultStyleResourceId)'");
        InputStream defaultStyleConfigInputStream = null;

        try {
            MAFSharedPreferences sharedPreferences = new MAFSharedPreferences(context);

            try {
                String secondaryByName = getAvailableDefaultConfigName(context, sharedPreferences);
                Resources resources = context.getResources();

                MAFConfigurationParser configurationParser = new MAFConfigurationParser();
                // The layout is parsed before anything is stored, so a parse failure leaves the
                // available slot unwritten.
                MAFConfiguration defaultConfiguration = configurationParser.parseLayoutConfiguration(resources.openRawResource(defaultConfigurationResourceId));

                defaultStyleConfigInputStream = resources.openRawResource(defaultStyleResourceId);

                // Both the parsed tiles and the style go into the same available slot.
                MAFResourceRepository.putParsedTileConfiguration(context, secondaryByName, defaultConfiguration);
                MAFResourceRepository.putStyleConfig(context, secondaryByName, defaultStyleConfigInputStream);

                MAFSharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("MAFDefaultConfig_valid", true);
                // This flag is read by hasDefaultConfiguration and stands in for the saved flag
                // used by the bundle path.
                editor.putBoolean("MAFDefaultConfig_exits", true);
                editor.putBoolean("MAFChangeDefaultConfigStorageNextStart", true);
                // The three flags are committed through one editor, together, and only after both
                // stores succeeded.
                editor.commit();
            } catch(MAFConfigurationException e) {
                sharedPreferences.setFlag("MAFChangeDefaultConfigStorageNextStart", false);
                throw e;
            } catch(Resources.NotFoundException e) {
                // A missing resource id clears the change request, is logged as an error and is
                // rethrown as a configuration exception with the cause.
                sharedPreferences.setFlag("MAFChangeDefaultConfigStorageNextStart", false);
                String msg = "Loading Default Configuration and Style has failed";
                logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0l, msg);
                throw new MAFConfigurationException(msg, e);
            } catch(IOException e) {
                // Failures while storing are handled the same way, with a message about saving
                // instead of loading.
                sharedPreferences.setFlag("MAFChangeDefaultConfigStorageNextStart", false);
                String msg = "Saving Default Configuration and Style has failed";
                logger.log(Log.ERROR, _MAF_LOGGER_TAG, e, 0l, msg);
                throw new MAFConfigurationException(msg, e);
            }
        } finally {
            // The style stream is closed whether or not storing succeeded; a close failure is only
            // logged at debug level.
            if(defaultStyleConfigInputStream!= null) {
                try {
                    defaultStyleConfigInputStream.close();
                } catch (IOException e) {
                    logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Default Style Input Stream could not be closed");
                }
            }

            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }


    /**
     * The lock is held only while the state object is built; its methods read the flags later,
     * without it.
     */
    public static synchronized MAFConfigurationState getConfigurationState(Context context) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFDefaultConfigManager.getConfigurationState(context)'");

        try {
            final MAFSharedPreferences sharedPreferences = new MAFSharedPreferences(context);

            // Each method reads its preference when called, so the object reflects flags changed
            // after it was created, and each answers false when its flag was never set.
            return new MAFConfigurationState() {
                @Override
                public boolean hasValidCustomConfiguration() {
                    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
                    long lId = logger.logEntering(_MAF_LOGGER_TAG,
                            "'MAFDefaultConfigManager.getConfigurationState(...).new MAFConfigurationState() {...}.hasValidCustomConfiguration()'");
                    try {
                        // True only after the most recent custom bundle has parsed.
                        return sharedPreferences.getBoolean("MAFCustomConfig_valid", false);
                    }
                    finally {
                        logger.logExiting(_MAF_LOGGER_TAG, lId);
                    }
                }

                @Override
                public boolean hasCustomConfiguration() {
                   MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
                   long lId = logger.logEntering(_MAF_LOGGER_TAG,
                           "'MAFDefaultConfigManager.getConfigurationState(...).new MAFConfigurationState() {...}.hasCustomConfiguration()'");
                    try {
                        // True once a custom bundle has been stored, even if it later failed to
                        // parse.
                        return sharedPreferences.getBoolean("MAFCustomConfig_saved", false);
                    }
                    finally {
                        logger.logExiting(_MAF_LOGGER_TAG, lId);
                    }
                }

                @Override
                public boolean hasDefaultConfiguration() {
                    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
                    long lId = logger.logEntering(_MAF_LOGGER_TAG,
                            "'MAFDefaultConfigManager.getConfigurationState(...).new MAFConfigurationState() {...}.hasDefaultConfiguration()'");
                    try {
                        // Either route counts: the raw-resource setup sets the "exits" flag, while
                        // a stored default bundle sets the saved flag.
                        return sharedPreferences.getBoolean("MAFDefaultConfig_exits", false) ||
                                sharedPreferences.getBoolean("MAFDefaultConfig_saved", false);
                    }
                    finally {
                        logger.logExiting(_MAF_LOGGER_TAG, lId);
                    }
                }

                @Override
                public boolean hasValidDefaultConfiguration() {
                    MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
                    long lId = logger.logEntering(_MAF_LOGGER_TAG,
                            "'MAFDefaultConfigManager.getConfigurationState(...).new MAFConfigurationState() {...}.hasValidDefaultConfiguration()'");
                    try {
                        // Set by both default configuration paths once parsing has succeeded.
                        return sharedPreferences.getBoolean("MAFDefaultConfig_valid", false);
                    }
                    finally {
                        logger.logExiting(_MAF_LOGGER_TAG, lId);
                    }
                }

            };
        }
        finally {
            // Logs the exit as soon as the state object is returned, before any of its methods are
            // called.
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
}
