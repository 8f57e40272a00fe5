/*
 * Holds the texts of one language and looks up a text value by id, ignoring case. write stores a
 * presence marker, then the texts' class name and content; read consumes the same sequence and
 * rebuilds the texts reflectively. postParse forwards to the texts when they are present.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFLanguageConfiguration implements MAFConfigurationInterface{
	/**
	 * Stays null until setTetxts or read assigns it.
	 */
	private MAFTextsConfiguration texts;

	public void setTetxts(final MAFTextsConfiguration texts){

		this.texts = texts;
	}

	/**
	 * Never returns null; without texts the caller gets a new empty list.
	 */
	public List<MAFTextConfiguration> getTexts (){
		if(texts ==  null){
			return new ArrayList<MAFTextConfiguration>();
		}
		return this.texts.getTexts();
	}

	/**
	 * Example: id "Title" matches a text whose id is "TITLE"; the first match in list order wins,
	 * and a null id or no match returns null.
	 */
	public String getTextValueWithId(final String textId) {
		if(textId == null){
			return null;
		}
		final List<MAFTextConfiguration> textsConfig = this.getTexts();
		for(final MAFTextConfiguration textConfig: textsConfig){
			final String textConfigId = textConfig.getTextId();
			if(textId.equalsIgnoreCase(textConfigId)){
				return textConfig.getTextValue();
			}
		}
		return null;
	}

	public void write(final BufferedWriter out) throws IOException {
		if (this.texts != null)
		{
			// write(int) emits a single char, 1 or 0, which read checks with in.read(); the class
			// name follows on its own line.
			out.write(1);
			out.write(this.texts.getClass().getName());
			out.newLine();
			texts.write(out);
		}
		else
			out.write(0);					
	}

	public void read(final BufferedReader in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		// When the marker is 0 nothing more is consumed, and any texts already set are kept.
		final int exist = in.read();
		if(exist != 0){
			final String className = in.readLine();	
			// The named class must have an accessible no-argument constructor and must be a
			// MAFTextsConfiguration, or this call throws.
			final MAFTextsConfiguration texts = (MAFTextsConfiguration)Class.forName(className).newInstance();
			texts.read(in);
			this.texts = texts;
		}		
	}

	public void postParse(final MAFConfiguration configuration) {
		if(this.texts != null){
			texts.postParse(configuration);
		}		
	}

}
