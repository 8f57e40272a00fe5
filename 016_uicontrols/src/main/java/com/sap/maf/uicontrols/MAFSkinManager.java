/*
 * Loads skin definitions written as XML Style documents, turns their Android parts into nested
 * maps and hands them to MAFColorPalette. Callers get the single instance through getInstance,
 * register raw streams with loadStyle and switch skins with setActiveStyle; the constructor
 * registers and activates the bundled default style. setActiveStyle handles the default style
 * first and then the requested one, and parses a stream only when parsedStyleMap has no cached
 * result for that name. parseCustomStyleXML walks the XML with a pull parser, renames controls,
 * properties and states through the three map methods, and copies inherited settings from a
 * BasedOn parent with deepCopy.
 */
package com.sap.maf.uicontrols;

import android.content.Context;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A class that loads, parses and resolves the custom style properties which are defined in the custom styles XML files.
 */

public class MAFSkinManager {

    /*********************************************
     **** STYLE XML ATTRIBUTE AND ELEMENT NAMES
     *********************************************/
    private final static String PLATFORM = "platform";
    /**
     * Only Style elements whose platform attribute is absent or equals this value, ignoring case,
     * are parsed; other Styles and their Setters are skipped.
     */
    private final static String ANDROID = "android";
    /**
     * Style and Setter element names are matched case-sensitively in parseCustomStyleXML, while
     * VisualState and url are matched ignoring case.
     */
    private final static String STYLE = "Style";
    private final static String ELEMENT_VISUALSTATE = "VisualState";
    private final static String SETTER = "Setter";
    /**
     * A Setter's Property is renamed through mapXMLNameToColorPaletteName, while its Value is
     * stored exactly as written.
     */
    private final static String ATTRIBUTE_PROPERTY = "Property";
    /**
     * Read from VisualState elements to choose the state map that the enclosed Setters write into.
     */
    private final static String ATTRIBUTE_NAME = "Name";
    private final static String ATTRIBUTE_VALUE = "Value";
    /**
     * Key identifies a Style so that a later BasedOn attribute can name it as its parent through
     * keyMap.
     */
    private static final String ATTRIBUTE_KEY = "Key";
    private static final String ATTRIBUTE_BASEDON = "BasedOn";

    /*********************************************
     **** STYLE XML PROPERTY NAMES
     *********************************************/
    private final static String XML_PROPERTY_BACKGROUND = "Background";
    /**
     * XML property names; each is compared ignoring case and renamed to the palette's key, e.g.
     * BorderBrush becomes border.
     */
    private static final String XML_PROPERTY_BORDERBRUSH = "BorderBrush";
    private static final String XML_PROPERTY_SOLIDBRUSH = "SolidColorBrush";
    private static final String XML_PROPERTY_FONTFAMILY = "FontFamily";
    private static final String XML_PROPERTY_FONTSTYLE = "FontStyle";
    private static final String XML_PROPERTY_HINTCOLOR = "DetailsForeground";
    private static final String XML_PROPERTY_FONTSIZE = "FontSize";
    private static final String XML_PROPERTY_FOREGROUND = "Foreground";
    /**
     * Image width and height attributes are stored under these lowercase keys directly, without
     * going through the property-name mapping.
     */
    private static final String XML_PROPERTY_IMAGE_HEIGHT= "height";
    private static final String XML_PROPERTY_IMAGE_WIDTH= "width";
    private static final String XML_PROPERTY_FONT_BACKGROUND_COLOR = "FontBackgroundColor";
    private static final String XML_PROPERTY_FONT_HORIZONTAL_ALIGNMENT = "HorizontalAlignment";
    private static final String XML_PROPERTY_FONT_VERTICAL_ALIGNMENT = "VerticalAlignment";

    /*********************************************
     **** STYLE PROPERTY NAMES FOR LISTVIEW
     *********************************************/
    private static final String XML_PROPERTY_LISTSECTION_COLOR = "ListSectionColor";
    /**
     * List and segmented-section properties are renamed by the same mapping, e.g.
     * ListSectionTextSize becomes sectiontextsize.
     */
    private static final String XML_PROPERTY_LISTSECTION_TEXT_COLOR = "ListSectionTextColor";
    private static final String XML_PROPERTY_LISTSECTION_TEXT_SIZE="ListSectionTextSize";
    private static final String XML_PROPERTY_SEGMENTEDSECTION_COLOR = "SegmentedSectionColor";
    private static final String XML_PROPERTY_SEGMENTEDSECTION_LINE_COLOR = "SegmentedSectionLineColor";
    private static final String XML_PROPERTY_SEGMENTEDSECTION_LINE_THICKNESS ="SegmentedSectionLineThickness";
    private static final String XML_PROPERTY_SEGMENTEDSECTIONTEXT_COLOR = "SegmentedSectionTextColor";


