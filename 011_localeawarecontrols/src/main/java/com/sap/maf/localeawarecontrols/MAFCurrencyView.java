/*
 * Wraps one edit view and one read view under a bold header and a colored separator. Only one of
 * the two views is shown, chosen by the editable flag fixed at construction. Amount and currency
 * calls go only to the visible view, while the label setters update both. Margins and separator
 * height are scaled by the screen density, which is read once into static fields shared by all
 * instances. The edit view starts with the default locale's currency selected.
 */
package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.view.MAFTextView;
import com.sap.maf.utilities.logger.MAFLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class MAFCurrencyView extends LinearLayout {

	// The class logger tag.
	private final String LOG_TAG = "MAFCurrencyView";
	
	private MAFCurrencyReadView readView;
	
	private MAFCurrencyEditView editView;

	private boolean editable = true;
	
	/**
	 * Values are in dp until init multiplies them by the density, e.g. 12 becomes 24 at density 2.
	 * Because the array is static, this scaling happens only on the first construction.
	 */
	private static int[] margins = { 12, 0, 12, 0 };
	
	/**
	 * Zero means the density has not been read yet; init sets it once.
	 */
	private static float pix_density = 0;

	private static final float SEP_WIDTH = 2f;

	private static final float HEADER_FONT_SIZE = 12f;
	
	public MAFCurrencyView(Context context, String title, boolean editable) {
		this(context, title, editable, true, "");
	}
	
	public MAFCurrencyView(Context context,String title, boolean editable, boolean oneLineMode, String flavor) {
		
		super(context);
		
		try {
			editView = new MAFCurrencyEditView(context, oneLineMode, title, flavor);
			readView = new MAFCurrencyReadView(context, oneLineMode, flavor);
		} catch (XmlPullParserException e) {
			MAFLogger.e(LOG_TAG, "Error in initializing MAFCurrency views!", e);
		}
		this.editable = editable;

		// init must run before the margins and the separator height are used below.
		init();
		
		final LinearLayout containerLayout = new LinearLayout(context);
		final MAFColorPalette cp = MAFColorPalette.getInstance();
		
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lps.setMargins(MAFCurrencyView.margins[0], MAFCurrencyView.margins[1],
				MAFCurrencyView.margins[2], MAFCurrencyView.margins[3]);
		
		containerLayout.setLayoutParams(lps);
		containerLayout.setOrientation(LinearLayout.VERTICAL);

		final MAFTextView header = new MAFTextView(context, flavor);
		header.setText(title);
		

		final Typeface header_tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		header.setTypeface(header_tf);

		// Given in scaled pixels, so the platform applies density.
		header.setTextSize(MAFCurrencyView.HEADER_FONT_SIZE);
		header.setTextColor(cp.getDialog_SeparatorLineColor(flavor));
		header.setFocusable(true);
		containerLayout.addView(header);

		final LinearLayout separator = new LinearLayout(context);
		separator.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) (MAFCurrencyView.SEP_WIDTH * pix_density)));
		separator.setBackgroundColor(cp.getDialog_SeparatorLineColor(flavor));
		containerLayout.addView(separator);
		
		// The default locale's currency must be among the supported codes, or setCurrencyType
		// throws IllegalArgumentException.
		editView.setCurrencyType(Currency.getInstance(Locale.getDefault()));
		
		containerLayout.addView(editView);
		containerLayout.addView(readView);
		
		if (editable) {
			editView.setVisibility(View.VISIBLE);
			readView.setVisibility(View.GONE);
		} else {
			editView.setVisibility(View.GONE);
			readView.setVisibility(View.VISIBLE);
		}
		
		addView(containerLayout);
		
	}
	
	private void init() {
		if (MAFCurrencyView.pix_density == 0) {
			final DisplayMetrics metrics = getResources().getDisplayMetrics();
			MAFCurrencyView.pix_density = metrics.density;
			if (MAFCurrencyView.pix_density != 1) {
				for (int i = 0; i < MAFCurrencyView.margins.length; i++) {
					MAFCurrencyView.margins[i] *= MAFCurrencyView.pix_density;
				}
			}
		}

	}
	
	public void setAmountLabel(String label){
		editView.setAmountHint(label);
		readView.setLabel(label);
	}

	public void setCurrencyTypeLabel(String label) {
		editView.setCurrencyTypeHint(label);
		readView.setIsoLabel(label);
	}
	
	public void setCurrencyType(Currency currency) {
		if (editable) {
			editView.setCurrencyType(currency);
		} else {
			readView.setCurrencyType(currency);
		}
	}
	
	public void setAmount(double amount) {
		if (editable) {
			// toPlainString avoids exponent notation, e.g. 1.0E7 is passed as "10000000".
			editView.setAmount(BigDecimal.valueOf(amount).toPlainString());
		} else {
			readView.setAmount(amount);
		}
	}
	
	public void setAmount(String amount) {
		if (editable) {
			editView.setAmount(amount);
		} else {
			readView.setAmount(amount);
		}
	}
	
	public Currency getCurrency() {
		if (editable) {
			return editView.getCurrency();
		} else {
			return readView.getCurrency();
		}
	}
	
	public double getAmount() {
		if (editable) {
			return editView.getAmount();
		} else {
			return readView.getAmount();
		}
	}
	
	public String getAmountAsString() {
		// Stays null when the control is read-only.
		String retVal = null;
		if (editable) {
			retVal = editView.getAmountAsString();
		} 
		
		return retVal;
	}
	
	public void setContent(String amountStr) {
		// Has no effect unless the control is editable.
		if (editable) {
			editView.setAmount(amountStr);
		}
	}

}
