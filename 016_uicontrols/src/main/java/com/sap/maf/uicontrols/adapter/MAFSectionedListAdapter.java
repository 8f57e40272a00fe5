package com.sap.maf.uicontrols.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Section list Adapter, which add a section title before the general items.
 * 
 * @see android.widget.ListView
 */
public class MAFSectionedListAdapter extends BaseAdapter {

	private final String TAG = "MAFSectionedListadapter";
	private final Context context;
	private final float density;
	protected String flavor = "Default";
	protected boolean mDrawSegmentedListSeparator = false;
	protected static final int TYPE_SECTION_HEADER = 0;
	protected static final int TYPE_ITEM = 1;
	/**
	 * Insertion order of this LinkedHashMap defines the order of sections in the list. Title views
	 * are keys, so adding the same view again swaps its adapter but keeps its place.
	 */
	protected Map<View, Adapter> sections = null;

	/**
	 * @param context
	 *            The context of where the MAFSectionedListAdapter is used.
	 */
	public MAFSectionedListAdapter(Context context) {
		this.context = context;
		// Density is read once here and used by scale().
		density = context.getResources().getDisplayMetrics().density;
		sections = new LinkedHashMap<View, Adapter>();
	}

	/**
	 * @param context
	 *            The context of where the MAFSectionedListAdapter is used.
	 * @param flavor
	 *            Determine which color appearance.
	 */
	public MAFSectionedListAdapter(Context context, String flavor) {
		this(context);
		this.flavor = flavor;
	}

	/**
	 * add section to the list.
	 * 
	 * @param sectionTitle
	 *            The title view of the section.
	 * @param adapter
	 *            adapter of the section.
	 * @return Return this sectioned adapter.
	 */
	public Adapter addSection(View sectionTitle, Adapter adapter) {
		sections.put(sectionTitle, adapter);
		return this;
	}

	/**
	 * add section to the list.
	 * 
	 * @param sectionTitle
	 *            The title of the section.
	 * @param adapter
	 *            adapter of the section.
	 * @return Return this sectioned adapter.
	 */
	public Adapter addSection(String sectionTitle, Adapter adapter) {
		TextView tv = new TextView(context);
		tv.setText(sectionTitle);
		// Only titles passed as String are made focusable; the CharSequence overload leaves the
		// title view as created.
		tv.setFocusable(true);
		addSection(tv, adapter);
		return this;
	}

	/**
	 * add section to the list.
	 * 
	 * @param sectionTitle
	 *            The title of the section.
	 * @param adapter
	 *            adapter of the section.
	 * @return Return this sectioned adapter.
	 */
	public Adapter addSection(CharSequence sectionTitle, Adapter adapter) {
		TextView tv = new TextView(context);
		tv.setText(sectionTitle);
		addSection(tv, adapter);
		return this;
	}

