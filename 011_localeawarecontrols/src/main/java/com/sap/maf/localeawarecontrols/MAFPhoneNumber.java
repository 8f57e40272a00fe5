/*
 * A plain holder of three strings for one phone number; nothing is formatted or checked here, and
 * each field stays null until its setter is called.
 */
package com.sap.maf.localeawarecontrols;

/**
 * One phone number of a {@link MAFPhoneNumberInputView}: the number as shown, the number as typed
 * without formatting, and its type.
 */
public class MAFPhoneNumber {

	private String formattedNumber;
	/**
	 * Set and read independently of formattedNumber; this class does not keep the two in step.
	 */
	private String roughNumber;
	private String type;

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public String getRoughNumber() {
		return roughNumber;
	}

	public void setRoughNumber(String roughNumber) {
		this.roughNumber = roughNumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
