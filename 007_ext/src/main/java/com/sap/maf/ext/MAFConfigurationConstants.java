/*
 * Central table of the names the configuration XML reader and runtime match against: nested enums
 * for fixed value sets, and string constants for element and attribute names, built-in UI element
 * names, expression prefixes and functions, action names and their parameters, and event names.
 * The class holds no state and no methods; other classes read its members by qualified name.
 * MAFConfigurationHelper uses two of them directly: it checks namespaces against
 * PREVIOUS_NAMESPACE_VERSIONS and passes BUTTON_ATTR or SPINNERBUTTON_ATTR when creating button
 * handlers. Several constants share one string value, so a lookup with any one of them finds the
 * same XML item.
 */
package com.sap.maf.ext;

import java.util.Arrays;
import java.util.List;

/**
 * Package-private and made only of static members and nested enums, so it is never meant to be
 * instantiated. The static final String and int fields are compile-time constants that javac
 * inlines into the classes that use them, so changing a value means recompiling those classes too.
 */
class MAFConfigurationConstants {
	/* Enums */
	public enum FormFactorEnum {
		phone, tablet, low, medium, high, xHigh, phoneLow, phoneMedium, phoneHigh, phoneXHigh, tabletLow, tabletMedium, tabletHigh, tabletXHigh, tv
	}

	/**
	 * Each name maps one to one to its Enum constant, so adding a constant widens the set that
	 * valueOf accepts and renaming one drops the old spelling.
	 */
	public enum CompositeLayoutEnum {
		nav, tab, split
	}

	/**
	 * Unlike the other enums, these names are uppercase, so a lowercase string such as "detail"
	 * has to be upper-cased before it can pass Enum.valueOf.
	 */
	public enum BindingTypesEnum {
		NEW, DETAIL, QUERY, COLLECTION, RELATION
	}

	/**
	 * Lowercase names, like FormFactorEnum, so valueOf("none") resolves and valueOf("None") throws
	 * IllegalArgumentException.
	 */
	public enum BlockUIEnum {
		cancelable, progress, none
	}

	/**
	 * MAFConfigurationHelper.isValidXMLNS accepts this string, through
	 * PREVIOUS_NAMESPACE_VERSIONS, or an empty namespace, and rejects any other value.
	 */
	public static final String DEFAULT_NAMESPACE = "http://schemas.sap.com/maf/2012/cfg";
	/**
	 * Arrays.asList returns a fixed-size list, so to accept another namespace, add it to the
	 * asList arguments here; calling add on the list at run time throws
	 * UnsupportedOperationException. The list currently holds only DEFAULT_NAMESPACE.
	 */
	public static final List<String> PREVIOUS_NAMESPACE_VERSIONS = Arrays.asList(DEFAULT_NAMESPACE);

	// tags
	public static final String MAF_TAG = "MAF";
	/**
	 * Element names. While CASE_SENSITIVE_PARSING is false, parserEquals compares with
	 * equalsIgnoreCase, so an element written as "bindings" matches BINDINGS_TAG when compared
	 * that way. Callers using plain equals need the exact case.
	 */
	public static final String BINDINGS_TAG = "Bindings";
	public static final String TILES_TAG = "Tiles";

	public static final String BINDING_TAG = "Binding";
	public static final String TILE_TAG = "Tile";
	public static final String TILEREF_TAG = "TileRef";
	/**
	 * The parameter element name is the single letter "P". Its identifier and value come from
	 * PARAMETERID_ATTR ("pid") and PARAMETERVALUE_ATTR ("value").
	 */
	public static final String PARAMETER_TAG = "P";
	public static final String ACTIONPANEL_TAG = "ActionPanel";
	public static final String ACTIONPANELITEM_TAG = "ActionPanelItem";
	public static final String TOOLBAR_TAG = "Toolbar";
	public static final String TOOLBARITEM_TAG = "ToolbarItem";
	public static final String ACTION_TAG = "Action";
	public static final String EVENT_TAG = "Event";
	public static final String LAYOUT_TAG = "Layout";
	public static final String LINEARCONTAINER_TAG = "LinearContainer";
	public static final String LISTCONTAINER_TAG = "ListContainer";
	public static final String BINDINGREF_TAG = "BindingRef";
	public static final String TILECONTAINER_TAG = "TileContainer";
	public static final String LISTSECTION_TAG = "ListSection";
	public static final String LISTBAR_TAG = "ListBar";
	public static final String LISTITEM_TAG = "ListItem";
	public static final String UIELEMENT_TAG = "UIElement";
	public static final String TEXTS_TAG = "Texts";
	public static final String TEXT_TAG = "Text";
	public static final String FORMAT_TAG = "Format";
	public static final String DEFAULT_TAG = "Default";

