package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

 /**
 <p><i>abstract</i> A configuration element which represents a container (i.e. an object that contains other objects)</p>
 */
abstract class MAFContainerConfiguration extends MAFUIElementConfiguration {

	/**
	 <p>Returns <code>true</code> in case that this container contains an embedded tile
	 otherwize <code>false</code> is returned</p>

	 @return	<code>true</code> if this container contains an embedded tile,
	 <code>false</code> otherwize
	 */
	public boolean hasEmbeddedTile() {
		// A container reports no embedded tile unless a subclass overrides this.
		return false;
	}

	/**
	 * writes this configuration object to the passed writer, so that it can be
	 * later on restored using the read() method and a reader
	 * 
	 * @param writer
	 * @throws IOException
	 */
	@Override
	public void write(BufferedWriter writer) throws IOException {
		// No fields are added at this level, so the stored form is exactly the superclass's. Any
		// field added here must be written and read in the same order.
		super.write(writer);
	}

	/**
	 * reads the configuration data of this configuration object
	 * from the passed reader, which was previously saved with
	 * a writer
	 * 
	 * @param reader
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	@Override
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		// Must stay the mirror of write(), reading the same items in the same order.
		super.read(reader);
	}
}
