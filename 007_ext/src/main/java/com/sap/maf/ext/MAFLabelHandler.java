/*
 * Parses a Label UIElement from an XML pull parser into a MAFLabelConfiguration. It copies
 * start-tag attributes in accepted namespaces, except "platform", then passes each child start tag
 * to the inherited tag handler until an end tag named UIElement. The caller's tagProcess list is
 * kept as a stack of tag names: a name is pushed for each child, and one entry is popped when the
 * loop finishes.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFLabelHandler extends MAFUIElementHandler
{
	@Override
	public void validate(List<String> tagProcess)
	{
	}

	@Override
	public MAFLabelConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException
	{
		final int attrCount = parser.getAttributeCount();

		final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		final MAFLabelConfiguration mafConfiguration = new MAFLabelConfiguration();
		for (int i = 0; i < attrCount; i++)
		{
			// Attributes from foreign namespaces are ignored, and "platform" is never stored.
			if (!configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) continue;
			final String name = parser.getAttributeName(i);
			if (!configHelper.parserEquals(name, "platform"))
				super.handleAttribute(mafConfiguration, parser, tagProcess, i);
		}

		try
		{
			int event = parser.next();

			String name = parser.getName();
			// The loop stops at the end of the document or at an end tag named UIElement, compared
			// ignoring case.
			while ((XmlPullParser.END_DOCUMENT != event) && ((XmlPullParser.END_TAG != event) || (!configHelper.parserEquals(name, "UIElement"))))
			{
				switch (event)
				{
					case XmlPullParser.START_TAG:
						// A child in a foreign namespace is skipped together with its content and
						// is not pushed.
						if (!configHelper.isValidXMLNS(parser.getNamespace()))
						{
							configHelper.skipTag(parser);
							break;
						}
						// The name is pushed first, so the inherited handler and error messages
						// see the current path.
						tagProcess.add(name);
						super.handleTag(mafConfiguration, parser, tagProcess);
						break;
					case XmlPullParser.END_TAG:
						final int last = tagProcess.size() - 1;
						// Any end tag named UIElement has already ended the loop, so every end tag
						// that reaches this case raises the error.
						if ((last >= 0) && configHelper.parserEquals("UIElement", parser.getName()))
							tagProcess.remove(last);
						else
							throw new MAFConfigurationException(
									"Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + ((tagProcess.toString())));
						break;
					case XmlPullParser.TEXT:
						// Indentation whitespace is accepted; any other text node fails
						// validation.
						final String textNode = parser.getText().trim();
						if ((textNode != null) && (textNode.length() > 0)) throw new MAFConfigurationException(
								"XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
				}

				event = parser.next();
				name = parser.getName();
			}

			// Removes the last remaining entry; an empty stack is reported as an internal parsing
			// error.
			final int last = tagProcess.size() - 1;
			if (last < 0) throw new MAFConfigurationException(
					"Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + ((tagProcess.toString())));
			tagProcess.remove(last);
		}
		catch (ClassCastException ccex)
		{
			// Each parser, I/O or cast failure is wrapped with the tag path at which it happened.
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), ccex);
		}
		catch (XmlPullParserException ppex)
		{
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), ppex);
		}
		catch (IOException ioex)
		{
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), ioex);
		}
		// validate has an empty body, so nothing is checked after parsing.
		validate(tagProcess);
		return mafConfiguration;
	}

}
