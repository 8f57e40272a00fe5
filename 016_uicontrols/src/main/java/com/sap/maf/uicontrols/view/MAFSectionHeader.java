package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;

/**
* Used to build a Section Header control with/without the View All option.
* The Section Header is very similar to an Action Bar and can be used to separate List section of fragments.
*/
public class MAFSectionHeader extends RelativeLayout {
	/**
	 * Kept so init and addAction can create child views.
	 */
	private final Context context;
	private TextView tField;
	private static final String LAYOUT_TEXT = "text";
	private static final String ALIGNMENT_TEXT = "text_alignment";
	private String text;
	private MAFActionBarItemView aView;

	/**
	 * Section header text alignment
	 */
	public static enum TEXT_ALIGNMENT {
		/**
		 * Section header text alignment is centered
		 */
		CENTER,
		/**
		 * Section header text alignment is left
		 */
		LEFT
	}

	private String t_alignment = TEXT_ALIGNMENT.CENTER.toString();

	private String fv = "Default";

	private int pd = 5; // text padding

	/**
	 * Constructor that builds a Section Header with a given text
	 * 
	 * @param context
	 *            Context
	 * @param text
	 *            Section Header text
	 */
	public MAFSectionHeader(Context context, String text) {
		this(context, text, TEXT_ALIGNMENT.CENTER);
	}

	/**
	 * Constructor that builds a Section Header with a given text, aligned
	 * according to specified alignment
	 * 
	 * @param context
	 *            Context
	 * @param text
	 *            Section Header text
	 * @param alignment
	 *            Section Header text alignment
	 */
	public MAFSectionHeader(Context context, String text,
			TEXT_ALIGNMENT alignment) {
		// An empty flavor is mapped to "Default" by init.
		this(context, text, alignment, "");
	}

	/**
	 * Constructor that builds a Section Header with a given text, aligned
	 * according to specified alignment and applies the settings specified by
	 * the flavor
	 * 
	 * @param context
	 *            Context
	 * @param text
	 *            Section Header text
	 * @param alignment
	 *            Section Header text alignment
	 * @param flavor
	 *            Flavor
	 */
	public MAFSectionHeader(Context context, String text,
			TEXT_ALIGNMENT alignment, String flavor) {
		super(context);
		this.context = context;
		this.text = text;
		this.t_alignment = alignment.toString();
		init(flavor);
		this.setFocusable(false);
	}

	/**
	 * Flavor aware constructor that creates a Section Header, applies styling
	 * matching the flavor and the text and alignment given in the attributes
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            Attribute Set
	 */
	public MAFSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		String flavor = attrs.getAttributeValue(
				"http://schemas.sap.com/maf/2011/ux", "flavor");
		if (flavor != null) {
			this.fv = flavor;
		}

		String alignment = attrs.getAttributeValue(
				"http://schemas.sap.com/maf/2011/ux", ALIGNMENT_TEXT);
		// Only the exact, case-sensitive enum names "CENTER" or "LEFT" are accepted. Any other
		// value leaves the CENTER default.
		if (alignment != null
				&& (alignment.equals(TEXT_ALIGNMENT.CENTER.toString()) || alignment
						.equals(TEXT_ALIGNMENT.LEFT.toString()))) {
			this.t_alignment = alignment;
		}

		text = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux",
				LAYOUT_TEXT);
		// resolve string resource references such as @string/name
		if (text != null && text.startsWith("@")) {

			// Only the part after the first slash is used, and it is always looked up as a string
			// resource, whatever type comes before the slash. Text with no slash, or nothing after
			// it, is shown literally.
			int slash = text.indexOf("/");
			if (slash > 0 && text.length() > slash + 1) {
				String resourceName = text.substring(slash + 1);
				int tId = ResourceIdResolver.getResourceId(context,
						ResourceIdResolver.ResourceGroupEnum.string,
						resourceName);
				text = this.getResources().getString(tId);
			}

		}

		init(flavor);
		this.setFocusable(false);
	}

	private void init(String flavor) {
		// Null or empty flavor falls back to "Default", so the fv set by the attribute constructor
		// is recomputed here.
		this.fv = "Default";
		if (flavor != null && flavor.length() > 0) {
			this.fv = flavor;
		}

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(rlp);

		MAFColorPalette cp = MAFColorPalette.getInstance();
		this.setBackgroundColor(cp.getActionBar_BackgroundColor(fv));

		// text layout values
		LayoutParams llp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
		if (t_alignment.equals(TEXT_ALIGNMENT.LEFT.toString())) {
			llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		tField = new TextView(context);
		tField.setBackgroundColor(Color.TRANSPARENT);
		tField.setClickable(false);
		tField.setTypeface(cp.getActionBar_FontType(fv));
		// The single-argument setTextSize treats the palette value as scaled pixels (sp).
		tField.setTextSize(cp.getActionBar_FontSize(fv));
		tField.setTextColor(cp.getActionBar_TextColor(fv));

		tField.setText(text);
		tField.setLayoutParams(llp);
		// Raw pixels: 5 horizontally and 10 vertically, not scaled by density.
		tField.setPadding(pd, 2*pd, pd, 2*pd);
		
		tField.setFocusable(true);

		this.addView(tField);

	}

	@Override
	public void draw(Canvas canvas) {
		// Drawn after super.draw, so the separator sits over the background and the children.
		super.draw(canvas);
		MAFColorPalette cp = MAFColorPalette.getInstance();
		int height = getHeight();
		int width = getWidth();
		// draw a simple line separator on the bottom
		int shadow_width = 3;
		Paint paint = new Paint();
		paint.setColor(cp.getActionBar_BackgroundShadowColor_Def(fv));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(shadow_width);
		// The 3px stroke is centered on y = height - 1, so part of it falls past the bottom edge
		// and is clipped.
		canvas.drawLine(0, height - 1, width, height - 1,
				paint);
	}

	/**
	 * Returns the title text
	 * 
	 * @return String
	 */
	public String getTitleText() {
		// Reads the displayed text, so it reflects setTitleText rather than the text given at
		// construction.
		return tField.getText().toString();
	}

	/**
	 * Set the title text
	 * 
	 * @param text
	 *            Section Header title
	 */
	public void setTitleText(String text) {
		tField.setText(text);
	}

	/**
	 * Add a MAFActionBarItem to the header to create an action such as View All
	 * @param abi the MAFActionBarItem instance defining the action to add
	 */
	public void addAction(MAFActionBarItem abi) {

		// The previous action view is hidden but stays a child. Every call adds one more child,
		// and only the newest is visible.
		if (this.aView != null) {
			this.aView.setVisibility(RelativeLayout.GONE);
		}

		this.aView = new MAFActionBarItemView(this.context, abi, this.fv, true);

		RelativeLayout.LayoutParams alps = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		alps.addRule(RelativeLayout.CENTER_VERTICAL);
		alps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.aView.setLayoutParams(alps);
		this.addView(aView);
	}
}
