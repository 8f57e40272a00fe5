package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFGenericBO;

import java.util.List;

/**
 * EL [$_isExisting()] function is an attribute existence test operator.
 * Returns true if the attribute exists on the BO, otherwise the return value of the function
 * is false. Returns false at any case when there are no parameters or the parameters are not
 * of the format (BO, String).
 */
class MAFELIsExistingFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        return Boolean.toString(isExisting(parser, arguments));
    }

    static boolean isExisting(MAFELParser parser, List<Object> arguments) {
        if (arguments.isEmpty()) return false;

        Object argument1 = arguments.get(0);
        // A missing second argument becomes null, which fails the check below.
        Object argument2 = (arguments.size() > 1) ? arguments.get(1) : null;

        // The arguments must be a BO first and an attribute name second. Anything else gives
        // false.
        if (argument1 instanceof MAFGenericBO && argument2 instanceof String) {
            MAFGenericBO boArg1 = (MAFGenericBO) argument1;
            String param2 = (String) argument2;
            // This checks only that the name is among the BO's attributes, whatever the
            // attribute's value is.
            return boArg1.getAttributes().contains(param2);
        }

        return false;
    }
}
