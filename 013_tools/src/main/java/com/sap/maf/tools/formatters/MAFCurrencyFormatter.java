package com.sap.maf.tools.formatters;

import android.content.Context;

import com.sap.maf.tools.formatterapi.MAFFormatter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The currency formatter can take the format information from a xml file containing the currency data
 * and format the given string(s) based on the information stored in xml.
 * You must call any of the following methods of this class: {@code initWithCustomXML} or {@code initWithSAPXML} to define
 * the currency information. Then select the formatting behavior with {@code parsePattern} ("AMOUNT", "AMOUNTCURR"
 * or "LONGNAME"). In this way you can call the format method defined in the {@link MAFFormatter} interface.
 * <p>The format operation needs a Map of values to format (the value itself and the currency ISO code).
 * If you need custom logic in formatting, consider extending this class
 * and overriding some or all of the public format methods.
 */

public class MAFCurrencyFormatter implements MAFFormatter {

	private final static String LOG_TAG = "MAFCurrencyFormatter";

	private final static String DEF_FORMATTER_FILE = "currencyformats";

	// holds the list of currency codes read from xml including their currency name
	private static HashMap<String, CurrencyObject> currencyData = new HashMap<String, CurrencyObject>();

	private static Context ctx = null;
	
// StringBuffer needed to hold the text of elements while parser is using it
	private static StringBuffer parsedString = new StringBuffer();
	private static boolean isLocalized = false;

	
	/**
	 * @return {@code true} if the currency names are localized, {@code false} otherwise.
	 */
	public static boolean isLocalized() {
		return isLocalized;
	}

	/**
	 * Set the parameter to {@code true} if currency names are localized, {@code false} otherwise.
	 * Warning! This is a global setting so all the currency names will be flagged as localized
	 * @param isLocalized
	 */
	public static void setLocalized(boolean isLocalized) {
		MAFCurrencyFormatter.isLocalized = isLocalized;
	}


	/**
	 * Fraction digits used by the formatCurrency methods. Codes not listed here use
	 * DEFAULT_FRACTION_DIGITS.
	 */
	private final static HashMap<String,Integer> fractionMap = new HashMap<String, Integer>();
	private final static int DEFAULT_FRACTION_DIGITS = 2;
	private final static Locale DEFAULT_LOCALE;
	
	static {
		fractionMap.put("BHD", 3);
		fractionMap.put("BYR", 0);
		fractionMap.put("XOF", 0);
		fractionMap.put("BIF", 0);
		fractionMap.put("XAF", 0);
		fractionMap.put("CLP", 0);
		fractionMap.put("CLF", 0);
		fractionMap.put("KMF", 0);
		fractionMap.put("DJF", 0);
		fractionMap.put("GNF", 0);
		fractionMap.put("ISK", 0);
		fractionMap.put("IQD", 3);
		fractionMap.put("JPY", 0);
		fractionMap.put("JOD", 3);
		fractionMap.put("KRW", 0);
		fractionMap.put("KWD", 3);
		fractionMap.put("LYD", 3);
		fractionMap.put("XPF", 0);
		fractionMap.put("OMR", 3);
		fractionMap.put("PYG", 0);
		fractionMap.put("RWF", 0);
		fractionMap.put("TND", 3);
		fractionMap.put("UYI", 0);
		fractionMap.put("VUV", 0);
		fractionMap.put("VND", 0);
		// Captured once at class load. Later changes to the default locale do not affect
		// formatCurrency(double, String).
		DEFAULT_LOCALE = Locale.getDefault();
	}

