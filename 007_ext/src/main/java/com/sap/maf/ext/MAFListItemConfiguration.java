/*
 * Configuration of one list item. Setting a feed binding reference makes the item a template.
 * write and read store that reference after the superclass data, behind a 1 or 0 presence flag.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class MAFListItemConfiguration extends MAFListSectionElementConfiguration {
	
	private String bindingRef;
	
	public String getBindingRef() {
		return bindingRef;
	}

	public void setBindingRef(String bindingRef) {
		this.bindingRef = bindingRef;
	}
	
	public boolean isTemplate() {
		return (bindingRef != null);
	}
	
	@Override
	public void write(BufferedWriter writer) throws IOException {
		super.write(writer);
		if (null != bindingRef) {
			writer.write(1);
			writer.write(bindingRef);
			writer.newLine();
		} else {
			writer.write(0);
		}
	}
	
	@Override
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		super.read(reader);
		int exist = reader.read();
		if (0 != exist) {
			bindingRef = reader.readLine();
		}
	}

}