	public static final String ANDROID_VALUE = "Android";

	// attributes
	public static final String TILECONTAINERID_ATTR = "tileContainerId";
	public static final String PLATFORM_ATTR = "platform";
	public static final String CUSTOMER_ATTR = "customer";
	/**
	 * The attribute string is "id", not "textId", so a search for this constant matches any
	 * attribute named id on a text element.
	 */
	public static final String TEXTID_ATTR = "id";
	public static final String TEXTVALUE_ATTR = "value";
	public static final String TYPE_ATTR = "type";
	public static final String PATTERN_ATTR = "pattern";
	public static final String BINDINGID_ATTR = "bindingId";
	/**
	 * Holds the same string as TYPE_ATTR. Both read the one "type" attribute, which
	 * MAFConfigurationHelper.getTypeAttribute also finds by name without regard to case.
	 */
	public static final String BINDINGTYPE_ATTR = "type";
	public static final String ACTIONID_ATTR = "actionId";
	public static final String PARAMETERID_ATTR = "pid";
	/**
	 * TEXTVALUE_ATTR, PARAMETERVALUE_ATTR and VALUE_ATTR all hold "value", so any of them reads
	 * the same attribute.
	 */
	public static final String PARAMETERVALUE_ATTR = "value";
	public static final String TILEID_ATTR = "tileId";
	public static final String LAYOUT_ATTR = "layout";
	public static final String TITLE_ATTR = "title";
	public static final String STYLE_ATTR = "style";
	public static final String IMAGESRC_ATTR = "imageSrc";
	public static final String HIGHLIGHTEDIMAGESRC_ATTR = "highlightedImageSrc";
	public static final String ISROOT_ATTR = "isRoot";
	public static final String REF_ATTR = "ref";
	public static final String BLOCKUI_ATTR = "blockUI";
	public static final String CONDITION_ATTR = "condition";
	public static final String HALIGN_ATTR = "halign";
	public static final String VALIGN_ATTR = "valign";
	public static final String EVENTID_ATTR = "eventId";
	public static final String VISIBLE_ATTR = "visible";
	/**
	 * The XML attribute is "isScrollable", which differs from the constant's name.
	 */
	public static final String SCROLLABLE_ATTR = "isScrollable";
	public static final String ORIENTATION_ATTR = "orientation";
	public static final String UIELEMENTNAME_ATTR = "uiElementName";
	public static final String UIELEMENTID_ATTR = "uiElementId";
	public static final String PADDING_ATTR = "padding";
	/**
	 * Padding and margin variants use underscores, such as "padding_vertical", so they must be
	 * written that way in the XML and cannot be derived by camel-casing the base name.
	 */
	public static final String VERTICALPADDING_ATTR = "padding_vertical";
	public static final String HORIZONTALPADDING_ATTR = "padding_horizontal";
	public static final String LEFTPADDING_ATTR = "padding_left";
	public static final String RIGHTPADDING_ATTR = "padding_right";
	public static final String TOPPADDING_ATTR = "padding_top";
	public static final String BOTTOMPADDING_ATTR = "padding_bottom";
	public static final String MARGIN_ATTR = "margin";
	public static final String VERTICALMARGIN_ATTR = "margin_vertical";
	public static final String HORIZONTALMARGIN_ATTR = "margin_horizontal";
	public static final String LEFTMARGIN_ATTR = "margin_left";
	public static final String RIGHTMARGIN_ATTR = "margin_right";
	public static final String TOPMARGIN_ATTR = "margin_top";
	public static final String BOTTOMMARGIN_ATTR = "margin_bottom";
	public static final String ENABLED_ATTR = "enabled";
	public static final String CHECKED_ATTR = "checked";
	public static final String ISON_ATTR = "isOn";
	public static final String TEXT_ATTR = "text";
	public static final String SCALETYPE_ATTR = "scaleType";
	public static final String HINT_ATTR = "hint";
	public static final String MANDATORY_ATTR = "mandatory";
	public static final String INPUTTYPE_ATTR = "inputType";
	public static final String BINDINGREF_ATTR = "bindingRef";
	public static final String FEED_ATTR = "feed";
	public static final String FEEDATTRIBUTE_ATTR = "feedAttribute";

