/*
 * A horizontal input row for one phone number: an edit field that reformats its text through the
 * supplied MAFAddressFormatter using the opc code, a spinner choosing the number type whose
 * position picks the field's hint, and a cancel image that asks the owning MAFPhoneNumberInputView
 * to remove this row. The type labels, the hints and the scaled margins are static and are filled
 * by the first instance constructed, so every later row shares them. getRoughNumber and
 * getNumberType read the entry back, while setPhoneNumber and setPhoneNumerType write it.
 */
package com.sap.maf.localeawarecontrols;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sap.maf.tools.formatters.MAFAddressFormatter;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.adapter.MAFSpinnerArrayAdapter;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.uicontrols.view.MAFSpinner;

import java.util.ArrayList;
import java.util.List;

public class MAFPhoneNumberInputLine extends LinearLayout {

	/**
	 * Resource keys for the type labels; their order sets the spinner positions, and
	 * setPhoneNumerType matches a type against them ignoring case. A key whose resource id is not
	 * above zero is skipped, which shifts later positions in choice_items.
	 */
	private static final String[] NUMBER_TYPE_KES = { "mobile", "work", "home", "main" };
	private static final String[] HINT_KEYS = { "mobile_hint", "work_hint", "home_hint", "main_hint" };

	private static final String PLUS = "+";

	private Context ctx;

	/**
	 * Margins as left, top, right, bottom in dp; the first constructor call multiplies them by the
	 * density in place, truncating, so a density of 1.5 turns 6 into 9.
	 */
	private static int[] margins = new int[] { 6, 0, 6, 0 };

	private String fv;

	private static float pix_density;

	private static List<String> choice_items;

	private static List<String> hint_items;

	private ImageView cancel;

	private MAFPhoneNumberInputView iView;

	private MAFEditText iField;

	private MAFSpinner typeChoice;

	private String opc;

	private MAFAddressFormatter fm;

	public MAFPhoneNumberInputLine(Context context, MAFPhoneNumberInputView iView, String flavor, MAFAddressFormatter formatter, String opc_code) {
		super(context);
		this.iView = iView;
		this.ctx = context;
		this.fv = flavor;
		this.fm = formatter;
		this.opc = opc_code;

		// pix_density is zero only until the first row is built, so the margins are scaled once
		// and later rows reuse the scaled values; at density 1 they are left as they are.
		if (MAFPhoneNumberInputLine.pix_density == 0) {
			MAFPhoneNumberInputLine.pix_density = this.ctx.getResources().getDisplayMetrics().density;
			if (MAFPhoneNumberInputLine.pix_density != 1) {
				for (int i = 0; i < margins.length; i++) {
					margins[i] = (int) (pix_density * margins[i]);
				}
			}
		}

		// Hints are kept at the same positions as choice_items, so the spinner's selected position
		// can index this list directly.
		if (hint_items == null) {
			hint_items = new ArrayList<String>();
			for (String key : HINT_KEYS) {
				int id = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, key);
				if (id > 0) {
					String value = context.getResources().getString(id);
					hint_items.add(value);
				}
			}
		}

