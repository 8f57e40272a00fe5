package com.sap.maf.tools.formatters;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.sap.maf.tools.formatterapi.MAFFormatter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * The MAFAddressFormatter is a custom implementation of a formatting service.Thepurpose of this formatting service is to encapsulate formatting logic locationindependent. In other words, the formatting service predominantly returns address and phoneinformation for a specified country.
 * There are 2 country specific aspects (or “formats”)relevant when formatting addresses and telephone numbers.One aspect related to the structure of an address and a second aspect related to the structure of a telephone number. 

      * The address format defines how an address is structured and its following properties like  address template, input fields, supported languages, etc.
      * The telephone format describes the structure of a corresponding telephone number, including the international prefix or the outbound code.
 * To assign a format to a country, the formatting service does reference the corresponding country code and the assigned language. However, the
 * assigned language only determines the language of the provided user interface. The address format content remains unchanged.

The format can be customized through a configuration file, called countryformats.xml. The file is part of the formatter bundle.
 */
public class MAFAddressFormatter implements MAFFormatter {

	/**
	 * These values serve both as digits of the format code and as indices into the parser's
	 * fieldNames. They must stay 1 to 7, with 8 and 9 reserved for LINEBREAK and COMMA, and none
	 * may be 0.
	 */
	public static final int HOUSE_NO = 1;
    public static final int STREET = 2;
    public static final int LOCATION = 3;
    public static final int CITY = 4;
    public static final int REGION = 5;
    public static final int POSTL_COD1 = 6;
    public static final int COUNTRY = 7;
	
    public static final int LINEBREAK = 8;
    public static final int COMMA = 9;
    
    public static final String SEPARATOR = " ";
    public static final String DEFAULT_COUNTRY_CODE = "default";
    
    private static final String PERSISTENCE_SEPARATOR = "\n";
	private static final String PERSISTENCE_KEY_ADR = "com.sap.sandbox.AddressFormatter";
	private static final String PERSISTENCE_KEY_PHO = "com.sap.sandbox.PhoneFormatter";
    private static final String PLUS_SIGN = "+";
	private static final char CHAR_SPACE = ' ';
    
    private static final int ATTRIBUTE_INTERNATIONAL_PREFIX = 0;
    private static final int ATTRIBUTE_LOCAL_PREFIX = 1;
    private static final int ATTRIBUTE_OUTBOUND_PREFIX = 2;
    
    private static final String ADDRESS_MODE = "ADDRESS_MODE";
    private static final String ADDRESS_OPC = "ADDRESS_OPC";
    public static final String PATTERNS[] = new String[]{"ADDR", "ADDRLOC", "LOCALE", "PHONEOPC", "PHONELOC"};
    
    public static final String PAT_ADR = "ADDR";
    public static final String PAT_ADRLOC = "ADDRLOC";
    public static final String PAT_LOCALE = "LOCALE";
    public static final String PAT_PHONEOPC = "PHONEOPC";
    public static final String PAT_PHONELOC = "PHONELOC";
    
    public static final String  countryCode = "CountryCode";
    public static final String  countryName = "CountryName";
    public static final String  featureName = "FeatureName";
    public static final String  locality = "Locality";
    public static final String  phone = "Phone";
    public static final String  postalCode = "PostalCode";
    public static final String  adminArea = "AdminArea";
    public static final String  subAdminArea = "SubAdminArea";
    public static final String  subLocality = "SubLocality";
    public static final String  subThoroughfare = "SubThoroughfare";
    public static final String  thoroughfare = "Thoroughfare";
    public static final String  opc = "OperatorCountryCode";
    
    private static int formatMode = 0;
    private static String formatOpc = null;
    

	/**
	 * This state is static, shared by the singleton and by every AddressParser that writes into
	 * it.
	 */
	private static  Map<String, Long> addressData = new HashMap<String, Long>();
	private static  Map<String, List<MAFAddressField> > addressInputFields = new HashMap<String, List<MAFAddressField>>();

	/**
	 * One map is keyed by international prefix, the other by lowercase country code; both can
	 * point to the same object.
	 */
	private static  Map<String, PhoneNumberObject> iprefix_phone_map = new HashMap<String, PhoneNumberObject>();
	private static  Map<String, PhoneNumberObject> opc_phone_map = new HashMap<String, PhoneNumberObject>();

	private static  Set<String> int_prefixes = null;

	private final static String LOG_TAG =  "MAFAddressFormatter";
	private final static String DEF_FORMATTER_FILE = "countryformats";
	
	private static Context ctx; 

	/**
	 * All four maps must hold data. After a successful restore only addressData is filled, so this
	 * still reports false.
	 */
	private static boolean isInitialized() {
		return (addressData != null && !addressData.isEmpty())
			&& (addressInputFields != null && !addressInputFields.isEmpty())
			&& (iprefix_phone_map != null && !iprefix_phone_map.isEmpty())
			&& (opc_phone_map != null && !opc_phone_map.isEmpty());
	}
	
	private static void reset(Map<?, ?> map) {
		if (map != null)
			map.clear();
	}
	
	public void reset() {
		reset(addressData);
		reset(addressInputFields);
		reset(iprefix_phone_map);
		reset(opc_phone_map);
	}
	
