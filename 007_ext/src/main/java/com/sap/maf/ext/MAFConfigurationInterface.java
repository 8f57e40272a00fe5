package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;

/**
 * postParse receives the whole MAFConfiguration, so an element carrying a bindingRef can look up
 * its binding there.
 */
interface MAFConfigurationInterface {
	/**
	 * Writes the configuration element.
	 * 
	 * @param writer
	 *            The buffered Writer acts as output stream
	 * @throws IOException
	 */
	public void write(BufferedWriter writer) throws IOException;

	/**
	 * @param reader
	 * @throws IOException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException,
			InstantiationException,
			IllegalAccessException;

	/**
	 * Provided by entities that need to reference a binding. It is used to set the binding on entities that come with a
	 * bindingRef tag.
	 * 
	 * @param config
	 */
	public void postParse(MAFConfiguration config);

	/**
	 * Utility class dealing with model related tasks.
	 */
	public static class Util {

		// Do no instantiate Util.
		private Util() {
		}

		/**
		 * Calls postParse on each child in iteration order. An empty collection does nothing, and
		 * a null one throws NullPointerException.
		 */
		public static void postParseOnChildren(MAFConfiguration config, Collection<? extends MAFConfigurationInterface> children) {
			for (MAFConfigurationInterface child : children) {
				child.postParse(config);
			}
		}
	}

}
