/*
 * Root element of every EL path; it turns the first segment into the element that starts the walk.
 * Reserved names are matched without regard to case and are checked before the generic "$" case,
 * so "$_context" is not read as a binding id. Any other "$name" looks up name in the tile
 * context's data, and unknown text or missing data ends the path. It never evaluates itself.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFGenericBOList;

class MAFELPrefixElement extends MAFELElement {
    protected MAFELPrefixElement(MAFELParser parser) {
        super(parser);
    }

    @Override
    protected MAFELElement next(String elementText) {
        if ("$_resource".equalsIgnoreCase(elementText)) {
            return new MAFELResourceElement(parser);
        }
        if ("$_context".equalsIgnoreCase(elementText)) {
            return new MAFELContextElement(parser, parser.tileContext);
        }
        if ("$_global".equalsIgnoreCase(elementText)) {
            return new MAFELGlobalElement(parser, parser.tile.globalContextSnapshot);
        }
        if ("$_i18n".equalsIgnoreCase(elementText)) {
            return new MAFELI18NElement(parser);
        }
        if ("$_value".equalsIgnoreCase(elementText)) {
            return new MAFELValueElement(parser);
        }
        if (elementText.startsWith("$")) {
            String bindingId = elementText.substring(1);
            MAFGenericBOList data = parser.tileContext.getData(bindingId);
            return data != null ? new MAFELGenericBOListElement(parser, data) : null;
        }
        return null;
    }

    @Override
    protected Object evaluate() {
        return null;
    }

    @Override
    protected boolean canEvaluate() {
        return false;
    }
}
