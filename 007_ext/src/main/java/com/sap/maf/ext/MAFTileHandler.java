/*
 * Parses one Tile element from a pull parser positioned on its start tag into a
 * MAFTileConfiguration. It reads the tileId attribute, then walks the child elements until the
 * Tile end tag. Each recognised child is pushed onto the shared tag path and handed to the child
 * handler that the helper supplies; the result is kept only when the child's platform attribute is
 * absent or Android. The path list appears in every error message and is popped once the Tile
 * ends, after which validate checks the Tile id, the ActionPanel count and the event ids. The
 * configuration and counters are created in the constructor and never reset by handle, so each
 * instance collects one Tile.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFConfigurationException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * "Tile" Tag Handler class implements {@link MAFTagHandler}. Tile Tag Handler
 * can handle the following tags: <li><em>&lt;BindingRef&gt;</em>&nbsp;<i>s</i></li> <li><em>&lt;P&gt;</em>&nbsp;<i>s</i></li>
 * <li><em>&lt;ActionPanel&gt;</em>&nbsp;<i>0..1</i></li> <li><em>&lt;Event&gt; </em>&nbsp;<i>s</i></li> <li><em>&lt;Toolbar&gt;</em>&nbsp;<i>0..1</i></li> <li><em>&lt;LinearContainer&gt;</em>&nbsp;<i>s</i></li>
 * <li><em>&lt;ListContainer&gt;</em>&nbsp;<i>s</i></li>
 * 
 * The attributes that the Tile tag can hold are:
 * 
 * <pre>
 *         &lt;xsd:attribute name="tileId" type="string" use="required"/&gt;
 * </pre>
 */
class MAFTileHandler implements MAFTagHandler {

	/**
	 * Created once in the constructor and returned by handle; every kept child result is
	 * accumulated into this one object.
	 */
	private MAFTileConfiguration mafConfiguration;
	/**
	 * Set to 1 when a tileId attribute is read, and validate fails while it is still 0. A repeated
	 * tileId attribute just overwrites the stored id.
	 */
	private int tileIdCount;
	/**
	 * Line of the Tile start tag, kept so validate can report it after the parser has moved on.
	 */
	private int startLineNumber;
	/**
	 * Counts only the ActionPanel children kept for Android; validate rejects a count above one.
	 */
	private int actionPanelCount;

