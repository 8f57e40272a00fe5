package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 *	Encapsulates the logical representation of a parameter with two string values.
 */
class MAFParameterConfiguration implements MAFConfigurationInterface {

	/**
	 * The id of the parameter.
	 */
	private String parameterId;
	
	/**
	 * The value of the parameter.
	 */
	private String parameterValue;
	
	/**
	 * The line in the configuration file where the parameter starts.
	 */
	private int lineNumber;
	
	/**
	 * A default empty constructor.
	 */
	MAFParameterConfiguration() {
	}

	/**
	 * Creates an instance of this object and sets the line number.
	 */
	MAFParameterConfiguration(int lineNumber) {
		// Kept so validation messages can point to the start of the element in the configuration
		// file.
		this.lineNumber = lineNumber;
	}


	/**
	 * Sets the id and value of the parameter.
	 * @param pid the id of the parameter.
	 * @param value the value of the parameter.
	 */
	MAFParameterConfiguration(String pid, String value) {
		this.setParameterId(pid);
		this.setParameterValue(value);
	}

	/**
	 * @param parameterId
	 *            the parameterId to set
	 */
	public void setParameterId(String parameterId) {
		this.parameterId = parameterId;
	}

	/**
	 * @param parameterValue
	 *            the parameterValue to set
	 */
	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	/**
	 * @return the parameterId
	 */
	public String getParameterId() {
		return parameterId;
	}

	/**
	 * @return the parameterValue
	 */
	public String getParameterValue() {
		return parameterValue;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Layout per field: a char code 1 followed by the text and a newline, or a lone char code 0
	 * with no newline; the line number follows as decimal text.
	 */
	public void write(BufferedWriter writer) throws IOException {
		// 1 marks a present value, 0 an absent one
		if (parameterId != null) {
			writer.write(1);
			writer.write(parameterId);
			writer.newLine();
		} else {
			writer.write(0);
		}
		
		if (parameterValue != null) {
			writer.write(1);
			writer.write(parameterValue);
			writer.newLine();
		} else {
			writer.write(0);
		}
		
		writer.write(Integer.toString(lineNumber));
		writer.newLine();
	}

	/**
	 * Must read in exactly the order write() produces. read() returns the marker char; -1 at end
	 * of stream is not 0 and is taken as present.
	 */
	public void read(BufferedReader reader)
			throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		int exist = reader.read();
		if (exist != 0)
			parameterId = reader.readLine();
		exist = reader.read();
		if (exist != 0)
			parameterValue = reader.readLine();
		// A missing or non-numeric line makes parseInt throw NumberFormatException.
		lineNumber = Integer.parseInt(reader.readLine());
	}

	/**
	 * No cross-references to resolve for a parameter.
	 */
	public void postParse(MAFConfiguration configuration) {
		
	}
}
