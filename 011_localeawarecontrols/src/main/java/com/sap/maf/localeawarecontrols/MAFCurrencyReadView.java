/*
 * Shows an amount formatted for a currency in read-only text views, with a label beneath it. In
 * one-line mode, the ISO code is appended to the formatted amount. Otherwise, a separate line
 * below the label shows "CODE (long name)", followed by a second label. The raw amount string and
 * the currency are stored, and the getters return those stored values rather than the displayed
 * text.
 */
package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.widget.RelativeLayout;

import com.sap.maf.tools.formatters.MAFCurrencyFormatter;
import com.sap.maf.uicontrols.view.MAFTextView;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.util.Currency;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParserException;

public class MAFCurrencyReadView extends RelativeLayout {
	
	private MAFTextView amountTextView;
	private MAFTextView labelTextView;
	/**
	 * Shared by all instances; only the first constructor call loads it.
	 */
	private static MAFCurrencyFormatter formatter = null;
	
	private MAFTextView isoLongNameTextView;
	private MAFTextView isoLabelTextView;
	

	
	private static final int AMOUNT_TEXT_ID = 1;
	private static final int LABEL_ID = 2;
	private static final int ISO_LONGNAME_ID = 3;
	private static final String LOG_TAG = MAFCurrencyReadView.class.getSimpleName();
	/**
	 * Starts as the default locale's currency; Currency.getInstance(Locale) throws
	 * IllegalArgumentException for a locale without a country.
	 */
	private Currency currentCurrency = Currency.getInstance(Locale.getDefault());
	
	/**
	 * Unformatted amount as last set; it is null until a setAmount call.
	 */
	private String currentAmount;
	
	private boolean oneLine;
	
	public MAFCurrencyReadView(Context context) throws XmlPullParserException {
		this(context, true);
	}
	
	public MAFCurrencyReadView(Context context, boolean oneLine) throws XmlPullParserException {
		this(context, oneLine, "");
	}

	public MAFCurrencyReadView(Context context, boolean oneLine, String flavor) throws XmlPullParserException {
		super(context);
		
		// A null or empty flavor falls back to "Currency", as in the edit view.
		if (flavor == null || flavor.length() == 0) {
			flavor = "Currency";
		}

		
		if (formatter == null) {
			formatter = MAFCurrencyFormatter.getInstance(context);
			try {
				formatter.initWithSAPXML();
			} catch (IllegalStateException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml access!", e);
			} catch (ParserConfigurationException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			}
		}
		
		this.oneLine = oneLine;
		
		amountTextView = new MAFTextView(context);

		amountTextView.setId(AMOUNT_TEXT_ID);
			
		LayoutParams amountlps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountlps.addRule(ALIGN_PARENT_LEFT);
		amountTextView.setLayoutParams(amountlps);
		amountTextView.setFocusable(true);
		
		addView(amountTextView);
		
		labelTextView = new MAFTextView(context, flavor);
		// Placeholder text shown until setLabel replaces it.
		labelTextView.setText("LABEL");
		labelTextView.setId(LABEL_ID);

		LayoutParams labelLps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		labelLps.addRule(BELOW, AMOUNT_TEXT_ID);
		labelLps.addRule(ALIGN_PARENT_LEFT);
		labelTextView.setLayoutParams(labelLps);
		labelTextView.setFocusable(true);

		addView(labelTextView);
		
		// The long-name and ISO label views exist only in two-line mode, and setIsoLabel and the
		// two-line branches depend on that.
		if (!oneLine) {
			
			isoLongNameTextView = new MAFTextView(context);
			
			LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
			lps.addRule(BELOW, LABEL_ID);
			lps.addRule(ALIGN_PARENT_LEFT);
			isoLongNameTextView.setLayoutParams(lps);
			isoLongNameTextView.setId(ISO_LONGNAME_ID);
			isoLongNameTextView.setFocusable(true);
			
			addView(isoLongNameTextView);
			
			isoLabelTextView = new MAFTextView(context, flavor);
			
			lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lps.addRule(BELOW, ISO_LONGNAME_ID);
			lps.addRule(ALIGN_PARENT_LEFT);
			isoLabelTextView.setLayoutParams(lps);
			isoLabelTextView.setFocusable(true);
			
			addView(isoLabelTextView);
		}
	}


	void setAmount(double amount) {
		// Stores String.valueOf(amount), e.g. 1234.5 as "1234.5", which getAmount parses back.
		this.currentAmount = String.valueOf(amount);
		if (oneLine) {
			amountTextView.setText(MAFCurrencyFormatter.formatAmount(amount, currentCurrency.getCurrencyCode()) + " " + currentCurrency.getCurrencyCode());
		} else {
			amountTextView.setText(MAFCurrencyFormatter.formatAmount(amount, currentCurrency.getCurrencyCode()));
			isoLongNameTextView.setText(currentCurrency.getCurrencyCode() + " ("+ formatter.getLongName(currentCurrency) +")");
		}
		
		MAFLogger.i(LOG_TAG, "Amount set to: " + amountTextView.getText().toString());
	
	}

	void setAmount(String amount) {
		this.currentAmount = amount;
		if (oneLine) {
			amountTextView.setText(MAFCurrencyFormatter.formatAmount(amount, currentCurrency.getCurrencyCode()) + " " + currentCurrency.getCurrencyCode());
		} else {
			amountTextView.setText(MAFCurrencyFormatter.formatAmount(amount, currentCurrency.getCurrencyCode()));
			isoLongNameTextView.setText(currentCurrency.getCurrencyCode() + " ("+ formatter.getLongName(currentCurrency) +")");
		}
		MAFLogger.i(LOG_TAG, "Amount set to: " + amountTextView.getText().toString());
	
	}
	
	void setCurrencyType(Currency currency) {
		// In one-line mode, the stored amount is reformatted with the new code. In two-line mode,
		// only the long-name line changes and the amount keeps its previous formatting.
		this.currentCurrency = currency;
		if (oneLine) {
			amountTextView.setText(MAFCurrencyFormatter.formatAmount(currentAmount, currentCurrency.getCurrencyCode()) + " " + currentCurrency.getCurrencyCode());
		} else {
			isoLongNameTextView.setText(currentCurrency.getCurrencyCode() + " ("+ formatter.getLongName(currentCurrency) +")");
		}
		MAFLogger.i(LOG_TAG, "Currency changed: " + amountTextView.getText().toString());
	
	}
	
	void setLabel(String label) {
		labelTextView.setText(label);
	}
	
	void setIsoLabel(String label) {
		if (!oneLine) {
			isoLabelTextView.setText(label);
		}
	}
	
	Currency getCurrency() {
		return currentCurrency;
	}
	
	double getAmount() {
		// Parses the stored raw string, not the formatted display text.
		return Double.valueOf(currentAmount);
	}

	
	String getAmountAsString() {
		return currentAmount;
	}

	
}
