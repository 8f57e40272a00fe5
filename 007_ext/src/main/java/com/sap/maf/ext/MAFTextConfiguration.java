/*
 * Holds one text entry as an optional id and an optional value, and stores it in a line-based
 * stream format.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class MAFTextConfiguration  implements MAFConfigurationInterface {
	
	private String textId;
	private String textValue;
	
	public String getTextId() { return textId; }
	public String getTextValue() { return textValue; }
	
	public void setTextId(String id) {textId = id; };
	public void setTextValue(String value) { textValue = value; } 

	@Override
	public void write(BufferedWriter out) throws IOException {
		// Each field is written as a one-character marker, 1 for present and 0 for null, followed
		// when present by the text and a line break. read must take the fields in this same order.
		if (null != textId) {
			out.write(1);
			out.write(textId);
			out.newLine();
		} else {
			out.write(0);
		}
		if (null != textValue) {
			out.write(1);
			out.write(textValue);
			out.newLine();
		} else {
			out.write(0);
		}
	}

	@Override
	public void read(BufferedReader in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		int exist = in.read();
		if (0 != exist)
			textId = in.readLine();
		
		exist = in.read();
		if (0 != exist)
			textValue = in.readLine();
	}
	
	@Override
	public void postParse(MAFConfiguration configuration) {
	}

}
