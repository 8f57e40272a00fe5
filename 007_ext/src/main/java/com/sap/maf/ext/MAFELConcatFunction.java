package com.sap.maf.ext;

import java.util.List;

/**
 * EL [$_concat()] function prints the concatenated strings representation of all its arguments.
 * null parameters will be printed as empty strings.
 */
class MAFELConcatFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {
        StringBuilder result = new StringBuilder();

        // An empty argument list gives "".
        for (Object objArgument : arguments) {
            // A null argument adds nothing, so ["a", null, 3] becomes "a3".
            String strArgument = (objArgument != null) ? objArgument.toString() : "";
            result.append(strArgument);
        }

        return result.toString();
    }
}