	/**
	 * Always prints exactly fractionDigits decimals. For example, JPY 1234.5 prints no decimals,
	 * BHD 1.5 prints three, and unlisted codes print two. Currency.getInstance throws for codes
	 * the JDK does not know.
	 */
	private  static String format(double value, String currency, Locale loc) {
		MAFLogger.i(LOG_TAG, "format("+value + "," + currency + "," + loc.getCountry() + ")");
		// Number of digits after decimal point, overridden by fractionMap when the currency is listed there
		int fractionDigits = DEFAULT_FRACTION_DIGITS;
		// Looked up by the upper-cased code.
		if (fractionMap.get(currency.toUpperCase(Locale.ENGLISH)) != null) {
			fractionDigits = fractionMap.get(currency.toUpperCase(Locale.ENGLISH));
			MAFLogger.i(LOG_TAG, "Fraction digits was set based on isoCode");
		}
		Currency curr = Currency.getInstance(currency);
		NumberFormat nf = NumberFormat.getCurrencyInstance(loc);
		
		nf.setCurrency(curr);
		nf.setMinimumFractionDigits(fractionDigits); 
		nf.setMaximumFractionDigits(fractionDigits);
		return nf.format(value);   
	}
	
	/**
	 * Input must use the default locale's decimal and grouping separators. The code must be
	 * loaded, because its minor unit from the XML limits the fraction digits.
	 */
	public static String formatAmount(String value, String currency) {
		checkInputISOCode(currency);
		if (value == null) {
			MAFLogger.e(LOG_TAG, "Currency ISO code cannot be null or empty");
			throw new IllegalArgumentException("Invalid currency value");
		}
		DecimalFormat df = new DecimalFormat();
		char decSep = df.getDecimalFormatSymbols().getDecimalSeparator();
		char grpSep = df.getDecimalFormatSymbols().getGroupingSeparator(); 
		int separatorIndex = 0;
	    
        int fractionDigits = 0;
        
        
        // Remove grouping separators from the input
        value = value.replaceAll(new String(new char[]{'\\',grpSep}), "");
        
        // Drop a leading zero that is not followed by the decimal separator
        if(value.length()>1 && value.charAt(0)=='0' && value.charAt(1)!=decSep){
        	String aux = value.substring(1);
        	value=aux;
        }
        
		separatorIndex = value.lastIndexOf(decSep);
		if(separatorIndex == -1)
			fractionDigits = 0;
		else
			fractionDigits = value.length() - separatorIndex - 1;
		
        // A string that is empty after whitespace removal is formatted as "0".
        value = value.toString().replaceAll("\\s","");
        if(value.length() == 0)
        	value = "0";
        // Extra fraction digits are cut off, not rounded. With a minor unit of 2, "12.3456" has 4
        // fraction digits, so 2 characters are dropped, giving "12.34"; with a minor unit of 0 the
        // separator goes too, so "12.34" gives "12".
        int def_fractions = Integer.parseInt(currencyData.get(currency).getMinor());
        
        if(fractionDigits>def_fractions)
        	value = value.substring(0, value.length() - (fractionDigits - def_fractions) - (def_fractions == 0 ? 1 : 0));
      
		return formatIntegerPart(value,grpSep,decSep);
		
	}
	
	
/**
 * Splits off the fraction at the last decimal separator, strips any grouping separators, then
 * regroups the integer digits from the right using the default locale's grouping size. A separator
 * at index 0 is not split off, so the whole string is treated as the integer part. With grouping
 * size 3 and ',' as gSep, "1234567.89" becomes "1,234,567.89".
 */
private static String formatIntegerPart(String value, char gSep, char dSep){
	
	String fPart = null;
	String iPart = value;

		
	int dIndex = iPart.lastIndexOf(dSep);
	if(dIndex>0){		
		fPart = iPart.substring(dIndex);
		iPart = iPart.substring(0, dIndex);
	}	
		
	// If there are separators i.e. 123.456.789 delete them
	int gIndex = iPart.indexOf(gSep);
	if(gIndex>0)
		iPart = iPart.replaceAll(new String(new char[]{'\\',gSep}), "");
		

	// Keep a leading minus sign out of the digit grouping
	String sign = "";
	if(iPart.startsWith("-")){
		sign = "-";
		iPart = iPart.substring(1);
	}

	// Must handle grouping separator in this case
	int length = iPart.length();
	DecimalFormat df = new DecimalFormat();
	int grp = df.getGroupingSize();

	StringBuffer formatted = new StringBuffer(sign);
	int start = 0;
	int stop = 0;
	// Integer parts no longer than one group, or a grouping size of 0, are copied through
	// unchanged.
	if(grp>0 && length > grp){
		int fp = length%grp; 
		int np = length/grp;
		// avoid the first group if fp == 0
		for(int i = 0; i<np; i++){
			stop = i*grp+fp;
			if(start!=stop){
				String segment = iPart.substring(start,stop);
				formatted.append(segment);
				formatted.append(gSep);
				start = stop;
			}
		}
		formatted.append(iPart.substring(length-grp));
	}
	else{
		formatted.append(iPart);
	}
	if(fPart!=null)
		formatted.append(fPart);
	
	return formatted.toString();
}

	
	/**
	 * Rejects null or blank codes. Also rejects any code when no data is loaded, or when the code
	 * is not a key of the loaded data (exact, case-sensitive match).
	 */
	private static void checkInputISOCode(String isoCurrency) {
		
		if ( isoCurrency == null || isoCurrency.trim().length() == 0 ) {
			MAFLogger.e(LOG_TAG, "Currency ISO code cannot be null or empty");
			throw new IllegalArgumentException("Currency ISO code cannot be null or empty");
		}
		if (currencyData.isEmpty()) {
			MAFLogger.e(LOG_TAG, "Currency data is empty");
			throw new IllegalArgumentException("Currency data is empty");
		}
		else {
			CurrencyObject co = currencyData.get(isoCurrency);
			if (co == null) {
				MAFLogger.e(LOG_TAG, "Currency ISO code "+isoCurrency+" is invalid");
				throw new IllegalArgumentException("Currency ISO code "+isoCurrency+" is invalid");
			}

		} 
	}
	
