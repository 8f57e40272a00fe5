/*
 * Stores a calendar's name, ID and fill color, and derives a darker, more saturated border color
 * from the fill once, at construction.
 */
package com.sap.maf.uicontrols.calendar.model;

import android.graphics.Color;

public class DefaultMAFCalendar implements IMAFCalendar {
	protected int color;
	protected int borderColor;
	protected String name;
	protected String ID;
	
	public DefaultMAFCalendar(String name, String ID, int color){
		this.name = name;
		this.ID = ID;
		this.color = color;
		
		// In HSV, value drops by a tenth and saturation moves a fifth of the way toward 1, so
		// saturation 0.5 and value 0.8 become 0.6 and 0.72.
		float[] bordColor_hsv = new float[3];
		Color.colorToHSV(color, bordColor_hsv);
		bordColor_hsv[2] *= 0.9f;
		bordColor_hsv[1] += (1.0f - bordColor_hsv[1]) * 1/5;
		borderColor = Color.HSVToColor(bordColor_hsv);
	}
	
	@Override
	public int getColor() {
		return this.color;
	}

	@Override
	public int getBorderColor() {
		return this.borderColor;
	}

	@Override
	public String getName() {	
		return this.name;
	}

	@Override
	public String getID() {
		return this.ID;
	}
}
