/*
 * Parses a ListBar element of a list definition into a MAFListBarConfiguration. The isFooter
 * attribute is read here, "platform" is ignored, and other attributes in a recognized namespace go
 * to the base class's handleAttribute. The body is read event by event up to the ListBar end tag.
 * Event tags are rejected, other child tags in a recognized namespace are passed to the base
 * class's handleTag, and non-blank text is an error. Like the container handler, it pushes each
 * child's name onto the shared tagProcess stack before dispatching and finally pops the entry its
 * caller pushed for the ListBar itself.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A handler for XML element handling of the definition of a ListBar
 */
class MAFListBarHandler extends MAFListSectionElementHandler
{
    /**
     * Performs no checks; handle calls it after the body is parsed.
     */
    @Override
    public void validate(List<String> tagProcess)
    {
    }

    @SuppressWarnings("boxing")
    @Override
    public MAFListBarConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException

    {
        int attrCount = parser.getAttributeCount();
        MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
        MAFListBarConfiguration mafConfiguration = new MAFListBarConfiguration();

        for (int i = 0; i < attrCount; i++)
        {
            // Attributes outside the recognized namespaces are ignored silently.
            if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i)))
            {
                String name = parser.getAttributeName(i);
                if (configHelper.parserEquals(name, "platform"))
                {
                    continue;
                }
                else if (configHelper.parserEquals(name, "isFooter"))
                {
                    // The footer flag becomes true only when the value parserEquals "true"; any
                    // other value, including "yes", leaves it false.
                    mafConfiguration.setIsFooter(parser.getAttributeValue(i));
                }
                else
                    super.handleAttribute(mafConfiguration, parser, tagProcess, i);
            }
        }
        try
        {
            int event = parser.next();
            String name = parser.getName();
            // Stops at the end of the document or at an end tag named ListBar.
            while ((XmlPullParser.END_DOCUMENT != event) && ((XmlPullParser.END_TAG != event) || !configHelper.parserEquals(name, "ListBar")))
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                    {
                        // Foreign-namespace child tags are skipped as a whole and never pushed.
                        if (!configHelper.isValidXMLNS(parser.getNamespace()))
                        {
                            configHelper.skipTag(parser);
                            break;
                        }
                        tagProcess.add(name);
                        // Event child tags are not allowed in a ListBar; the name is already on
                        // the stack, so the error path ends with it.
                        if (configHelper.parserEquals(name, "Event"))
                        {
                            throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": " + "Invalid Tag '"
                                    + name + "' at " + tagProcess.toString());
                        }
                        else
                            super.handleTag(mafConfiguration, parser, tagProcess);
                        break;
                    }
                    case XmlPullParser.TEXT:
                    {
                        String textNode = parser.getText().trim();
                        // Whitespace between tags is allowed; non-blank text is an error.
                        if (textNode != null && textNode.length() > 0)
                            throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": "
                                    + "unexpected text node at " + tagProcess.toString());
                        break;
                    }
                    case XmlPullParser.END_TAG:
                    {
                        int last = tagProcess.size() - 1;
                        // A ListBar end tag ends the loop, so any end tag that reaches this case
                        // raises: child end tags are expected to be consumed by their handlers.
                        if (last < 0 || !configHelper.parserEquals("ListBar", parser.getName()))
                        {
                            throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": "
                                    + "unexpected Tag end at " + tagProcess.toString());
                        }
                        tagProcess.remove(last);
                        break;
                    }
                }
                event = parser.next();
                name = parser.getName();
            }
            int last = tagProcess.size() - 1;
            if (last < 0)
            {
                throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": " + "unexpected Tag end at "
                        + tagProcess.toString());
            }
            // Pops the caller's entry for this ListBar, even when the loop stopped at the end of
            // the document.
            tagProcess.remove(last);
        }
        catch (ClassCastException mex)
        {
            // Parser, I/O and cast failures are wrapped with the tag path current at the moment of
            // failure.
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), mex);
        }
        catch (XmlPullParserException e)
        {
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
        }
        catch (IOException e)
        {
            throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
        }
        this.validate(tagProcess);
        return mafConfiguration;
    }
}
