/*
 * Turns a MAFTileConfiguration into a tile. createTile first builds a MAFDefaultTile and then
 * takes one of three paths. If the first composite layout is a navigation layout, it returns the
 * tile that the core factory creates for that layout's first tile reference. If the configuration
 * has embedded tiles, it walks the linear containers recursively and adds every TileRef as a
 * child. Otherwise it creates one child for each tile reference of each composite layout. Apart
 * from the navigation tile, every child tile gets its own MAFDefaultTileContext built from the
 * controller's context.
 */
package com.sap.maf.ext;

import android.content.Context;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFCoreTileFactory;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.ext.api.MAFTileController;

import java.util.List;

/**
 * Creates a Tile from its configuration
 */
class MAFDefaultTileCreator {
    private static final String _MAF_LOGGER_TAG          = "MAFExt.MAFDefaultTileCreator";
	private final MAFCoreTileFactory coreTileFactory;
	private final MAFUIElementFactory mafUIElementFactory;
	private final MAFDynamicValueResolver mafDynamicValueResolver;
	private MAFPerformanceAgent performanceAgent;
	private MAFApplicationErrorListener errorListener;

	/**
	 * Constructor
	 * 
	 * @param coreTileFactory MAF Core TileFactory
	 * @param mafUIElementFactory MAFUIElementFactory
	 * @param mafDynamicValueResolver MAFDynamicValueResolver
	 * @param performanceAgent
	 * @param errorListener 
	 */
	MAFDefaultTileCreator(
			MAFCoreTileFactory coreTileFactory, 
			MAFUIElementFactory mafUIElementFactory, 
			MAFDynamicValueResolver mafDynamicValueResolver,
			MAFPerformanceAgent performanceAgent,
			MAFApplicationErrorListener errorListener) {
		this.coreTileFactory = coreTileFactory;
		this.mafUIElementFactory = mafUIElementFactory;
		this.mafDynamicValueResolver = mafDynamicValueResolver;
		this.performanceAgent = performanceAgent;
		this.errorListener = errorListener;
	}

	/**
	 * Creates a Tile
	 * 
	 * @param context current Context
	 * @param tileConfig configured MAFTileConfiguration
	 * @param tileController current MAFTileController
	 * 
	 * @return created Tile
	 */
	MAFTile createTile(Context context, MAFTileConfiguration tileConfig, MAFTileController tileController) {
        long lId = MAFExtensibilityLogger.getInstance().
          logEntering(_MAF_LOGGER_TAG, 
				       "createTile",
				       "context",
				       "tileConfig",
				       "tileController");
        try {
			// The tile is built before any branch; it is what the embedded and child paths return,
			// and also what a null tileConfig returns, with no children.
			MAFDefaultTile tile = new MAFDefaultTile(tileConfig, mafUIElementFactory, mafDynamicValueResolver, tileController, performanceAgent, errorListener);
			if (tileConfig != null) {
				// only the first compositeLayout is checked for a navigation layout
				if (tileConfig.getCompositeLayouts().size() > 0) {
					MAFCompositeLayoutConfiguration composite =
						tileConfig.getCompositeLayouts().get(0);
					// The layout name is compared without regard to case, so "NAV" and "Nav" both
					// select the navigation path.
					if (composite.getLayout().equalsIgnoreCase(MAFConfigurationConstants.CompositeLayoutEnum.nav.toString())) {
						// get(0) needs at least one tile reference; an empty list makes it throw
						// IndexOutOfBoundsException.
						MAFTileRefConfiguration ref = composite.getTileRefs().get(0);
		                // Unlike the children below, the navigation tile receives the controller's
		                // context itself rather than a new context built from it.
		                return coreTileFactory.createTile(context, ref.getRef(), tileController.getTileContext());
					}
				}
				// This path returns before the composite-layout loop, so when a configuration has
				// an embedded tile its composite tile references are not created as children.
				if (tileConfig.hasEmbeddedTile()) {
					for (MAFContainerConfiguration container : tileConfig.getContainers()) {
						// A container that reports an embedded tile but is not a
						// MAFLinearContainerConfiguration is skipped.
						if (container.hasEmbeddedTile() && container instanceof MAFLinearContainerConfiguration)
							createEmbeddedTile(
									tile, 
									(MAFLinearContainerConfiguration) container, 
									context, 
									tileController);
					}
					return tile;
				}
				// process child tiles
				for (MAFCompositeLayoutConfiguration compositeLayouts : tileConfig.getCompositeLayouts()) {
					List<String> childrenTileIds = compositeLayouts.getTileRefRefs();
					MAFTileContext tileContext = tileController.getTileContext();
					for (String childTileId : childrenTileIds) {
						// Each child gets a new context with its own binding map, so bindings a
						// child sets or removes go into that map and not into the parent's map.
						MAFTileContext childTileContext = new MAFDefaultTileContext(tileContext);
						MAFTile childTile = coreTileFactory.createTile(context, childTileId, childTileContext);
						tile.addChildTile(childTile);
					}
				}
			}
			// Reached when tileConfig is null or when it has no embedded tile, after the child
			// tiles have been added.
			return tile;
        }
        finally {
        	MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Builds an embedded tile, recursively.
	 * 
	 * @param tile
	 * @param container
	 * @param context 
	 * @param tileController
	 */
	private void createEmbeddedTile(
			MAFDefaultTile tile, 
			MAFLinearContainerConfiguration container, 
			Context context,
			MAFTileController tileController) {
		for (MAFUIElementConfiguration uiConfig : container.getUIElements()) {
			// Element names are matched case-sensitively, and an element named "TileRef" is
			// assumed to be a MAFTileRefConfiguration; any other type throws ClassCastException.
			if ("TileRef".equals(uiConfig.getName())) {
				MAFTileContext childTileContext = new MAFDefaultTileContext(tileController.getTileContext());
				MAFTile childTile = coreTileFactory.createTile(context, ((MAFTileRefConfiguration) uiConfig).getRef(), childTileContext);
				tile.addChildTile(childTile);
				// The continue skips the LinearContainer check for an element that has already
				// been handled as a tile reference.
				continue;
			}
			if ("LinearContainer".equals(uiConfig.getName())) {
				// Nested tile references are added to the same top-level tile, so nesting is
				// flattened into one child list in depth-first order; elements with other names
				// are ignored.
				createEmbeddedTile(tile, (MAFLinearContainerConfiguration)uiConfig, context, tileController);
			}
		}
	}

}
