/*
 * Shows one calendar day as a header above a ViewFlipper holding two scrollable day panels, each
 * 24 rows tall, so the next or previous day can be loaded into the hidden panel and flipped in
 * with an animation. Appointments come from the data provider for 00:00:00 to 23:59:59 of the
 * current day, and views whose times overlap are gathered into one meta appointment view. The user
 * selects an appointment by long click, then drags its top third, middle or bottom third to move
 * its start, whole span or end. Releasing commits the change through the appointment listener and
 * reloads the day. A click opens an edit or delete dialog, a horizontal fling changes the day, and
 * every load reads the year, month and day fields derived from today.
 */
package com.sap.maf.uicontrols.calendar.dayview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView.ShiftType;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewProvider;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Acts as the click, long-click and touch listener for each appointment view, and as the touch
 * listener for both scroll views, so this input is handled by onClick, onLongClick and onTouch.
 */
public class MAFCalendarDayView extends FrameLayout implements OnClickListener, OnLongClickListener, OnTouchListener {
	
	private static final String LOG_TAG = "Calendar_Day_View";
	
	private MAFCalendarDayViewHeader header;
	private MAFScrollView dayPanelContainer_A, dayPanelContainer_B;
	/**
	 * dayPanel_V and dayPanel_iV always point at panels A and B, one each; the day-flip methods
	 * swap them after each flip, so a neighbouring day is always loaded into the hidden one.
	 */
	private MAFCalendarDayViewPanel dayPanel_V, dayPanel_iV, dayPanel_A, dayPanel_B;
	/**
	 * init stores one list instance under both panel keys, so adding or clearing through either
	 * panel changes the same list.
	 */
	private Map<MAFCalendarDayViewPanel, List<MAFAppointmentView>> viewMap = new HashMap<MAFCalendarDayViewPanel, List<MAFAppointmentView>>();
	private IMAFCalendarDataProvider dProv;
	private IMAFCalendarDayViewProvider vProv;
	private IMAFAppointmentListener aListener;
	private Context ctx;
	
	/**
	 * Calendar fields of the current date, recomputed by init, setDate and loadNeighbouringDay;
	 * updateData and loadNeighbouringDay build their day range from year, month and day, and
	 * hour_24 sets how far a newly shown panel scrolls.
	 */
	private int year;
	private int week;
	private int month;
	private int day;
	private int day_of_week;
	private int hour_24;
	
	private Date today;
	
	/**
	 * Static, so one Calendar instance is shared by every day view; it is only used to split a
	 * date into fields right after setTime.
	 */
	private static Calendar calendar = Calendar.getInstance();
	
	/**
	 * Milliseconds added to the selected appointment's times; set during a drag by the panel's
	 * shiftAppointment and reset to 0 on release.
	 */
	private long time_shift;
	/**
	 * The selected appointment view, the only one that can be dragged; null when nothing is
	 * selected.
	 */
	private MAFAppointmentView selAppView;
	private MAFDialog dialog;
	/**
	 * Left, top and bottom of the selected appointment, captured on ACTION_DOWN and passed to
	 * shiftAppointment on each move.
	 */
	private int sLeft = 0, sTop = 0, sBottom = 0;
	/**
	 * True from an ACTION_DOWN on the selected appointment until the following ACTION_UP.
	 */
	private boolean appTouched = false;
	
	private ViewFlipper pFlipper;
	
	private IMAFCalendarDayViewListener listener;
	
	/**
	 * Orders views by start time for the TreeSet used when merging overlaps.
	 */
	private AppointmentComparator<MAFAppointmentView> aComparator = new AppointmentComparator<MAFAppointmentView>();
	
	private static int MIN_APP_LENGTH = 30; //  in minutes
	
	// used to disable onTouch and onClick events when a gesture is in progress and vice versa
	boolean isGestureDisabled = false;
	boolean isLongClickDisabled = false;
	
	// gesture detection
	private GestureDetector gestureDetector;
	
