/*
 * Implements the count EL function, which returns the size of a single BO list argument as a
 * decimal string.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFGenericBOList;

import java.util.List;

/**
 * EL [$_count()] function calculates the BO list size
 */
class MAFELCountFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {

        // Any other number of arguments, or an argument that is not a BO list, falls through to
        // the empty string.
        if (arguments.size() == 1) {
            Object objList = arguments.get(0);

            if (objList instanceof MAFGenericBOList) {
                MAFGenericBOList boList = (MAFGenericBOList) objList;

                return boList.size() + "";
            }
        }

        return "";
    }
}
