package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses one Event element into a MAFEventConfiguration. The counters are fields, so validate also
 * sees what earlier handle calls on the same instance recorded.
 */
class MAFEventHandler implements MAFTagHandler {

	private int eventIdCount = 0;
	private int actionCount = 0;

	/**
	 * Called after the Event body has been consumed. Throws if no eventId attribute or no Android
	 * Action was recorded.
	 */
	@Override
	public void validate(List<String> tagProcess) {

		// We need to make sure that there is an event id defined for each Event in this list
		if (this.eventIdCount == 0) {
			throw new MAFConfigurationException(
					"Parsing MAF Configuration has been faild: Invalid Configuration: " +
							"Event Id must be set for Event elements at " + tagProcess.toString());
		}

		// each event must contain at least one action
		if (this.actionCount == 0) {
			throw new MAFConfigurationException(
					"Parsing MAF Configuration has been faild: " +
							"Invalid Configuration: each Event must contain at least one Action at " + tagProcess.toString());
		}
	}

	/**
	 * Expects the parser on the Event start tag. It reads up to the Event end tag or end of
	 * document, then pops one entry from tagProcess.
	 */
	@Override
	public MAFEventConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {

		int attrCount = parser.getAttributeCount();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		MAFEventConfiguration mafConfiguration = new MAFEventConfiguration();
		mafConfiguration.setLineNumber(parser.getLineNumber());

		// iterating on all available attributes
		for (int i = 0; i < attrCount; ++i) {
			// skipping non-sap namespace attributes
			if (!configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				continue;
			}

			String name = parser.getAttributeName(i);

			if (configHelper.parserEquals(name, "eventId")) {
				mafConfiguration.setEventId(parser.getAttributeValue(i));
				// Works as a flag: a repeated eventId overwrites the value and leaves the count at
				// 1.
				this.eventIdCount = 1;
			} else if (configHelper.parserEquals(name, "platform") || configHelper.parserEquals(name, "customer")) {

				// platform and customer attributes are accepted but not evaluated here
				continue;
			} else {
				// oops, found an attribute that should not be there
				tagProcess.add(name);
				// The bad name was pushed just before this, so the reported path ends with it.
				throw new MAFConfigurationException(
						"Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Attribute '" + name + "' at " + tagProcess.toString());
			}
		}

		try {
			int event = parser.next();
			String name = parser.getName();

			// iterating over all the available in the Event (end tag is the only exit)
			for (; ; event = parser.next(), name = parser.getName()) {
				// End of document also ends the loop, so an unclosed Event is not reported as such
				// here.
				if (XmlPullParser.END_DOCUMENT == event) {
					break;
				}

				if ((XmlPullParser.END_TAG == event) && (configHelper.parserEquals(name, "Event"))) {
					// we have reached the end of Event section
					break;
				}

				// everything else is handled according to parser state
				switch (event) {
					case (XmlPullParser.START_TAG): // NS is only relevant for START_TAGs
						if (!configHelper.isValidXMLNS(parser.getNamespace())) {
							configHelper.skipTag(parser);
							// continue still runs the loop's update step, so the parser moves on
							// past the skipped subtree.
							continue;
						}

						tagProcess.add(name);

						if (configHelper.parserEquals(name, "Action")) {

							// handling Action
							MAFActionHandler tagHandler = configHelper.getActionHandler();

							// Filter out non-ANDROID _platform_ actions.  
							String platformAttribute = parser.getAttributeValue(null, "platform");

							// A missing platform counts as Android, and the match ignores case.
							// Actions for other platforms are still handled so their subtree is
							// consumed, but they are not counted. An Event holding only such
							// actions therefore fails validation.
							if ((platformAttribute == null || "Android".equalsIgnoreCase(platformAttribute))) {
								mafConfiguration.addAction(tagHandler.handle(parser, tagProcess));
								this.actionCount++;
							} else {

								// parsed but not added, as it designated to other platform
								tagHandler.handle(parser, tagProcess);
							}

							break;
						}

						// Any child in the valid namespace other than Action is rejected.
						throw new MAFConfigurationException(
								"Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Tag '" + name + "' at " + tagProcess.toString());

					case (XmlPullParser.END_TAG):
						int eventIndex = tagProcess.size() - 1;
						if (eventIndex >= 0 && (configHelper.parserEquals("Event", parser.getName()))) {
							// expected
							tagProcess.remove(eventIndex);
						} else {
							// not expected
							throw new MAFConfigurationException(
									"Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
						}
						break;

					// Whitespace-only text, such as indentation, is allowed.
					case (XmlPullParser.TEXT):
						String textNode = parser.getText().trim();
						// currently we should not have TEXT node here
						if ((null != textNode) && (textNode.length() > 0)) {
							// not expected
							throw new MAFConfigurationException(
									"XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
						}

						break;

					case (XmlPullParser.START_DOCUMENT):
					default:
						break;
				}

			}
			// cleanup
			int eventIndex = tagProcess.size() - 1;
			// Pops this element's entry. An empty list is reported as an internal error.
			if (eventIndex >= 0) {
				// expected
				tagProcess.remove(eventIndex);
			} else {
				// not expected
				throw new MAFConfigurationException(
						"Internal MAF Configuration Parsing error in line " + parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
			}

		} catch (ClassCastException e) {
			// ClassCastException is wrapped with the same message as parser and I/O failures.
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}

		// Runs only after the whole body has been read, so a missing eventId or Action is reported
		// at the end.
		validate(tagProcess);
		return mafConfiguration;
	}

}
