/*
 * Parses a built-in UIElement tag into a MAFUIElementConfiguration that the constructor creates
 * once for the given element name, so each call to handle fills and returns that same object.
 * Attributes and child tags in accepted namespaces go to the MAFUIElementHandler base class, while
 * the tagProcess path list is pushed before each child and popped when the element ends. validate
 * adds no rule of its own.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Tag handler for built-in UI elements.
 *
 */
class MAFBuiltinUIElementHandler extends MAFUIElementHandler {
	private MAFUIElementConfiguration mafConfiguration;
	public MAFBuiltinUIElementHandler(String name) {
		mafConfiguration = new MAFUIElementConfiguration(name);
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFUIElementHandler#handle(org.xmlpull.v1.XmlPullParser, java.util.List)
	 */
	@Override
	public MAFUIElementConfiguration handle(XmlPullParser parser, List<String> tagProcess)
			throws MAFException {
		int attrCount = parser.getAttributeCount();
		final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
 		// Every attribute except platform is passed to the base class, which may reject it.
 		for (int i = 0; i < attrCount; i++)
		{
			if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i)))
			{
				final String name = parser.getAttributeName(i);
				if (configHelper.parserEquals(name, "platform"))
				{
					// do not handle platform attribute as it is only allowed on
					// Parameter elements.
				} else
				{
					super.handleAttribute(mafConfiguration, parser, tagProcess, i);
				}
			}
			//else ignore unknown namespace
		}

		try {
			// jump to next element
			int event = parser.next();
		    String name = parser.getName();
			// The loop stops at the UIElement end tag or at the end of the document, so input that
			// ends early still leaves the loop.
			while (!(XmlPullParser.END_DOCUMENT == event || XmlPullParser.END_TAG == event &&
					configHelper.parserEquals(name, "UIElement")))
			{
				switch (event) {
				case XmlPullParser.START_TAG:
					if (configHelper.isValidXMLNS(parser.getNamespace()))
					{
						tagProcess.add(name);
						// The child name is pushed first so errors raised by the base class
						// include it in their path.
						super.handleTag(mafConfiguration, parser, tagProcess);
					}
					else
					{
						// unknown namespace: ignore unknown XML elements!
						configHelper.skipTag(parser);
					}
					break;
				case XmlPullParser.END_TAG:
					int processLength = tagProcess.size() - 1; // last index
					// An end tag here other than UIElement throws; otherwise the path must hold an
					// entry before the pop.
					if (processLength < 0 || !configHelper.parserEquals("UIElement", parser.getName()))
					{
						throw new MAFConfigurationException(
								"Internal MAF Configuration Parsing error in line "
										+ parser.getLineNumber() + ": unexpected Tag end at "
										+ tagProcess.toString());
					}
					tagProcess.remove(processLength);
					break;
				case XmlPullParser.TEXT:
					// Only whitespace may appear between child elements; other text is rejected
					// with the path.
					String textNode = parser.getText().trim();
					if (textNode != null && textNode.length() > 0)
					{
						throw new MAFConfigurationException("XML Validation failed in line "
							+ parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
					}
					break;
				case XmlPullParser.START_DOCUMENT:
				default:
					break;
				}
				event = parser.next();
				name = parser.getName();
			}
			// one tag is processed completely now

			int processLength = tagProcess.size() - 1; // last index
			// The final pop removes the last path entry; if the path is empty the exception
			// reports an internal error.
			if (processLength < 0)
			{
				throw new MAFConfigurationException(
						"Internal MAF Configuration Parsing error in line "
								+ parser.getLineNumber() + ": unexpected Tag end at "
								+ tagProcess.toString());
			}
			tagProcess.remove(processLength);
		} catch (ClassCastException e) {
			// Cast, parser and I/O failures are wrapped with the current path.
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed at "
							+ tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed at "
							+ tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed at "
							+ tagProcess.toString(), e);
		}
		validate(tagProcess);
		return mafConfiguration;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFTagHandler#validate(java.util.List)
	 */
	public void validate(List<String> tagProcess) {
	}

}
