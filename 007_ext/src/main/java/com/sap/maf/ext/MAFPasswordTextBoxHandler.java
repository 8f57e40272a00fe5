/*
 * Parses a passwordtextbox element from an XML pull parser into a MAFPasswordTextBoxConfiguration,
 * which starts with a hidden-input type. Attributes in a valid namespace, other than platform, go
 * to the superclass attribute handling. The method then walks parser events until the closing
 * UIElement tag or the end of the document. Child tags in a valid namespace are pushed onto
 * tagProcess and handed to the superclass, while those in other namespaces are skipped. Text that
 * is not whitespace is rejected. tagProcess works as a stack of open tag names for error messages,
 * and this element's entry is popped at the end. Parser and I/O failures are rethrown as
 * MAFConfigurationException.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the handler for <code>passwordtextbox</code> element
 */
class MAFPasswordTextBoxHandler extends MAFUIElementHandler{
	


	/**
	 * Nothing is checked here, so this element has no mandatory attributes beyond those the
	 * superclass handling enforces.
	 */
	@Override
	public void validate(List<String> tagProcess) {
	}

	@Override
	public MAFPasswordTextBoxConfiguration handle(XmlPullParser parser, List<String> tagProcess)
			throws MAFException {
		
		int attrCount = parser.getAttributeCount();
		String name;
		MAFConfigurationHelper configHelper = MAFConfigurationHelper
				.getInstance();

		MAFPasswordTextBoxConfiguration mafConfiguration = new MAFPasswordTextBoxConfiguration();

		// loop on all attributes
		for (int i = 0; i < attrCount; i++) {
			// The namespace is checked for each attribute, so attributes from other namespaces are
			// skipped without error.
			if (!configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				continue;
			}
			name = parser.getAttributeName(i);
			if (configHelper.parserEquals(name,
					"platform")){
				// the platform attribute is ignored here
			} else {
				super.handleAttribute(mafConfiguration, parser, tagProcess, i);
			}
		}

		try {
			int event = parser.next();
			name = parser.getName();
			// Stopping at END_DOCUMENT as well ends the walk on a truncated document instead of
			// reading past its end.
			while (!(XmlPullParser.END_DOCUMENT == event)	&& !(XmlPullParser.END_TAG == event && configHelper.parserEquals(name,
					"UIElement"))) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					if (!configHelper.isValidXMLNS(parser.getNamespace())) {
						configHelper.skipTag(parser);
					} else {
						
						// The child's name is pushed before delegating, so any error raised while
						// handling it reports the full tag path.
						tagProcess.add(name);
						super.handleTag(mafConfiguration, parser, tagProcess);
					}
					break;

				case XmlPullParser.END_TAG:
					/*
					 * check that the stack is not empty and the closing tag
					 * is the UI element tag
					 */
					int last = tagProcess.size() - 1;
					// An empty stack or a closing tag other than UIElement is reported with the
					// current line and path, not ignored.
					if (last < 0
							|| !(configHelper.parserEquals(
									"UIElement",
									parser.getName()))) {
						throw new MAFConfigurationException(
								"Internal MAF Configuration Parsing error in line "
										+ parser.getLineNumber()
										+ ": unexpected Tag end at "
										+ tagProcess.toString());
					}
					tagProcess.remove(last);
					break;

				case XmlPullParser.TEXT:
					String textNode = parser.getText().trim();
					if (!(textNode == null || textNode.length() == 0)) {
						throw new MAFConfigurationException(
								"XML Validation failed in line "
										+ parser.getLineNumber()
										+ ": unexpected text node at "
										+ tagProcess.toString());
					}
					break;
				}
				event = parser.next();
				name = parser.getName();
			}

			/*
			 * remove UI element tag from stack before calling validate()
			 */
			int last = tagProcess.size() - 1;
			// The check keeps remove from failing with an index error on an empty list and raises
			// a configuration error instead.
			if (last < 0) {
				throw new MAFConfigurationException(
						"Internal MAF Configuration Parsing error in line "
								+ parser.getLineNumber()
								+ ": unexpected Tag end at "
								+ tagProcess.toString());
			}
			// Popping this element's entry restores the stack to its state before the element was
			// handled.
			tagProcess.remove(last);

		} catch (ClassCastException e) {
			// All three failure types are wrapped the same way, so callers only need to handle
			// MAFConfigurationException.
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

}
