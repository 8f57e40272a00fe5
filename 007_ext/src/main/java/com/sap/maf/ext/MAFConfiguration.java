/*
 * Root of a parsed configuration, holding the tile and binding configurations. It offers
 * case-insensitive lookup by id and serialises both lists in the same count, class name, fields
 * format used by its children. read calls postParse itself once both lists are loaded, which
 * passes this root to every binding and then to every tile.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFConfiguration implements MAFConfigurationInterface {

	private List<MAFTileConfiguration> tiles = new ArrayList<MAFTileConfiguration>();
	private List<MAFBindingConfiguration> bindings = new ArrayList<MAFBindingConfiguration>();

	public void addTile(MAFTileConfiguration tile) {
		tiles.add(tile);
	}

	public List<MAFTileConfiguration> getTiles() {
		return tiles;
	}

	public void addBinding(MAFBindingConfiguration binding) {
		bindings.add(binding);
	}

	public List<MAFBindingConfiguration> getBindings() {
		return bindings;
	}

	/**
	 * A null id returns null; otherwise the first tile whose id matches ignoring case wins, so
	 * "Home" finds "home".
	 */
	public MAFTileConfiguration getTileWithId(String tileId) {
		if (tileId == null)
			return null;
		for (MAFTileConfiguration tileConfig : this.getTiles()) {
			if (tileId.equalsIgnoreCase(tileConfig.getTileId()))
				return tileConfig;
		}
		return null;
	}

	/**
	 * Same rule as getTileWithId, applied to binding ids.
	 */
	public MAFBindingConfiguration getBindingWithId(String bindingId) {
		if (bindingId == null)
			return null;
		for (MAFBindingConfiguration bindingConfig : this.getBindings()) {
			if (bindingId.equalsIgnoreCase(bindingConfig.getBindingId()))
				return bindingConfig;
		}
		return null;
	}

	@Override
	public void write(BufferedWriter writer) throws IOException {
		// Each list is written as a one-char count, then, per element, its class name on its own
		// line followed by its own fields; read relies on this exact order.
		writer.write(tiles.size());
		for (MAFTileConfiguration tile : tiles) {
			writer.write(tile.getClass().getName());
			writer.newLine();
			tile.write(writer);
		}
		writer.write(bindings.size());
		for (MAFBindingConfiguration binding : bindings) {
			writer.write(binding.getClass().getName());
			writer.newLine();
			binding.write(writer);
		}
	}

	@Override
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		int tileCount = reader.read();
		for (int i = 0; i < tileCount; i++) {
			String className = reader.readLine();
			// The class name read back selects the concrete type, which is created reflectively
			// and must have an accessible no-argument constructor.
			MAFTileConfiguration tile = (MAFTileConfiguration) Class.forName(className).newInstance();
			tile.read(reader);
			tiles.add(tile);
		}
		int bindingCount = reader.read();
		for (int i = 0; i < bindingCount; i++) {
			String className = reader.readLine();
			MAFBindingConfiguration binding = (MAFBindingConfiguration) Class.forName(className).newInstance();
			binding.read(reader);
			bindings.add(binding);
		}

		// Runs only after both lists are complete, so every child receives the fully loaded
		// configuration.
		postParse(this);
	}

	@Override
	public void postParse(MAFConfiguration configuration) {
		// Bindings are post-processed before tiles.
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, bindings);
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, tiles);
	}
}
