package com.sap.maf.uicontrols.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sap.maf.uicontrols.MAFColorPalette;

/**
 * MAF specific version of the android Dialog class.
 * 
 */
public class MAFDialog extends Dialog implements View.OnClickListener {

	/** IDs for the views */
	private final int ID_MVIEW = 1;

	/** The id_titleview. */
	private final int ID_TITLEVIEW = 2;

	/** The id_header. */
	private final int ID_HEADER = 3;

	/** The id_separator. */
	private final int ID_SEPARATOR = 4;

	/** The id_content. */
	private final int ID_CONTENT = 5;

	/** The id_buttons. */
	private final int ID_BUTTONS = 6;

	/** Button IDs */
	public static final int BUTTON_POSITIVE = 0;

	/** The Constant BUTTON_NEGATIVE. */
	public static final int BUTTON_NEGATIVE = 1;

	/** The Constant BUTTON_NEUTRAL. */
	public static final int BUTTON_NEUTRAL = 2;

	/** General padding used */
	public static final int PADDING = 16;

	/** The dimension of the padding in pixels. */
	public static int pad;

	/** The title view. */
	protected MAFTextView titleView;

	/** The m header layout. */
	protected LinearLayout mHeaderLayout;

	/** The m separator. */
	protected LinearLayout mSeparator;

	/** The m content layout. */
	protected RelativeLayout mContentLayout;

	/** The m button layout. */
	protected LinearLayout mButtonLayout;

	/** The m context. */
	protected final Context mContext;

	/** The m message. */
	private MAFTextView mMessage;

	/**
	 * The container that stores mHeaderLayout, mSeparator, mContentLayout and
	 * mButtonLayout
	 */
	protected LinearLayout mView;

	/** The m flavor. */
	protected String mFlavor = "Default";

	/** The m attrs. */
	protected AttributeSet mAttrs;

	/** The positive button. */
	protected MAFDialogButton positiveButton = null;

	/** The negative button. */
	protected MAFDialogButton negativeButton = null;

	/** The neutral button. */
	protected MAFDialogButton neutralButton = null;

	/** The m content view. */
	protected View mContentView;

	/** The density. */
	protected float density;

	/**
	 * Instantiates a new mAF dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public MAFDialog(Context context) {
		this(context, "Default");
	}

	/**
	 * Instantiates a new mAF dialog.
	 * 
	 * @param context
	 *            the context
	 * @param flavor
	 *            the flavor
	 */
	public MAFDialog(Context context, String flavor) {
		// super(context) must come first so that getWindow() works in doLayout. mContext is read
		// throughout doLayout, so it is set before the call.
		super(context);
		mContext = context;
		doLayout(flavor);
	}

	/**
	 * Instantiates a new mAF dialog.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public MAFDialog(Context context, AttributeSet attrs) {
		super(context);
		mContext = context;
		mAttrs = attrs;

		if (mAttrs != null) {
			// getAttributeValue returns null when the attribute is missing, so a set without
			// flavor passes null, not "Default", to doLayout.
			mFlavor = mAttrs.getAttributeValue(
					"http://schemas.sap.com/maf/2011/ux", "flavor");
		}

		doLayout(mFlavor);
	}

	/**
	 * Do layout.
	 * 
	 * @param flavor
	 *            the flavor
	 */
	protected void doLayout(String flavor) {

		// The root goes straight into the decor view because setContentView is overridden here to
		// fill only mContentLayout.
		ViewGroup vg = (ViewGroup) getWindow().getDecorView();
		density = mContext.getResources().getDisplayMetrics().density;
		// pad is static, so each dialog's doLayout overwrites it for every instance with this
		// display's density. At density 2.0, 16 dp gives 32 pixels.
		pad = scale(PADDING);

		// create a LinearLayout with children orientation
		mView = new LinearLayout(mContext);
		mView.setId(ID_MVIEW);
		mView.setBackgroundColor(MAFColorPalette.getInstance()
				.getDialog_BackgroundColor(flavor));
		mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// create the Header Layout
		mHeaderLayout = new LinearLayout(mContext);
		mHeaderLayout.setId(ID_HEADER);

		// create the TitleView
		titleView = new MAFTextView(mContext);
		titleView.setId(ID_TITLEVIEW);
		titleView.setFocusable(true);

		titleView.setPadding(pad, pad, pad, pad);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				MAFColorPalette.getInstance().getDialog_TitleTextSize(flavor)
						.floatValue());
		titleView.setTextColor(MAFColorPalette.getInstance()
				.getDialog_TitleTextColor(flavor));

		mHeaderLayout.addView(titleView);
		mHeaderLayout.setId(ID_HEADER);

