/*
 * Parses a Texts element, which must have no attributes, into a list of text entries and leaves
 * the parser on the closing Texts tag. Each accepted Text child goes to the shared text handler.
 * Foreign-namespace tags are skipped, while any other accepted tag fails, as does non-whitespace
 * text. Each Text child pushed onto tagProcess is popped again by the text handler.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFTextsHandler implements MAFTagHandler {

	@Override
	public void validate(List<String> tagProcess) {
		// Do nothing for the time being ...
		// NOTE: Put an attribute depend validation only into MAFConfiguration
	}

	@Override
	public MAFTextsConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {
		final int attrCount = parser.getAttributeCount();
		final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		final MAFLanguageHelper languageHelper = MAFLanguageHelper.getInstance();
		final MAFTextsConfiguration mafConfiguration = new MAFTextsConfiguration();
		
		// Pass 1: Handle all attributes
		// --------------------------------------------
		if (attrCount > 0) {
			// Any attribute at all, in any namespace, rejects the element.
			throw new MAFConfigurationException("Parsing MAF Language Configuration failed: " + "Invalid attribute count at " + tagProcess.toString());			
		}

		// Pass 2: Handle all tags
		// --------------------------------------------
		try {
			int event = parser.next();
			String name = parser.getName();

			while (XmlPullParser.END_TAG != event || !languageHelper.parserEquals(name, "Texts")) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (!languageHelper.isValidXMLNS(parser.getNamespace())) {
						configHelper.skipTag(parser);
					} else {
						// The name is pushed before the check, so both the text handler and the
						// error message see it in the path.
						tagProcess.add(name);
						if (languageHelper.parserEquals(name, "Text")) {
							MAFTextHandler tagHandler = languageHelper.getTextHandler();
							// The text handler consumes the child through its closing tag and pops
							// its entry, so the next event here belongs to the Texts content.
							mafConfiguration.addTexts(tagHandler.handle(parser, tagProcess));
						} else {
							throw new MAFConfigurationException("Parsing MAF Language Configuration failed: " + "Invalid Tag '" + name + "' at " + tagProcess.toString());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					int tagIndex = tagProcess.size() - 1;
					// Child end tags are consumed by the text handler, so an end tag reaching here
					// has another name and fails.
					if (tagIndex < 0 || !languageHelper.parserEquals("Texts", parser.getName())) {
						throw new MAFConfigurationException("Internal MAF Language Configuration Parsing error: " + "unexpected Tag end at " + tagProcess.toString());
					}
					tagProcess.remove(tagIndex);
					break;
				case XmlPullParser.TEXT:
					// MAF: check if we have unexpected text (only whitespace is allowed)
					String textNode = parser.getText().trim();
					// Whitespace trims to empty and passes; other text fails and reports the line
					// number.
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
				throw new MAFConfigurationException("Internal MAF Language Configuration Parsing error: " + "unexpected Tag end at " + tagProcess.toString());
			}
			tagProcess.remove(tagIndex);
		} catch (ClassCastException e) {
			throw new MAFConfigurationException("Parsing MAF Language Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Language Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Language Configuration has been failed at " + tagProcess.toString(), e);
		}

		// Final validation
		validate(tagProcess);

		return mafConfiguration;
	}

}
