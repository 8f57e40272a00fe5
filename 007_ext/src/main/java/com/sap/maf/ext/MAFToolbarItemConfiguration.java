/*
 * Holds the actions and parameters of one toolbar item, and stores them to or restores them from a
 * character stream. Parameters are kept both in order and in an id-to-value map, which read
 * rebuilds as it reads entries back.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class MAFToolbarItemConfiguration implements MAFConfigurationInterface {
	private List<MAFActionConfiguration> actions = new ArrayList<MAFActionConfiguration>();
	private List<MAFParameterConfiguration> parameters = new LinkedList<MAFParameterConfiguration>();
	/**
	 * Lookup by parameter id; a repeated id overwrites the earlier value here while the list keeps
	 * both entries.
	 */
	private Map<String, String> paramMap = new HashMap<String, String>();

	public void addAction(MAFActionConfiguration action) {
		actions.add(action);
	}

	public List<MAFActionConfiguration> getActions() {
		// Returns the field itself rather than a copy, so callers' changes affect what write
		// emits.
		return actions;
	}

	public void addParameter(MAFParameterConfiguration parameter) {
		parameters.add(parameter);
		paramMap.put(parameter.getParameterId(), parameter.getParameterValue());
	}

	public Map<String, String> getParameterMap() {
		return paramMap;
	}

	@Override
	public void write(BufferedWriter writer) throws IOException {
		// Counts are written as a single character, followed by class name and content of each entry
		writer.write(actions.size());
		for (MAFActionConfiguration action : actions) {
			// The class name goes on its own line so read can recreate the entry by reflection
			// before letting it read its own content.
			writer.write(action.getClass().getName());
			writer.newLine();
			action.write(writer);
		}
		// write(int) keeps only the low 16 bits, so a count is exact only up to 65535 entries.
		writer.write(parameters.size());
		for (MAFParameterConfiguration parameter : parameters) {
			writer.write(parameter.getClass().getName());
			writer.newLine();
			parameter.write(writer);
		}
	}

	@Override
	public void read(BufferedReader reader) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		int count;
		String className;
		MAFActionConfiguration action;
		MAFParameterConfiguration parameter; 
		// Mirrors write by reading one character as the count; at end of stream read returns -1,
		// so the loop does not run.
		count = reader.read();
		for (int i = 0; i < count; i++) {
			className = reader.readLine();
			// The named class needs an accessible no-argument constructor; a class of another type
			// fails the cast with ClassCastException.
			action = (MAFActionConfiguration) Class.forName(className).newInstance();
			action.read(reader);
			// Entries are appended, so reading into an object that already has entries keeps the
			// old ones.
			actions.add(action);
		}
		count = reader.read();
		for (int i = 0; i < count; i++) {
			className = reader.readLine();
			parameter = (MAFParameterConfiguration) Class.forName(className).newInstance();
			parameter.read(reader);
			parameters.add(parameter);
			paramMap.put(parameter.getParameterId(), parameter.getParameterValue());
		}
	}

	/**
	 * There is nothing to resolve after parsing for a toolbar item.
	 */
	@Override
	public void postParse(MAFConfiguration configuration) {
		
	}
}
