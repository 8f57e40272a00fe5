/*
 * Stand-in for the OData client library's parser type (an outside library that cannot be had
 * here).
 */
package com.sap.mobile.lib.sdmparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public interface ISDMParser {

	ISDMODataServiceDocument parseSDMODataServiceDocumentXML(String xml) throws XmlPullParserException, IOException;

	ISDMODataServiceDocument parseSDMODataServiceDocumentXML(InputStream in) throws XmlPullParserException, IOException;

	ISDMODataSchema parseSDMODataSchemaXML(String xml, ISDMODataServiceDocument serviceDocument)
			throws XmlPullParserException, IOException;

	ISDMODataSchema parseSDMODataSchemaXML(InputStream in, ISDMODataServiceDocument serviceDocument)
			throws XmlPullParserException, IOException;

	List<ISDMODataEntry> parseSDMODataEntriesXML(String xml, String collectionId, ISDMODataSchema schema)
			throws XmlPullParserException, IOException;

	List<ISDMODataEntry> parseSDMODataEntriesXML(InputStream in, String collectionId, ISDMODataSchema schema)
			throws XmlPullParserException, IOException;

	ISDMODataError parseSDMODataErrorXML(String xml) throws XmlPullParserException, IOException;
}
