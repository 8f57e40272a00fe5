package com.sap.maf.ext;

import java.util.List;

/**
 * EL [$_isNotNull()] function is an non-nullity test operator.
 * Returns true if the parameter is non-null;
 * otherwise (including when there are no parameters) the return value of the function is false.
 */
public class MAFELIsNotNullFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        // This is the exact negation of isNull, so no arguments gives false.
        return Boolean.toString(!MAFELIsNullFunction.isNull(parser, arguments));
    }

}