		// create separator
		mSeparator = new LinearLayout(mContext);
		mSeparator.setId(ID_SEPARATOR);
		mSeparator.setBackgroundColor(MAFColorPalette.getInstance()
				.getDialog_SeparatorLineColor(flavor));

		// create a layout for the content
		mContentLayout = new RelativeLayout(mContext);
		mContentLayout.setId(ID_CONTENT);
		mContentLayout.setPadding(pad, pad, pad, pad);
		mContentLayout.setBackgroundColor(MAFColorPalette.getInstance()
				.getDialog_BackgroundColor(flavor));

		// scrollable container for the message text
		mContentView = new ScrollView(mContext);
		mContentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mMessage = new MAFTextView(mContext);
		((ScrollView) mContentView).addView(mMessage);

		mContentLayout.addView(mContentView);

		mButtonLayout = new LinearLayout(mContext);
		mButtonLayout.setId(ID_BUTTONS);
		mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		mButtonLayout.setBackgroundColor(MAFColorPalette.getInstance()
				.getDialog_ButtonSeparatorLineColor(flavor));
		// The 1-pixel top padding lets the layout's separator colour show as a line above the
		// buttons, which paint the dialog background over the rest.
		mButtonLayout.setPadding(0, 1, 0, 0);
		// The button row stays hidden until setButton adds the first button.
		mButtonLayout.setVisibility(View.GONE);

		mView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp;

		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mHeaderLayout.setLayoutParams(lp);

