package com.sap.maf.ext;

import java.util.List;

/**
 * Models a method that can be evaluated inside EL expressions (i.e. something that follows a $_functionName() pattern.
 */
@SuppressWarnings("JavaDoc")
interface MAFELFunction {
    /**
     * Evaluates this method, given a set of arguments, and a parser that is executing this element.
     *
     * @param parser    MAF EL parser
     * @param arguments A list of arguments to use for the evaluation
     * @return String representation of this function
     */
    String execute(MAFELParser parser, List<Object> arguments);
}
