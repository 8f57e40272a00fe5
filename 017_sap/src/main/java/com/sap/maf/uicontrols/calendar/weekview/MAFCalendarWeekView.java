/*
 * Shows one week of appointments as seven day columns of hourly rows, and lets the user page
 * between weeks and drag a selected appointment to move or resize it. Two column panels sit in
 * their own scroll views inside a ViewFlipper and swap roles: updateData fills the visible one,
 * and loadNeighbouringWeek fills the hidden one before each flip. Appointments are fetched per day
 * from the data provider and placed by addAppointment, which merges overlapping ones into one meta
 * view. setDataProvider must run first because it builds the child views, and a static Calendar is
 * shared and set back to the current date after each use. A drag records the grabbed part on
 * ACTION_DOWN, the time shift on ACTION_MOVE, and commits the edit on ACTION_UP.
 */
package com.sap.maf.uicontrols.calendar.weekview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView;
import com.sap.maf.uicontrols.calendar.dayview.MAFAppointmentView.ShiftType;
import com.sap.maf.uicontrols.calendar.dayview.MAFCalendarDayViewPanel;
import com.sap.maf.uicontrols.calendar.dayview.MAFMetaAppointmentView;
import com.sap.maf.uicontrols.calendar.dayview.interfaces.IMAFCalendarDayViewListener;
import com.sap.maf.uicontrols.calendar.model.DefaultMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointmentListener;
import com.sap.maf.uicontrols.calendar.model.IMAFCalendarDataProvider;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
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
 * Acts as the touch listener for its scroll containers and for every appointment view, so a drag
 * that leaves the appointment view is still handled by the same onTouch.
 */
public class MAFCalendarWeekView extends FrameLayout implements View.OnTouchListener {

	private static final String LOG_TAG = "Calendar_Week_View";
	static final String WEEK_VIEW_SKIN = "CalendarWeekView";
	/**
	 * Source of appointments, queried once per day by updateData and loadNeighbouringWeek.
	 */
	private IMAFCalendarDataProvider dProv;
	private Context ctx;
	private Date today;
	private MAFCalendarWeekViewHeader header;
	private MAFCalendarWeekDayHeaderPanel weekDayHeadersPanel;
	/**
	 * Both containers are MAFScrollView so onTouch can read the scroll offset of the one on
	 * screen.
	 */
	private MAFScrollView weekPanelContainer_A, weekPanelContainer_B;
	/**
	 * _A and _B are fixed panels; _V points at the panel on screen and _iV at the hidden one, and
	 * the two are swapped on each week change.
	 */
	private MAFCalendarWeekDayColumnPanel weekPanel_A, weekPanel_B,
			weekPanel_V, weekPanel_iV;
	/**
	 * Per-day lists of the top-level appointment views (plain or meta), keyed by day column;
	 * addAppointment scans them for overlaps. init stores the same list object for day i in both
	 * maps, so clearing one map's lists also empties the other's.
	 */
	private Map<MAFCalendarWeekDayColumn, List<MAFAppointmentView>> viewMap_V = new HashMap<MAFCalendarWeekDayColumn, List<MAFAppointmentView>>();
	private Map<MAFCalendarWeekDayColumn, List<MAFAppointmentView>> viewMap_iV = new HashMap<MAFCalendarWeekDayColumn, List<MAFAppointmentView>>();
	private int year, week, month, day, day_of_week, hour_24;
	/**
	 * Static, so every instance shares it; the methods move it across the week and set it back to
	 * today when they are done.
	 */
	private static Calendar calendar = Calendar.getInstance();
	/**
	 * Milliseconds returned by the column's shiftAppointment during ACTION_MOVE, applied to the
	 * appointment on ACTION_UP and then reset to 0.
	 */
	private long time_shift;
	/**
	 * Set by an ACTION_DOWN on the selected appointment and cleared by the ACTION_UP that commits
	 * the drag.
	 */
	private boolean appTouched = false;
	/**
	 * Bounds of the selected view captured at ACTION_DOWN; they are passed to shiftAppointment and
	 * turn touch Y into panel Y.
	 */
	private int sLeft = 0, sTop = 0, sBottom = 0;
	private ViewFlipper pFlipper;
	private AppointmentComparator<MAFAppointmentView> aComparator = new AppointmentComparator<MAFAppointmentView>();