	public static final String TARGETBO_ATTR = "targetBo";
	public static final String TARGETATBOTRIBUTE_ATTR = "targetAttribute";
	public static final String ISFOOTER_ATTR = "isFooter";

	// Application element attributes
	public static final String PROXY_HOST_ATTR = "proxyHost";
	/**
	 * Held as an attribute name only; the port arrives as a string, like every other attribute
	 * value.
	 */
	public static final String PROXY_PORT_ATTR = "proxyPort";

	// Button Handler
	public static final String GROUP_ATTR = "group";
	public static final String ACCESSIBILITYHINT_ATTR = "accessibilityHint";
	public static final String ACCESSIBILITYLABEL_ATTR = "accessibilityLabel";

	// Image handler
	public static final String WIDTH_ATTR = "width";
	public static final String HEIGHT_ATTR = "height";

	// ListSection Handler
	public static final String ATTRIBUTE_ATTR = "attribute";
	public static final String VALUE_ATTR = "value";
	public static final String AUTOGROUPBY_ATTR = "autoGroupBy";

	// Listitem handler
	public static final String URL_ATTR = "url";
	public static final String WRAPTEXT_ATTR = "wrapText";

	// Listbar handler
	public static final String ISHEADERVISIBLE_ATTR = "isHeaderVisible";

	// UIElements handler
	public static final String BUTTON_ATTR = "Button";
	/**
	 * Button names mix cases ("Button" and "spinnerbutton"). The helper builds MAFButtonHandler
	 * from either constant, so one handler class serves both element names.
	 */
	public static final String SPINNERBUTTON_ATTR = "spinnerbutton";
	public static final String GROUPBUTTON_ATTR = "GroupButton";
	/**
	 * The element name is "SearchBar", not "SearchBox", even though the constant says box.
	 */
	public static final String SEARCHBOX_ATTR = "SearchBar";
	public static final String SWITCH_ATTR = "Switch";
	public static final String DROPDOWN_ATTR = "dropdown";
	public static final String DROPDOWNITEM_ATTR = "dropdownitem";
	public static final String CHECKBOX_ATTR = "CheckBox";
	public static final String TOGGLEBUTTON_ATTR = "togglebutton";
	public static final String DATEPICKER_ATTR = "DatePicker";
	public static final String RADIOGROUP_ATTR = "radiogroup";
	public static final String RADIOBUTTON_ATTR = "radiobutton";
	public static final String LABEL_ATTR = "Label";
	public static final String IMAGE_ATTR = "Image";
	public static final String TEXTBOX_ATTR = "TextBox";
	public static final String TEXTVIEW_ATTR = "TextView";

	// NumberPicker
	public static final String NUMBERPICKER_ATTR = "numberpicker";
	/**
	 * The number picker reads its limits from attributes spelled with underscores, "range_start"
	 * and "range_end".
	 */
	public static final String NUMBERPICKER_START = "range_start";
	public static final String NUMBERPICKER_END = "range_end";

	/* Prefixes */
	public static final String PREFIX_RESOURCE = "$_resource";
	public static final String PREFIX_CONTEXT = "$_context";
	public static final String PREFIX_GLOBAL = "$_global";
	public static final String PREFIX_VALUE = "$_value";
	/**
	 * Holds the same string as FUNCTION_I18N, so a value starting with "$_i18n" matches both the
	 * prefix table and the function table.
	 */
	public static final String PREFIX_I18N = "$_i18n";
	public static final String PREFIX_SELECTED = "$_selected";
	public static final String PREFIX_ID = "$_id";

