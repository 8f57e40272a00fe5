/*
 * Parses one ActionPanelItem element from an XML pull parser into a
 * MAFActionPanelItemConfiguration. handle first checks the element's attributes, accepting
 * orientation and skipping platform, then walks parser events until the matching end tag, passing
 * each Action and P child to the handler obtained from MAFConfigurationHelper. Children in a
 * namespace that isValidXMLNS rejects are skipped along with their subtree. The tagProcess list is
 * a path of open tag names used in error messages: a child's name is pushed before its handler
 * runs, and the last entry is popped when this element closes. After parsing, validate requires
 * that at least one action was kept.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for the Action Panel Item tag.
 */
class MAFActionPanelItemHandler implements MAFTagHandler {

    /**
     * Counts only the actions added to the configuration, so validate can demand at least one;
     * actions for another platform are parsed but not counted.
     */
    private int actionCount = 0;

    /**
     * Line of the opening tag, kept because the parser has moved past the element by the time
     * validate reports a missing action.
     */
    private int startLineNumber;

    /**
     * Validation for allowed tags under action Panel item.
     * @param tagProcess tag process
     */
    public void validate(List<String> tagProcess) {
        // Action panel Item should contain at least one action.
        if (actionCount == 0) {
            // MAFConfigurationException is thrown here from a method with no throws clause, so it
            // is an unchecked exception and passes straight out of handle.
            throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + startLineNumber + ": Action Panel Item should " + "contain at least one Action at " + tagProcess.toString());
        }
    }
    /**
     * This method parses contents of tag - ActionPanelItem under ActionPanel and returns MAFActionPanelItemConfiguration Object on success.
     * @throws MAFException
     */
    public MAFActionPanelItemConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {

        int attrCount = parser.getAttributeCount();

        // Read before any next() call, so it points at the ActionPanelItem start tag.
        startLineNumber = parser.getLineNumber();

        MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();

        MAFActionPanelItemConfiguration mafConfiguration = new MAFActionPanelItemConfiguration();

        for (int i = 0; i < attrCount; ++i) {

            // Attributes from a namespace that isValidXMLNS does not accept are ignored rather
            // than rejected.
            if (!configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
                continue;
            }

            String name = parser.getAttributeName(i);
            if (configHelper.parserEquals(name, "platform")) {
                //Skip and continue
            } else if (configHelper.parserEquals(name, "orientation")) {
                mafConfiguration.setOrientation(parser.getAttributeValue(i));
            } else {
                // Invalid Attribute
                tagProcess.add(name);
                // The attribute name was appended to the path only so the message shows where
                // parsing stopped.
                throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Attribute '" + name + "' at: " + tagProcess.toString());
            }
        }

        try {
            // The loop condition treats event 1 as XmlPullParser.END_DOCUMENT and event 3 as
            // END_TAG, so it runs until the ActionPanelItem end tag or the end of input, whichever
            // comes first.
            int event = parser.next();
            String name = parser.getName();

            while (1 != event && !(3 == event && configHelper.parserEquals(name, "ActionPanelItem"))) {

                switch (event) {

                    case XmlPullParser.START_TAG :
                        if (!configHelper.isValidXMLNS(parser.getNamespace())) {
                            // Found an element of a different XMLNS (platform extension) which we don't care
                            // for Android here. We simply skip it with its children
                            configHelper.skipTag(parser);
                            break;
                        }
                        // Trigger corresponding Tag Handler
                        tagProcess.add(name);
                        if (configHelper.parserEquals(name, "Action")) {

                            MAFActionHandler tagHandler = configHelper.getActionHandler();

                            String platformAttribute = parser.getAttributeValue(null, "platform");

                            // A platform other than Android, compared ignoring case, still goes
                            // through the handler so its content is consumed and checked, but the
                            // result is dropped and not counted. For example, platform="iOS" is
                            // parsed and discarded, while no platform attribute or
                            // platform="android" adds the action and raises actionCount.
                            if (platformAttribute != null && !"Android".equalsIgnoreCase(platformAttribute)) {
                                tagHandler.handle(parser, tagProcess);
                            } else {
                                mafConfiguration.addAction(tagHandler.handle(parser, tagProcess));
                                actionCount++;
                            }
                        } else if (configHelper.parserEquals(name, "P")) {

                            MAFParameterHandler tagHandler = configHelper.getParameterHandler();

                            String platformAttribute = parser.getAttributeValue(null, "platform");

                            // Same platform rule as for Action: parameters for other platforms are
                            // parsed and discarded.
                            if (platformAttribute != null && !"Android".equalsIgnoreCase(platformAttribute)) {
                                tagHandler.handle(parser, tagProcess);
                            } else {
                                mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
                            }
                        } else {
                            // Any other element in an accepted namespace is an error.
                            throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Tag '" + name + "' at " + tagProcess.toString());
                        }
                        break;

                    case XmlPullParser.END_TAG :
                        // Found the end of a Tag. If the name equals than the
                        // expected, there is a closing to be done
                        int last = tagProcess.size() - 1;
                        // The loop itself ends at the ActionPanelItem end tag, so this case only
                        // sees end tags that no child handler consumed; the entry is popped only
                        // when the name still equals ActionPanelItem, otherwise parsing fails.
                        if (last >= 0 && configHelper.parserEquals("ActionPanelItem", parser.getName())) {
                            tagProcess.remove(last);
                        } else {
                            throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
                        }

                        break;

                    case XmlPullParser.TEXT :

                        // Text content is not allowed here;
                        // whitespace-only text is ignored
                        String textNode = parser.getText().trim();
                        // trim turns whitespace-only text, such as indentation between children,
                        // into an empty string, so only real text fails.
                        if (textNode != null && textNode.length() > 0) {
                            throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at: " + tagProcess.toString());
                        }
                        break;

                    // Comments, processing instructions and other event types are ignored.
                    default :
                        break;
                }
                event = parser.next();
                name = parser.getName();
            }
            // Pops this element's own path entry, mirroring the push done before each child
            // handler runs; an empty path means there is nothing to close and is reported as an
            // internal error.
            int last = tagProcess.size() - 1;
            if (last >= 0) {
                tagProcess.remove(last);
            } else {
                throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
            }

        } catch (ClassCastException e) {
            // Parser and I/O failures, and ClassCastException, are wrapped together with the
            // current tag path and the original cause.
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
        } catch (XmlPullParserException e) {
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
        } catch (IOException e) {
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
        }
        // Validation runs only after the whole element has been consumed, so actionCount is final
        // at this point.
        validate(tagProcess);
        return mafConfiguration;
    }

}
