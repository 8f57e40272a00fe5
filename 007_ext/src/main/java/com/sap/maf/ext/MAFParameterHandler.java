package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses a P element into a MAFParameterConfiguration; it must carry pid and value, may carry
 * platform, and may contain only whitespace or elements from foreign namespaces.
 */
class MAFParameterHandler implements MAFTagHandler {

	/**
	 * An auxiliary flag to mark that a parameter id has been set.
	 */
	private boolean parameterIdSet = false;
	
	/**
	 * An auxiliary flag to mark that a parameter value has been set.
	 */
	private boolean parameterValueSet = false;

	/**
	 * The number of the line where this configuration element
	 * is first detected in the configuration file.
	 */
	private int startLineNumber;

	MAFParameterHandler() {
		
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFTagHandler#handle(org.xmlpull.v1.XmlPullParser, java.util.List)
	 */
	@Override
	public MAFParameterConfiguration handle(XmlPullParser parser, List<String> tagProcess) throws MAFException {

		int attrCount = parser.getAttributeCount();
		// More than four attributes is rejected before any name is examined.
		if (attrCount > 4) {
			throw new MAFConfigurationException("Parsing MAF Configuration failed in line " + parser.getLineNumber() + ": Invalid attribute count at " + tagProcess.toString());
		}
		
		/* Set the line number where we are
		 * When referencing this parameter configuration
		 * we will consider as referencing the first line
		 * of this configuration*/
		this.startLineNumber = parser.getLineNumber();
		
		String name;
		MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		
		// The start line is stored before attributes are read, so validate() reports the element's
		// first line.
		MAFParameterConfiguration mafConfiguration = new MAFParameterConfiguration(startLineNumber);
		
		// loop on all attributes
		for (int i = 0; i < attrCount; i++) {
			if (!configHelper.isValidXMLNS(parser.getNamespace())) {
				continue;
			}
			name = parser.getAttributeName(i);
			if (configHelper.parserEquals(name,
					"pid")) {
				mafConfiguration.setParameterId(parser
						.getAttributeValue(i));
				parameterIdSet = true;
			} else if (configHelper.parserEquals(name,
					"value")) {
				mafConfiguration.setParameterValue(parser
						.getAttributeValue(i));
				parameterValueSet = true;
			}else if(configHelper.parserEquals(name, "platform")){
				// the platform attribute is accepted but not evaluated here
			}else {
				// The offending name is pushed only so the path in the error message ends with it.
				tagProcess.add(name);
				throw new MAFConfigurationException(
						"Parsing MAF Configuration failed in line "+parser.getLineNumber()+": Invalid Attribute '" + name
								+ "' at " + tagProcess.toString());
			}
		}
		
		try{
			// Reads the element body until the closing P tag.
			int event = parser.next();
			name = parser.getName();
			
			while (!(event == XmlPullParser.END_TAG && configHelper.parserEquals(name,
					"P"))) {
				switch (event) {
				
				case XmlPullParser.START_DOCUMENT:
					break;
					
				// Any nested element in a supported namespace is invalid inside P; elements from
				// other namespaces are skipped entirely.
				case XmlPullParser.START_TAG:
					if (configHelper.isValidXMLNS(parser.getNamespace())) {
						// start of a supported element
						tagProcess.add(name);
						throw new MAFConfigurationException(
								"Parsing MAF Configuration failed in line "+parser.getLineNumber() + ": Invalid Tag '" + name
										+ "' at " + tagProcess.toString());
					} else {
						// skip unknown elements
						configHelper.skipTag(parser);
					}
					break;
					
				case XmlPullParser.END_TAG:
					/*
					 * check that the stack is not empty and the closing tag
					 * is the parameter tag
					 */
					int last = tagProcess.size() - 1;
					if (last < 0
							|| !(configHelper.parserEquals(
									"P",
									parser.getName()))) {
						throw new MAFConfigurationException(
								"Internal MAF Configuration Parsing error in line "+parser.getLineNumber()+": unexpected Tag end at "
										+ tagProcess.toString());
					}
					tagProcess.remove(last);
					break;

				case XmlPullParser.TEXT:
					// Whitespace between tags is allowed; any other text is an error.
					String textNode = parser.getText().trim();
					if (!(textNode == null || textNode.length() == 0)) {
						throw new MAFConfigurationException(
								"XML Validation failed in line "+parser.getLineNumber()+": unexpected text node at "
										+ tagProcess.toString());
					}
					break;
				}
				event = parser.next();
				name = parser.getName();
			}

			/*
			 * remove parameter tag from stack before calling validate()
			 */
			int last = tagProcess.size() - 1;
			if (last < 0) {
				throw new MAFConfigurationException(
						"Internal MAF Configuration Parsing error in line "+parser.getLineNumber()+": unexpected Tag end at "
								+ tagProcess.toString());
			}
			tagProcess.remove(last);

		} catch (ClassCastException e) {
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed in line at " + tagProcess.toString(), 
					e);
		} catch (XmlPullParserException e) {
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed in line at " + tagProcess.toString(), 
					e);
		} catch (IOException e) {
			throw new MAFConfigurationException(
					"Parsing MAF Tiles Configuration has been failed in line at " + tagProcess.toString(), 
					e);
		}

		validate(tagProcess);

		return mafConfiguration;
	}

	@Override
	public void validate(List<String> tagProcess) {
		// Both attributes are required; each missing one is reported with the element's start
		// line.
		if (!parameterIdSet)
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line "+this.startLineNumber+": Invalid Configuration: each Parameter must have a 'pid' attribute at "+ tagProcess.toString());
		
		if (!parameterValueSet)
			throw new MAFConfigurationException("Parsing MAF Configuration has been failed in line "+this.startLineNumber+": Invalid Configuration: each Parameter must have a 'value' attribute at "+ tagProcess.toString());
	}

}