	/* Actions */
	public static final String ACTION_ALERTDIALOG = "showAlertDialog";
	public static final String ACTION_SHOWALERTVIEW = "showAlertView";
	public static final String ACTION_SHOWFILTERDIALOG = "showFilterDialog";
	public static final String ACTION_SHOWPROGRESSINDICATOR = "showProgressIndicator";
	public static final String ACTION_SHOWPROGRESSVIEW = "showProgressView";
	public static final String ACTION_DISMISSPROGRESSVIEW = "dismissProgressView";
	public static final String ACTION_TOAST = "showToast";
	public static final String ACTION_NAVIGATE = "navigate";
	public static final String ACTION_SAVE = "save";
	public static final String ACTION_DATARELOAD = "dataReload";
	public static final String ACTION_UIREFRESH = "uiRefresh";
	public static final String ACTION_DIALOGREFRESH = "dialogRefresh";
	public static final String ACTION_BACK = "back";
	public static final String ACTION_COPY = "copy";
	public static final String ACTION_DELETE = "delete";
	public static final String ACTION_PHONECALL = "phoneCall";
	public static final String ACTION_SHOWMODAL = "showModal";
	public static final String ACTION_DISMISSMODAL = "dismissModal";
	public static final String ACTION_EDIT = "edit";
	public static final String ACTION_UPDATECONTEXT = "updateContext";
	public static final String ACTION_CLEARCONTEXT = "clearContext";
	public static final String ACTION_UPDATEGLOBALCONTEXT = "updateGlobalContext";
	public static final String ACTION_CLEARGLOBALCONTEXT = "clearGlobalContext";

	/**
	 * Three undo buffer action names, kept as separate strings: "pushUndoBuffer", "popUndoBuffer"
	 * and "emptyUndoBuffer".
	 */
	public static final String ACTION_PUSHUNDOBUFFER = "pushUndoBuffer";
	public static final String ACTION_POPUNDOBUFFER = "popUndoBuffer";
	public static final String ACTION_EMPTYUNDOBUFFER = "emptyUndoBuffer";

	/* Parameters */
	// showToast
	public static final String PARAMETER_TOASTTEXT = "toastText";
	public static final String PARAMETER_TOASTDURATION = "toastDuration";

	// update context/showAlertView
	public static final String PARAMETER_TARGETBINDING = "target";
	/**
	 * PARAMETER_TARGETBINDING and PARAMETER_NAVIGATIONTARGET both hold "target", so one parameter
	 * with pid "target" satisfies either lookup.
	 */
	public static final String PARAMETER_TARGETUIELEMENT = "targetUIElementId";

	// showModal/navigate
	public static final String PARAMETER_NAVIGATIONTARGET = "target";
	public static final String PARAMETER_SOURCEBOTYPE = "boType";
	/**
	 * Along with boType ("boType") and sourceBO ("sourceBO"), these parameter names differ in
	 * case, so an exact comparison treats "boid" as a different name.
	 */
	public static final String PARAMETER_SOURCEBOID = "boId";
	public static final String PARAMETER_SOURCEBO = "sourceBO";
	public static final String PARAMETER_FORCERELOAD = "forceReload";
	public static final String PARAMETER_OWNER = "owner";
	public static final String PARAMETER_TILESELECTION = "tileSelection";
	public static final String PARAMETER_RELATIONID = "relationId";

	// phonecall
	public static final String PARAMETER_PHONENUMBER = "phoneNumber";

	// filter
	public static final String PARAMETER_SKIP = "skip";
	/**
	 * The paging and filtering parameter names are short lowercase words: "skip", "top", "filter",
	 * and "search" for PARAMETER_SEARCHTERM.
	 */
	public static final String PARAMETER_TOP = "top";
	public static final String PARAMETER_FILTER = "filter";
	public static final String PARAMETER_SEARCHTERM = "search";

	// progress
	public static final String PARAMETER_PROGRESSTITLE = "progressTitle";
	public static final String PARAMETER_PROGRESSMESSAGE = "progressMessage";
	public static final String PARAMETER_PROGRESSID = "progressId";

	// alerts
	public static final String PARAMETER_ALERTTITLE = "alertTitle";
	public static final String PARAMETER_ALERTMESSAGE = "alertMessage";
	/**
	 * "message" is separate from PARAMETER_ALERTMESSAGE's "alertMessage", so the two can be looked
	 * up independently.
	 */
	public static final String PARAMETER_MESSAGE = "message";
	// parameters shared between showAlertDialog and showAlertView
	public static final String PARAMETER_CANCELBUTTONTEXT = "cancelButtonText";
	/**
	 * The same string as TITLE_ATTR, though this one names an action parameter, not an element
	 * attribute.
	 */
	public static final String PARAMETER_TITLE = "title";

	public static final String PARAMETER_PRESENTATION = "presentation";
	public static final String PARAMETER_TRANSITION = "transition";
	public static final String PARAMETER_WAITFORCONTEXT = "waitForContext";

	public static final String PARAMETER_DISPLAYDEFAULTPROGRESS = "displayDefaultProgress";

