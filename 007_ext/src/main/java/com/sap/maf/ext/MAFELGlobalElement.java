package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFParameter;

/**
 * EL object that represents the [$_global] object
 * <p>
 * The following sub-element is a MAFELParameterElement with a parameter name
 * that is looked up in the global context.
 */
class MAFELGlobalElement extends MAFELElement implements MAFELParameterSourceElement {

    private final MAFGlobalContext globalContext;

    protected MAFELGlobalElement(MAFELParser parser, MAFGlobalContext globalContext) {
        super(parser);
        this.globalContext = globalContext;
    }

    @Override
    protected MAFELElement next(String elementText) {
        // Any segment after $_global is read as a parameter name and looked up through
        // getParameter on this element.
        return new MAFELParameterElement(parser, this, elementText);
    }

    @Override
    protected Object evaluate() {
        // Without a following segment, the expression yields the whole global context.
        return globalContext;
    }

    @Override
    protected boolean canEvaluate() {
        return true;
    }

    @Override
    public Object getParameter(String parameter) {
        MAFParameter paramObj = globalContext.getParameter(parameter);

        // A missing parameter gives null rather than an exception.
        return (paramObj != null) ? paramObj.getValue() : null;
    }
}
