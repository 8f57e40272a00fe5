package com.sap.maf.tools.logon.core.reg;

/**
 * Represents a property from app settings that is always read-only
 */
public class AppSettingsReadOnlyProperty extends AppSettingsMetaProperty {

	private static final long serialVersionUID = 7173122856815619516L;
protected Object value;
   AppSettingsReadOnlyProperty(Object value)
   {
	   this.value = value;
   }
   /**
    * Gets the property value
    */
   public Object getValue()
   {
	   return this.value;
   }
   /**
    * Writes XML representation of property value
    */
   String toXML()
   { 
	   // For name "a", type "Edm.String" and value 5, this yields <d:a m:type="Edm.String">5</d:a>
	   // followed by a newline. A null value prints as "null".
	   return "<d:" + this.getName() + " m:type=\"" + this.getTypeName() + "\">" + this.getValue() + "</" + "d:" + this.getName() + ">\n";
   }

}
