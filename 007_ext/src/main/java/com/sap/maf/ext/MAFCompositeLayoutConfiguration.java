/*
 * Holds a composite layout's layout and orientation strings plus an ordered list of tile
 * references, and serialises them in a char-based format that read mirrors field by field.
 * postParse passes the owning configuration on to each tile reference.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFCompositeLayoutConfiguration implements MAFConfigurationInterface {

	private String layout;
	private String orientation;
	/**
	 * Returned directly by getTileRefs, so callers share this list rather than a copy.
	 */
	private List<MAFTileRefConfiguration> tileRefs = new ArrayList<MAFTileRefConfiguration>();

	public MAFCompositeLayoutConfiguration() {
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void addTileRef(MAFTileRefConfiguration tileRef) {
		tileRefs.add(tileRef);
	}

	public List<MAFTileRefConfiguration> getTileRefs() {
		return tileRefs;
	}

	/**
	 * Collects each reference's ref value in list order, with one entry per reference, duplicates
	 * included.
	 */
	public List<String> getTileRefRefs() {
		List<String> result = new ArrayList<String>();
		for (MAFTileRefConfiguration tileRef : tileRefs) {
			result.add(tileRef.getRef());
		}
		return result;
	}

	/**
	 * For example, layout "grid" with a null orientation writes char 1, "grid", a newline, char 0,
	 * and then the reference count.
	 */
	@Override
	public void write(BufferedWriter writer) throws IOException {
		if (null != layout) {
			writer.write(1);
			writer.write(layout);
			writer.newLine();
		} else {
			writer.write(0);
		}
		if (null != orientation) {
			writer.write(1);
			writer.write(orientation);
			writer.newLine();
		} else {
			writer.write(0);
		}
		// The count is written as a single char through write(int), which is why read takes it
		// back with a single read().
		writer.write(tileRefs.size());
		for (MAFTileRefConfiguration tileRef : tileRefs) {
			writer.write(tileRef.getClass().getName());
			writer.newLine();
			tileRef.write(writer);
		}
	}

	@Override
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		int exist = reader.read();
		if (0 != exist) {
			layout = reader.readLine();
		}
		exist = reader.read();
		if (0 != exist) {
			orientation = reader.readLine();
		}
		// Read references are appended to the existing list, so this expects a freshly constructed
		// instance.
		int tileRefCount = reader.read();
		for (int i = 0; i < tileRefCount; i++) {
			String className = reader.readLine();
			// Instances are rebuilt from the stored class name, so each reference class needs an
			// accessible no-argument constructor.
			MAFTileRefConfiguration tileRef = (MAFTileRefConfiguration) Class.forName(className).newInstance();
			tileRef.read(reader);
			tileRefs.add(tileRef);
		}
	}

	@Override
	public void postParse(MAFConfiguration configuration) {
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, tileRefs);
	}
}
