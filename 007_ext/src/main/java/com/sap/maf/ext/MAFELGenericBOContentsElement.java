/*
 * Resolves the attribute path that follows a GenericBO in an EL chain. Each later segment passed
 * to next is added to one path on this same element, because next returns this. evaluate then
 * reads that path from the BO, and evaluateAsLeftValue wraps it for writing. The $_id attribute
 * ends the chain and yields the BO id instead.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFGenericBO;

import java.util.ArrayList;
import java.util.List;

/**
 * EL object that represents the attributes of a MAF GenericBO object.
 * Both the special GenericBO [$_id] method or other attributes should be interpreted
 * derived from this element.
 */
class MAFELGenericBOContentsElement extends MAFELElement {

    private final MAFGenericBO bo;
    private final String firstAttribute;

    /**
     * Stays null while only firstAttribute is known; once set, it holds the full path, including
     * firstAttribute.
     */
    private List<String> attributes;

    protected MAFELGenericBOContentsElement(MAFELParser parser, MAFGenericBO bo, String firstAttribute) {
        super(parser);

        this.bo = bo;
        this.firstAttribute = firstAttribute;
    }

    @Override
    protected MAFELElement next(String elementText) {
        if ("$_id".equalsIgnoreCase(firstAttribute))
            return null;

        // For a.b.c, the list becomes [a, b] on the first call and [a, b, c] on the second.
        if (attributes == null) {
            attributes = new ArrayList<String>();
            attributes.add(firstAttribute);
        }

        attributes.add(elementText);
        return this;
    }

    @Override
    protected Object evaluate() {
        if (bo != null) {
            if ("$_id".equalsIgnoreCase(firstAttribute)) {
                return bo.getBOId();
            } else {
                if (attributes == null) {
                    return bo.getValue(firstAttribute);
                } else {
                    // A path of several segments goes to getValue as a String array.
                    return bo.getValue(attributes.toArray(new String[attributes.size()]));
                }
            }
        }

        return null;
    }

    @Override
    protected MAFELLeftValue evaluateAsLeftValue() {
        if (bo == null)
            return null;

        String attribute;

        if (attributes == null)
            attribute = firstAttribute;
        else {
            // Segments are joined with slashes, so [a, b, c] becomes a/b/c.
            StringBuilder sbAttributes = new StringBuilder();
            for (String currentAttribute : attributes) {
                if (sbAttributes.length() > 0) {
                    sbAttributes.append("/");
                }
                sbAttributes.append(currentAttribute);
            }
            attribute = sbAttributes.toString();
        }

        return new LeftValue(bo, attribute);
    }

    @Override
    protected boolean canEvaluate() {
        return true;
    }

    private static class LeftValue implements MAFELLeftValue {
        private final MAFGenericBO bo;
        private final String attribute;

        private LeftValue(MAFGenericBO bo, String attribute) {
            this.bo = bo;
            this.attribute = attribute;
        }

        @Override
        public void setValue(Object value) {
            // Values are stored as strings, and null is passed through as null.
            bo.setValue(attribute, (value != null) ? value.toString() : null);
        }
    }
}
