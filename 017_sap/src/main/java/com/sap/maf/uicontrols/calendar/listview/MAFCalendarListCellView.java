/*
 * Renders one appointment as a list row: the constructor inflates the cell layout and finds its
 * labels and color bar, setAppointment fills them, and updateUI recolors them whenever the checked
 * flag changes. setAppointment must run before setChecked, toggle, focus changes or accessibility
 * events, since each of them dereferences the appointment. A click moves the enclosing ListView's
 * checked position to this row and then reports the cell to the owning MAFCalendarListView.
 */
package com.sap.maf.uicontrols.calendar.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.calendar.model.IMAFAppointment;
import com.sap.maf.uicontrols.calendar.util.MAFCalendarHelper;
import com.sap.maf.uicontrols.calendar.util.MAFDateHelper;

/**
 * Cell view that will be used in MAFCalendarListView.
 * 
 * 
 * 
 */
public class MAFCalendarListCellView extends RelativeLayout implements Checkable, IMAFCalendarListViewItem,
		View.OnFocusChangeListener, View.OnClickListener {

	protected Context context;
	protected TextView hourLabel, periodLabel;
	protected TextView titleLabel;
	protected IMAFAppointment appointment;
	protected TextView locationLabel;
	protected View calendarBar;
	private MAFCalendarListView parent = null;
	/**
	 * Shared by every cell; init reads MAFColorPalette.getInstance() again on each construction.
	 */
	private static MAFColorPalette cp = MAFColorPalette.getInstance();
	/**
	 * Palette key passed to every color lookup; the two-argument constructor uses "Default".
	 */
	private String flavor = "Default";

	public MAFCalendarListCellView(Context context, MAFCalendarListView parent) {
		this(context, parent, "Default");
	}

	public MAFCalendarListCellView(Context context, MAFCalendarListView parent, String flavor) {
		super(context);
		// init only sets the palette and the focus and click behavior, so it can run before
		// context and parent are assigned.
		init();
		this.context = context;
		this.parent = parent;
		this.flavor = flavor;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views as children, so the findViewById
		// calls below search this cell; the layout and ids are resolved by name through
		// MAFCalendarHelper.
		View view = inflater.inflate(MAFCalendarHelper.getLayout(context, "maf_calendar_listview_cellview"), this);
		hourLabel = (TextView) view.findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellHourLabel"));
		periodLabel = (TextView) view.findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellHourPeriodLabel"));
		titleLabel = (TextView) view.findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellTitleLabel"));
		locationLabel = (TextView) view.findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellLocationLabel"));
		calendarBar = view.findViewById(MAFCalendarHelper.getId(context, "MAFListViewCellCalendarBar"));
	}

	private void init() {
		cp = MAFColorPalette.getInstance();

		setFocusable(true);
		setClickable(true);
		setFocusableInTouchMode(false);
		setOnFocusChangeListener(this);
		setOnClickListener(this);
	}

	public IMAFAppointment getAppointment() {
		return appointment;
	}

	public void setAppointment(IMAFAppointment appointment) {
		this.appointment = appointment;

		updateUI();
	}

	/**
	 * Puts the calendar color on the bar and splits the hour text by the system clock format. Text
	 * turns white when the row is checked and uses the flavor's palette colors otherwise.
	 */
	private void updateUI() {
		calendarBar.setBackgroundColor(appointment.getCalendar().getColor());

		boolean is24h = DateFormat.is24HourFormat(context);
		String hourVal = MAFDateHelper.getListViewCellHourLabel(appointment.getStartDate(), context);
		if (is24h) {
			hourLabel.setText(hourVal);
			periodLabel.setVisibility(View.GONE);
		} else {
			periodLabel.setVisibility(View.VISIBLE);
			// In 12-hour mode the suffix moves to periodLabel, and anything without "AM" or "am" is shown
			// as PM. For example, "9:30 AM" gives hourLabel "9:30 " and periodLabel "AM".
			boolean isAM = false;
			if (hourVal.contains("AM") || hourVal.contains("am")) {
				isAM = true;
			}
			hourVal = hourVal.replace("AM", "").replace("am", "");
			hourVal = hourVal.replace("PM", "").replace("pm", "");
			hourLabel.setText(hourVal);
			if (isAM) {
				periodLabel.setText("AM");
			} else {
				periodLabel.setText("PM");
			}
		}

		// Built from the stripped hourVal, so in 12-hour mode it carries no AM/PM; onFocusChange
		// later replaces it with the unstripped label.
		setContentDescription(appointment.getCalendar().getName() + " " + appointment.getTitle() + " " + hourVal + " "
				+ appointment.getLocation());

		titleLabel.setText(appointment.getTitle());
		if (isChecked) {
			titleLabel.setTextColor(Color.WHITE);
		} else {
			titleLabel.setTextColor(cp.getCalendarListViewCellTitleLabelColor(flavor));
		}

		locationLabel.setText(appointment.getLocation());
		if (isChecked) {
			locationLabel.setTextColor(Color.WHITE);
		} else {
			locationLabel.setTextColor(cp.getCalendarListViewCellLocationLabelColor(flavor));
		}

		if (isChecked) {
			hourLabel.setTextColor(Color.WHITE);
			periodLabel.setTextColor(Color.WHITE);

		} else {
			hourLabel.setTextColor(cp.getCalendarListViewCellHourLabelColor(flavor));
			periodLabel.setTextColor(cp.getCalendarListViewCellPeriodLabelColor(flavor));
		}

		invalidate();
	}

	private Paint paint = new Paint();

	protected void onDraw(Canvas canvas) {
		int W = getWidth();
		int H = getHeight();
		// A focused, unchecked row gets a red 1-pixel outline, inset one pixel so its right and
		// bottom edges stay inside the view; every other case strokes a fully transparent color,
		// which shows nothing.
		if (hasFocus()) {
			if (isChecked) {
				paint.setColor(Color.parseColor("#00000000"));
			} else {
				paint.setColor(Color.RED);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRect(0, 0, W - 1, H - 1, paint);
		} else {
			paint.setColor(Color.parseColor("#00000000"));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRect(0, 0, W, H, paint);
		}
		super.onDraw(canvas);
	}

	/**
	 * Field initializers run before the constructor body, so a new cell starts unchecked.
	 */
	private boolean isChecked = false;

	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * Syncs the View's selected state and background with the flag, then calls updateUI to switch
	 * the text between white and palette colors.
	 */
	public void setChecked(boolean checked) {
		isChecked = checked;

		if (checked) {
			setSelected(true);
			setBackgroundColor(cp.getCalendarListViewCellSelectionColor(flavor));
		} else {
			setSelected(false);
			setBackgroundColor(cp.getCalendarListViewCellBackgroundColor(flavor));
		}
		updateUI();
	}

	/**
	 * Flips only the flag and the text colors; unlike setChecked, it leaves the background and
	 * selected state as they were.
	 */
	public void toggle() {
		this.isChecked = !this.isChecked;
		updateUI();
	}

	/**
	 * Prepends the calendar name to the event text after the default population; when the cell is
	 * not shown, it returns false without adding anything.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.dispatchPopulateAccessibilityEvent(event);
		if (!this.isShown()) {
			return false;
		}

		String calName = appointment.getCalendar().getName();
		event.getText().add(0, calName);
		return true;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (v == this) {
			invalidate();
			if (hasFocus) {
				// Rebuilt with the full hour label, AM/PM included, before focus is announced to
				// accessibility services.
				setContentDescription(appointment.getCalendar().getName() + " " + getAppointment().getTitle() + " "
						+ MAFDateHelper.getListViewCellHourLabel(appointment.getStartDate(), context) + " "
						+ appointment.getLocation());
				sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		}
	}

	/**
	 * Assumes the direct parent is a ListView. It checks the tapped row before unchecking the old
	 * one, and it notifies the owning MAFCalendarListView only when the checked position changes;
	 * tapping the row that is already checked does nothing.
	 */
	public void onClick(View v) {
		ListView lv = (ListView) getParent();
		if (lv == null) {
			return;
		}
		int oldPos = lv.getCheckedItemPosition();
		int newPos = lv.getPositionForView(this);
		if (oldPos == newPos) {
			return;
		}
		lv.setItemChecked(newPos, true);
		lv.setItemChecked(oldPos, false);
		parent.onItemClicked(this);
	}
}
