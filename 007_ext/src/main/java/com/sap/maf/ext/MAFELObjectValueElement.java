/*
 * Base for path elements whose value comes from evaluate(). reinterpret() evaluates once and
 * caches the result. When that result is a business-object list, a business object, a tile context
 * or a global context, the parser then calls next(), which ignores the segment text and wraps the
 * cached value in the matching element type. Any other value stays here as the final result, since
 * canEvaluate() is always true.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFTileContext;

abstract class MAFELObjectValueElement extends MAFELElement {

    private Object value;

    protected MAFELObjectValueElement(MAFELParser parser) {
        super(parser);
    }

    protected boolean reinterpret() {
        value = evaluate();
        return  value instanceof MAFGenericBOList
                || value instanceof MAFGenericBO
                || value instanceof MAFTileContext
                || value instanceof MAFGlobalContext;
    }

    /**
     * Depends on reinterpret() having cached value first; for any other type, or no value, it
     * returns null.
     */
    protected MAFELElement next(String elementText) {
        if (value instanceof MAFGenericBOList) {
            return new MAFELGenericBOListElement(parser, (MAFGenericBOList) value);
        }
        else if (value instanceof MAFGenericBO) {
            return new MAFELGenericBOElement(parser, (MAFGenericBO) value);
        }
        else if (value instanceof MAFTileContext) { // Check extensions context
            return new MAFELContextElement(parser, (MAFTileContext) value);
        }
        else if (value instanceof MAFGlobalContext) { // Check extensions global
            return new MAFELGlobalElement(parser, (MAFGlobalContext) value);
        }
        return null;
    }

    @Override
    protected final boolean canEvaluate() {
        return true;
    }
}