		// The separator is 2 dp high, for example 3 pixels at density 1.5 (2 × 1.5 + 0.5,
		// truncated).
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(2));
		mSeparator.setLayoutParams(lp);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Only the content has a weight, so it takes any leftover height between the header and
		// the buttons.
		lp.weight = 2f;
		mContentLayout.setLayoutParams(lp);

		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mButtonLayout.setLayoutParams(lp);

		mView.addView(mHeaderLayout);
		mView.addView(mSeparator);
		mView.addView(mContentLayout);
		mView.addView(mButtonLayout);

		vg.setContentDescription(titleView.getText());

		// Whatever the decor view held before is cleared, and the dialog's own tree becomes its
		// only child.
		vg.removeAllViews();
		vg.addView(mView);
	}

	/**
	 * Sets the title.
	 * 
	 * @param title
	 *            the new title
	 */
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		// outermost group (must have content description as there is no other
		// element)
		getWindow().getDecorView().setContentDescription(title);
	}

	/**
	 * Clears the previous view.
	 * 
	 * @param view
	 *            the new view containing a view
	 */
	private void resetView(ViewGroup view) {
		view.removeAllViews();
		view.setPadding(0, 0, 0, 0);
	}

	/**
	 * Sets the title.
	 * 
	 * @param resourceId
	 *            the new title
	 */
	public void setTitle(int resourceId) {
		// Unlike setTitle(CharSequence), this leaves the decor view's content description
		// unchanged.
		titleView.setText(mContext.getResources().getString(resourceId));
	}

	/**
	 * Set a custom title. Overrides any previous titles or custom titles.
	 * 
	 * @param title
	 *            the title
	 * @return Customized MAFDialog
	 */
	public MAFDialog setTitle(View title) {
		// Every header child is removed, including titleView, and the header padding is dropped
		// before the custom view is added.
		resetView(mHeaderLayout);
		mHeaderLayout.addView(title);
		return this;
	}

	/**
	 * Set a message to be shown.
	 * 
	 * @param message
	 *            the message
	 * @return the mAF dialog
	 */
	public MAFDialog setMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	/**
	 * @see android.app.Dialog#setContentView
	 * @param view
	 *            the view
	 */
	@Override
	public void setContentView(View view) {
		// This replaces the scroll view holding the message and drops the default content padding;
		// setContentPadding can restore it.
		resetView(mContentLayout);
		mContentLayout.addView(view);
	}

	/**
	 * Sets the content view.
	 * 
	 * @param resource
	 *            the new content view
	 */
	@Override
	public void setContentView(int resource) {
		resetView(mContentLayout);
		getLayoutInflater().inflate(resource, mContentLayout);
	}

	/**
	 * Set the dimension on the padding of the content.
	 * 
	 * @param left
	 *            the left padding in pixels
	 * @param top
	 *            the top padding in pixels
	 * @param right
	 *            the right padding in pixels
	 * @param bottom
	 *            the bottom padding in pixels
	 * @return the mAF dialog
	 */
	public MAFDialog setContentPadding(int left, int top, int right, int bottom) {
		mContentLayout.setPadding(left, top, right, bottom);
		return this;
	}

	/**
	 * Gets the content view.
	 * 
	 * @return the content view
	 */
	public final View getContentView() {
		return mContentView;
	}

	/**
	 * Set the visibility of the separator.
	 * 
	 * @param visibility
	 *            the visibility
	 * @return the mAF dialog
	 */
	public MAFDialog setSeparatorVisibility(int visibility) {
		mSeparator.setVisibility(visibility);
		return this;
	}

	/**
	 * Set the visibility of the title.
	 * 
	 * @param visibility
	 *            the visibility
	 * @return the mAF dialog
	 */
	public MAFDialog setTitleVisibility(int visibility) {
		mHeaderLayout.setVisibility(visibility);
		return this;
	}

	/**
	 * Sets the positive button.
	 * 
	 * @param text
	 *            the text
	 * @param listener
	 *            the listener
	 * @return the mAF dialog
	 */
	public MAFDialog setPositiveButton(CharSequence text,
			View.OnClickListener listener) {
		// A second call replaces the previous positive button. Positive always goes last, negative
		// first, and neutral just before the last child.
		View oldButton = mButtonLayout.findViewById(BUTTON_POSITIVE);
		mButtonLayout.removeView(oldButton);
		positiveButton = setButton(text, listener);
		positiveButton.setId(BUTTON_POSITIVE);
		mButtonLayout.addView(positiveButton, mButtonLayout.getChildCount());
		// Margins are recomputed after every insert because the first child can change.
		readjustMargins();
		return this;
	}

	/**
	 * Sets the positive button.
	 * 
	 * @param textId
	 *            the text id
	 * @param listener
	 *            the listener
	 * @return the mAF dialog
	 */
	public MAFDialog setPositiveButton(int textId,
			View.OnClickListener listener) {
		return setPositiveButton(mContext.getResources().getString(textId),
				listener);
	}

	/**
	 * Sets the negative button.
	 * 
	 * @param text
	 *            the text
	 * @param listener
	 *            the listener
	 * @return the mAF dialog
	 */
	public MAFDialog setNegativeButton(CharSequence text,
			View.OnClickListener listener) {
		View oldButton = mButtonLayout.findViewById(BUTTON_NEGATIVE);
		mButtonLayout.removeView(oldButton);
		negativeButton = setButton(text, listener);
		negativeButton.setId(BUTTON_NEGATIVE);
		// Index 0 keeps the negative button leftmost.
		mButtonLayout.addView(negativeButton, 0);
		readjustMargins();
		return this;
	}

	/**
	 * Sets the negative button.
	 * 
	 * @param textId
	 *            the text id
	 * @param listener
	 *            the listener
	 * @return the mAF dialog
	 */
	public MAFDialog setNegativeButton(int textId,
			View.OnClickListener listener) {
		return setNegativeButton(mContext.getResources().getString(textId),
				listener);
	}

	/**
	 * Sets the neutral button.
	 * 
	 * @param text
	 *            the text
	 * @param listener
	 *            the listener
	 * @return the mAF dialog
	 */
	public MAFDialog setNeutralButton(CharSequence text,
			View.OnClickListener listener) {
		View oldButton = mButtonLayout.findViewById(BUTTON_NEUTRAL);
		mButtonLayout.removeView(oldButton);
		neutralButton = setButton(text, listener);
		neutralButton.setId(BUTTON_NEUTRAL);
		// With no children the index is -1, which appends. With negative and positive present,
		// neutral lands at index 1, giving negative, neutral, positive.
		mButtonLayout.addView(neutralButton,
				mButtonLayout.getChildCount() - 1);
		readjustMargins();
		return this;
	}

	/**
	 * Sets the neutral button.
	 * 
	 * @param textId
	 *            the text id
	 * @param listener
	 *            the listener
	 * @return the mAF dialog
	 */
	public MAFDialog setNeutralButton(int textId, View.OnClickListener listener) {
		return setNeutralButton(mContext.getResources().getString(textId),
				listener);
	}

	/**
	 * Helper method to add a button. In order to get the "Android Style" margin
	 * between two buttons, one needs to set the left margin to 1, but not for
	 * the first. Since this information is only known when both buttons have
	 * been set, a post-processing step is needed, see readjustMargins().
	 * 
	 * @param text
	 *            the text
	 * @param listener
	 *            the listener
	 * @return the MAFDialog button
	 */
	private final MAFDialogButton setButton(CharSequence text,
			View.OnClickListener listener) {
		MAFDialogButton button = new MAFDialogButton(text, listener, this);
		mButtonLayout.setVisibility(View.VISIBLE);
		return button;
	}

	/**
	 * Helper method to adjust the margins. In order to get the "Android
	 * Style" margin between two buttons, one needs to set the left margin to 1,
	 * but not for the first button.
	 */
	private void readjustMargins() {
		int n = mButtonLayout.getChildCount();

		for (int i = 0; i < n; i++) {
			View button = mButtonLayout.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();

			// The first button gets no gap. Every other button gets a 1-pixel left margin, through
			// which the layout's separator colour shows as a divider.
			if (i == 0) {
				params.leftMargin = 0;
			} else {
				params.leftMargin = 1;
			}
			button.setLayoutParams(params);
		}
	}

	/*
	 * Utility method to convert DP to pixels. Values with magnitude up to 1
	 * are kept at 1 pixel (or -1).
	 */
	/**
	 * Scale.
	 * 
	 * @param value
	 *            the value
	 * @return the int
	 */
	protected final int scale(float value) {
		// Magnitudes up to 1, including 0, map to 1 pixel (or -1), so a one-dp line never rounds
		// to zero. Larger values round half up: 48 dp at density 1.5 gives 72 pixels.
		if (Math.abs(value) <= 1) {
			return value < 0 ? -1 : 1;
		} else {
			return (int) (value * density + 0.5f);
		}
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Only an exact MAFDialogButton triggers this; a subclass instance or any other view is
		// ignored. The dialog is dismissed before the button's own listener runs, and a null
		// listener just dismisses.
		if (v.getClass() == MAFDialogButton.class) {
			this.dismiss();
			View.OnClickListener theListener = ((MAFDialogButton) v).clickListener;
			if (theListener != null)
				theListener.onClick(v);
		}
	}// END ONCLICK

	/**
	 * The Class MAFDialogButton.
	 * 
	 */
	private class MAFDialogButton extends Button { // START MAFDialogButton

		/** Needed data variables */
		private int height;

		/** The flavor. */
		private final String flavor = "Default";

		/** The click listener. */
		private View.OnClickListener clickListener;

		public MAFDialogButton() {
			super(MAFDialog.this.mContext);
			// The button is 48 dp high, converted with this dialog's density.
			this.height = scale(48);// pixels
			applyStyling();
		}

		/*
		 * Simple Constructor that takes as an argument in its text parameter
		 * the text for the button and the next parameter the on click listener.
		 */
		public MAFDialogButton(CharSequence text,
				View.OnClickListener clickListener, View.OnClickListener dialog) {
			this();
			this.setText(text);
			this.clickListener = clickListener;
			// Clicks go to the dialog, which dismisses itself and then calls clickListener.
			this.setOnClickListener(dialog);
		} // END CONSTRUCTOR

		private void applyStyling() { // START APPLYSTYLING
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(0, height);

			// Width 0 with weight 1 splits the row equally among the buttons. readjustMargins
			// resets the left margin of 1 to 0 for the first button.
			l.weight = 1;
			l.leftMargin = 1;
			this.setLayoutParams(l);
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					MAFColorPalette.getInstance().getButton_FontSize(flavor));
			this.setTextColor(MAFColorPalette.getInstance()
					.getDialog_TitleTextColor(flavor));
			this.setHorizontallyScrolling(true);

			// Set the primary background drawable of the button
			StateListDrawable backgroundDrawable = new StateListDrawable();
			// Setup the drawables for the focused, pressed and default states
			backgroundDrawable.addState(new int[] { android.R.attr.state_focused }, generateDrawable(MAFColorPalette.getInstance().getButtonColor_focused_enabled_start(flavor)));
			// A StateListDrawable uses the first matching entry, so focused wins over pressed. The
			// empty state set must stay last because it matches every state.
			backgroundDrawable.addState(new int[] { android.R.attr.state_pressed },	generateDrawable(MAFColorPalette.getInstance().getButtonColor_pressed_start(flavor)));
			backgroundDrawable.addState(new int[] {}, generateDrawable(MAFColorPalette.getInstance().getDialog_BackgroundColor(flavor)));
			// Set the background drawable for the button
			this.setBackgroundDrawable(backgroundDrawable);

			// Setup the text color for the default states of the button
			int[][] states = new int[][] { new int[] { android.R.attr.state_focused },	// focused
			new int[] { android.R.attr.state_pressed }, // pressed
			new int[] {} // default
			};
			// colors pairs with states by index: focused, pressed, default. The ColorStateList
			// built from them replaces the plain text colour set earlier.
			int[] colors = new int[] { MAFColorPalette.getInstance().getButton_TextColor_focused_enabled(flavor), MAFColorPalette.getInstance().getButton_TextColor_pressed(flavor), MAFColorPalette.getInstance().getDialog_TitleTextColor(flavor) };
			// Set the text color for the default states of the button
			this.setTextColor(new ColorStateList(states, colors));
			this.setTypeface(MAFColorPalette.getInstance().getButton_FontType(flavor));

		} // END APPLYSTYLING

		/** Creates a rectangular drawable filled with the given color. */
		private Drawable generateDrawable(int color) {
			ShapeDrawable shape = new ShapeDrawable(new RectShape());
			shape.getPaint().setColor(color);
			return shape;
		}
	} // END MAFDialogButton

}
