/*
 * Parses one BindingRef element from an XML pull parser into a MAFBindingRefConfiguration, reading
 * its ref attribute and then its nested P children until the matching BindingRef end tag. The
 * shared tagProcess list records the path of element names for error messages: a child's name is
 * pushed before its handler runs, and the last entry is popped once the loop ends. After the
 * element is consumed, validate checks that a ref attribute was seen, using the refCount field
 * that handle sets.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * TagHandler XML tag BindingRef.
 *
 */
class MAFBindingRefHandler implements MAFTagHandler {

	/**
	 * Set to 1 once a ref attribute in an accepted namespace is read; validate rejects the element
	 * while it is still 0.
	 */
	private int refCount;

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFTagHandler#handle(org.xmlpull.v1.XmlPullParser, java.util.List)
	 */
	public MAFBindingRefConfiguration handle(XmlPullParser parser, List<String> tagProcess)
			throws MAFException {
		int attrCount = parser.getAttributeCount();
		final MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();

		MAFBindingRefConfiguration mafConfiguration = new MAFBindingRefConfiguration();

		for (int i = 0; i < attrCount; i++)
		{
			// Attributes in a namespace the helper does not accept are passed over without error.
			if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i)))
			{
				final String name = parser.getAttributeName(i);

				if (configHelper.parserEquals(name, "ref"))
				{
					mafConfiguration.setRef(parser.getAttributeValue(i));
					refCount = 1;
				}
				else if (configHelper.parserEquals(name, "customer"))
				{
					// customer attribute is accepted but not used
				}
				else
				{
					// The bad attribute name is appended to the path so the exception message
					// points at it, e.g. an attribute named foo gives a path ending in foo.
					tagProcess.add(name);
					throw new MAFConfigurationException(
							"Parsing MAF Configuration failed in line " + parser.getLineNumber()
									+ ": Invalid Attribute '" + name + "' at "
									+ tagProcess.toString());
				}
			}
			//else ignore unknown namespace
		}

		try {
			// jump to next element
			int event = parser.next();
		    String name = parser.getName();
			// The loop ends only on the END_TAG named BindingRef, and the parser is left on that
			// end tag.
			while (!(XmlPullParser.END_TAG == event && configHelper.parserEquals(name, "BindingRef")))
			{
				switch (event) {
				case XmlPullParser.START_TAG:
					if (configHelper.isValidXMLNS(parser.getNamespace()))
					{
						tagProcess.add(name);
						if (configHelper.parserEquals(name,
							"P")) {
						MAFParameterHandler tagHandler = configHelper
								.getParameterHandler();

						// Parameter may be platform specific:
						String platformAttribute = parser.getAttributeValue(null, "platform");

						// The platform value is compared ignoring case, so "android" or "ANDROID"
						// keeps the parameter; a value such as "iOS" still has the P element run
						// through the handler so the parser moves past it, but the result is
						// dropped.
						if (platformAttribute != null
								&& !"Android"
										.equalsIgnoreCase(platformAttribute)) {
							// the parameter is not for this platform
							// skip the platform specific parameter
							// even if it is referencing something which exists
							tagHandler.handle(parser, tagProcess);
							break;
						} else {
							// this Parameter is either for this platform or no
							// platform is set
							// ==> add the Parameter to the BindingRef
							MAFParameterConfiguration parameter = tagHandler
									.handle(parser, tagProcess);
							mafConfiguration.addParameter(parameter);
						}
						}
						else
						{
							throw new MAFConfigurationException(
									"Parsing MAF Configuration failed in line "
											+ parser.getLineNumber() + ": Invalid Tag '" + name
											+ "' at " + tagProcess.toString());
						}
					}
					else
					{
						// unknown namespace: ignore unknown XML elements!
						configHelper.skipTag(parser);
					}
					break;
				case XmlPullParser.END_TAG:
					// Handles end tags other than the one that stops the loop; the path must not
					// be empty and the name is checked before the last entry is popped.
					int processLength = tagProcess.size() - 1; // last index
					if (processLength < 0 || !configHelper.parserEquals("BindingRef", parser.getName()))
					{
						throw new MAFConfigurationException(
								"Internal MAF Configuration Parsing error in line "
										+ parser.getLineNumber() + ": unexpected Tag end at "
										+ tagProcess.toString());
					}
					tagProcess.remove(processLength);
					break;
				case XmlPullParser.TEXT:
					// Whitespace between elements is allowed; any other character content inside
					// BindingRef is rejected.
					String textNode = parser.getText().trim();
					if (textNode != null && textNode.length() > 0)
					{
						throw new MAFConfigurationException("XML Validation failed in line "
							+ parser.getLineNumber() + ": unexpected text node at " + tagProcess.toString());
					}
					break;
				default:
					break;
				}
				event = parser.next();
				name = parser.getName();
			}
			// one tag is processed completely now
			int processLength = tagProcess.size() - 1; // last index
			// Pops the last path entry; an already empty path means pushes and pops did not match
			// and is reported as an internal error.
			if (processLength < 0)
			{
				throw new MAFConfigurationException(
						"Internal MAF Configuration Parsing error in line "
								+ parser.getLineNumber() + ": unexpected Tag end at "
								+ tagProcess.toString());
			}
			tagProcess.remove(processLength);
		} catch (ClassCastException e) {
			// Cast, parser and I/O failures are all rethrown as MAFConfigurationException carrying
			// the current path.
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
		// Runs after parsing, so an element without ref fails even when its children were valid.
		validate(tagProcess);
		return mafConfiguration;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFTagHandler#validate(java.util.List)
	 */
	public void validate(List<String> tagProcess) {
		if (0 == refCount) {
			throw new MAFConfigurationException(
					"Parsing MAF Configuration has been failed: Invalid Configuration: each BindingRef must has Ref attribute at "
							+ tagProcess.toString());
		}
	}

}