	MAFTileHandler() {
		super();
		this.mafConfiguration = new MAFTileConfiguration();
		this.actionPanelCount = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.maf.ext.MAFTagHandler#handle(org.xmlpull.v1.XmlPullParser, java
	 * .util.List)
	 */
	@Override
	public MAFTileConfiguration handle(XmlPullParser pullParser,
			List<String> tagProcess) {
		int _attrCount = pullParser.getAttributeCount();
		// Read before next() moves the parser, so it is the line of the start tag itself.
		this.startLineNumber = pullParser.getLineNumber();
		// get singleton instance of handler including the dependencies to other
		// handlers
		MAFConfigurationHelper configHelper = MAFConfigurationHelper
				.getInstance();
		// Parse attributes
		for (int i = 0; i < _attrCount; i++) {
			// check for attributes from namespace different than MAF
			if (!configHelper.isValidXMLNS(pullParser.getAttributeNamespace(i))) {
				// attribute is not in MAF namespace, skip
				continue;
			}
			String _attrName = pullParser.getAttributeName(i);
			// Attributes outside the MAF namespace were skipped above, so only MAF-namespace names
			// reach these checks.
			if (configHelper.parserEquals(_attrName, "tileId")) {
				this.mafConfiguration.setTileId(pullParser.getAttributeValue(i));
				this.tileIdCount = 1;
			} else if (configHelper.parserEquals(_attrName, "customer")
					|| configHelper.parserEquals(_attrName, "platform")) {
				// customer and platform are accepted and not stored; MAFMainHandler evaluates platform.
				continue;
			} else {
				// The offending attribute name is appended to the path so the message shows where
				// it was found; the exception ends parsing of the whole configuration.
				tagProcess.add(_attrName);
				throw new MAFConfigurationException(
						"Parsing MAF Configuration failed in line "
								+ pullParser.getLineNumber()
								+ ": Invalid Attribute '" + _attrName + "' at "
								+ tagProcess.toString());
			}
		}
		// parse child tags
		int _tag;
		try {
			// Advances past the Tile start tag; the loop below runs until the first end tag named
			// Tile.
			_tag = pullParser.next();
			String _tagName = pullParser.getName();
			while (!(XmlPullParser.END_TAG == _tag && configHelper
					.parserEquals(_tagName, "Tile"))) {
				switch (_tag) {
				case XmlPullParser.START_TAG:
					// check for sub-tags from namespace different than MAF
					if (!configHelper.isValidXMLNS(pullParser.getNamespace())) {
						// Sub-tag is not in MAF namespace, skip
						configHelper.skipTag(pullParser);
						break;
					}
					// MAF element, handle it
					tagProcess.add(_tagName);
					// Most known children follow one pattern: get the handler from the helper,
					// read the platform attribute and let the handler consume the element either
					// way. The result is kept only for a null platform or Android, compared
					// case-insensitively; for example, platform="iOS" is parsed and then
					// discarded.
					if (configHelper.parserEquals(_tagName, "BindingRef")) {
						MAFBindingRefHandler tagHandler = configHelper
								.getBindingRefHandler();
						String platform = pullParser
								.getAttributeValue(
										"http://schemas.sap.com/maf/2012/cfg",
										"platform");
						if (platform == null
								|| "Android".equalsIgnoreCase(platform)) {
							this.mafConfiguration.addBidningRef(tagHandler
									.handle(pullParser, tagProcess));
						} else {
							tagHandler.handle(pullParser, tagProcess);
						}
					} else if (configHelper.parserEquals(_tagName, "P")) {
						MAFParameterHandler tagHandler = configHelper
								.getParameterHandler();
						String platform = pullParser
								.getAttributeValue(
										"http://schemas.sap.com/maf/2012/cfg",
										"platform");
						if (platform == null
								|| "Android".equalsIgnoreCase(platform)) {
							this.mafConfiguration.addParameter(tagHandler
									.handle(pullParser, tagProcess));
						} else {
							tagHandler.handle(pullParser, tagProcess);
						}
					} else if (configHelper.parserEquals(_tagName, "customer")) {
						// A customer tag is skipped with its content, like the attribute.
						configHelper.skipTag(pullParser);
						// skipTag consumes the element without any child handler, so the path
						// entry pushed above is removed here instead.
						tagProcess.remove(tagProcess.size() - 1);
					} else if (configHelper.parserEquals(_tagName,
							"ActionPanel")) {
						MAFActionPanelHandler tagHandler = configHelper
								.getActionPanelHandler();
						String platform = pullParser
								.getAttributeValue(
										"http://schemas.sap.com/maf/2012/cfg",
										"platform");
						if (platform == null
								|| "Android".equalsIgnoreCase(platform)) {
							this.mafConfiguration.setActionPanel(tagHandler
									.handle(pullParser, tagProcess));
							// Only kept ActionPanels are counted, so a non-Android ActionPanel
							// does not count toward the limit of one.
							this.actionPanelCount++;
						} else {
							tagHandler.handle(pullParser, tagProcess);
						}
					} else if (configHelper.parserEquals(_tagName, "Event")) {
						MAFEventHandler tagHandler = configHelper
								.getEventHandler();
						String platform = pullParser
								.getAttributeValue(
										"http://schemas.sap.com/maf/2012/cfg",
										"platform");
						if (platform == null
								|| "Android".equalsIgnoreCase(platform)) {
							this.mafConfiguration.addEvent(tagHandler.handle(
									pullParser, tagProcess));
						} else {
							tagHandler.handle(pullParser, tagProcess);
						}
					} else if (configHelper.parserEquals(_tagName,
							"LinearContainer")) {
						MAFLinearContainerHandler tagHandler = configHelper
								.getLinearContainerHandler();
						// The container tags read platform without a namespace, whereas the other
						// children read it from the MAF configuration namespace.
						String platform = pullParser.getAttributeValue(null,
								"platform");
						if (platform == null
								|| "Android".equalsIgnoreCase(platform)) {
							this.mafConfiguration.addContainer(tagHandler
									.handle(pullParser, tagProcess));
						} else {
							tagHandler.handle(pullParser, tagProcess);
						}
					} else if (configHelper.parserEquals(_tagName,
							"ListContainer")) {
						MAFListContainerHandler tagHandler = configHelper
								.getListContainerHandler();
						String platform = pullParser.getAttributeValue(null,
								"platform");
						if (platform == null
								|| "Android".equalsIgnoreCase(platform)) {
							this.mafConfiguration.addContainer(tagHandler
									.handle(pullParser, tagProcess));
						} else {
							tagHandler.handle(pullParser, tagProcess);
						}
					} else if (configHelper.parserEquals(_tagName, "Toolbar")) {
						MAFToolbarHandler tagHandler = configHelper
								.getToolbarHandler();
						String platform = pullParser
								.getAttributeValue(
										"http://schemas.sap.com/maf/2012/cfg",
										"platform");
						if (platform == null
								|| "Android".equalsIgnoreCase(platform)) {
							// A second Android Toolbar is passed to setToolbar again; no count is
							// kept for toolbars.
							this.mafConfiguration.setToolbar(tagHandler.handle(
									pullParser, tagProcess));
						} else {
							tagHandler.handle(pullParser, tagProcess);
						}
					} else {
						// Any other MAF-namespace child is rejected; its name is already on the
						// path shown in the message.
						throw new MAFConfigurationException(
								"Parsing MAF Configuration failed in line "
										+ pullParser.getLineNumber()
										+ ": Invalid Tag '" + _tagName
										+ "' at " + tagProcess.toString());
					}
					break;
				// The loop exits on the Tile end tag, so an end tag reaching this case belongs to
				// another element and is reported as unexpected. An empty path is reported the
				// same way.
				case XmlPullParser.END_TAG:
					// check if parsing is finished
					int processSize = tagProcess.size() - 1;
					if (processSize < 0
							|| !configHelper.parserEquals("Tile",
									pullParser.getName())) {
						throw new MAFConfigurationException(
								"Internal MAF Configuration Parsing error in line "
										+ pullParser.getLineNumber()
										+ ": unexpected Tag end at "
										+ tagProcess.toString());
					}
					tagProcess.remove(processSize);
					break;
				// Whitespace between children is allowed; any text left after trimming, such as a
				// stray word between two tags, fails validation.
				case XmlPullParser.TEXT:
					String _text = pullParser.getText().trim();
					if (_text != null && _text.length() > 0) {
						throw new MAFConfigurationException(
								"XML Validation failed in line "
										+ pullParser.getLineNumber()
										+ ": unexpected text node at "
										+ tagProcess.toString());
					}
					break;
				}
				// The name is re-read after every step because getName is null for text events and
				// the loop condition depends on it.
				_tag = pullParser.next();
				_tagName = pullParser.getName();
			}
			// Pops the last path entry once the Tile end tag is reached, following the convention
			// that a handler removes the entry its caller pushed; an empty path raises an internal
			// error.
			int processSize = tagProcess.size() - 1;
			if (processSize < 0) {
				throw new MAFConfigurationException(
						"Internal MAF Configuration Parsing error in line "
								+ pullParser.getLineNumber()
								+ ": unexpected Tag end at "
								+ tagProcess.toString());
			}
			tagProcess.remove(processSize);
		} catch (ClassCastException e) {
			// Parser, I/O and cast failures are all rethrown as MAFConfigurationException,
			// carrying the current path and the original cause.
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed at "
							+ tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed at "
							+ tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed at "
							+ tagProcess.toString(), e);
		}
		// A Tile whose root flag was not set during parsing gets the string "false".
		if (this.mafConfiguration.getIsRoot() == null) {
			this.mafConfiguration.setIsRoot(Boolean.FALSE.toString());
		}
		// Validation runs only after the whole element, including every Event child, has been
		// collected.
		this.validate(tagProcess);
		MAFExtensibilityLogger.getInstance().log(
				Log.DEBUG,
				"MAFExt.MAFTileHandler",
				"Tile with Id ", this.mafConfiguration.getTileId(),
				" has been parsed successfully");
		return this.mafConfiguration;
	}

	/**
	 * Event ids that validate rejects inside a Tile; List.contains compares whole ids
	 * case-sensitively.
	 */
	private static final List<String> notAllowedEvents = Arrays.asList(
			"onClick",
			"onLongClick",
			"onSearch",
			"onEnter",
			"onChange",
			"onLeftSwipe",
			"onRightSwipe",
			"onTopSwipe",
			"onBottomSwipe");

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.maf.ext.MAFTagHandler#validate(java.util.List)
	 */
	@Override
	public void validate(List<String> tagProcess) {
		// Reports the Tile start line, because no tileId attribute appeared anywhere on the
		// element.
		if (this.tileIdCount == 0) {
			throw new MAFConfigurationException(
					"Parsing MAF Configuration has been failed in line "
							+ String.valueOf(this.startLineNumber)
							+ ": Invalid Configuration: each Tile must has Tile Id at "
							+ tagProcess.toString());
		}
		if (this.actionPanelCount > 1) {
			throw new MAFConfigurationException(
					"Parsing MAF Configuration has been failed in line "
							+ String.valueOf(this.startLineNumber)
							+ ": Invalid Configuration: a Tile should contain maximum one ActionPanel at "
							+ tagProcess.toString());
		}
		// Only events kept for Android are in the configuration. For example, an Event with
		// eventId onClick fails here, and the message gives that event's own line number.
		for (MAFEventConfiguration event : this.mafConfiguration.getEvents()) {
			if (MAFTileHandler.notAllowedEvents.contains(event.getEventId())) {
				throw new MAFConfigurationException(
						"Parsing MAF Configuration has been failed in line "
								+ String.valueOf(event.getLineNumber())
								+ ": event '" + event.getEventId()
								+ "' is not allowed to be used in a Tile at "
								+ tagProcess.toString());
			}
		}

	}

	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFTileHandler";

}
