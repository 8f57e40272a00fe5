/*
 * Stand-in for the OData value library's XmlElement (an outside library that cannot be had
 * here): an element of a parsed XML document, over org.w3c.dom.
 */
package com.sap.xscript.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public class XmlElement {

	private final Element element;

	XmlElement(Element element) {
		this.element = element;
	}

	/** The name without its namespace prefix. */
	public String getLocalName() {
		return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
	}

	public String getText() {
		return element.getTextContent();
	}

	/** The value of the attribute with this local name in any namespace; null when absent. */
	public String getAttribute(String localName) {
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			Node attribute = element.getAttributes().item(i);
			String name = attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getNodeName();
			if (name.equals(localName)) {
				return attribute.getNodeValue();
			}
		}
		return null;
	}

	public List<XmlElement> getChildElements() {
		List<XmlElement> children = new ArrayList<XmlElement>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				children.add(new XmlElement((Element) nodes.item(i)));
			}
		}
		return children;
	}

	/** The first child element with this local name; null when there is none. */
	public XmlElement getChild(String localName) {
		for (XmlElement child : getChildElements()) {
			if (child.getLocalName().equals(localName)) {
				return child;
			}
		}
		return null;
	}
}
