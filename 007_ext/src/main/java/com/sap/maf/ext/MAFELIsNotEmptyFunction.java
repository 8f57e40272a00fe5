package com.sap.maf.ext;

import java.util.List;

/**
 * EL [$_isNotEmpty()] function is an non-emptiness test operator.
 * Returns true if the parameter is non-null and not an empty String;
 * otherwise the return value of the function is false.
 */
public class MAFELIsNotEmptyFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        // This is the exact negation of isEmpty, so no arguments gives false.
        return Boolean.toString(!MAFELIsEmptyFunction.isEmpty(parser, arguments));
    }
}
