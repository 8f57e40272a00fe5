package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration object for 'BindingRef' elements in the MAF configuration.
 * BindingRef holds reference to Binding element with attribute: @ref ID or Name of Binding element.
 *
 */
class MAFBindingRefConfiguration implements MAFConfigurationInterface
{
	/**
	 * ID or name of the referenced Binding; postParse resolves it into bindingConfiguration.
	 */
	private String ref;
	private List<MAFParameterConfiguration> parameters = new ArrayList<MAFParameterConfiguration>();
	/**
	 * Built lazily by getParameterMap and dropped by addParameter so that the next call rebuilds
	 * it with the new entry.
	 */
	private Map<String, String> paramMap = null; // same view on parameters cached in a map
	private MAFBindingConfiguration bindingConfiguration;

	/**
	 * Sets the ID of the referenced Binding element.
	 * @param ref the referenced binding
	 */
	public void setRef(String ref) {
		this.ref = ref;
	}

	/**
	 * Returns the ID of the referenced Binding element.
	 * @return the ID or name. see {@link MAFConfiguration#getBindingWithId(String)} for lookup.
	 */
	public String getRef() {
		return ref;
	}

	/**
	 * Adds a Parameter element to this BindingRef.
	 * @param parameter to be added.
	 */
	public void addParameter(MAFParameterConfiguration parameter) {
		paramMap = null;
		parameters.add(parameter);
	}

	/**
	 * Returns the list of Parameter elements defined for this BindingRef.
	 * @return the parameters
	 */
	public List<MAFParameterConfiguration> getParamaters()
	{
		return parameters;
	}

	/**
	 * @return the {@code Parameters} as a {@code Map&lt;String, String&gt;} mapping parameter ID's to parameter values
	 */
	public Map<String, String> getParameterMap()
	{
		if (paramMap != null)
		{
			return paramMap;
		}
		paramMap = new HashMap<String, String>();
		for(MAFParameterConfiguration param : parameters)
		{
			// If two parameters share an ID, the later one in the list wins in the map.
			paramMap.put(param.getParameterId(), param.getParameterValue());
		}
		return paramMap;
	}
	/**
	 * @return the referenced MAFBindingConfiguration element.
	 */
	public MAFBindingConfiguration getBindingConfiguration() {
		return bindingConfiguration;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFConfigurationInterface#write(java.io.BufferedWriter)
	 */
	public void write(BufferedWriter writer) throws IOException {
		if (ref != null)
		{
			// write(int) emits a single char: 1 means a ref line follows, 0 means no ref; read
			// checks this flag in the same order.
			writer.write(1);
			writer.write(ref);
			writer.newLine();
		}
		else
		{
			writer.write(0);
		}
		// The count is written as one char, so read gets it back with a single read().
		writer.write(parameters.size());
		for(MAFParameterConfiguration parameter : parameters)
		{
			// The concrete class name comes before each parameter so read can create it with its
			// no-argument constructor.
			writer.write(parameter.getClass().getName());
			writer.newLine();
			parameter.write(writer);
	    }
	}
	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFConfigurationInterface#read(java.io.BufferedReader)
	 */
	public void read(BufferedReader reader) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		MAFParameterConfiguration parameter;
		int exist = reader.read();
		if (exist != 0)
		{
			ref = reader.readLine();
		}
		int paramLength=reader.read();
		String className;
		for(int index=0;index<paramLength;index++)
		{
			className = reader.readLine();
			// The named class must be a MAFParameterConfiguration with an accessible no-argument
			// constructor.
			parameter  = (MAFParameterConfiguration)Class.forName(className).newInstance();
			parameter.read(reader);
			parameters.add(parameter);
		}
	}

	/* (non-Javadoc)
	 * see com.sap.maf.ext.MAFConfigurationInterface#postParse(com.sap.maf.ext.MAFConfiguration)
	 */
	public void postParse(MAFConfiguration configuration) {
		// Children are post-parsed first; the binding is then looked up by ref on every call.
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, parameters);
		bindingConfiguration = configuration.getBindingWithId(ref);
	}


}
