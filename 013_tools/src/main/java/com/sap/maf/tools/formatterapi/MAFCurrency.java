package com.sap.maf.tools.formatterapi;

import java.util.Currency;
import java.util.Locale;

public class MAFCurrency {
	//represents the currency 

	//fields for currency
	private String amount;  //currency amount
	private Currency curr;  //currency
	private Locale loc;  //locale
	
	// constructor for currency : Amount Currency pair 

	public MAFCurrency(String am, Currency cur) {
		amount = am;
		curr = cur;
		loc = Locale.getDefault();
	}

	public MAFCurrency(String am, Currency cur, Locale lc) {
		amount = am;
		curr = cur;
		loc = lc;
	}

	public MAFCurrency(String input) {
		//the whole input is taken as the amount, the currency comes from the default locale
		amount = input;
		loc = Locale.getDefault();
		// Currency.getInstance throws IllegalArgumentException when the default locale has no
		// supported country, such as a language-only locale.
		curr = Currency.getInstance(loc);
	}

	//member APIs for currency class
	
	public Currency getCurr() {
		return curr;
	}
	public void setCurr(Currency curr) {
		this.curr = curr;
	}
	public Locale getLoc() {
		return loc;
	}
	public void setLoc(Locale loc) {
		this.loc = loc;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public boolean checkVars()
	{
		// The amount is not checked, so a null amount still returns true.
		if (loc == null || curr == null)
		{
			return false;
		}
		else
			return true;

	}
	
	
}