	/**
	 * Get the total displayed item in the list.
	 */
	@Override
	public int getCount() {
		// Each section adds one header row plus its items. For example, sections of 3 and 0 items
		// give 4 + 1 = 5.
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public Object getItem(int position) {
		MAFLogger.d(TAG, "getItem: " + position);
		// Positions are walked section by section. With sizes 4 and 1, position 4 becomes 0 in the
		// second section and returns its title view. Past the last section, null is returned.
		for (View section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (View section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// The header row is always the stored title view itself, not convertView, so one view
			// instance per section is restyled on each bind.
			if (position == 0) {
				convertView = section;
				if (convertView instanceof TextView) {
					((TextView) convertView)
							.setTextSize(MAFColorPalette.getInstance()
									.getListView_SectionTextSize(flavor));
					((TextView) convertView).setPadding(scale(10.0f),
							scale(9.0f), scale(10.0f), scale(9.0f));
					MAFLogger.d(TAG,
							"ConvertView label: "
									+ ((TextView) convertView).getText());
					MAFLogger.d(TAG, "section label: "
							+ ((TextView) section).getText());
					if (mDrawSegmentedListSeparator) {
						((TextView) convertView).setTextColor(MAFColorPalette
								.getInstance()
								.getListView_SegmentedSectionTextColor(flavor));
					} else {
						((TextView) convertView).setTextColor(MAFColorPalette
								.getInstance().getListView_SectionTextColor(
										flavor));
					((TextView) convertView).setText(((TextView) section)
								.getText());
					}
				}
				// The background is chosen per bind from the current separator flag, so toggling
				// it restyles headers as they are rebound.
				if (mDrawSegmentedListSeparator) {
					convertView.setBackgroundDrawable(getSegmentedSectionBackgroundDrawable(flavor));
				} else {
					convertView.setBackgroundDrawable(getSectionBackgroundDrawable(flavor));
				}

				break;
			} else if (position < size) {
				// All item rows share TYPE_ITEM, so convertView may come from another section's
				// adapter. Section adapters have to accept each other's row views.
				convertView = adapter.getView(position - 1, convertView, parent);
				break;
			}

			// otherwise jump into next section
			position -= size;
		}
		// Past the last section, the incoming convertView is returned unchanged.
		return convertView;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled for each position.
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// -1 is returned for positions past the last section.
		int ret = -1;
		for (View section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				ret = TYPE_SECTION_HEADER;
				break;
			} else if (position < size) {
				ret = TYPE_ITEM;
				break;
			}
			// otherwise jump into next section
			position -= size;
		}
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of type constants; within range getItemViewType returns
		// only 0 or 1.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// While an accessibility service is on, headers count as enabled too; otherwise only item
		// rows are enabled.
		AccessibilityManager accManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = accManager.isEnabled();
        if (isAccessibilityEnabled) {
			return true;
        }
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}
	
	protected StateListDrawable getSectionBackgroundDrawable(String flavor) {

		MAFColorPalette cp = MAFColorPalette.getInstance();

		// new state drawable to set
		StateListDrawable sld = new StateListDrawable();
		// add state specific colour
		sld.addState(new int[] {}, new ColorDrawable(
				cp.getListView_SectionColor(flavor)));

		return sld;
	}

	protected ColorStateList getSectionTextColorDrawable(String flavor) {

		// default state color
		int[] defColor = {};

		// state list out of the various different states
		int[][] stateArray = new int[][] { defColor };

		MAFColorPalette cp = MAFColorPalette.getInstance();

		// color list out of the various colour values associated with the
		// states
		int[] colorArray = new int[] { cp.getListView_SectionTextColor(flavor) };

		return new ColorStateList(stateArray, colorArray);
	}

	
	public void setDrawSegmentedListSeparator(boolean value) {
		this.mDrawSegmentedListSeparator = value;
	}
	public boolean getDrawSegmentedListSeparator() {
		return this.mDrawSegmentedListSeparator;
	}
    /**
     * Fills its area with the background colour, then draws a line lineThickness pixels tall along
     * the bottom edge.
     */
    protected class SegmentedBackgroundDrawable extends ShapeDrawable {
        private final int lineColor;
        private final int lineThickness;
        private final int background;
        public SegmentedBackgroundDrawable(int background,int lineColor,int lineThickness) {
            super(new RectShape());
            this.background = background;
            this.lineColor = lineColor;
            this.lineThickness = lineThickness;
        }
        public void onDraw(Shape shape, Canvas canvas, Paint paint){
            // Get clipping rectangle to draw the background over it.
            Rect clipping = canvas.getClipBounds();

            // The area comes from the canvas clip, not the drawable bounds, so the line lands at
            // the bottom of the clipped region.
            paint.setAntiAlias(true);

            // Fill the background.
            paint.setColor(background);
            canvas.drawRect(clipping,paint);

            // Draw the separator line.
            paint.setColor(lineColor);
            // With clip bottom 100 and thickness 2, the line spans y 98 to 100.
            canvas.drawRect(clipping.left,clipping.bottom - lineThickness, clipping.right,clipping.bottom,paint);
        }
    }
    
    protected StateListDrawable getSegmentedSectionBackgroundDrawable(String flavor) {

        MAFColorPalette cp = MAFColorPalette.getInstance();

        // new state drawable to set
        StateListDrawable sld = new StateListDrawable();
        // add state specific colour
        sld.addState(new int[]{}, new SegmentedBackgroundDrawable(
                cp.getListView_SegmentedSectionColor(flavor),
                cp.getListView_SegmentedSectionLineColor(flavor),
                cp.getListView_SegmentedSectionLineThickness(flavor)));

        return sld;

    }

    protected ColorStateList getSegmentedSectionTextColorDrawable(String flavor) {

        // default state color
        int[] defColor = {};

        // state list out of the various different states
        int[][] stateArray = new int[][]{defColor};

        MAFColorPalette cp = MAFColorPalette.getInstance();

        // color list out of the various colour values associated with the
        // states
        int[] colorArray = new int[]{cp
                .getListView_SegmentedSectionTextColor(flavor)};

        return new ColorStateList(stateArray, colorArray);
    }
    
    /**
     * Converts dp to pixels with rounding. At density 1.5, 10 becomes (int) 15.5 = 15 and 9
     * becomes (int) 14.0 = 14. Zero also maps to 1.
     */
    private final int scale(float value) {
        // values within [-1, 1] keep at least one pixel of their sign
        if (Math.abs(value) <= 1) return (value < 0) ? -1 : 1;
        return (int) (value * density + 0.5f);
    }
}
