/*
 * EL function that returns a year as a decimal string: the current year when there are no
 * arguments, otherwise the year of the date in the first argument.
 */
package com.sap.maf.ext;

import com.sap.maf.tools.formatters.MAFDateTimeFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class MAFELYearFunction implements MAFELFunction{

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        Calendar calendar = Calendar.getInstance();
        // Only the first argument is read; any others are ignored.
        if(arguments.isEmpty()){
            return Integer.toString(calendar.get(Calendar.YEAR));
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat();

        Date date;
        try{
            Object objArgument = arguments.get(0);
            String argument = objArgument != null ? objArgument.toString(): "";
            // The argument is normalised by MAFDateTimeFormatter and then parsed with
            // SimpleDateFormat's default-locale pattern; a null argument becomes "".
            date = dateFormat.parse(MAFDateTimeFormatter.formatDateTime(argument, 3));
        }catch(ParseException e){
            return Integer.toString(calendar.get(Calendar.YEAR));
        }
        calendar.setTime(date);

        return Integer.toString(calendar.get(Calendar.YEAR));
    }

}
