/*
 * Final path element after "$_resource": the segment text is a resource id, resolved to an image
 * source through the parser's resolver and Android context, and no further segment is allowed.
 */
package com.sap.maf.ext;

class MAFELResourceAttributeElement extends MAFELElement {

    private final String resourceId;

    protected MAFELResourceAttributeElement(MAFELParser parser, String resourceId) {
        super(parser);
        this.resourceId = resourceId;
    }

    @Override
    protected MAFELElement next(String elementText) {
        return null;
    }

    @Override
    protected Object evaluate() {
        return parser.dynamicValueResolver.resolveImageSource(resourceId, parser.context);
    }

    @Override
    protected boolean canEvaluate() {
        return true;
    }
}