    /**
     * The instance is created on first access to SingletonHolder, and JVM class initialization
     * makes that happen once.
     */
    private static class SingletonHolder
    {
            public static final MAFAddressFormatter instance = new MAFAddressFormatter();
    }

    
    /**
     * Initialize call that has to be done before using the MAFAddressFormatter. Parses the
     * default configuration file <b>countryformats</b> located in the raw resources
     * of the formatter bundle.
     * @throws IOException Can not read the default configuration file.
     * @throws XmlPullParserException Can not parse the default configuration file.
     * @throws ParserConfigurationException The default configuration file contains invalid parsing XML.
     *
     */
    public void initWithSAPXML() throws IllegalStateException, IOException, XmlPullParserException, ParserConfigurationException {
    	// Parsing is skipped only when all four maps hold data. ctx must already be set through
    	// getInstance. A missing raw resource loads nothing and throws nothing.
    	if (!isInitialized()) {
			int def_format_id = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.raw, DEF_FORMATTER_FILE);

			if (def_format_id > 0) {
				InputStream is = ctx.getResources().openRawResource(def_format_id);
				if (is != null) {
					parseConfigXml(is);
				}
			}
        }
    }
    

    /* persistence */
	private void initFromPersistence(SharedPreferences prefs) throws IllegalStateException, IOException, XmlPullParserException,
			ParserConfigurationException {
		// Only address formats are persisted. When restore finds any, the XML is not parsed and
		// the phone maps stay as they are.
		if (!restore(prefs)) {
			initWithSAPXML();
		}

	}


	public void initWithCustomXML(InputStream inputStream) throws ParserConfigurationException, XmlPullParserException, IOException {
		MAFLogger.i(LOG_TAG, "Add a custom xml to the SAP one");
		
		long start = System.currentTimeMillis();
		
		// Clearing first and reloading the bundled file layers the custom file over the defaults.
		// Its entries replace those with the same country or prefix, and countries it omits keep
		// the bundled format.
		reset();
		initWithSAPXML();

		parseConfigXml(inputStream);
		
		MAFLogger.d("PERF", "Android part of xml parsing: " + (System.currentTimeMillis() - start) + "ms");
		
	    MAFLogger.d(LOG_TAG, "Custom xml parsing was successfull");
	}
	
    private void parseConfigXml(InputStream inputStream) throws ParserConfigurationException, XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		
		XmlPullParser parser = factory.newPullParser();
		
		AddressParser addressParser = new AddressParser(ctx);
		
		addressParser.parse(parser, inputStream);		
	}

    /** 
     * Depreciated.
     * Use either initWithSAPXML() for the default configuration file or initWithCustomXML() for a custom configuration file. 
     * @param is Invalid parameter
     */
    @Deprecated
	public void initialize(InputStream is) throws ParserConfigurationException, SAXException, IOException {
    }
       
    /**
     * Returns the shared formatter instance.
     *
     * @param context The context used to load the configuration resources.
     *
     * @see MAFAddressFormatter
     */
	public static MAFAddressFormatter getInstance(Context context)
    {
            // The context is static and replaced on every call, so resource loading uses the
            // context of the most recent caller.
            ctx = context;
            return SingletonHolder.instance;
    }
    
    /**
     * Expects a lowercase country code. Returns the stored list itself, or null if the country has
     * none.
     */
    public List<MAFAddressField> getAddressFields(String country) {
		return addressInputFields.get(country);
	}
	

    public class AddressParser {
	private static final String TAG_ADDRESS_FIELDS = "addressfields";
	private static final String TAG_ADDRESS_LINE = "line";
	private static final String TAG_ADDRESS_FIELD = "field";
	
	private static final String ATTR_ADDRESS_ID = "id";
	private static final String ATTR_ADDRESS_WIDTH = "width";
	private static final String ATTR_ADDRESS_LABEL = "label";
	private static final String ATTR_ADDRESS_KB = "keyboard";
	
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_FORMAT = "format";
    private static final String TAG_COUNTRY = "country";

    private static final String XML_LINEBREAK = "\\n";
    private static final String XML_COMMA = ",";
    private final String[] fieldNames = new String[]{"", "HOUSE_NO", "STREET", "LOCATION", "CITY", "REGION", "POSTL_COD1", "COUNTRY"};

	private String country_code;

    private final static String ELEMENT_PHONENUMBER = "phonenumber";
    private final static String ELEMENT_PHONENUMBERS = "phonenumbers";
    
    private final static String TAG_OUTBOUNDCODE = "outboundcode";
    private final static String TAG_LOCALPREFIX = "localprefix";
    private final static String TAG_INTERNATIONALPREFIX = "internationalprefix";
	
    private PhoneNumberObject pno = null;
    private List<MAFAddressField> aFields = null;   
    private Set<String> iPrefs_XML = new HashSet<String>();
    
    private boolean inAddressFields = false;
    private boolean inLine = false;

    private int line_number = 0;

	private Context ctx;
   
    public AddressParser(Context ctx) {
    	this.ctx = ctx;
    }
    
    /**
     * Tags attach to the country set by the most recent format tag, so each format tag must
     * precede its address, addressfields and phonenumbers children. An address tag before any
     * format tag is stored under a null key.
     */
    public void parse(XmlPullParser parser, InputStream is) throws XmlPullParserException, IOException {
    	String localName;
    	parser.setInput(is, null);
    	
    	for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
    		switch(eventType){
    		case XmlPullParser.START_TAG:
			        localName = parser.getName();
			        if (localName.equals(TAG_ADDRESS)) {
			                addressData.put(this.country_code, getFormatCode(parser.getAttributeValue(null, TAG_FORMAT)));
			        } else if (TAG_ADDRESS_FIELDS.equals(localName)) {
			        	inAddressFields = true;
			        	aFields = new ArrayList<MAFAddressField>();
			        } else if (inAddressFields && TAG_ADDRESS_LINE.equals(localName)) {
			        	inLine = true;			        	
			        } else if (inLine && TAG_ADDRESS_FIELD.equals(localName)) {
			        	MAFAddressField aField = new MAFAddressField(ctx);
			        	
			        	String id = parser.getAttributeValue(null, ATTR_ADDRESS_ID);
			        	String keyboard = parser.getAttributeValue(null, ATTR_ADDRESS_KB);
			        	
			        	String width = parser.getAttributeValue(null, ATTR_ADDRESS_WIDTH);
			        	if (width != null) {
			        		// A width such as "50%" becomes weight 50. A value that is not an
			        		// integer logs an error and leaves the weight at 0.
			        		if (width.endsWith("%"))
			        			width = width.substring(0,  width.length() - 1);
			        		
			        		int fWidth = 0;
			        		
			        		try {
			        			fWidth = Integer.valueOf(width);
		        			} catch (NumberFormatException nex) {
		        				MAFLogger.e("MAFAddressFormatter", "Invalid field width value in the template!");
		        			}
			        		aField.setWeight(fWidth);
			        	}
			        	
			        	String label = parser.getAttributeValue(null, ATTR_ADDRESS_LABEL);

			        	aField.setId(id);
			        	aField.setKeyboard(keyboard);
			        	aField.setLabel(label);
			        	// Fields take the index of the enclosing line element, counted from 0
			        	// within each addressfields block.
			        	aField.setLine_number(line_number);
			        	
			        	aFields.add(aField);
			        } else if (localName.equals(TAG_FORMAT) ) {
			                // Country codes are lowercased with Locale.ENGLISH, so the result does
			                // not depend on the device's language rules. A format tag without a
			                // country is filed under DEFAULT_COUNTRY_CODE.
			                this.country_code = parser.getAttributeValue(null, TAG_COUNTRY);
			                if (this.country_code == null) {
			                        this.country_code = DEFAULT_COUNTRY_CODE;
			                } else {
			                        this.country_code = this.country_code.toLowerCase(Locale.ENGLISH);
			                }
			        } else if (localName.equals(ELEMENT_PHONENUMBERS)) {
			        		String iPrefix = parser.getAttributeValue(null, MAFAddressFormatter.AddressParser.TAG_INTERNATIONALPREFIX);
			        			if (iPrefix != null)
				        			iPrefix = iPrefix.trim();
			                String lPrefix = parser.getAttributeValue(null, MAFAddressFormatter.AddressParser.TAG_LOCALPREFIX);
			                if (lPrefix != null)
				                lPrefix = lPrefix.trim();
			                String outbound = parser.getAttributeValue(null, MAFAddressFormatter.AddressParser.TAG_OUTBOUNDCODE);
			                if (outbound != null)
			                	outbound = outbound.trim();
			                
			                // Within one parse, countries sharing an international prefix share a
			                // single PhoneNumberObject. The later country's local prefix and
			                // outbound code replace the earlier one's, and their patterns collect
			                // in one map. iPrefs_XML belongs to this parser, so a later parse
			                // creates a new object and replaces the map entry for that prefix.
			                if (iPrefix != null) {
			                        if (iPrefs_XML.contains(iPrefix)) {
			                                pno = iprefix_phone_map.get(iPrefix);
			                        }
			                        else {
			                                pno = new PhoneNumberObject();
			                                iPrefs_XML.add(iPrefix);
			                                iprefix_phone_map.put(iPrefix, pno);
			                        }
			                } else {
			                        // Without an international prefix, this object is reachable
			                        // only through opc_phone_map.
			                        pno = new PhoneNumberObject();				                        			                	
			                }
			                
			                pno.setIntPrefix(iPrefix);
			                pno.setLocalPrefix(lPrefix);
			                pno.setOutboundCode(outbound);
			                
			                if (country_code != null && country_code.length() > 0) {
			                	opc_phone_map.put(country_code, pno);
			                }
			                
			        } else if (localName.equals(MAFAddressFormatter.AddressParser.ELEMENT_PHONENUMBER)) {
			                // Requires an enclosing phonenumbers tag, since pno is null before the
			                // first one. The local prefix is cut from the pattern because
			                // formatPhoneNumber strips it from the number before matching. With
			                // local prefix "0", "0xx xxx" becomes "xx xxx" and "(0xx) xxx" becomes
			                // "(xx) xxx". A missing format attribute reaches removeFormatting as
			                // null and throws.
			                String format = parser.getAttributeValue(null, TAG_FORMAT);
			                
			                String lPrefix = pno.getLocalPrefix();
			                if (format != null && lPrefix!= null) {
			                	if (format.startsWith(lPrefix))
			                		format = format.substring(lPrefix.length());
			                	else if (format.startsWith("("+lPrefix))
			                		format = "(" + format.substring(lPrefix.length() + 1);
			                }
			                pno.addFormatPattern(format);
			        }
			        break;
    		case XmlPullParser.END_TAG:
			        localName = parser.getName();
			 		if (TAG_ADDRESS_FIELDS.equals(localName)) {
			 			// The whole list for the country is replaced, so a later file's fields for
			 			// that country supersede the earlier ones rather than adding to them.
			 			addressInputFields.put(this.country_code, aFields);
			 			inAddressFields = false;
			 			line_number = 0;
		        	} else if (inAddressFields && TAG_ADDRESS_LINE.equals(localName)) {
			        	inLine = true;
			        	// Incremented on the closing tag, so fields of the following line get the
			        	// next index.
			        	line_number++;
		        	}
			        break;
    		default:
    		}
        }
    }


	/**
	 * Encodes a format template as a decimal number, one entry per digit, in the order the entries
	 * appear in the text. Example: for "HOUSE_NO STREET\nCITY" (backslash and n as written in the
	 * XML), the positions are HOUSE_NO 0, STREET 9, break 16, CITY 17 and break 21. That gives 1 +
	 * 2*10 + 8*100 + 4*1000 + 8*10000 = 84821. format must not be null, or indexOf throws
	 * NullPointerException.
	 */
	private final long getFormatCode(String format) {
        long code=0;

            int n = fieldNames.length;
        
        TreeMap<Long, Integer> m = new TreeMap<Long, Integer>();
        for (int i = 1; i < n; i++) {
              String field=fieldNames[i];
                // indexOf finds only the first occurrence, so each field contributes at most one
                // entry.
                long index = format.indexOf(field);
                if (index != -1) {
                    m.put(index, i);
                }
            }
            long len=0;
            // StringTokenizer treats "\\n" as two delimiter characters, backslash and 'n', and
            // skips runs of them. The field names are upper case, so the lowercase 'n' never
            // splits them. Every token, including the last, adds a LINEBREAK entry.
            StringTokenizer tb = new StringTokenizer(format,XML_LINEBREAK);
            while (tb.hasMoreElements()) {

                String element = (String) tb.nextElement();                
                len=len+ element.length()+1; //+1 account for linebreak char
                
                m.put(len, LINEBREAK);
            }
        
            len=0;
            StringTokenizer tc = new StringTokenizer(format,XML_COMMA);
            // All tokens but the last add a COMMA entry just after their comma, so no comma is
            // recorded at the end of the template.
            while (tc.hasMoreElements()) {
                if (tc.countTokens() > 1) {
                String element = (String) tc.nextElement();
                len=len+ element.length()+1; //+1 account for comma char
                
                m.put(len, COMMA);
                }
                else tc.nextElement(); //throw away                
            }
            
            // Entries are read in ascending position, and the first becomes the lowest digit.
            // Every value is 1 to 9 and never 0, so formatAddress can stop when the code reaches
            // 0. Past 18 entries the sum can exceed Long.MAX_VALUE and wrap.
            len = 1;
            for (Long key:m.keySet()) {
                    code+=len*m.get(key).intValue();
                    len*=10;
            }
        return code;
}
 }

	/**
	 * LOCATION is stored as the admin area and REGION as the locality. setField and formatAddress
	 * use the same mapping, and all three must agree. HOUSE_NO and CITY double as address line
	 * indices. A null locale falls back to the device default.
	 */
	public Address createAddress(Locale locale, String fieldHOUSE_NO, String fieldSTREET, String fieldLOCATION, String fieldCITY, String fieldREGION, String fieldPOSTL_COD1, String fieldCOUNTRY) {
	     Locale loc = locale;
	     if (loc == null) {
	    	 MAFLogger.w(LOG_TAG, "Locale is null therefor the default is used");
			 loc = Locale.getDefault();
		 }
	     Address a = new Address(loc);
	     
	     a.setAddressLine(CITY, fieldCITY);
	     a.setAddressLine(HOUSE_NO, fieldHOUSE_NO);
	     a.setThoroughfare(fieldSTREET);
	     a.setAdminArea(fieldLOCATION);
	     a.setCountryName(fieldCOUNTRY);
	     a.setLocality(fieldREGION);
	     a.setPostalCode(fieldPOSTL_COD1);
      
	     return a;
	}
	
    
  /**
   * An unknown field value leaves the address unchanged. A null address logs an error and returns
   * null.
   */
  public Address setField(Address address, int field, String value) {
	   if (address == null) {
		   MAFLogger.e(LOG_TAG, "Addrees is null");
		   return null;
	   }
	   
	   switch(field) {
		case HOUSE_NO:
			address.setAddressLine(HOUSE_NO, value);
			break;
		case LOCATION:
			address.setAdminArea(value);
			break;
		case STREET:
			address.setThoroughfare(value);
			break;
		case CITY:
			address.setAddressLine(CITY, value);			
			break;
		case REGION:
			address.setLocality(value);
			break;
		case POSTL_COD1:
			address.setPostalCode(value);
			break;
		case COUNTRY:
			address.setCountryName(value);
			break;
	   }
	   
	   return address;
  }
    
    private final String formatAddress(Address address, long format) throws IllegalStateException {

		checkAddressState();
        
        StringBuilder sb=new StringBuilder();
        long fmt=format;
        char last='\0';
        int component;

        int lastpos = 0;
        // the format code holds one component per decimal digit, lowest digit first
        while (fmt > 0) {
                // Takes the lowest digit; for 84821 the loop yields 1, 2, 8, 4, 8 in turn.
                long decrease = (fmt / 10) * 10;
                component = (int)(fmt - decrease);
                fmt = fmt / 10;

                // A separator goes in before every component, even one whose field turns out
                // empty, unless the text already ends in a newline or space. This keeps empty
                // fields from leaving doubled spaces.
                if (sb.length() > 0) {
                	lastpos = sb.length() - 1;
                	last = sb.charAt(lastpos);
                	if (last != '\n' && last != CHAR_SPACE)
                		sb.append( SEPARATOR );
                }
				switch(component) {

					case HOUSE_NO:
						String houseNo = address.getAddressLine(HOUSE_NO);
						if(houseNo != null && !houseNo.equals("")) {
							sb.append( houseNo);
						}
	                    break;
	
	            case STREET:
	                    String street = address.getThoroughfare();
						if(street != null && !street.equals("")) {
							sb.append( street );
						}
	                    break;
	
	            case LOCATION:
	                    String location = address.getAdminArea();
						if(location != null && !location.equals("")) {
							sb.append( location );
						}
	                    break;
	
	            case CITY:
	                    String city = address.getAddressLine(CITY);
						if(city != null && !city.equals("")) {
							sb.append( city );
						}
	                    break;
	
	            case REGION:
	                    String locality = address.getLocality();
						if(locality != null && !locality.equals("")) {
							sb.append( locality );
						}
	                    break;
	
	            case POSTL_COD1:
	                    String postalcode = address.getPostalCode();
						if(postalcode != null && !postalcode.equals("")) {
							sb.append( postalcode );
						}
	                    break;
	
	            case COUNTRY:
	                    String country = address.getCountryName();
						if(country != null && !country.equals("")) {
							sb.append( country );
						}
	                    break;
	            case LINEBREAK:
	            	// fmt already has this digit removed, so at least two more entries must
	            	// follow. The last entry of every code is the break added after the final
	            	// token, so this skips it and a break directly before it. A break is also
	            	// never added right after a newline.
	            	if (last != '\n' && fmt > 9) // don't add a lineseparator at the end of the line
	            		sb.append("\n");
	            	break;
	            	
	            case COMMA:
	            	// Removes the separator appended above on this turn, if any, so the comma sits
	            	// directly after the previous component; none goes at the start of the text or of a line.
	            	if (sb.length() > lastpos + 1)
	            		sb.deleteCharAt(lastpos + 1);
	            	if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n')
	            		sb.append(",");
	            default:
					}
    			}

			return sb.toString();
    }
    
    /**
     * Only a null addressData fails here; an empty map passes, and lookups then return null.
     */
    private void checkAddressState() throws IllegalStateException {
      if (addressData == null) {
    	  MAFLogger.e(LOG_TAG, "XML file must be valid! ");
    	  throw new IllegalStateException("XML file must be valid!");
      }
    }
	
    
    /**
     * Formats an Address using the specified locale.
     *
     * @param address Address object to format.
     * @param locale Locale to use for determination of the format of the Address object.
     *
     * @return The formatted address for the specified locale.
     * @throws IllegalStateException When the class is not properly initialized the formatter is unable to apply the address format.
     */
	public final String formatAddress(Address address, String locale) throws IllegalStateException {
		checkAddressState();

		Long formatCode = null;
		
		if(locale == null) {
			MAFLogger.w(LOG_TAG, "Local is null");
			return formatAddress(address);
		}
		// The key is lowercased, so "DE" and "de" find the same entry. If neither it nor the
		// default entry exists, formatCode stays null, and unboxing it for the long parameter
		// throws NullPointerException.
		formatCode = addressData.get(locale.toLowerCase(Locale.ENGLISH));
		if(formatCode == null) {
			MAFLogger.w(LOG_TAG, "Format code is null therefor the default is used");
			formatCode = addressData.get(DEFAULT_COUNTRY_CODE);
		}
		return formatAddress(address, formatCode);

	}

	/**
	 * Formats an Address using the default locale definition.
	 *
	 * @param address Address object to format.
	 *
	 *
	 * @return The default formatted address.
	 * @throws IllegalStateException When the class is not properly initialized the formatter is unable to apply the address format.
	 */
	public final String formatAddress(Address address) throws IllegalStateException {
		// Uses the country of the address's locale. With none, the device's default country is
		// looked up, and any miss falls back to DEFAULT_COUNTRY_CODE.
		Long formatCode = null;
		String country = null;
		
		Locale locale = address.getLocale();
		
		if (locale != null) {
			country = address.getLocale().getCountry();
		} else {
			country = "";		
		}
		MAFLogger.i(LOG_TAG, "formatAddress - " + country);
		country = country.toLowerCase(Locale.ENGLISH);
		
		if(country.equals("")) {
			formatCode = addressData.get(Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH));
		}
		else {
			formatCode = addressData.get(country);
		}
		if(formatCode == null) {
			formatCode = addressData.get(DEFAULT_COUNTRY_CODE);
		}
		return formatAddress(address, formatCode);
	}
	
	/**
	 * Retrieves a set of locales which are supported by the MAFAddressFormatter.
	 *
	 * @return A set of supported lower case country codes as defined in the configuration file.
	 * @throws IllegalStateException When the class is not properly initialized the formatter is unable to apply the address format.
	 *
	 * @see MAFAddressFormatter
	 */
	public final Set<String> getSupportedLocales() throws IllegalStateException {
		checkAddressState();
		// This is the live key set of the shared map: later parses show up in it, and removing
		// from it removes formats.
		return addressData.keySet();		
	}

	
	/**
	 * Checks whether the given locale is supported.
	 *
	 * @param key locale value to check
	 * @return true if locale is supported by the MAFAddressFormatter, otherwise false
	 * @throws IllegalStateException When the class is not properly initialized the formatter is unable to apply the address format.
	 *
	 * @see MAFAddressFormatter
	 */
	public boolean isSupported(String key) throws IllegalStateException {
		Set<String> supLocs = getSupportedLocales();
		// The check is case-sensitive against lowercase keys.
		return supLocs.contains(key);
	}
	

	/* persistence */
    public static boolean persist(SharedPreferences prefs) {
    	StringBuilder persistAddress = new StringBuilder();
		for (String key: addressData.keySet()) {
			persistAddress.append(key);
			persistAddress.append(PERSISTENCE_SEPARATOR);
			persistAddress.append(addressData.get(key).toString());
			persistAddress.append(PERSISTENCE_SEPARATOR);
		}
		
    	SharedPreferences.Editor editor = prefs.edit();    	
    	editor.putString(PERSISTENCE_KEY_ADR, persistAddress.toString());
    	
    	StringBuilder persistPhone = new StringBuilder();
    	
    	editor.putString(PERSISTENCE_KEY_PHO, persistPhone.toString());
    	
    	return editor.commit();    	
    }

    
    /**
     * Reads persist's key/value pairs into a new map. A value that Long.decode rejects is logged
     * and its key skipped. Returns true only if at least one entry was read.
     */
    private boolean restore(SharedPreferences prefs) {
    	
    	boolean successful = false;
    	
    	String persisted = prefs.getString(PERSISTENCE_KEY_ADR, null);
    	
    	if (persisted != null) {
    		addressData = new HashMap<String, Long>();
    		StringTokenizer tokenizer = new StringTokenizer(persisted, PERSISTENCE_SEPARATOR);
			while (tokenizer.hasMoreElements()) {
				String key = (String) tokenizer.nextElement();
				Long  value = null;
				try {
					value = Long.decode((String) tokenizer.nextElement());
				} catch(NumberFormatException e) {
					MAFLogger.e(LOG_TAG, e.getMessage(), e);
				}
				if (key != null && value != null) {
					addressData.put(key, value);
				}
			}

			successful = !addressData.isEmpty();
    	}
		return successful;
    }
    
    
    
	private class PhoneNumberObject {
        private String _localPrefix;
        private String _intPrefix;
        private String _outboundCode;
        private Map<String,String> format_pattern_map = new TreeMap<String,String>();
        
        public String getLocalPrefix() { return _localPrefix; }
        public void setLocalPrefix(String localPrefix) { _localPrefix = localPrefix; }
        
        public String getInternationalPrefix() { return _intPrefix; }
        public void setIntPrefix(String intPrefix) { _intPrefix = intPrefix; }

        public String getOutboundCode() { return _outboundCode; }
        public void setOutboundCode(String outboundCode) { _outboundCode = outboundCode; }
        
        public Map<String, String> getFormatPatterns() {
                return format_pattern_map;        
        }        
        
        public void addFormatPattern(String formatPattern) {
                String key = removeFormatting(formatPattern);
                // Patterns are keyed by their digit/x skeleton, so a later pattern with the same
                // skeleton replaces an earlier one.
                format_pattern_map.put(key, formatPattern); 
        }
        
        public String getPersistableDataString() {
        	
        	StringBuilder sb = new StringBuilder();
        	return sb.toString();
        }

}
	
	/**
	 * Returns "" only when there is no object; an attribute missing from the XML comes back as
	 * null.
	 */
	private String getPhoneNumberAttribute(int attributeType, PhoneNumberObject pno) {
		if (pno == null)
			return "";
		
		String retValue = "";

		switch(attributeType) {
		case ATTRIBUTE_INTERNATIONAL_PREFIX:
			retValue = pno.getInternationalPrefix();
			break;
		case ATTRIBUTE_LOCAL_PREFIX:
			retValue = pno.getLocalPrefix();
			break;
		case ATTRIBUTE_OUTBOUND_PREFIX:
			retValue = pno.getOutboundCode();
			break;
		}
		
		return retValue;
	}
	
	private void checkPhoneNumberState() throws IllegalStateException {
		if (iprefix_phone_map == null) {
			MAFLogger.e(LOG_TAG, "XML file must be valid! ");
			throw new IllegalStateException("XML file must be valid!");
		}
	}
	
	/**
	 * A null or blank value maps to DEFAULT_COUNTRY_CODE, and the lookup is lowercase.
	 */
	private PhoneNumberObject getPhoneNumberObject(String locale) {
		if (locale == null || locale.trim().length() == 0) {
			locale = DEFAULT_COUNTRY_CODE;
		}
		
		return opc_phone_map.get(locale.toLowerCase(Locale.ENGLISH));
	}
	
	
	/**
	 * Retrieves the international dial code for the given locale set.
	 * 
	 * @param locale The locale for which to retrieve the international dial code. The set from which the dial code get matched against is available in the <b>countryformats.xml</b> file.
	 * @return Dial code, empty string if locale was not found.
	 * @throws IllegalStateException When the class is not properly initialized the formatter is unable to apply the address format.
	 */
	public final String getInternationalPrefix(String locale) {
		checkPhoneNumberState();
		return getPhoneNumberAttribute(ATTRIBUTE_INTERNATIONAL_PREFIX, getPhoneNumberObject(locale));		
	}
	
	/**
	 * Retrieves the local dial code for the given operator country code.
	 *
	 * @param opc The operator country code for which to retrieve the local dial code. The set from which the dial code get matched against is available in the <b>countryformats.xml</b> file.
	 * @return Dial code, empty string if the country code was not found.
	 * @throws IllegalStateException When the class is not properly initialized the formatter is unable to apply the address format.
	 */
	public final String getLocalPrefix(String opc) {
		checkPhoneNumberState();
		return getPhoneNumberAttribute(ATTRIBUTE_LOCAL_PREFIX, getPhoneNumberObject(opc));
	}
	
	/**
	 * Retrieves the outbound code  for the given locale set.
	 * 
	 * @param locale The locale for which to retrieve the outbound code. The set from which the code get matched against is available in the <b>countryformats.xml</b> file.
	 * @return Outbound code, empty string if locale was not found.
	 * @throws IllegalStateException When the class is not properly initialized the formatter is unable to apply the address format.
	 */
	public final String getOutboundCode(String locale) {
		checkPhoneNumberState();
		return getPhoneNumberAttribute(ATTRIBUTE_OUTBOUND_PREFIX, getPhoneNumberObject(locale));
	}
	
	
	/**
	 * Formats a telephone number according to the given locale set.
	 * <br>
	 * The formatted telephone number looks similar to an example given below:
	 * <br>{international dial code} {local dial code} {telephone number}
	 * 
	 * @param address The address with telephone number to be formatted which belongs to a specific region or country.
	 * @param locale The locale definition for which to format the address of the telephone number in the respective medium.
	 * @return Formatted telephone number according to the given locale.
	 * @throws IllegalStateException When the class is not properly initialized the formatter is unable to apply the address format.
	 */
	public final String formatPhoneNumber(Address address, String locale ) throws IllegalStateException
   {
           return formatPhoneNumber(address.getPhone(), locale);
   }
   
   public Set<String> getInternationalPrefixes() {
           return iprefix_phone_map.keySet();
   }

   /**
    * Keeps only digits and x/X placeholders, so "(0xx) 123-45" becomes "0xx12345".
    */
   public String removeFormatting(String templ) {
           char[] templArr = templ.toCharArray();
           
           StringBuffer simpTempl = new StringBuffer();
           for (int i=0; i < templArr.length; i++) {
                   if (templArr[i] >= '0' && templArr[i] <='9' || templArr[i] == 'x' || templArr[i] == 'X' )
                           simpTempl.append(templArr[i]);
           }
           
           return simpTempl.toString();
   }
   
   /**
    * Returns the first template whose digit/x key matches the number from its start. The key may
    * be longer than the number, so a partly typed number still fits. Keys come from a TreeMap in
    * ascending order, and digits sort before 'X' and 'x', so among keys sharing a start a fixed
    * digit is tried before a placeholder. Example: "301234" fits "30xxxxxx" but not "31xxxxxx".
    * Returns null when nothing fits.
    */
   public String getFittingTemplate(String numb, Map<String,String> templates) {
           String fittingTemp = null;
           String simpleNumb = removeFormatting(numb);
           char[] numbArr = simpleNumb.toCharArray();
           
           for (String simpleTemp : templates.keySet()) {
        	   boolean fitting = true;
        	   char[] tempArr = simpleTemp.toCharArray();
                   if (tempArr.length >= numbArr.length) {
                           for (int j = 0; j < numbArr.length; j++) {
                                   if (numbArr[j] != tempArr[j] && tempArr[j] != 'x' && tempArr[j] != 'X'){
                                           fitting = false;
                                           break;
                                   }
                           }
                   } else {
                	   fitting = false;
                   }
                   if (fitting){
                       fittingTemp = templates.get(simpleTemp);
                       break;
               }
           }
           return fittingTemp;           
   }

   /**
    * A leading "+" is checked first, then the outbound code, then the local prefix. The order
    * matters when the outbound code begins with the local prefix: the number must be read as
    * international before the shorter prefix claims it. With none of them, only the digits and x
    * characters are returned. number must not be null.
    */
   public String formatPhoneNumber(String number, String opc){
	   String formatted = number;
	   
       String outbound = getOutboundCode(opc);
       String lPrefix = getLocalPrefix(opc);

	   StringBuffer fnBuffer = new StringBuffer();
	       String simpleNumber;
	       String unformatted;
	   if (number.startsWith(PLUS_SIGN)) {
           fnBuffer.append(PLUS_SIGN);
           simpleNumber = number.substring(1);
           unformatted = removeFormatting(simpleNumber);
           formatted = formatInternationalNumber(unformatted);
       } else if (outbound != null && outbound.length() > 0 && number.startsWith(outbound)) {
           fnBuffer.append(outbound);
           simpleNumber = number.substring(outbound.length());
           unformatted = removeFormatting(simpleNumber);
           formatted = formatInternationalNumber(unformatted);
       } else if (lPrefix != null && number.startsWith(lPrefix)) {
           simpleNumber = number.substring(lPrefix.length());
           unformatted = removeFormatting(simpleNumber);
           fnBuffer.append(lPrefix);
           formatted = formatLocalePhoneNumber(unformatted, opc);
       } else {
           formatted = removeFormatting(number);
       }
       
       // The prefix and the formatted rest are joined by one space; a prefix with nothing after it
       // stands alone.
       if (fnBuffer.length() > 0) {
    	   if (formatted != null && formatted.length() > 0) {
    		   fnBuffer.append(CHAR_SPACE);
    		   fnBuffer.append(formatted);
    	   }
    	   
           formatted = fnBuffer.toString();
       }
       
       return formatted;
   }

   /**
    * number has the "+" or outbound code already removed. Each international prefix it starts with
    * is written out, followed by the rest fitted to that prefix's patterns, or the bare rest when
    * no pattern fits. With no matching prefix, the input comes back unchanged.
    */
   private String formatInternationalNumber(String number) {
           String ret_val=number;
           String simpleNumber;
	       String formatted=null;
           // This is a live view of iprefix_phone_map's keys, so it follows later parses.
           int_prefixes = getInternationalPrefixes();
                String fittingTempl;
		       StringBuffer buffer = new StringBuffer();
                for (String prefix:int_prefixes) {
                        if (number.startsWith(prefix)) {
                        		buffer.append(prefix);
                                simpleNumber = number.substring(prefix.length());
                                if (simpleNumber.length() > 0) {
                                        PhoneNumberObject pObj = iprefix_phone_map.get(prefix);
                                        Map<String,String> templates = pObj.getFormatPatterns();
                                        fittingTempl = getFittingTemplate(simpleNumber, templates);
                                        if (fittingTempl != null && fittingTempl.length() > 0) {
                                                formatted = substituteTemplate(fittingTempl, simpleNumber);
            	                    	   if (formatted.length() > 0) {
            	                    		   buffer.append(CHAR_SPACE);
            	                    		   buffer.append(formatted);
            	                    	   }
                                                continue; 
                                        }
                                        else {
                                            buffer.append(simpleNumber);
                                            continue;
                                        }
                                }
                        }
                }
                
                if (buffer.length() > 0)
                	ret_val = buffer.toString();
           return ret_val;           
   }
  
   /**
    * opc is looked up like everywhere else: lowercased, and null or blank means the default.
    */
   public String formatLocalePhoneNumber(String number, String opc) {
           String retVal = number;
           PhoneNumberObject pObj = getPhoneNumberObject(opc);
           if (pObj == null)
                   return retVal;
           Map<String,String> templates = pObj.getFormatPatterns();
           String fittingTempl = getFittingTemplate(number, templates);
           if (fittingTempl != null && fittingTempl.length() > 0) {
                   retVal = substituteTemplate(fittingTempl, number);
           }
           
           return retVal;
   }

   
   
   private String substituteTemplate(String temp, String numb) {
           int i, n;
           
           String simpleNumb = removeFormatting(numb);
           char[] numbArr = simpleNumb.toCharArray();
           char[] tempArr = temp.toCharArray();
           String formatted = null;
           
           // fill the x placeholders of the template with the digits of the number
           for (i = 0, n=0; i < tempArr.length && n<numbArr.length; i++) {
                   // A fixed digit in the template consumes a digit of the number without
                   // replacing it; getFittingTemplate has already checked that they match.
                   if (tempArr[i] >= '0' && tempArr[i] <= '9') {
                           n++;
                   }
                   else if (tempArr[i] == 'x' || tempArr[i] == 'X') {
                           tempArr[i] = numbArr[n];
                           n++;
                   }
           }
           // Cuts the template after the last filled position, so template text past the number's
           // digits is dropped. Template "(xx) xxx-xx" with "1234567" gives "(12) 345-67"; with
           // "12345" it gives "(12) 345".
           formatted = String.valueOf(tempArr).substring(0, i);
           
           return formatted;
   }

	@Override
	public void setup(Map<String, String> paramList) {
		// A pattern that parsePattern did not recognise leaves ADDRESS_MODE absent, and parseInt
		// then throws NumberFormatException. Mode and opc are static, so they apply to every user
		// of the shared instance.
		formatMode = Integer.parseInt(paramList.get(ADDRESS_MODE));
		formatOpc = paramList.get(ADDRESS_OPC);
	}

	@Override
	public String format(Map<String, String> paramList) {		
		Address adr = new Address(Locale.getDefault());
		
		adr.setCountryCode(paramList.get(MAFAddressFormatter.countryCode));
		adr.setCountryName(paramList.get(MAFAddressFormatter.countryName));
		adr.setFeatureName(paramList.get(MAFAddressFormatter.featureName));
		// Locality is the city; AdminArea, the state, fills REGION, which the Address holds as its locality.
		adr.setAddressLine(CITY, paramList.get(MAFAddressFormatter.locality));
		adr.setLocality(paramList.get(MAFAddressFormatter.adminArea));
		adr.setPhone(paramList.get(MAFAddressFormatter.phone));
		adr.setPostalCode(paramList.get(MAFAddressFormatter.postalCode));
		adr.setAdminArea(paramList.get(MAFAddressFormatter.adminArea));
		adr.setSubAdminArea(paramList.get(MAFAddressFormatter.subAdminArea));
		adr.setSubLocality(paramList.get(MAFAddressFormatter.subLocality));
		adr.setSubThoroughfare(paramList.get(MAFAddressFormatter.subThoroughfare));
		adr.setAddressLine(HOUSE_NO, paramList.get(MAFAddressFormatter.subThoroughfare));
		adr.setThoroughfare(paramList.get(MAFAddressFormatter.thoroughfare));
		
		// An operator country code given to the format call replaces the pattern's.
		if (paramList.get(MAFAddressFormatter.opc) != null)
			formatOpc = paramList.get(MAFAddressFormatter.opc);
		
		String retString = null;
		// Mode 0 formats by the address's country code and 1 by the device's country. 2 applies
		// the local patterns for the operator country. 3 and 4 format full phone numbers for the
		// device's country or the operator country. Any other mode returns null.
		switch (formatMode) {
		case 0:
			retString = formatAddress(adr, adr.getCountryCode());
			break;
		case 1:
			retString = formatAddress(adr, Locale.getDefault().getCountry());
			break;
		case 2:
			retString = formatLocalePhoneNumber(adr.getPhone(), formatOpc);
			break;
		case 3:
			retString = formatPhoneNumber(adr, Locale.getDefault().getCountry());
			break;
		case 4:
			retString = formatPhoneNumber(adr.getPhone(), formatOpc);
			break;
		default:
		}
		
		return retString;
	}

	@Override
	public void parsePattern(Object pat) {
		String pattern = null;
		
		if (pat instanceof String) {
			pattern = (String)pat;
		} else {
			throw new IllegalArgumentException("String parameter required for parsing");
		}
		
		// The pattern is MODE or MODE/opc, for example "PHONEOPC/de", and mode names compare
		// case-insensitively. The mode numbers follow the order of the checks below, not the order
		// of the PATTERNS array.
		String[] params = pattern.split("/");
		Map<String, String> paramList = new HashMap<String, String>();
		
		if (params[0].equalsIgnoreCase(PAT_ADR)) {
			paramList.put(ADDRESS_MODE, "0");
		} else if (params[0].equalsIgnoreCase(PAT_ADRLOC)) {
			paramList.put(ADDRESS_MODE, "1");
		} else if (params[0].equalsIgnoreCase(PAT_LOCALE)) {
			paramList.put(ADDRESS_MODE, "2");		
		} else if (params[0].equalsIgnoreCase(PAT_PHONELOC)) {
			paramList.put(ADDRESS_MODE, "3");
		} else if (params[0].equalsIgnoreCase(PAT_PHONEOPC)) {
			paramList.put(ADDRESS_MODE, "4");
		} 
		
		if (params.length > 1) {
			paramList.put(ADDRESS_OPC, params[1]);
		}
		
		setup(paramList);
		
	}
}
