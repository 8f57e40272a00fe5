/*
 * Stand-in for the OData value library's XmlDocument (an outside library that cannot be had
 * here): a namespace-aware parse of an XML text.
 */
package com.sap.xscript.xml;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlDocument {

	private final Document document;

	private XmlDocument(Document document) {
		this.document = document;
	}

	public static XmlDocument parse(String text) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return new XmlDocument(factory.newDocumentBuilder().parse(new InputSource(new StringReader(text))));
		} catch (Exception e) {
			throw new IllegalArgumentException("Not well-formed XML: " + e.getMessage(), e);
		}
	}

	public XmlElement getRootElement() {
		return new XmlElement(document.getDocumentElement());
	}
}
