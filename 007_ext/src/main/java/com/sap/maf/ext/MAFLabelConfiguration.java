/*
 * Configuration of a Label UI element that adds nothing to its parent's serialization and reports
 * its name as "Label".
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class MAFLabelConfiguration extends MAFUIElementConfiguration
{
	@Override
	public void write(BufferedWriter out) throws IOException
	{
		super.write(out);
	}

	@Override
	public void read(BufferedReader in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		super.read(in);
	}

	@Override
	public String getName()
	{
		return "Label";
	}
}
