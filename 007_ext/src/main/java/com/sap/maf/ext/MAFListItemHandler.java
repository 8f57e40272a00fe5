/*
 * Parses a ListItem element into a MAFListItemConfiguration. The feed attribute becomes the item's
 * binding reference and uiElementId is rejected. Other attributes, and all child tags in the
 * accepted namespace, go to the shared list-section-element logic in the superclass. The event
 * loop, tagProcess stack and error wrapping follow the container handler: parsing ends at the
 * ListItem end tag, pops this element's entry and then runs validate.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFListItemHandler extends MAFListSectionElementHandler {

	private int bindingRefCount;
	/**
	 * Taken at the opening tag so validate can report the element's start line after the parser
	 * has moved past it.
	 */
	private int startLineNumber;
	
	@Override
	public void validate(List<String> tagProcess) {
		// The superclass rules are checked before the feed limit.
		super.validate(tagProcess);
		if (bindingRefCount > 1) {
			throw new MAFConfigurationException("XML Validation failed in line "+ startLineNumber + ": ListItem can contain maximum one '" +
			                     "feed" + "' attribute at " + tagProcess.toString());
		}
	}
	
	@Override
	public MAFListItemConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {
		int attrCount = parser.getAttributeCount();
		this.startLineNumber = parser.getLineNumber();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		// define configuration class
		MAFListItemConfiguration mafConfiguration = new MAFListItemConfiguration();
		for (int i = 0; i < attrCount; i++) {
			if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				String name = parser.getAttributeName(i);
				if (configHelper.parserEquals(name, "feed")) {
					mafConfiguration.setBindingRef(parser.getAttributeValue(i));
					bindingRefCount =  1;
				} else if (configHelper.parserEquals(name, "uiElementId")) {
                    // The attribute name is pushed only so the path in the error message ends with
                    // it.
                    tagProcess.add(name);
                    throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Attribute '" + name + "' at " + tagProcess.toString());
				} else {
					super.handleAttribute(mafConfiguration, parser, tagProcess, i);
				}
			}
		}

		// read first event
		try {
			int event = parser.next();
			String name = parser.getName();
			while (XmlPullParser.END_DOCUMENT != event) {
				if (XmlPullParser.END_TAG == event &&
					configHelper.parserEquals(name, "ListItem")) {
					break;
				}
				switch (event) {
					case XmlPullParser.START_TAG: {
						if (configHelper.isValidXMLNS(parser.getNamespace())) {
							tagProcess.add(name);
							// The child name is pushed before super.handleTag, which covers every
							// child kind this element accepts.
							super.handleTag(mafConfiguration, parser, tagProcess);
						} else {
							configHelper.skipTag(parser);
						}							
						break;
					}
					
					case XmlPullParser.END_TAG: {
						int last = tagProcess.size() - 1;
						// ListItem's own end tag leaves the loop earlier, so any end tag reaching
						// here is reported as unexpected.
						if ((last < 0) || (!configHelper.parserEquals("ListItem", parser.getName()))) {
							throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
						}
						tagProcess.remove(last);
						break;
					}
					
					case XmlPullParser.TEXT: {
						String textNode = parser.getText().trim();
						// Whitespace between tags is allowed; any other text aborts parsing.
						if ((textNode != null) && (textNode.length() > 0)) {
							throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
						}
						break;
					}
				}
			  event = parser.next();
			  name = parser.getName();
			}
			// Pops the entry the caller pushed for this element before validation runs.
			int last = tagProcess.size() - 1;
			if (last < 0) {
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
			}
			tagProcess.remove(last);
		} catch (ClassCastException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}

		// finalize
		validate(tagProcess);
		return mafConfiguration;
	}

}
