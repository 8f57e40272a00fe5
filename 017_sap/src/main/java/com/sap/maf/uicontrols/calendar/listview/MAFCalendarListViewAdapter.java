/*
 * Turns the appointments that the data provider returns for [startDate, endDate] into a flat,
 * position-indexed list for a ListView. initList groups appointments by the start of their day and
 * numbers the rows in order: with day headers on, each day gets a header row followed by its
 * appointments, unless the day is collapsed, in which case only the header is listed. getView asks
 * the view provider for each row's view and passes this adapter to header views as their listener.
 * Their onHideDay and onUnhideDay callbacks, like collapseDay, uncollapseDay, refresh and
 * setShowDayHeaders, change state and then rebuild every row index through initList.
 */
package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Main Controller behind the list view where appointments are cycled like contacts
 *
 */
class MAFCalendarListViewAdapter  extends BaseAdapter implements IMAFCalendarListHeaderItemListener {
  /**
   * These are the values getItemViewType returns for header rows and appointment rows.
   */
  private static int HeaderType = 0;
  private static int AppointmentType = 1;
  
  protected List<IMAFAppointment> appointments;
  protected Context context;
  protected IMAFCalendarDataProvider dataProvider;
  protected IMAFCalendarListViewProvider viewProvider;
  /**
   * N is the total row count, headers plus listed appointments, and is recomputed by each
   * initList.
   */
  protected int N;
  protected boolean showDayHeaders = true;
  protected Date startDate;
  protected Date endDate;
  
  /**
   * The key is the day-start time in milliseconds; a TreeMap keeps its keySet in ascending order,
   * so days come out chronologically, while appointments within a day keep the provider's order.
   */
  protected Map<Long,List<IMAFAppointment>> appMap = new TreeMap<Long,List<IMAFAppointment>>();
  protected Map<Integer,View> listViews = new HashMap<Integer,View>();
  /**
   * headers maps a position to its day, and date2header maps a day-start time back to that header
   * position.
   */
  protected Map<Integer,Date> headers = new HashMap<Integer,Date>();
  protected Map<Long,Integer> date2header = new HashMap<Long,Integer>();
  protected Set<Integer> hiddenHeaders = new HashSet<Integer>();
  protected Map<Integer,IMAFAppointment> apps = new HashMap<Integer,IMAFAppointment>();
  
  /**
   * hiddenDays is never cleared by initList, so collapsed days survive refresh and header
   * toggling; Date equality compares milliseconds, so only a day-start Date matches a header's
   * day.
   */
  protected Set<Date> hiddenDays = new HashSet<Date>();

  public MAFCalendarListViewAdapter(Context context, IMAFCalendarDataProvider dataProvider, 
		  IMAFCalendarListViewProvider viewProvider, Date startDate, Date endDate) {
    this.context = context;
    this.dataProvider = dataProvider;
    this.viewProvider = viewProvider;
    this.startDate = startDate;
    this.endDate = endDate;
    
    if(dataProvider != null) {
      appointments = dataProvider.getAppointments(startDate, endDate);
    } else {
      // With no data provider the list is empty, so initList produces N == 0.
      appointments = new ArrayList<IMAFAppointment>();
    }    
    initList();
  }
  
  public void refresh() {
    if(dataProvider != null) {
      appointments = dataProvider.getAppointments(startDate, endDate);
    } else {
      appointments = new ArrayList<IMAFAppointment>();
    }
    initList();
  }
  
  /**
   * Groups the appointments by day and assigns list positions to day headers and appointments
   */
  protected void initList() {
    // Every index map is rebuilt from scratch because positions shift whenever a day is collapsed
    // or the headers are toggled.
    headers.clear();
    apps.clear();
    appMap.clear();
    hiddenHeaders.clear();
    date2header.clear();
    
    for(IMAFAppointment app : appointments) {
      Date day = MAFDateHelper.getDayBoundaryFloor(app.getStartDate());
      long dayTS = day.getTime();
      if(!appMap.containsKey(dayTS)) {
        appMap.put(dayTS, new ArrayList<IMAFAppointment>());
      }
      List<IMAFAppointment> list = appMap.get(dayTS);
      list.add(app);
    }
    
    // Example with headers on: day A has two appointments and day B has one, giving 0 = header A,
    // 1 and 2 = A's appointments, 3 = header B, 4 = B's appointment, and N = 5. If A is collapsed,
    // 0 = header A, 1 = header B, 2 = B's appointment, and N = 3.
    int idx = 0;
    for(Long dayTS : appMap.keySet()) {
      // When headers are off, headers and date2header stay empty, so every row is an appointment
      // and getPositionForDay returns -1.
      if(showDayHeaders) {
        headers.put(idx, new Date(dayTS));
        date2header.put(dayTS, idx);
        if(hiddenDays.contains(new Date(dayTS))) {
          // collapsed day: only the header is listed
          hiddenHeaders.add(idx);
          idx++;
          continue;
        }
        idx++;
      }
      
      for(IMAFAppointment app : appMap.get(dayTS)) {
        apps.put(idx, app);
        idx++;
      }
    }
    N = idx;
    // This makes the ListView query the count and the views again after a rebuild.
    notifyDataSetChanged();
  }
  