	/**
	 * Validate the input arguments for currency format API
	 */
	private static void checkInputLocale(Locale loc) {
		if (loc == null) {
			MAFLogger.e(LOG_TAG, "Locale cannot be null");
			throw new IllegalArgumentException("Locale cannot be null");
		} 
	}
	
	/**
	 * The instance is created on first use of getInstance.
	 */
	private static class SingletonHolder {
		public final static MAFCurrencyFormatter instance = new MAFCurrencyFormatter();
	}

	/**
	 * Returns the singleton instance of a CurrencyFormatter object. You must call initialize methods
	 * of any of the available formatters in order to define the formatting rules. The formatting rules are
	 * shared between all the instances.
	 * @return Returns the singleton instance of a CurrencyFormatter object.
	 */
	public static MAFCurrencyFormatter getInstance(Context context) {
		// Context is kept in a static field and the last call wins. Formatting data and mode are
		// static, so they are shared by every caller.
		ctx = context;
		return SingletonHolder.instance;
	}
	
	/**
	 * It formats the given value to a currency string using the currency ISO code specified by the second argument and
	 * the default locale.
	 * @param currencyValue the amount
	 * @param currencyISOCode the ISO code of the currency
	 * @return the formatted currency, using the default locale, {@link DEFAULT_LOCALE}
	 */
	public static String formatCurrency(double currencyValue, String currencyISOCode) {
		checkInputISOCode(currencyISOCode);
        return format(currencyValue, currencyISOCode, DEFAULT_LOCALE);
    }

