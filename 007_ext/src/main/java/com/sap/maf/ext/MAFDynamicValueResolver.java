package com.sap.maf.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.sap.maf.ext.api.MAFParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class that resolves dynamic values into their realization at runtime.
 */
@SuppressWarnings("JavaDoc")
interface MAFDynamicValueResolver {
    /**
     * Static helpers that run a resolver over a whole map or list. The private constructor keeps
     * the class from being instantiated.
     */
    class Util {

        private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDynamicValueResolver.Util";

        private Util() {
        }

        /**
         * Get a Map<String, Object> that contains Executions from bcc.
         *
         * @param resolver   - the resolver that should resolve it
         * @param values     - the values that have to be resolved
         * @param callerTile - the tile that owns the values
         * @return - dynamic String values
         */
        public static Map<String, Object> resolveValues(MAFDynamicValueResolver resolver, Map<String, String> values, MAFDefaultTile callerTile) {
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            // The id from logEntering is passed to logExiting in the finally block, so the exit is
            // logged even when the resolver throws.
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDynamicValueResolver.Util.resolveValues(resolver, values, tile)'");
            try {
                // A new map is built and the input map is left unchanged. An empty input gives an
                // empty map, and a null input throws NullPointerException at entrySet().
                Map<String, Object> resultMap = new HashMap<>();
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    // Every key is kept, even when the resolver returns null for its value. An
                    // exception from any single value aborts the whole map.
                    resultMap.put(entry.getKey(), resolver.resolveValue(entry.getValue(), callerTile));
                }
                return resultMap;
            } finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Get a Map<String, String> that contains Executions from bcc and
         * converts them into String
         *
         * @param resolver   - the resolver that should resolve it
         * @param values     - the values that have to be resolved
         * @param callerTile - the tile that owns the values
         * @return - dynamic String values
         */
        public static Map<String, String> resolveValuesAsString(MAFDynamicValueResolver resolver, Map<String, String> values, MAFDefaultTile callerTile) {
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            // This uses the same enter and exit pairing as resolveValues.
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDynamicValueResolver.Util.resolveValuesAsString(resolver, values, tile)'");
            try {
                Map<String, String> resultMap = new HashMap<>();
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    // Values are converted one at a time through resolveAsString, so null results
                    // are stored as null, not as the text "null".
                    resultMap.put(entry.getKey(), resolveAsString(resolver, entry.getValue(), callerTile));
                }
                return resultMap;
            } finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * For a given String it returns its dynamic representation.
         * Implicitelly converts result of the resolve process into String
         *
         * @param resolver   - the resolver that should resolve it
         * @param value      - the String to resolve
         * @param callerTile - the tile that owns the values
         * @return - dynamic String representation
         */
        public static String resolveAsString(MAFDynamicValueResolver resolver, String value, MAFDefaultTile callerTile) {
            // The resolver is called once, and its result is used only for the null check and
            // conversion below.
            Object resolvedValue = resolver.resolveValue(value, callerTile);

            // A null result stays null rather than becoming "null". Any other object is converted
            // with its own toString().
            return (resolvedValue != null) ? resolvedValue.toString() : null;
        }

        /**
         * Get a list of dynamic String values for a List<MAFParameter>.
         *
         * @param resolver   - the resolver that should resolve it
         * @param values     - the values that have to be resolved
         * @param callerTile - the tile that owns the values
         * @return - List<MAFParameter> with resolved dynamic String values
         */
        public static List<MAFParameter> resolveParameters(
            MAFDynamicValueResolver resolver, List<MAFParameter> values,
            MAFDefaultTile callerTile) {

            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDynamicValueResolver.Util.resolveParameters(s)'");
            try {
                // The result list keeps the input order and has one entry per input parameter.
                List<MAFParameter> result = new ArrayList<>();

                for (MAFParameter parameter : values) {
                    // The result holds whatever resolveParameter returns for each parameter, so an
                    // exception here stops the whole list.
                    result.add(resolver.resolveParameter(parameter, callerTile));
                }

                return result;
            } finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }

        }
    }

    /**
     * Takes a parameter that may contain an un-resolved value and returns the same parameter, but with its
     * dynamic values resolved. Accepts a caller tile for resolving dynamic start and end points.
     *
     * @param parameter  Parameter that may contain dynamic values
     * @param callerTile The tile on which this command is called.
     * @return The given parameter, but containing resolved values
     */
    MAFParameter resolveParameter(MAFParameter parameter, MAFDefaultTile callerTile);

    /**
     * Accepts a value that may be a dynamic entry (i.e. {{...}}). Returns the value as a string by evaluating any
     * EL expressions that apply inside it.
     *
     * @param value      The value that might be a dynamic entry.
     * @param callerTile The tile on which this command is called.
     * @return The dynamic {@code value} as a String.
     */
    Object resolveValue(String value, MAFDefaultTile callerTile);

    /**
     * Accepts a value that may be a dynamic entry (i.e. {{...}}). Returns the value as a string by evaluating any
     * EL expressions that apply inside it.
     *
     * @param value   The value that might be a dynamic entry.
     * @param context Context for getting the correct resources in translation information
     * @return The dynamic {@code value} as a String.
     */
    Object resolveValue(String value, Context context);


    /**
     * Accepts a value that may be a left value(i.e. #{..}). Returns the value as a left value object by evaluating all parts
     * except the last one.
     *
     * @param value      The value that might be a left value.
     * @param callerTile The tile on which this command is called.
     * @return A object of {@code MAFELLeftValue} type wrapped around the {@code value}.
     */
    MAFELLeftValue resolveLeftValue(String value, MAFDefaultTile callerTile);

    /**
     * Takes a string which represents an image source and returns it as a drawable. Implementations of
     * this method can return images that are not static, but remotely downloaded, or built from the device
     * internals (e.g. camera).
     *
     * @param source     Source of the image to resolve.
     * @param callerTile The tile on which this command is called.
     * @return A drawable as resolved dynamically from the given string.
     */
    Drawable resolveImageSource(String source, MAFDefaultTile callerTile);

    /**
     * Takes a string which represents an image source and returns it as a drawable. Implementations of
     * this method can return images that are not static, but remotely downloaded, or built from the device
     * internals (e.g. camera).
     *
     * @param source  Source of the image to resolve.
     * @param context Context for getting the correct resources in translation information
     * @return A drawable as resolved dynamically from the given string.
     */
    Drawable resolveImageSource(String source, Context context);

    /**
     * Resolves a translation text or its id within the tile tranlsation table.
     *
     * @param textOrId Translation text or its associated id.
     * @return The transalted text (if a valid id was provided) or textOrId (otherwise).
     */
    String getLocalizedText(String textOrId);

}
