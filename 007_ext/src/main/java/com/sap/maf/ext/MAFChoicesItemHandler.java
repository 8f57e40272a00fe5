/*
 * Parses one item UIElement into a MAFChoicesItemConfiguration named with the handler's tag name.
 * Attributes in valid namespaces go to the inherited attribute handling. Child tags in valid
 * namespaces are pushed onto tagProcess and handed to handleTag, and the loop stops at the item's
 * closing UIElement. On exit it pops the path entry that the container pushed before calling
 * handle, and failures surface as MAFException.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFChoicesItemHandler extends MAFUIElementHandler {

	private String tagName;

	public MAFChoicesItemHandler(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Items have no content rule, so validation accepts anything.
	 */
	@Override
	public void validate(List<String> tagProcess) {
	}

	@Override
	public MAFChoicesItemConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {
		int attrCount = parser.getAttributeCount();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		MAFChoicesItemConfiguration mafConfiguration = new MAFChoicesItemConfiguration(tagName);
		for (int i = 0; i < attrCount; i++) {
			if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				super.handleAttribute(mafConfiguration, parser, tagProcess, i);
			}
		}
		try {
			int event = parser.next();
			String name = parser.getName();
			// Consumes the item's own closing UIElement tag, so the container's next call to
			// parser.next moves past this item.
			while (!(XmlPullParser.END_TAG == event && configHelper.parserEquals(name, "UIElement"))) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (!configHelper.isValidXMLNS(parser.getNamespace())) {
						configHelper.skipTag(parser);
						break;
					}
					tagProcess.add(name);
					super.handleTag(mafConfiguration, parser, tagProcess);
					break;
				// An end tag seen here is accepted only if it names UIElement; otherwise it is
				// reported as an internal error.
				case XmlPullParser.END_TAG:
					int last = tagProcess.size() - 1;
					if (last >= 0 && configHelper.parserEquals("UIElement", parser.getName())) {
						tagProcess.remove(last);
					} else {
						throw new MAFException("Internal MAF Configuration Parsing error in line "
								+ parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
					}
					break;
				case XmlPullParser.TEXT:
					// Blank text is ignored; any other text inside an item throws.
					String textNode = parser.getText().trim();
					if (null != textNode && textNode.length() > 0) {
						throw new MAFException("XML Validation failed in line " + parser.getLineNumber()
								+ ": unexpected text node at " + tagProcess.toString());
					}
					break;
				}
				event = parser.next();
				name = parser.getName();
			}
			// Removes the entry the container added for this item just before delegating to it.
			int last = tagProcess.size() - 1;
			if (last >= 0) {
				tagProcess.remove(last);
			} else {
				throw new MAFException("Internal MAF Configuration Parsing error: unexpected Tag end at "
						+ tagProcess.toString());
			}
		} catch (ClassCastException e) {
			throw new MAFException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}
		validate(tagProcess);
		return mafConfiguration;
	}
}
