/*
 * Holds one choice item: the item's tag name, stored after the inherited UI element fields when
 * serialised.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class MAFChoicesItemConfiguration extends MAFUIElementConfiguration {

	private String name;

	public MAFChoicesItemConfiguration(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void write(BufferedWriter writer) throws IOException {
		super.write(writer);
		// Writes a marker char 1 followed by the name line, or a lone 0 for null; read consumes
		// the same sequence right after super.read.
		if (null != name) {
			writer.write(1);
			writer.write(name);
			writer.newLine();
		} else {
			writer.write(0);
		}
	}

	@Override
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		super.read(reader);
		int exist = reader.read();
		if (0 != exist) {
			name = reader.readLine();
		}
	}
}
