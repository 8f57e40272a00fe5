/*
 * Holds a button element's configuration under its constructor-given name and maps the size
 * parameter to 0 or 1; writing and reading go to the base class, so the name is not part of the
 * stream.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class MAFButtonConfiguration extends MAFUIElementConfiguration{

	final String name;

	/**constructor
	 *
	 * @param name
	 */
	public MAFButtonConfiguration(String name)
	{
		this.name = name;
	}


	/**
	 * @return 0 for a small button, 1 otherwise
	 */
	public int getMAFButtonSize()
	{
		try
		{
			// "small" gives 0 and any other constant gives 1; a missing or unknown size makes
			// valueOf throw, and the catch below also gives 1.
			MAFUIElementConfiguration.SizeEnum buttonSize =  MAFUIElementConfiguration.SizeEnum.valueOf(super.getParameterMap().get(MAFConfigurationConstants.SIZE_ATTR));
			switch(buttonSize){
			case small:
				return 0;
				default:
					return 1;
			}
		}
		catch(Exception e)
		{
			return 	1; //regular
	}
	}
	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFUIElementConfiguration#write(java.io.BufferedWriter)
	 */
	@Override
	public void write(BufferedWriter writer) throws IOException {
		super.write(writer);

	}
	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFUIElementConfiguration#read(java.io.BufferedReader)
	 */
	@Override
	public void read(BufferedReader reader) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		super.read(reader);

	}

	@Override
	public String getName() {
		return name;
	}

}
