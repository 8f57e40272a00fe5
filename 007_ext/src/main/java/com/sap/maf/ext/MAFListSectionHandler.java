/*
 * Parses a ListSection element from an XmlPullParser into a MAFListSectionConfiguration. handle
 * first checks the start tag's attributes, keeping autoGroupBy. It then walks parser events up to
 * the ListSection end tag, sending ListBar children to the list-bar handler and ListItem children
 * to the list-item handler and counting what it keeps. Only whitespace text is allowed between
 * children. After the loop, validate checks the counters: at most one header, at most one footer,
 * at least one item, and at most one item with a binding reference.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFListSectionHandler implements MAFTagHandler {

	/**
	 * The counters below are only incremented during handle and only read in validate.
	 */
	private int listHeaderCount;

	private int listFooterCount;

	private int listItemCount;

	/**
	 * Line of the ListSection start tag, used in validate's messages because by then the parser
	 * has moved past it.
	 */
	private int startLineNumber;
	
	private int feedParamCount;

	public MAFListSectionConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {
		
		int attrCount = parser.getAttributeCount();
		startLineNumber = parser.getLineNumber();
		
		MAFConfigurationHelper  configHelper = MAFConfigurationHelper.getInstance();
		MAFListSectionConfiguration mafConfiguration = new MAFListSectionConfiguration();

		for (int i = 0; i < attrCount; i++) {
			// Attributes outside the accepted namespaces are skipped without error.
			if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				String name = parser.getAttributeName(i);
				if (configHelper.parserEquals(name, "platform")) {
					// Nothing to do
				} else if (configHelper.parserEquals(name, "autoGroupBy")) {
					mafConfiguration.setAutoGroupBy(parser.getAttributeValue(i));
				} else {
					throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Attribute '"
						+ name + "' at " + tagProcess.toString());
				}
			}
		}

		try {
			String name;
			int event = parser.next();
			// The loop stops at end of document or at the ListSection end tag; name is assigned
			// inside the condition only when the event is an end tag.
			while (XmlPullParser.END_DOCUMENT != event && !(XmlPullParser.END_TAG == event && configHelper.parserEquals((name = parser.getName()), "ListSection"))) {
				switch (event) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (!configHelper.isValidXMLNS(parser.getNamespace())) {
						// Skip extension tags
						configHelper.skipTag(parser);
						break;
					}
					tagProcess.add(name);
					if (configHelper.parserEquals(name, "ListBar")) {
						MAFListBarHandler tagHandler = configHelper.getListBarHandler();
						String platformAttribute = parser.getAttributeValue(null, "platform");
						
						// A ListBar for another platform is parsed only to move the parser past
						// it.
						if (( platformAttribute != null ) && !("Android".equalsIgnoreCase(platformAttribute))) {
							//for different platform, skip ListBar
							tagHandler.handle(parser, tagProcess);
						} else {
							MAFListBarConfiguration listBar = tagHandler.handle(parser, tagProcess);
							// isFooter picks the slot the bar fills; a second bar of the same kind
							// replaces the first and raises its counter to 2, which validate
							// rejects.
							if (listBar.isFooter()) {
								mafConfiguration.setListSectionFooter(listBar);
								listFooterCount++;
							}
							else {
								mafConfiguration.setListSectionHeader(listBar);
								listHeaderCount++;
							}
						}

					} else if (configHelper.parserEquals(name, "ListItem")) {
						MAFListItemHandler tagHandler = configHelper.getListItemHandler();
						String platformAttribute = parser.getAttributeValue(null, "platform");
						
						if (( platformAttribute != null ) && !("Android".equalsIgnoreCase(platformAttribute))) {
							tagHandler.handle(parser, tagProcess);
						} else {
							MAFListItemConfiguration conf = tagHandler.handle(parser, tagProcess);
							mafConfiguration.addListItem(conf);
							listItemCount++;
							// A ListItem with a binding reference counts toward feedParamCount, so
							// two such items make validate throw.
							if (conf.getBindingRef() != null) feedParamCount ++;
						}
					} else {
						throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Tag '"
							+ name + "' at " + tagProcess.toString());
					}
					break;
				case XmlPullParser.END_TAG:
					// An end tag that reaches this switch is not the ListSection end, because the
					// loop condition exits on that one, so it is reported as an internal error.
					int last = tagProcess.size() - 1;
					if (last >= 0 && configHelper.parserEquals("ListSection", parser.getName())) {
						tagProcess.remove(last);
					} else {
						throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber()
							+ ": unexpected Tag end at " + tagProcess.toString());
					}
					break;
				case XmlPullParser.TEXT:
					// Text with anything besides whitespace is rejected; whitespace between tags
					// passes.
					String textNode = parser.getText().trim();
					if (textNode != null && textNode.length() > 0) {
						throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at "
							+ tagProcess.toString());
					}
					break;
				case XmlPullParser.CDSECT:
					break;
				case XmlPullParser.ENTITY_REF:
					break;
				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;
				default:
					break;
				}
				event = parser.next();
			}
			// Pops the last path entry, which is this element's name when the caller pushed it
			// before calling handle, as the handlers here do for their children.
			int last = tagProcess.size() - 1;
			if (last >= 0) {
				tagProcess.remove(last);
			} else {
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber()
					+ ": unexpected Tag end at " + tagProcess.toString());
			}
		} catch (ClassCastException e) {
			// Cast, parser and I/O failures are all wrapped in MAFConfigurationException carrying
			// the current path.
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}
		
		// Validation runs after the pop, so its messages show the parent's path.
		validate(tagProcess);

		return mafConfiguration;
	}

	public void validate(List<String> tagProcess) {
		// [Requirement] The configuration model must contain maximum 1 listSectionHeader as direct sub-element.
		if (listHeaderCount > 1) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed in line " + startLineNumber
				+ ": Invalid Configuration: ListSection must contain maximum one ListSectionHeader at " + tagProcess.toString());
		}

		// [Requirement] The configuration model must contain maximum 1 listSectionFooter as direct sub-element.
		if (listFooterCount > 1) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed in line " + startLineNumber
				+ ": Invalid Configuration: ListSection must contain maximum one ListSectionFooter at " + tagProcess.toString());
		}

		// [Requirement] The configuration mode must contain at least 1 listItem as direct sub-element.
		if (listItemCount == 0) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed in line " + startLineNumber
				+ ": Invalid Configuration: Each ListSection must contain at least one ListItem at " + tagProcess.toString());
		}
					
		// At most one ListItem may be bound to a feed
		if (feedParamCount > 1) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed in line " + startLineNumber
				+ ": Invalid Configuration: List Section must contain maximum one ListItem with 'feed' parameter at " + tagProcess.toString());			
		}
	}
}
