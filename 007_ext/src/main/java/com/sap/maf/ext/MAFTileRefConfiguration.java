/*
 * Holds the ref and orientation of a TileRef element and writes them after the superclass fields,
 * in a line-based form that read parses back in the same order.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Object that holds configuration settings for "TileRef" Tag.
 */
class MAFTileRefConfiguration extends MAFUIElementConfiguration {

	private String ref;
	private String orientation;
	
	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getRef() {
		return ref;
	}

	@Override
	public String getName() {
		return "TileRef";
	}
	
	@Override
	public String getOrientation() {
		return orientation;
	}

	@Override
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	@Override
	public void write(BufferedWriter out) throws IOException {
		super.write(out);

		// Each optional value is written as the single char 1 followed by the value and a line
		// break, or as the single char 0 when it is null. For example, ref "a" with no orientation
		// gives 1, a, newline, 0.
		if (ref != null) {
			out.write(1);
			out.write(ref);
			out.newLine();
		} else {
			out.write(0);
		}
		
		if (orientation != null) {
			out.write(1);
			out.write(orientation);
			out.newLine();
		} else {
			out.write(0);
		}		
	}

	@Override
	public void read(BufferedReader in) throws IOException, ClassNotFoundException,
	InstantiationException, IllegalAccessException {
		super.read(in);

		// Fields must be consumed in exactly the order write uses: superclass, ref, orientation. A
		// nonzero flag char means a value line follows; otherwise the field stays null.
		int exist = in.read();
		if(exist != 0)
			ref = in.readLine();

		exist = in.read();
		if(exist != 0)
			orientation = in.readLine();

	}

	@Override
	public void postParse(MAFConfiguration config) {
		super.postParse(config);
	}
}
