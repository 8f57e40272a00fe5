/*
 * Contract for formatters: configure, format a parameter map, parse a pattern.
 */
package com.sap.maf.tools.formatterapi;

import java.util.Map;

public interface MAFFormatter {
	
	    void setup(Map<String, String> paramMap);
		String format(Map<String, String> paramMap);
		void parsePattern(Object pattern);
}
