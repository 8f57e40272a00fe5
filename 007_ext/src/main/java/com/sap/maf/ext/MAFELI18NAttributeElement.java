package com.sap.maf.ext;

import android.content.Context;

/**
 * EL object that represents the next-level of priority for I18N elements
 * (i.e. the i18n element without the [$_i18n.] prefix, that follows it).
 * The element returns the i18n value of the element.
 */
class MAFELI18NAttributeElement extends MAFELElement {

    private final String localizedText;

    protected MAFELI18NAttributeElement(MAFELParser parser, String localizedText) {
        super(parser);
        this.localizedText = localizedText;
    }

    @Override
    protected MAFELElement next(String elementText) {
        // The key is the last segment, so the chain always ends here.
        return null;
    }

    @Override
    protected Object evaluate() {
        return resolveLocalizedText(parser, localizedText);
    }

    @Override
    protected boolean canEvaluate() {
        return true;
    }

    static Object resolveLocalizedText(MAFELParser parser, String localizedText) {
        try {
            // The tile translation table is checked first.
            String value = parser.dynamicValueResolver.getLocalizedText(localizedText);
            Context context = parser.context;
            if (value != null) {
                // The translated text is resolved again, so it may itself contain dynamic
                // expressions.
                return parser.dynamicValueResolver.resolveValue(value, parser.tile);
            }
            // fallback to string resource
            int textId = MAFResourceIdResolver.getResourceId(MAFResourceIdResolver.ResourceGroupEnum.string, localizedText);
            return context.getResources().getString(textId);
        } catch (Exception e) {
            // Any failure, such as a missing resource, returns the key itself as the text.
            return localizedText;
        }
    }
}
