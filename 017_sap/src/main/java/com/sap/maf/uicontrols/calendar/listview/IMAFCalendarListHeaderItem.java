/*
 * Header row contract: takes a day, a hidden flag and a listener, and inherits the more-icon click
 * callback.
 */
package com.sap.maf.uicontrols.calendar.listview;

import java.util.Date;

public interface IMAFCalendarListHeaderItem extends IMAFMoreIconListener{

	public void setDay(Date day);
	
	public void setHidden(boolean hidden);
	
	public boolean isHidden();
	
	public void setListener(IMAFCalendarListHeaderItemListener listener);
}
