/*
 * Supplies month view tiles for a day, either a plain tile or a tablet tile, each looked up by
 * MAFDayInfo or by Date.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import com.sap.maf.uicontrols.calendar.model.MAFDayInfo;

import java.util.Date;

public interface IMAFCalendarMonthViewProvider {
	MAFCalendarMonthViewTile getMonthTileView(MAFDayInfo  day);
	MAFCalendarMonthViewTile getMonthTileView(Date date);
	
	MAFCalendarMonthViewTabletTile getMonthTabletTileView(MAFDayInfo  day);
	MAFCalendarMonthViewTabletTile getMonthTabletTileView(Date date);
	}