    /**
     * Attribute holding the XML control name that mapXmlUIElementToColorPaletteElement turns into
     * the palette element name.
     */
    private static final String TARGETTYPE = "TargetType";

    /*********************************************
     **** TRIGGER PROPERTY VALUE NAMES
     *********************************************/
    private final static String TRIGGER_FOCUSED_ENABLED = "focused_enabled";
    /**
     * VisualState names accepted in the XML; mapXMLTriggerToColorPaletteState compares each of
     * them ignoring case.
     */
    private final static String TRIGGER_CHECKED_FOCUSED_ENABLED = "checked_focused_enabled";
    private final static String TRIGGER_NOTCHECKED_FOCUSED_ENABLED = "unchecked_focused_enabled";
    private final static String TRIGGER_FOCUSED_NOTENABLED = "focused_disabled";
    private final static String TRIGGER_CHECKED_FOCUSED_NOTENABLED = "checked_focused_disabled";
    private final static String TRIGGER_NOTCHECKED_FOCUSED_NOTENABLED = "unchecked_focused_disabled";
    private final static String TRIGGER_NOTFOCUSED_ENABLED = "unfocused_enabled";
    private final static String TRIGGER_CHECKED_NOTFOCUSED_ENABLED = "checked_unfocused_enabled";
    private final static String TRIGGER_NOTCHECKED_NOTFOCUSED_ENABLED = "unchecked_unfocused_enabled";
    private final static String TRIGGER_NOTFOCUSED_NOTENABLED = "unfocused_disabled";
    private final static String TRIGGER_CHECKED_NOTFOCUSED_NOTENABLED = "checked_unfocused_disabled";
    private final static String TRIGGER_NOTCHECKED_NOTFOCUSED_NOTENABLED = "unchecked_unfocused_disabled";
    /**
     * Plain state names such as pressed, selected, focused and window_focused keep their spelling
     * after mapping, only in lower case.
     */
    private final static String TRIGGER_PRESSED = "pressed";
    private final static String TRIGGER_SELECTED = "selected";
    private final static String TRIGGER_FOCUSED = "focused";
    private final static String TRIGGER_WINDOW_FOCUSED = "window_focused";
    private final static String TRIGGER_CHECKED_PRESSED = "checked_pressed";
    private final static String TRIGGER_NOTCHECKED_PRESSED = "unchecked_pressed";

    /**
     * Result of the current parse: palette element name, then state name (or "independent" for
     * Setters outside a VisualState, or an image id), then property name to raw value; a new map
     * is made at each document start.
     */
    private HashMap<String, HashMap<String, HashMap<String, String>>> customSettings = null;
    /**
     * State maps of the Style being parsed; Setter, VisualState and url elements write into it
     * until the next Style element replaces it.
     */
    private HashMap<String, HashMap<String, String>> uiElementSettings = null;
    /**
     * Property map last written by a Setter, VisualState, Image style or url element.
     */
    private HashMap<String, String> basicSettings = null;

