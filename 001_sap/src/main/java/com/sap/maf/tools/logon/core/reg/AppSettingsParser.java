/*
 * Turns the raw responses of an application settings service into a map of settings objects.
 * parseCsdlDocument must run first: it parses the service metadata after patching one property
 * definition, and keeps the CSDL document and the Connections entity set in fields that
 * parseRawSettings reads later. parseRawSettings patches XML text or unwraps JSON, reads the
 * payload as one Connections entity through a custom data context, and hands it to
 * generateSettingsProperties. That method turns simple properties into AppSettingsProperty objects
 * and policy lists into maps of FeatureVectorPolicy keyed by id, using convertXScriptData for
 * values and convertTypeFromXScript for type names.
 */
package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.xscript.atom.AtomValue;
import com.sap.xscript.csdl.CsdlDocument;
import com.sap.xscript.csdl.CsdlParser;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.ComplexType;
import com.sap.xscript.data.ComplexValue;
import com.sap.xscript.data.ComplexValueList;
import com.sap.xscript.data.DataContext;
import com.sap.xscript.data.DataType;
import com.sap.xscript.data.DataValue;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.EntitySet;
import com.sap.xscript.data.EntityType;
import com.sap.xscript.data.EntityValue;
import com.sap.xscript.data.EntityValueList;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.GlobalDateTime;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.LocalDate;
import com.sap.xscript.data.LocalDateTime;
import com.sap.xscript.data.LocalTime;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.PropertyInfo;
import com.sap.xscript.data.PropertyInfoList;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StringValue;
import com.sap.xscript.data.UnsignedByte;
import com.sap.xscript.json.JsonArray;
import com.sap.xscript.json.JsonObject;
import com.sap.xscript.json.JsonReader;
import com.sap.xscript.json.JsonValue;
import com.sap.xscript.xml.XmlDocument;
import com.sap.xscript.xml.XmlElement;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Helper class that parses raw data material acquired from appsettings request
 * 
 */
class AppSettingsParser {

	/**
	 * Optional. When set, it supplies the base URL written into ProxyApplicationEndpoint, and the
	 * logger that writeLog uses when supportability is on.
	 */
	private SMPChannel smpChannel;

	/**
	 * Leaves smpChannel null, so the proxy endpoint value is kept exactly as received.
	 */
	protected AppSettingsParser() {
	}

	protected AppSettingsParser(SMPChannel smpChannel)
	{
		this.smpChannel = smpChannel;
	}
	
	
	/**
	 * Data context given to the Atom and JSON readers so they resolve type and entity set names
	 * against the CSDL document. setCsdl must be called before any lookup runs, because every
	 * getter reads getCsdl() without a null check.
	 */
	class AppSettingsDefaultDataContext extends DataContext {

		private CsdlDocument csdl;

		public AppSettingsDefaultDataContext() {
		}

		public CsdlDocument getCsdl() {
			return csdl;
		}

		public void setCsdl(CsdlDocument value) {
			csdl = value;
		}

		/**
		 * Marker set by parseRawSettings: 1 for XML, 2 for JSON. It stays 0 until set.
		 */
		private int format = 0;

		public int getFormat() {
			return format;
		}

		public void setFormat(int value) {
			format = value;
		}

		@Override
		public Object getDocument(DataType dataType, String location) {
			// No external documents are resolved; every location yields null.
			return null;
		}

		@Override
		public ComplexType getComplexType(String name) {

			// add hack here for Collection stuff

			String strToCheck = "Collection(";

			// Example: for "Collection(applications.FeatureVectorPolicy)" the text between the
			// prefix and the first ')' after it is cut out. The element type
			// applications.FeatureVectorPolicy is then looked up instead of the collection
			// wrapper.
			if (name.startsWith(strToCheck)) {
				// get the name of complex type
				int closeBracket = name.indexOf(")",
						strToCheck.length());
				String complexTypeName = name.substring(strToCheck.length(),
						closeBracket);
				return getCsdl().getComplexType(complexTypeName);
			}

			return getCsdl().getComplexType(name);
		}

		@Override
		public EntityType getEntityType(String name) {

			return getCsdl().getEntityType(name);
		}

		@Override
		public EntitySet getEntitySet(String name) {
			return getCsdl().getEntitySet(name);

		}

	}

	/**
	 * Both fields are set by parseCsdlDocument and read by parseRawSettings; they are null until
	 * that first call.
	 */
	private CsdlDocument csdlDocument;
	private EntitySet connectionsES;

