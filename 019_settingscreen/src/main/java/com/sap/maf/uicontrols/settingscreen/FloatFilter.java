/*
 * Extends the characters DigitsKeyListener allows with an exponent mark; the set is fixed once, at
 * construction.
 */
package com.sap.maf.uicontrols.settingscreen;

import android.text.method.DigitsKeyListener;

/**
 * Input filter of {@link MAFFloatPreference}: digits, optionally a sign and a decimal point, as
 * DigitsKeyListener takes them, and the exponent character 'e' or 'E'.
 */
public class FloatFilter extends DigitsKeyListener {

	private final char[] accepted;

	public FloatFilter(boolean sign, boolean decimal) {
		super(sign, decimal);
		// super is called explicitly because the override would still return the unset field at
		// this point.
		accepted = (new String(super.getAcceptedChars()) + "eE").toCharArray();
	}

	@Override
	protected char[] getAcceptedChars() {
		return accepted;
	}
}