    /*********************************************
     **** ANDROID UI ELEMENTS
     *********************************************/
    private static final String UI_ELEMENT_BUTTON = "Button";
    /**
     * XML TargetType values; each is matched ignoring case and renamed, e.g. ComboBox becomes
     * dropdown and TextBox becomes edittext.
     */
    private static final String UI_ELEMENT_TEXTBOX = "TextBox";
    private static final String UI_ELEMENT_TITLEBAR = "TitleBar";
    private static final String UI_ELEMENT_OPTIONMENU = "OptionMenu";
    private static final String UI_ELEMENT_COMBOBOX = "ComboBox";
    private static final String UI_ELEMENT_RADIOBUTTON = "RadioButton";
    private static final String UI_ELEMENT_CHECKBOX = "CheckBox";
    private static final String UI_ELEMENT_WINDOW = "Window";
    private static final String UI_ELEMENT_DIALOG = "Dialog";
    private static final String UI_ELEMENT_LABEL = "Label";
    /**
     * Dotted label variants are compared as whole strings, so Label.Small maps to textview.small
     * rather than being split at the dot.
     */
    private static final String UI_ELEMENT_LABEL_NORMAL = "Label.Normal";
    private static final String UI_ELEMENT_LABEL_SMALL = "Label.Small";
    private static final String UI_ELEMENT_LABEL_LARGE = "Label.Large";
    private static final String UI_ELEMENT_TOAST = "Toast";
    private static final String UI_ELEMENT_PROGRESSBAR = "ProgressBar";
    private static final String UI_ELEMENT_TABCONTROL = "TabControl";
    /**
     * Image styles take a separate branch: they share one "image" entry in customSettings, keyed
     * by image id.
     */
    private static final String UI_ELEMENT_IMAGE = "Image";
    private static final String UI_ELEMENT_GROUPBOX= "GroupBox";
    private static final String UI_ELEMENT_LISTVIEW = "ListView";
    private static final String UI_ELEMENT_NUMBERPICKER = "NumberPicker";
    private static final String UI_ELEMENT_DATETIMEFIELD = "DateTimeField";


    /*********************************************
     **** OTHER PRIVATE FIELDS
     *********************************************/
    private static final String DOT = ".";
    /**
     * Starting value of the state name and image id before any VisualState or Image style has been
     * seen.
     */
    private static final String EMPTY_STRING = "";
    private static final String TAG = "MAFSkinManager";

    /**
     * Lazily created singleton, assigned once by getInstance under the class lock.
     */
    private static MAFSkinManager instance = null;
    /**
     * used to hold all the registered styles (a style is basically an inputstream)
     */
    private HashMap<String, InputStream> styleMap = null;
    /**
     * used to hold the parsed style setter values
     */
    private HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>> parsedStyleMap = null;

    /**
     * currently active style
     */
    private String activeStyle = null;

    /**
     * maps the style keys to their resolved target types
     */
    private HashMap<String, String> keyMap = new HashMap<String, String>();

    /** name of the namespace for SAP customizations */
    public static final String NAMESPACE_SAP_X = "http://schemas.sap.com/maf/2011/ux";

    /**
     * The default flavor to be used if none is specified explicitly
     */
    public static final String FLAVOR_DEFAULT = "Default";

    /** the attribute name for the flavor */
    public static final String ATTRIBUTE_FLAVOR = "flavor";

    /**
     * Raw resource name looked up by the constructor; if it does not resolve to a positive id, no
     * default style is registered or activated.
     */
    private static final String DEF_STYLE_FILE = "styles_def";
    /**
     * Name under which the bundled default style is registered, activated and cached;
     * setActiveStyle handles it before the requested style.
     */
    private static final String DEF_STYLE_NAME = "welter";

