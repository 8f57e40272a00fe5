/*
 * Parses a dropdown or radiogroup UIElement from an XML pull parser into a
 * MAFChoicesConfiguration. It first reads the container's attributes, then walks child events
 * until a closing UIElement tag or the end of the document. Nested UIElement start tags go to an
 * item handler chosen by the kind's child tag name, and other child tags go to the inherited tag
 * handling. tagProcess is a shared path stack: each handled start tag pushes its name, and the
 * matching exit pops it. After the loop, validate requires at least one kept item.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFChoicesContainerHandler extends MAFUIElementHandler {

	/**
	 * Pairs a container tag name with the type its items must have; for example, DROPDOWN accepts
	 * only items typed "dropdownitem".
	 */
	public static enum ContainerKind {
		DROPDOWN("dropdown", "dropdownitem"), //$NON-NLS-1$ //$NON-NLS-2$
		RADIOGROUP("radiogroup", "radiobutton"); //$NON-NLS-1$ //$NON-NLS-2$

		private final String tagName;
		private final String childTagName;

		ContainerKind(String tagName, String childTagName) {
			this.tagName = tagName;
			this.childTagName = childTagName;
		}

		public String getTagName() {
			return tagName;
		}

		public String getChildTagName() {
			return childTagName;
		}
	}

	/**
	 * Counts only items added to the configuration; items skipped for another platform are not
	 * counted.
	 */
	private int itemCount = 0;
	private ContainerKind kind;

	public MAFChoicesContainerHandler(ContainerKind kind) {
		this.kind = kind;
	}

	@Override
	public void validate(List<String> tagProcess) {
		// A container whose kept items number zero is rejected, and the message names both tag
		// names and the current path.
		if (itemCount == 0) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed: Invalid Configuration: "
					+ "Each " + kind.getTagName() + " must contain at least one " + kind.getChildTagName() + " at "
					+ tagProcess.toString());
		}
	}

	@Override
	public MAFChoicesConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {
		int attrCount = parser.getAttributeCount();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		MAFChoicesConfiguration mafConfiguration = new MAFChoicesConfiguration(kind.getTagName());
		// Only attributes whose namespace passes isValidXMLNS reach the inherited attribute
		// handling; others are ignored.
		for (int i = 0; i < attrCount; i++) {
			if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				super.handleAttribute(mafConfiguration, parser, tagProcess, i);
			}
		}
		try {
			int event = parser.next();
			String name = parser.getName();
			// The item handler consumes its own closing UIElement tag, so the first closing
			// UIElement seen here belongs to the container itself.
			while (!(XmlPullParser.END_DOCUMENT == event || (XmlPullParser.END_TAG == event && configHelper.parserEquals(
					name, "UIElement")))) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// Tags in a foreign namespace are skipped whole and never pushed onto the
					// path, so no pop is needed for them.
					if (!configHelper.isValidXMLNS(parser.getNamespace())) {
						configHelper.skipTag(parser);
						break;
					}
					tagProcess.add(name);
					if (configHelper.parserEquals(name, "UIElement")) {
						MAFChoicesItemHandler tagHandler = configHelper.getChoicesItemHandler(kind.getChildTagName());
						String typeAttribute = parser.getAttributeValue(null, "type");
						// A missing type is accepted; inside a dropdown, type "dropdownitem"
						// passes but type "radiobutton" throws.
						if (typeAttribute != null && !kind.getChildTagName().equalsIgnoreCase(typeAttribute)) {
							throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber()
									+ ": Only UIElement with type '" + kind.getChildTagName() + "' is allowed at "
									+ tagProcess.toString());
						}
						String platformAttribute = parser.getAttributeValue(null, "platform");
						// When platform is absent or "Android" (any case), the item is kept. For
						// "iOS", the item is still parsed to move the parser past it, but the
						// result is dropped and itemCount stays unchanged.
						if (platformAttribute != null && !"Android".equalsIgnoreCase(platformAttribute)) { //$NON-NLS-1$
							tagHandler.handle(parser, tagProcess);
							break;
						}
						mafConfiguration.addItem(tagHandler.handle(parser, tagProcess));
						itemCount++;
					} else {
						super.handleTag(mafConfiguration, parser, tagProcess);
					}
					break;
				// An end tag reaching this case is accepted only if it names the child tag; any
				// other name is reported as an internal parsing error.
				case XmlPullParser.END_TAG:
					int last = tagProcess.size() - 1;
					if (last >= 0 && configHelper.parserEquals(kind.getChildTagName(), parser.getName())) {
						tagProcess.remove(last);
					} else {
						throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line "
								+ parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
					}
					break;
				// Whitespace between tags is ignored, and any non-blank text inside the container
				// is a validation error.
				case XmlPullParser.TEXT:
					String textNode = parser.getText().trim();
					if (null != textNode && textNode.length() > 0) {
						throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber()
								+ ": unexpected text node at " + tagProcess.toString());
					}
					break;
				}
				event = parser.next();
				name = parser.getName();
			}
			// Pops the container's own path entry; an empty path here means pushes and pops did
			// not balance.
			int last = tagProcess.size() - 1;
			if (last >= 0) {
				tagProcess.remove(last);
			} else {
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line "
						+ parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
			}
		} catch (ClassCastException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "
					+ tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "
					+ tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "
					+ tagProcess.toString(), e);
		}
		// validate runs after the pop, so its message shows the path without the container's
		// entry.
		validate(tagProcess);
		return mafConfiguration;
	}
}
