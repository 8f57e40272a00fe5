package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Counters, the tile configuration and the composite layout are set only at construction and never
 * reset, so each TileContainer element needs its own handler instance.
 */
class MAFTileContainerHandler implements MAFTagHandler {
	private MAFTileConfiguration mafConfiguration = new MAFTileConfiguration();
	private int startLineNumber;
	private int tileIdCount = 0;
	private int tileRefCount;
	private MAFCompositeLayoutConfiguration compositeConfiguration = new MAFCompositeLayoutConfiguration();


	@Override
	public MAFTileConfiguration handle(XmlPullParser parser, List<String> tagProcess)
			throws MAFException {
		// first set a tile container flag to true
		mafConfiguration.setTileContainer();
		// do preprocessing here else in the tagname if statement, as we need to
		// validate attributes exactly once for each tag
		int attrCount = parser.getAttributeCount();

		startLineNumber = parser.getLineNumber();
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		for (int i = 0; i < attrCount; i++) {
			// Attributes outside the MAF namespace are ignored silently. Unknown attributes inside
			// it fail the parse.
			if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
				String name = parser.getAttributeName(i);
				if (configHelper.parserEquals(name, "tileContainerId")) {
					this.mafConfiguration.setTileId(parser.getAttributeValue(i));
					// Counted so validate can require exactly one tileContainerId.
					tileIdCount++;
				} else if(configHelper.parserEquals(name, "type")){
					// The type attribute is kept as the layout name and only checked against
					// CompositeLayoutEnum in validate.
					this.compositeConfiguration.setLayout(parser.getAttributeValue(i));
				} else if(configHelper.parserEquals(name, "platform")){
					// The platform value is evaluated by MAFMainHandler.
					continue;
				} else {
					tagProcess.add(name);
					throw new MAFConfigurationException("Parsing MAF Configuration failed in line " +
							parser.getLineNumber() + ": Invalid Attribute '" + name +
							"' at " + tagProcess.toString());
				}
			}
		}

		try {
			// The loop runs from the first event after the start tag and stops at the
			// TileContainer end tag. Any other end tag that reaches the loop is reported as an
			// error.
			int event = parser.next();
			String name = parser.getName();

			// loop starts at first child element, stops at end of TileContainer
			while (!((XmlPullParser.END_TAG == event) &&
					configHelper.parserEquals(name, "TileContainer"))) {
				switch (event) {

					case XmlPullParser.START_TAG:
						if (configHelper.isValidXMLNS(parser.getNamespace())) {
							tagProcess.add(name);
							if (configHelper.parserEquals(name, "TileRef")) {
								MAFTileRefHandler tagHandler = configHelper.getTileRefHandler();
								//Return the tile if only platform attribute was declared with value "Android";
								//In this way 'TileRef' related to iOS or WP in VT will be ignored and won't be
								//built with exception.
								String platformAttribute = parser.getAttributeValue(null, "platform");
								// TileRefs for other platforms are still handled so the parser
								// moves past them. They are then dropped and not counted toward
								// the required minimum. Here the platform attribute is looked up
								// without a namespace.
								if (platformAttribute == null 
										|| "Android".equalsIgnoreCase(platformAttribute)) {
									this.compositeConfiguration.addTileRef(tagHandler.handle(parser, tagProcess));
									this.tileRefCount++;
								} else {
									tagHandler.handle(parser, tagProcess);
								}
							} else if (configHelper.parserEquals(name, "P")) {
								MAFParameterHandler tagHandler = configHelper.getParameterHandler();
								//Return the parameter if only platform attribute was declared with value "Android";
								//In this way parameters related to iOS or WP in VT will be ignored and won't be
								//built with exception.
								String platformAttribute = parser.getAttributeValue(null, "platform");
								if (platformAttribute == null 
										|| "Android".equalsIgnoreCase(platformAttribute)) {
									
									MAFParameterConfiguration parameter = tagHandler.handle(parser, tagProcess);
									mafConfiguration.addParameter(parameter);
								} else {
									tagHandler.handle(parser, tagProcess);
								}
								
							} else {
								throw new MAFConfigurationException("Parsing MAF Configuration failed in line " +
										parser.getLineNumber() + ": Invalid Tag '" + name + "' at "
										+ tagProcess.toString());
							}
						} else {
							// Elements in foreign namespaces are skipped together with their whole
							// subtree.
							configHelper.skipTag(parser);
						}
						break;
					case XmlPullParser.END_TAG:
						int last = tagProcess.size() - 1;
						if (last >= 0 && (configHelper.parserEquals("TileContainer", parser.getName()))) {
							tagProcess.remove(last);
						} else {
							throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " +
									parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
						}
						break;
					case XmlPullParser.TEXT:
						// Whitespace between elements is allowed. Any other text is rejected.
						String textNode = parser.getText().trim();
						if (textNode != null && textNode.length() > 0) {
							throw new MAFConfigurationException("XML Validation failed in line " +
									parser.getLineNumber() + ": unexpected text node at "
									+ tagProcess.toString());
						}
						break;
				}
				event = parser.next();
				name = parser.getName();
			}

			// Removes the last path entry once the container's end tag is reached. An empty path
			// is reported as an internal error.
			int last = tagProcess.size() - 1;
			if (last >= 0) {
				tagProcess.remove(last);
			} else {
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " +
						parser.getLineNumber() + ": unexpected Tag end at " + tagProcess.toString());
			}

		} catch (ClassCastException e) {
			// Every parse failure is rethrown with the current tag path for the error message.
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "
					+ tagProcess.toString(), e);
		} catch (XmlPullParserException xppe) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "
					+ tagProcess.toString(), xppe);

		} catch (IOException ioe) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at "
					+ tagProcess.toString(), ioe);
		}
		
		//add composite layout to tile configuration
		mafConfiguration.addCompositeLayout(compositeConfiguration);

		//if isRoot not set, then set it to false
		if (mafConfiguration.getIsRoot() == null)
			mafConfiguration.setIsRoot(Boolean.FALSE.toString());
		
		validate(tagProcess);
		return mafConfiguration;
	}
	@Override
	public void validate(List<String> tagProcess) {
		// check valid tileId attribute
		if (tileIdCount != 1) {
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + 
					startLineNumber + ": Invalid Configuration: each TileContainer must has one 'tileId' attribute at " +
					tagProcess.toString());
		} if(tileRefCount == 0) {
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + 
					startLineNumber + ": Invalid Configuration: CompositeLayout must contain at least one TileRef at " +
					tagProcess.toString());
		}
		try{
			// valueOf throws for a null or unknown name. Both cases are reported as an invalid
			// layout value.
			MAFConfigurationConstants.CompositeLayoutEnum.valueOf(this.compositeConfiguration.getLayout());
		} catch(Exception e){
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + 
					startLineNumber + ": Invalid Configuration: '" +
					compositeConfiguration.getLayout() + 
					"' is not a valid value for style attribute at " + 
					tagProcess.toString(), e);
		}
		
		//check if container is valid, before we build a container
		if(tileRefCount == 0){
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + 
					startLineNumber + ": Invalid Configuration: TileContainer should contain at least one TileRef at " +
							tagProcess.toString());
		}
	}
}
