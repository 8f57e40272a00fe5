/*
 * Contract for one logon input field: an id, a UI area, a type, a required flag, length and
 * character-type minimums and a validation state, with a value that is set as a string and read as
 * a string, char array or int.
 */
package com.sap.maf.tools.logon.manager;

@SuppressWarnings("all")
public interface LogonField {

	public static enum ValidationStateEnum { VALID, UNCHECKED, INVALID }
	
	public static enum FieldTypeEnum { TEXT_NEWPASSWORD, TEXT_PASSWORD, TEXT_SINGLELINE, TEXT_EMAIL, TEXT_URL, NUMBER_DECIMAL }
	
	public String getId(); 
	
	public String getUIArea();
	
	public boolean isRequired();
	
	public ValidationStateEnum getValidationState();
	
	public String getMessageName();
	
	public FieldTypeEnum getType();
	
	public String getStrValue();
	
	public char[] getCharValue();
	
	public int getIntValue();
	
	public void setValue(String value); 
	
	public int getMinLength();
	
	public int getMinCharacterType();
	
	public boolean validateField();
	
	public boolean validateExactMatch(String value);
			
}
