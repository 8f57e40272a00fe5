/*
 * Parses one Format element from an XmlPullParser into an MAFFormatConfiguration. It first checks
 * the attributes, accepting type, pattern and platform in the valid namespace. It then walks child
 * events until the Format end tag and passes each P child to the shared parameter handler.
 * tagProcess is the breadcrumb path used in error messages: a child's name is pushed before it is
 * delegated, and this handler finally removes the last entry. That last entry must be the caller's
 * entry for Format. validate runs last and checks the flags set during attribute parsing.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFFormatHandler implements MAFTagHandler {

	/**
	 * Set during handle and read by validate, so validate only gives a meaningful result after
	 * handle has run.
	 */
	private boolean typeSet = false;
	private boolean patternSet = false;
	private int startLineNumber;


	@Override
	public MAFFormatConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {

		int attrCount = parser.getAttributeCount();
		// The start tag's line is kept so that validate errors point at the Format tag and not at
		// where parsing stopped.
		startLineNumber = parser.getLineNumber();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		MAFFormatConfiguration mafConfiguration = new MAFFormatConfiguration();

		// iterating on all available attributes
		for (int i = 0; i < attrCount; ++i) {
			// skipping non-sap namespace attributes
			if (!configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				// Attributes from a foreign namespace are ignored silently, whatever their name.
				continue;
			}

			String name = parser.getAttributeName(i);

			if (configHelper.parserEquals(name, "platform")) {
				// platform attribute is accepted but not evaluated here
			} else if (configHelper.parserEquals(name, "type")) {
				typeSet = true;
				mafConfiguration.setType(parser.getAttributeValue(i));
			} else if (configHelper.parserEquals(name, "pattern")) {
				patternSet = true;
				mafConfiguration.setPattern(parser.getAttributeValue(i));
			} else {
				// oops, found an attribute that should not be there
				tagProcess.add(name);
				// The bad attribute name is pushed first so that the reported path ends with it.
				throw new MAFConfigurationException(
						"Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Attribute '" + name + "' at " + tagProcess.toString());
			}
		}

		try {

			// Moves past the Format start tag. The loop's update step then fetches the next event
			// and its name together.
			int event = parser.next();
			String name = parser.getName();

			// iterating over all the available in the Format (end tag is the only exit)
			for (; ; event = parser.next(), name = parser.getName()) {
				// The end of the document stops the loop without an error, and the cleanup below
				// still runs.
				if (XmlPullParser.END_DOCUMENT == event) {
					break;
				}

				// Checked before the switch, so a matching Format end tag leaves the loop rather
				// than reaching the END_TAG case.
				if ((XmlPullParser.END_TAG == event) && (configHelper.parserEquals(name, "Format"))) {
					// we have reached the end of Format section
					break;
				}

				// everything else is handled according to parser state
				switch (event) {
					case (XmlPullParser.START_TAG): // NS is only relevant for START_TAGs
						if (!configHelper.isValidXMLNS(parser.getNamespace())) {
							configHelper.skipTag(parser);
							// The whole foreign element, including its children, is skipped.
							// Inside the switch, continue moves the loop to the next event.
							continue;
						}

						// Pushed before delegating, so the parameter handler and its errors see a
						// path ending in "P".
						tagProcess.add(name);

						if (configHelper.parserEquals(name, "P")) {

							// handling Parameter
							MAFParameterHandler tagHandler = configHelper.getParameterHandler();

							// Filter out non-ANDROID _platform_ parameters.
							String platformAttribute = parser.getAttributeValue(null, "platform");

							// A parameter with no platform, or with "Android" in any case, is
							// kept. Others are still parsed so the parser moves past them, then
							// the result is dropped.
							if ((platformAttribute == null || "Android".equalsIgnoreCase(platformAttribute))) {
								mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
							} else {
								// parsed but not added, as it designated to other platform
								tagHandler.handle(parser, tagProcess);
							}

							break;
						}

						// Any other valid-namespace child is rejected. The throw ends this case,
						// so it never falls into END_TAG.
						throw new MAFConfigurationException(
								"Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Tag '" + name + "' at " + tagProcess.toString());

					case (XmlPullParser.END_TAG):
						int formatIndex = tagProcess.size() - 1;
						if (formatIndex >= 0 && (configHelper.parserEquals("Format", parser.getName()))) {
							// expected
							tagProcess.remove(formatIndex);
						} else {
							// not expected
							throw new MAFConfigurationException(
									"Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
						}
						// The END_TAG case pops one path entry only when the name is Format. Any
						// other end tag here is an error.
						break;

					case (XmlPullParser.TEXT):
						String textNode = parser.getText().trim();
						// currently we should not have TEXT node here
						if ((null != textNode) && (textNode.length() > 0)) {
							// not expected
							throw new MAFConfigurationException(
									"XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
						}

						// Text that is only whitespace, such as indentation between tags, trims to
						// empty and is ignored.
						break;

					case (XmlPullParser.START_DOCUMENT):
					default:
						break;
				}

			}
			// cleanup
			int formatIndex = tagProcess.size() - 1;
			// Pops this element's own path entry. An empty path means the caller's entry was never
			// pushed.
			if (formatIndex >= 0) {
				// expected
				tagProcess.remove(formatIndex);
			} else {
				// not expected
				throw new MAFConfigurationException(
						"Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
			}

		} catch (ClassCastException e) {
			// Parser, I/O and cast failures are all wrapped with the current path, so callers only
			// have to handle one exception type.
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}

		validate(tagProcess);
		return mafConfiguration;
	}

	@Override
	public void validate(List<String> tagProcess) {

		// Example: <Format type="date"/> passes this check but fails the pattern check below.
		if (!typeSet) {
			throw new MAFConfigurationException(
					"Parsing MAF Configuration has been failed in line " + startLineNumber + ": " +
							"Invalid Configuration: Format tag should contain a 'type' attribute at " + tagProcess.toString());
		}

		if (!patternSet) {
			throw new MAFConfigurationException(
					"Parsing MAF Configuration has been failed in line " + startLineNumber + ": " +
							"Invalid Configuration: Format tag should contain a 'pattern' attribute at " + tagProcess.toString());
		}
	}

}
