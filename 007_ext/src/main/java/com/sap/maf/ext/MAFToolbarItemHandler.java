/*
 * Parses the body of one ToolbarItem element into a MAFToolbarItemConfiguration; MAFToolbarHandler
 * calls it after pushing "ToolbarItem" onto the shared tagProcess path. Child Action and P
 * elements go to the action and parameter handlers. Those with no platform attribute, or Android
 * in any case, are kept, and the others are parsed only to move the parser past them. On the
 * closing tag the path entry is popped and the configuration returned, while the separate validate
 * call checks that at least one Action was kept.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFToolbarItemHandler implements MAFTagHandler {

	/**
	 * Counts kept Actions and is what validate checks; it grows across handle calls on the same
	 * instance.
	 */
	private int actionCount = 0;
	/**
	 * Start line of the item, used in the validate message.
	 */
	private int startLineNumber;

	@Override
	public MAFToolbarItemConfiguration handle(XmlPullParser parser, List<String> tagProcess)
			throws MAFException {
		startLineNumber = parser.getLineNumber();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		MAFToolbarItemConfiguration mafConfiguration = new MAFToolbarItemConfiguration();

		int event;

		try {
			// The loop stops at the matching ToolbarItem end tag or at end of document.
			event = parser.next();
			String name = parser.getName();
			while (XmlPullParser.END_DOCUMENT != event && ! (XmlPullParser.END_TAG == event && configHelper.parserEquals(name,
					"ToolbarItem"))) {
				switch (event) {
					case XmlPullParser.START_TAG: {
						// Foreign-namespace elements are skipped rather than rejected.
						if (!configHelper.isValidXMLNS(parser.getNamespace())) {
							configHelper.skipTag(parser);
							break;
						}
						// Pushed so nested handlers and error messages see the full path, ending
						// for example in ToolbarItem, Action.
						tagProcess.add(name);
						if (configHelper.parserEquals(name, "Action")) {
							MAFActionHandler tagHandler = configHelper
									.getActionHandler();
							String platformAttribute = parser.getAttributeValue(null,"platform");
							// Actions for other platforms are still parsed, but not kept
							if (platformAttribute == null || "Android".equalsIgnoreCase(platformAttribute)) {
								mafConfiguration.addAction(tagHandler.handle(parser, tagProcess));
								actionCount++;
							}
							else {
								tagHandler.handle(parser, tagProcess);
							}
						} else if (configHelper.parserEquals(name, "P")) {
							MAFParameterHandler tagHandler = configHelper
									.getParameterHandler();
							// Same platform rule as for actions; dropped parameters never reach
							// the parameter map.
							String platformAttribute = parser.getAttributeValue(null,"platform");
							if (platformAttribute == null || "Android".equalsIgnoreCase(platformAttribute)) {
								mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
							}
							else {
								tagHandler.handle(parser, tagProcess);
							}
						}  else {
							// Only Action and P are accepted as children.
							throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber () + ": Invalid Tag '" + name + "' at " + tagProcess.toString());
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						int last = tagProcess.size() - 1;
						// Only an end tag matching ToolbarItem pops the path here; any other end
						// tag reaching this case is an error.
						if (last >= 0 && configHelper.parserEquals("ToolbarItem", parser.getName())) {
							tagProcess.remove(last);
						} else {
							throw new MAFConfigurationException (
									"Internal MAF Configuration Parsing error in line " + parser.getLineNumber () + ": unexpected Tag end at " + tagProcess.toString());
						}
						break;
					}
					case XmlPullParser.TEXT: {
						// Blank text between tags is allowed; anything else is rejected.
						String textNode = parser.getText().trim();
						if (textNode != null && textNode.length() > 0) {
							throw new MAFConfigurationException ("XML Validation failed in line " + parser.getLineNumber () + ": unexpected text node at: " + tagProcess.toString());
						}
						break;
					}
				}
				event = parser.next();
				name = parser.getName();
			}

			// Pops the ToolbarItem entry that MAFToolbarHandler pushed before delegating, leaving
			// the path as the caller had it.
			int last = tagProcess.size() - 1;
			
			if (last < 0) {
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber () + ": unexpected Tag end at " + tagProcess.toString());
			}
			tagProcess.remove(last);
			return mafConfiguration;

		} catch (ClassCastException e) {
			// Parser, cast and I/O failures are wrapped together with the current tag path.
			throw new MAFConfigurationException ("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException ("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException ("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}
	}

	@Override
	public void validate(List<String> tagProcess) {
		// Example: an item whose only Action has platform="iOS" leaves actionCount at 0 and fails
		// here, unless an earlier call on this instance already counted one.
		if (actionCount == 0) {
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + startLineNumber + ": Toolbar Item should contain at least one Action at " + tagProcess.toString());
		}
	}

}
