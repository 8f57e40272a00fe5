/*
 * Builds an editable address form whose rows of input fields come from a shared address
 * formatter's per-country field list, and converts between those fields and an android Address.
 * The constructors call init and then build. init sets up class-wide state: margins scaled to
 * pixels, the formatter loaded from its XML, and maps between country codes, display names and
 * locales, which are rebuilt when the default locale changes. build replaces all children with a
 * header, a separator line and horizontal rows of inputs, recording each input view in
 * input_field_map by field id. getAddress reads that map into an Address, and setAddress rebuilds
 * the form for the address's country and writes the values back.
 */
package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.tools.formatters.MAFAddressField;
import com.sap.maf.tools.formatters.MAFAddressFormatter;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.uicontrols.view.MAFFilterDialog;
import com.sap.maf.uicontrols.view.MAFSpinnerButton;
import com.sap.maf.uicontrols.view.MAFTextView;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParserException;

class MAFAddressInputView extends LinearLayout {

	private String title;
	private Context ctx;
	
	private String flavor;
	/**
	 * Shared by every instance and set during the first successful init; build and
	 * updateHelperMaps read it without a null check.
	 */
	private static MAFAddressFormatter formatter        = null;

	private static final String KB_NUMERIC              = "numeric";
	private static final String KB_CAPITALS             = "allcaps";
	private static final float SEP_WIDTH                = 2.0f;
	private static final float HEADER_FONT_SIZE         = 12.0f;
	private static final String HOUSE_NO_ID             = "house_no";
    private static final String STREET_ID               = "street";
	private static final String LOCATION_ID             = "location";
	private static final String CITY_ID                 = "city";
	private static final String REGION_ID               = "region";
	private static final String POSTL_COD1_ID           = "postl_cod1";
	private static final String COUNTRY_ID              = "country";
	private static final String LAYOUT_TEXT             = "text";
	private static final String LOG_TAG                 = "MAFAddressInputView";
	
	/**
	 * Only the city and house number entries are read, as the Address line index used for those
	 * two fields. For example, city is stored with setAddressLine(4, ...) and read back with
	 * getAddressLine(4).
	 */
	private static Map<String, Integer> idMap           = new HashMap<String, Integer>();
	
	static
	{
		idMap.put(HOUSE_NO_ID, 1);
		idMap.put(STREET_ID, 2);
		idMap.put(LOCATION_ID, 3);
		idMap.put(CITY_ID, 4);
		idMap.put(REGION_ID, 5);
		idMap.put(POSTL_COD1_ID, 6);
		idMap.put(COUNTRY_ID, 7);
	}
	
	/**
	 * Holds dp values until the first init, which multiplies them in place by the screen density.
	 * Because the array is static, later instances reuse the scaled pixel values.
	 */
	private static int[] margins                        = new int[] {6, 0, 6, 0};
	private static float pix_density;

	//Spinner for Country Choice:
	private MAFSpinnerButton c_choice;
	private MAFFilterDialog fDialog;
	/**
	 * Index of the current country's display name in c_names_list. It is -1 when that name is not
	 * in the list, because it comes from indexOf.
	 */
	private int selected;

	/**
	 * Becomes true only after the formatter is non-null and the helper maps have been built.
	 */
	private static boolean initialized = false;
	/**
	 * The default locale the helper maps were built for. init and reset compare it with the
	 * current default to decide whether to rebuild the country names.
	 */
	private static Locale locale = Locale.getDefault();
	/**
	 * Sorted, unique country display names shown in the filter dialog.
	 */
	private static List<String> c_names_list;
	/**
	 * Maps a display name to its lowercase country code; code_name_map is the reverse.
	 */
	private static Map<String, String> name_code_map;
	private static Map<String, String> code_name_map;
	/**
	 * Maps a lowercase country code, or a language code for locales without a country, to a
	 * Locale.
	 */
	private static Map<String, Locale> loc_map;

