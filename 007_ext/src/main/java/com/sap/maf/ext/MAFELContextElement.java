package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFTileContext;

/**
 * EL object that represents the [$_context] object.
 * <p>
 * The following sub-element is a MAFELParameterElement with a parameter name
 * that is looked up in the tile context parameters.
 */
class MAFELContextElement extends MAFELElement implements MAFELParameterSourceElement {

    private final MAFTileContext tileContext;

    protected MAFELContextElement(MAFELParser parser, MAFTileContext tileContext) {
        super(parser);

        this.tileContext = tileContext;
    }

    @Override
    protected MAFELElement next(String elementText) {
        // Any segment after $_context is read as a parameter name and looked up through
        // getParameter on this element.
        return new MAFELParameterElement(parser, this, elementText);
    }

    @Override
    protected Object evaluate() {
        // Without a following segment, the expression yields the whole tile context.
        return tileContext;
    }

    @Override
    protected boolean canEvaluate() {
        return true;
    }

    @Override
    public Object getParameter(String parameter) {
        // The name is looked up among the tile context parameters.
        return MAFParameter.Util.getParameterValue(tileContext.getParameters(), parameter);
    }
}