	/**
	 * Each INCORRECT/CORRECT pair is applied with String.replaceAll, so the first string of each
	 * pair is read as a regular expression, not as literal text.
	 */
	private static final String INCORRECT_FEATUREVECTOR_POLICY_META = "<Property Name=\"FeatureVectorPolicy\" Type=\"applications.FeatureVectorPolicy\" Nullable=\"true\" CollectionKind=\"Collection\"></Property>";
	private static final String CORRECT_FEATUREVECTOR_POLICY_META = "<Property Name=\"FeatureVectorPolicy\" Type=\"Collection(applications.FeatureVectorPolicy)\" Nullable=\"true\"></Property>";

	private static final String INCORRECT_TYPE_DEF = "m:type=\"Bag";
	private static final String CORRECT_TYPE_DEF = "m:type=\"Collection";

	private static final String INCORRECT_ELEMENT_TAG = "<d:element";
	/**
	 * Every opening <d:element tag gets this collection type attribute, whatever element it
	 * belongs to.
	 */
	private static final String CORRECT_ELEMENT_TAG = "<d:element m:type=\"Collection(applications.FeatureVectorPolicy)\"";

	protected void parseCsdlDocument(String rawMetadata) {
		CsdlParser parser = new CsdlParser();

		// in appsetting metadata there is an error as in this service
		// FeatureVectorPolicy is a complex type inside Connections entity there
		// is a property with name FeatureVectorPolicy whose type is strange. It
		// is supposed to be "Collection(applications.FeatureVectorPolicy)" but
		// it
		// says "applications.FeatureVectorPolicy" with "collectionkind"
		// attribute.
		// In order to be able to parse metadata we need to replace
		// "application.FeatureVectorPolicy" with
		// "Collection(applications.FeatureVectorPolicy)"
		rawMetadata = rawMetadata.replaceAll(
				INCORRECT_FEATUREVECTOR_POLICY_META,
				CORRECT_FEATUREVECTOR_POLICY_META);
		CsdlDocument document = parser.parse(rawMetadata, "");
		// A new parse replaces the document and entity set kept from any earlier call.
		csdlDocument = document;
		// get entitiySet Connections
		connectionsES = csdlDocument.getEntitySets().get("Connections");
	}

	protected HashMap<String, Object> parseRawSettings(String rawSettings,
			AppSettings.SETTINGS_INPUT_FORMAT settingsFormat) throws LogonCoreException {
		EntityValue entityValue = null;

		// Bag type names in the XML payload are rewritten to Collection so that the context's
		// "Collection(" handling in getComplexType can resolve them.
		if (settingsFormat == AppSettings.SETTINGS_INPUT_FORMAT.XML_FORMAT) {
			// replace m:type="Bag with m:type="Collection
			rawSettings = rawSettings.replaceAll(INCORRECT_TYPE_DEF,
					CORRECT_TYPE_DEF);

			rawSettings = rawSettings.replaceAll(INCORRECT_ELEMENT_TAG,
					CORRECT_ELEMENT_TAG);

			XmlDocument document = XmlDocument.parse(rawSettings);
			XmlElement rootElement = document.getRootElement();
			AppSettingsDefaultDataContext dataContext = new AppSettingsDefaultDataContext();
			dataContext.setCsdl(csdlDocument);
			// XML format
			dataContext.setFormat(1);
			// The context takes its version code from the parsed metadata.
			dataContext.setVersionCode(csdlDocument.getVersionCode());

			entityValue = AtomValue.getEntity(rootElement,
					connectionsES.getEntityType(),
					dataContext.forEntity(connectionsES));

		} else {
			// JSON
			JsonObject jsonDocument = (JsonObject) JsonReader.read(rawSettings);
			// Three JSON shapes are accepted. A top-level "value" can be an array, of which only
			// the first element is read, or a single object. Otherwise a "d" wrapper is used, and
			// if that is absent too, the root object itself is read as the entity.
			Object res = jsonDocument.get("value");
			JsonObject jsonResponse = null;

			if (res == null) {
				jsonResponse = (JsonObject) jsonDocument.get("d");
				if (jsonResponse == null) {
					jsonResponse = jsonDocument;
				} else {
					// replace the FeatureVectorPolicy object with its "results" array

					JsonObject featurevectorObject = jsonResponse
							.getObject("FeatureVectorPolicy");

					// In the "d" shape the policy list sits in a "results" array inside an object.
					// The property is replaced by that array so the reader sees a plain
					// collection.
					if (featurevectorObject != null) {

						JsonArray resultObject = featurevectorObject
								.getArray("results");

						jsonResponse.setArray("FeatureVectorPolicy",
								resultObject);
					}

				}

			} else {

				if (res instanceof JsonArray) {

					JsonArray jsonArray = ((JsonArray) res);
					jsonResponse = (JsonObject) jsonArray.get(0);
				} else {
					jsonResponse = (JsonObject) res;
				}
			}

			AppSettingsDefaultDataContext dataContext = new AppSettingsDefaultDataContext();
			dataContext.setCsdl(csdlDocument);
			// JSON format
			dataContext.setFormat(2);
			dataContext.setVersionCode(csdlDocument.getVersionCode());

			entityValue = JsonValue.getEntity(jsonResponse,
					connectionsES.getEntityType(),
					dataContext.forEntity(connectionsES));
		}

		return generateSettingsProperties(entityValue);
	}

