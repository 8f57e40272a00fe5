package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;
import com.sap.maf.uicontrols.view.MAFListView;

import java.util.Date;

/**
 * A series of appointment summaries in list form sorted by time with day headers to offset the time series.
 * Appointment summaries can be clicked on and the day headers can collapse somewhat like contacts might.
 *
 */
public class MAFCalendarListView extends LinearLayout implements IMAFCalendarListViewProvider {
  private Date startDate, endDate;
  private IMAFCalendarDataProvider dataProvider;
  private IMAFCalendarListViewProvider viewProvider;
  private IMAFCalendarListViewSelectionListener listener;
  private Context context;
  private MAFListView listView;
  private boolean showDayHeaders = true;
 /**
  * The flavor selects colors from the palette for the list, the cells and the headers. A null
  * flavor passed to a constructor keeps "Default".
  */
 private String flavor = "Default";
  private MAFCalendarListViewAdapter adapter;
  
  private static MAFColorPalette cp = MAFColorPalette.getInstance();
  
  /**
   * The default height of a cell (day header or appointment entry)
   */
  public static final float RowCellHeight = 48.0f;
  
  /**
   * Constructor with a data provider.
   * @see IMAFCalendarDataProvider
   * @param context is the context for android controls
   * @param dataProvider is used to source appointment information
   */
  public MAFCalendarListView(Context context, IMAFCalendarDataProvider dataProvider) {
	  this(context,dataProvider,null,null);
  }
  
  /**
   * Constructor with a data provider and a flavor.
   * @see IMAFCalendarDataProvider
   * @param context is the context for android controls
   * @param dataProvider is used to source appointment information
   */
  public MAFCalendarListView(Context context, IMAFCalendarDataProvider dataProvider, String flavor) {
	  this(context,dataProvider,null,flavor);
  }

  /**
   * A constructor with a data provider and a view provider
   * @see IMAFCalendarDataProvider
   * @see IMAFCalendarListViewProvider
   * @param context is the Android context for the UI controls
   * @param dataProvider is used to source appointment information
   * @param viewProvider is used to provide views (day headers and appointment summaries)
   */
  public MAFCalendarListView(Context context, 
      IMAFCalendarDataProvider dataProvider, IMAFCalendarListViewProvider viewProvider, String flavor) {
    super(context);
    this.context = context;
    this.dataProvider = dataProvider;
    this.viewProvider = viewProvider;
    if(flavor != null)
    	this.flavor = flavor;
      
    init();
  }
 
