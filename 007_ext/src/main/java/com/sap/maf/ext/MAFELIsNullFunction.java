package com.sap.maf.ext;

import java.util.List;

/**
 * EL [$_isNull()] function is a nullity test operator.
 * Returns true if the parameter is null or if there are no parameters,
 * otherwise the return value of the function is false.
 */
class MAFELIsNullFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        return Boolean.toString(isNull(parser, arguments));
    }

    static boolean isNull(MAFELParser parser, List<Object> arguments) {

        // No arguments counts as null.
        if (arguments.isEmpty())
            return true;

        // Only the first argument is tested, and "" is not null.
        return (arguments.get(0) == null);
    }
}
