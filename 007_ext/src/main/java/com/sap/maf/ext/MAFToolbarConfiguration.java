package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Object that holds configuration settings for "Toolbar" Tag.
 * 
 */
public class MAFToolbarConfiguration implements MAFConfigurationInterface {
	private List<MAFToolbarItemConfiguration> toolbarItems;
	private List<MAFParameterConfiguration> parameters;
	/**
	 * Mirrors parameters by id. With duplicate ids the list keeps both, and the map keeps the
	 * later value.
	 */
	private Map<String, String> paramMap;

	public MAFToolbarConfiguration() {
		super();
		this.toolbarItems = new ArrayList<MAFToolbarItemConfiguration>();
		this.parameters = new LinkedList<MAFParameterConfiguration>();
		this.paramMap = new HashMap<String, String>();
	}

	/**
	 * Adds parameter to instance of MAFToolbarConfiguration.
	 * 
	 * @param parameter
	 *            instance of {@link MAFParameterConfiguration}
	 */
	public void addParameter(MAFParameterConfiguration parameter) {
		this.parameters.add(parameter);
		this.paramMap.put(parameter.getParameterId(), parameter.getParameterValue());
	}

	/**
	 * Returns the map of the parameters of instance of MAFToolbarConfiguration.
	 * 
	 * @return Map of parameters
	 */
	public Map<String, String> getParameterMap() {
		return paramMap;
	}	
	
	/**
	 * Adds a toolbar item to the instance of MAFToolbarConfiguration.
	 * 
	 * @param toolbarItem
	 *            instance of {@link MAFToolbarItemConfiguration}
	 */
	public void addToolbarItem(MAFToolbarItemConfiguration toolbarItem) {
		this.toolbarItems.add(toolbarItem);
	}

	/**
	 * Returns the toolbar items of the instance of MAFToolbarConfiguration.
	 * 
	 * @return list of {@link MAFToolbarItemConfiguration} of the instance of this object
	 */
	public List<MAFToolbarItemConfiguration> getToolbarItems() {
		return this.toolbarItems;
	}

	/**
	 * Format: item count as one char, then each item as its class name line followed by its own
	 * data. The parameters follow in the same form. read expects exactly this order.
	 */
	@Override
	public void write(BufferedWriter out) throws IOException {
		// Writer.write(int) stores one char, so the count is read back with a single read().
		out.write(this.toolbarItems.size());
		for (MAFToolbarItemConfiguration t : this.toolbarItems) {
			// The class name lets read recreate the item by reflection. Each item class therefore
			// needs an accessible no-argument constructor.
			out.write(t.getClass().getName());
			out.newLine();
			t.write(out);
		}
		out.write(this.parameters.size());
		for (MAFParameterConfiguration p : this.parameters) {
			out.write(p.getClass().getName());
			out.newLine();
			p.write(out);
		}
	}

	/**
	 * Intentionally does nothing.
	 */
	@Override
	public void postParse(MAFConfiguration mafConfiguraion) {
	}

	@Override
	public void read(BufferedReader in) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		// Reads in the same order write uses: toolbar items first, then parameters.
		int len = in.read();

		for (int i = 0; i < len; i++) {
			String className = in.readLine();
			MAFToolbarItemConfiguration tbItem = (MAFToolbarItemConfiguration) Class.forName(className)
					.newInstance();
			tbItem.read(in);
			this.toolbarItems.add(tbItem);
		}
		
		len = in.read();
		for (int i = 0; i < len; i++) {
			String className = in.readLine();
			MAFParameterConfiguration p = (MAFParameterConfiguration) Class.forName(className)
					.newInstance();
			p.read(in);
			this.parameters.add(p);
			// Rebuilds the id-to-value map, which is not serialized itself.
			this.paramMap.put(p.getParameterId(), p.getParameterValue());
		}
	}
}
