package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFGenericBO;

/**
 * EL object that represents a MAF GenericBO object.
 * Only sub-elements of GenericBO are processed by this element.
 */
class MAFELGenericBOElement extends MAFELElement {

    private final MAFGenericBO bo;

    protected MAFELGenericBOElement(MAFELParser parser, MAFGenericBO bo) {
        super(parser);
        this.bo = bo;
    }

    @Override
    protected MAFELElement next(String elementText) {
        // The next segment is read as an attribute name on this BO.
        return new MAFELGenericBOContentsElement(parser, bo, elementText);
    }

    @Override
    protected Object evaluate() {
        // Without a following segment, the expression yields the BO itself.
        return bo;
    }

    @Override
    protected boolean canEvaluate() {
        return true;
    }
}
