package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.location.Address;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * Holds an input view and an output view built with the same title and flavor. Only one is visible
 * at a time, chosen by editable.
 */
public class MAFAddressView extends LinearLayout {

	private MAFAddressInputView aiView;
	private MAFAddressOutputView aoView;
	private boolean editable = true;
	
	/**
	 * Creates an Address Input/Output View component. Initializes input and output
	 * fields according to the default ISO country-code of target country.
	 * All visual attributes are defaulted to MAF palette as declared in MAFColorPalette class.
	 * Uses default separator with bold text.
	 * @param ctx
	 * @param title (to be shown as section separator title)
	 * @param editable
	 * @see com.sap.maf.uicontrols.MAFColorPalette
	 */
	public MAFAddressView(Context ctx, String title, boolean editable) {
		this(ctx, title, editable, "");
	}
	
	
	/**
	 * Creates an Address Input/Output View component. Initializes input and output
	 * fields according to the default ISO country-code of target country.
	 * All visual attributes are defaulted to attribute class palette as declared in MAFColorPalette class,
	 * according to given flavor.
	 * Uses default separator with bold text.
	 * @param ctx
	 * @param title (to be shown as section separator title)
	 * @param editable
	 * @param flavor
	 * @see com.sap.maf.uicontrols.MAFColorPalette
	 */
	public MAFAddressView(Context ctx, String title, boolean editable, String flavor) {
		super(ctx);
		this.editable = editable;
		
		// The device country selects the initial input layout.
		String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);

		aiView = new MAFAddressInputView(ctx, title, country, flavor);
		aoView = new MAFAddressOutputView(ctx, title, flavor);
		
		addView(aiView);
		addView(aoView);
		
		// The hidden view is GONE, so it takes no space in the layout.
		if (editable) {
			aiView.setVisibility(View.VISIBLE);
    		aoView.setVisibility(View.GONE);
    	} else {
    		aoView.setVisibility(View.VISIBLE);
    		aiView.setVisibility(View.GONE);
    	}
		
  	}
	
	/**
	 * Works with XML layout
	 * @param ctx
	 * @param attrs
	 */
  	public MAFAddressView(Context ctx, AttributeSet attrs) {
		// editable keeps its field default of true, so the XML form always starts in input mode.
		super(ctx, attrs);
		aiView = new MAFAddressInputView(ctx, attrs);
		aoView = new MAFAddressOutputView(ctx, attrs);
		
		addView(aiView);
    	addView(aoView);
    	aiView.setVisibility(View.VISIBLE);
    	aoView.setVisibility(View.GONE);
	}
  	
  	/**
  	 * Returns an Address instance according to the user's choice
  	 * @return an Address instance according to the user's choice
  	 */
  	public Address getAddress() {
  		
  		// Always read from the input view. In read-only mode the output view's stored address
  		// replaces it.
  		Address address = aiView.getAddress();
  		if (!editable)
  			address = aoView.getAddress();
  		
  		return address;
  	}
  	
  	/**
  	 * Sets input fields to the proper values (according to country code in current address)
  	 * @param address
  	 */
  	public void setAddress(Address address) {
  		// Both views get the address so that switching mode later shows the same data.
  		aiView.setAddress(address);
  		aoView.setAddress(address);
  		if (editable)
  			aiView.invalidate();
  		else 
  			aoView.invalidate();
  	}
  	
  	/**
  	 * 
  	 * @return whether View is in editable mode or not
  	 */
  	public boolean isEditable() {
  		return this.editable;
  	}
  	
  	/**
  	 * Sets View to the requested mode according to parameter.
  	 * Uses the existing address to populate the target mode.
  	 * @param editable
  	 */
  	public void setEditable(boolean editable) {
		boolean wasEditable = this.editable;
		this.editable = editable;
		
		// The address is copied from the view being hidden to the one being shown before
		// visibility swaps. Entering input mode rebuilds the form for that address's country.
		if (editable) {
			if (!wasEditable && aoView.getAddress() != null) {
				Address address = aoView.getAddress();
				aiView.setAddress(address);
			}
			aiView.setVisibility(View.VISIBLE);
			aoView.setVisibility(View.GONE);
		} else {
			Address address = aiView.getAddress();
			aoView.setAddress(address);
			aoView.setVisibility(View.VISIBLE);
			aiView.setVisibility(View.GONE);
		}
	}
	
  	/**
  	 * Resets the Input View fields to the current device's default country address fields.
  	 */
  	public void reset() {
  		// The input view returns to the device country layout. The output view clears its text but
  		// keeps its address.
  		aiView.reset();
  		aoView.reset();
  	}
}
