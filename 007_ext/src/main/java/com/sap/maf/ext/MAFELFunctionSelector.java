/*
 * Resolves $_ function names to MAFELFunction instances through a single enum constant that holds
 * a fixed name-to-function map. Names match case-insensitively because keys are lowercased when
 * stored and each lookup lowercases the requested name. isValidFunction and getFunction share that
 * map, and both bracket their lookup with logger entry and exit calls.
 */
package com.sap.maf.ext;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper Enum that resolves a $_function element on EL expressions, by implementing the factory pattern.
 */
enum MAFELFunctionSelector {

    inst;

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFELFunctionSelector";

    /**
     * Each function object is created once and shared by every lookup; for example,
     * $_format.dateTime is stored under the key $_format.datetime.
     */
    private final Map<String, MAFELFunction> functions = new HashMap<String, MAFELFunction>() {
        {
            put("$_count".toLowerCase(), new MAFELCountFunction());
            put("$_now".toLowerCase(), new MAFELNowFunction());
            put("$_format.date".toLowerCase(), new MAFELDateFormatFunction());
            put("$_format.dateTime".toLowerCase(), new MAFELDateTimeFormatFunction());
            put("$_concat".toLowerCase(), new MAFELConcatFunction());
            put("$_isNull".toLowerCase(), new MAFELIsNullFunction());
            put("$_isNotNull".toLowerCase(), new MAFELIsNotNullFunction());
            put("$_date".toLowerCase(), new MAFELDateFunction());
            put("$_year".toLowerCase(), new MAFELYearFunction());
            put("$_i18n".toLowerCase(), new MAFELI18NFunction());
            put("$_isExisting".toLowerCase(), new MAFELIsExistingFunction());
            put("$_isNotExisting".toLowerCase(), new MAFELIsNotExistingFunction());
            put("$_isEmpty".toLowerCase(), new MAFELIsEmptyFunction());
            put("$_isNotEmpty".toLowerCase(), new MAFELIsNotEmptyFunction());
        }
    };

    MAFELFunctionSelector() {
    }

    boolean isValidFunction(String functionName) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELFunctionSelector.isValidFunction(functionName)'");
        try {
            // A name such as $_IsNull becomes $_isnull and matches.
            return functions.containsKey(functionName.toLowerCase());
        } finally {
            // The finally block logs the exit with the id returned by logEntering, even when the
            // lookup throws.
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    MAFELFunction getFunction(String functionName) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFELFunctionSelector.getFunction(functionName)'");
        try {
            // Unknown names return null, so a caller can check isValidFunction first.
            return functions.get(functionName.toLowerCase());
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
}
