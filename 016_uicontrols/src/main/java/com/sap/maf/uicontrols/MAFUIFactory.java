/*
 * Creates the MAF controls and restyles plain Android widgets to look like them. The factory
 * methods only construct the matching MAF view from a context and flavor. The customizers build a
 * MAF control of the same kind that is never shown and copy its drawable, colours, typeface and
 * size onto the given widget, or they read MAFColorPalette directly. reskinUI walks a view tree
 * and hands each widget to its customizer, while reskinListItem restyles the texts of a list row.
 * All state lives in the views and the palette; the factory holds nothing but its singleton.
 */
package com.sap.maf.uicontrols;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sap.maf.uicontrols.view.MAFButton;
import com.sap.maf.uicontrols.view.MAFCheckBox;
import com.sap.maf.uicontrols.view.MAFDialogBuilder;
import com.sap.maf.uicontrols.view.MAFEditText;
import com.sap.maf.uicontrols.view.MAFGroupButton;
import com.sap.maf.uicontrols.view.MAFOptionMenu;
import com.sap.maf.uicontrols.view.MAFProgressBar;
import com.sap.maf.uicontrols.view.MAFRadioButton;
import com.sap.maf.uicontrols.view.MAFSpinner;
import com.sap.maf.uicontrols.view.MAFTabWidget;
import com.sap.maf.uicontrols.view.MAFTextView;
import com.sap.maf.uicontrols.view.MAFToggleButton;

/**
 * Makes the MAF controls and gives platform widgets the look of the MAF controls (colours and fonts of the
 * MAFColorPalette), one by one or for a whole view tree.
 */
public class MAFUIFactory {

	/**
	 * Flavor name that MAF controls take for mandatory input; getMandatoryEditText and
	 * getPasswordEditText pass it.
	 */
	private static final String MANDATORY_FLAVOR = "Mandatory";

	private static MAFUIFactory instance = null;

	private MAFUIFactory() {
	}

	/**
	 * Creates the single factory on first use; synchronized so two threads calling it first cannot
	 * each create one.
	 */
	public static synchronized MAFUIFactory getInstance() {
		if (instance == null) {
			instance = new MAFUIFactory();
		}
		return instance;
	}

	/* ---------------- factories ---------------- */

	public MAFButton getButton(Context context, int size, String flavor) {
		return new MAFButton(context, size, flavor);
	}

	public MAFCheckBox getCheckBox(Context context) {
		return new MAFCheckBox(context);
	}

	public MAFEditText getEditText(Context context, String flavor) {
		return new MAFEditText(context, flavor);
	}

	public MAFEditText getMandatoryEditText(Context context) {
		return new MAFEditText(context, MANDATORY_FLAVOR);
	}

	public EditText getPasswordEditText(Context context, boolean singleLine, boolean mandatory) {
		// A null flavor gives the non-mandatory look. The input type set below replaces whatever
		// input type the constructor gave, so the text is masked as a password.
		EditText editText = new MAFEditText(context, mandatory ? MANDATORY_FLAVOR : null);
		editText.setSingleLine(singleLine);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return editText;
	}

	public MAFProgressBar getProgressBar(Context context, int styleAttr) {
		return new MAFProgressBar(context, styleAttr);
	}

	public MAFRadioButton getRadioButton(Context context) {
		return new MAFRadioButton(context);
	}

	public MAFSpinner getSpinner(Context context) {
		return new MAFSpinner(context);
	}

	public MAFTextView getTextView(Context context, String flavor) {
		return new MAFTextView(context, flavor);
	}

	public MAFToggleButton getToggleButton(Context context) {
		return new MAFToggleButton(context);
	}

	public MAFGroupButton getGroupButton(Context context, String flavor) {
		return new MAFGroupButton(context, flavor);
	}

	public MAFDialogBuilder getDialogBuilder(Context context) {
		return new MAFDialogBuilder(context);
	}

	/* ---------------- customizers: the look of the matching MAF control ---------------- */

	public void customizeButton(Button button) {
		// This MAFButton is never shown; it is built only to read the normal button's background,
		// colours, typeface and size.
		MAFButton style = new MAFButton(button.getContext(), MAFButton.NORMAL_BUTTON);
		button.setBackgroundDrawable(style.getBackground());
		button.setTextColor(style.getTextColors());
		button.setTypeface(style.getTypeface());
		// getTextSize returns pixels, so the size is set in pixels to keep it from being scaled a
		// second time.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
	}

