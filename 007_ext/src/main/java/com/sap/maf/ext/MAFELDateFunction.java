/*
 * Implements the date-building EL function. It sets year, month and day arguments on a Calendar,
 * formats the result with a default SimpleDateFormat and passes that through
 * MAFDateTimeFormatter.convertDateTimeToUTC.
 */
package com.sap.maf.ext;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * EL [$_date] function formats the desired date
 */
class MAFELDateFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {

        // Fewer than three arguments yield the empty string.
        if (arguments.size() < 3) return "";

        int year, month, day;

        Calendar calendar = Calendar.getInstance();

        // A null or non-numeric argument throws inside the try, and the current calendar field is
        // used instead; month values go to Calendar.set unchanged.
        try {
            year = Integer.parseInt(arguments.get(0).toString());
        } catch (Exception e) {
            year = calendar.get(Calendar.YEAR);
        }

        try {
            month = Integer.parseInt(arguments.get(1).toString());
        } catch (Exception e) {
            month = calendar.get(Calendar.MONTH);
        }

        try {
            day = Integer.parseInt(arguments.get(2).toString());
        } catch (Exception e) {
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // Only the date fields are set, so the calendar keeps the current time of day.
        calendar.set(year, month, day);

        Date date = calendar.getTime();

        SimpleDateFormat dateFormat = new SimpleDateFormat();
        return MAFDateTimeFormatter.convertDateTimeToUTC(dateFormat.format(date));
    }
}
