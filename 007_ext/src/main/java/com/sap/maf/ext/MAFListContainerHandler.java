/*
 * Parses a ListContainer element from a pull parser into a MAFListContainerConfiguration. It
 * applies the element's attributes, then walks child events up to the container's end tag.
 * ListSection, Event and P children go to their own handlers; any other tag in the accepted
 * namespace, or any non-blank text, is rejected. tagProcess is a stack of open tag names used in
 * error messages: each accepted child name is pushed before its handler runs, and this element's
 * entry is popped at the end. validate then requires at least one kept list section.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFListContainerHandler extends MAFUIElementHandler {

	/**
	 * Counts only the sections kept for Android, not those parsed and dropped for other platforms;
	 * validate reads it after parsing.
	 */
	private int listSectionCount;

	@Override
	public MAFListContainerConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {
		int attrCount = parser.getAttributeCount();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		// define configuration class
		MAFListContainerConfiguration mafConfiguration = new MAFListContainerConfiguration("ListContainer");
		// process attributes, except the platform attribute
		for (int i = 0; i < attrCount; i++) {
			// Attributes outside the accepted namespace are ignored. platform is skipped because
			// it only selects whether an element applies, as is done for the children below.
			if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				String name = parser.getAttributeName(i);

				if (!configHelper.parserEquals(name, "platform")) {
					super.handleAttribute(mafConfiguration, parser, tagProcess, i);
				}
			}
		}

		// read first event
		try {
			int event = parser.next();
			String name = parser.getName();
			// The loop stops at the container's own end tag or at the end of the document; in both
			// cases the pop after the loop still runs.
			while (XmlPullParser.END_DOCUMENT != event) {
				if (XmlPullParser.END_TAG == event &&
					configHelper.parserEquals(name, "ListContainer")) {
					break;
				}
				switch (event) {
					case XmlPullParser.START_TAG: {
						if (configHelper.isValidXMLNS(parser.getNamespace())) {
							tagProcess.add(name);
							if (configHelper.parserEquals(name, "ListSection")) {
								MAFListSectionHandler tagHandler = configHelper.getListSectionHandler();
								String platformAttribute = parser.getAttributeValue(null, "platform");
								// A child with no platform attribute, or with platform "Android"
								// in any case, is kept. Others are still handled so the parser
								// moves past their content, but the result is dropped.
								if ((platformAttribute == null) || ("Android".equalsIgnoreCase(platformAttribute))) {
									mafConfiguration.addListSection(tagHandler.handle(parser, tagProcess));
									listSectionCount++;
								} else {
									tagHandler.handle(parser, tagProcess);
								}
							} else if (configHelper.parserEquals(name, "Event")) {
								MAFEventHandler tagHandler = configHelper.getEventHandler();
								String platformAttribute = parser.getAttributeValue(null, "platform");
								if ((platformAttribute == null) || ("Android".equalsIgnoreCase(platformAttribute))) {
									MAFEventConfiguration e = tagHandler.handle(parser, tagProcess);
									checkEvents(e);
									mafConfiguration.addEvent(e);
								} else {
									tagHandler.handle(parser, tagProcess);
								}
							} else if (configHelper.parserEquals(name, "P")) {
								MAFParameterHandler tagHandler = configHelper.getParameterHandler();
								String platformAttribute = parser.getAttributeValue(null, "platform");
								if ((platformAttribute == null) || ("Android".equalsIgnoreCase(platformAttribute))) {
									mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
								} else {
									tagHandler.handle(parser, tagProcess);
								}
							} else {
								// Any other tag in the accepted namespace aborts parsing, while
								// tags from other namespaces are skipped whole by skipTag.
								throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Tag '" + name + "' at " + tagProcess.toString());
							}
						} else {
							configHelper.skipTag(parser);
						}							
						break;
					}
					
					case XmlPullParser.END_TAG: {
						int last = tagProcess.size() - 1;
						// The container's own end tag leaves the loop before this switch, and
						// child handlers consume their own end tags, so any end tag reaching here
						// is reported as unexpected.
						if ((last < 0) || (!configHelper.parserEquals("ListContainer", parser.getName()))) {
							throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
						}
						tagProcess.remove(last);
						break;
					}
					
					case XmlPullParser.TEXT: {
						// Whitespace between tags is allowed; any other text is an error.
						String textNode = parser.getText().trim();
						if ((textNode != null) && (textNode.length() > 0)) {
							throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
						}
						break;
					}
				}
			  event = parser.next();
			  name = parser.getName();
			}
			// Pops the entry the caller pushed for this element; an empty stack is reported as an
			// internal parsing error.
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
	
	@Override
	public void validate(List<String> tagProcess) {
		// Rejects a container whose sections were all for other platforms or that had no
		// ListSection child.
		if (listSectionCount == 0) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed: Invalid Configuration: Each List Container must contain at least one List Section at " + tagProcess.toString());
		}
	}
}
