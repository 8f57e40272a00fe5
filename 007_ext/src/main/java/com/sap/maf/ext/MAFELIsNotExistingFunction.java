package com.sap.maf.ext;

import java.util.List;

/**
 * EL [$_isNotExisting()] function is an attribute non-existence test operator.
 * Returns false if the attribute exists on the BO, otherwise the return value of the function
 * is true.
 */
public class MAFELIsNotExistingFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        // This is the exact negation of isExisting, so malformed arguments give true.
        return Boolean.toString(!MAFELIsExistingFunction.isExisting(parser, arguments));
    }
}
