/*
 * Reads one UIElement text box from the pull parser into a new configuration and leaves the parser
 * on the element's closing tag. Attributes in an accepted namespace, other than platform, go to
 * the inherited attribute handling. Child tags in an accepted namespace go to the inherited tag
 * handling, and foreign tags are skipped whole. tagProcess is the shared path of open tag names,
 * and every error message quotes it.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * This is a data handler that enables handling xml objects of MAF UI Element
 * </p>
 * 
 */
class MAFTextBoxHandler extends MAFUIElementHandler {

	/**
	 * Called once at the end of handle, after the last path entry has been popped.
	 */
	@Override
	public void validate(List<String> tagProcess) {
		// Do nothing for the time being ...
		// NOTE: Put an attribute depend validation only into MAFConfiguration
	}

	@Override
	public MAFTextBoxConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {

		final int attrCount = parser.getAttributeCount();
		final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		final MAFTextBoxConfiguration mafConfiguration = new MAFTextBoxConfiguration();

		// Pass 1: Handle all attributes
		// --------------------------------------------
		for (int i = 0; i < attrCount; i++) {
			if (!configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				continue;
			}
			String name = parser.getAttributeName(i);
			if (configHelper.parserEquals(name, "platform")) {
				continue;
			}
			super.handleAttribute(mafConfiguration, parser, tagProcess, i);
		}

		// Pass 2: Handle all tags
		// --------------------------------------------
		try {
			// The loop ends at the closing UIElement tag or at the end of the document.
			int event = parser.next();
			String name = parser.getName();

			while (XmlPullParser.END_DOCUMENT != event && (XmlPullParser.END_TAG != event || !configHelper.parserEquals(name, "UIElement"))) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (!configHelper.isValidXMLNS(parser.getNamespace())) {
						configHelper.skipTag(parser);
					} else {
						tagProcess.add(name);
						super.handleTag(mafConfiguration, parser, tagProcess);
					}
					break;
				case XmlPullParser.END_TAG:
					int tagIndex = tagProcess.size() - 1;
					// The loop already stops at the UIElement end tag, so an end tag reaching this
					// case has another name and fails. Nested elements must therefore have been
					// consumed through their own end tags by handleTag or skipTag.
					if (tagIndex < 0 || !configHelper.parserEquals("UIElement", parser.getName())) {
						throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": " + "unexpected Tag end at " + tagProcess.toString());
					}
					tagProcess.remove(tagIndex);
					break;
				case XmlPullParser.TEXT:
					// MAF: check if we have unexpected text (only whitespace is allowed)
					String textNode = parser.getText().trim();
					// Whitespace between tags trims to empty and passes; any other text fails.
					if (null != textNode && textNode.length() > 0)
						throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
					break;
				default:
					break;
				}

				event = parser.next();
				name = parser.getName();
			}
			// Pops the last path entry on leaving the element; an empty path counts as an
			// unexpected tag end.
			int tagIndex = tagProcess.size() - 1;
			if (tagIndex < 0) {
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": " + "unexpected Tag end at " + tagProcess.toString());
			}
			tagProcess.remove(tagIndex);
		} catch (ClassCastException e) {
			// Cast, pull-parser and I/O failures all become configuration exceptions that quote
			// the current path.
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}

		// Final validation
		validate(tagProcess);

		return mafConfiguration;
	}

}