	/* Functions */
	public static final String FUNCTION_COUNT = "$_count";
	/**
	 * Function names start with the same "$_" as the prefixes above, so "$_" alone does not tell a
	 * function from a prefix; the full string does.
	 */
	public static final String FUNCTION_NOW = "$_now";
	public static final String FUNCTION_DATEFORMAT = "$_format.dateTime";
	public static final String FUNCTION_CONCAT = "$_concat";
	public static final String FUNCTION_ISNULL = "$_isNull";
	public static final String FUNCTION_ISNOTNULL = "$_isNotNull";
	public static final String FUNCTION_YEAR = "$_year";
	public static final String FUNCTION_MONTH = "$_month";
	public static final String FUNCTION_DAY = "$_day";
	public static final String FUNCTION_DATE = "$_date";
	/**
	 * "$_format.dateTime" (FUNCTION_DATEFORMAT) begins with this value, "$_format.date". A
	 * startsWith("$_format.date") test therefore matches both, so the longer name must be checked
	 * first or compared for equality.
	 */
	public static final String FUNCTION_DATETIMEFORMAT = "$_format.date";
	public static final String FUNCTION_I18N = "$_i18n";
	public static final String FUNCTION_ISEXISTING = "$_isExisting";
	public static final String FUNCTION_ISNOTEXISTING = "$_isNotExisting";
	public static final String FUNCTION_ISEMPTY = "$_isEmpty";
	public static final String FUNCTION_ISNOTEMPTY = "$_isNotEmpty";

	/* Parameters for Functions */
	public static final String FUNCTION_PARAMVALUE_SHORT = "short";
	/**
	 * Format words, as given by the constant names: "short", "medium", "long" and "full".
	 */
	public static final String FUNCTION_PARAMVALUE_MEDIUM = "medium";
	public static final String FUNCTION_PARAMVALUE_LONG = "long";
	public static final String FUNCTION_PARAMVALUE_FULL = "full";

	// navigate to a new entity
	public static final String PARAMETERVALUE_NEW = "_new";

	/* Events */
	public static final String EVENT_ONMENUITEM = "onMenuItem";
	public static final String EVENT_ONCLICK = "onClick";
	public static final String EVENT_ONLONGCLICK = "onLongClick";
	public static final String EVENT_ONSELECT = "onSelect";
	/**
	 * The event string is "onEnter", not "onKeyEnter".
	 */
	public static final String EVENT_ONKEYENTER = "onEnter";
	public static final String EVENT_ONRESUME = "onResume";
	public static final String EVENT_ONCREATE = "onCreate";
	public static final String EVENT_ONSEARCH = "onSearch";
	public static final String EVENT_ONCHANGE = "onChange";
	public static final String EVENT_ONCONTEXTCHANGE = "onContextChanged";
	public static final String EVENT_ONGLOBALCONTEXTCHANGE = "onGlobalContextChanged";

	/**
	 * Spelled "onProgressCanceled" with one l, while EVENT_ONALERT_CANCELLED is "onAlertCancelled"
	 * with two. An exact comparison requires each spelling as written.
	 */
	public static final String EVENT_ONPROGRESS_CANCELLED = "onProgressCanceled";

	public static final String EVENT_ONBEFOREAPPEAR = "onBeforeAppear";
	public static final String EVENT_ONAFTERAPPEAR = "onAfterAppear";
	public static final String EVENT_ONAFTERCREATE = "onAfterCreate";
	/**
	 * The event string is "onAfterDataLoad", without the trailing d of the constant name.
	 */
	public static final String EVENT_ONAFTERDATALOADED = "onAfterDataLoad";

	public static final String EVENT_ONLEFTSWIPE = "onLeftSwipe";
	public static final String EVENT_ONRIGHTSWIPE = "onRightSwipe";
	public static final String EVENT_ONTOPSWIPE = "onTopSwipe";
	public static final String EVENT_ONBOTTOMSWIPE = "onBottomSwipe";
	public static final String EVENT_ONORIENTATIONCHANGE = "onOrientationChange";

	public static final String EVENT_ONALERT_CONFIRMED = "onAlertConfirmed";
	public static final String EVENT_ONALERT_CANCELLED = "onAlertCancelled";

	public static final Object SIZE_ATTR = "size";

	/**
	 * The only numeric constant in the class. Like the strings, it is inlined at compile time into
	 * every class that uses it.
	 */
	public final static int MAFTOOLBAR_HEIGHT = 48;

}
