/*
 * Holds the ordered text entries of a Texts element and stores them as a count followed by each
 * entry's class name and fields.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFTextsConfiguration  implements MAFConfigurationInterface {
	
	private List<MAFTextConfiguration> texts;

	MAFTextsConfiguration() {
		texts = new ArrayList<MAFTextConfiguration>();
	}

	public void addTexts(MAFTextConfiguration text) { texts.add(text); }
	public List<MAFTextConfiguration> getTexts() { return texts; }

	@Override
	public void write(BufferedWriter out) throws IOException {
		// The count is written as one character whose code is the size, and read gets it back with
		// a single in.read().
		out.write(texts.size());
		for (MAFTextConfiguration text : texts) {
			out.write(text.getClass().getName());
			out.newLine();
			text.write(out);
		}
	}

	@Override
	public void read(BufferedReader in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		int textCount = in.read();
		for (int i = 0; i< textCount; i++) {
			String className = in.readLine();
			// Each entry is rebuilt by reflection from its stored class name, so that class needs
			// a no-argument constructor.
			MAFTextConfiguration text = (MAFTextConfiguration) Class.forName(className).newInstance();
			text.read(in);
			texts.add(text);
		}
	}

	@Override
	public void postParse(MAFConfiguration configuration) {
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, texts);
	}

}
