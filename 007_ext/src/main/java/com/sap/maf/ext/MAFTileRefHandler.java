/*
 * Parses a TileRef element into a new MAFTileRefConfiguration. The ref and orientation attributes
 * are stored, platform and customer are ignored, and P is the only child allowed, kept when its
 * platform is missing or Android. Like the Tile handler, it pushes each child name onto the shared
 * tag path and pops the last entry at its own end tag. It then calls validate, which depends on
 * refCount having been set during the same handle call.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for the "TileRef" tag.
 * can handle the TileRef tag and all its sub-tags.
 * 
 * The attributes that the TileRef tag can hold: 
 * 
 * <pre>
 * &lt;xsd:attribute name="ref" type="string" use="required"/&gt;
 * &lt;xsd:attribute name="orientation" type="anyType" use="optional" /&gt;
 * </pre>
 */
class MAFTileRefHandler extends MAFUIElementHandler {

	/**
	 * Set to 1 when a ref attribute is read, and reset at the start of every handle call so an
	 * earlier TileRef cannot satisfy the check.
	 */
	private int refCount;
	
	/**
	 * Constructor of the MAFTileRefHandler.
	 */
	MAFTileRefHandler() {
		super();
	}
	@Override
	public MAFTileRefConfiguration handle(XmlPullParser pullParser,
			List<String> tagProcess) throws MAFException {
		//parse attributes
		int _attrCount = pullParser.getAttributeCount();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		// A fresh configuration for each call, so one handler can parse many TileRef elements in
		// turn.
		MAFTileRefConfiguration mafConfiguration = new MAFTileRefConfiguration();
		this.refCount = 0;
		for(int i = 0; i < _attrCount; i++){
			// Attributes from other namespaces are ignored rather than rejected.
			if(!configHelper.isValidXMLNS(pullParser.getAttributeNamespace(i))){
				continue;
			}
			String _attrName = pullParser.getAttributeName(i);
			if(configHelper.parserEquals(_attrName, "ref")){
				mafConfiguration.setRef(pullParser.getAttributeValue(i));
				this.refCount = 1;
			} else if(configHelper.parserEquals(_attrName, "orientation")){
				mafConfiguration.setOrientation(pullParser.getAttributeValue(i));
			} else if(configHelper.parserEquals(_attrName, "platform")){
				continue;
			} else if(configHelper.parserEquals(_attrName, "customer")){
				continue;
			} else {
				// Any other MAF attribute ends parsing; unlike in the Tile handler, its name is
				// not added to the path first.
				throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + pullParser.getLineNumber() + ": Invalid Attribute '" + _attrName + "' at " + tagProcess.toString());
			}
		}
		try {
			// parse child tags
			int tag = pullParser.next();
			String tagName = pullParser.getName();
			while ( ! (XmlPullParser.END_TAG == tag && configHelper.parserEquals(tagName, "TileRef"))) {
				switch(tag){
				case XmlPullParser.START_TAG:
					// If it is not in the correct namespace, skip the tag
					if (!configHelper.isValidXMLNS(pullParser.getNamespace())) {
						// Children from other namespaces are skipped with their content and are
						// never pushed onto the path.
						configHelper.skipTag(pullParser);
						break;
					}
					tagProcess.add(tagName);		
					if(configHelper.parserEquals(tagName, "P")) {
						MAFParameterHandler tagHandler = configHelper.getParameterHandler();
						// Platform is read without a namespace. For example, platform="android" or
						// no platform keeps the parameter, while any other value is parsed and
						// dropped.
						String platform = pullParser.getAttributeValue(null, "platform");
						// If platform is not Android, the parameter is parsed but not kept
						if (platform == null || "Android".equalsIgnoreCase(platform)) {
							mafConfiguration.addParameter(tagHandler.handle(pullParser, tagProcess));
						} else {
							tagHandler.handle(pullParser, tagProcess);
						}
					}	else {
						// Any MAF child other than P is rejected, with its name already on the
						// path.
						throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + pullParser.getLineNumber() + ": Invalid Tag '" + tagName + "' at " + tagProcess.toString());
					}
					break;
				case XmlPullParser.END_TAG:
					// if parsing is finished
					int processSize = tagProcess.size() - 1;
					// The loop stops on the TileRef end tag, so any other end tag reaching this
					// case is an error, as is an empty path.
					if(processSize < 0 || !configHelper.parserEquals("TileRef", pullParser.getName())){
						throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + pullParser.getLineNumber() +": unexpected Tag end at " + tagProcess.toString());
					}
					tagProcess.remove(processSize);
					break;
				case XmlPullParser.TEXT:
				    // Whitespace-only text between children is ignored; anything else fails
				    // validation.
				    String _text = pullParser.getText().trim();
				    if ( _text != null && _text.length() > 0) {
					    throw new MAFConfigurationException("XML Validation failed in line " + pullParser.getLineNumber() +": unexpected text node at " + tagProcess.toString());
				    }
					break;
				}
				tag = pullParser.next();
				tagName = pullParser.getName();
			}
			// Removes the last path entry, matching the caller's push of the TileRef name, just as
			// the Tile handler pushes names before calling its child handlers.
			int processSize = tagProcess.size() - 1;
			if(processSize < 0){
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + pullParser.getLineNumber() +": unexpected Tag end at " + tagProcess.toString());
			}
			tagProcess.remove(processSize);
		} catch (ClassCastException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}
		// Runs after the children are parsed, so a TileRef without a ref attribute fails even when
		// all of its P children were valid.
		validate( tagProcess);
		return mafConfiguration;		
	}

	@Override
	public void validate(List<String> tagProcess) {
		if(0==refCount){
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed: Invalid Configuration: " + "each BindingRef must has Ref attribute at " + tagProcess.toString());
		}
	}

}
