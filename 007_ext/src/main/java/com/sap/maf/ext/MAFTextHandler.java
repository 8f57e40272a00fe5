/*
 * Parses one Text element of a language configuration into a text entry holding its id and value
 * attributes. Attributes from other namespaces are ignored, and any other attribute name fails.
 * Child tags are not read into the entry: foreign ones are skipped, and accepted ones are only
 * pushed onto the tagProcess path. The parser is left on the closing Text tag.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFTextHandler implements MAFTagHandler {

	/**
	 * Called once at the end of handle, after the last path entry has been popped.
	 */
	@Override
	public void validate(List<String> tagProcess) {
		// Do nothing for the time being ...
		// NOTE: Put an attribute depend validation only into MAFConfiguration
	}

	@Override
	public MAFTextConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {
		final int attrCount = parser.getAttributeCount();
		final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		final MAFLanguageHelper languageHelper = MAFLanguageHelper.getInstance();
		final MAFTextConfiguration mafConfiguration = new MAFTextConfiguration();
		
		// Pass 1: Handle all attributes
		// --------------------------------------------
		for (int i = 0; i < attrCount; i++) {
			if (!languageHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				continue;
			}
			String name = parser.getAttributeName(i);
			if (languageHelper.parserEquals(name, "id")) {
				mafConfiguration.setTextId(parser.getAttributeValue(i));
			} else if (languageHelper.parserEquals(name, "value")) {
				mafConfiguration.setTextValue(parser.getAttributeValue(i));
			} else {
				// The bad name is appended to the path only so that the error message points at
				// it.
				tagProcess.add(name);
				throw new MAFConfigurationException("Parsing MAF Language Configuration failed: " + "Invalid Attribute '" + name + "' at " + tagProcess.toString());
			}
		}

		// Pass 2: Handle all tags
		// --------------------------------------------
		try {
			int event = parser.next();
			String name = parser.getName();

			// Stops at the closing Text tag or at the end of the document.
			while (XmlPullParser.END_DOCUMENT != event && (XmlPullParser.END_TAG != event || !languageHelper.parserEquals(name, "Text"))) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (!languageHelper.isValidXMLNS(parser.getNamespace())) {
						configHelper.skipTag(parser);
					} else {
						tagProcess.add(name);
					}
					break;
				case XmlPullParser.END_TAG:
					int tagIndex = tagProcess.size() - 1;
					// Only the closing Text tag ends the loop, so any end tag reaching here has
					// another name and fails.
					if (tagIndex < 0 || !languageHelper.parserEquals("Text", parser.getName())) {
						throw new MAFConfigurationException("Internal MAF Language Configuration Parsing error: " + "unexpected Tag end at " + tagProcess.toString());
					}
					tagProcess.remove(tagIndex);
					break;
				case XmlPullParser.TEXT:
					// MAF: check if we have unexpected text (only whitespace is allowed)
					String textNode = parser.getText().trim();
					// Only whitespace may appear inside Text. For example, a line break plus
					// indentation trims to empty and passes.
					if (null != textNode && textNode.length() > 0)
						throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
					break;
				default:
					break;
				}

				event = parser.next();
				name = parser.getName();
			}
			// When called from the Texts handler, this pops the Text entry that handler pushed; an
			// empty path fails as an unexpected tag end.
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