    /**
     * Reads the default style from raw resources during construction, so the first getInstance
     * call already parses it and applies it to the palette.
     */
    private MAFSkinManager(Context context) {

        this.styleMap = new HashMap<String, InputStream>();
        this.parsedStyleMap = new HashMap<String, HashMap<String, HashMap<String, HashMap<String, String>>>>();
        /*** load the default style ***/
        int def_style_id = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.raw, DEF_STYLE_FILE);
        // Only a positive resource id is used; otherwise the maps stay empty and activeStyle stays
        // null.
        if(def_style_id > 0){
            InputStream is = context.getResources().openRawResource(def_style_id);
            if(is != null){
                this.loadStyle(DEF_STYLE_NAME, is);
                // With parsedStyleMap still empty, this parses the default stream, and since
                // activeStyle has just become the default name, the result is cached under that
                // name.
                this.setActiveStyle(DEF_STYLE_NAME);
            }
        }
    }


    /**
     * Synchronized so that concurrent first calls build a single instance; the Context is used
     * only by the call that constructs it and is ignored afterwards.
     */
    public synchronized static MAFSkinManager getInstance(Context context) {

        if (instance == null) {
            instance = new MAFSkinManager(context);
        }
        return instance;
    }

    /**
     * Add the custom defined style information into style map.
     * @param styleName
     */
    public void loadStyle(String styleName, InputStream inputStream) {

        // A name made only of whitespace is rejected too, because trim leaves it empty.
        if (styleName == null || styleName.trim().length() == 0) {
            IllegalArgumentException iaEx = new IllegalArgumentException("Name parameter cannot be null or empty");
            MAFLogger.e(TAG, iaEx.getMessage(), iaEx);
            throw iaEx;
        }
        if (inputStream == null) {
            IllegalArgumentException iaEx = new IllegalArgumentException("InputStream parameter cannot be null");
            MAFLogger.e(TAG, iaEx.getMessage(), iaEx);
            throw iaEx;
        }
        // A name already present has its stream replaced, but an existing parsedStyleMap entry for
        // that name is kept, and setActiveStyle prefers that cached result over the new stream.
        styleMap.put(styleName, inputStream);
        MAFLogger.i(TAG, styleName + " was added to the style map");
    }

    /**
     * Return the added style names
     * @return the registered style names
     */
    public ArrayList<String> getStyleNames() {

        // Returns a new list of the registered names in HashMap key order, which is not the order
        // of registration.
        return new ArrayList<String>(styleMap.keySet());
    }


    /**
     * Return the name of the currently active style
     * @return the active style
     */
    public String getActiveStyle() {

        // Null until a style has been activated, e.g. when the default raw resource was not found.
        return this.activeStyle;
    }

    /**
     * Re-applies the default style through setActiveStyle, which also resets the palette first.
     */
    public void setDefaultStyle() {

        this.setActiveStyle(DEF_STYLE_NAME);
    }

    /**
     * Set the active style
     * @param styleName the style to activate
     * @throws IllegalArgumentException
     */
    public void setActiveStyle(String styleName) throws IllegalArgumentException {

        // Rejects null, empty and whitespace-only names before any state is changed.
        if (styleName == null || styleName.trim().length() == 0) {
            String eText = "StyleName parameter cannot be null or empty";
            MAFLogger.e(TAG, eText);
            throw new IllegalArgumentException(eText);
        }

        // Set before any parsing, because parseCustomStyleXML stores its result in parsedStyleMap
        // under the current activeStyle.
        this.activeStyle = styleName;

        // The palette is reset and renamed before the default's properties and then the requested
        // style's properties are applied to it.
        MAFColorPalette.reset();
        MAFColorPalette.getInstance().setPalette_name(styleName);

        /*** always read the default style and then derive from it ***/
        HashMap<String, HashMap<String, HashMap<String, String>>> cachedStyle = parsedStyleMap.get(DEF_STYLE_NAME);
        // The default style is handled first on every activation: its cached maps are reused,
        // otherwise its registered stream is parsed, which also pushes the result to the palette.
        if(cachedStyle != null){
            /*** set the parsed values in the color palette ***/
            MAFColorPalette.getInstance().setCustomProperties(cachedStyle);
        }
        else{
            InputStream inputStream = styleMap.get(DEF_STYLE_NAME);
            if (inputStream != null) {
                parseCustomStyleXML(inputStream);
            }
        }


        /*** read and parse the style xml ***/
        if (DEF_STYLE_NAME.equalsIgnoreCase(styleName) == false) {
            // Trace: after construction the default is cached; setActiveStyle("dark") applies that
            // cache, finds no "dark" entry, parses the "dark" stream and caches it under "dark"; a
            // second setActiveStyle("dark") uses the cache and does not read the stream again.
            cachedStyle = parsedStyleMap.get(styleName);
            if(cachedStyle != null){
                /*** set the parsed values in the color palette ***/
                MAFColorPalette.getInstance().setCustomProperties(cachedStyle);
            }
            else{
                InputStream inputStream = styleMap.get(styleName);
                // A name with no registered stream stays as the active name, with only the default
                // settings applied.
                if (inputStream != null) {
                    parseCustomStyleXML(inputStream);
                }
            }
        }
    }



    /**
     * Converts the name of the UI control from the XML into MAF name
     * @param xmlName
     * @return the color palette element name
     */
    private String mapXmlUIElementToColorPaletteElement(String xmlName) {

        // Starting from the input means an unrecognised TargetType passes through unchanged and
        // becomes the palette element name as written.
        String retValue = xmlName;
        // Matching ignores case, so both Button and button give "button".
        if (xmlName.equalsIgnoreCase(UI_ELEMENT_BUTTON)) {
            retValue = "button";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_CHECKBOX)) {
            retValue = "checkbox";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_COMBOBOX)) {
            retValue = "dropdown";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_DIALOG)) {
            retValue = "dialog";
        } else if(xmlName.equalsIgnoreCase(UI_ELEMENT_GROUPBOX)){
            retValue = "groupbutton";
        } else if(xmlName.equalsIgnoreCase(UI_ELEMENT_IMAGE)){
            retValue = "image";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_LABEL)) {
            retValue = "textview";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_LABEL_LARGE)) {
            retValue = "textview.large";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_LABEL_NORMAL)) {
            retValue = "textview.normal";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_LABEL_SMALL)) {
            retValue = "textview.small";
        } else if(xmlName.equalsIgnoreCase(UI_ELEMENT_LISTVIEW)){
            retValue = "listview";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_OPTIONMENU)) {
            retValue = "optionmenu";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_PROGRESSBAR)) {
            retValue = "progressbar";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_RADIOBUTTON)) {
            retValue = "radiobutton";
        } else if(xmlName.equalsIgnoreCase(UI_ELEMENT_TABCONTROL)){
            retValue = "tab";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_TEXTBOX)) {
            retValue = "edittext";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_TITLEBAR)) {
            retValue = "titlebar";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_TOAST)) {
            retValue = "toast";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_NUMBERPICKER)) {
            retValue = "numberpicker";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_DATETIMEFIELD)) {
            retValue = "datetimefield";
        } else if (xmlName.equalsIgnoreCase(UI_ELEMENT_WINDOW)) {
            retValue = "window";
        }
        return retValue;
    }

    /**
     * Maps the xml style property names into color palette property names
     * @param xmlName
     * @return the color palette property name
     */
    private String mapXMLNameToColorPaletteName(String xmlName) {

        // Unknown property names are kept as written; mapped ones are lowercased except the two
        // alignment names, which keep their case, and FontBackgroundColor, which becomes
        // textBgcolor.
        String retValue = xmlName;
        if (xmlName.equalsIgnoreCase(XML_PROPERTY_BACKGROUND)) {
            retValue = "background";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_FOREGROUND)) {
            retValue = "foreground";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_FONTFAMILY)) {
            // FontFamily is stored as fonttype, not fontfamily.
            retValue = "fonttype";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_FONTSTYLE)) {
            retValue = "fontstyle";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_FONTSIZE)) {
            retValue = "fontsize";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_FONT_BACKGROUND_COLOR)) {
            retValue = "textBgcolor";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_FONT_HORIZONTAL_ALIGNMENT)) {
            retValue = "HorizontalAlignment";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_FONT_VERTICAL_ALIGNMENT)) {
            retValue = "VerticalAlignment";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_HINTCOLOR)) {
            // DetailsForeground is stored under the palette key hintcolor.
            retValue = "hintcolor";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_BORDERBRUSH)) {
            retValue = "border";
        } else if (xmlName.equalsIgnoreCase(XML_PROPERTY_SOLIDBRUSH)) {
            retValue = "solidcolor";
        } else if(xmlName.equalsIgnoreCase(XML_PROPERTY_LISTSECTION_COLOR)){
            retValue = "sectioncolor";
        } else if(xmlName.equalsIgnoreCase(XML_PROPERTY_LISTSECTION_TEXT_COLOR)){
            retValue = "sectiontextcolor";
        } else if(xmlName.equalsIgnoreCase(XML_PROPERTY_LISTSECTION_TEXT_SIZE)){
            retValue = "sectiontextsize";
        } else if(xmlName.equalsIgnoreCase(XML_PROPERTY_SEGMENTEDSECTION_LINE_COLOR)){
            retValue = "segmentedsectionlinecolor";
        } else if(xmlName.equalsIgnoreCase(XML_PROPERTY_SEGMENTEDSECTION_LINE_THICKNESS)){
            retValue = "segmentedsectionlinethickness";
        } else if(xmlName.equalsIgnoreCase(XML_PROPERTY_SEGMENTEDSECTIONTEXT_COLOR)){
            retValue = "segmentedsectiontextcolor";
        } else if(xmlName.equalsIgnoreCase(XML_PROPERTY_SEGMENTEDSECTION_COLOR)){
            retValue = "segmentedsectioncolor";
        }
        return retValue;
    }

    /**
     * Maps the xml property trigger into color palette state
     * @param xmlTrigger
     * @return the color palette state name
     */
    private String mapXMLTriggerToColorPaletteState(String xmlTrigger) {

        // An unrecognised state name is returned unchanged; a recognised one comes back in lower
        // case with unchecked, unfocused and disabled spelled notchecked, notfocused and
        // notenabled, e.g. Unchecked_Focused_Disabled returns notchecked_focused_notenabled.
        String retValue = xmlTrigger;
        if (xmlTrigger.equalsIgnoreCase(TRIGGER_FOCUSED_ENABLED)) {
            retValue = "focused_enabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_CHECKED_FOCUSED_ENABLED)) {
            retValue = "checked_focused_enabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_NOTCHECKED_FOCUSED_ENABLED)) {
            retValue = "notchecked_focused_enabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_NOTCHECKED_FOCUSED_NOTENABLED)) {
            retValue = "notchecked_focused_notenabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_FOCUSED_NOTENABLED)) {
            retValue = "focused_notenabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_CHECKED_FOCUSED_NOTENABLED)) {
            retValue = "checked_focused_notenabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_NOTFOCUSED_ENABLED)) {
            retValue = "notfocused_enabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_CHECKED_NOTFOCUSED_ENABLED)) {
            retValue = "checked_notfocused_enabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_NOTCHECKED_NOTFOCUSED_ENABLED)) {
            retValue = "notchecked_notfocused_enabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_NOTFOCUSED_NOTENABLED)) {
            retValue = "notfocused_notenabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_CHECKED_NOTFOCUSED_NOTENABLED)) {
            retValue = "checked_notfocused_notenabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_NOTCHECKED_NOTFOCUSED_NOTENABLED)) {
            retValue = "notchecked_notfocused_notenabled";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_PRESSED)) {
            retValue = "pressed";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_CHECKED_PRESSED)) {
            retValue = "checked_pressed";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_NOTCHECKED_PRESSED)) {
            retValue = "notchecked_pressed";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_SELECTED)) {
            retValue = "selected";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_FOCUSED)) {
            retValue = "focused";
        } else if (xmlTrigger.equalsIgnoreCase(TRIGGER_WINDOW_FOCUSED)){
            retValue = "window_focused";
        }
        return retValue;
    }


    /**
     * Fill the target item values in to the new map.
     * @param source - the source element
     * @param target - the target element where the values are copied
     */
    private void itemDeepCopy(HashMap<String, String> source, HashMap<String, String> target) {

        String key = "";
        String value = "";
        // Copies each entry into target; since the values are Strings, later puts on target never
        // change source.
        for (Iterator<String> it = source.keySet().iterator(); it.hasNext();) {
            key = it.next();
            value = source.get(key);
            target.put(key, value);
        }
    }

    /**
     * Create a deep copy of the source map.
     * @param source - the source map
     * @param target - the target map
     */
    private void deepCopy(HashMap<String, HashMap<String, String>> source, HashMap<String, HashMap<String, String>> target) {

        String key = "";
        HashMap<String, String> origMap = null;
        HashMap<String, String> newMap = null;
        // Each inner map is rebuilt rather than shared, so a derived style's Setters, which put
        // into these inner maps, never change the parent's entry in customSettings or in the
        // cached default.
        for (Iterator<String> it = source.keySet().iterator(); it.hasNext();) {
            key = it.next();
            origMap = source.get(key);
            /*** copy the values one by one ***/
            newMap = new HashMap<String, String>();
            itemDeepCopy(origMap, newMap);
            target.put(key, newMap);
        }
    }

    /**
     * Parse the custom defined style XML.
     * @param is
     */
    private void parseCustomStyleXML(InputStream is) {

        // A null stream is only logged; nothing is stored in the cache or applied to the palette.
        if (is == null) {
            MAFLogger.e(TAG, "Style xml input stream is null!");
            return;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the local name, so elements written with a
            // prefix still match Style, Setter and the other names.
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            XmlPullParser myxml = factory.newPullParser();
            // A null encoding lets the parser work out the encoding from the document itself.
            myxml.setInput(is, null);
            int eventType = myxml.getEventType();
            // Parse state carried between events: current VisualState name, current image id,
            // whether a VisualState is open, and whether the enclosing Style targets Android.
            String triggerEvent = EMPTY_STRING;
            String imageId = EMPTY_STRING;
            boolean triggerProp = false;
            boolean isAndroidProp = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    // Each parse starts a fresh result map, so entries from an earlier document
                    // are not mixed in.
                    customSettings = new HashMap<String, HashMap<String, HashMap<String, String>>>();
                } else if (eventType == XmlPullParser.START_TAG) {
                    if (myxml.getName().equals(STYLE)) {
                        String targetType = myxml.getAttributeValue(null, TARGETTYPE);
                        String key = myxml.getAttributeValue(null, ATTRIBUTE_KEY);
                        String basedOn = myxml.getAttributeValue(null, ATTRIBUTE_BASEDON);

                        //parse only android style elements
                        String platform = myxml.getAttributeValue(null, PLATFORM);
                        // A missing platform attribute counts as Android. The flag stays as set
                        // until the next Style element, so Setters after this Style's end tag
                        // still follow its choice.
                        if(platform == null || platform.equalsIgnoreCase(ANDROID)){
                            isAndroidProp = true;
                        } else {
                            isAndroidProp = false;
                        }
                        if (isAndroidProp) {
                            targetType = mapXmlUIElementToColorPaletteElement(targetType);

                            // Example: TargetType="Button" Key="Primary" BasedOn="Base" gives
                            // "button.Primary"; without BasedOn no key is appended and the entry
                            // is just "button".
                            StringBuffer tTypeBuff = new StringBuffer(targetType);
                            if(basedOn != null){
                                tTypeBuff.append(DOT);
                                tTypeBuff.append(key);
                            }
                            targetType = tTypeBuff.toString();
                            // Records the final entry name under this Style's Key so that a later
                            // BasedOn can find this style's settings.
                            keyMap.put(key, targetType);
                            /*elements with the same target type but with different keys will overwrite the settings 
										of the previous entries. The style prefix dot key is used to make the style unique. */

                            uiElementSettings = new HashMap<String, HashMap<String, String>>();
                            //style elements which are derived by other styles. 
                            if(basedOn != null){
                                // BasedOn is resolved through keyMap, so the parent must have been
                                // parsed before this element; an unknown name finds no parent.
                                String parent = keyMap.get(basedOn);
                                HashMap<String, HashMap<String, String>> parentUIElementSettings = customSettings.get(parent);
                                if(parentUIElementSettings == null && this.parsedStyleMap.get(DEF_STYLE_NAME) != null){
                                    // BasedOn must name a Key seen earlier in this file or in the
                                    // default style. The fallback reads the cache entry stored
                                    // under DEF_STYLE_NAME once the default has been parsed.
                                    // keyMap is an instance field that survives between parses, so
                                    // keys from the default style still resolve here.
                                    parentUIElementSettings = this.parsedStyleMap.get(DEF_STYLE_NAME).get(parent); //if the style is derived from the default then look for the base element in the defaults
                                }

                                /*** make a deep copy of the parent's settings ***/
                                uiElementSettings = new HashMap<String, HashMap<String, String>>();
                                // Without a parent entry the derived style starts with no
                                // inherited states.
                                if(parentUIElementSettings != null){
                                    deepCopy(parentUIElementSettings, uiElementSettings);
                                }
                            }

                            // A BasedOn style's name carries a ".Key" suffix, so only Image styles
                            // without BasedOn reach this branch.
                            if (targetType.equalsIgnoreCase(UI_ELEMENT_IMAGE)) {
                                String id = myxml.getAttributeValue(null, "id");
                                // Remembered so that a following url element can add its
                                // attributes to this image's map.
                                imageId = id;

                                String width = myxml.getAttributeValue(null, XML_PROPERTY_IMAGE_WIDTH);
                                String height = myxml.getAttributeValue(null, XML_PROPERTY_IMAGE_HEIGHT);
                                // All Image styles of the file share the one "image" entry, one
                                // settings map per image id.
                                uiElementSettings = customSettings.get("image");
                                if (uiElementSettings == null) {
                                    uiElementSettings = new HashMap<String, HashMap<String,String>>();
                                    customSettings.put("image", uiElementSettings);
                                }
                                basicSettings = new HashMap<String, String>();
                                // A second Image style with the same id replaces the first one's
                                // map.
                                uiElementSettings.put(id, basicSettings);
                                basicSettings.put(XML_PROPERTY_IMAGE_WIDTH, width);
                                basicSettings.put(XML_PROPERTY_IMAGE_HEIGHT, height);
                            } else {
                                // A later Style with the same entry name replaces this one; the
                                // ".Key" suffix keeps derived styles apart.
                                customSettings.put(targetType, uiElementSettings);
                            }
                        }
                    } else if (myxml.getName().equals(SETTER)) {
                        if (isAndroidProp) {
                            String prop = myxml.getAttributeValue(null, ATTRIBUTE_PROPERTY);
                            prop = mapXMLNameToColorPaletteName(prop);

                            String value = myxml.getAttributeValue(null, ATTRIBUTE_VALUE);
                            // Inside a VisualState the property goes into that state's map, which
                            // the VisualState start tag already created or found.
                            if (triggerProp) {
                                basicSettings = uiElementSettings.get(triggerEvent);
                                //Override the derived style.
                                basicSettings.put(prop, value);
                            } else {
                                // Setters outside any VisualState go into the "independent" map,
                                // created on first use; an inherited one keeps its other
                                // properties.
                                basicSettings = uiElementSettings.get("independent");
                                if (basicSettings == null) {
                                    basicSettings = new HashMap<String, String>();
                                    uiElementSettings.put("independent", basicSettings);
                                }

                                //Override the derived style.
                                basicSettings.put(prop, value);
                            }
                        }
                    } else if (myxml.getName().equalsIgnoreCase(ELEMENT_VISUALSTATE)) {
                        if (isAndroidProp) {
                            triggerEvent = myxml.getAttributeValue(null, ATTRIBUTE_NAME);
                            // Example: Name="checked_unfocused_enabled" selects the state map
                            // "checked_notfocused_enabled".
                            triggerEvent = mapXMLTriggerToColorPaletteState(triggerEvent);

                            triggerProp = true;
                            basicSettings = uiElementSettings.get(triggerEvent);
                            // An inherited map for the same state is reused, so Setters override
                            // single properties while the parent's other values remain.
                            if (basicSettings == null) {
                                basicSettings = new HashMap<String, String>();
                                uiElementSettings.put(triggerEvent, basicSettings);
                            }
                        }
                    } else if (myxml.getName().equalsIgnoreCase("url")) {
                        // A url element attaches url, proxyhost and proxyport to the map of the
                        // image id taken from the most recent Image style.
                        if (isAndroidProp) {
                            //get the basic settings -> ImageID set in the XML
                            basicSettings = uiElementSettings.get(imageId);
                            String url = myxml.getAttributeValue(null, "url");

                            String proxyHost = myxml.getAttributeValue(null, "proxyhost");
                            String proxyPort = myxml.getAttributeValue(null, "proxyport");

                            // Attributes missing from the element are stored as null values.
                            basicSettings.put("url", url);
                            basicSettings.put("proxyhost", proxyHost);
                            basicSettings.put("proxyport", proxyPort);

                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {

                    if (isAndroidProp) {
                        // Closing a VisualState sends the Style's later Setters back to the
                        // "independent" map.
                        if (myxml.getName().equalsIgnoreCase(ELEMENT_VISUALSTATE)) {
                            triggerProp = false;
                        }
                    }
                }
                // Text, comment and other events pass through untouched; only tag events and the
                // document start change state.
                eventType = myxml.next();
            } //end of while

            // The result is cached under the current activeStyle value and then applied to the
            // palette, and both steps run only when the whole document has been read.
            this.parsedStyleMap.put(activeStyle, customSettings);
            // set the parsed values in the color palette
            MAFColorPalette.getInstance().setCustomProperties(customSettings);
            MAFLogger.i(TAG, "Style properties were added to the Color Palette.");

        } catch (XmlPullParserException e) {
            // On a parse or read error nothing is cached or applied, so the palette keeps whatever
            // was set before this parse.
            MAFLogger.e(TAG, "Could not parse styles xml", e);
        } catch (IOException e) {
            MAFLogger.e(TAG, "Could not parse styles xml", e);
        }

    }

}
