package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFGenericBOList;

/**
 * EL object that represents a MAF GenericBOList object.
 * Only sub-elements of GenericBOList are processed by this element.
 */
class MAFELGenericBOListElement extends MAFELElement {

    private final MAFGenericBOList boList;

    protected MAFELGenericBOListElement(MAFELParser parser, MAFGenericBOList boList) {
        super(parser);
        this.boList = boList;
    }

    @Override
    protected MAFELElement next(String elementText) {
        // $_selected is matched without regard to case and yields the selected BO itself.
        if ("$_selected".equalsIgnoreCase(elementText)) {
            return new MAFELGenericBOElement(parser, boList.getSelectedBO());
        }
        // Any other segment is read as an attribute of the selected BO, so list.name reads the
        // same value as list.$_selected.name.
        return new MAFELGenericBOContentsElement(parser, boList.getSelectedBO(), elementText);
    }

    @Override
    protected Object evaluate() {
        // Without a following segment, the expression yields the whole list.
        return boList;
    }

    @Override
    protected boolean canEvaluate() {
        return true;
    }
}
