package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used for accessing the UI configuration.
 */
class MAFConfigurationHelper {

	/**
	 * The constructor is private, so the only instance comes from getInstance().
	 */
	private MAFConfigurationHelper() {
	}

	private static MAFConfigurationHelper instance;

	/**
	 * Created lazily. The method is synchronized so that two threads making the first call at the
	 * same time cannot create two instances.
	 */
	public static synchronized MAFConfigurationHelper getInstance() {
		if (instance == null) {
			instance = new MAFConfigurationHelper();
		}
		return instance;
	}

	/**
	 * Sets this flag to true in case of that the XML parsing is case sensitive
	 */
	private static final boolean CASE_SENSITIVE_PARSING = false;

	/**
	 * Each handler getter builds a new handler on every call, so handlers are never shared between
	 * elements being parsed.
	 */
	public MAFMainHandler getMainHandler() throws MAFException {
		return new MAFMainHandler();
	}

	public MAFBindingHandler getBindingHandler() throws MAFException {
		return new MAFBindingHandler();
	}

	public MAFTileHandler getTileHandler() throws MAFException {
		return new MAFTileHandler();
	}

	public MAFBindingRefHandler getBindingRefHandler() throws MAFException {
		return new MAFBindingRefHandler();
	}

	public MAFParameterHandler getParameterHandler() throws MAFException {
		return new MAFParameterHandler();
	}

	public MAFDefaultHandler getDefaultHandler() throws MAFException {
		return new MAFDefaultHandler();
	}

	public MAFActionPanelHandler getActionPanelHandler() throws MAFException {
		return new MAFActionPanelHandler();
	}

	public MAFActionPanelItemHandler getActionPanelItemHandler() throws MAFException {
		return new MAFActionPanelItemHandler();
	}

	public MAFToolbarHandler getToolbarHandler() throws MAFException {
		return new MAFToolbarHandler();
	}

	public MAFToolbarItemHandler getToolbarItemHandler() throws MAFException {
		return new MAFToolbarItemHandler();
	}

	public MAFActionHandler getActionHandler() {
		return new MAFActionHandler();
	}

	public MAFEventHandler getEventHandler() {
		return new MAFEventHandler();
	}

	public MAFLinearContainerHandler getLinearContainerHandler() {
		return new MAFLinearContainerHandler();
	}

	public MAFListContainerHandler getListContainerHandler() {
		return new MAFListContainerHandler();
	}

	public MAFLabelHandler getLabelHandler() {
		return new MAFLabelHandler();
	}

	public MAFListSectionHandler getListSectionHandler() {
		return new MAFListSectionHandler();
	}

	public MAFListBarHandler getListBarHandler() {
		return new MAFListBarHandler();
	}

	public MAFListItemHandler getListItemHandler() {
		return new MAFListItemHandler();
	}

	public MAFTileRefHandler getTileRefHandler() {
		return new MAFTileRefHandler();
	}

	public MAFImageHandler getImageHandler() {
		return new MAFImageHandler();
	}

	public MAFTextBoxHandler getTextBoxHandler() {
		return new MAFTextBoxHandler();
	}

	public MAFPasswordTextBoxHandler getPasswordTextBoxHandler() {
		return new MAFPasswordTextBoxHandler();
	}

	public MAFSearchBoxHandler getSearchBoxHandler() {
		return new MAFSearchBoxHandler();
	}

	public MAFButtonHandler getButtonHandler() {
		// Uses the same handler class as getSpinnerButtonHandler; only the element name passed in
		// differs.
		return new MAFButtonHandler(MAFConfigurationConstants.BUTTON_ATTR);
	}

	public MAFButtonHandler getSpinnerButtonHandler() {
		return new MAFButtonHandler(MAFConfigurationConstants.SPINNERBUTTON_ATTR);
	}

	public MAFApplicationUIElementHandler getApplicationUIElementHandler() {
		return new MAFApplicationUIElementHandler();
	}

	public MAFGroupButtonHandler getGroupButtonHandler() {
		return new MAFGroupButtonHandler();
	}

	public MAFBuiltinUIElementHandler getBuiltinUIElementHandler(String builtinUIElementName) {
		return new MAFBuiltinUIElementHandler(builtinUIElementName);
	}

	public MAFChoicesContainerHandler getChoicesContainerHandler(MAFChoicesContainerHandler.ContainerKind kind) {
		return new MAFChoicesContainerHandler(kind);
	}

	public MAFChoicesItemHandler getChoicesItemHandler(String tag) {
		return new MAFChoicesItemHandler(tag);
	}

	public MAFFormatHandler getFormatHandler() {
		return new MAFFormatHandler();
	}

	public MAFTileContainerHandler getTileContainerHandler() {
		return new MAFTileContainerHandler();
	}

	/**
	 * Returns the value of the tag's type attribute, wherever it stands among the attributes, or
	 * null when the tag has none.
	 */
	String getTypeAttribute(XmlPullParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equalsIgnoreCase("type")) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	/**
	 * Parser specific - This method is provided for an allowance to change the comparison within the parser.
	 * 
	 * @param string1
	 *            first string
	 * @param string2
	 *            second string
	 * @return true, if string1 is equal to string2
	 */
	public boolean parserEquals(String string1, String string2) {
		// CASE_SENSITIVE_PARSING is the constant false, so this branch never runs and case is
		// ignored: parserEquals("ListItem", "listitem") is true. A null string1 throws
		// NullPointerException, and a null string2 returns false.
		if (CASE_SENSITIVE_PARSING) {
			return string1.equals(string2);
		} else {
			return string1.equalsIgnoreCase(string2);
		}
	}

	/**
	 * Checks if the provided namespace is known as compatible name space.
	 * 
	 * @param namespace
	 *            the namespace (typically from the current parsing Tag)
	 * @return true if the namespace is ok, otherwise false.
	 */
	public boolean isValidXMLNS(String namespace) {

		// in case we did not get a namespace we assume the default one is used
		if (namespace.length() == 0) {
			// XmlPullParser reports "" for an element with no namespace, so such tags are
			// accepted. A null namespace throws NullPointerException on the length() call. Any
			// other namespace must equal a listed one exactly, including case.
			return true;
		}

		// otherwise try to find a matching name space.
		return MAFConfigurationConstants.PREVIOUS_NAMESPACE_VERSIONS.contains(namespace);
	}

	/**
	 * Utility to skip a tag.
	 * 
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Precondition: the parser must be on the start tag to skip; otherwise
		// IllegalStateException is thrown.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException("Misformatted XML");
		}

		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();

		mafExtLogger.log(Log.WARN, "MAFExt.ConfigHelper", "Tag ", parser.getName(),
				" is skipped do to unknown namespace '", parser.getNamespace(), "'");

		// depth counts open elements, starting at 1 for the current one; text and other events
		// leave it unchanged. For <A><B/></A> it goes 2, 1, 0 and stops with the parser on </A>,
		// so the caller's next() reads whatever follows A.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

}
