/*
 * Reads two kinds of XML configuration from a stream: a layout document rooted at "MAF" and a
 * language document rooted at "Texts". Both walk the pull-parser events in the same way. The walk
 * keeps a stack of open tag names, checks the namespace and root name of each start tag it sees,
 * then passes the parser and stack to a handler taken from a singleton helper. The layout parse
 * also rejects stray text and runs postParse on the result. Pull-parser, I/O and cast failures are
 * rethrown as MAFConfigurationException.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class MAFConfigurationParser {
	private static final String	mLogTag = "MAFExt." + MAFConfigurationParser.class.getSimpleName();

	/**
	 * Created once in the constructor and shared by both parse methods, each of which makes a
	 * fresh parser from it per call.
	 */
	private XmlPullParserFactory	parserFactory;

	/**
	 * Constructor for the MAF Configuration Parser 
	 * @throws MAFException
	 */
	
	public MAFConfigurationParser() throws MAFException {
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setValidating(false);
			// Namespace awareness makes getNamespace() report each element's namespace URI, which
			// the parse methods check against the helper's isValidXMLNS.
			parserFactory.setNamespaceAware(true);
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new MAFConfigurationException(
					"MAF Configuration Parser initialization has been failed",
					e);
		}
	}
	
	/**
	 * Parses the MAF Tiles Configuration
	 *
	 * @param inputStream
	 * @return MAFConfiguration 
	 * @throws MAFException
	 */
	public MAFConfiguration parseLayoutConfiguration(InputStream inputStream)
	throws MAFException {

		String elementText;
		MAFTagHandler tagHandler;
		MAFConfiguration resultDocument = null;

		try {
			XmlPullParser parser = parserFactory.newPullParser();

			// A null encoding lets the pull parser work out the encoding from the stream itself.
			parser.setInput(inputStream, null);

			MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
			// Stack of open element names: pushed on START_TAG, popped on END_TAG, handed to the
			// handler and printed in error messages.
			List<String> tagProcess = new ArrayList<String>();

			// The handler reads events from the same parser, so this loop picks up at whatever
			// event the handler stopped on.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					if (!configHelper.isValidXMLNS(parser.getNamespace())) {
						throw new MAFConfigurationException("XML Validation failed in line " +
								parser.getLineNumber() + ": invalid namespace: " +
								parser.getNamespace());
					}

					final String tagName = parser.getName();
					tagProcess.add(tagName);

					// Any start tag that reaches this loop must be "MAF"; a document rooted at
					// <Tiles> fails here with the stack "[Tiles]" in the message.
					if (!configHelper.parserEquals(tagName, "MAF")) {
						throw new MAFConfigurationException("Parsing MAF Configuration failed in line " +
								parser.getLineNumber()+": Invalid root Tag: " + tagProcess.toString());
					}

					tagHandler = configHelper.getMainHandler();
					// A handler result that is not a MAFConfiguration throws ClassCastException,
					// which is wrapped below.
					resultDocument = (MAFConfiguration)tagHandler.handle(parser, tagProcess);
					break;

				case XmlPullParser.END_TAG:
					// size is the index of the top entry; at -1 the stack is already empty, so the
					// mismatch is only logged and parsing goes on.
					final int size = tagProcess.size() - 1; 
					if (size >= 0) {
						tagProcess.remove(size);
					}
					else {
						MAFExtensibilityLogger.getInstance().log(Log.ERROR, mLogTag, "Internal MAF Configuration Parsing error: unexpected end of tagProcess list");
					}
					break;

				case XmlPullParser.TEXT:
					// Trimming first means whitespace between tags passes, while any other text
					// left for this loop fails validation.
					elementText = parser.getText().trim();
					if (elementText != null && elementText.length() > 0) {
						throw new MAFConfigurationException("XML Validation failed in line " +
								parser.getLineNumber() + ": unexpected text node at: " + tagProcess.toString());
					}
					break;
				}
			}
		} catch (XmlPullParserException e) {
			final String errorMsg = "Parsing MAF Tiles Configuration has been failed";
			throw new MAFConfigurationException(errorMsg, e);
		} catch (ClassCastException e) {
			final String errorMsg = "Parsing MAF Tiles Configuration has been failed";
			throw new MAFConfigurationException(errorMsg, e);
		} catch (IOException e) {
			final String errorMsg = "Parsing MAF Tiles Configuration has been failed";
			throw new MAFConfigurationException(errorMsg, e);
		}
		// Reached for a stream that yields no start tag, because the handler never ran.
		if (resultDocument == null) {
			throw new MAFConfigurationException("Parsing XML Failed: Internal Error: Root document is null");
		}

		// Runs only after the whole stream parsed without error, with the root document passed to
		// itself.
		resultDocument.postParse(resultDocument);
		MAFExtensibilityLogger.getInstance().log(Log.DEBUG, mLogTag, "Configuration parsed successfully");

		return resultDocument;
	}

	/**
	 * Parses the MAF Language Configuration
	 * 
	 * @return MAFLanguageConfiguration
	 */
	public MAFLanguageConfiguration parseLanguageConfiguration(InputStream inputStream) {

		MAFTextsHandler tagHandler;
		MAFLanguageConfiguration resultDocument = null;

		try {
			XmlPullParser parser = parserFactory.newPullParser();

			parser.setInput(inputStream, null);

			final MAFLanguageHelper languageHelper = MAFLanguageHelper.getInstance();
			// Created up front but only becomes the result once a Texts root is handled, so the
			// null check below still catches a document with no root.
			MAFLanguageConfiguration mafLanguageConfiguration = new MAFLanguageConfiguration();
			List<String> tagProcess = new ArrayList<String>();

			// Unlike the layout parse, this loop has no TEXT case, so text left for it is ignored
			// instead of rejected.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:

					if (!languageHelper.isValidXMLNS(parser.getNamespace())) {
						throw new MAFConfigurationException("Language XML Validation failed: invalid namespace: " +
								parser.getNamespace());
					}

					final String tagName = parser.getName();
					tagProcess.add(tagName);

					if (!languageHelper.parserEquals(tagName, "Texts")) {
						throw new MAFConfigurationException("Parsing MAF Language Configuration failed: Invalid root Tag: " +
								tagProcess.toString());
					}
					tagHandler = languageHelper.getTextsHandler();
					mafLanguageConfiguration.setTetxts(tagHandler.handle(parser, tagProcess));
					resultDocument = mafLanguageConfiguration;
					break;

				case XmlPullParser.END_TAG:
					final int size = tagProcess.size() - 1; 
					if (size >= 0) {
						tagProcess.remove(size);
					}
					else {
						MAFExtensibilityLogger.getInstance().log(Log.ERROR, mLogTag, "Internal MAF Configuration Parsing error: unexpected end of tagProcess list");
					}
					break;

				}
			}
		} catch (XmlPullParserException e) {
			// These messages reuse the tiles wording even though this is the language parse.
			final String errorMsg = "Parsing MAF Tiles Configuration has been failed";
			throw new MAFConfigurationException(errorMsg, e);
		} catch (ClassCastException e) {
			final String errorMsg = "Parsing MAF Tiles Configuration has been failed";
			throw new MAFConfigurationException(errorMsg, e);
		} catch (IOException e) {
			final String errorMsg = "Parsing MAF Tiles Configuration has been failed";
			throw new MAFConfigurationException(errorMsg, e);
		}
		if (resultDocument == null) {
			throw new MAFConfigurationException("Parsing XML Failed: Internal Error: Root document is null");
		}
		MAFExtensibilityLogger.getInstance().log(Log.DEBUG, mLogTag, "Language configuration parsed successfully");

		return resultDocument;
	}

}