	/**
	 * Day columns of the panels that were visible and hidden when init ran; addAppointment indexes
	 * them by day 0 to 6.
	 */
	private MAFCalendarWeekDayColumn[] weekDayColumns_V, weekDayColumns_iV;
	private IMAFAppointmentListener aListener;
	/**
	 * Skin name handed to the panels and headers; both constructors replace it only with a
	 * non-empty value.
	 */
	private String fv = WEEK_VIEW_SKIN;
	private IMAFCalendarDayViewListener listener;

	/**
	 * Constructor when called through xml.
	 * 
	 * @param context
	 *            Application context
	 * @param atset
	 *            Attribute set passed to the View when inflated.
	 */
	public MAFCalendarWeekView(Context context, AttributeSet atset) {
		super(context, atset);
		ctx = context;
		// No child views are built here; setDataProvider builds them through init.
		today = new Date();

		// A missing or empty flavor attribute keeps the default skin.
		String flavor = atset.getAttributeValue("http://schemas.sap.com/maf/2011/ux",
				"flavor");
		if (flavor != null && flavor.length() > 0) {
			fv = flavor;
		}
	}

	/**
	 * Constructor when called programmatically.
	 * 
	 * @param context
	 *            Application context
	 */
	public MAFCalendarWeekView(Context context, String fl) {
		super(context);
		ctx = context;
		today = new Date();
		if (fl != null && fl.length() > 0) {
			fv = fl;
		}
	}

	/*
	 * Private method to initialize the view
	 */
	private void init() {
		// Both panels are created before the header panel so that the header can be bound to panel
		// A's columns.
		weekPanel_A = new MAFCalendarWeekDayColumnPanel(this, fv);
		weekPanel_B = new MAFCalendarWeekDayColumnPanel(this, fv);

		final LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);