	public void customizeCheckBox(CheckBox checkBox) {
		MAFCheckBox style = new MAFCheckBox(checkBox.getContext());
		checkBox.setButtonDrawable(style.getCheckBoxDrawable(null));
		// the box is drawn in the view's left padding, as MAFCheckBox keeps it
		checkBox.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
		checkBox.setTextColor(style.getTextColorStateList(null));
		checkBox.setTypeface(style.getTypeface(null));
		// Here the palette's font size is taken as density-independent pixels, unlike the pixel
		// size copied for buttons and edit texts.
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.getFontSize(null));
	}

	public void customizeEditText(EditText editText) {
		MAFEditText style = new MAFEditText(editText.getContext());
		editText.setBackgroundDrawable(style.getBackground());
		editText.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
		editText.setTextColor(style.getTextColors());
		editText.setHintTextColor(style.getHintTextColors());
		editText.setTypeface(style.getTypeface());
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
	}

	public void customizeProgressBar(ProgressBar progressBar) {
		MAFColorPalette cp = MAFColorPalette.getInstance();
		// The same progress colour tints both the indeterminate animation and the determinate bar,
		// so either mode shows it.
		progressBar.setIndeterminateTintList(ColorStateList.valueOf(cp.getProgressBar_ProgressColor(null)));
		progressBar.setProgressTintList(ColorStateList.valueOf(cp.getProgressBar_ProgressColor(null)));
		progressBar.setSecondaryProgressTintList(ColorStateList.valueOf(cp.getProgressBar_SecondaryProgressColor(null)));
		progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(cp.getProgressBar_BackgroundColor(null)));
	}

	public void customizeTabWidget(TabWidget tabWidget) {
		new MAFTabWidget(tabWidget.getContext()).customize(tabWidget);
	}

	public CheckedTextView customizeCheckedTextView(CheckedTextView view) {
		// A null flavor selects the palette's default single-choice colours.
		return customizeCheckedTextView(view, null);
	}

	/** A single-choice row: list colours and the radio button's mark. */
	public CheckedTextView customizeCheckedTextView(CheckedTextView view, String flavor) {
		view.setCheckMarkDrawable(new MAFRadioButton(view.getContext(), flavor).getButtonDrawable(flavor));
		view.setTextColor(listTextColors(flavor));
		return view;
	}

	/** A multiple-choice row: list colours and the check box's mark. */
	public CheckedTextView customizeCheckedTextViewMultiChoice(CheckedTextView view, String flavor) {
		view.setCheckMarkDrawable(new MAFCheckBox(view.getContext(), flavor).getCheckBoxDrawable(flavor));
		view.setTextColor(listTextColors(flavor));
		return view;
	}

	/**
	 * Gives the menu item views of the activity's options menu the MAFOptionMenu background. The activity's
	 * layout inflater takes one factory, so this is done once per activity.
	 */
	public void customizeOptionMenu(Activity activity, Resources resources) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// setFactory accepts only one factory per inflater and throws when one is already set, so
		// a second call, or an inflater that already has a factory, is left as it is.
		if (inflater.getFactory() != null) {
			return;
		}
		inflater.setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				// Returning null lets the inflater create every other view in its usual way.
				if (!name.endsWith("MenuItemView")) {
					return null;
				}
				try {
					// With a null prefix the tag name is used as the full class name; if the class
					// cannot be loaded or built, null hands the view back to default inflation.
					View itemView = LayoutInflater.from(context).createView(name, null, attrs);
					itemView.setBackgroundDrawable(new MAFOptionMenu());
					return itemView;
				} catch (ClassNotFoundException e) {
					return null;
				} catch (InflateException e) {
					return null;
				}
			}
		});
	}

	/* ---------------- whole view trees ---------------- */

	/**
	 * Restyles the platform widgets in the tree under root (MAF controls keep their own style).
	 */
	public void reskinUI(View root) {
		// Returning here also skips the whole subtree of a MAF control, since none of its children
		// are visited.
		if (root.getClass().getName().startsWith("com.sap.maf.uicontrols.")) {
			return;
		}
		// TabWidget is a ViewGroup, so it is tested first; MAFTabWidget styles it as a whole and
		// its children are not visited.
		if (root instanceof TabWidget) {
			customizeTabWidget((TabWidget) root);
			return;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				reskinUI(group.getChildAt(i));
			}
		} else if (root instanceof CheckBox) {
			customizeCheckBox((CheckBox) root);
		} else if (root instanceof Button && !(root instanceof CompoundButton)) {
			customizeButton((Button) root);
		} else if (root instanceof EditText) {
			customizeEditText((EditText) root);
		} else if (root instanceof CheckedTextView) {
			customizeCheckedTextView((CheckedTextView) root);
		} else if (root instanceof ProgressBar) {
			customizeProgressBar((ProgressBar) root);
		}
	}

	/**
	 * Gives a list row the list's background and its texts the list's pressed text colour; each
	 * text keeps its own colour otherwise (a label stays selected for its ellipsis).
	 */
	public void reskinListItem(ViewGroup item) {
		item.setBackgroundColor(MAFColorPalette.getInstance().getListView_Color_Default(null));
		reskinListTexts(item);
	}

	private void reskinListTexts(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				reskinListTexts((ViewGroup) child);
			} else if (child instanceof TextView && !(child instanceof Button) && !(child instanceof EditText)) {
				TextView text = (TextView) child;
				// Only the pressed state gets the palette colour, and every other state keeps the
				// text's current default colour. That default is read from the list built last
				// time, so reskinning a row twice leaves it unchanged.
				text.setTextColor(new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} },
						new int[] { MAFColorPalette.getInstance().getListView_TextColor_Pressed(null), text.getTextColors().getDefaultColor() }));
			}
		}
	}

	private ColorStateList listTextColors(String flavor) {
		MAFColorPalette cp = MAFColorPalette.getInstance();
		// States are matched in order, so a row that is both pressed and selected shows the
		// pressed colour, and the empty set at the end catches every other state. For example, a
		// selected row that is not pressed gets getListView_TextColor_Selected.
		return new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_selected }, new int[] {} },
				new int[] { cp.getListView_TextColor_Pressed(flavor), cp.getListView_TextColor_Selected(flavor), cp.getListView_TextColor_Default(flavor) });
	}
}