		if (choice_items == null) {
			choice_items = new ArrayList<String>();
			for (String key : NUMBER_TYPE_KES) {
				int id = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, key);
				if (id > 0) {
					String value = context.getResources().getString(id);
					choice_items.add(value);
				}
			}
		}

		this.build();
	}

	private void build() {
		MAFColorPalette cp = MAFColorPalette.getInstance();

		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lps.setMargins(margins[0], margins[1], margins[2], margins[3]);
		this.setLayoutParams(lps);
		this.setOrientation(HORIZONTAL);

		// Each text change passes through the checks below before the row is reformatted.
		this.iField = new MAFEditText(this.ctx, this.fv) {

			@Override
			protected void onTextChanged(CharSequence text, int start, int before, int after) {
				super.onTextChanged(text, start, before, after);

				// A lone first character that is neither a digit nor '+' clears the field, so an
				// entry can only begin with a digit or a plus sign.
				if (text != null) {
					if (text.length() == 1) {
						if (text.charAt(0) < '0' || text.charAt(0) > '9') {
							if (text.charAt(0) != '+') {
								MAFPhoneNumberInputLine.this.iField.setText("");
							}
						}
					}
				}

				// Changes starting at index 0 are not reformatted; setText below replaces the
				// whole text and reenters here with start 0, so this return also ends that
				// recursion.
				if (start == 0) {
					return;
				}

				if (text != null && text.length() > 0) {
					String iStr = text.toString().trim();
					String formatted = MAFPhoneNumberInputLine.this.fm.formatPhoneNumber(iStr, MAFPhoneNumberInputLine.this.opc);
					MAFPhoneNumberInputLine.this.iField.setText(formatted);
					// Puts the cursor after the reformatted text so typing continues at the end.
					MAFPhoneNumberInputLine.this.iField.setSelection(formatted.length());
				}

			}
		};

		// Width 0 with weights 55, 35 and 10 lets the weights alone split the row among field,
		// spinner and cancel icon.
		LinearLayout.LayoutParams iflps = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 55f);
		this.iField.setLayoutParams(iflps);
		this.iField.setInputType(InputType.TYPE_CLASS_PHONE);
		this.iField.setHint(hint_items.get(0));
		this.iField.setContentDescription(hint_items.get(0));

		this.typeChoice = new MAFSpinner(this.ctx, this.fv);
		LinearLayout.LayoutParams tclps = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 35f);
		this.typeChoice.setLayoutParams(tclps);

		MAFSpinnerArrayAdapter<String> spAdapter = new MAFSpinnerArrayAdapter<String>(this.ctx, MAFPhoneNumberInputLine.choice_items, this.fv);
		spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.typeChoice.setAdapter(spAdapter);
		this.typeChoice.setSelection(0);
		this.typeChoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				MAFPhoneNumberInputLine.this.iField.setHint(MAFPhoneNumberInputLine.hint_items.get(position));
				MAFPhoneNumberInputLine.this.iField.setContentDescription(MAFPhoneNumberInputLine.hint_items.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do Nothing
			}
		});

		this.cancel = new ImageView(this.ctx);
		int iId = ResourceIdResolver.getResourceId(this.ctx, ResourceIdResolver.ResourceGroupEnum.drawable, "cancel");
		this.cancel.setImageResource(iId);
		LinearLayout.LayoutParams clps = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 10f);
		clps.gravity = Gravity.BOTTOM;
		this.cancel.setLayoutParams(clps);
		int ccdId = ResourceIdResolver.getResourceId(this.ctx, ResourceIdResolver.ResourceGroupEnum.string, "cancel_content_desc");
		String cancelContDesc = this.ctx.getResources().getString(ccdId);
		this.cancel.setContentDescription(cancelContDesc);

		// States are matched in the order added, so the pressed color must come before the empty
		// state set, which matches anything else and shows transparent.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(cp.getButtonColor_pressed_start(this.fv)));
		sld.addState(new int[] {}, new ColorDrawable(0));
		this.cancel.setBackgroundDrawable(sld);

		this.cancel.setFocusable(true);
		this.cancel.setClickable(true);
		this.cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MAFPhoneNumberInputLine.this.iView.removeLine(MAFPhoneNumberInputLine.this);
			}
		});

		this.addView(this.iField);
		this.addView(this.typeChoice);
		this.addView(this.cancel);
	}

	/**
	 * Besides enabling or disabling the field and spinner, this also shows or hides the cancel
	 * icon, overriding an earlier setRemoveable.
	 */
	public void setEditable(boolean isEditable) {
		if (isEditable) {
			this.cancel.setVisibility(View.VISIBLE);
		} else {
			this.cancel.setVisibility(View.GONE);
		}

		this.iField.setFocusable(isEditable);
		this.iField.setFocusableInTouchMode(isEditable);
		this.iField.setEnabled(isEditable);
		this.typeChoice.setFocusable(isEditable);
		this.typeChoice.setEnabled(isEditable);
	}

	public String getFormattedNumber() {
		return this.iField.getText().toString().trim();
	}

	/**
	 * The leading plus of the formatted text is put back in front of the unformatted digits, so an
	 * international prefix survives removeFormatting.
	 */
	public String getRoughNumber() {
		String formatted = getFormattedNumber();
		StringBuffer buffer = new StringBuffer(this.fm.removeFormatting(formatted));
		if (formatted.startsWith(PLUS)) {
			buffer.insert(0, PLUS);
		}
		return buffer.toString();
	}

	public String getNumberType() {
		// Returns the localized label from choice_items, not one of the keys.
		return this.typeChoice.getSelectedItem().toString();
	}

	public void setRemoveable(boolean removable) {
		if (removable) {
			this.cancel.setVisibility(View.VISIBLE);
		} else {
			this.cancel.setVisibility(View.GONE);

		}
	}

	public String getOpc() {
		return this.opc;
	}

	public void setOpc(String opc) {
		this.opc = opc;
	}

	public void setPhoneNumber(String number) {
		if (number != null) {
			String formatted = fm.formatPhoneNumber(number, opc);
			this.iField.setText(formatted);
		} else {
			this.iField.setText("");
		}

	}

	public void clearInput() {
		this.iField.setText("");
	}

	/**
	 * The key loop selects by key position, so "Work" selects 1; the label lookup runs afterwards
	 * and wins when both match, and a type matching neither leaves the selection unchanged.
	 */
	public void setPhoneNumerType(String type) {
		for (int i = 0; i < MAFPhoneNumberInputLine.NUMBER_TYPE_KES.length; i++) {
			if (MAFPhoneNumberInputLine.NUMBER_TYPE_KES[i].equalsIgnoreCase(type)) {
				this.typeChoice.setSelection(i);
			}
		}
		// A label as getNumberType returns it, in any language, selects its own position.
		int labelPosition = MAFPhoneNumberInputLine.choice_items.indexOf(type);
		if (labelPosition >= 0) {
			this.typeChoice.setSelection(labelPosition);
		}
	}

}
