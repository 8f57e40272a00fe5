/*
 * Parses a Binding element into a MAFBindingConfiguration and requires both a bindingId and a type
 * attribute. Attributes are matched by name after a namespace check; platform and customer are
 * accepted but ignored, and any other name aborts parsing. The body loop hands each P child to the
 * parameter handler and each Default child to the default handler from MAFConfigurationHelper,
 * keeping results only for Android or platform-neutral children, and it skips elements of other
 * namespaces along with their subtree. The tagProcess path of open tag names is extended before
 * each child handler runs and trimmed when the binding closes. After the closing tag, validate
 * checks the required attributes, and a debug line records the parsed id.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for Binding Tag under the Bindings configuration Tag.
 */
class MAFBindingHandler implements MAFTagHandler {
    /**
     * Set to 1 when the bindingId attribute is seen; validate fails while it is still 0.
     */
    private int bindingIdCount;
    /**
     * Set to 1 when the type attribute is seen; validate fails while it is still 0.
     */
    private int bindingTypeCount;
    /**
     * Line of the Binding start tag, used in validate's messages because the parser has moved on
     * by then.
     */
    private int startLineNumber;
   
    /**
     * This method parses contents of tag - Binding under Bindings and returns MAFBindingConfiguration Object on success.
     * @throws MAFException
     */
    public MAFBindingConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {

        int attrCount = parser.getAttributeCount();

        startLineNumber = parser.getLineNumber();

        MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();

        MAFBindingConfiguration mafConfiguration = new MAFBindingConfiguration();

        for (int i = 0; i < attrCount; ++i) {

            // Attributes whose namespace isValidXMLNS rejects are passed over, so a bindingId in a
            // foreign namespace does not count.
            if (! configHelper.isValidXMLNS( parser.getAttributeNamespace(i))) {
                continue;
            }

            String name = parser.getAttributeName(i);
            if (configHelper.parserEquals(name, "bindingId")) {
                mafConfiguration.setBindingId(parser.getAttributeValue(i));
                bindingIdCount = 1;
            } else if(configHelper.parserEquals(name,"type")) {
                // setBindingType trims the value before storing it.
                mafConfiguration.setBindingType(parser.getAttributeValue(i));
                bindingTypeCount = 1;
            } else if (configHelper.parserEquals(name, "platform")) {
                //Skip and continue
            } else if (configHelper.parserEquals(name, "customer")) {
                //Skip and continue
            } else {
                // Invalid Attribute
                tagProcess.add(name);
                // The bad attribute's name was added to the path only so it appears in the
                // message.
                throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Attribute '" + name + "' at " + tagProcess.toString());
            }
        }
       
        try {
            int event = parser.next();
            String name = parser.getName();

            // Event 1 is XmlPullParser.END_DOCUMENT and 3 is END_TAG, so the loop ends at the
            // Binding end tag or at the end of input.
            while (1 != event && !(3 == event && configHelper.parserEquals(name, "Binding"))) {

                switch (event) {

                    case XmlPullParser.START_TAG :
                        if (!configHelper.isValidXMLNS(parser.getNamespace())) {
                            // Found an element of a different XMLNS (platform extension) which we don't care
                            // for Android here. We simply skip it with its children
                            configHelper.skipTag(parser);
                            break;
                        }
                        // The child's name is pushed onto the path before dispatch, matching the
                        // pop done when a child handler finishes.
                        tagProcess.add(name);
                        if (configHelper.parserEquals(name, "P")) {

                            MAFParameterHandler tagHandler = configHelper.getParameterHandler();

                            String platformAttribute = parser.getAttributeValue(null, "platform");

                            // A P child marked for a platform other than Android, compared
                            // ignoring case, is still parsed so its content is consumed and
                            // validated, but its result is dropped; a child with no platform
                            // attribute is kept.
                            if (platformAttribute != null && !"Android".equalsIgnoreCase(platformAttribute)) {
                                tagHandler.handle(parser, tagProcess);
                            } else {
                                mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
                            }
                        } else if (configHelper.parserEquals(name, "Default")) {

                            MAFDefaultHandler tagHandler = configHelper.getDefaultHandler();

                            String platformAttribute = parser.getAttributeValue(null, "platform");

                            // Default children follow the same platform rule as P.
                            if (platformAttribute != null && !"Android".equalsIgnoreCase(platformAttribute)) {
                                tagHandler.handle(parser, tagProcess);
                            } else {
                                mafConfiguration.addDefault(tagHandler.handle(parser, tagProcess));
                            }
                        } else {
                            throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Tag '" + name + "' at " + tagProcess.toString());
                        }
                        break;

                    case XmlPullParser.END_TAG :
                        // Found the end of a Tag. If the name equals than the
                        // expected, there is a closing to be done
                        int last = tagProcess.size() - 1;
                        // The loop already stops at the Binding end tag, so this case only sees
                        // end tags left unconsumed by a child handler; unless the name matches
                        // Binding, parsing fails.
                        if (last >= 0 && configHelper.parserEquals("Binding", parser.getName())) {
                            tagProcess.remove(last);
                        } else {
                            throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
                        }

                        break;

                    case XmlPullParser.TEXT :

                        // Text content is not allowed here;
                        // whitespace-only text is ignored
                        String textNode = parser.getText().trim();
                        // Whitespace between children trims to an empty string and is allowed; any
                        // other text is rejected.
                        if (textNode != null && textNode.length() > 0) {
                            throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
                        }
                        break;

                    default :
                        break;
                }
                event = parser.next();
                name = parser.getName();
            }
            // Removes the binding's own path entry after the closing tag; an empty path is
            // reported as an internal error.
            int last = tagProcess.size() - 1;
            if (last >= 0) {
                tagProcess.remove(last);
            } else {
                throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
            }

        } catch (ClassCastException e) {
            // XML, I/O and cast failures are rethrown as MAFConfigurationException carrying the
            // tag path and the original cause.
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
        } catch (XmlPullParserException e) {
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
        } catch (IOException e) {
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
        }
        // Runs after the end tag, so missing attributes are reported against startLineNumber
        // rather than the current line.
        validate(tagProcess);

        // Logged only after validation has passed.
        MAFExtensibilityLogger.getInstance().log(
                Log.DEBUG, _MAF_LOGGER_TAG, "Binding with Id ", mafConfiguration.getBindingId(),
                " has been parsed successfully");

        return mafConfiguration;
    }

    /**
     * Validation specific to bindings
     */
    public void validate(List<String> tagProcess) {
        // bindingId is checked first, so an element missing both attributes reports the missing
        // bindingId.
        if (bindingIdCount == 0) {
            throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + startLineNumber + ": Invalid Configuration: 'bindingId' attribute is missing at " + tagProcess);
        }
        if(bindingTypeCount == 0) {
            throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + startLineNumber + ": Invalid Configuration: Bindings must have 'type' attribute at " + tagProcess);
        }
    }

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFBindingHandler";

}