	/**
	 * The two distances are converted from points to pixels by scale, while the velocity is
	 * compared unscaled against fling velocities, which GestureDetector reports in pixels per
	 * second.
	 */
	private final int SWIPE_MIN_DISTANCE = scale(56);
    private final int SWIPE_THRESHOLD_VELOCITY = 50;
    private final int MOVE_THRESHOLD = scale(6);
    
    /**
     * Position of the last ACTION_DOWN, used to tell a move from a still press.
     */
    private float downX, downY;
	
	/**
	 * Requires a non-null data provider and date and throws IllegalArgumentException otherwise;
	 * builds the layout and loads that day at once.
	 */
	public MAFCalendarDayView(Context context, IMAFCalendarDataProvider dProvider, IMAFCalendarDayViewProvider vProvider, IMAFAppointmentListener listener, Date date) {
		super(context);
		this.ctx = context;
		this.vProv = vProvider;
		if (dProvider != null) {
			this.dProv = dProvider;
		} else {
			throw new IllegalArgumentException("Non-null data provider is mandatory!");
		}
		if(date != null) {
			today = date;
		} else {
			throw new IllegalArgumentException("Current day have to be provided!");
		}
		this.aListener = listener;
		this.today = date;
		dialog = new MAFDialog(ctx);
		init();
		updateData(null);
	}
	
