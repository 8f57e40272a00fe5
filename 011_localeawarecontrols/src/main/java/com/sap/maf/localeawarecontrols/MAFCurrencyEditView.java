/*
 * Combines a numeric text field with a button that opens a searchable currency picker, and
 * reformats the typed amount for the chosen currency as the user types. A formatter shared by all
 * instances is loaded once. A background thread waits on that formatter until it reports itself
 * localized. It then rebuilds the sorted code list and its parallel "CODE (long name)" list, and
 * reopens the picker if a progress dialog was shown meanwhile. The picker reports a choice through
 * selectedResult, which stores the index that the amount formatting calls use. Amounts read back
 * are parsed by stripping the locale grouping separator and mapping its decimal separator to a
 * dot.
 */
package com.sap.maf.localeawarecontrols;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sap.maf.tools.formatters.MAFCurrencyFormatter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.uicontrols.view.MAFFilterDialog;
import com.sap.maf.uicontrols.view.MAFSpinnerButton;
import com.sap.maf.utilities.logger.MAFLogger;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParserException;

public class MAFCurrencyEditView extends RelativeLayout implements MAFFilterDialog.ResultListener{
	
	/**
	 * These ids let the two-line RelativeLayout rules place the button below the amount field and
	 * left-aligned with it.
	 */
	private static final int AMOUNT_TEXT_ID = 1;
	private static final int CURRENCY_BUTTON_ID = 3;
    /**
     * Both separators are accepted as typed keys whatever the locale, and DOT is also the decimal
     * point that Double parsing expects.
     */
    private static final String DOT = ".";
    private static final String COMMA = ",";
	private static final String LOG_TAG = MAFCurrencyEditView.class.getSimpleName();
	
	private MAFEditText amountText;
	private MAFSpinnerButton button;
	private Context ctx;
	private String title;
	/**
	 * Flavor passed to the filter dialog; it falls back to "Currency" when the given flavor is
	 * null or empty.
	 */
	private String fv;
	/**
	 * Sorted, de-duplicated ISO codes, index-aligned with currencyLongNameList and with the
	 * dialog's list, so one picker position maps to both.
	 */
	private List<String> currencyList = new ArrayList<String>();
	private List<String> currencyLongNameList = new ArrayList<String>();
	/**
	 * Static, so only the first constructed instance loads it and later ones reuse it; it is also
	 * the monitor the listener thread waits on.
	 */
	private static MAFCurrencyFormatter currencyFormatter;
	
	private MAFFilterDialog searchDialog;
	
	/**
	 * Created only when the button is tapped before localization finishes; the listener thread
	 * dismisses it and then shows the picker.
	 */
	private ProgressDialog progDialog;
	
	/**
	 * Index into currencyList; it is 0, the first code in sorted order, until setCurrencyType or a
	 * picker choice changes it.
	 */
	private int selectedCurrencyIndex;
	
	/**
	 * Both separators come from a DecimalFormat for the default locale, e.g. ',' and '.' under a
	 * German locale.
	 */
	private char decimalSeparator = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();
	private char groupSeparator = new DecimalFormat().getDecimalFormatSymbols().getGroupingSeparator();
	
	/**
	 * When true, the field and button sit side by side and the button shows bare codes; when
	 * false, they are stacked and it shows long names.
	 */
	private boolean oneLine;

	public MAFCurrencyEditView(Context context) throws XmlPullParserException {
		this(context, true, "Currency", "");
	}
	

