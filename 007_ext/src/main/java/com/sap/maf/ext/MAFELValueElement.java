/*
 * Follows "$_value" and turns the next segment into a view-value attribute; alone it cannot be
 * evaluated, so "{$_value}" is invalid.
 */
package com.sap.maf.ext;

class MAFELValueElement extends MAFELElement {
    protected MAFELValueElement(MAFELParser parser) {
        super(parser);
    }

    @Override
    protected MAFELElement next(String elementText) {
        return  new MAFELValueAttributeElement(parser, elementText);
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
