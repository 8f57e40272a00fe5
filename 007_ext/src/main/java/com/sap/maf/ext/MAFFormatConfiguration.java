/*
 * Holds a format's type, its pattern and its ordered parameter list. The parameters are exposed
 * both as a list and as a cached id-to-value map. write and read use a simple character stream, so
 * read must consume fields in exactly the order write produced them. postParse passes the
 * configuration on to every parameter.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MAFFormatConfiguration implements MAFConfigurationInterface {

	private String type;
	private String pattern;

	private List<MAFParameterConfiguration> paramaters = new ArrayList<MAFParameterConfiguration>();

	/**
	 * Cache for getParameterMap. null means it must be rebuilt, and addParameter resets it to
	 * null.
	 */
	private Map<String, String> paramMap = null;

	public MAFFormatConfiguration() {
		super();
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	public void addParameter(MAFParameterConfiguration parameter) {
		paramMap = null;

		this.paramaters.add(parameter);
	}

	public List<MAFParameterConfiguration> getParamaters() {
		return this.paramaters;
	}

	public Map<String, String> getParameterMap() {
		if (paramMap != null)
			return paramMap;

		paramMap = new HashMap<String, String>();

		for (MAFParameterConfiguration param : paramaters) {
			// If two parameters share an id, the later one overwrites the earlier value.
			paramMap.put(param.getParameterId(), param.getParameterValue());
		}

		return paramMap;
	}

	public void write(BufferedWriter writer) throws IOException {
		if (type != null) {
			// writer.write(int) writes a single character. Its code, 1 or 0, marks whether a
			// string line follows.
			writer.write(1);
			writer.write(type);
			writer.newLine();
		} else
			writer.write(0);

		if (pattern != null) {
			writer.write(1);
			writer.write(pattern);
			writer.newLine();
		} else
			writer.write(0);

		// The count is stored as one character code. Each parameter follows as its class-name line
		// and then its own data.
		writer.write(paramaters.size());
		for (MAFParameterConfiguration parameter : paramaters) {
			writer.write(parameter.getClass().getName());
			writer.newLine();
			parameter.write(writer);
		}
	}

	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		// Any non-zero marker means a line follows. Absent fields keep their current value.
		int exist = reader.read();
		// no need to initialize if null
		if (exist != 0) {
			type = reader.readLine();
		}

		exist = reader.read();
		// no need to initialize if null
		if (exist != 0) {
			pattern = reader.readLine();
		}

		int
				count = reader.read();
		String className;
		for (int i = 0; i < count; ++i) {
			className = reader.readLine();
			// Parameters are rebuilt by reflection through a no-argument constructor and appended
			// to the existing list.
			MAFParameterConfiguration parameter = (MAFParameterConfiguration) Class.forName(className).newInstance();
			parameter.read(reader);
			paramaters.add(parameter);
		}
	}

	@Override
	public void postParse(MAFConfiguration configuration) {
		Util.postParseOnChildren(configuration, paramaters);
	}
}