	public MAFCurrencyEditView(final Context context, boolean oneLine, String title, String flavor) throws XmlPullParserException {
		super(context);
		ctx = context;
		this.title = title;
		if (flavor == null || flavor.length() == 0) {
			this.fv = "Currency";
		} else {
			this.fv = flavor;
		}
		
		this.oneLine = oneLine;
		// Parse and I/O failures during the one-time load are logged, and construction continues.
		if (currencyFormatter == null) {
			currencyFormatter = MAFCurrencyFormatter.getInstance(context);
			try {
				final long start = System.currentTimeMillis();
				currencyFormatter.initWithSAPXML();
				final long stop = System.currentTimeMillis();
				MAFLogger.i("CURRENCY","CURRENCY-INIT " + (stop-start));
			} catch (IllegalStateException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			} catch (IOException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml access!", e);
			} catch (ParserConfigurationException e) {
				MAFLogger.e(LOG_TAG, "Error in format-xml parsing!", e);
			}
		}
		
		// The dialog must exist before setCurrencies runs, because that method hands the long-name
		// list to it.
		searchDialog = createSearchDialog();
		setCurrencies();
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// If already localized, the thread ends at once; otherwise it waits on the
				// formatter's monitor, looping until the flag is true.
				if (!currencyFormatter.isLocalized()) {
					synchronized (currencyFormatter) {
						try {
							while (!currencyFormatter.isLocalized()) {
								currencyFormatter.wait();
							}
						} catch (InterruptedException e) {
							MAFLogger.d(LOG_TAG, "InterruptedException in localization finish listener", e);
						}
						
						// Rebuilds both lists and the dialog contents after the wait, including
						// when the wait was interrupted.
						setCurrencies();
						// A showing progress dialog means the user tapped early; the picker is
						// then opened on the UI thread, but only when the context is an Activity.
						if (progDialog != null && progDialog.isShowing()) {
							progDialog.dismiss();
							if (context instanceof Activity) {
								Activity act = (Activity)context;
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										searchDialog.show();
									}
								});
							}
							
						}
					}
					
				}
			}
		};
		
		Thread listener = new Thread(r);
		listener.start();
		
		amountText = new MAFEditText(context) {
			
			@Override
			protected void onTextChanged(CharSequence text, int start,
					int before, int after) {
				super.onTextChanged(text, start, before, after);
				// Empty text is left alone, so clearing the field triggers no reformatting.
				if (text.toString().length() == 0) {
					return;
				}
				// A lone '.' or ',' becomes "0" plus the locale separator, e.g. "0," under a
				// German locale, with the cursor placed after it.
				if (text.toString().trim().equals(COMMA) ||
						text.toString().trim().equals(DOT)) {
					StringBuffer numBuff = new StringBuffer("0");
					numBuff.append(decimalSeparator);
					amountText.setText(numBuff.toString());
					amountText.setSelection(2);
					return;
				}
				// setText reports its change at start 0, so the setText calls in this method
				// return here instead of recursing; edits at position 0 are also not reformatted.
				if (start == 0) {
					return;
				}

				
				
				String amount = text.toString().trim();
				
				// A trailing '.' is replaced by the locale separator when that separator is not a
				// dot, e.g. "12." becomes "12," under a comma locale.
				if (amount.endsWith(DOT) && !DOT.equals(String.valueOf(decimalSeparator))) {
					int length = amount.length();
					StringBuilder sb = new StringBuilder(amount);
					sb = sb.replace(length - 1, length, String.valueOf(decimalSeparator));
					amount = sb.toString();
				} 
				// Check for more than one decimal point
                while (amount.indexOf(decimalSeparator) != amount.lastIndexOf(decimalSeparator)) {
                    // Each pass drops the last character until at most one separator remains, e.g.
                    // "1,5,3" trims to "1,5," and then to "1,5".
                    amount = amount.substring(0, amount.length() - 1);
                }
                
				// The amount is formatted for the selected code and the cursor moves to the end of
				// the new text.
				String formattedAmount = MAFCurrencyFormatter.formatAmount(amount,currencyList.get(selectedCurrencyIndex));

				amountText.setText(formattedAmount);
				amountText.setSelection(formattedAmount.length());
				
				MAFLogger.i("MAFEditText", "Amount set to: " + formattedAmount);
			}
			
		};
		
		// Limits input to digits, '.' and ','; a single shared listener serves every field.
		amountText.setKeyListener(MyNumberKeyListener.getInstance());

		amountText.setId(AMOUNT_TEXT_ID);

		final int tId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "currency_input");
		final String currencyInputContDesc = getResources().getString(tId);
		amountText.setContentDescription(currencyInputContDesc);
		
		button = new MAFSpinnerButton(context);
		
		if (oneLine) {
			MAFLogger.i(LOG_TAG, "Oneline mode");
			// Weights 30 and 70 share the horizontal row between the field and the button.
			LinearLayout.LayoutParams amountlps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 30);
			amountText.setLayoutParams(amountlps);
			
			LinearLayout.LayoutParams blps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 70);
			button.setLayoutParams(blps);
			
			LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout oneLineLayout = new LinearLayout(context);
			oneLineLayout.setLayoutParams(llps);
			oneLineLayout.setOrientation(LinearLayout.HORIZONTAL);
			oneLineLayout.setGravity(Gravity.BOTTOM);
			oneLineLayout.addView(amountText);
			oneLineLayout.addView(button);
			
			addView(oneLineLayout);
		} else {
			MAFLogger.i(LOG_TAG, "Twoline mode");
			LayoutParams amountlps = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			amountlps.addRule(ALIGN_PARENT_LEFT);
			amountText.setLayoutParams(amountlps);
			
			LayoutParams blps = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			blps.addRule(BELOW, AMOUNT_TEXT_ID);
			blps.addRule(ALIGN_LEFT, AMOUNT_TEXT_ID);
			
			button.setGravity(Gravity.FILL_HORIZONTAL);
			button.setLayoutParams(blps);
			
			addView(amountText);
			addView(button);

		}
		

		button.setId(CURRENCY_BUTTON_ID);
		button.setFocusable(true);
		button.setClickable(true);
		button.requestFocus();
		
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before localization completes, a cancelable progress dialog is shown instead;
				// the listener thread later dismisses it and opens the picker.
				if (currencyFormatter.isLocalized()) {
					searchDialog.setSelected(selectedCurrencyIndex);
					searchDialog.show();
				} else {
					progDialog = new ProgressDialog(context);
					final int tId = ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "progress_text");
					final String progStr = getResources().getString(tId);
					progDialog.setMessage(progStr);
					progDialog.setIndeterminate(true);
					progDialog.setCancelable(true);
					progDialog.show();
				}
			}
			
		});
		
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
	}
	
	/**
	 * Reads title and fv, so those fields must be set before the first call.
	 */
	private MAFFilterDialog createSearchDialog() {
		MAFFilterDialog searchDialog = new MAFFilterDialog(getContext(), this.title, this.fv);
		searchDialog.setResultListener(this);
		return searchDialog;
	}
	
	/**
	 * The TreeSet sorts the codes and drops duplicates, e.g. [USD, EUR, USD] becomes [EUR, USD],
	 * so both lists share ascending code order. Currency.getInstance throws
	 * IllegalArgumentException for a code the JDK does not know.
	 */
	private void setCurrencies() {
		List<String> currencies = currencyFormatter.getSupportedCurrencies();
		Set<String> currencySet = new TreeSet<String>(currencies);
		currencyList = new ArrayList<String>(currencySet);
		
		currencyLongNameList.clear();
		for (String currencyIsoCode : currencyList) {
			Currency currency = Currency.getInstance(currencyIsoCode);
			String currencyLongName = currencyIsoCode + " ("+ currencyFormatter.getLongName(currency) +")";
			currencyLongNameList.add(currencyLongName);
		}
		searchDialog.setList(currencyLongNameList);
		
	}
	
	void setAmountHint(String hint) {
		amountText.setHint(hint);
	}

	void setCurrencyTypeHint(String hint) {
		button.setHint(hint);

	}
	
	@Override
	public void selectedResult(int position) {
		this.selectedCurrencyIndex = position;
		if (oneLine) {
			button.setText(currencyList.get(position));
		} else {
			button.setText(currencyLongNameList.get(position));
		}
		// setCurrencies fills whichever dialog the searchDialog field holds, so the new dialog
		// must be assigned first.
		searchDialog = createSearchDialog();
		setCurrencies();
		String formattedAmount = MAFCurrencyFormatter.formatAmount(amountText.getText().toString(), currencyList.get(selectedCurrencyIndex));
		amountText.setText(formattedAmount);
	}

	void setCurrencyType(Currency currency) {
		// Throws IllegalArgumentException when the code is not in the supported list.
		int index = currencyList.indexOf(currency.getCurrencyCode());
		if (index == -1) {
			throw new IllegalArgumentException("Currency code: " + currency.getCurrencyCode() + " is not supported by SAP MAF library, check currencyformats.xml config file.");
		}
		selectedCurrencyIndex = index;
		if (oneLine) {
			button.setText(currencyList.get(selectedCurrencyIndex));
		} else {
			button.setText(currencyLongNameList.get(selectedCurrencyIndex));
		}
		searchDialog.setSelected(selectedCurrencyIndex);
	}

	Currency getCurrency() {
		return Currency.getInstance(currencyList.get(selectedCurrencyIndex));
	}

	double getAmount() {
		// Parses the displayed, formatted text back into a number.
		return parseStringToDouble(amountText.getText().toString().trim());
	}

	
	String getAmountAsString() {
		return amountText.getText().toString().trim();
	}
	
	void setAmount(String amount) {
		// The resulting setText reaches onTextChanged with start 0, so the text is not reformatted
		// a second time.
		amountText.setText(MAFCurrencyFormatter.formatAmount(amount, currencyList.get(selectedCurrencyIndex)));
		amountText.invalidate();
	}
	
	/**
	 * Method will preprocess the string and be able to return a double as a
	 * result.
	 * 
	 * @param value					- a formatted value to be parsed.
	 * @return						- double value, representing the value of the string.
	 */
	private double parseStringToDouble(String value){
		// Each separator is escaped with a backslash so that '.' matches literally. Under a German
		// locale, "1.234,5" loses its '.' to give "1234,5", and the ',' then becomes '.' to give
		// "1234.5".
		value = value.replaceAll(new String(new char[] { '\\', groupSeparator }), "");
		value = value.replaceAll(new String(new char[] { '\\', decimalSeparator }), DOT);	
		
		value = value.toString().replaceAll("\\s", "");
		
		// Empty text or a lone dot reads as zero; any other non-numeric text makes parseDouble
		// throw NumberFormatException.
		if (value.length() == 0 || value.equals(DOT)){
			return 0d;
		}
		
		return Double.parseDouble(value);
	}
	
	/**
	 * Key filter for the amount field that accepts digits and both separators, and requests a
	 * decimal numeric keyboard.
	 */
	private static class MyNumberKeyListener extends DigitsKeyListener {

		private static final char[] ACCEPTED_CHARS = new char[] { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', DOT.toCharArray()[0], COMMA.toCharArray()[0] };

		@Override
		protected char[] getAcceptedChars() {
			// Returns a copy, so callers cannot change the shared array.
			char[] ret = new char[ACCEPTED_CHARS.length];
			System.arraycopy(ACCEPTED_CHARS, 0, ret, 0, ACCEPTED_CHARS.length);
			return ret;
		}

		private static MyNumberKeyListener sInstance;

		/**
		 * Returns a singleton instance.
		 * 
		 * @return the static instance
		 */
		public static MyNumberKeyListener getInstance() {
			// Created on the first call and reused afterwards.
			if (sInstance == null) {
				sInstance = new MyNumberKeyListener();
			}
			return sInstance;
		}

		/**
		 * Numeric input with a decimal point.
		 */
		public int getInputType() {
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}

	}
}
