/*
 * Maps a type name, matched case-insensitively, to a formatter. DateTime gets a new formatter on
 * each call, while Currency and Address take the instance that getInstance returns for the Context
 * and load it with initWithSAPXML before handing it back. Any other name yields null, which the
 * facade reads as no formatter for that type.
 */
package com.sap.maf.tools.formatterapi;

import android.content.Context;

import com.sap.maf.tools.formatters.MAFAddressFormatter;
import com.sap.maf.tools.formatters.MAFCurrencyFormatter;
import com.sap.maf.tools.formatters.MAFDateTimeFormatter;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParserException;

class MAFDefaultFormatterFactory implements MAFFormatterFactory {
	private static final String LOG_TAG = "MAFDefaultFormatterFactory";

	public MAFFormatter createFormatter(String type, Context ctx) {
		if (type.equalsIgnoreCase("DateTime")) {
			return new MAFDateTimeFormatter();
		} else if(type.equalsIgnoreCase("Currency")){
			MAFCurrencyFormatter cFormat = MAFCurrencyFormatter.getInstance(ctx);
			try {
				// Load failures are only logged, and the formatter is still returned, so callers
				// get it even when its XML data did not load.
				cFormat.initWithSAPXML();
			} catch (IllegalStateException e) {
				MAFLogger.e(LOG_TAG,"Exception occured in createFormatter() ",e);
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG,"Exception occured in createFormatter() ",e);
			} catch (ParserConfigurationException e) {
				MAFLogger.e(LOG_TAG,"Exception occured in createFormatter() ",e);
			} catch (XmlPullParserException e) {
				MAFLogger.e(LOG_TAG,"Exception occured in createFormatter() ",e);
			}
			return cFormat;
		}else if(type.equalsIgnoreCase("Address")){
			MAFAddressFormatter aFormat = MAFAddressFormatter.getInstance(ctx);
			try {
				aFormat.initWithSAPXML();
			} catch (IllegalStateException e) {
				MAFLogger.e(LOG_TAG,"Exception occured in createFormatter() ",e);
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG,"Exception occured in createFormatter() ",e);
			} catch (XmlPullParserException e) {
				MAFLogger.e(LOG_TAG,"Exception occured in createFormatter() ",e);
			} catch (ParserConfigurationException e) {
				MAFLogger.e(LOG_TAG,"Exception occured in createFormatter() ",e);
			}
			return aFormat;
		}
		// A null type string throws NullPointerException in equalsIgnoreCase above, so it never
		// reaches this line.
		return null;
	}
	
	public MAFFormatter createFormatter(String type, String pattern, Context ctx)
	{
		return null;
	}
}
