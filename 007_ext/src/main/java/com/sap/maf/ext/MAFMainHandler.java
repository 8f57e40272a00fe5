/*
 * Parses the root MAF element into a MAFConfiguration. handle rejects any attribute on the root,
 * then reads child tags until the MAF end tag. Tile and TileContainer children are added as tiles
 * and counted, Binding children are added as bindings, and children for another platform are
 * parsed but dropped. validate then requires at least one tile and distinct tile ids. The built
 * configuration is kept in a field because validate reads its tile list after handle has filled
 * it.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFMainHandler implements MAFTagHandler {

	private int tileCount = 0;

	private int startLineNumber;
	
 	/**
 	 * Set by handle; validate reads its tiles, so it needs handle to have run first.
 	 */
 	MAFConfiguration mafConfiguration;

	public MAFConfiguration handle(XmlPullParser parser, List<String> tagProcess) {

		if (parser.getAttributeCount() > 0) {
			throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber()
				+ ": Invalid attribute count at " + tagProcess.toString());
		}

		MAFConfigurationHelper  configHelper = MAFConfigurationHelper.getInstance();
		mafConfiguration = new MAFConfiguration();
		startLineNumber = parser.getLineNumber();

		try {
			String name;
			int event = parser.next();
			// name is assigned in the condition only for end tags; the loop runs until the end tag
			// named MAF.
			while (!(XmlPullParser.END_TAG == event && configHelper.parserEquals((name = parser.getName()), "MAF"))) {
				switch (event) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (!configHelper.isValidXMLNS(parser.getNamespace())) {
						// Skip extension tags
						configHelper.skipTag(parser);
						break;
					}
					// Only tags in accepted namespaces reach this push; skipped extension tags
					// leave the path untouched.
					tagProcess.add(name);
					if (configHelper.parserEquals(name, "Tile")) {
						MAFTileHandler tagHandler = configHelper.getTileHandler();
						String platformAttribute = parser.getAttributeValue(null, "platform");
						if (( platformAttribute != null ) && !("Android".equalsIgnoreCase(platformAttribute))) {
							//for different platform, skip Tile
							tagHandler.handle(parser, tagProcess);
						} else {
							mafConfiguration.addTile(tagHandler.handle(parser, tagProcess));
							tileCount++;
						}												
					} else if (configHelper.parserEquals(name, "TileContainer")) {
						MAFTileContainerHandler tagHandler = configHelper.getTileContainerHandler();
						// TileContainer reads platform without a namespace, like Tile and Binding.
						String platformAttribute = parser.getAttributeValue(null, "platform");
						if (( platformAttribute != null ) && !("Android".equalsIgnoreCase(platformAttribute))) {
							//for different platform, skip TileContainer
							tagHandler.handle(parser, tagProcess);
						} else {
							// A TileContainer result joins the same tile list as a Tile and counts
							// toward tileCount, so a root holding only containers passes validate.
							mafConfiguration.addTile(tagHandler.handle(parser, tagProcess));
							tileCount++;
						}
					} else if (configHelper.parserEquals(name, "Binding")) {
						MAFBindingHandler tagHandler = configHelper.getBindingHandler();
						String platformAttribute = parser.getAttributeValue(null, "platform");
						if ((platformAttribute != null) && !("Android".equalsIgnoreCase(platformAttribute))) {
							tagHandler.handle(parser, tagProcess);
						} else {
							mafConfiguration.addBinding(tagHandler.handle(parser, tagProcess));
						}
					} else {
						throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid Tag '"
							+ name + "' at " + tagProcess.toString());
					}
					break;
				case XmlPullParser.END_TAG:
					// Any end tag reaching here is not the MAF end tag, since the loop condition
					// exits on that one, so parsing stops with an internal error.
					int last = tagProcess.size() - 1;
					if (last >= 0 && configHelper.parserEquals("MAF", parser.getName())) {
						tagProcess.remove(last);
					} else {
						throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber()
							+ ": unexpected Tag end at " + tagProcess.toString());
					}
					break;
				case XmlPullParser.TEXT:
					String textNode = parser.getText().trim();
					if (textNode != null && textNode.length() > 0) {
						throw new MAFConfigurationException("XML Validation failed in line " + parser.getLineNumber() + ": unexpected text node at "
							+ tagProcess.toString());
					}
					break;
				case XmlPullParser.CDSECT:
					break;
				case XmlPullParser.ENTITY_REF:
					break;
				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;
				default:
					break;
				}
				event = parser.next();
			}
			// Removes the root's name from the path, which the caller is expected to have pushed
			// before calling handle.
			int last = tagProcess.size() - 1;
			if (last >= 0) {
				tagProcess.remove(last);
			} else {
				throw new MAFConfigurationException("Internal MAF Configuration Parsing error in line " + parser.getLineNumber()
					+ ": unexpected Tag end at " + tagProcess.toString());
			}
		} catch (ClassCastException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		} catch (IOException e) {
			throw new MAFConfigurationException("Parsing MAF Tiles Configuration has been failed at " + tagProcess.toString(), e);
		}

		validate(tagProcess);
		
		return mafConfiguration;
	}
	


	public void validate(List<String> tagProcess) {
		// [Requirement] The configuration must contain at least 1 tile as direct sub-element.
		if (tileCount < 1) {
			// tileCount covers only tiles kept for Android, so a root whose tiles all target other
			// platforms fails here.
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line " + startLineNumber +  ": Invalid Configuration: MAF tag should contain at least one 'Tile' or 'TileContainer' child at " + tagProcess.toString());
		}
		
		List<MAFTileConfiguration> tiles = mafConfiguration.getTiles();
		// Each tile is compared with every other position, skipping itself through i != j; for
		// tile ids a, b, a the check throws at i=0, j=2.
		for(int i = 0; i < tiles.size(); i++) {
			MAFTileConfiguration mafTileConfiguration = tiles.get(i);
			
			for(int j = 0; j < tiles.size(); j++) {
				if (i != j && mafTileConfiguration.getTileId().equals(tiles.get(j).getTileId())) {
					throw new MAFConfigurationException("Parsing MAF Configuration has been failed: Invalid Configuration: Cannot assign the same tileId to different Tiles at " + tagProcess.toString());
				}
			}
		}
	}

}
