/*
 * Shared parsing steps for list-section element tags. handleAttribute applies one attribute of the
 * current start tag to a MAFListSectionElementConfiguration. handleTag sends each child tag
 * (LinearContainer, Event or P) to its handler and stores the result. Children whose platform
 * attribute names anything other than Android are still parsed, so the parser moves past them, but
 * their result is dropped. validate, meant for after the children are read, requires exactly one
 * kept LinearContainer.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

abstract class MAFListSectionElementHandler implements MAFTagHandler {

	/**
	 * Counts LinearContainer children kept for this platform; validate accepts only 1, so zero or
	 * two containers both fail.
	 */
	private int childCount = 0;

	public void validate(List<String> tagProcess) {
		if (childCount != 1) {
			throw new MAFConfigurationException("Parsing MAF Configuration has been faild: Invalid Configuration: Layout must have one Sub-Element at " + tagProcess.toString());
		}
	}

	void handleAttribute(
		MAFListSectionElementConfiguration mafConfiguration,
		XmlPullParser parser,
		List<String> tagProcess,
		int position)
		throws MAFException {

		String name = parser.getAttributeName(position);

		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		// Attributes in a namespace the helper does not accept are ignored rather than rejected.
		if (!configHelper.isValidXMLNS(parser.getAttributeNamespace(position))) {
			// Skip extension attributes
			return;
		}
		if (configHelper.parserEquals(name, "platform")) {
			// Nothing to do
		} else if (configHelper.parserEquals(name, "uiElementId")) {
			// Only the first uiElementId is kept; a later one is silently ignored.
			if (mafConfiguration.getUiElementId() == null) {
				mafConfiguration.setUiElementId(parser.getAttributeValue(position));
			}
		} else {
			// The bad attribute name is appended to the path so the error message points at it.
			tagProcess.add(name);
			throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Attribute '"
				+ name
				+ "' at "
				+ tagProcess.toString());
		}
	}

	public void handleTag(
		MAFListSectionElementConfiguration mafConfiguration,
		XmlPullParser parser,
		List<String> tagProcess) {

		String name = parser.getName();

		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		if (!configHelper.isValidXMLNS(parser.getNamespace())) {
			// Skip extension tags
			try {
				configHelper.skipTag(parser);
			} catch (Exception e) {
				throw new MAFConfigurationException("Parsing MAF Configuration failed while skipping tag '" + name + "' in line " + parser.getLineNumber() + " at " + tagProcess.toString(), e);
			}
			return;
		}

		// The tag name is pushed onto the path before delegating, so the child handler and any
		// error it raises see the full position.
		tagProcess.add(name);
		if (configHelper.parserEquals(name, "LinearContainer")) {
			MAFLinearContainerHandler tagHandler = configHelper.getLinearContainerHandler();
			String platformAttribute = parser.getAttributeValue(null, "platform");
			// A LinearContainer for another platform is still handed to the handler to consume it,
			// but it is neither stored nor counted.
			if (( platformAttribute != null ) && !("Android".equalsIgnoreCase(platformAttribute))) {
				tagHandler.handle(parser, tagProcess);
				return;
			}
			mafConfiguration.setContainer(tagHandler.handle(parser, tagProcess));
			childCount++;
		} else if (configHelper.parserEquals(name, "Event")) {
			MAFEventHandler tagHandler = configHelper.getEventHandler();
			String platformAttribute = parser.getAttributeValue(null, "platform");
			if (( platformAttribute != null ) && !("Android".equalsIgnoreCase(platformAttribute))) {
				tagHandler.handle(parser, tagProcess);
				return;
			}
			mafConfiguration.addEvent(tagHandler.handle(parser, tagProcess));
		} else if (configHelper.parserEquals(name, "P") ) {
			MAFParameterHandler tagHandler = configHelper.getParameterHandler();
			String platformAttribute = parser.getAttributeValue(null, "platform");
			if (( platformAttribute != null ) && !("Android".equalsIgnoreCase(platformAttribute))) {
				tagHandler.handle(parser, tagProcess);
			} else {
				mafConfiguration.addParameter(tagHandler.handle(parser, tagProcess));
			}
		} else {
			throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Tag '"
				+ name + "' at " + tagProcess.toString());
		}
	}

}