	/**
	 * Builds one FeatureVectorPolicy from either an EntityValue (navigation form) or a
	 * ComplexValue (complex-list form). Each property is converted, and a null value becomes "".
	 * Names are matched to the known policy fields without regard to case. Unmatched properties
	 * keep their converted, unstringified value in AppSettingsReadOnlyProperty entries keyed by
	 * property name.
	 */
	private FeatureVectorPolicy createPolicyItem(Object entityValue,
			PropertyInfoList propInfoList) throws LogonCoreException {

		FeatureVectorPolicy retValue = new FeatureVectorPolicy();
		HashMap<String, AppSettingsReadOnlyProperty> additionalProperties = new HashMap<String, AppSettingsReadOnlyProperty>();

		for (int i = 0; i < propInfoList.length(); i++) {
			PropertyInfo propInfo = propInfoList.get(i);

			DataValue dataValue = null;
			if (entityValue instanceof EntityValue) {
				dataValue = ((EntityValue) entityValue).getValue(propInfo);

			} else {
				dataValue = ((ComplexValue) entityValue).getValue(propInfo);

			}

			Object value = convertXScriptData(dataValue);
			String valueToSet = value != null ? value.toString() : "";

			if (propInfo.getName().equalsIgnoreCase("Id")) {
				retValue.setId(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase(
					"Name")) {
				retValue.setName(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase(
					"PluginName")) {
				retValue.setPluginName(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase(
					"Description")) {
				retValue.setDescription(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase(
					"JSModule")) {
				retValue.setJsModule(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase(
					"DisplayName")) {
				retValue.setDisplayName(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase(
					"WhiteList")) {
				retValue.setWhitelist(valueToSet);
			} else if (propInfo.getName().equalsIgnoreCase(
					"Version")) {
				retValue.setVersion(valueToSet);
			} else {
				// any other property becomes a read-only additional property
				AppSettingsReadOnlyProperty rop = new AppSettingsReadOnlyProperty(
						value);

				rop.setName(propInfo.getName());
				rop.setNullable(propInfo.isNullable());
				rop.setReadOnly(propInfo.getReadOnly());
				rop.setTypeName(convertTypeFromXScript(propInfo.getType()));
				// put the additional property to this policy
				additionalProperties.put(propInfo.getName(), rop);
			}
		}

		// set the additional properties
		retValue.setAdditionalProperties(additionalProperties);

		return retValue;
	}

	/**
	 * Walks every property of the entity type and takes one of three branches. Navigation
	 * properties, and a complex list named FeatureVectorPolicy, each give a map of policies keyed
	 * by id. Other complex lists are only logged and left out. All remaining properties become
	 * AppSettingsProperty entries. The result is keyed by property name, so policy maps and
	 * property objects share one map of Object values.
	 */
	private HashMap<String, Object> generateSettingsProperties(EntityValue ev)
			throws LogonCoreException {

		HashMap<String, Object> retValue = new HashMap<String, Object>();
		PropertyInfoList propInfoList = ev.getEntityType()
				.getPropertyList();

		for (int j = 0; j < propInfoList.length(); j++) {

			PropertyInfo propInfo = propInfoList.get(j);
			if (propInfo.isNavigation()) {
				// schematically valid one
				HashMap<String, FeatureVectorPolicy> policies = new HashMap<String, FeatureVectorPolicy>();
				DataValue navigationValue = ev.getValue(propInfo);
				// A null navigation value adds no entry for this property to the result.
				if (navigationValue != null) {
					EntityValueList evlist = (EntityValueList) navigationValue;
					for (int k = 0; k < evlist.length(); k++) {
						EntityValue evItem = evlist.get(k);
						FeatureVectorPolicy policyItem = createPolicyItem(
								evItem, evItem.getEntityType()
										.getStructuralProperties());
						if (policyItem != null) {
							// Policies with the same id overwrite one another, and the later one
							// in the list is kept.
							policies.put(policyItem.getId(), policyItem);
						}
					}

					retValue.put(propInfo.getName(), policies);
				}
			} else if (propInfo.getDataType().isComplexList()) {

				if (propInfo.getName().equalsIgnoreCase(
						"FeatureVectorPolicy")) {
					// policies
					HashMap<String, FeatureVectorPolicy> policies = new HashMap<String, FeatureVectorPolicy>();
					ComplexValueList cvl = ev.getComplexList(propInfo);
					for (int q = 0; q < cvl.length(); q++) {
						ComplexValue cv = cvl.get(q);
						FeatureVectorPolicy policyItem = createPolicyItem(cv,
								cv.getComplexType()
										.getStructuralProperties());
						if (policyItem != null) {
							policies.put(policyItem.getId(), policyItem);
						}
					}

					retValue.put(propInfo.getName(), policies);
				} else {
					writeLog(
							"other complex type found "+propInfo.getName());
				}

			} else {
				DataValue value = ev.getValue(propInfo);
				Object javaValue = convertXScriptData(value);
				AppSettingsProperty appSettingsProperty = new AppSettingsProperty(
						javaValue);
				appSettingsProperty.setName(propInfo.getName());
				appSettingsProperty.setNullable(propInfo.isNullable());
				appSettingsProperty.setReadOnly(propInfo.getReadOnly());
				appSettingsProperty.setTypeName(convertTypeFromXScript(propInfo.getType()));
				
				// substitute proxy endpoint with the SMP base URL
				if (smpChannel != null) {
					// The received endpoint is replaced by the generated base URL only when a
					// channel is present. The name match here is case-sensitive, unlike the policy
					// field matching.
					if (propInfo.getName().equals("ProxyApplicationEndpoint")) {
						appSettingsProperty.setValue(smpChannel.generateSMPBaseURL());
					}
				}
				
				retValue.put(propInfo.getName(), appSettingsProperty);

			}
		}

		return retValue;
	}

	/**
	 * Maps xscript type codes 1 to 3 and 5 to 8 to Edm names; for example, code 7 gives
	 * "Edm.Int32". Every other code, including 4, is reported as "Edm.Complex". A runtime error
	 * while reading the code is logged and rethrown as LogonCoreException tagged with LOG_TAG.
	 */
	private String convertTypeFromXScript(DataType xstype)
			throws LogonCoreException {
		try {
			switch (xstype.getCode()) {
			case 1:
				return "Edm.String";
			case 2:
				return "Edm.Binary";

			case 3:
				return "Edm.Boolean";

			case 5:
				return "Edm.Byte";

			case 6:
				return "Edm.Int16";

			case 7:
				return "Edm.Int32";

			case 8:
				return "Edm.Int64";

			default:
				return "Edm.Complex";
			}
		} catch (RuntimeException e) {
			writeLog("unknown data type found: "+ xstype.getName());
			throw new LogonCoreException(LOG_TAG, "unknown data type found: "
					+ xstype.getName(), e);
		}
	}

	/**
	 * Unwraps an xscript value into a plain Java object by its type code. Codes 1 to 13 return the
	 * wrapped value, codes 22 to 25 build a Calendar, the four listed codes fall through to null,
	 * and any other code throws. A null input returns null, and a runtime error such as a failed
	 * cast is wrapped in LogonCoreException.
	 */
	private Object convertXScriptData(
			DataValue dataValue)
			throws LogonCoreException {
		try {
			if (dataValue == null)
				return null;
			switch (dataValue.getDataType().getCode()) {
			case 1:
				return ((StringValue) dataValue).getValue();
			case 2:
				return ((BinaryValue) dataValue).getValue();

			case 3:
				return ((BooleanValue) dataValue).getValue();

			case 4:
				return ((CharValue) dataValue).getValue();
			case 5:
				return ((ByteValue) dataValue).getValue();

			case 6:
				return ((ShortValue) dataValue).getValue();

			case 7:
				return ((IntValue) dataValue).getValue();

			case 8:
				return ((LongValue) dataValue).getValue();

			case 9:
				return ((IntegerValue) dataValue).getValue();

			case 10:
				return ((DecimalValue) dataValue).getValue();
			case 11:
				return ((FloatValue) dataValue).getValue();
			case 12:
				return ((DoubleValue) dataValue).getValue();
			case 13:
				return ((UnsignedByte) dataValue).getValue();
				// time manipulation

			case 22: {
				LocalDate date = (LocalDate) dataValue;
				Calendar cal = Calendar.getInstance();
				// clear() drops the current time that getInstance fills in, so any field not set
				// below keeps its default instead of the current value.
				cal.clear();
				cal.set(Calendar.YEAR, date.getYear());
				// Calendar months start at 0, so month 3 from the value is stored as 2.
				cal.set(Calendar.MONTH, date.getMonth() - 1);
				cal.set(Calendar.DATE, date.getDay());

				return cal;
			}

			case 23: {
				LocalTime date = (LocalTime) dataValue;
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(Calendar.HOUR_OF_DAY, date.getHour());
				cal.set(Calendar.MINUTE, date.getMinute());
				cal.set(Calendar.SECOND, date.getSecond());
				// Nanoseconds are cut down to milliseconds by integer division: 123456789 ns gives
				// 123 ms, and the remainder is dropped.
				cal.set(Calendar.MILLISECOND, date.getNano() / 1000000);

				return cal;
			}

			case 24: {
				LocalDateTime date = (LocalDateTime) dataValue;

				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(Calendar.YEAR, date.getYear());
				cal.set(Calendar.MONTH, date.getMonth() - 1);
				cal.set(Calendar.DATE, date.getDay());
				cal.set(Calendar.DAY_OF_WEEK, date.getDayOfWeek());
				cal.set(Calendar.DAY_OF_YEAR, date.getDayOfYear());
				cal.set(Calendar.HOUR, date.getHour());
				cal.set(Calendar.MINUTE, date.getMinute());
				cal.set(Calendar.SECOND, date.getSecond());
				cal.set(Calendar.MILLISECOND, date.getNano() / 1000000);

				return cal;
			}

			case 25: {
				GlobalDateTime date = (GlobalDateTime) dataValue;
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(Calendar.YEAR, date.getYear());
				// Same field mapping as the local date-time case; no zone or offset from the value
				// is copied into the Calendar.
				cal.set(Calendar.MONTH, date.getMonth() - 1);
				cal.set(Calendar.DATE, date.getDay());
				cal.set(Calendar.DAY_OF_WEEK, date.getDayOfWeek());
				cal.set(Calendar.DAY_OF_YEAR, date.getDayOfYear());
				cal.set(Calendar.HOUR, date.getHour());
				cal.set(Calendar.MINUTE, date.getMinute());
				cal.set(Calendar.SECOND, date.getSecond());
				cal.set(Calendar.MILLISECOND, date.getNano() / 1000000);

				return cal;
			}
			// types without a settings value
			case 51:
			case 52:
			case 74:
			case 75:
			// These codes give null, the same result as a null input.
			break;
			default: {
				writeLog("Unrecognized data type: "+ dataValue.getDataType().getName());
				throw new LogonCoreException("Unrecognized data type", "type is: "+ dataValue.getDataType().getName());
			}
			}
		} catch (RuntimeException exceptione) {
			writeLog("Exception occured during parsing appsettings: "+exceptione.getMessage());
			throw new LogonCoreException("Exception occured during parsing appsettings", exceptione.getMessage(), exceptione );
		  
		}
		return null;
	}

	/**
	 * Also passed as the first argument of the LogonCoreException thrown in
	 * convertTypeFromXScript.
	 */
	private static final String LOG_TAG = "AppSettingsParser";

	
	/**
	 * Sends errors to MAFLogger unless supportability is on; in that mode it uses the channel's
	 * logger, so a non-null smpChannel is required.
	 */
	private void writeLog(String msg)
	{
	  if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
	  {
	    MAFLogger.e(LOG_TAG,msg);
	  } else
	  {
	    smpChannel.smpLogger.logError(msg);
	  }
	}
	
}
