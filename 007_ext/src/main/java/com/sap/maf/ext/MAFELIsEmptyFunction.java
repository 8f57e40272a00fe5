package com.sap.maf.ext;

import java.util.List;

/**
 * EL [$_isEmpty()] function is an emptiness test operator.
 * Returns true if the parameter is null or empty("") or if there are no parameters,
 * otherwise the return value of the function is false.
 */
public class MAFELIsEmptyFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        return Boolean.toString(isEmpty(parser, arguments));
    }

    static boolean isEmpty(MAFELParser parser, List<Object> arguments) {

        // No arguments counts as empty.
        if (arguments.size() == 0)
            return true;

        Object param1 = arguments.get(0);

        // Only the first argument is tested. Null and "" count as empty, but " " and non-String
        // values such as an empty list do not.
        return MAFELIsNullFunction.isNull(parser, arguments) || ((param1 instanceof String) && ((String) param1).length() == 0);
    }
}
