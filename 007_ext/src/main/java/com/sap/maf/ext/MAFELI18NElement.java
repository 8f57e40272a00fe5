package com.sap.maf.ext;

/**
 * EL object that represents the i18n elements (it must start with [$_i18n.] prefix).
 * The element returns the i18n value of the element.
 */
class MAFELI18NElement extends MAFELElement {

    protected MAFELI18NElement(MAFELParser parser) {
        super(parser);
    }

    @Override
    protected MAFELElement next(String elementText) {
        return new MAFELI18NAttributeElement(parser, elementText);
    }

    @Override
    protected Object evaluate() {
        return null;
    }

    @Override
    protected boolean canEvaluate() {
        // The $_i18n prefix alone has no value. Only the key that follows it produces text.
        return false;
    }
}
