/*
 * Parses an ActionPanel element into a MAFActionPanelConfiguration. handle checks the tag's
 * attributes, then walks child events until the closing ActionPanel tag. ActionPanelItem children
 * go to the item handler and P children go to the parameter handler, and only children whose
 * platform is absent or Android are kept. tagProcess works as a stack of element names for error
 * messages: child names are pushed before a child handler is called, and the last entry is popped
 * when the panel ends. validate runs at the end and requires that at least one item was kept.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFActionPanelHandler implements MAFTagHandler {
        /**
         * Counts kept items over the whole life of this handler instance. handle never resets it,
         * and validate reads it.
         */
        private int itemCount;
        /**
         * Line of the opening tag, which validate reports because by then the parser has moved
         * past the panel.
         */
        private int startLineNumber;
        public MAFActionPanelConfiguration handle(XmlPullParser parser,
                List<String> tagProcess) throws MAFException {
            // A negative attribute count means the parser is not positioned on a start tag,
            // which fails here. The attributes themselves are checked in the loop below.
            if (parser.getAttributeCount() < 0) {
                throw new MAFConfigurationException(
                        "Parsing MAF Configuration failed in line "
                                + parser.getLineNumber()
                                + ": Invalid attribute count at Tag "
                                + tagProcess.toString());
            }
            startLineNumber = parser.getLineNumber();
            MAFConfigurationHelper configHelper = MAFConfigurationHelper
                    .getInstance();
            MAFActionPanelConfiguration mafConfiguration = new MAFActionPanelConfiguration();
            
            // In the accepted namespace only platform, orientation and customer are allowed.
            // platform and customer are read past with no effect, and attributes in other
            // namespaces are ignored.
            for (int i=0; i < parser.getAttributeCount();i++){
                if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
                    String name = parser.getAttributeName(i);
                    if(configHelper.parserEquals(name, "platform")){
                        //Do nothing - just for syntactical check
                    } else if(configHelper.parserEquals(name, "orientation")){
                        mafConfiguration.setOrientation(parser.getAttributeValue(i));
                    } else if(configHelper.parserEquals(name, "customer")) {
                        //Do nothing - just for syntactical check
                    } else {
                        // Appending the bad name makes the error message show the full path to it.
                        tagProcess.add(name);
                        throw new MAFConfigurationException("Parsing MAF Configuration failed in line "+parser.getLineNumber()+": Invalid Attribute '" + name +"' at "+tagProcess.toString());
                    }
                }
            }
            try{
                int i = parser.next();
                String name = parser.getName();
                // 1 and 3 are XmlPullParser's END_DOCUMENT and END_TAG codes, so the loop stops at
                // the end of the document or at the closing ActionPanel tag.
                while (1 != i) {
                    if (3 == i && configHelper.parserEquals(name,"ActionPanel"))
                        break;
                    switch (i) {
                        case XmlPullParser.START_TAG: {
                            if (!configHelper.isValidXMLNS(parser
                                    .getNamespace())) {
                                // Elements in a foreign namespace are skipped whole, and nothing
                                // is pushed for them.
                                configHelper.skipTag(parser);
                            } else {
                                    tagProcess.add(name);
                                    if(configHelper.parserEquals(name,"ActionPanelItem")) {
                                        MAFActionPanelItemHandler tagHandler = configHelper.getActionPanelItemHandler();
                                        // Here platform is looked up with no namespace. Items for
                                        // another platform are still parsed so the parser moves
                                        // past them, but they are dropped and not counted.
                                        // Example: a panel whose only item has platform iOS keeps
                                        // no items, so validate fails.
                                        String platformAttribute = parser.getAttributeValue(null, "platform");
                                        if(platformAttribute != null && !"Android".equalsIgnoreCase(platformAttribute)){
                                            tagHandler.handle(parser, tagProcess);
                                        } else {
                                            mafConfiguration.addActionPanelItem(tagHandler.handle(parser, tagProcess));
                                            itemCount++;
                                        }
                                    } else if(configHelper.parserEquals(name,"P")) {
                                        MAFParameterHandler tagHandler = configHelper.getParameterHandler();
                                        // Same platform filter as for items, but a dropped
                                        // parameter has no effect on itemCount.
                                        String platformAttribute = parser.getAttributeValue(null, "platform");
                                        if(platformAttribute != null && !"Android".equalsIgnoreCase(platformAttribute)){
                                            //parse the tag of another platform but discard its result
                                            tagHandler.handle(parser, tagProcess);
                                        } else {
                                            mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
                                        }
                                    } else {                                    
                                        throw new MAFConfigurationException("Parsing MAF Configuration failed in line "+parser.getLineNumber()+": Invalid Tag '" + name +"' at "+tagProcess.toString());
                                    }                               
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            // Any end tag that gets here was not matched by the break at the top
                            // of the loop.
                            int last = tagProcess.size()-1;
                            if (last < 0 || !configHelper.parserEquals("ActionPanel", parser.getName())) {
                                throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line "+parser.getLineNumber()+": unexpected Tag end at "+tagProcess.toString());
                            }
                            tagProcess.remove(last);
                            break;
                        }

                        case XmlPullParser.TEXT: {
                            // Whitespace between elements passes; any other text fails.
                            String textNode = parser.getText().trim();
                            if(textNode != null && textNode.length() > 0){
                                throw new MAFConfigurationException(
                                    "XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
                            }
                            break;                          
                        }
                    }
                    i = parser.next();
                    name = parser.getName();
                }
                // Pops the entry for the panel itself, so the list must hold one on entry; an
                // empty list fails.
                int last = tagProcess.size()-1;
                if (last < 0) {
                    throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line "+parser.getLineNumber()+": unexpected end of tagProcess list");
                }
                tagProcess.remove(last);
            } catch (ClassCastException e) {
                throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "+tagProcess.toString(), e);
            } catch (XmlPullParserException e) {
                throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "+tagProcess.toString(), e);
            } catch (IOException e) {
                throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "+tagProcess.toString(), e);
            } 
            // Checked after all children are read, so itemCount includes every kept item.
            validate(tagProcess);
            return mafConfiguration;
        }

        public void validate(List<String> tagProcess) {
            if (itemCount == 0) {
                throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line "+startLineNumber+": Invalid Configuration: ActionPanel should contain at least one ActionPanelItem at"+tagProcess.toString());        
            }
        }
    }
