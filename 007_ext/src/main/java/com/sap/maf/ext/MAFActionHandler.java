/*
 * Parses one Action element from an XML pull parser into a MAFActionConfiguration. handle reads
 * the actionId, orientation and platform attributes, then walks child events until the matching
 * Action end tag. Each P child goes to the shared parameter handler, and only parameters with no
 * platform or with Android are kept. tagProcess works as a stack of element names for error
 * messages: child names are pushed, and the last entry is popped when the element ends. validate
 * runs last and checks that an actionId was seen and that every parameter required for that
 * actionId is present.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MAFActionHandler implements MAFTagHandler {
		/**
		 * Works as a flag: it is set to 1 once an actionId attribute is read, and validate fails
		 * while it is still 0.
		 */
		private int actionIdCount = 0;
		private int lineNumber;
		/**
		 * Created once per handler instance, so each handle call on the same instance adds to and
		 * returns this same object.
		 */
		private MAFActionConfiguration mafConfiguration = new MAFActionConfiguration(); 
		
		/**
		 * Required parameter ids for each actionId; an action not listed here needs no parameters.
		 * A key put twice keeps its last value.
		 */
		final private static Map<String, List<String>> mandatoryParameterMap = new TreeMap<String, List<String>>(){
			private static final long serialVersionUID = -1095432822470938123L;

			{
			put("navigate", Arrays.asList("target"));
			put("save",     Arrays.asList("target","alertMessage","alertTitle"));
			put("copy",     Arrays.asList("target"));
			put("delete",   Arrays.asList("target","alertMessage","alertTitle"));
			put("showAlertView", Arrays.asList("alertTitle","alertMessage","cancelButtonText"));
			put("showProgressView", Arrays.asList("progressId"));
			put("dismissProgressView", Arrays.asList("progressId"));
			put("showModal", Arrays.asList("target"));
			put("showToast", Arrays.asList("toastText"));
			put("phoneCall", Arrays.asList("phoneNumber"));
			put("updateContext", Arrays.asList("target"));
			put("edit", Arrays.asList("target","alertMessage","alertTitle"));
			put("showAlertView", Arrays.asList("alertTitle","alertMessage","cancelButtonText"));
		}};

		
		@Override
		 public
		void validate(List<String> tagProcess) {
			if (actionIdCount == 0) {
				throw new MAFConfigurationException(
						"Parsing MAF Configuration has been failed in line "
								+ lineNumber
								+ ": Invalid Configuration: actionId attribute must be set for Action elements at "
								+ tagProcess);
			}
			
			String actionId = mafConfiguration.getActionId();
			Set<String> paramList = mafConfiguration.getParameterMap().keySet();
			// Example: actionId save with only target given fails on alertMessage, the first
			// missing id in list order.
			List<String> parameters = mandatoryParameterMap.get(actionId);
			if (parameters != null) {
				for (String param : parameters) {
					if (!paramList.contains(param)) {
						throw new MAFConfigurationException(
								"Parsing MAF Configuration failed in line "
										+ lineNumber + ": Parameter '" + param
										+ "' is missing for action '"
										+ actionId + "' at " + tagProcess);
					}
				}
			}
		}
		

		@Override
		public
		MAFActionConfiguration handle(XmlPullParser parser,
				List<String> tagProcess) throws MAFException {
		   int attrCount = parser.getAttributeCount();
		   lineNumber = parser.getLineNumber();
		   MAFConfigurationHelper configHelper = MAFConfigurationHelper.getInstance();
		   
		   for (int i=0; i<attrCount; i++) {
		        // Attributes outside the accepted namespace are ignored without error.
		        if (configHelper.isValidXMLNS(parser.getAttributeNamespace(i))) {
		            String name = parser.getAttributeName(i);
		            if(configHelper.parserEquals(name, "actionId")) {
		                mafConfiguration.setActionId(parser.getAttributeValue(i));
		                actionIdCount = 1;
		            } else if (configHelper.parserEquals(name, "orientation")) {
		                mafConfiguration.setOrientation(parser.getAttributeValue(i));
		            } else if (configHelper.parserEquals(name, "platform")) {
		                // Do nothing - just for syntactical check
		            } else {
		                // The bad attribute name is appended so the error message shows the full
		                // path to it.
		                tagProcess.add(name);
		                throw new MAFConfigurationException(
		                        "Parsing MAF Configuration failed in line "
		                                + parser.getLineNumber()
		                                + ": Invalid Attribute '" + name
		                                + "' at " + tagProcess.toString());
		            }
		        }
		    }
			try {
				int i = parser.next();
				String name = parser.getName();
				// 1 and 3 are XmlPullParser's END_DOCUMENT and END_TAG codes, so the loop ends at
				// the end of the document or at the closing Action tag.
				while (1 != i) {
					if (3 == i && configHelper.parserEquals(name,"Action"))
						break;
					switch (i) {
					case XmlPullParser.START_TAG: {
						if (configHelper.isValidXMLNS(parser
								.getNamespace())) {
							tagProcess.add(name);
							if (configHelper.parserEquals(name, "P")) {
								MAFParameterHandler tagHandler = configHelper
										.getParameterHandler();
								String platformAttribute = parser
										.getAttributeValue(
												"http://schemas.sap.com/maf/2012/cfg",
												"platform");
								// The platform is looked up in the configuration namespace.
								// Parameters for another platform are still passed to the handler
								// so the parser moves past them, but the result is dropped.
								if (platformAttribute != null
										&& !"Android"
												.equalsIgnoreCase(platformAttribute)) {
									// parse the tag of another platform but discard its result
									tagHandler.handle(parser, tagProcess);
								} else {
									mafConfiguration.addParameter(tagHandler
											.handle(parser, tagProcess));
								}
							} else {
								throw new MAFConfigurationException(
										"Parsing MAF Configuration failed in line "
												+ parser.getLineNumber()
												+ ": Invalid Tag '" + name
												+ "' at "
												+ tagProcess.toString());
							}
						} else {
							// Elements in a foreign namespace are skipped whole, and nothing is
							// pushed for them.
							configHelper.skipTag(parser);
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						// Any end tag that gets here was not matched by the break at the top of
						// the loop.
						int last = tagProcess.size() - 1;
						if (last < 0
								|| !configHelper.parserEquals("Action",
										parser.getName())) {
							throw new MAFConfigurationException(
									"Internal MAF Configuration Parsing error in line "
											+ parser.getLineNumber()
											+ ": unexpected Tag end at "
											+ tagProcess.toString());
						}
						tagProcess.remove(last);
						break;
					}

					case XmlPullParser.TEXT: {
						// Whitespace between elements is allowed; any other text fails.
						String textNode = parser.getText().trim();
						if (textNode != null && textNode.length() > 0) {
							throw new MAFConfigurationException(
									"XML Validation failed in line "
											+ parser.getLineNumber()
											+ ": unexpected text node at "
											+ tagProcess.toString());
						}
						break;
					}
					}
					i = parser.next();
					name = parser.getName();
				}
				// Pops the entry for this element, so the list must hold one on entry; an empty
				// list fails.
				int last = tagProcess.size() - 1;
				if (last < 0) {
					throw new MAFConfigurationException(
							"Internal MAF Configuration Parsing error in line "
									+ parser.getLineNumber()
									+ ": unexpected Tag end at "
									+ tagProcess.toString());
				}
				tagProcess.remove(last);
			} catch (ClassCastException e) {
				throw new MAFConfigurationException(
						"Parsing MAF Tiles Configuration has been failed at "
								+ tagProcess.toString(), e);
			} catch (XmlPullParserException e) {
				throw new MAFConfigurationException(
						"Parsing MAF Tiles Configuration has been failed at "
								+ tagProcess.toString(), e);
			} catch (IOException e) {
				throw new MAFConfigurationException(
						"Parsing MAF Tiles Configuration has been failed at "
								+ tagProcess.toString(), e);
			}
			// Runs only after all children are read, so the parameter map used for the mandatory
			// check is complete.
			validate(tagProcess);
			return mafConfiguration;
		}
	}
