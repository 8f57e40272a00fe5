/*
 * Parses one LinearContainer element of a UI template from an XmlPullParser into a
 * MAFLinearContainerConfiguration. Attributes of the start tag in a recognized namespace set
 * orientation and layout, "platform" is ignored, and any other attribute fails the parse. The body
 * is then read event by event up to the matching LinearContainer end tag. Each child start tag
 * goes to the handler chosen by its tag name or UIElement type, and that handler consumes the
 * whole child. Children whose platform attribute is absent or "Android" are added to the
 * configuration; the rest are parsed and dropped. tagProcess is a shared stack of open tag names
 * used in error messages: a child's name is pushed before its handler runs and the nested handlers
 * here pop it when they finish, just as this method pops the entry its own caller pushed.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The MAFLinearContainerHandler is responsible for handling LinearContainer elements defined in a UITemplate.
 */
class MAFLinearContainerHandler extends MAFUIElementHandler
{
    /**
     * Performs no checks; handle calls it once the body has been parsed, just before returning the
     * configuration.
     */
    @Override
    public void validate(List<String> tagProcess)
    {
    }

    @Override
    public MAFLinearContainerConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException
    {
        // Attributes are read before parser.next() is called, because they belong to the
        // LinearContainer start tag the parser is currently on.
        int attrCount = parser.getAttributeCount();
        MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
        MAFLinearContainerConfiguration mafConfiguration = new MAFLinearContainerConfiguration();

        for (int i = 0; i < attrCount; i++)
        {
            // Attributes outside the recognized namespaces are ignored silently rather than
            // rejected.
            if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i)))
            {
                String name = parser.getAttributeName(i);
                if (configHelper.parserEquals(name, "platform"))
                {
                    continue;
                }
                else if (configHelper.parserEquals(name, "orientation"))
                {
                    mafConfiguration.setOrientation(parser.getAttributeValue(i));
                }
                else if (configHelper.parserEquals(name, "layout"))
                {
                    mafConfiguration.setLayout(parser.getAttributeValue(i));
                }
                else
                {
                    // The offending attribute name is pushed so that the path in the error message
                    // ends with it; the exception leaves it on tagProcess.
                    tagProcess.add(name);
                    throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": " + "Invalid Attribute '" + name
                            + "' at " + tagProcess.toString());
                }
            }
        }

        try
        {
            // Moves past the start tag; getName is null for events without a name, such as text,
            // so name is only meaningful for start and end tags.
            int event = parser.next();
            String name = parser.getName();
            // The loop stops at the end of the document or at an end tag named LinearContainer.
            // Nested LinearContainers are consumed by their own recursive handle call, so the
            // first such end tag seen here closes this container.
            while ((XmlPullParser.END_DOCUMENT != event) && ((XmlPullParser.END_TAG != event) || !configHelper.parserEquals(name, "LinearContainer")))
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                    {
                        // Start tags in foreign namespaces are skipped as a whole through skipTag
                        // and are never pushed onto tagProcess.
                        if (!configHelper.isValidXMLNS(parser.getNamespace()))
                        {
                            configHelper.skipTag(parser);
                            break;
                        }
                        // Pushed before dispatching; the nested handler pops this entry when it
                        // finishes, so the stack has its previous depth again when control returns
                        // here.
                        tagProcess.add(name);
                        // check whether another LinearContainer or UIElement is defined
                        if (configHelper.parserEquals(name, "LinearContainer"))
                        {
                            // Nested containers recurse into the shared handler, which parses the
                            // inner body and pops the name pushed just above.
                            MAFLinearContainerHandler tagHandler = configHelper.getLinearContainerHandler();
                            // The platform is read as an attribute without a namespace and
                            // compared ignoring case, so "android" and "ANDROID" also count; the
                            // same test guards every branch below.
                            String platformAttribute = parser.getAttributeValue(null, "platform");
                            if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                            {
                                mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                            }
                            else
                            {
                                // A child for another platform is still parsed, so the parser
                                // moves past its subtree and its validation errors still surface,
                                // but the result is discarded.
                                tagHandler.handle(parser, tagProcess);
                            }
                        }
                        else if (configHelper.parserEquals(name, "UIElement")
                                && configHelper.getTypeAttribute(parser) != null)
                        {
                            // get value of type attribute
                            String attrValue = configHelper.getTypeAttribute(parser);
                            // Type names are compared ignoring case and looked up again from the
                            // parser. A UIElement without a type attribute does not reach this
                            // chain and falls through to the ListContainer, TileRef, Format and
                            // base-class checks further down.
                            if (attrValue.equalsIgnoreCase("Image"))
                            {
                                // add UIElement to MAFLinearContainerConfiguration
                                MAFImageHandler tagHandler = configHelper.getImageHandler();
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }

                            }
                            else if (attrValue.equalsIgnoreCase("Label") || attrValue.equalsIgnoreCase("TextView"))
                            {
                                // add UIElement to MAFLinearContainerConfiguration
                                MAFLabelHandler tagHandler = configHelper.getLabelHandler();
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("TextBox"))
                            {
                                // add UIElement to MAFLinearContainerConfiguration
                                MAFTextBoxHandler tagHandler = configHelper.getTextBoxHandler();
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("PasswordTextBox"))
                            {
                                // Password text boxes have their own handler, separate from plain
                                // text boxes.
                                MAFPasswordTextBoxHandler tagHandler = configHelper.getPasswordTextBoxHandler();
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("SearchBar"))
                            {
                                 MAFSearchBoxHandler tagHandler = configHelper.getSearchBoxHandler();
                                 String platformAttribute = parser.getAttributeValue(null, "platform");
                                 if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                 {
                                     mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                 }
                                 else
                                 {
                                        tagHandler.handle(parser, tagProcess);
                                 }
                            }

                            else if (attrValue.equalsIgnoreCase("Button"))
                            {
                                MAFButtonHandler tagHandler = configHelper.getButtonHandler();
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("spinnerbutton"))
                            {
                                // The spinner button is handled by an object of the button handler
                                // type, fetched through its own getter on the helper.
                                MAFButtonHandler tagHandler = configHelper.getSpinnerButtonHandler();
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("GroupButton"))
                            {
                                MAFGroupButtonHandler tagHandler = configHelper.getGroupButtonHandler();
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("dropdown"))
                            {
                                // Dropdown and radiogroup use the same choices container handler
                                // class, told apart only by the ContainerKind argument.
                                MAFChoicesContainerHandler tagHandler = configHelper.getChoicesContainerHandler(MAFChoicesContainerHandler.ContainerKind.DROPDOWN);
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("CheckBox"))
                            {
                                 // Built-in elements are fetched from the helper by name;
                                 // CheckBox, togglebutton and numberpicker each use this lookup.
                                 MAFBuiltinUIElementHandler tagHandler = configHelper.getBuiltinUIElementHandler("CheckBox");
                                 String platformAttribute = parser.getAttributeValue(null, "platform");
                                 if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                 {
                                     mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                 }
                                 else
                                 {
                                        tagHandler.handle(parser, tagProcess);
                                 }
                            }
                            else if (attrValue.equalsIgnoreCase("DatePicker"))
                            {
                                 {
                                     // DatePicker always fails here, before any platform check,
                                     // and the message carries the tag name "UIElement" rather
                                     // than the type. UnsupportedOperationException is not one of
                                     // the exception types caught below, so it leaves the method
                                     // unwrapped.
                                     throw new UnsupportedOperationException("TAG " + name);
                                 }
                            }
                            else if (attrValue.equalsIgnoreCase("radiogroup"))
                            {
                                MAFChoicesContainerHandler tagHandler = configHelper.getChoicesContainerHandler(MAFChoicesContainerHandler.ContainerKind.RADIOGROUP);
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("togglebutton") || attrValue.equalsIgnoreCase("Switch"))
                            {
                                // Switch is treated as an alias and maps to the same
                                // "togglebutton" handler.
                                MAFBuiltinUIElementHandler tagHandler = configHelper.getBuiltinUIElementHandler("togglebutton");
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                            else if (attrValue.equalsIgnoreCase("numberpicker"))
                            {
                                MAFBuiltinUIElementHandler tagHandler = configHelper.getBuiltinUIElementHandler("numberpicker");
								String platformAttribute = parser.getAttributeValue(null, "platform");
								if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
								{
									mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
								}
								else
								{
									tagHandler.handle(parser, tagProcess);
								}
                            }
                            else
                            {
                                // Any type not named above, such as an application-defined one,
                                // goes to the application UI element handler instead of raising an
                                // error.
                                MAFApplicationUIElementHandler tagHandler = configHelper.getApplicationUIElementHandler();
                                String platformAttribute = parser.getAttributeValue(null, "platform");
                                if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                                {
                                    mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                                }
                                else
                                {
                                    tagHandler.handle(parser, tagProcess);
                                }
                            }
                        }
                        else if (configHelper.parserEquals(name, "ListContainer"))
                        {
                            // ListContainer children are parsed by their own handler and added
                            // like any other UI element.
                            MAFListContainerHandler tagHandler = configHelper.getListContainerHandler();
                            String platformAttribute = parser.getAttributeValue(null, "platform");
                            if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                            {
                                mafConfiguration.addUIElement(tagHandler.handle(parser, tagProcess));
                            }
                            else
                            {
                                tagHandler.handle(parser, tagProcess);
                            }
                        }
                        else if (configHelper.parserEquals(name, "TileRef"))
                        {
                            MAFTileRefHandler tagHandler = configHelper.getTileRefHandler();
                            String platformAttribute = parser.getAttributeValue(null, "platform");
                            if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
                            {
                                // Tile references are stored through addTileRef rather than
                                // addUIElement.
                                mafConfiguration.addTileRef(tagHandler.handle(parser, tagProcess));
                            }
                            else
                            {
                                tagHandler.handle(parser, tagProcess);
                            }
                        }
                        else if(configHelper.parserEquals(name, "Format"))
                        {
                            // Format is rejected inside a LinearContainer; its name was already
                            // pushed, so the error path ends with it.
                            throw new MAFConfigurationException("Parsing MAF Configuration failed in line "
                                   + parser.getLineNumber() + ": " + "Invalid Tag '" + name + "' at "
                                   + tagProcess.toString());
                        }
                        else
                        {                     
                            // Every other tag in a recognized namespace goes to the base class's
                            // generic tag handling, which receives the same configuration and
                            // stack.
                            super.handleTag(mafConfiguration, parser, tagProcess);
                        }
                        break;
                    }
                    case XmlPullParser.TEXT:
                    {
                        // Whitespace between tags is allowed; only text that is non-empty after
                        // trimming is an error.
                        String textNode = parser.getText().trim();
                        if (textNode != null && textNode.length() > 0)
                            throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": "
                                    + "unexpected text node at " + tagProcess.toString());
                        break;
                    }
                    case XmlPullParser.END_TAG:
                    {
                        // This case is reached only for end tags other than LinearContainer, since
                        // that one ends the loop; an end tag named UIElement pops the stack, and
                        // any other name, or an empty stack, raises.
                        int last = tagProcess.size() - 1;
                        if (last < 0 || !(configHelper.parserEquals("LinearContainer", parser.getName()) || configHelper.parserEquals(
                                "UIElement", parser.getName())))
                        {
                            throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": "
                                    + "unexpected Tag end at " + tagProcess.toString());
                        }
                        tagProcess.remove(last);
                        break;
                    }
                }
                // The next event is read only after the current one is fully handled; a nested
                // handler may already have advanced the parser to the child's end tag.
                event = parser.next();
                name = parser.getName();
            }
            // Pops the entry the caller pushed for this container. This also happens when the loop
            // ended at the end of the document, and an empty stack means no caller pushed an
            // entry, which is reported as an error.
            int last = tagProcess.size() - 1;
            if (last < 0)
            {
                throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": " + "unexpected Tag end at "
                        + tagProcess.toString());
            }
            tagProcess.remove(last);
        }
        catch (ClassCastException mex)
        {
            // Each of the three caught exception types is wrapped in a MAFConfigurationException
            // carrying the tag path as it stood when the failure happened.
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
        // Runs only after parsing succeeded, since every failure above leaves the method by an
        // exception.
        this.validate(tagProcess);
        return mafConfiguration;
    }
}