	/**
	 * Recreated on every build. The country key is lowercased, while other keys keep the
	 * formatter's spelling.
	 */
	private Map<String, View> input_field_map;

	/**
	 * Creates an Input View component for addresses. Initializes input
	 * fields according to the given ISO country code.
	 * All visual attributes are defaulted to MAF palette as declared in MAFColorPalette class.
	 * Uses default separator with bold text.
	 * {@link com.sap.maf.uicontrols.MAFColorPalette}
	 * @param ctx
	 * @param title (to be shown as section separator title)
	 * @param iso_lang_code
	 */
	public MAFAddressInputView(Context ctx, String title, String iso_lang_code) {
		// An empty flavor is passed here, whereas the XML constructor falls back to "Default".
		this(ctx, title, iso_lang_code, "");
	}
	
	/**
	 * Creates an Input View component for addresses. Initializes input
	 * fields according to the given ISO country code.
	 * All visual attributes are defaulted to attribute class palette as declared in MAFColorPalette class,
	 * according to given flavor.
	 * Uses default separator with bold text.
	 * @see com.sap.maf.uicontrols.MAFColorPalette
	 * @param ctx
	 * @param title (to be shown as section separator title)
	 * @param iso_lang_code
	 * @param flavor
	 */
	public MAFAddressInputView(Context ctx, String title, String iso_lang_code, String flavor) {

		super(ctx);

		this.title = title;
		this.flavor = flavor;
		this.ctx = ctx;
		String country = null;

		// A null or empty code becomes "default", which selects the formatter's generic field
		// list.
		if (iso_lang_code != null && iso_lang_code.length() > 0) {
			country = iso_lang_code;
		} else {
			country = "default";
		}
		
		// init must run before build, because build reads the formatter and the helper maps.
		init();
		build(country);

	}
	
	/**
	 * Works with XML layout
	 * @param ctx
	 * @param attrs
	 */
	public MAFAddressInputView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		
		this.ctx = ctx;
		
		String flavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if (flavor != null) {
			this.flavor = flavor;
		} else {
			this.flavor = "Default";
		}
		
