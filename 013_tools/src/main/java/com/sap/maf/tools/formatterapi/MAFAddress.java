package com.sap.maf.tools.formatterapi;

import android.location.Address;

import java.util.Locale;

public class MAFAddress {

	//the class which encapsulates fields related to address

	private Address address = new Address(
			Locale.getDefault());                            //the address fields
	private Locale locale; 										  //the locale


	//The address is held as an android.location.Address instance
  
	public MAFAddress(Address adr)
	{
		address = adr;
		locale = Locale.getDefault();
	}

	public MAFAddress(Address adr, Locale loc)
	{
		address = adr;
		locale = loc;
	}
	
	//constructor for MAFAddress, the input is taken as the country name
	public MAFAddress(String input) {
		locale = Locale.getDefault();
		// Only this constructor keeps the field's initial Address, built with the default locale;
		// the other constructors replace it.
		address.setCountryName(input);
	}

	

	//APIs for address class

	public android.location.Address getAddress() {
		return address;
	}

	public void setAddress(android.location.Address address) {
		this.address = address;
	}

	public Locale getLocale() {
		return locale;
	}
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * True only when both locale and address are non-null; constructors and setters accept null.
	 */
	public boolean checkVars()
	{
		if (locale == null || address == null)
		{
			return false;
		}
		else
			return true;

	}

}
