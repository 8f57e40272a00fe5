package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;

/**
 * MAF specific TextView implementation
 */
public class MAFTextView extends TextView {

	private String fontStyle;

	/**
	 * Creates a new instance of {@link MAFTextView}
	 * 
	 * @param theContext
	 *            the application context
	 * @param attrs
	 *            the attributes from the layout definition
	 */
	public MAFTextView(Context theContext, AttributeSet attrs) {
		super(theContext, attrs);
		// attrs must not be null; a missing flavor attribute falls back to "Default".
		String theFlavor = attrs.getAttributeValue(
				"http://schemas.sap.com/maf/2011/ux", "flavor");
		if (theFlavor == null) {
			theFlavor = "Default";
		}
		applyStyleSettings(theFlavor);
		// android:text was set by the superclass constructor before fontStyle existed.
		setText(getText());
	}

	/**
	 * Creates a new instance of {@link MAFTextView}
	 * 
	 * @param theContext
	 *            the application context
	 * @param theFlavor
	 *            the flavor name to be used for styling the control
	 */
	public MAFTextView(Context theContext, String theFlavor) {
		super(theContext);
		if (theFlavor != null && (theFlavor.length() > 0)) {
			applyStyleSettings(theFlavor);
		} else {
			applyStyleSettings("Default");
		}
	}

	/**
	 * Creates a new instance of {@link MAFTextView} (default FLAVOR will be
	 * used for styling)
	 * 
	 * @param theContext
	 *            the application context
	 */
	public MAFTextView(Context theContext) {
		this(theContext, "");
	}

	@Override
	public void setText(CharSequence theText, BufferType type) {
		Spannable myText = null;

		if (theText == null) {
			theText = "";
		}

		if (!(theText instanceof Spannable)) {
			myText = new SpannableStringBuilder(theText.toString());
		} else {
			// A Spannable argument is styled in place, so the span lands on the caller's object.
			// Other text is copied via toString, which drops any spans it carried.
			myText = (Spannable) theText;
		}

		// fontStyle stays null until applyStyleSettings has run, so text set before then gets no
		// span. Matching ignores case, and any other value leaves the text plain.
		if (fontStyle != null && fontStyle.equalsIgnoreCase("italic")) {
			myText.setSpan(new StyleSpan(Typeface.ITALIC), 0, myText.length(),
					0);
		} else if (fontStyle != null && fontStyle.equalsIgnoreCase("bold")) {
			myText.setSpan(new StyleSpan(Typeface.BOLD), 0, myText.length(), 0);
		} else if (fontStyle != null
				&& fontStyle.equalsIgnoreCase("underlined")) {
			myText.setSpan(new UnderlineSpan(), 0, myText.length(), 0);
		}

		super.setText(myText, type);
	}

	private void applyStyleSettings(String flavor) {
		MAFColorPalette cp = MAFColorPalette.getInstance();
		setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				cp.getTextView_FontSize(flavor));
		setTextColor(cp.getTextView_FontColor(flavor));
		setTypeface(cp.getTextView_FontType(flavor));
		setGravity(cp.getTextView_VerticalAlignment(flavor)
				| cp.getTextView_HorizontalAlignment(flavor));
		setBackgroundColor(cp.getTextView_BackgroundColor(flavor));
		// This is stored last and read only by setText, so text already shown keeps its old style
		// until it is set again.
		this.fontStyle = cp.getTextView_FontStyle(flavor);
	}

}
