/*
 * Parses the body of a Toolbar element from an XmlPullParser into a MAFToolbarConfiguration, and
 * rejects any attributes on the Toolbar tag itself. Child ToolbarItem and P elements go to the
 * item and parameter handlers from MAFConfigurationHelper, with tagProcess serving as a shared
 * path stack for error messages; each child name is pushed before delegating. Children whose
 * platform attribute is absent or Android in any case are kept; the others are still parsed so the
 * parser moves past them. After the closing tag, validate requires at least one kept item.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFToolbarHandler implements MAFTagHandler {

	/**
	 * Number of ToolbarItem children kept for this platform, which validate checks; it is not
	 * reset inside handle, so it accumulates across calls on the same instance.
	 */
	private int itemCount;
	/**
	 * Line of the Toolbar start tag, kept so validate can report it after parsing has moved on.
	 */
	private int startLineNumber;

	@Override
	public MAFToolbarConfiguration handle(XmlPullParser parser, List<String> tagProcess)
			throws MAFException {
		if (parser.getAttributeCount()>0){
			throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber () + ": Invalid attribute count at Tag " + tagProcess.toString());
		}
		startLineNumber = parser.getLineNumber();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();

		MAFToolbarConfiguration mafConfiguration = new MAFToolbarConfiguration();

		int event;

		try {

			// Reads the first event after the start tag; the loop stops at the matching Toolbar
			// end tag or at end of document, so a truncated file still falls through to the pop
			// and validation below.
			event = parser.next();
			String name = parser.getName();
			while (XmlPullParser.END_DOCUMENT != event && ! (XmlPullParser.END_TAG == event && configHelper.parserEquals(name,
					"Toolbar"))) {
				switch (event) {
					case XmlPullParser.START_TAG: {
						// Elements outside the accepted namespace are skipped whole instead of
						// rejected.
						if (!configHelper.isValidXMLNS(parser.getNamespace())) {
							configHelper.skipTag(parser);
							break;
						}
						tagProcess.add(name);
						if (configHelper.parserEquals(name, "ToolbarItem")) {
							MAFToolbarItemHandler tagHandler = configHelper
									.getToolbarItemHandler();
							// Example: platform="android" is kept through equalsIgnoreCase, while
							// platform="iOS" is parsed and dropped without being counted, so a
							// Toolbar with only iOS items fails validate.
							String platformAttribute = parser.getAttributeValue(null,"platform");
							// Items for other platforms are still parsed, but not kept
							if (platformAttribute == null || "Android".equalsIgnoreCase(platformAttribute)) {
								mafConfiguration.addToolbarItem(tagHandler.handle(parser, tagProcess));
								itemCount++;
							}
							else {
								tagHandler.handle(parser, tagProcess);
							}
						} else if (configHelper.parserEquals(name, "P")) {
							MAFParameterHandler tagHandler = configHelper
									.getParameterHandler();
							String platformAttribute = parser.getAttributeValue(null,"platform");
							if (platformAttribute == null || "Android".equalsIgnoreCase(platformAttribute)) {
								mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
							}
							else {
								tagHandler.handle(parser, tagProcess);
							}
						} else {
							// Any other element name in the accepted namespace is an error.
							throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber () + ": Invalid Tag '" + name + "' at " + tagProcess.toString());
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						// Only an end tag matching Toolbar pops the path here; any other end tag
						// reaching this case throws.
						int last = tagProcess.size() - 1;
						if (last >= 0 && configHelper.parserEquals("Toolbar", parser.getName())) {
							tagProcess.remove(last);
						} else {
							throw new MAFConfigurationException (
									"Internal MAF Configuration Parsing error in line " + parser.getLineNumber () + ": unexpected Tag end at " + tagProcess.toString());
						}
						break;
					}
					case XmlPullParser.TEXT: {
						// Whitespace between tags is allowed; any non-blank text is an error.
						String textNode = parser.getText().trim();
						if (textNode != null && textNode.length() > 0) {
							throw new MAFConfigurationException ("XML Validation failed in line " + parser.getLineNumber () + ": unexpected text node at " + tagProcess.toString());
						}
						break;
					}
				}
				event = parser.next();
				name = parser.getName();
			}
			// Pops the entry for this Toolbar element from the shared path; an empty list means
			// the stack was unbalanced.
			int last = tagProcess.size() - 1;
			if (last < 0) {
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber () + ": unexpected end of tagProcess list");
			}
			tagProcess.remove(last);

		} catch (ClassCastException e) {
			// Parser, cast and I/O failures are wrapped together with the current tag path.
			throw new MAFConfigurationException ("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException ("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException ("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}

		// Runs after the loop so the at-least-one-item check sees the final count.
		validate(tagProcess);

		return mafConfiguration;
	}

	@Override
	public void validate(List<String> tagProcess) {
		if (itemCount == 0) {
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + startLineNumber + ": Invalid Configuration: Toolbar should contain at least one ToolbarItem at" + tagProcess.toString());
		}
	}

}
