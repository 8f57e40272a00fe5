/*
 * Follows "$_resource" and turns the next segment into a resource attribute; alone it cannot be
 * evaluated, so "{$_resource}" is invalid.
 */
package com.sap.maf.ext;

class MAFELResourceElement extends MAFELElement {
    protected MAFELResourceElement(MAFELParser parser) {
        super(parser);
    }

    @Override
    protected MAFELElement next(String elementText) {
        return new MAFELResourceAttributeElement(parser, elementText);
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