  @Override
  public int getViewTypeCount() {
    if(showDayHeaders) {
      return 2;
    }
    return 1;
  } 
 
  @Override
  public int getItemViewType(int position)  {
    if(headers.containsKey(position)) {
      return HeaderType;
    } else { 
      return AppointmentType;
    }
  }
 
  @Override
  public int getCount() {
    return N;
  }

  @Override
  public Object getItem(int position) {
    // The result is a Date for header rows and an IMAFAppointment for appointment rows.
    if(headers.containsKey(position)) {
      return headers.get(position);
    } else {
      return apps.get(position);
    }
  }
  
  @Override
  public boolean areAllItemsEnabled() {
	  if(showDayHeaders){
		  return false;
	  } else {
		  return true;
	  }
  }
  
  @Override
  public boolean isEnabled(int position) {
	  return true;
  }

  @Override
  public long getItemId(int position) {
    // The id is the position itself, so ids change after any collapse or rebuild.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    
    View ret = null;  
    if(type == HeaderType) {
      // A new view is requested on every call, and convertView is not reused.
      ret = (View) viewProvider.getHeaderItem(headers.get(position));
    } else {
      ret = (View) viewProvider.getCellItem(apps.get(position));
    }
    
    if(type == HeaderType) {
      // Header views must implement IMAFCalendarListHeaderItem; registering this adapter routes
      // their hide and unhide clicks back into initList.
      IMAFCalendarListHeaderItem itm = (IMAFCalendarListHeaderItem)ret;
      itm.setDay(headers.get(position));
      itm.setListener(this);
      if(hiddenHeaders.contains(position)) {
          itm.setHidden(true);
      } else {
          itm.setHidden(false);
      }
    } else {
      IMAFCalendarListViewItem itm = (IMAFCalendarListViewItem)ret;
      itm.setAppointment(apps.get(position));
    }
    
    return ret;
  }
  
  /**
   * Collapses rows for a specified day
   * @param day
   */
  public void collapseDay(Date day) {
    // The day should be a day-start Date; any other instant matches no header and changes nothing.
    hiddenDays.add(day);
    initList();
  }
  
  /**
   * Restores/shows rows for a specified day
   * @param day
   */
  public void uncollapseDay(Date day) {
    hiddenDays.remove(day);
    initList();
  }
  
  
  @Override
  public void onHideDay(Date day) {
    hiddenDays.add(day);
    initList();
  }

  @Override
  public void onUnhideDay(Date day) {
    hiddenDays.remove(day);
    initList();
  }
  
  /**
   * Tells if this list is empty
   * @return
   */
  public boolean isEmpty() {
    return N == 0;
  }

  /**
   * Determines if this list view shows day offset headers
   * @return true if shown otherwise false
   */
  public boolean doesShowDayHeaders() {
    return showDayHeaders;
  }


  /**
   * Sets flag if this calendar view shows day headers
   * @param showDayHeaders
   */
  public void setShowDayHeaders(boolean showDayHeaders) {
    this.showDayHeaders = showDayHeaders;
    initList();
  }

  
  /**
   * Returns the header position of the given day, or of the next later day with a header; -1 if none
   */
  public int getPositionForDay(Date d) {
	  // Example: with headers on Monday at position 0 and Wednesday at 3, Tuesday has no key, and
	  // the sorted scan finds Wednesday, which is later, so the result is 3; a day after Wednesday
	  // yields -1.
	  int position = -1;
	  d = MAFDateHelper.getDayBoundaryFloor(d);
	  long lTime = d.getTime();
	  if(!date2header.containsKey(lTime)) {
		  // date2header is a HashMap, so its keys are sorted here before the first later day is
		  // searched for.
		  Set<Long> sortedDates = new TreeSet<Long>(date2header.keySet());
		  for(Long time : sortedDates){
			  if(time > lTime){
				  position = date2header.get(time);
				  break;
			  }
		  }
	  } else {
		  position = date2header.get(lTime);
	  }
	  return position;
  }
}