		/* Set Calendar for ROI */
		calendar.setTime(today);
		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);

		/* Cal Week view headers */
		header = new MAFCalendarWeekViewHeader(this, String.valueOf(week), fv);
		weekDayHeadersPanel = new MAFCalendarWeekDayHeaderPanel(ctx, calendar,
				fv);
		weekDayHeadersPanel.setWeekDayColumns(weekPanel_A.getWeekDayColumns());
		pFlipper = new ViewFlipper(ctx);

		weekPanelContainer_A = new MAFScrollView(ctx);
		LinearLayout.LayoutParams svlps = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		weekPanelContainer_A.setLayoutParams(svlps);
		// Each panel is 24 rows tall, one row per hour, inside a scroll container that fills the
		// rest of the layout.
		LinearLayout.LayoutParams plps = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				24 * MAFCalendarWeekDayColumnPanel.getRow_height());
		weekPanel_A.setLayoutParams(plps);
		weekPanelContainer_A.addView(weekPanel_A);

		weekPanelContainer_B = new MAFScrollView(ctx);
		weekPanelContainer_B.setLayoutParams(svlps);
		weekPanel_B.setLayoutParams(plps);
		weekPanelContainer_B.addView(weekPanel_B);

		pFlipper.addView(weekPanelContainer_A);
		pFlipper.addView(weekPanelContainer_B);

		// Panel A starts as the visible panel, matching the flipper's first child.
		weekPanel_V = weekPanel_A;
		weekPanel_iV = weekPanel_B;

		weekDayColumns_V = weekPanel_V.getWeekDayColumns();
		weekDayColumns_iV = weekPanel_iV.getWeekDayColumns();

		// One list per day column, index 0 being the first day of the week.
		for (int i = 0; i < 7; i++) {
			List<MAFAppointmentView> appList = new ArrayList<MAFAppointmentView>();
			viewMap_V.put(weekDayColumns_V[i], appList);
			viewMap_iV.put(weekDayColumns_iV[i], appList);
		}

		ll.addView(header);
		ll.addView(weekDayHeadersPanel);
		ll.addView(pFlipper);

		/* Scroll the panel to show the appropriate hours */
		weekPanelContainer_A.post(new Runnable() {
			@Override
			public void run() {
				weekPanelContainer_A.scrollBy(0, (hour_24 - 1)
						* MAFCalendarWeekDayColumnPanel.getRow_height());
				
			}
		});
		addView(ll);
	}

	/**
	 * Moves to the week containing d and reloads only the visible panel; the hidden panel is
	 * refilled by loadNeighbouringWeek on the next flip.
	 */
	public void setDate(Date d) {

		today = d;
		calendar.setTime(today);
		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);

		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
		header.update(month, String.valueOf(week), day_of_week,
				String.valueOf(day));
		weekDayHeadersPanel.update();
		updateData(null);

		invalidate();
	}

	/**
	 * After paging, this is the date first set, moved by whole weeks with its time of day
	 * unchanged.
	 */
	public Date getDate() {
		return today;
	}

	public void setDataProvider(IMAFCalendarDataProvider dProv) {
		this.dProv = dProv;
		// Builds all child views on the first call. setDate, setOnEditListener and refresh use them,
		// so this must be called first. Further calls reuse them and only reload the data.
		if (header == null) {
			init();
		} else {
			calendar.setTime(today);
		}
		updateData(null);
	}

	/**
	 * Reloads the visible week. Passing the selected appointment lets updateData mark its new view
	 * as selected again.
	 */
	public void refresh() {

		if (selAppView != null)
			updateData(selAppView.getAppointment());
		else
			updateData(null);
	}

	public void showNextWeek() {

		// Animations are resolved by name from the application's anim resources.
		Animation inAnim = AnimationUtils.loadAnimation(ctx,
				ResourceIdResolver.getResourceId(ctx,
						ResourceIdResolver.ResourceGroupEnum.anim,
						"push_left_in"));
		inAnim.setInterpolator(AnimationUtils.loadInterpolator(ctx,
				android.R.anim.decelerate_interpolator));

		Animation outAnim = AnimationUtils.loadAnimation(ctx,
				ResourceIdResolver.getResourceId(ctx,
						ResourceIdResolver.ResourceGroupEnum.anim,
						"push_left_out"));
		outAnim.setInterpolator(AnimationUtils.loadInterpolator(ctx,
				android.R.anim.decelerate_interpolator));

		pFlipper.setInAnimation(inAnim);
		pFlipper.setOutAnimation(outAnim);

		// Fills the hidden panel before showNext so it slides in already populated. This call also
		// advances today, so the listener receives the week just left and the new date.
		loadNeighbouringWeek(true);
		pFlipper.showNext();
		if (listener != null) {
			listener.onDayChanged(getPreviousWeek(), today);
		}

		// Swaps roles after the flip: the panel now on screen becomes _V, so updateData and drags
		// act on it, and the header panel is rebound to its columns.
		if (weekPanel_V == weekPanel_A) {
			weekPanel_V = weekPanel_B;
			weekPanel_iV = weekPanel_A;
			weekDayHeadersPanel.setWeekDayColumns(weekPanel_B
					.getWeekDayColumns());
			weekPanelContainer_B.post(new Runnable() {

				@Override
				public void run() {
					
					// scrollTo is absolute, so a container scrolled on an earlier visit still
					// lands on the current hour.
					weekPanelContainer_B.scrollTo(0, hour_24 * MAFCalendarDayViewPanel.getRow_height());

				}
			});
			
		} else {
			weekPanel_V = weekPanel_A;
			weekPanel_iV = weekPanel_B;
			weekDayHeadersPanel.setWeekDayColumns(weekPanel_A
					.getWeekDayColumns());
			weekPanelContainer_A.post(new Runnable() {

				@Override
				public void run() {
					
					weekPanelContainer_A.scrollTo(0, hour_24 * MAFCalendarDayViewPanel.getRow_height());
					
				}
			});
			
		}
	}

	public void showPreviousWeek() {

		Animation inAnim = AnimationUtils.loadAnimation(ctx,
				ResourceIdResolver.getResourceId(ctx,
						ResourceIdResolver.ResourceGroupEnum.anim,
						"push_right_in"));
		inAnim.setInterpolator(AnimationUtils.loadInterpolator(ctx,
				android.R.anim.decelerate_interpolator));

		Animation outAnim = AnimationUtils.loadAnimation(ctx,
				ResourceIdResolver.getResourceId(ctx,
						ResourceIdResolver.ResourceGroupEnum.anim,
						"push_right_out"));
		outAnim.setInterpolator(AnimationUtils.loadInterpolator(ctx,
				android.R.anim.decelerate_interpolator));

		pFlipper.setInAnimation(inAnim);
		pFlipper.setOutAnimation(outAnim);

		// Mirror of showNextWeek: today moves back one week, and the listener receives the week
		// after it, which is the one just left.
		loadNeighbouringWeek(false);
		pFlipper.showPrevious();
		if (listener != null) {
			listener.onDayChanged(getNextWeek(), today);
		}

		if (weekPanel_V == weekPanel_A) {
			weekPanel_V = weekPanel_B;
			weekPanel_iV = weekPanel_A;
			weekDayHeadersPanel.setWeekDayColumns(weekPanel_B
					.getWeekDayColumns());
			weekPanelContainer_B.post(new Runnable() {

				@Override
				public void run() {
					weekPanelContainer_B.scrollTo(
							0,
							hour_24
									* MAFCalendarWeekDayColumnPanel
											.getRow_height());

				}
			});

		} else {
			weekPanel_V = weekPanel_A;
			weekPanel_iV = weekPanel_B;
			weekDayHeadersPanel.setWeekDayColumns(weekPanel_A
					.getWeekDayColumns());
			weekPanelContainer_A.post(new Runnable() {

				@Override
				public void run() {
					weekPanelContainer_A.scrollTo(
							0,
							hour_24
									* MAFCalendarWeekDayColumnPanel
											.getRow_height());

				}
			});
		}
	}

	/**
	 * Set the OnEditListener for both week panels
	 * 
	 * @param listener
	 *            OnEditListener
	 */
	public void setOnEditListener(IMAFAppointmentListener listener) {
		// Both panels get the listener because either one can be on screen. It is also kept for
		// ACTION_UP, which calls it without a null check, so it has to be set before a drag ends.
		weekPanel_A.setOnEditListener(listener);
		weekPanel_B.setOnEditListener(listener);
		this.aListener = listener;
	}

	/**
	 * Method to update data
	 * 
	 * @param selApp
	 *            Appointment to be re-selected
	 */
	void updateData(IMAFAppointment selApp) {
		// Only the visible panel is cleared and refilled; the hidden one keeps what
		// loadNeighbouringWeek put there.
		removeAllAppointments(weekPanel_V, true);

		int fdow = calendar.getFirstDayOfWeek();
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

		// Moves to the first day of the week. With Sunday first, a Wednesday gives -3.
		calendar.add(Calendar.DAY_OF_YEAR, -((day_of_week - fdow + 7) % 7));

		// Each pass asks the provider for one calendar day, from 00:00:00 to 23:59:59, and places
		// the results in column i.
		for (int i = 0; i < 7; i++) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);

			Calendar from = new GregorianCalendar(year, month, day, 0, 0, 0);
			Calendar to = new GregorianCalendar(year, month, day, 23, 59, 59);
			List<IMAFAppointment> apps = dProv.getAppointments(
					from.getTime(), to.getTime());
			for (IMAFAppointment app : apps) {
				MAFAppointmentView aView = addAppointment(app, weekPanel_V, i,
						true);
				// The match uses equals because the reloaded appointment is a new object. The
				// returned view is the appointment's own view, even when it has been wrapped in a
				// meta view.
				if (selApp != null && app.equals(selApp)) {
					aView.setSelected(true);
					selAppView = aView;
				}
			}
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		// The walk across the week moved the shared calendar by seven days; this puts it back on
		// the current date.
		calendar.setTime(today);

	} // updateData

	/**
	 * Utility method to remove all appointments
	 * 
	 * @param panel
	 *            MAFCalendarWeekDayColumnPanel to be used
	 */
	private void removeAllAppointments(MAFCalendarWeekDayColumnPanel panel,
			boolean visible) {
		// The panel and the flag are passed separately: the flag picks which map's day lists are
		// cleared, so callers must keep the two matched.
		panel.removeAllAppointments();
		if (visible) {
			Collection<List<MAFAppointmentView>> weekDays = viewMap_V.values();
			for (List<MAFAppointmentView> weekDay : weekDays) {
				weekDay.clear();
			}
		} else {
			Collection<List<MAFAppointmentView>> weekDays = viewMap_iV.values();
			for (List<MAFAppointmentView> weekDay : weekDays) {
				weekDay.clear();
			}
		}
	}

	/**
	 * Scroll view for week view
	 */
	private class MAFScrollView extends ScrollView {
		/**
		 * Sends touches on the container to the week view's onTouch.
		 */
		public MAFScrollView(Context ctx) {
			super(ctx);

			this.setOnTouchListener(MAFCalendarWeekView.this);
		}

		/**
		 * Method returning the scroll offset
		 */
		@Override
		public int computeVerticalScrollOffset() {
			return super.computeVerticalScrollOffset();
		}
	}

	/**
	 * Uses its own Calendar instance, so the shared calendar is left alone and the time of day is
	 * kept.
	 */
	private Date getNextWeek() {
		Calendar nextWeek = Calendar.getInstance();
		nextWeek.setTime(today);
		nextWeek.add(Calendar.WEEK_OF_YEAR, 1);
		return nextWeek.getTime();
	}

	private Date getPreviousWeek() {
		Calendar prevWeek = Calendar.getInstance();
		prevWeek.setTime(today);
		prevWeek.add(Calendar.WEEK_OF_YEAR, -1);
		return prevWeek.getTime();
	}

	/**
	 * Moves today one week forward or back, updates both headers and fills the hidden panel with
	 * that week. It must run before the flipper shows that panel.
	 */
	private void loadNeighbouringWeek(boolean fwd) {

		if (fwd) {
			today = getNextWeek();
		} else {
			today = getPreviousWeek();
		}

		calendar.setTime(today);
		year = calendar.get(Calendar.YEAR);
		week = calendar.get(Calendar.WEEK_OF_YEAR);

		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		hour_24 = calendar.get(Calendar.HOUR_OF_DAY);
		header.update(month, String.valueOf(week), day_of_week,
				String.valueOf(day));
		weekDayHeadersPanel.update();
		removeAllAppointments(weekPanel_iV, false);

		int fdow = calendar.getFirstDayOfWeek();
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

		// Steps back to the first day of the week with the same formula as updateData.
		calendar.add(Calendar.DAY_OF_YEAR, -((day_of_week - fdow + 7) % 7));

		for (int i = 0; i < 7; i++) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);

			Calendar from = new GregorianCalendar(year, month, day, 0, 0, 0);
			Calendar to = new GregorianCalendar(year, month, day, 23, 59, 59);
			List<IMAFAppointment> apps = dProv.getAppointments(
					from.getTime(), to.getTime());
			for (IMAFAppointment app : apps) {
				// visible=false makes the views go into the hidden map and take the hidden
				// columns' click listeners.
				addAppointment(app, weekPanel_iV, i, false);
			}
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		// Year, month and day are read again because the loop left them on the last day of the
		// week.
		calendar.setTime(today);

		year = calendar.get(Calendar.YEAR);

		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

	}

	/*
	 * Private method for adding an appointment
	 */
	private MAFAppointmentView addAppointment(IMAFAppointment appointment,
			MAFCalendarWeekDayColumnPanel panel, int dayIndex, boolean visible) {

		// Each appointment view routes its touches to onTouch, which is how the selected one can
		// be dragged.
		MAFAppointmentView aView = new MAFAppointmentView(ctx, appointment);
		aView.setOnTouchListener(this);

		List<MAFAppointmentView> views = null;

		// The flag chooses both the day list and which columns' click and long-click listeners the
		// view gets.
		if (visible) {
			views = viewMap_V.get(weekDayColumns_V[dayIndex]);
			aView.setOnLongClickListener(weekDayColumns_V[dayIndex]
					.getAppLongClickListener());
			aView.setOnClickListener(weekDayColumns_V[dayIndex]
					.getAppClickListener());
		} else {
			views = viewMap_iV.get(weekDayColumns_iV[dayIndex]);
			aView.setOnLongClickListener(weekDayColumns_iV[dayIndex]
					.getAppLongClickListener());
			aView.setOnClickListener(weekDayColumns_iV[dayIndex]
					.getAppClickListener());
		}
		// mEnd grows to the latest end among everything merged, so the meta view covers the whole
		// overlap area.
		float mEnd = aView.getEndTime();

		// Sorted by start time. The comparator never returns 0 for two views, so views with equal
		// start times are all kept.
		Set<MAFAppointmentView> overlappingSet = new TreeSet<MAFAppointmentView>(
				aComparator);

		// Each listed item that overlaps the new view is taken out of the list and its parent. A
		// meta view is broken up and its children moved into the set, so merges stay one level
		// deep. With 9-10 and 11-12 listed, a new 9:30-11:30 pulls in both.
		for (Iterator<MAFAppointmentView> it = views.iterator(); it.hasNext();) {
			MAFAppointmentView view = it.next();
			if (overlap(view, aView)) {
				if (view instanceof MAFMetaAppointmentView) {
					List<MAFAppointmentView> inViews = ((MAFMetaAppointmentView) view)
							.getAppointmentViews();
					for (Iterator<MAFAppointmentView> itIn = inViews.iterator(); itIn
							.hasNext();) {
						MAFAppointmentView inView = itIn.next();
						overlappingSet.add(inView);
						itIn.remove();
						view.removeView(inView);
					}
				} else {
					overlappingSet.add(view);
				}

				if (view.getEndTime() > mEnd) {
					mEnd = view.getEndTime();
				}
				((ViewGroup) view.getParent()).removeView(view);
				it.remove();
			}
		}

		// On overlap, the new view joins the set, and the whole group is shown as one meta view in
		// place of the removed items. The group runs from the earliest start (first in the sorted
		// list) to mEnd.
		if (overlappingSet.size() > 0) { // Overlap

			overlappingSet.add(aView);
			List<MAFAppointmentView> overlappingList = new ArrayList<MAFAppointmentView>(
					overlappingSet); // sorted list of views for an overlap area

			float mStart = overlappingList.get(0).getStartTime();
			MAFMetaAppointmentView mAppView = new MAFMetaAppointmentView(this,
					ctx, mStart, mEnd, overlappingList);
			panel.addAppointment(mAppView, dayIndex);
			views.add(mAppView);
		} else { // No overlap
			panel.addAppointment(aView, dayIndex);
			views.add(aView);
		}

		// The plain view is returned even when it sits inside a meta view, so callers can select
		// it.
		return aView;
	}

	/**
	 * Currently selected appointment view, or null; only this view can be dragged.
	 */
	private MAFAppointmentView selAppView;

	/**
	 * ACTION_DOWN on the selected view picks what to shift, ACTION_MOVE asks the day column for
	 * the time shift, and ACTION_UP writes the change through the edit listener and reloads. Other
	 * touches fall back to this view's own onTouchEvent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		Log.i(LOG_TAG, "View = " + v.getClass().getName());
		float eventY = event.getY();
		float eventX = event.getX();

		// Both flipper children are MAFScrollViews; the offset of the one on screen is used in
		// ACTION_MOVE.
		MAFScrollView scrollVisible = (MAFScrollView) pFlipper
				.getCurrentView();
		float offsetY = scrollVisible.computeVerticalScrollOffset();

		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN

		: {

			// Y is split into thirds of the view height. With a height of 90, rsz_height is 30: Y
			// below 30 grabs the start, 30 to 60 moves the whole appointment, and above 60 grabs
			// the end.
			if (v == selAppView) {
				appTouched = true;
				sTop = selAppView.getAppointmentTop();
				sLeft = selAppView.getAppointmentLeft();
				sBottom = sTop + selAppView.getHeight();
				int sRight = sLeft + selAppView.getWidth();
				int height = selAppView.getHeight();
				float rsz_height = height / 3.0f;

				if ((eventY < rsz_height) && (eventX < (sRight - sLeft))) {
					// Top
					selAppView.setShift_type(ShiftType.START_SHIFT);
					consumed = true;
				} else if ((eventY >= rsz_height)
						&& (eventY <= (height - rsz_height))) {
					// Inbetween
					selAppView.setShift_type(ShiftType.APP_SHIFT);
					consumed = true;
				} else if (((height - rsz_height) < eventY)
						&& (eventX < (sRight - sLeft))) {
					// Bottom
					selAppView.setShift_type(ShiftType.END_SHIFT);
					consumed = true;
				} else {
					// A touch outside those zones drops the selection and passes the event on.
					selAppView.setShift_type(ShiftType.NO_SHIFT);
					selAppView.setSelected(false);
					setSelectedAppointment(null);
					consumed = super.onTouchEvent(event);
				}
			} else {
				// A touch anywhere other than the selected view deselects it.
				if (selAppView != null) {
					setSelectedAppointment(null);
				}
				consumed = super.onTouchEvent(event);
			}

			Log.d(LOG_TAG, "ACTION_DOWN" + " " + eventX + "," + eventY);
			break;
		}

		case MotionEvent.ACTION_UP: {

			// Commits only when the gesture started on the selected view; time_shift holds the
			// last value from ACTION_MOVE.
			if ((selAppView != null) && appTouched) {
				selAppView.clearFocus();

				IMAFAppointment appOld = selAppView.getAppointment();

				long startL = appOld.getStartDate().getTime();
				long endL = appOld.getEndDate().getTime();

				ShiftType shift_type = selAppView.getShift_type();

				Date startDate = new Date(startL);
				Date endDate = new Date(endL);
				// New dates are clamped to the appointment's original start day, so a drag cannot
				// carry it onto another day.
				Date referenceDate = selAppView.getAppointment().getStartDate();

				boolean isUpdated = false;

				switch (shift_type) {
				case START_SHIFT: {
					startDate = adjustedDate(new Date(startL + time_shift),
							referenceDate);
					isUpdated = true;
					break;
				}
				case END_SHIFT: {
					endDate = adjustedDate(new Date(endL + time_shift),
							referenceDate);
					isUpdated = true;
					break;
				}
				// The end is shifted first, then the start is placed at the clamped end minus the
				// old duration. The length is therefore kept unless the end hits a day boundary: a
				// 60-minute appointment at 09:00 shifted by +30 minutes becomes 09:30 to 10:30.
				case APP_SHIFT: {

					endDate = adjustedDate(new Date(endL + time_shift),
							referenceDate);
					long endDateL = endDate.getTime();
					startDate = adjustedDate(
							new Date(endDateL - (endL - startL)), referenceDate);
					isUpdated = true;
					break;
				}
				default:
					break;
				}

				if (isUpdated) {

					// The listener receives the original and the shifted copy; the reload shows
					// the shifted dates only if the provider then returns them.
					DefaultMAFAppointment appShifted = new DefaultMAFAppointment(
							appOld);
					appShifted.setStartDate(startDate);
					appShifted.setEndDate(endDate);

					aListener.onEditAppointment(appOld, appShifted);
					/* Update with the backend data list */
					long uStart = System.currentTimeMillis();
					// Redraws the visible week from the provider and reselects the edited
					// appointment by equals.
					updateData(appShifted);
					long uEnd = System.currentTimeMillis();
					Log.i(LOG_TAG, "update (ms): " + String.valueOf(uEnd - uStart));
				}

				time_shift = 0;
				appTouched = false;
				consumed = true;
			}

			Log.d(LOG_TAG, "ACTION_UP" + " " + eventX + "," + eventY);
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			if ((selAppView != null) && appTouched
					&& selAppView.getShift_type() != ShiftType.NO_SHIFT) {

				// Movement above the top of the source view is consumed without any shift.
				if (eventY < 0) {

					consumed = true;
					break;
				}

				/* Get the weekday which the app belongs to */
				Date appstart = selAppView.getAppointment().getStartDate();
				int column = getColumnIndexFromDate(appstart);
				float newY;

				// newY is converted to panel coordinates. The appointment view adds its top from
				// ACTION_DOWN, the scroll container adds its scroll offset, and a day column
				// already reports panel Y.
				if (v instanceof MAFAppointmentView) {
					newY = eventY + sTop;
				} else if (v instanceof MAFScrollView) {
					newY = eventY + offsetY;
				} else if (v instanceof MAFCalendarWeekDayColumn) {
					newY = eventY;
				} else {
					Log.w(LOG_TAG,
							"Unhandled ACTION_MOVE originating from view: "
									+ v.getClass());
					consumed = false;
					break;
				}

				// The column repositions the view and returns the matching time shift, which is
				// kept for ACTION_UP.
				time_shift = weekPanel_V.getWeekDayColumn(column)
						.shiftAppointment(selAppView, sLeft, sTop, sBottom,
								newY);
				invalidate();
				consumed = true;
			} else {
				consumed = super.onTouchEvent(event);
			}
			Log.d(LOG_TAG, "ACTION_MOVE" + " " + eventX + "," + eventY);
			break;
		}

		// Only logged; appTouched and time_shift keep their values.
		case MotionEvent.ACTION_CANCEL: {
			Log.d(LOG_TAG, "ACTION_CANCEL" + " " + eventX + "," + eventY);
			break;
		}

		default:
			consumed = super.onTouchEvent(event);
			break;
		}
		return consumed;
	}

	/*
	 * Overlap comparison function
	 */
	private boolean overlap(MAFAppointmentView v1, MAFAppointmentView v2) {

		// All bounds use strict comparisons, so appointments that only touch do not overlap. 9-10
		// and 10-11 stay apart, while 9-11 and 9-10 overlap because 10 lies inside 9-11.
		boolean overlap = false;

		float v1s = v1.getStartTime();
		float v1e = v1.getEndTime();

		float v2s = v2.getStartTime();
		float v2e = v2.getEndTime();

		// second box starts inside the first box
		if (((v1s < v2s) && (v2s < v1e)) ||
		// second box ends inside the first box
				((v1s < v2e) && (v2e < v1e)) ||
				// first box starts inside the second box
				((v2s < v1s) && (v1s < v2e)) ||
				// first box ends inside the second box
				((v2s < v1e) && (v1e < v2e)) ||
				// Exact overlap
				(v1s == v2s && v1e == v2e)) {
			overlap = true;
		}

		return overlap;
	}

	private static class AppointmentComparator<T> implements Comparator<T> {

		@Override
		public int compare(T a1, T a2) {
			// Orders by start time only and returns 1 for equal starts rather than 0. Non-view
			// arguments compare as 0.
			int retVal = 0;

			if ((a1 instanceof MAFAppointmentView)
					&& (a2 instanceof MAFAppointmentView)) {
				float diff = ((MAFAppointmentView) a1).getStartTime()
						- ((MAFAppointmentView) a2).getStartTime();
				if (diff < 0) {
					retVal = -1;
				} else
					retVal = 1;

			}
			return retVal;
		}

	}

	/**
	 * Selects aView, resets its shift type and deselects the previous view; null only clears the
	 * selection. The invalidate calls make both views redraw their selected state.
	 */
	public void setSelectedAppointment(MAFAppointmentView aView) {
		if (aView != null) {
			aView.setSelected(true);
			aView.invalidate();
			aView.setShift_type(ShiftType.NO_SHIFT);
			if (selAppView != null) {
				selAppView.setSelected(false);
				selAppView.invalidate();
			}
			selAppView = aView;
		} else {
			if (selAppView != null) {
				selAppView.setSelected(false);
				selAppView.invalidate();
				selAppView = null;
			}
		}
	}

	/**
	 * Borrows the shared calendar and restores its time afterwards. The index is day of week minus
	 * first day, wrapped into 0 to 6: with Monday first (2), a Sunday (1) gives -1 + 7 = 6.
	 */
	private int getColumnIndexFromDate(Date day) {
		int result = 0;
		Date origDate = calendar.getTime();

		calendar.setTime(day);
		int fdow = calendar.getFirstDayOfWeek();
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		calendar.setTime(origDate);

		result = day_of_week - fdow;

		if (result < 0) {
			result = result + 7;
		}
		return result;
	}

	/**
	 * Returns date unchanged when it falls on the same day of year as refDate. Otherwise it
	 * returns refDate's day at 00:00 when date is earlier, or at 23:59:00 when later, because the
	 * fields are set while cal holds refDate. With refDate Tuesday 10:00, Wednesday 01:00 becomes
	 * Tuesday 23:59. Only DAY_OF_YEAR is compared, not the year.
	 */
	Date adjustedDate(Date date, Date refDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		cal.setTime(refDate);
		int refDayOfYear = cal.get(Calendar.DAY_OF_YEAR);

		if (dayOfYear == refDayOfYear) {
			/* Dates are equal */
			return date;
		} else {
			if (date.before(refDate)) {
				/* Set time to 00:00 */
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			} else {
				/* Set time to 23:59 */
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
			}
			return cal.getTime();
		}
	}
	
	/**
	 * Set an IMAFCalendarDayViewListener to monitor day changes
	 * 
	 * @param listener
	 *            IMAFCalendarDayViewListener
	 */
	public void setListener(IMAFCalendarDayViewListener listener) {
		// Notified after each week flip with the week just left and the new date.
		this.listener = listener;
	}

} // MAFCalendarWeekView
