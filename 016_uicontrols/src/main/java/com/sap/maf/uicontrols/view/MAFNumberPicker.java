package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * A FrameLayout that stacks a ListView of values under a column of up and down buttons. It is its
 * own touch listener for the list, which snaps the list to a row when a drag ends. Selection is
 * held as a zero-based index, with mStart added back when a value is reported.
 */
public class MAFNumberPicker extends FrameLayout implements View.OnTouchListener, View.OnKeyListener {

    /**
     * Interface to receive a notification when the number picker has changed
     * 
     */
    public interface OnChangedListener {
        /**
         * Notifies the listener when NumberPicker value has changed
         * 
         * @param picker
         *            MAFNumberPicker component
         * @param oldVal
         *            old selected value in MAFNumberPicker component
         * @param newVal
         *            new selectedValue in MAFNumberPicker component
         */
        void onChanged(MAFNumberPicker picker, int oldVal, int newVal);
    }
    /**
     * The interface to format the way numbers should appear in the picker
     * 
     */
    public interface Formatter {
        /**
         * Converts a number in string
         * 
         * @param value
         *            the number to be converted into string
         * @return string converted number
         */
        String toString(int value);
    }
    /**
     * The formatter that formats number with 2 digits
     * 
     */
    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        @Override
        public String toString(int value) {
            // Locale.US keeps the digits ASCII whatever the device locale is. The width is a
            // minimum and never truncates: 7 gives "07", 123 gives "123" and -5 gives "-5".
            return String.format(Locale.US, "%02d", value);
        }
    };
    /**
     * Tag for logging
     */
    public static final String TAG = "MAFNumberPicker";
    /**
     * Value passed to snapScroll to align the list to the nearest item
     */
    protected final int ALIGN_SCROLL = -1;
    /**
     * Display values in MAFNumberPicker component
     */
    protected String[] mDisplayedValues = null;
    /**
     * The range’s lower limit
     */
    protected int mStart;
    /**
     * The range’s upper limit
     */
    protected int mEnd;
    /**
     * The currently selected value
     */
    protected int mCurrentItem;
    /**
     * The previously selected value
     */
    protected int mPreviousItem;
    /**
     * The MAFNumberPicker component value change listener
     */
    protected OnChangedListener mListener;
    /**
     * Format the displayed values
     */
    protected Formatter mFormatter;
    /**
     * The application's {@link Context}
     */
    protected final Context mContext;
    /**
     * flavor value for Default MAFNumberPicker style
     */
    private String mFlavor = "Default";
    /**
     * Color of the separator view between scroll buttons
     */
    private final int separatorColor;
    /**
     * The height of the button (needed for the triangle size)
     */
    private final int scaledButtonHeight;
    /**
     * The layout for the increment and decrement button and the separator line
     */
    protected final LinearLayout mHandles;
    /**
     * The layout for the ListView and the separator line
     */
    protected final LinearLayout mListViewContainer;
    /**
     * Whether the picker has already been scrolled
     */
    protected boolean isShown = false;
    /**
     * The instance of {@link ListView} that implements the numbers selector
     */
    protected final ListView listView;
    /**
     * The increment button
     */
    private final MAFPickerButton mIncrementButton;
    /**
     * The decrement button
     */
    private final MAFPickerButton mDecrementButton;
    /**
     * Separator line between button
     * handle and scroller
     */
    private final LinearLayout separator0;
    /**
     * Separator line between  scroller and button
     */    
    private final LinearLayout separator1;
    /**
     * The device density
     */
    private final float density;
    /**
     * The adapter that binds the {@link ListView} with the entries
     */
    private MAFNumberArrayAdapter numberArrayAdapter;
    /**
     * The calculated width of the listView scroller
     */
    private final int mWidth;
    /**
     * The calculated height of the listView scroller
     */
    private final int mHeight;
    /**
     * Check if the device orientation is landscape
     */
    private final boolean isLandscape;
    /**
     * The scaled sizes
     */
    private final float scaled10;
    private final float scaled25;
    private final float scaled20;
    /**
     * The font size
     */
    private final float fontsize;
    /**
     * The font type
     */
    private final Typeface fonttype;
    /**
     * The calculated padding between the selector and the items
     */
    private int pad;
    /**
     * The height of a row, which centres the current value's row on the band between the separators
     */
    private final int rowHeight;
    /**
     * The handles layout id
     */
    private final int HANDLES_ID = 2;
    /**
     * The list view id
     */
    private final int LISTVIEW_ID = 4;
    /**
     * The wrapping value
     */
    private boolean wrapping;
    /**
     * Whether the fading edge length still has to be set
     */
    private boolean fading = true;
    /**
     * The number of empty items that should be at the top of the listView
     */
    private int EMPTY_ITEMS_TOP;
    /**
     * The number of empty items that should be at the bottom of the listView
     */
    private int EMPTY_ITEMS_BOTTOM;
    /**
     * Check if the view is drawing for the first time
     */
    private boolean firstStart = true;
    /**
     * Wrapping limit: the minimum length of values to enable wrapping 
     */
    final int WRAP_LIMIT = 4;
    /**
     * The default width of the main layout
     */
    private static final int WIDTH = 80;
    /**
     * The offset between the first visible item and the selected item
     */
    private static int alignOffset;
    /**
     * The path object for creating the increment button
     */
    private final Path triangle;
    /**
     * The path object for creating the decrement button
     */
    private final Path triangleDown;

    /**
     * MAFNumberPicker constructor
     * 
     * @param context
     *        the application's {@link Context}
     */    
    public MAFNumberPicker(final Context context) {
        // A null AttributeSet leaves mFlavor at its "Default" initial value.
        this(context, null);
    }

    /**
     * MAFNumberPicker constructor
     * 
     * @param context
     *         the application's {@link Context}
     * @param attrs
     *         The attributes of the XML tag that is inflating the MAFNumberPicker
     */    
    public MAFNumberPicker(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        // Instantiation of the main ListView that will be formed by the values

        listView = new ListView(context);

        mContext = context;

        if (attrs != null) {

            final String MY_NAMESPACE = "http://schemas.sap.com/maf/2011/ux";
            // When the attribute is absent this returns null and overwrites "Default". The palette
            // getters below then receive that null flavor.
            mFlavor = attrs.getAttributeValue(MY_NAMESPACE, "flavor");

        }

        // This must run before the first scale() call. Until it does, density is 0, and scale()
        // would turn every size above 1 into 0.
        density = mContext.getResources().getDisplayMetrics().density;

        // Default width of the main layout
        mWidth = scale(WIDTH);

        // define the height at the MAFNumberPicker on Landscape and Portrait
        if (Configuration.ORIENTATION_PORTRAIT == mContext.getResources().getConfiguration().orientation) {
            // Portrait uses a 270-unit-high list padded with one blank row above and two below.
            // Landscape uses a 170-unit-high list with one blank row on each side.
            isLandscape = false;

            mHeight = scale(270);

            EMPTY_ITEMS_TOP = 1;
            EMPTY_ITEMS_BOTTOM = 2;
            // alignOffset is static, so every picker shares the value written by the most recent
            // constructor. Both branches write 1.
            alignOffset = 1;

        } else {
            isLandscape = true;

            mHeight = scale(170);

            EMPTY_ITEMS_TOP = 1;
            EMPTY_ITEMS_BOTTOM = 1;
            alignOffset = 1;
        }

        // Generation of all the padding and sized needed by this component
        // based on the density of the device
        scaled10 = scale(10);
        scaled25 = scale(25);
        scaled20 = scale(20);
        // minimum height and width for the button area
        final int scaledButtonWidth = scale(48);
        // With density 2.0 this is 96 px. ButtonShape uses it as the drawable height and the
        // triangle uses it for its vertical position.
        scaledButtonHeight = scale(48);
        // Default padding between the selector and the items
        pad = scale(10);
        // The band's centre less the list's top: portrait, pad + button + spacer + separator + half
        // the band, less scaled25 + pad; landscape, button + scaled20 + separator + half the band.
        // The current value's row has its centre alignOffset + 0.5 rows below the list's top.
        rowHeight = (int) (((isLandscape ? 1.5f * scaledButtonHeight + scaled20 : 2.5f * scaledButtonHeight - scaled25)
                + scale(2)) / (alignOffset + 0.5f));

        fontsize = MAFColorPalette.getInstance().getNumberPicker_FontSize(mFlavor);
        fonttype = MAFColorPalette.getInstance().getNumberPicker_FontType(mFlavor);

        // Set the layout params
        setLayoutParams(new LayoutParams(mWidth, mHeight));

        // PADDING SETTING
        setPadding(0, 0, 0, 0);

        // Setting to false the long click option
        setLongClickable(false);

        // mHandles is the layout that contains the two buttons with
        // the arrows pointing up and down
        mHandles = new LinearLayout(context);
        mHandles.setId(HANDLES_ID);
        mHandles.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHandles.setOrientation(LinearLayout.VERTICAL);
        mHandles.setGravity(Gravity.CENTER);
        mHandles.setClickable(false);

        // Setting the padding for several elements of the numberpicker
        if (isLandscape) {

            // Setting the padding right and left for the buttons
            mHandles.setPadding(pad, 0, pad, 0);
            listView.setPadding(pad, 0, pad, 0);
        } else {

            // setting the focus to false for the entire Layout so only
            // the buttons can have it
            mHandles.setFocusable(false);
            mHandles.setPadding(pad, pad, pad, pad);
            listView.setPadding(pad, pad, pad, pad);
        }

        // Setting the listView properties
        listView.setDividerHeight(0);
        listView.setId(LISTVIEW_ID);
        listView.setVerticalFadingEdgeEnabled(true);
        listView.setOnTouchListener(this);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSmoothScrollbarEnabled(false);
        // The list gets the full picker size, and the handle column is later drawn over it.
        listView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(mWidth, mHeight));
        listView.setAnimationCacheEnabled(true);

        // Transparent cache color hint for the listview
        listView.setCacheColorHint(Color.TRANSPARENT);

        // Creating the listViewContainer that will contain the listView
        // and the separator under it

        mListViewContainer = new LinearLayout(context);
        mListViewContainer.setOrientation(LinearLayout.VERTICAL);
        mListViewContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        if (isLandscape) {

            // Setting the padding at the bottom of the listViewContainer layout
            mListViewContainer.setPadding(0, 0, 0, scale(15));
        } else {

            // Setting the padding at the top and bottom of the listViewContainer layout
            mListViewContainer.setPadding(0, (int) scaled25, 0, (int) scaled25);
        }
        // Adding the listView inside the listViewContainer layout
        mListViewContainer.addView(listView);

        // Separator line color
        separatorColor = MAFColorPalette.getInstance().getDialog_SeparatorLineColor(mFlavor);

        // the calculations for the triangle

        final int center = (int) scaled10;
        final int step = scale(8);

        // Worked example at density 1: center 10, step 8, down 24. The up triangle has its apex at
        // (10,24) and its base from (18,32) to (2,32). The down triangle has its apex at (10,32)
        // and its base along y = 24. Both are 16 wide.
        final int down = scaledButtonHeight / 2;

        triangle = new Path();
        triangle.moveTo(center, down);
        triangle.lineTo(center + step, down + step); // right triangle side
        triangle.lineTo(center - step, down + step); // bottom
        triangle.lineTo(center, down); // top triangle's side (left)

        triangleDown = new Path();
        triangleDown.moveTo(center, down + step);
        triangleDown.lineTo(center + step, down); // right triangle side
        triangleDown.lineTo(center - step, down); // bottom
        triangleDown.lineTo(center, down + step); // top triangle's side (left)

        // This listener is in charge of what happen when the button is clicked:
        // the selection moves one item up or down, wrapping around at the
        // range limits if wrapping is enabled, and the listener is notified
        final OnClickListener clickListener = new OnClickListener() {

            // The limits are compared with the current value before it moves. At a limit without
            // wrapping, the snap targets the same item. notifyChange still runs, so listeners can
            // receive equal old and new values.
            @Override
            public void onClick(final View v) {

                //determine where the click happened
                if (v == mIncrementButton) {
                    if (getCurrent() == mEnd) {
                        if (wrapping) {
                            snapScroll(0);
                        } else {
                            snapScroll(mEnd - mStart);
                        }
                    } else {
                        snapScroll(mCurrentItem + 1);
                    }

                } else if (v == mDecrementButton) {
                    if (getCurrent() == mStart) {
                        if (wrapping) {
                            snapScroll(mEnd - mStart);
                        } else {
                            snapScroll(0);
                        }
                    } else {
                        snapScroll(mCurrentItem - 1);
                    }
                }
                notifyChange();
            }
        };

        // create the buttons
        mIncrementButton = new MAFPickerButton(mContext, MAFPickerButton.UP);
        mIncrementButton.setOnClickListener(clickListener);
        mIncrementButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // The text is looked up by resource name at runtime, so a string with this exact name has
        // to exist in the app.
        final int incStringId = ResourceIdResolver.getResourceId(context, ResourceGroupEnum.string,
                        "increment_button_content_desc");
        String incString = context.getResources().getString(incStringId);

        mIncrementButton.setContentDescription(incString);
        mHandles.addView(mIncrementButton);

        // Setting the padding to add after the increment button
        if (isLandscape) {

            // on landscape the padding can be added only vertically
            // creating a LinearLayout to add a certain amount of pixel
            // after the increment button
            final LinearLayout empty = new LinearLayout(context);

            // creating the empty layout that will push the separator at the
            // same hight of the listViewcontainer
            empty.setMinimumHeight((int) scaled20);
            // This 20-unit spacer pushes separator0 down to the height of the list container's
            // content.
            mHandles.addView(empty);
        } else {

            // on portrait use this instead
            // We just put an empty view inside that will be expanded by the
            // layout to fill the available space
            final LinearLayout empty = new LinearLayout(context);
            empty.setMinimumHeight(scaledButtonHeight);
            empty.setMinimumWidth(scaledButtonWidth);
            mHandles.addView(empty);
        }

        // add separator line between button handles and scroller
        separator0 = new LinearLayout(mContext);
        separator0.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, scale(2)));

        separator0.setMinimumWidth(scaledButtonWidth);
        separator0.setBackgroundColor(separatorColor);

        if (isLandscape) {
            // on landscape add top padding to the separator
            separator0.setPadding(0, (int) scaled20, 0, 0);
        }
        // apped the view to the layout
        separator0.setFocusable(false);
        // Child order in mHandles is: increment button, spacer, separator0, spacer, separator1, an
        // extra spacer in portrait only, decrement button. The separators mark the band of the
        // selected row.
        mHandles.addView(separator0);

        // We just put an empty view inside that will be expanded by the
        // layout to fill the available space
        final LinearLayout empty0 = new LinearLayout(context);
        empty0.setMinimumHeight(scaledButtonHeight);
        empty0.setMinimumWidth(scaledButtonWidth);
        mHandles.addView(empty0);

        // add separator line between button handles and scroller
        separator1 = new LinearLayout(mContext);
        separator1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, scale(2)));
        separator1.setMinimumWidth(scaledButtonWidth);
        separator1.setBackgroundColor(separatorColor);

        if (isLandscape) {
            // on landscape add top padding to the separator
            separator0.setPadding(0, (int) scaled20, 0, 0);
        }
        // apped the view to the layout
        separator1.setFocusable(false);
        mHandles.addView(separator1);

        if (!isLandscape) {
            final LinearLayout empty1 = new LinearLayout(context);

            // We just put an empty view inside that will be expanded by the
            // layout to fill the available space
            empty1.setMinimumHeight(scaledButtonHeight);
            empty1.setMinimumWidth(scaledButtonWidth);
            mHandles.addView(empty1);
        }

        // Creating the decrement button
        mDecrementButton = new MAFPickerButton(mContext, MAFPickerButton.DOWN);
        mDecrementButton.setOnClickListener(clickListener);
        mDecrementButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        final int decStringId = ResourceIdResolver.getResourceId(context, ResourceGroupEnum.string,
                        "decrement_button_content_desc");
        String decString = context.getResources().getString(decStringId);
        mDecrementButton.setContentDescription(decString);
        mHandles.addView(mDecrementButton);

        // This is the layout containing the listViewContainer and mHandles layout inside
        addView(mListViewContainer);
        // FrameLayout draws later children on top and offers touches to them first. Adding
        // mHandles last keeps the buttons above the list.
        addView(mHandles);

        // This pushes a disabled state that is already set on this view out to the buttons and
        // list created above.
        if (!isEnabled()) {
            setEnabled(false);
        }

    }

    /**
     * When the components is disabled, the buttons, the handles and the listvew are disabled too
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // super runs first, so isEnabled() already reports the new value while the children are
        // updated.
        super.setEnabled(enabled);
        mIncrementButton.setEnabled(enabled);
        mDecrementButton.setEnabled(enabled);
        mHandles.setEnabled(enabled);
        mListViewContainer.setEnabled(enabled);
        listView.setEnabled(enabled);
    }

    /**
     * Set the callback for value changes
     * 
     * @param listener
     *            the callback
     */
    public void setOnChangeListener(final OnChangedListener listener) {
        mListener = listener;
    }

    /**
     * Set the range from start to end
     * 
     * @param start
     *            the number the range starts at
     * @param end
     *            the number the range ends at
     */
    public void setRange(final int start, final int end) {
        setRange(start, end, null);
    }

    /**
     * Set the range with the option of custom values, if null it's consecutive values
     * 
     * @param start
     *            the number the range starts at
     * @param end
     *            the number the range ends at
     * @param displayedValues
     *            the values displayed
     */
    public void setRange(final int start, final int end, final String[] displayedValues) {

        // Checking if some values should be displayed
        final String[] values;
        // Consecutive labels use the formatter that is set at this moment, so setFormatter has to
        // come before setRange. For example, start 1 and end 12 give 12 strings. If end equals
        // start - 1 the array is empty; if end is lower still the size is negative and the
        // allocation throws NegativeArraySizeException.
        if (null == displayedValues) {
            int length = end - start;

            values = new String[length + 1];
            for (int i = 0; i <= length; i++) {
                values[i] = formatNumber(start + i);
            }
        } else {
            // Custom labels are used as given, and their length is not checked against end - start
            // + 1.
            values = displayedValues;
        }

        // Transforms the array of values into an arrayList
        ArrayList<String> arraylist = new ArrayList<String>(Arrays.asList(values));

        // Creates a MAFNumberArrayAdapter for the listView
        numberArrayAdapter = new MAFNumberArrayAdapter(mContext, android.R.layout.simple_list_item_1, arraylist);
        listView.setAdapter(numberArrayAdapter);

        // If wrapping is enabled, the length must be at least WRAP_LIMIT
        if (wrapping && arraylist.size() >= WRAP_LIMIT) {
            // This is reached only if enableWrapping ran before this call and there are at least 4
            // labels. This branch leaves mCurrentItem unchanged.
            numberArrayAdapter.setWrappingEnabled(true);
        } else {
            // Blank rows let the first and last values reach the selection band. For example,
            // portrait {1,2,3} becomes ["",1,2,3,"",""]. These rows are added only after the
            // adapter has been built and set on the list.
            addEmptyItems(arraylist, EMPTY_ITEMS_TOP, EMPTY_ITEMS_BOTTOM);
            mCurrentItem = 0;
        }
        numberArrayAdapter.setTopEmptyItems(EMPTY_ITEMS_TOP);
        numberArrayAdapter.setFontSize(fontsize);
        numberArrayAdapter.setFontType(fonttype);
        numberArrayAdapter.setPadding(pad);
        numberArrayAdapter.setRowHeight(rowHeight);

        // Sets the variables needed for the rest of the class
        mDisplayedValues = values;
        mStart = start;
        mEnd = end;
    }

    /**
     * Set the current value for the number picker
     * 
     * @param current
     *            the value to select, clamped to the range
     */
    public void setCurrent(int current) {
        // The value is clamped to [mStart, mEnd] and stored as an index. With range 5..10,
        // setCurrent(12) selects 10, which is index 5. snapScroll then copies the new index into
        // mPreviousItem as well, and no listener is called.
        if (current < mStart) {
            current = mStart;
        }
        if (current > mEnd) {
            current = mEnd;
        }
        mPreviousItem = mCurrentItem;
        mCurrentItem = current - mStart;
        snapScroll(mCurrentItem);
    }

    /**
     * Add empty top and bottom items
     * 
     * @param ls
     *        {@link ArrayList} of items
     * @param top
     *        numbers of top empty items
     * @param bottom
     *        numbers of bottom empty items
     */
    private void addEmptyItems(final ArrayList<String> ls, final int top, final int bottom) {
        // Each insert at index 0 shifts the whole list, which costs one pass per top row.
        for (int i = 0; i < top; i++) {
            ls.add(0, "");
        }
        for (int i = 0; i < bottom; i++) {
            ls.add("");
        }
    }

    /**
     * Format the number passed from the formatter if it's not null
     * 
     * @param value
     *        value to format
     * @return the formatted String
     */
    private String formatNumber(final int value) {
        // With no formatter, plain decimal strings are used, so 5 gives "5".
        return (mFormatter != null) ? mFormatter.toString(value) : String.valueOf(value);
    }

    /**
     * Notifies the listener when the observable object changed
     */
    private void notifyChange() {
        if (mListener != null) {
            // Both values are converted from indexes to range values, since each has mStart added.
            mListener.onChanged(this, getPrevious(), getCurrent());
        }
    }

    /**
     * Returns the current selection
     * 
     * @return
     *              the current selection
     */
    public int getCurrent() {
        // For example, mStart 1 and mCurrentItem 3 give 4.
        return mCurrentItem + mStart;
    }

    /**
     * Returns the previous selection
     * 
     * @return
     *              the previous selection
     */
    private int getPrevious() {
        return mPreviousItem + mStart;
    }

    /**
     * returns the displayed value of the current selected element
     * 
     * @return the displayed value (blank if there are no displayed values)
     */
    public String getCurrentFormatted() {
        String ret = "";

        if (mDisplayedValues != null) {
            // mCurrentItem must be a valid index into the unpadded labels; otherwise this throws
            // ArrayIndexOutOfBoundsException.
            ret = mDisplayedValues[mCurrentItem];
        }
        return ret;
    }

    /**
     * Getter for the last item displayed in the range
     * 
     * @return
     *              the highest value of the range
     */
    protected int getEndRange() {
        return mEnd;
    }

    /**
     * Getter for the first item displayed in the range
     * 
     * @return
     *              lowest value of the range
     */
    protected int getBeginRange() {
        return mStart;
    }

    /**
     * Converts float value in int value
     * 
     * @param value
     *           float value to be converted
     * @return int converted value
     */
    private final int scale(final float value) {
        // Any magnitude of 1 or less returns ±1, so tiny sizes never vanish, and 0 gives 1. Larger
        // values are multiplied by density and rounded half up: 25 at density 1.5 is 37.5, which
        // gives 38.
        if (Math.abs(value) <= 1) {
            return value < 0 ? -1 : 1;
        }
        return (int) (value * density + 0.5f);
    }

    /**
     * Setter for the format that will be used for the nubmbers
     * 
     * @param formatter
     *            to format the numbers
     */
    public void setFormatter(final Formatter formatter) {
        // This affects only labels generated by later setRange calls.
        mFormatter = formatter;
    }

    /**
     * Sets the current scroll position of the ListView
     * 
     * @param to
     *            where the scroll should stop
     */
    protected void snapScroll(final int to) {

        // The method has two modes. ALIGN_SCROLL snaps to whichever row sits nearest the top after
        // a drag and derives the selection from the list. Any other value is treated as an item
        // index and scrolled so that it sits alignOffset rows below the top.
        final int position;
        final int currentElement;

        isShown = true;
        if (to == ALIGN_SCROLL) {
            // If there is no child yet, because of no layout or an empty adapter, there is nothing
            // to align. The selection is then left as it was, but isShown is already true.
            if (listView.getChildAt(0) == null) {
                return;
            }

            final int firstVisiblePos = listView.getFirstVisiblePosition();
            final int top = listView.getChildAt(0).getTop();
            final int distanceFromTop = Math.abs(top);

            // Read the height of the current element if the distance is closer to the top,
            // otherwise we want the following element
            if (distanceFromTop < (listView.getChildAt(0).getHeight() / 2)) {
                // For example, with a row height of 60 and a first child top of -25, the distance
                // of 25 is under 30 and that row is kept. With a top of -35, the next row is used.
                position = firstVisiblePos;
            } else {
                position = firstVisiblePos + 1;
            }
            // Adding alignOffset moves from the top row to the row in the selection band, and the
            // adapter maps that position back to an item index.
            currentElement = numberArrayAdapter.getRealPosition(position + alignOffset);
        } else {
            // The adapter maps the item index to a list position. Subtracting alignOffset puts the
            // item one row below the top edge.
            position = numberArrayAdapter.getVirtualPosition(to) - alignOffset;
            currentElement = to;
        }

        // setSelection jumps straight to the position with no smooth scroll.
        listView.setSelection(position);
        // Every snap, including an unchanged one, shifts the old index into mPreviousItem.
        mPreviousItem = mCurrentItem;
        mCurrentItem = currentElement;

    }

    /**
     * Triggered on touch of the list view
     * 
     * @param v
     *            the View whose touch has been intercepted
     * @param event
     *            the MotionEvent will contain the original MotionEvent dispatched to the onTouchListener
     * @return the boolean value of the onToch event
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        // The buttons fade out while a finger is down on the list. On ACTION_UP they return, the
        // list snaps and the listener is told. Returning true on UP keeps that event from the
        // ListView's own handling, so no fling follows the release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIncrementButton.startAnimation(AnimationUtils.loadAnimation(mContext,
                                android.R.anim.fade_out));
                mDecrementButton.startAnimation(AnimationUtils.loadAnimation(mContext,
                                android.R.anim.fade_out));
                mIncrementButton.setVisibility(INVISIBLE);
                mDecrementButton.setVisibility(INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                mIncrementButton.startAnimation(AnimationUtils.loadAnimation(mContext,
                                android.R.anim.fade_in));
                mDecrementButton.startAnimation(AnimationUtils.loadAnimation(mContext,
                                android.R.anim.fade_in));

                mIncrementButton.setVisibility(VISIBLE);
                mDecrementButton.setVisibility(VISIBLE);

                snapScroll(ALIGN_SCROLL);
                notifyChange();
                return true;
            default:
                break;
        }
        
        return false;
    }

    /**
     * Draw the view
     */
    @Override
    protected void onDraw(final Canvas canvas) {

        super.onDraw(canvas);

    }

    /**
     * Enables the wrapping of the values
     * 
     * 
     */
    public void enableWrapping() {
        // This zeroes the blank-row counts and sets the flag that setRange checks. It only takes
        // effect for setRange calls made afterwards, and nothing turns wrapping off again.
        EMPTY_ITEMS_TOP = 0;
        EMPTY_ITEMS_BOTTOM = 0;
        wrapping = true;
    }

    /**
     * Getter method for the wrapping
     * 
     * @return true if wrapping is enabled
     *          false otherwise
     */
    public boolean getWrapSelectorWheel() {
        // This reports the adapter's state, not the flag. It is false before setRange, and also
        // when fewer than 4 labels stopped wrapping from being enabled.
        boolean ret = false;
        if (numberArrayAdapter != null) {
            ret = numberArrayAdapter.isWrappingEnabled();
        }
        return ret;
    }

    /**
     * Triggered on layout, scrolls to preselected value to be visible on layout creation
     *
     */
    private final class SetInitialValue extends AsyncTask<Void, Void, Void> {  
  
        /**
         * The background step only adjusts mCurrentItem. The snap runs in onPostExecute on the
         * main thread, after the layout pass that started the task has finished.
         */
        @Override
        protected Void doInBackground(final Void... params) {   
            // reset the current item if it would lie before the first item
        	if (mCurrentItem - EMPTY_ITEMS_TOP + alignOffset < 0) {
                // With one top blank row and alignOffset 1, this only triggers for a negative
                // index. With wrapping, where there are no blank rows, it triggers for an index
                // below -1.
                mCurrentItem = 0;
            }
            return null;
                 
        }
  
        @Override
        protected void onPostExecute(final Void result) {
            snapScroll(mCurrentItem);
        }
    }

    /**
     * Gets called when the view is laid out.
     * 
     * @param changed
     *             This is a new size or position for this view
     * @param l 
     *             Left position, relative to parent
     * @param t
     *             Top position, relative to parent
     * @param r     
     *             Right position, relative to parent
     * @param b
     *             Bottom position, relative to parent
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);

        // we use the fading on the edges of the listview on all time but we want to calculate it once and set it,
        // it's proportional to an item so we can set it only after we have added an item
        if (fading && listView.getChildAt(0) != null) {
            // This runs once, sized from the first row, so a child must already be laid out. If a
            // row is 60 px, landscape fades 60 px (alignOffset rows) and portrait fades 120 px
            // (alignOffset + 1 rows).
            if (isLandscape) {
                listView.setFadingEdgeLength(alignOffset * listView.getChildAt(0).getHeight());
                fading = false;
            } else {
                listView.setFadingEdgeLength((alignOffset + 1) * listView.getChildAt(0).getHeight());
                fading = false;
            }
        }

        // The initial snap is scheduled on the first layout and again on any later layout until
        // some snap has set isShown.
        if (!isShown || firstStart) {
            SetInitialValue task = new SetInitialValue();
            task.execute((Void)null);
            firstStart = false;
        }
    }

    /**
     * Handles key presses on the list items
     * 
     * @param v
     *            the View whose state has changed.
     * @param keyCode
     *            the code of the key that was pressed
     * @param event
     *            the KeyEvent object containing the event
     * @return return the boolean value of the onkey event
     */
    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {

        boolean ret = false;

        // Only key down and repeat events act here, never ACTION_UP. D-pad up moves focus to the
        // increment button and d-pad down to the decrement button.
        if (v.hasFocus() && event.getAction() != KeyEvent.ACTION_UP) {
            // Check if the key press relates to an item of the ListView,
            // if that is the case we get it by index and check which key was pressed
            if (v.equals(listView.getChildAt(mCurrentItem + mStart))) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    mIncrementButton.requestFocus();
                    ret = true;
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    mDecrementButton.requestFocus();
                    ret = true;
                }


            }
        }

        return ret;
    }

    /**
     * The class in charge of creating the buttons increment and decrement
     * 
     */
    protected class MAFPickerButton extends Button {

        /**
         * UP and DOWN choose the triangle path and the direction of the vertical shift in
         * ButtonShape.
         */
        public static final int UP = 0;

        public static final int DOWN = 1;

        private final int mType;

        /**
         * 
         * @param context
         *              the application's {@link Context}
         * @param type
         *          type of the button that can whether UP or DOWN
         */
        public MAFPickerButton(final Context context, final int type) {
            super(context);
            mType = type;
            applyStyleSettings();
        }
        /*
         * Set style for the button
         */
        private void applyStyleSettings() {

            // cache the state drawable
            final StateListDrawable mStateListDrawable = new StateListDrawable();
            // cache palette instance
            final MAFColorPalette palette = MAFColorPalette.getInstance();

            // Associate states with corresponding drawables
            mStateListDrawable.addState(new int[] { android.R.attr.state_focused},
                                new ButtonShape(
                                        palette.getButtonColor_focused_enabled_start(mFlavor), 
                                        palette.getButtonColor_focused_enabled_border(mFlavor)
                                )
                                );

            // StateListDrawable uses the first entry that matches, so a button that is both
            // focused and pressed shows the focused colors. The empty state set last matches
            // anything left.
            mStateListDrawable.addState(new int[] { android.R.attr.state_pressed },
                                new ButtonShape(
                                        palette.getButtonColor_pressed_start(mFlavor), 
                                        palette.getButtonColor_pressed_border(mFlavor)
                                )
                                );

            // This creates the normal state
            mStateListDrawable.addState(new int[] {},
                                new ButtonShape(
                                        palette.getButtonColor_focused_enabled_start(mFlavor), 
                                        Color.TRANSPARENT
                                )
                                );
                               

            setBackgroundDrawable(mStateListDrawable);

            setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        /**
         * Creation of shape drawable
         *
         */
        private class ButtonShape extends ShapeDrawable {

            private final int mButtonColor;
            private final int mShadowColor;

            /**
             * 
             * @param shadowColor 
             *              The color of the shadows
             * @param buttonColor
             *              The color of the button
             */
            public ButtonShape(final int buttonColor, final int shadowColor) {
                super(new RectShape());
                mButtonColor = buttonColor;
                mShadowColor = shadowColor;

                // This intrinsic height makes a WRAP_CONTENT button at least scaledButtonHeight
                // tall.
                setHeight(scaledButtonHeight);
            }


            @Override
            protected void onDraw(final Shape shape, final Canvas canvas, final Paint paint) {

                // The triangle apex sits at x = scaled10, so this shift centres it. A width of 160
                // with scaled10 at 10 gives 70, which puts the apex at 80. The vertical shift of
                // 1.6 × scaled10, for example 16 px, moves UP triangles upward and DOWN triangles
                // downward.
                final float off = shape.getWidth() / 2 - scaled10;

                paint.setAntiAlias(true);

                // Paint the shadow first
                paint.setStyle(Style.STROKE);
                // The 3-pixel outline is stroked in the shadow color first, and the fill is
                // painted over it. The normal state passes a transparent shadow color, so only the
                // fill shows.
                paint.setStrokeCap(Cap.ROUND);
                paint.setStrokeJoin(Join.ROUND);
                paint.setColor(mShadowColor);
                paint.setStrokeWidth(3);

                // Set off
                canvas.save();
                canvas.translate(off, (float) (mType == UP ? -1.6 * scaled10 : 1.6 * scaled10));
                // Draw the stroke
                canvas.drawPath(mType == UP ? triangle
                                : triangleDown, paint);
                canvas.restore();

                // now paint the normal color so it appears ontop
                paint.setStyle(Style.FILL);
                paint.setColor(mButtonColor);
                paint.setStrokeWidth(1);

                // Set off
                canvas.save();
                canvas.translate(off, (float) (mType == UP ? -1.6 * scaled10 : 1.6 * scaled10));

                // Draw the fill
                canvas.drawPath(mType == UP ? triangle
                                : triangleDown, paint);
                canvas.restore();
            }

        }
    }

}
