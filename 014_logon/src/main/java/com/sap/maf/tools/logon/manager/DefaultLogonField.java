/*
 * Holds one logon form field: its id, its value, its limits (required, a maximum length, an
 * optional regular expression) and the outcome of its last check. The value is kept as a String,
 * or as an Integer when the type is NUMBER_DECIMAL. The getters convert it to whatever form the
 * caller asks for. validateField and validateExactMatch write the validation state and a message
 * key into the field, and callers read them back through getValidationState and getMessageName.
 */
package com.sap.maf.tools.logon.manager;

import com.sap.maf.utilities.logger.MAFLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultLogonField implements LogonField {

	private static final String		LOG_TAG				= "DEFAULT_LOGON_FIELD";
	private static final String		EMPTY				= "";
	
	private final 		String						id;
	private 			String						uiArea					= EMPTY;
	private 			boolean						required 				= false;
	private 			ValidationStateEnum			validationState  		= ValidationStateEnum.UNCHECKED;
	private 			String						messageText 			= EMPTY;
	private 			FieldTypeEnum				fieldType				= FieldTypeEnum.TEXT_SINGLELINE;
	// value is a String or, for decimal number fields, an Integer
	private 			Object						value					= EMPTY;
	private 			int							minLength 				= 0;
	private 			int							minCharactertType		= 0;
	private 			Pattern						regExPattern			= null;
	private 			int	 						maxLength				= 512;
	
	/** uses standard max length */
	public DefaultLogonField(final String id )
	{
		// The field is not required and has no pattern, and it keeps the same 512-character limit
		// as the field default.
		this(id,false,null,512);
	}
	
	/** uses general regExp and maxLength */
	public DefaultLogonField(final String id, boolean required, String validatorRegExp, int maxLength) {
		this(id, required,validatorRegExp,maxLength,FieldTypeEnum.TEXT_SINGLELINE);
	}
	
	/** uses general regExp, maxLength and field type */
	public DefaultLogonField(final String id, boolean required, String validatorRegExp, int maxLength, FieldTypeEnum fieldType) {
		this.id = id;
		this.required = required;
		// A required field reports a minimum length of 1 through getMinLength, but validateField
		// itself only checks that the value is not empty.
		if(required)
		{
			minLength = 1;
		}
		// A null expression means any text passes the pattern step; an invalid expression throws
		// PatternSyntaxException here, at construction time.
		if (validatorRegExp != null) {
			regExPattern = Pattern.compile(validatorRegExp);
		}
		this.maxLength = maxLength;
		this.fieldType = fieldType;
	}	
	
	@Override
	public String getId() { return id; }
	
	@Override
	public String getUIArea() { return uiArea; }

	@Override
	public ValidationStateEnum getValidationState() { return validationState; }
	
	public void setValidationState(ValidationStateEnum validationState) { this.validationState = validationState; }

	@Override
	public String getMessageName() { return messageText; }
	
	public void setMessageName(String messageText) { this.messageText = messageText; }

	@Override 
	public int getIntValue() { 
		int returnValue = 0;
		// Integer values are returned directly and strings are parsed, so "42" gives 42, while
		// "abc" or a null value logs a warning and yields 0.
		if(getValue() instanceof Integer){
			returnValue = (Integer)getValue();
		}else{
			try{
				returnValue = Integer.parseInt(getStrValue());
			}catch(NumberFormatException e){
				MAFLogger.w(LOG_TAG, "Failed to parse string value '"+getStrValue()+"'as Integer for field "+id);
			}
		}
		return returnValue; 
	}
	
	@Override 
	public String getStrValue() { 
		String returnValue = "";
		if(getValue() instanceof Integer){
			returnValue = Integer.toString((Integer)getValue());
		}else{
			returnValue = (String)getValue();
		}
		return returnValue; 
	}
	
	private Object getValue(){
		return value;
	}
	
	@Override 
	public void setValue(String value) {
		// Decimal fields store the parsed Integer, so "042" is read back as "42". Text that is not
		// an integer, including an empty string, throws NumberFormatException to the caller and
		// leaves the old value in place.
		if(getType().equals(FieldTypeEnum.NUMBER_DECIMAL))
		{
			int intValue =Integer.parseInt(value);
			this.value = intValue;
		}else{
			this.value = value;
		}
		}

	@Override
	public int getMinLength() { return minLength; }
		
	@Override
	public int getMinCharacterType() { return minCharactertType; }

	@Override
	public boolean isRequired() { return this.required; }

	@Override
	public FieldTypeEnum getType() { return fieldType; }

	/**
	 * Returns true when the field has errors. The checks run in order: empty while required,
	 * longer than maxLength, then the pattern, and the first two return at once. For example,
	 * maxLength 4 and "abcde" gives INVALID with the too-long message key. An empty optional field
	 * skips the pattern and becomes VALID.
	 */
	@Override
	public boolean validateField() { 
		
	boolean hasErrors = false;
	String fieldValue = getStrValue();

	if ( isRequired() &&
		(fieldValue==null || fieldValue.length() == 0))
	{
		hasErrors = true;
		setValidationState(ValidationStateEnum.INVALID);
    	setMessageName("login_api_error_msg_field_is_mandatory");
    	return hasErrors;
	}

	if (fieldValue != null &&
		fieldValue.length() > (maxLength))
	{
		hasErrors = true;
		setValidationState(ValidationStateEnum.INVALID);
    	setMessageName("login_api_error_msg_field_is_too_long");
    	return hasErrors;
	}
                
    // matches() needs the whole value to fit the pattern, not just some part of it.
    if(fieldValue != null && fieldValue.length()>0 && regExPattern != null){
	    Matcher matcher = regExPattern.matcher(fieldValue);
	    if(!matcher.matches()){
	    	setMessageName("login_api_error_msg_field_invalid");
	    	setValidationState(ValidationStateEnum.INVALID);
	    	hasErrors = true;
	    }            	
    }
    
    if(!hasErrors){
    	setValidationState(ValidationStateEnum.VALID);
    }

		return hasErrors; 
}

	/**
	 * Returns true on a mismatch. A match leaves the earlier validation state and message
	 * untouched rather than marking the field VALID, and a null compareTo always counts as a
	 * mismatch.
	 */
	@Override
	public boolean validateExactMatch(String compareTo){
		boolean hasErrors = false;

		if ( ! getStrValue().equals(compareTo))
		{
			hasErrors = true;
			setValidationState(ValidationStateEnum.INVALID);
	    	setMessageName("login_api_error_msg_passwords_do_not_match");
		}

		return hasErrors;
	}

	@Override
	public char[] getCharValue() {
		char[] returnValue = null;
		// Decimal fields are first turned back into their digit string, so 42 becomes the
		// characters '4' and '2'.
		if(getValue() instanceof Integer){
			returnValue = Integer.toString((Integer)getValue()).toCharArray();
		}else{
			returnValue = ((String)getValue()).toCharArray();
		}
		return returnValue; 
	}
}