	/**
	 * Strip extra zeroes from a double value
	 * @param valueDouble
	 * @param currencyISOCode
	 * @return
	 */
	public static String formatAmount(double valueDouble, String currencyISOCode) {
		checkInputISOCode(currencyISOCode);
		char decSep = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();
		DecimalFormat df = new DecimalFormat();
		String retValue = "";
		int fractionDigits = 0;
		int separatorIndex = 0;

        String value = String.valueOf(valueDouble);
		// String.valueOf(double) always writes '.' (char 46), whatever the locale, so the fraction
		// count is taken from that character.
		separatorIndex = value.lastIndexOf(46);
		if(separatorIndex == -1)
			fractionDigits = 0;
		else
			fractionDigits = value.length() - separatorIndex - 1;
        double valueToFormat = Double.parseDouble(value);
        int def_fractions = Integer.parseInt(currencyData.get(currencyISOCode).getMinor());
        // When the Double string has more fraction digits than the minor unit,
        // setMaximumFractionDigits also lowers the minimum. For example, 1.2345 with minor unit 2
        // becomes "1.23", and 3.0 gives "3.0", which is then trimmed to "3".
        df.setMinimumFractionDigits(fractionDigits);
        df.setMaximumFractionDigits(def_fractions);
        retValue = df.format(valueToFormat);
        // Zeros are trimmed only while a decimal separator is present, so integer zeros such as
        // "100" stay.
        while (retValue.indexOf(decSep)!=-1 && retValue.endsWith("0")) {
            retValue = retValue.substring(0, retValue.length()-1);
        }
        if (retValue.endsWith(String.valueOf(decSep))) {
            retValue = retValue.substring(0, retValue.length() -1);
        }

        return retValue;
	}

	/**
	 * Retrieve the currency string given a double value, using an ISO currency code and a {@link java.util.Locale}.
	 * @param  value the currency value
	 * @param  currencyISOCode the ISO code of the currency
	 * @param  loc the {@link Locale} object containing the Country reference
	 * @return the formatted currency
	 */
	public static String formatCurrency(double value, String currencyISOCode, Locale loc) {
		checkInputISOCode(currencyISOCode);
		checkInputLocale(loc);

        return format(value, currencyISOCode, loc);
    }

