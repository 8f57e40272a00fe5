/*
 * Computes the grid of whole weeks that covers one month: the first and last dates shown, the
 * number of week rows, the week-of-year number for each row and the dates of the first row. All of
 * it is done once in the constructor with the default locale's first day of the week, and the
 * getters only read the stored results.
 */
package com.sap.maf.uicontrols.calendar.monthview;

import java.util.Calendar;
import java.util.Date;

class MonthLayout  {
	
	private Calendar	cal = Calendar.getInstance();
	private int			year;
	private int			month;
	
	private Date		firstDay;
	private Date		lastDay;
	
	private Date		firstDayOfMonth;
	private Date		lastDayOfMonth;
	
	private int			firstDayInYear;
	private int			lastDayInYear;
	
	private int			numberOfWeeks;
	
	private int[]		weekNumbers;
	
	private Date[]		dayLabels;
	
	/**
	 * month uses Calendar.MONTH numbering, where January is 0.
	 */
	public MonthLayout(int year, int month) {
		this.year = year;
		this.month = month;
		
		cal = Calendar.getInstance();
		cal.set(Calendar.YEAR,year);
		cal.set(Calendar.MONTH,month);
		
		doLayout();
	}
	
	private void doLayout(){
		
		int  firstDayOfWeek = cal.getFirstDayOfWeek();
		
		// The week ends on the day before the first day of the week.
		int	lastDayOfWeek   = (firstDayOfWeek == Calendar.SUNDAY) ? Calendar.SATURDAY : firstDayOfWeek - 1;
		if(firstDayOfWeek == Calendar.MONDAY){
			lastDayOfWeek = Calendar.SUNDAY;
		}
		
		// Times are pinned to 05:00 so that later 24-hour and 168-hour steps stay on the intended
		// calendar day even across a one-hour daylight-saving shift.
		cal.set(Calendar.DAY_OF_MONTH,1);
		cal.set(Calendar.HOUR_OF_DAY,5);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.MILLISECOND,0);
		cal.set(Calendar.SECOND,0);
		
		this.firstDayOfMonth = cal.getTime();
		
		// walk back to the first day of the week containing the 1st
		while(cal.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek){
			cal.add(Calendar.DAY_OF_YEAR,-1);
		}
		
		firstDay = cal.getTime();
		firstDayInYear = cal.get(Calendar.DAY_OF_YEAR);
		
		// The walk back may have moved into the previous month or year, so the calendar is set
		// back to the 1st of the requested month before the last day is found.
		cal.set(Calendar.YEAR,year);
		cal.set(Calendar.MONTH,month);
		cal.set(Calendar.DAY_OF_MONTH,1);
		cal.set(Calendar.HOUR_OF_DAY,5);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND,0);
		
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, days);
		this.lastDayOfMonth = cal.getTime();
		
		// Extends forward from the month's last day to the end of its week.
		while(cal.get(Calendar.DAY_OF_WEEK) != lastDayOfWeek){
			
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		
		lastDay = cal.getTime();
		lastDayInYear = cal.get(Calendar.DAY_OF_YEAR);
		
		dayLabels = new Date[7];
		
		int nDays = 1;
		cal.setTime(firstDay);
		
		// nDays ends at the inclusive day count. For a Sunday-to-Saturday grid of 35 days, the
		// loop runs 34 times for the dates before lastDay, so nDays = 35; the first seven dates
		// fill dayLabels.
		while(cal.getTime().before(lastDay)){
			if(nDays <= 7){
				dayLabels[nDays - 1] = cal.getTime();
			}
			nDays++;
			cal.add(Calendar.HOUR_OF_DAY,24);
		}
		
		numberOfWeeks = (int) Math.round((double) nDays / 7.0);
		
		weekNumbers = new int[numberOfWeeks];
		cal.setTime(firstDay);
		// Each row's number is the WEEK_OF_YEAR of its first date, stepping 168 hours (seven days)
		// per row.
		for(int i=0;i < numberOfWeeks;i++){
			weekNumbers[i] = cal.get(Calendar.WEEK_OF_YEAR);
			cal.add(Calendar.HOUR_OF_DAY,168);
		}
	}
	
	
	public Date getFirstDay(){
		return firstDay;
	}
	
	public Date getLastDay(){
		return lastDay;
	}
	
	public int getFirstDayInYear(){
		return firstDayInYear;
	}
	
	public int getLastDayInYear(){
		return lastDayInYear;
	}
	
	public int getNumberOfWeeks(){
		return numberOfWeeks;
	}
	
	public int getYear(){
		return year;
	}
	
	public int getMonth(){
		return month;
	}
	
	public int getWeekNumber(int pos){
		return weekNumbers[pos];
	}
	
	public Date[] getDayLabels(){
		// Returns a copy of the array so callers cannot replace the stored dates.
		return dayLabels.clone();
	}
	
	public Date getFirstDayOfMonth(){
		return firstDayOfMonth;
	}
	
	public Date getLastDayOfMonth(){
		return lastDayOfMonth;
	}
}