	/**
	 * Used when inflated from XML; takes the current moment as the date but builds nothing, so
	 * setDataProvider must run before setDate, setOnEditListener or any other method that uses the
	 * header or panels.
	 */
	public MAFCalendarDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		today = new Date(); // current date 
		dialog = new MAFDialog(ctx);
	}
	
	/**
	 * Builds the header, the flipper with two scroll views and panels, and the view list, then
	 * queues a scroll to the current hour. Each panel is 24 row heights tall, matching the scroll
	 * of hour_24 rows used to reach an hour.
	 */
	private void init() {
		// day panels
		dayPanel_A = new MAFCalendarDayViewPanel(this, null);
		dayPanel_B = new MAFCalendarDayViewPanel(this, null);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		calendar.setTime(today);
		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
		// view header
		header = new MAFCalendarDayViewHeader(this, month, String.valueOf(week),day_of_week, String.valueOf(day), null);
		// view panels
		pFlipper = new ViewFlipper(ctx);
		dayPanelContainer_A = new MAFScrollView(ctx);
		// day panel container
		LinearLayout.LayoutParams svlps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dayPanelContainer_A.setLayoutParams(svlps);
		// day panel
		LinearLayout.LayoutParams plps = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 24 * MAFCalendarDayViewPanel.getRow_height());
		dayPanel_A.setLayoutParams(plps);
		dayPanelContainer_A.addView(dayPanel_A);
		
		dayPanelContainer_B = new MAFScrollView(ctx);
		dayPanelContainer_B.setLayoutParams(svlps);
		dayPanel_B.setLayoutParams(plps);
		dayPanelContainer_B.addView(dayPanel_B);
		
		pFlipper.addView(dayPanelContainer_A);
		pFlipper.addView(dayPanelContainer_B);
		
		dayPanel_V = dayPanel_A; // visible panel
		dayPanel_iV = dayPanel_B; // invisible panel
		
		List<MAFAppointmentView> vList = new ArrayList<MAFAppointmentView>();
		viewMap.put(dayPanel_V, vList);
		viewMap.put(dayPanel_iV, vList);
		
		// assemble view
		ll.addView(header);
		ll.addView(pFlipper);
		
		// scroll view to time equivalent
		dayPanelContainer_A.post(new Runnable() {
			@Override
			public void run() {
				dayPanelContainer_A.scrollBy(0, hour_24 * MAFCalendarDayViewPanel.getRow_height());
			}
		});
		
		// Only sees the events that onTouch passes on at its end.
		gestureDetector = new GestureDetector(new SwipeGestureListener());
		
		addView(ll);
	}
	
	public void setListener(IMAFCalendarDayViewListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Builds the view via init() if it has not been built yet, then loads data. This is the path
	 * that builds the view for the AttributeSet constructor.
	 */
	public void setDataProvider(IMAFCalendarDataProvider dProv) {
		this.dProv = dProv;
		if (header == null) {
			init();
		}
		updateData(null);
	}
	
	public void setViewProvider(IMAFCalendarDayViewProvider vProv) {
		this.vProv = vProv;
	}
	
	/**
	 * Needs init to have run, since it sets the listener directly on both panels.
	 */
	public void setOnEditListener(IMAFAppointmentListener eListener) {
		dayPanel_A.setOnEditListener(eListener);
		dayPanel_B.setOnEditListener(eListener);
		this.aListener = eListener;
	}
	
	/**
	 * Rebuilds the visible panel: clears it, asks the provider for the current day from 00:00:00
	 * to 23:59:59 and adds each appointment, merging overlaps. If a loaded appointment equals
	 * selApp, its view is marked selected and becomes selAppView, which keeps the selection across
	 * a reload after a drag.
	 */
	void updateData(IMAFAppointment selApp) {
		// remove all appointment views
		removeAllAppointments();
		
		Calendar fromDate = new GregorianCalendar(year, month, day, 0, 0, 0);
		Calendar toDate = new GregorianCalendar(year, month, day, 23, 59, 59);
		List<IMAFAppointment> apps = this.dProv.getAppointments(fromDate.getTime(), toDate.getTime());
		for (IMAFAppointment app : apps) {
			MAFAppointmentView aView = addAppointment(app);
			if (selApp != null && app.equals(selApp)) {
				aView.setSelected(true);
				selAppView = aView;
			}
		}
	}
	
	/**
	 * Fills the hidden panel with the day after or before today and updates the header and date
	 * fields, but leaves today unchanged; the caller flips the panels and then sets today.
	 */
	private void loadNeighbouringDay(boolean fwd) {
		Date nDate = null;
		if (fwd) {
			nDate = getNextDay();
		} else {
			nDate = getPreviousDay();
		}
		
		calendar.setTime(nDate);
		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
		
		header.update(month, String.valueOf(week), day_of_week, String.valueOf(day));
		
		removeAllAppointments(dayPanel_iV);
		
		Calendar fromDate = new GregorianCalendar(year, month, day, 0, 0, 0);
		Calendar toDate = new GregorianCalendar(year, month, day, 23, 59, 59);
		List<IMAFAppointment> apps = this.dProv.getAppointments(fromDate.getTime(), toDate.getTime());
		for (IMAFAppointment app : apps) {
			addAppointment(app, dayPanel_iV);
		}
	}
	
	/**
	 * Adds one calendar day while keeping the time of day, so hour_24 is the same for the new
	 * date.
	 */
	private Date getNextDay() {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTime(today);
		tomorrow.add(Calendar.DATE, 1);
		return tomorrow.getTime();
	}
	
	private Date getPreviousDay() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(today);
		yesterday.add(Calendar.DATE, -1);
		return yesterday.getTime();
	}
	
	/**
	 * Reloads the current day, reselecting the selected view's appointment if there is one.
	 */
	public void refresh() {
		if (selAppView != null) {
			updateData(selAppView.getAppointment());
		} else {
			updateData(null);
		}
	}
	
	private MAFAppointmentView addAppointment(IMAFAppointment appointment) {
		return addAppointment(appointment, dayPanel_V);
	}
	
	/**
	 * Each existing view that overlaps the new one leaves the panel and the list; a meta view is
	 * unpacked so its inner views are gathered instead. The gathered views plus the new one go
	 * into one meta view from the earliest start to the latest end. With a view spanning 9 to 10
	 * shown and 9.5 to 11 added, both end up in one meta view from 9 to 11. The plain view is
	 * returned even when it sits inside a meta view.
	 */
	private MAFAppointmentView addAppointment(IMAFAppointment appointment, MAFCalendarDayViewPanel panel) {
		List<MAFAppointmentView> views = viewMap.get(panel);
		MAFAppointmentView aView = new MAFAppointmentView(ctx, appointment, MIN_APP_LENGTH);
		// try to get appointment view from extension
		if (vProv != null) {
			View custView = vProv.getAppointmentClientView(appointment);
			if (custView != null && custView instanceof MAFAppointmentView) {
				aView = (MAFAppointmentView) custView;
			}
		}
		aView.setOnClickListener(this);
		aView.setOnLongClickListener(this);
		aView.setOnTouchListener(this);
		// Running end of the merged group, raised to the latest end of any overlapping view.
		float mEnd = aView.getEndTime(); // meta end time
		// add overlapping views to a set
		Set<MAFAppointmentView> overlappingSet = new TreeSet<MAFAppointmentView>(aComparator);
		for (Iterator<MAFAppointmentView> it = views.iterator(); it.hasNext();) {
			MAFAppointmentView view = it.next();
			if (overlap(view, aView)) {
				if (view instanceof MAFMetaAppointmentView) {
					List<MAFAppointmentView> inViews = ((MAFMetaAppointmentView)view).getAppointmentViews();
					for (Iterator<MAFAppointmentView> itIn = inViews.iterator(); itIn.hasNext();) {
						MAFAppointmentView inView = itIn.next();
						overlappingSet.add(inView);
						// Removed through the iterator so the meta view's list can be emptied
						// while it is being walked.
						itIn.remove();
						view.removeView(inView);
					}
				} else {
					overlappingSet.add(view);
				}
				if (view.getEndTime() > mEnd) {
					mEnd = view.getEndTime();
				}
				((ViewGroup)view.getParent()).removeView(view);
				it.remove();
			}
		}
		// create meta appointment view
		if (overlappingSet.size() > 0) {
			overlappingSet.add(aView);
			List<MAFAppointmentView> overlappingList = new ArrayList<MAFAppointmentView>(overlappingSet);
			final float mStart = overlappingList.get(0).getStartTime();
			MAFMetaAppointmentView mAppView = new MAFMetaAppointmentView(
					this, ctx, mStart, mEnd, overlappingList);
			panel.addAppointment(mAppView);
			views.add(mAppView);
		} else {
			panel.addAppointment(aView);
			views.add(aView);
		}
		return aView;
	}
	
	private void removeAllAppointments() {
		removeAllAppointments(dayPanel_V);
	}
	
	/**
	 * Clears both the panel's child views and the list stored for it.
	 */
	private void removeAllAppointments(MAFCalendarDayViewPanel panel) {
		panel.removeAllViews();
		viewMap.get(panel).clear();
	}

	/**
	 * True when either view's start or end lies strictly inside the other, or both spans are
	 * identical. Spans that only touch, such as 9 to 10 and 10 to 11, fail every test. Spans
	 * sharing a start but not an end, such as 9 to 10 and 9 to 11, pass the fourth test because 10
	 * lies strictly inside 9 to 11.
	 */
	private boolean overlap(MAFAppointmentView v1, MAFAppointmentView v2) {
		boolean overlap = false;
		float v1s = v1.getStartTime();
		float v1e = v1.getEndTime();
		float v2s = v2.getStartTime();
		float v2e = v2.getEndTime();
		if (    (v1s <  v2s && v2s < v1e )||
				(v1s <  v2e && v2e < v1e )||
				(v2s <  v1s && v1s < v2e )||
				(v2s <  v1e && v1e < v2e )||
				(v1s == v2s && v1e == v2e)
				) {
			overlap = true;
		}
		
		return overlap;
	}
	// helper class
	private static class AppointmentComparator<T> implements Comparator<T> {
		@Override
		public int compare(T app1, T app2) {
			int retVal = 0;
			if (app1 instanceof MAFAppointmentView && app2 instanceof MAFAppointmentView) {
    			final float diff = ((MAFAppointmentView)app1).getStartTime() - ((MAFAppointmentView)app2).getStartTime();
    			if (diff < 0) {
    				retVal = -1;
    			} else {
    				retVal = 1;
    			}
    		}
			return retVal;
		}
	}
	
	public Date getDate() {
		return today;
	}
	
	/**
	 * Switches days with no animation and no listener callback: recomputes the date fields,
	 * updates the header and reloads the visible panel. Needs init to have run, since the header
	 * is used.
	 */
	public void setDate(Date today) {
		this.today = today;
		calendar.setTime(today);
		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
		
		// update header
		header.update(month, String.valueOf(week),day_of_week, String.valueOf(day));
		// update data
		updateData(null);
		invalidate(); // force a redraw
	}
	
	/**
	 * Scroll view that sends its touches to the day view's onTouch.
	 */
	private class MAFScrollView extends ScrollView {
		
		public MAFScrollView(Context context) {
			super(context);
			setOnTouchListener(MAFCalendarDayView.this);
		}
		/**
		 * Overridden as public so onTouch can read the scroll offset, which View declares
		 * protected.
		 */
		@Override
		public int computeVerticalScrollOffset() {
			return super.computeVerticalScrollOffset();
		}
	}
	
	/**
	 * Marks the given view selected with its shift type reset to none and clears the previous
	 * selection; null only clears it.
	 */
	public void setSelectedAppointment(MAFAppointmentView aView) {
		if (aView != null) {
			aView.setSelected(true);
			aView.invalidate();
			// reset shift type
			aView.setShift_type(ShiftType.NO_SHIFT);
			// unselect previous selected appointment
			if (selAppView != null) {
				selAppView.setSelected(false);
				selAppView.invalidate();
			}
			selAppView = aView;
		} else { // unselect all appointments
			if (selAppView != null) {
				selAppView.setSelected(false);
				selAppView.invalidate();
				selAppView = null;
			}
		}
		dayPanel_V.invalidate(); // panel has to be invalidated to be redrawn
	}
	
	/**
	 * Order matters: the hidden panel is loaded from the old today, then flipped in, then the
	 * listener gets the old and new dates, and only then is today advanced and the panel
	 * references swapped. The newly shown scroll view is then scrolled to hour_24 by a posted
	 * runnable.
	 */
	public void showNextDay() {
		Animation inAnim = AnimationUtils.loadAnimation(ctx, ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.anim, "push_left_in"));
		inAnim.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
		Animation outAnim = AnimationUtils.loadAnimation(ctx, ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.anim, "push_left_out"));
		outAnim.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
		pFlipper.setInAnimation(inAnim);
		pFlipper.setOutAnimation(outAnim);
		loadNeighbouringDay(true);
		pFlipper.showNext();
		// Still computed from the old today, so it matches the day just loaded into the panel.
		Date tomorrow = getNextDay();
		if (listener != null) {
			listener.onDayChanged(today, tomorrow);
		}
		today = tomorrow;
		// After the flip the formerly hidden panel is showing, so the references are swapped to
		// match.
		if (dayPanel_V == dayPanel_A) {
			dayPanel_V = dayPanel_B;
			dayPanel_iV = dayPanel_A;
			dayPanelContainer_B.post(new Runnable() {
				@Override
				public void run() {
					dayPanelContainer_B.scrollTo(0, hour_24 * MAFCalendarDayViewPanel.getRow_height());
				}
			});
		} else {
			dayPanel_V = dayPanel_A;
			dayPanel_iV = dayPanel_B;
			dayPanelContainer_A.post(new Runnable() {
				@Override
				public void run() {
					dayPanelContainer_A.scrollTo(0, hour_24 * MAFCalendarDayViewPanel.getRow_height());
				}
			});
		}
	}
	/**
	 * Mirror of showNextDay with the right-push animations and the previous day.
	 */
	public void showPreviousDay() {
		Animation inAnim = AnimationUtils.loadAnimation(ctx, ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.anim, "push_right_in"));
		inAnim.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
		Animation outAnim = AnimationUtils.loadAnimation(ctx, ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.anim, "push_right_out"));
		outAnim.setInterpolator(AnimationUtils.loadInterpolator(ctx, android.R.anim.decelerate_interpolator));
		pFlipper.setInAnimation(inAnim);
		pFlipper.setOutAnimation(outAnim);
		loadNeighbouringDay(false);
		pFlipper.showPrevious();
		Date yesterday = getPreviousDay();
		if (listener != null) {
			listener.onDayChanged(today, yesterday);
		}
		today = yesterday;
		if (dayPanel_V == dayPanel_A) {
			dayPanel_V = dayPanel_B;
			dayPanel_iV = dayPanel_A;
			dayPanelContainer_B.post(new Runnable() {
				@Override
				public void run() {
					dayPanelContainer_B.scrollTo(0, hour_24 * MAFCalendarDayViewPanel.getRow_height());
				}
			});
		} else {
			dayPanel_V = dayPanel_A;
			dayPanel_iV = dayPanel_B;
			dayPanelContainer_A.post(new Runnable() {
				@Override
				public void run() {
					dayPanelContainer_A.scrollTo(0, hour_24 * MAFCalendarDayViewPanel.getRow_height());
				}
			});
		}
	}
	
	// event handlers
	@Override
	public boolean onLongClick(View v) {
		// select appointment to start editing
		if (v instanceof MAFAppointmentView) {
			// Only selects, and leaves an already selected view alone; returning true consumes the
			// long click.
			MAFAppointmentView aView = ((MAFAppointmentView)v);
			if (!(aView.isSelected())) {
				setSelectedAppointment(aView); 
			}
		}
		return true;
	}
	// quick action on appointment - event info pane
	@Override
	public void onClick(View v) {
		// disable gesture event propagation
		isGestureDisabled = true;
		// Click listeners are set only on appointment views in addAppointment, so the cast holds;
		// the flag set above keeps a fling from changing the day while the dialog is handled.
		final MAFAppointmentView aView = (MAFAppointmentView) v;
		
		int hId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "dv_select_action_header");
		String dHeader = ctx.getResources().getString(hId);
		dialog.setTitle(dHeader);
		
		LinearLayout content = new LinearLayout(ctx);
		// An empty content layout 96 pixels narrower than this view and 1 pixel high; for a
		// 720-pixel wide view it is 624 wide.
		FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(this.getWidth() - 96, 1);
		content.setLayoutParams(lps);
		dialog.setContentView(content);
		
		int eId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "dv_select_action_edit");
		String eTitle = ctx.getResources().getString(eId);
		// Edit only hands the appointment to the listener; the day is not reloaded here.
		dialog.setPositiveButton(eTitle, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				aListener.onEditAppointment(aView.getAppointment());
			}
		});
		
		int dId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "dv_select_action_delete");
		String dTitle = ctx.getResources().getString(dId);
		// Delete deselects and removes the view at once, tells the listener, then reloads the day
		// from the provider.
		dialog.setNegativeButton(dTitle, new OnClickListener() {
			@Override
			public void onClick(View v) {
				aView.setSelected(false);
				selAppView = null;
				ViewGroup parent = (ViewGroup)aView.getParent();
				if (parent != null) {
					parent.removeView(aView);
				}
				aListener.onDeleteAppointment(aView.getAppointment());
				dialog.dismiss();
				updateData(null);
			}
		});
		
		int cId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "dv_select_action_cancel");
		String cTitle = ctx.getResources().getString(cId);
		dialog.setNeutralButton(cTitle, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Receives touches from appointment views and both scroll views, and its ACTION_MOVE branch
	 * also accepts a panel as the source. While the dialog shows, the event skips all handling but
	 * still reaches the gesture detector. The result is true if either the handling here or the
	 * detector consumed the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		boolean gestureConsumed = false;
			boolean dialogVisible = this.dialog.isShowing();
			if (!(dialogVisible)) {
			float eventY = event.getY();
			float eventX = event.getX();
			
			// The flipper holds only the two scroll views, so the cast holds; the scroll offset is
			// used to convert move positions into panel coordinates.
			MAFScrollView scrollVisible = (MAFScrollView) pFlipper.getCurrentView();
			float offsetY = scrollVisible.computeVerticalScrollOffset();
	
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//reset all the flags
				isGestureDisabled = false;
				isLongClickDisabled = false;
				
 				// Down position in the touched view's own coordinates.
 				downX = eventX;
				downY = eventY;
				// Only a press on the already selected appointment starts a drag, and it turns off
				// fling handling for this gesture.
				if (v == selAppView) {
					appTouched = true;
					// disabled gesture handling
					isGestureDisabled = true;
					// appointment
					sTop = selAppView.getAppointmentTop();
					sLeft = selAppView.getAppointmentLeft();
					sBottom = sTop + selAppView.getHeight(); 
					// aapointment size
					final int height = selAppView.getHeight();
					// Splits the view into thirds by the touch's y inside it: with height 90, y
					// below 30 moves the start, y between 30 and 60 moves the whole appointment,
					// and y above 60 moves the end. A y of exactly 30 or 60 matches no range and
					// falls to the last branch, which deselects.
					final float rsz_height = height / 3.0f; // height for resizing;
					if (eventY < rsz_height) {
						// start shift
						selAppView.setShift_type(ShiftType.START_SHIFT);
						consumed = true;
					} else if (rsz_height < eventY && eventY < height - rsz_height) {
						// whole app shift
						selAppView.setShift_type(ShiftType.APP_SHIFT);
						consumed = true;
					} else if (height - rsz_height < eventY) {
						// end shift
						selAppView.setShift_type(ShiftType.END_SHIFT);
						consumed = true;
					}else {
						selAppView.setShift_type(ShiftType.NO_SHIFT);
						selAppView.setSelected(false);
						setSelectedAppointment(null);
						consumed = super.onTouchEvent(event);
					}
				} else {
					// A press anywhere else clears any selection and lets the frame layout handle
					// the event.
					if (selAppView!= null) {
						setSelectedAppointment(null);
					}
					consumed = super.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Commits a drag only if it began on the selected appointment.
				if ((selAppView != null) && (appTouched == true)) {
					selAppView.clearFocus();
					IMAFAppointment appOld = selAppView.getAppointment();
					long startL = appOld.getStartDate().getTime();
					long endL = appOld.getEndDate().getTime();
					ShiftType shift_type = selAppView.getShift_type();
					Date startDate = new Date(startL);
					Date endDate = new Date(endL);
					boolean isUpdated = false;
					// Adds the drag shift to the old times and clamps each new time to today with
					// adjustedDate. APP_SHIFT moves the end first and derives the start from it,
					// keeping the length: 9:00 to 10:00 shifted by 30 minutes becomes 9:30 to
					// 10:30. Ending at 23:30 and shifted by an hour, the end clamps to 23:59 and
					// the start becomes 23:59 minus the old length.
					switch (shift_type) {
					case START_SHIFT:
						startDate = adjustedDate(new Date(startL + time_shift), today);
						isUpdated = true;
						break;
					case END_SHIFT:
						endDate = adjustedDate(new Date(endL + time_shift), today);
						isUpdated = true;
						break;
					case APP_SHIFT:
						endDate = adjustedDate(new Date(endL + time_shift), today);
						long endDateL = endDate.getTime(); 
						startDate = adjustedDate(new Date(endDateL - (endL - startL)), today);
						isUpdated = true;
						break;
					default:
						break;
					}
					if (isUpdated) {
						// update dataProvider 
						DefaultMAFAppointment appShifted = new DefaultMAFAppointment(appOld);
						appShifted.setStartDate(startDate);
						appShifted.setEndDate(endDate);
						aListener.onEditAppointment(appOld, appShifted);
						// time needed
						long uStart = System.currentTimeMillis();
						updateData(appShifted);
						long uEnd = System.currentTimeMillis();
						Log.i(LOG_TAG, "update (ms): " + String.valueOf(uEnd - uStart));
					}
					// Reset so the next drag starts from no shift.
					time_shift = 0;
					appTouched = false;
					consumed = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// checkif any movement is detected. if it is then disable the long click
				float newY;
				if (v instanceof MAFAppointmentView) {
					newY = sTop + eventY;
				} else if (v instanceof MAFScrollView) {
					newY = offsetY + eventY;
				} else if (v instanceof MAFCalendarDayViewPanel) {
					newY = eventY;
				} else {
					Log.w(LOG_TAG, "Unhandled ACTION_MOVE originating from view: " + v.getClass());
					consumed = super.onTouchEvent(event);
					break;
				}
				// Moving more than MOVE_THRESHOLD pixels in x or y from the down position sets
				// isLongClickDisabled.
				if ((Math.abs(eventX - downX) > MOVE_THRESHOLD) || (Math.abs(newY - downY) > MOVE_THRESHOLD)) {
					this.isLongClickDisabled = true;
				}
				
				// While the selected appointment is being dragged, the panel repositions it and
				// returns the time shift that ACTION_UP later applies.
				if ((selAppView != null) && (appTouched == true) && (selAppView.getShift_type() != ShiftType.NO_SHIFT)) {
					time_shift = dayPanel_V.shiftAppointment(selAppView, sLeft, sTop, sBottom, newY);
					// refresh layout: 
					this.invalidate();
					consumed = true;
				} else {
					consumed = super.onTouchEvent(event);	
				}
				break;
			default:
				consumed = super.onTouchEvent(event);	
				break;
			}
			}

		// pass motion event to the gesture detector
		gestureConsumed = this.gestureDetector.onTouchEvent(event);
		return (consumed || gestureConsumed);
	}
	
	/**
	 * Returns date unchanged if its DAY_OF_YEAR equals refDate's; otherwise clamps it to refDate's
	 * day, at 00:00:00.000 when earlier or 23:59:00.000 when later. Only the day-of-year values
	 * are compared. With refDate at noon, a date at 00:30 on the following day returns 23:59 on
	 * refDate's day.
	 */
	Date adjustedDate(Date date, Date refDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		final int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTime(refDate);
		final int refDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		if (dayOfYear == refDayOfYear) {
			return date;
		} else {
			if (date.before(refDate)) {
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			} else {
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			}
			return cal.getTime();
		}
		
	}
	
	// a private class to detect gestures
	private class SwipeGestureListener extends SimpleOnGestureListener {
		
		/**
		 * Returns false without acting while gestures are disabled; otherwise any fling disables
		 * long click. A horizontal travel over SWIPE_MIN_DISTANCE at a speed over
		 * SWIPE_THRESHOLD_VELOCITY clears the selection and flips: ending left of the start shows
		 * the next day, ending right shows the previous one. At density 2 the 56 points become 112
		 * pixels, so the finger must travel more than 112.
		 */
		@Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            
			// gesture detection disabled
			if (MAFCalendarDayView.this.isGestureDisabled) {
				return false;
			}
			
			// basically disable long click, if we have a gesture
			MAFCalendarDayView.this.isLongClickDisabled = true;
			
			// Fling left
			if (start.getX() - end.getX() > SWIPE_MIN_DISTANCE &&
					Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				MAFCalendarDayView.this.setSelectedAppointment(null);
				MAFCalendarDayView.this.showNextDay();
				return true;
			} else if (end.getX() - start.getX() > SWIPE_MIN_DISTANCE &&
					Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				MAFCalendarDayView.this.setSelectedAppointment(null);
				MAFCalendarDayView.this.showPreviousDay();
				return true;
			}
			
			return false;
		}
	}
	/**
	 * Scales a number of logical points to the appropriate number of pixels for
	 * this device.
	 * 
	 * @param points
	 *            number of points to scale.
	 * @return number of pixels corresponding to the desired points
	 */
	protected final int scale(float points) {
		// Magnitudes of 1 or less return -1 or 1 whatever the density, so 0 gives 1; others are
		// multiplied by density and rounded half up, so 6 points at density 1.5 give 9.
		float density = this.getResources().getDisplayMetrics().density;
		if (Math.abs(points) <= 1f) {
			return points < 0 ? -1 : 1;
		}
		return (int) (points * density + 0.5f);
	}
	
}
