/*
 * Registry of live tiles keyed by generated long identifiers, plus a settable error listener. The
 * tile methods synchronize on the instance, so adds, lookups, removals and scans do not
 * interleave; the listener accessors are not synchronized.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFTile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MAFCoreContext {
	private final Map<Long, MAFTile> tiles  = new HashMap<Long, MAFTile>();
	private long tileIdentifierSequence;
	private MAFApplicationErrorListener errorListener;
	
	public MAFApplicationErrorListener getErrorListener() {
		return errorListener;
	}

	public void setErrorListener(MAFApplicationErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	synchronized long addTile(MAFTile tile){
		// Identifiers start at 0 and rise by one per add, and are not reused after removal: adding
		// three tiles gives 0, 1, 2.
		final long tileIdentifier = tileIdentifierSequence++;
		tiles.put(Long.valueOf(tileIdentifier), tile);
		
		return tileIdentifier;
	}
	
	synchronized MAFTile getTile(long tileInstanceIdentifier) {
		return tiles.get(Long.valueOf(tileInstanceIdentifier));
	}

	synchronized void removeTile(long tileInstanceIdentifier) {
		tiles.remove(Long.valueOf(tileInstanceIdentifier));
	}
	
	synchronized Collection<MAFTile> getTiles() {
		// Returns a copy of the map's values, so later adds and removes are not reflected.
		return new ArrayList<MAFTile>(tiles.values());
	}
	
	/**
	 * Linear scan over all tiles; a null tileId throws NullPointerException, and several tiles may
	 * share one id, so the list can hold more than one entry or be empty.
	 */
	synchronized List<MAFTile> findTileById(String tileId) {
		List<MAFTile> result = new ArrayList<MAFTile>();
		for (MAFTile tile : tiles.values()) {
			if (tileId.equals(tile.getId())) {
				result.add(tile);
			}
		}
		return result;
	}
}
