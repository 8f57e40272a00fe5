/*
 * Implements the date-time formatting EL function. The first argument is turned into a string and
 * passed with a DateFormat style constant to MAFDateTimeFormatter.formatDateTime, which produces
 * the output.
 */
package com.sap.maf.ext;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;

import java.text.DateFormat;
import java.util.List;

/**
 * EL [$_format.datetime()] function formats a date-time in ISO format.
 */
class MAFELDateTimeFormatFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        if (arguments.size() == 0) return "";

        Object objArgument0 = arguments.get(0);
        // A null first argument becomes an empty string and so returns empty at the blank check.
        String dateString = (objArgument0 != null) ? objArgument0.toString() : "";

        if (dateString.trim().length() == 0) {
            return "";
        }

        String dateStyle = "";

        // The style argument is considered only when exactly two arguments are given; any other
        // count uses the full style.
        if (arguments.size() == 2) {
            Object objArgument1 = arguments.get(1);
            dateStyle = (objArgument1 != null) ? objArgument1.toString() : "";
        }

        // Style names are compared case-insensitively; an unknown, empty or null style falls
        // through to DateFormat.FULL.
        if ("short".equalsIgnoreCase(dateStyle)) {
            return MAFDateTimeFormatter.formatDateTime(dateString, DateFormat.SHORT);
        }
        if ("medium".equalsIgnoreCase(dateStyle)) {
            return MAFDateTimeFormatter.formatDateTime(dateString, DateFormat.MEDIUM);
        }
        if ("long".equalsIgnoreCase(dateStyle)) {
            return MAFDateTimeFormatter.formatDateTime(dateString, DateFormat.LONG);
        }

        return MAFDateTimeFormatter.formatDateTime(dateString, DateFormat.FULL);
    }
}