		//the title is taken from a string resource reference in the text attribute:
		title = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", LAYOUT_TEXT);
		// Only a resource reference is resolved. With "@string/ab" the slash is at 7, length 10 >
		// 9, and "ab" is looked up. "@string/a" is kept as literal text.
		if (title != null && title.startsWith("@")) {
			int slash = title.indexOf("/");
			if (slash > 0 && title.length() > slash + 2) {
				String resourceName = title.substring(slash+1);
				int tId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, resourceName);
				this.title = getResources().getString(tId);
			}
		}
		
		init();
		// The device country is lowercased to match the map keys, so "US" becomes "us".
		build(Locale.getDefault().getCountry().toLowerCase(Locale.US));
	}

	private void init() {
		
		// The compound assignment truncates to int. With density 1.5, the margins {6,0,6,0} become
		// {9,0,9,0}.
		if (pix_density == 0.0f) {
			pix_density = ctx.getResources().getDisplayMetrics().density;
			if (pix_density != 1.0f) {
				for (int i=0; i < margins.length; i++) {
					margins[i] *= pix_density;
				}
			}
		}
		
		// The four checked failures are logged rather than thrown, so construction goes on. The
		// maps are built only when getInstance returned a formatter.
		if (!initialized) {
			//initialize the formatter instance
			try {
				formatter = MAFAddressFormatter.getInstance(ctx);
				formatter.initWithSAPXML();
			} catch (IllegalStateException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml access!", e);
			} catch (XmlPullParserException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			} catch (ParserConfigurationException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			}
			
			if (formatter != null) {
				updateHelperMaps();
				initialized = true;
			}
		}// done initializing formatter instance
		
		Locale now = Locale.getDefault();
		// Rebuilding here makes the display names follow a language change made since the maps
		// were last built.
		if (!now.equals(locale)) {
			updateHelperMaps();
			locale = now;
		}
	}
	
	
	private void build(String country) {
		
		// setAddress and reset call build again, so the old rows and input views are dropped
		// first.
		removeAllViews();
		
		MAFColorPalette cp = MAFColorPalette.getInstance();
		
		input_field_map = new HashMap<String, View>();
		
		LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lps.setMargins(margins[0], margins[1], margins[2], margins[3]);
		setLayoutParams(lps);
		setOrientation(LinearLayout.VERTICAL);
		
		List<LinearLayout> lines = new ArrayList<LinearLayout> ();
		
		List<MAFAddressField> fields = formatter.getAddressFields(country);
		
		// An unknown country with no field list falls back to the "default" layout.
		if (fields == null || fields.size() == 0)
			fields = formatter.getAddressFields("default");
		
		int prev_ln = -1;
		
		for (MAFAddressField field : fields) {
			
			LinearLayout line = null;
			
			int ln = field.getLine_number();
			if (ln > prev_ln) {
				prev_ln = ln;
				line = new LinearLayout(ctx);
				LayoutParams llps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				line.setLayoutParams(llps);
				line.setOrientation(LinearLayout.HORIZONTAL);
				
				lines.add(line);
				
			} else {
				line = lines.get(ln);
			}
			
			if (COUNTRY_ID.equalsIgnoreCase(field.getId())) {

				  //Construct the container for the ContryChoice Spinner (to split the input line):
				  LinearLayout cc_container = new LinearLayout(ctx);
				  // A zero width plus a weight makes the fields on a row share its width in
				  // proportion. Weights 1 and 3 give a quarter and three quarters.
				  LayoutParams cc_lps = new LayoutParams(0, LayoutParams.WRAP_CONTENT, field.getWeight());
				  cc_container.setLayoutParams(cc_lps);
				  c_choice = new MAFSpinnerButton(ctx, flavor);
				  // The key is lowercased so that getAddress finds the spinner under "country"
				  // whatever case the formatter uses.
				  input_field_map.put(field.getId().toLowerCase(Locale.US), c_choice);
					
				  // The code is turned into the current-language display name, and its list
				  // position is passed to the dialog as the selection.
				  String name = code_name_map.get(country);
				  selected = c_names_list.indexOf(name);
				  
				  c_choice.setText(name);
				  
				  int tId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "search_header");
				  String sHeader = ctx.getResources().getString(tId);
				  fDialog = new MAFFilterDialog(ctx, sHeader);
					
				  fDialog.setList(c_names_list);
				  fDialog.setSelected(selected);
				  // On a pick, the current field contents are captured, the country name is
				  // swapped, and setAddress rebuilds the form for the new country's layout,
				  // refilling the fields it shares with the old one.
				  fDialog.setResultListener(new MAFFilterDialog.ResultListener() {
						
						@Override
						public void selectedResult(int position) {
							String name = c_names_list.get(position);
							Address address = getAddress();
							address.setCountryName(name);
							setAddress(address);
							selected = position;
						}
					});
					
					c_choice.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// The selection is re-synced on every open, since setAddress or reset
							// may have changed selected after the dialog was created.
							fDialog.setSelected(selected);
							fDialog.show();
						}
					});
					
					cc_container.addView(c_choice);

					line.addView(cc_container);
				  
			} else {
			
				MAFEditText eText = new MAFEditText(ctx);
				input_field_map.put(field.getId(), eText);
					
				float weight = field.getWeight();
				LayoutParams et_lps = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
				eText.setLayoutParams(et_lps);

				String kb = field.getKeyboard();
				// Any other keyboard value keeps the EditText's default input type.
				if (KB_NUMERIC.equalsIgnoreCase(kb))
					eText.setInputType(InputType.TYPE_CLASS_NUMBER);
				else if (KB_CAPITALS.equalsIgnoreCase(kb))
					eText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

				// The field label serves both as the visible hint and as the accessibility
				// description.
				eText.setHint(field.getLabel());
				eText.setContentDescription(field.getLabel());
				
				line.addView(eText);
			}
		}
		
		MAFTextView header = new MAFTextView(ctx, flavor);
		header.setText(title);
		Typeface header_tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		header.setTypeface(header_tf);
		// Given in scaled pixels, so the platform applies density.
		header.setTextSize(HEADER_FONT_SIZE);
		header.setTextColor(cp.getDialog_SeparatorLineColor(flavor));
		header.setFocusable(true);
		
		LinearLayout separator = new LinearLayout(ctx);
		// Separator height is 2 dp in pixels; at density 3 it is 6 px.
		separator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(SEP_WIDTH * pix_density)));
		separator.setBackgroundColor(cp.getDialog_SeparatorLineColor(flavor));
		
		// The header and separator are added before the rows so that they sit on top.
		addView(header);
		addView(separator);

		for (LinearLayout line : lines) {
			addView(line);
		}
	}
	
	
	
	public Address getAddress() {
		
		// Expects the current layout to contain a country field.
		MAFSpinnerButton cChoice = (MAFSpinnerButton) input_field_map.get(COUNTRY_ID);
		String cName = cChoice.getText().toString();  //get text from here
		// The display name leads to a code and then to a Locale, so the Address carries the chosen
		// country's locale.
		String cCode = name_code_map.get(cName);
		Locale aLocal = loc_map.get(cCode);
		
		Address address = new Address(aLocal);
		address.setCountryName(cName);
		
		// The country has no branch here because it is already set above. Street maps to
		// thoroughfare, location to admin area, and region to locality.
		for (String field : input_field_map.keySet()) {
			
			View iView = input_field_map.get(field);
			
			if (CITY_ID.equalsIgnoreCase(field)) {
				CharSequence content = ((TextView)iView).getText();
				if (content != null)
					address.setAddressLine(idMap.get(CITY_ID), content.toString());
			} else if (HOUSE_NO_ID.equalsIgnoreCase(field)) {
				CharSequence content = ((TextView)iView).getText();
				if (content != null)
					address.setAddressLine(idMap.get(HOUSE_NO_ID), content.toString());
			} else if (STREET_ID.equalsIgnoreCase(field)) {
				CharSequence content = ((TextView)iView).getText();
				if (content != null)
					address.setThoroughfare(content.toString());
			} else if (LOCATION_ID.equalsIgnoreCase(field)) {
				CharSequence content = ((TextView)iView).getText();
				if (content != null)
					address.setAdminArea(content.toString());
			} else if (REGION_ID.equalsIgnoreCase(field)) {
				CharSequence content = ((TextView)iView).getText();
				if (content != null)
					address.setLocality(content.toString());
			} else if (POSTL_COD1_ID.equalsIgnoreCase(field)) {
				CharSequence content = ((TextView)iView).getText();
				if (content != null)
					address.setPostalCode(content.toString());
			}
		}
		return address;
	}
	
	public void setAddress(Address address) {
						
		// A name matches only in the current display language. An unknown or null name falls back
		// to the device country, and then to its language.
		String country = address.getCountryName(); //this is the current name of the selected country 
		String code = null;
		
		if (country != null) {
		    code = name_code_map.get(country);
		    if (code == null) {
		        //This if will try to get the current user-settings country
		        code = Locale.getDefault().getCountry().toLowerCase(Locale.US);
		        if (code == null || code.length() == 0)
		            code = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
		    }
		}
		else {
		    //This if will try to get the current user-settings	country
            code = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            if (code == null || code.length() == 0)
                code = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
		}
		// build discards the typed values; the loop below refills the new views from the address,
		// so fields absent from the new layout are lost.
		build(code); //Rebuild the input screen according to the current country
		
		for (String field : input_field_map.keySet()) {
			View iView = input_field_map.get(field);
			if (CITY_ID.equalsIgnoreCase(field)) {
				String content = address.getAddressLine(idMap.get(CITY_ID));
				((EditText)iView).setText(content);
			} else if (HOUSE_NO_ID.equalsIgnoreCase(field)) {
				String content = address.getAddressLine(idMap.get(HOUSE_NO_ID));
				((EditText)iView).setText(content);
			} else if (STREET_ID.equalsIgnoreCase(field)) {
				String content = address.getThoroughfare();
				((EditText)iView).setText(content);
			} else if (LOCATION_ID.equalsIgnoreCase(field)) {
				String content = address.getAdminArea();
				((EditText)iView).setText(content);
			} else if (COUNTRY_ID.equalsIgnoreCase(field)) {
				// The spinner shows the address's own name even when it was not recognised and the
				// layout fell back.
				country = address.getCountryName();
				((MAFSpinnerButton)iView).setText(country);
			} else if (REGION_ID.equalsIgnoreCase(field)) {
				String content = address.getLocality();
				((EditText)iView).setText(content);
			} else if (POSTL_COD1_ID.equalsIgnoreCase(field)) {
				String content = address.getPostalCode();
				((EditText)iView).setText(content);
			}
		}
	}
	
	/**
	 * Refreshes the name maps if the language changed, then clears the text fields and returns the
	 * country to the device default.
	 */
	public void reset() {
		
		Locale now = Locale.getDefault();
		if (!now.equals(locale)) {
			locale = now;
			updateHelperMaps();
		}
		
		for (String field : input_field_map.keySet()) {
			View iView = input_field_map.get(field);
			if (COUNTRY_ID.equalsIgnoreCase(field)) {
				String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
				if (country == null || country.length() == 0)
					country = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
				
				String name = code_name_map.get(country);

				((MAFSpinnerButton)iView).setText(name);
				
				selected = c_names_list.indexOf(name);
				fDialog.setSelected(selected);
				
				// build creates a new map with fresh, empty views, so this loop continues over the
				// previous map's views.
				if (country != null)
					build(country);
			} else {
				((EditText)iView).setText("");
			}
		}
	}
	
	private static void updateHelperMaps() {
		
		Set<String> c_codes_set = formatter.getSupportedLocales();
		Locale[] locales = Locale.getAvailableLocales();
		
		loc_map = new HashMap<String, Locale>();
		// A locale without a country is keyed by its language. When several locales share a key,
		// the last one in the array wins.
		for ( int i=0; i<locales.length; i++ ) {
			String c2c = locales[i].getCountry();
			if (c2c != null && c2c.length() > 0) {
				loc_map.put(c2c.toLowerCase(Locale.US), locales[i]);
			} else {
				String lgc = locales[i].getLanguage();
				loc_map.put(lgc.toLowerCase(Locale.US), locales[i]);
			}
		}
		
		name_code_map = new TreeMap<String, String> ();
		code_name_map = new TreeMap<String, String> ();
		
		Set<String> c_names_set = new TreeSet<String> ();
		// Supported codes with no matching locale get no name, so they never appear in the dialog.
		for (String cCode : c_codes_set) {
			
			Locale locale = loc_map.get(cCode);
			
			if ( locale != null ) {
				
				String cName = locale.getDisplayCountry();
				
				if (cName != null && cName.length() > 0) {
					name_code_map.put(cName, cCode);
					code_name_map.put(cCode, cName);
					c_names_set.add(cName);
				} else {
					// Falls back to the locale's full display name when it has no country name.
					cName = locale.getDisplayName();
					name_code_map.put(cName, cCode);
					code_name_map.put(cCode, cName);
					c_names_set.add(cName);
				}
			}
		}
		
		// The TreeSet yields sorted unique names. Two codes with the same name give one entry, and
		// name_code_map keeps the later code.
		c_names_list = new ArrayList<String> (c_names_set);
		
	}
}