    /**
     * Empty the currency data map
     */
    public void reset() {
    	// After this, the next initWithSAPXML call loads the default resource again.
    	if (currencyData != null) {
    		synchronized (currencyData) {
    			currencyData.clear();
    		}
    	}
    }
    
	
    /**
     * Load the currency list using the standard SAP currency list
     * @throws IllegalStateException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws XmlPullParserException
     */
	public void initWithSAPXML() throws IllegalStateException, IOException, ParserConfigurationException, XmlPullParserException {
		// Get the default formatter file
		
		if (currencyData.isEmpty()) {
			// Loads only when no data is present. getInstance(context) must have been called
			// first. If the "currencyformats" raw resource cannot be resolved, the id is -1 and
			// nothing is loaded, without an error.
			int def_format_id = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.raw, DEF_FORMATTER_FILE);
			// Call initialization using SAP formatter xml format only if regular resource format is valid.
			if (def_format_id > 0) {
				InputStream is = ctx.getResources().openRawResource(def_format_id);       
				if (is != null) {
					parseFormatXml(is);
				}
			}
		}
		
	}
	
	/**
	 * It adds/updates currency information contained in an external file to MAFCurrencyFormatter currency   
	 * list. The SAP currency data is loaded first if it is not loaded yet.
	 * 
	 * @param inputStream an external XML source with the currency data
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws XmlPullParserException
	 */
	public void initWithCustomXML(InputStream inputStream) throws ParserConfigurationException, IOException, IllegalStateException, XmlPullParserException {

		MAFLogger.i(LOG_TAG, "Update formatter information from a custom xml");
		// MUST initialize SAP currency data first
		initWithSAPXML();
		// Parsed after the default data, so custom entries replace default ones with the same
		// code.
		parseFormatXml(inputStream);
		MAFLogger.d(LOG_TAG, "Custom xml update process was successfull");
    	
		
	}
	
	/**
	 * Retrieves information from the given formatter xml
	 * @param inputStream InputStream object associated with the XML source
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws XmlPullParserException
	 */
	private void parseFormatXml(InputStream inputStream) throws ParserConfigurationException, IOException, XmlPullParserException {

        // Each call uses a fresh parser. Entries are added into the shared currencyData.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        CurrencyParser currencyParser = new CurrencyParser();
        currencyParser.parse(parser, inputStream);
    
	}
	
	/**
	 * Class to hold the most relevant data when parsing the resource xml file
	 */
	private class CurrencyObject {

		
		/**
		 * Values are kept as read from the XML. After parsing, minor is a single digit string and
		 * long_name may still be a "{key}" until localized.
		 */
		private String iso_code = null;
		private String minor = null;
		private String long_name = null;
		private String country = null;

		@Override 
		public String toString() {
			return iso_code + " ("+long_name+")";
		}
		
		
		public String getIsoCode() {
			return iso_code;
		}
		public String getMinor() {
			return minor;
		}

		public String getLongName() {
			return long_name;
		}
		
		private void setIsoCode(String iso) {
			iso_code = iso;
		}

		private void setMinor(String min) {
			minor = min;
		}
		
		private void setLongName(String ln) {
			long_name = ln;
		}

		public String getCountry() {
			return country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

	}
	
	/**
	 * Get the supported currency iso code
	 * <br>For example it will return the following value: EUR, ALL, CHF, ARS
	 * @return a String ArrayList filled with ISO codes
	 */
	public List<String> getSupportedCurrencies() {
		
		return new ArrayList<String>(currencyData.keySet());
		
	}
	
	/**
	 * Class to parse the resource xml containing the list of currencies
	 */
	public class CurrencyParser {
			   
				 private static final String TAG_ISOCCY = "ISO_CURRENCY";
				 private static final String TAG_CURRENCY = "CURRENCY";
				 private static final String TAG_MINOR_UNIT = "MINOR_UNIT";
				 private static final String TAG_ISO_CODE = "ALPHABETIC_CODE";
				 private static final String TAG_ENTITY = "ENTITY";

				 private static final String CURLY_BRACKET_CLOSE = "}";
				 private static final String CURLY_BRACKET_OPEN = "{";



				 /**
				  * Set on the matching start tag and cleared on the next end tag.
				  */
				 private boolean tag_iso = false;
				 private boolean tag_currency = false;
				 private boolean tag_minor= false;
				 private boolean tag_entity = false;

				

				 
				 /**
				  * Filled field by field and stored when its ISO_CURRENCY element closes.
				  */
				 private CurrencyObject _co;
				 
	 		    public void parse(XmlPullParser parser, InputStream inputStream) throws XmlPullParserException,IOException 
	 		    {

					parser.setInput(inputStream, null);
					
					int eventType = parser.getEventType();
					
					while (eventType != XmlPullParser.END_DOCUMENT) {
					    String name = null;
						switch (eventType){
					        case XmlPullParser.START_DOCUMENT:
					            break;
					        case XmlPullParser.START_TAG:
					            name = parser.getName();
					            if (name.equalsIgnoreCase(TAG_ISOCCY)){		
					            	_co = new CurrencyObject();
					            } else if (name.equalsIgnoreCase(TAG_ISO_CODE)){
					                tag_iso = true;
					            } else if (name.equalsIgnoreCase(TAG_CURRENCY)){
					                tag_currency = true;
					            } else if (name.equalsIgnoreCase(TAG_MINOR_UNIT)){
					                tag_minor = true;
					            } else if (name.equalsIgnoreCase(TAG_ENTITY)){
					                tag_entity = true;
					            }

								// Reads the element text right away. This consumes the TEXT event,
								// so the main loop's next() moves on to the element's END_TAG.
								if (tag_iso || tag_currency || tag_minor || tag_entity ){
									parser.next();
									parsedString.append(parser.getText());
								}
								break;
					        case XmlPullParser.END_TAG:
							    String closeTag = parser.getName();
								// Only one flag is handled per end tag, and its text is assigned
								// to the object opened by the last ISO_CURRENCY start tag.
								if (tag_iso) {
									_co.setIsoCode(parsedString.toString());
									tag_iso = false;
								} else if (tag_currency){
									_co.setLongName(parsedString.toString());
									tag_currency = false;
								} else if (tag_minor){
									_co.setMinor(parsedString.toString());
                                    // The minor unit must be a single digit 0-9. Anything else,
                                    // such as "10", "" or "x", is replaced by "2".
                                    if (_co.getMinor().length() != 1 || !_co.getMinor().matches("^(0|[1-9][0-9]*)$")) {
                                        _co.setMinor("2");
                                    }
                                    tag_minor = false;
								} else if (tag_entity){
									_co.setCountry(parsedString.toString());
									tag_entity = false;
								}
								else if (closeTag.equalsIgnoreCase(TAG_ISOCCY) && _co.getIsoCode() != null){
                                    try {
                                        Currency.getInstance(_co.getIsoCode());
                                        synchronized (currencyData) {
                                            currencyData.put(_co.getIsoCode(), _co);
                                        }
                                    }
                                    catch (IllegalArgumentException e) {
                                        MAFLogger.d(LOG_TAG, e.getMessage());
                                    }

								}
								// Cleared after every end tag so that text from one element never
								// leaks into the next.
								parsedString.delete(0, parsedString.length());

					            break;
					    }
					        
					 
						eventType = parser.next();
					}

					// Long names are localized on a separate thread after every parse. Callers
					// needing localized names can wait on the formatter instance until
					// isLocalized() is true.
					if (eventType == XmlPullParser.END_DOCUMENT) {
						Thread locThread = new Thread(curLocalizer);
						locThread.start();
					}


			    }


		/**
		 * "{key}" is looked up as a string resource named key, falling back to key itself when no
		 * such resource exists. Text without braces is returned as is. Text with only one brace
		 * yields null.
		 */
		private String getLocalizedCurrencyName(String key) {
			String cName = null;

			// Check for the right format
			// if starts with a curly bracket but doesn't ends with CLOSE_BRACKET
			int start = key.indexOf(CURLY_BRACKET_OPEN);
			int end = key.indexOf(CURLY_BRACKET_CLOSE);

			if (start > -1 && end > -1) {
				// at this point we know that we have a localized key
				String cNameKey = key.substring(start + 1, end);
				int id = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, cNameKey);
				if (id > 0) {
					cName = ctx.getResources().getString(id);
				}
				else {
					cName = cNameKey;
				}
			} else if (start < 0 && end < 0) {
				MAFLogger.w(LOG_TAG, "Currency xml contains a non-localized string value!");
				cName = key;
			} else {
				MAFLogger.e(LOG_TAG, "Invalid country xml, the label <" + key + "> key isn't properly bracketed!!!");
			}

			return cName;

		}


		/**
		 * Holds the map lock while rewriting names, so it cannot interleave with reset(). It needs
		 * ctx to resolve string resources.
		 */
		Runnable curLocalizer = new Runnable() {

			@Override public void run() {
				synchronized (currencyData) {
					Set<String> keys = currencyData.keySet();
					for (String cName : keys) {
						CurrencyObject cObject = currencyData.get(cName);
						String longNameKey = cObject.getLongName();
						String locName = getLocalizedCurrencyName(longNameKey);
						cObject.setLongName(locName);
					}

				}

				// Flags completion and wakes any thread waiting on the formatter instance.
				synchronized (MAFCurrencyFormatter.this) {
					setLocalized(true);
					MAFCurrencyFormatter.this.notifyAll();
				}
			}

		};



	}
	
	/**
	 * Format the currency value according to the current application locale
	 * @param value the currency value to format
	 * @param cy the {@link Currency} object associated to this value
	 * @return the formatted value as {@link String}
	 */
	public String getFormattedCurrency(double value, Currency cy) {
		char decSep = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();
		String retValue = formatAmount(BigDecimal.valueOf(value).toPlainString().replace('.', decSep), cy.getCurrencyCode());
		while (retValue.indexOf(decSep) != -1 && retValue.endsWith("0")) {
			retValue = retValue.substring(0, retValue.length() - 1);
		}
		if (retValue.endsWith(String.valueOf(decSep))) {
			retValue = retValue.substring(0, retValue.length() - 1);
		}
		return retValue;
		
	}
	
	/**
	 * Return the localized currency name for the {@link Currency} object received as parameter
	 * @param Currency cy, the {@link Currency} object which long name we want to get
	 * @return String the long name of the currency
	 */
	public String getLongName(Currency cy) {
		String retVal = null;
		// Returns null for codes not loaded. The name may still be the raw "{key}" until
		// localization has finished.
		if (currencyData.containsKey(cy.getCurrencyCode())) 
			retVal = currencyData.get(cy.getCurrencyCode()).getLongName();
		else 
			MAFLogger.d(LOG_TAG, "ISO Code not supported");
		return retVal;
	}

    /**
     * Set the currency fraction digits for the currency ISO code received as a first parameter. <br>
     * Any value you defined for a currency using this method will be used by the formatCurrency methods. <br>
     * @param currencyISOCode  the currency iso code
     * @param numberOfDecimals  number of fraction digits
     */
    public static void setCurrencyDecimals(String currencyISOCode, int numberOfDecimals) {
        checkInputISOCode(currencyISOCode);
        // Affects only the formatCurrency methods. formatAmount uses the minor unit from the XML.
        fractionMap.put(currencyISOCode, numberOfDecimals);
        MAFLogger.i(LOG_TAG, "");
    }

    /**
     * Remove the fraction digits for the currency ISO code received as a first parameter. <br>
     * @param currencyISOCode
     */
    public static void removeCurrencyDecimals(String currencyISOCode) {
        checkInputISOCode(currencyISOCode);
        fractionMap.remove(currencyISOCode);
    }


	public static final String PAT_AMOUNT = "AMOUNT";
	public static final String PAT_AMOUNTCURR = "AMOUNTCURR";
	public static final String PAT_LONGNAME = "LONGNAME";
	
	public static final String currencyCode = "CurrencyCode";
	public static final String currencyValue = "CurrencyValue";

	/**
	 * 0 until parsePattern recognises a pattern. In that state, format(Map) returns null. The mode
	 * is shared by all callers.
	 */
	private static int formatMode = 0;

	@Override
	public void parsePattern(Object pat) {
		String pattern = null;
		// An unrecognised string keeps the previous mode. Non-strings are rejected.
		if (pat instanceof String) {
			pattern = (String)pat;					
			if (pattern.equalsIgnoreCase(PAT_AMOUNT)) {
				formatMode =1;				
			} else if (pattern.equalsIgnoreCase(PAT_AMOUNTCURR)) {
				formatMode = 2;
			} else if (pattern.equalsIgnoreCase(PAT_LONGNAME)) {
				formatMode = 3;
			}
		}else{
			throw new IllegalArgumentException("String parameter required for parsing");
		}
		
	}

	@Override
	public void setup(Map<String, String> paramList) {
		
	}
	
	@Override
	/**
	 * Format takes a map of inputs and parameters and converts them to formatted strings according to the formatter rules
	 * @param Map<String, String> paramList list of parameters for the formatter, the invariant must contain:
	 * <br> A key named {@code CurrencyValue} , assigned to the amount to be formatted
	 * <br> A key named {@code CurrencyCode} associated to the currency three-letter ISO code
	 * @return The formatted currency
	 */
	public String format(Map<String, String> paramList) throws IllegalArgumentException {
		
		// Throws when the code is unknown to the JDK. Mode 1 expects the value in default-locale
		// notation, while mode 2 requires a string Double.parseDouble accepts.
		Currency curr = Currency.getInstance(paramList.get(currencyCode));
		String retString = null;
		
		switch (formatMode) {
		case 1:
			retString = formatAmount(paramList.get(currencyValue), curr.getCurrencyCode());
			break;
		case 2:
			String valueStr = paramList.get(currencyValue);
			double currencyDouble = 0.0;
			try {
			 currencyDouble = Double.parseDouble(valueStr);
			}
			catch (NumberFormatException e) {
				throw new IllegalArgumentException("Not a number string cannot be currency formatted!", e);
			}
			retString = formatCurrency(currencyDouble, curr.getCurrencyCode());
			break;
		case 3:
			retString = getLongName(curr);
			break;
		default:
			break;
		}
		
		return retString;
	}





}
