package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class is responsible for handling <Default> flow tag.
 */
class MAFDefaultHandler implements MAFTagHandler {

    /** Indicate attribute set flag. */
    private boolean attributeSet = false;

    /** Indicate value set flag. */
    private boolean valueSet = false;

    /** The start line number. */
    private int startLineNumber;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sap.maf.ext.MAFTagHandler#handle(org.xmlpull.v1.XmlPullParser,
     * java.util.List)
     */
    @Override
    public MAFDefaultConfiguration handle(final XmlPullParser parser, final List<String> tagProcess)
            throws MAFException {

        // Attributes are read at the start tag, before the parser moves on. After next() they are
        // no longer available.
        final int attrCount = parser.getAttributeCount();

        // begin line of where the tag <Default> is found
        // used in the exception to show the line number
        this.startLineNumber = parser.getLineNumber();

        // getting the instance of the helper
        final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();

        // creates a new object
        final MAFDefaultConfiguration mafConfiguration = new MAFDefaultConfiguration();

        // parse all attributes to check for presence of attribute and value
        for (int i = 0; i < attrCount; i++) {
            // ignore all the attributes with invalid xmlns
            if (!configHelper.isValidXMLNS(parser.getNamespace())) {
                // Attributes are skipped when the current element's namespace is not valid.
                continue;
            }

            final String name = parser.getAttributeName(i);

            // attributeSet and valueSet are only ever set to true. validate sees flags left from
            // every earlier handle call on this instance.
            if (configHelper.parserEquals(name, "attribute")) {
                mafConfiguration.setAttribute(parser.getAttributeValue(i));
                this.attributeSet = true;
            } else if (configHelper.parserEquals(name, "value")) {
                mafConfiguration.setValue(parser.getAttributeValue(i));
                this.valueSet = true;
            } else {
                // fail if it gets any other attribute
                tagProcess.add(name);
                // The name is added to tagProcess before throwing, so the path in the message ends
                // with the attribute that failed.
                throw new MAFConfigurationException(
                        "Parsing MAF Configuration failed in line "
                                + parser.getLineNumber()
                                + ": Invalid Attribute '" + name
                                + "' at " + tagProcess.toString());
            }
        }

        try {
            // once <Default> has a validated attributes section
            // we can jump to the next event to consume the end tag
            int event = parser.next();
            // getName is null for text events, so it is only compared when an end tag is checked.
            String name = parser.getName();

            // loop until the end tag of <Default> is reached
            while (!(XmlPullParser.END_TAG == event && configHelper.parserEquals(
                    name, "Default"))) {
                // The loop ends on </Default>. Any nested tag in a valid namespace is rejected,
                // and tags in other namespaces are skipped with all their content.
                switch (event) {
                case XmlPullParser.START_TAG:
                    // Start TAG case
                    // check if it has a valiad xmlns to validate it,
                    // otherwise ignore it
                    if (!configHelper.isValidXMLNS(parser.getNamespace())) {
                        // ignore the contents of all invalid tags
                        // MAF Configuration Validation is not done
                        // for the content of xml tags using a invalid xmlns
                        configHelper.skipTag(parser);
                    } else {
                        // the tag has a valid xmlns but it is a invalid MAF
                        // Configuration
                        // XML Validation throws a invalid exception
                        tagProcess.add(name);
                        throw new MAFConfigurationException(
                                "Parsing MAF Configuration failed in line "
                                        + parser.getLineNumber()
                                        + ": Invalid Tag '" + name
                                        + "' at " + tagProcess.toString());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // End of a tag case
                    // default does not require any special validation other
                    // than the basic one
                    int last = tagProcess.size() - 1;
                    // The loop exits on </Default>, so an end tag arriving here normally fails
                    // this check and is reported as an internal error.
                    if (last < 0
                            || !configHelper.parserEquals("Default",
                                    parser.getName())) {
                        // if this happens the xml is not properly formatted
                        // or there is a problem with the parsing system
                        throw new MAFConfigurationException(
                                "Internal MAF Configuration Parsing error in line "
                                        + parser.getLineNumber()
                                        + ": unexpected Tag end at "
                                        + tagProcess.toString());
                    }

                    // it all goes well we finish and move to the next one
                    tagProcess.remove(last);
                    break;
                case XmlPullParser.TEXT:
                    // <Default> tag does not allow any text inside of it
                    // only whitespace is allowed
                    String textNode = parser.getText().trim();
                    // Text made only of whitespace, such as indentation, is allowed. Any other
                    // text fails.
                    if (textNode != null && textNode.length() > 0) {
                        throw new MAFConfigurationException(
                                "XML Validation failed in line "
                                        + parser.getLineNumber()
                                        + ": unexpected text node at "
                                        + tagProcess.toString());
                    }
                    break;
                }

                // move to the next event
                event = parser.next();
                name = parser.getName();
            }

            // if all goes well we finish and move to the next one
            // the entire Default flow is consumed already so it just can
            // remove it
            // the only possible reason to have a entry in the tag process flow is <Default>
            // there is no other tag allow inside of it so is does not have any problem
            int last = tagProcess.size() - 1;
            // Pops the entry for this tag, which the caller must have pushed before calling
            // handle. An empty tagProcess means that did not happen.
            if (last < 0) {
                // if this happens the xml is not properly formatted
                // or there is a problem with the parsing system
                throw new MAFConfigurationException(
                        "Internal MAF Configuration Parsing error in line "
                                + parser.getLineNumber()
                                + ": unexpected Tag end at "
                                + tagProcess.toString());
            }
            tagProcess.remove(last);

        } catch (final ClassCastException e) {
            // Parser and I/O failures are reported with the line of the opening <Default>, not
            // with the line where parsing stopped.
            throw new MAFConfigurationException(
                    "Parsing MAF Tiles Configuration has been failed in line " + this.startLineNumber + " at " + tagProcess.toString(), e);
        } catch (final XmlPullParserException e) {
            throw new MAFConfigurationException(
                    "Parsing MAF Tiles Configuration has been failed in line " + this.startLineNumber + " at " + tagProcess.toString(), e);
        } catch (final IOException e) {
            throw new MAFConfigurationException(
                    "Parsing MAF Tiles Configuration has been failed in line " + this.startLineNumber + " at " + tagProcess.toString(), e);
        }

        // validate the output of the parser
        this.validate(tagProcess);

        return mafConfiguration;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.MAFTagHandler#validate(java.util.List)
     */
    @Override
    public void validate(final List<String> tagProcess) {
        // Runs after the entry has been popped, so the path in these messages no longer includes
        // Default.
        if (!this.attributeSet) {
            throw new MAFConfigurationException(
                    "Parsing MAF Configuration has been failed in line " + this.startLineNumber + ": Invalid Configuration: "
                            + "each Default must have a 'attribute' attribute at " + tagProcess.toString());
        }
        if (!this.valueSet) {
            throw new MAFConfigurationException(
                    "Parsing MAF Configuration has been failed in line " + this.startLineNumber + ": Invalid Configuration: "
                            + "each Default must have a 'value' attribute at " + tagProcess.toString());
        }
    }

}
