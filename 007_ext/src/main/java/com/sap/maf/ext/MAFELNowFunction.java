package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.tools.formatters.MAFDateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * EL [$_now()] function prints a string representation of the current date-time,
 * offset by the number specified in the parameter.
 */
class MAFELNowFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        Calendar calendar = Calendar.getInstance();

        if (arguments.size() != 0) { // only the first argument is used, as an hour offset
            try {
                Object objArgument = arguments.get(0);
                // The offset must be a whole number of hours and may be negative, so "-2" means
                // two hours earlier. A value like "1.5" fails.
                int hoursMod = Integer.parseInt(objArgument.toString());
                calendar.add(Calendar.HOUR, hoursMod);
            } catch (Exception e) {
                // Unlike the other functions, which return "" on bad input, an offset that cannot
                // be read throws here.
                throw new MAFConfigurationException("function parameter cannot be interpreted as a Calendar.HOUR", e);
            }
        }

        // The time is formatted with the default pattern and locale, then converted to UTC.
        return MAFDateTimeFormatter.convertDateTimeToUTC(new SimpleDateFormat().format(calendar.getTime()));
    }
}
