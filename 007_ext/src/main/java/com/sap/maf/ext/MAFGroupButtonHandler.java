/*
 * Parses one group-button UIElement from an XML pull parser into a MAFGroupButtonConfiguration. It
 * first copies the start tag's attributes, except "platform", through the inherited attribute
 * handler, then walks child events until an end tag named UIElement. Nested UIElements of type
 * Button go to the shared button handler and are kept only when their platform is absent or
 * Android; other children go to the inherited tag handler. The caller's tagProcess list works as a
 * path stack: names are pushed on child start tags and popped on end tags, and one more entry is
 * popped when the loop finishes.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFGroupButtonHandler extends MAFUIElementHandler
{
	@Override
	public void validate(List<String> tagProcess)
	{
	}

	@Override
	public MAFGroupButtonConfiguration handle(final XmlPullParser parser, final List<String> tagProcess) throws MAFException
	{
		final int attrCount = parser.getAttributeCount();

		final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		final MAFGroupButtonConfiguration mafConfiguration = new MAFGroupButtonConfiguration();
		for (int i = 0; i < attrCount; i++)
		{
			final String name = parser.getAttributeName(i);
			// "platform" is not stored as a parameter on the group itself.
			if (!configHelper.parserEquals(name, "platform"))
				super.handleAttribute(mafConfiguration, parser, tagProcess, i);
		}

		try
		{
			int event = parser.next();

			String name = parser.getName();
			// The loop ends at the end of the document or at the first end tag whose name equals
			// UIElement ignoring case; other end tags are handled inside the switch.
			while ((XmlPullParser.END_DOCUMENT != event) 
					&& ((XmlPullParser.END_TAG != event) 
							|| (!configHelper.parserEquals(name, "UIElement"))))
			{
				switch (event)
				{
					case XmlPullParser.START_TAG:
						// A child outside the accepted namespaces is skipped whole and never
						// pushed onto tagProcess.
						if (!configHelper.isValidXMLNS(parser.getNamespace()))
						{
							configHelper.skipTag(parser);
							break;
						}
						tagProcess.add(name);

						// getTypeAttribute is called twice, once as a guard and once for the
						// value, so a typed UIElement is assumed to return the same value both
						// times.
						if (configHelper.parserEquals(name, "UIElement")
								&& (configHelper.getTypeAttribute(parser) != null))
						{
							final String attributeValue = configHelper.getTypeAttribute(parser);

							if (attributeValue.equalsIgnoreCase("Button"))
							{
								final MAFButtonHandler tagHandler = configHelper.getButtonHandler();
								final String platformAttribute = parser.getAttributeValue(null, "platform");
								// Example: platform="ios" still runs the button handler, so errors
								// in that button are still raised, but its result is dropped; a
								// missing platform or "ANDROID" adds the button.
								if ((platformAttribute == null) || "Android".equalsIgnoreCase(platformAttribute))
									mafConfiguration.addButton(tagHandler.handle(parser, tagProcess));
								else
									tagHandler.handle(parser, tagProcess); // only validation is
								// done!
								break;
							}
							// A typed UIElement of any other type is ignored, though its name
							// stays pushed on tagProcess.
							break;
						}
						super.handleTag(mafConfiguration, parser, tagProcess);
						break;
					case XmlPullParser.END_TAG:
						final int last = tagProcess.size() - 1;
						// Inside the group only an end tag named Button is accepted; any other end
						// tag, or one arriving with an empty stack, stops parsing with an error.
						if ((last < 0) || !configHelper.parserEquals("Button", parser.getName()))
							throw new MAFConfigurationException(
									"Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + (tagProcess.toString()));
						tagProcess.remove(last);
						break;
					case XmlPullParser.TEXT:
						// Whitespace-only text between elements is allowed; any other text is
						// rejected.
						final String textNode = parser.getText().trim();
						if ((textNode != null) && (textNode.length() > 0)) throw new MAFConfigurationException(
								"XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
				}

				event = parser.next();
				name = parser.getName();
			}

			// For well-nested input this last remaining entry is the group element's own.
			final int last = tagProcess.size() - 1;
			if (last < 0) throw new MAFConfigurationException(
					"Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + ((tagProcess.toString())));
			tagProcess.remove(last);
		}
		catch (final ClassCastException ccex)
		{
			// Each parser, I/O or cast failure is wrapped with the current tag path for context.
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), ccex);
		}
		catch (final XmlPullParserException ppex)
		{
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), ppex);
		}
		catch (final IOException ioex)
		{
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), ioex);
		}
		// validate has an empty body here, so the configuration is returned exactly as built.
		validate(tagProcess);
		return mafConfiguration;
	}
}