  /**
   * A constructor for use in XML layout resources. The calendar might be empty in this case
   * @param context is the Android context for the UI controls
   * @param attrs is a set of attributes
   */
  public MAFCalendarListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;   
    init();
  }
  
  /**
   * Initialize the list view
   */
  private void init() {
    // cp is static and shared by all instances. It is fetched again here before any color is read.
    cp=MAFColorPalette.getInstance();
	  
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(MAFCalendarHelper.getLayout(context,"maf_calendar_listview"), this);
    listView = (MAFListView)view.findViewById(MAFCalendarHelper.getId(context,"listview_list"));
    listView.setDrawSelectorOnTop(true);
    listView.setSelector(MAFCalendarHelper.getDrawableId(context,"maf_calendar_listview_selector2"));
    
    ListView emptyView = (ListView)view.findViewById(MAFCalendarHelper.getId(context,"listview_empty"));
    emptyView.setItemsCanFocus(false);
    String noAppsText = MAFCalendarHelper.getString(context,"maf_listview_no_appointments");
    if(noAppsText == null) {
      noAppsText = "No appointments"; 
    }
    emptyView.setContentDescription(noAppsText);
    // There are eight disabled rows so the empty state fills the area like a real list. The
    // message sits in the second row and also serves as the accessibility description.
    String [] emptyCells = {"",noAppsText,"","","","","",""};
    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
              context, 
              MAFCalendarHelper.getLayout(context,"maf_calendar_listview_emptycellview"),
              emptyCells) {
            // Returning false keeps the placeholder rows from being clicked or selected.
            @Override
            public boolean isEnabled(int position) {
            	return false;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View ret = super.getView(position, convertView, parent);
                // Each placeholder row gets the flavor's cell background so it matches real
                // appointment cells.
                ret.setBackgroundColor(cp.getCalendarListViewCellBackgroundColor(flavor)); 
                return ret;
            }
        };
    emptyView.setAdapter(arrayAdapter);
  
    // When the adapter has no rows, listview_empty is shown in place of the list.
    listView.setEmptyView(findViewById(MAFCalendarHelper.getId(context,"listview_empty")));
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setItemsCanFocus(true);
    listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    
    listView.setBackgroundColor(cp.getCalendarListViewCellBackgroundColor(flavor));
    listView.setFadeColor(cp.getCalendarListViewFadingColor(flavor));
    
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
					long rowId) {
				// Only appointment cells react to a long press. The event is still consumed for
				// headers and other rows, because true is returned either way.
				if(view instanceof MAFCalendarListCellView) {
					MAFCalendarListCellView cell = (MAFCalendarListCellView) view;
					IMAFAppointment app = cell.getAppointment();
					// Title and calendar name form the spoken description. A null title or name
					// becomes an empty string, so the text never reads "null".
					String title = cell.getAppointment().getTitle() == null ? "" : cell.getAppointment().getTitle();
					String calendarName = cell.getAppointment().getCalendar().getName() == null ? "" : cell.getAppointment().getCalendar().getName();
					cell.setContentDescription(title + " "+calendarName);
					cell.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
					if(listener != null) {
						listener.onAppointmentLongPressed(app);
					}
				}
				return true;
			}
    	
    });
    // This runs last in init because it builds the first adapter and attaches it to listView,
    // which is what makes adapter non-null for refresh() and setShowDayHeaders(). When the view
    // comes from XML, dataProvider is still null here, so the list starts empty until
    // setDataProvider() is called.
    setDate(MAFDateHelper.getDayBoundaryFloor(new Date()));
  }

  
  public void scrollToDate(Date date) {
	if(adapter != null){
		int idx = adapter.getPositionForDay(date);
		// A result of -1 means no header on or after the date exists, for example when day headers
		// are off, so the list does not scroll.
		if(idx >= 0) {
		  listView.setSelection(idx);
		}
	}
  }
  
  /**
   * Notifies the selection listener that an appointment was clicked
   * @param app
   */
  private void onAppointmentClicked(IMAFAppointment app) {
	if(listener != null) {
		listener.onAppointmentSelected(app);
	}
  }
  
  /**
   * Sets a new data provider for list view appointment providing
   * @param dp
   */
  public void setDataProvider(IMAFCalendarDataProvider dp) {
    this.dataProvider = dp;
    adapter = new MAFCalendarListViewAdapter(context, dataProvider, this, startDate, endDate); 
    listView.setAdapter(adapter);
    adapter.setShowDayHeaders(showDayHeaders);
  }
  
  /**
   * Sets the view provider to a new view provider
   * @see IMAFCalendarListViewProvider
   * @param vp
   */
  public void setViewProvider(IMAFCalendarListViewProvider vp) {
    this.viewProvider = vp;
    // The adapter is always given this view, not vp. It reaches vp through getCellItem and
    // getHeaderItem, so a new adapter is built only to redraw rows with the new provider.
    adapter = new MAFCalendarListViewAdapter(context, dataProvider, this, startDate, endDate); 
    listView.setAdapter(adapter);
    adapter.setShowDayHeaders(showDayHeaders);
  }
  
  /**
   * Refreshes the list views data
   */
  public void refresh() {
    adapter.refresh();
  }
  
  /**
   * Registers a listener to pick up user clicks in the list
   * @see IMAFCalendarListViewSelectionListener
   * @param listener
   */
  public void setOnSelectionListener(IMAFCalendarListViewSelectionListener listener) {
    this.listener = listener;
  }


  @Override
  public MAFCalendarListCellView getCellItem(IMAFAppointment appointment) {
    // A null result from the provider means "use the default cell", so a provider may customize
    // only some appointments.
    if(viewProvider != null) {
      MAFCalendarListCellView itm = viewProvider.getCellItem(appointment);
      if(itm == null) {
    	  MAFCalendarListCellView ret = new MAFCalendarListCellView(context, this, flavor);
          ret.setAppointment(appointment);
          return ret;    	  
      } else {
    	  return itm;
      }
    } else {
    	  MAFCalendarListCellView ret = new MAFCalendarListCellView(context, this, flavor);
          ret.setAppointment(appointment);
          return ret;
    }    
  } 

  @Override
  public MAFCalendarListHeaderView getHeaderItem(Date day) {
    // As with cells, a null header from the provider falls back to the default header view for
    // that day.
    if(viewProvider != null) {
      MAFCalendarListHeaderView itm = viewProvider.getHeaderItem(day);
      if(itm == null) {
    	  MAFCalendarListHeaderView ret = new MAFCalendarListHeaderView(context, flavor);
          ret.setDay(day);
          return ret;    	  
      } else {
    	  return itm;
      }
    } else {
    	  MAFCalendarListHeaderView ret = new MAFCalendarListHeaderView(context, flavor);
          ret.setDay(day);
          return ret;
    }    
  }
  
  /**
   * Determines if the list view will show day header gaps between cells of appointments
   * @return 
   */
  public boolean doesShowDayHeaders() {
    return this.showDayHeaders;
  }
  
  /**
   * If this flag is set then day header gaps will be drawn when necessary
   * @param showDayHeaders
   */
  public void setShowDayHeaders(boolean showDayHeaders) {
    this.showDayHeaders = showDayHeaders;
    adapter.setShowDayHeaders(showDayHeaders);
    
    invalidate();
  }
  
  /**
   * Sets Date range to show appointments . Applications must declare a start date for
   * calendar management. end date is set to 7 days after declared start date
   * @param date
   */
  public void setDate(Date date) {
	  // 604800000 ms is 7 × 24 × 60 × 60 × 1000, exactly one week. A start of Monday 00:00 gives
	  // an end of the following Monday 00:00.
	  setDateRange(date, new Date(date.getTime() + 604800000L));
    
  }
  
  /**
   * Sets start and end dates to show appointments in
   * @param start start date for showing appointments in calendar
   * @param end end date for showing appointments in calendar
   */
  public void setDateRange(Date start, Date end) {
    this.startDate = start;
    this.endDate = end;
    onDateChanged();
  }
   
  /**
   * Initialized calendar appointment adapter when start and end dates are set
   */
  private void onDateChanged() {
    // A fresh adapter reloads appointments for the new range and also starts with no collapsed
    // days, because the collapsed set lives in the adapter.
    adapter = new MAFCalendarListViewAdapter(context, dataProvider, this, startDate, endDate); 
    listView.setAdapter(adapter);
    // The adapter defaults to showing headers, so the current setting is reapplied to keep it
    // across range and provider changes.
    adapter.setShowDayHeaders(showDayHeaders);
    invalidate();
  }
  
  /**
   * Appointment item clicked
   * @param view get selected appointment
   */
  void onItemClicked(View view) {
    // This does the same accessibility work as the long-click handler, then reports a selection
    // instead of a long press.
    if(view instanceof MAFCalendarListCellView) {
      MAFCalendarListCellView ev = (MAFCalendarListCellView)view;
      String title = ev.getAppointment().getTitle() == null ? "" : ev.getAppointment().getTitle();
      String calendarName = ev.getAppointment().getCalendar().getName() == null ? "" : ev.getAppointment().getCalendar().getName();
      ev.setContentDescription(title + " "+calendarName);
      ev.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
      onAppointmentClicked(ev.getAppointment());
    }
  }
}
