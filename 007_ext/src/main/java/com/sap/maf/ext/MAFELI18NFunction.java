/*
 * Implements the i18n EL function: a string first argument is resolved through
 * MAFELI18NAttributeElement.resolveLocalizedText and returned as text.
 */
package com.sap.maf.ext;

import java.util.List;

/**
 * EL [$_i18n()] function returns the i18n text of the argument.
 */
class MAFELI18NFunction implements MAFELFunction {

    @Override
    public String execute(MAFELParser parser, List<Object> arguments) {

        // No arguments, or a first argument that is not a string, gives an empty string.
        if ((arguments.isEmpty()) || (!(arguments.get(0) instanceof String))) {
            return "";
        }

        Object resolvedText = MAFELI18NAttributeElement.resolveLocalizedText(parser, (String) arguments.get(0));

        return (resolvedText != null) ? resolvedText.toString() : "";
    }
}
