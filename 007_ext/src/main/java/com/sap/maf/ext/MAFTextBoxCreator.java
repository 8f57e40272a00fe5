package com.sap.maf.ext;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFEditText;

/**
 * TextBox Creator
 * 
 * Configuration example: {@code<UIElement
 * name="TextBox"mode="edit"text="{Person/Data/LastName}">}
 * 
 */

public class MAFTextBoxCreator extends MAFUIElementCreator {
	/**
	 * Logger tag of the class
	 */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFTextBoxCreator";

	/**
	 * Singleton instance of the class
	 */
	private static MAFTextBoxCreator instance = new MAFTextBoxCreator();

	/**
	 * Text watcher currently attached to each edit text view
	 */
	private final Map<MAFEditText, WeakReference<TextWatcher>> textWatchers = new WeakHashMap<MAFEditText, WeakReference<TextWatcher>>();

	/**
	 * get instance of the class
	 * 
	 * @return instance of the class
	 */
	public static MAFTextBoxCreator instance() {
		return instance;
	}

	@Override
	public String[] getUIElementNames() {
		// Element names are registered in lower case, so this creator answers to "textbox" and
		// "passwordtextbox".
		return new String[] { "TextBox".toLowerCase(), "PasswordTextBox".toLowerCase() };
	}

	/**
	 * Builds or reuses an edit text for a TextBox element, fills it from the "text" parameter and
	 * writes user edits back to the same binding.
	 */
	@Override
	public View create(View view, String flavor, final MAFUIElementConfiguration uiConfiguration, MAFTileController tileController, ViewGroup parentView, int availableWidth, int availableHeight, final MAFDefaultTile tile, final MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory mafUIElementFactory) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create", "view", "uiConfiguration", "tileController", "parentView", "availableWidth", "availableHeight", "tile", "dynamicValueResolver", "mafUIElementFactory");
		try {
			Context context = tile.getActivityState().getActivity();
			// MAF: Criteria for handling uiConfiguration
			if (!(uiConfiguration instanceof MAFTextBoxConfiguration)) {
				// Unsupported configuration: return an empty layout
				return new LinearLayout(context);
			}
			final MAFTextBoxConfiguration uiElementConfiguration = (MAFTextBoxConfiguration) uiConfiguration;
			final MAFEditText editTextView;
			String mandatory = uiElementConfiguration.getParameterMap().get("mandatory");
			// MAF: Criteria to create a specialized editText (mandatory)
			boolean isMandatory = evaluateMandatory(dynamicValueResolver, mandatory, tile);
			// The "mandatory" flag only picks which new view is created; a passed-in view is
			// reused as it is and must be a MAFEditText, or the cast fails.
			if (isMandatory) {
				editTextView = (view != null) ? (MAFEditText) view : MAFUIFactory.getInstance().getMandatoryEditText(context);
			} else {
				editTextView = (view != null) ? (MAFEditText) view : MAFUIFactory.getInstance().getEditText(context, flavor);
			}

			UISettings uiSettings = new UISettings(editTextView, parentView, availableWidth, availableHeight, tile, uiElementConfiguration);
			uiSettings.setParameters(dynamicValueResolver);

			// MAF: Read and assign the text ...
			String textAttribute = uiElementConfiguration.getParameterMap().get("text");
			String text = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, textAttribute, tile);

			MAFFormatConfiguration formatter = uiElementConfiguration.getFormatter();
			if (formatter != null) {
				// Only non-empty text is formatted; null or empty text is left unformatted and
				// just logged.
				if (null != text && 0 != text.length()) {
					text = formatText(dynamicValueResolver, formatter, text, tile);
				} else {
					// MAF: trace message when text could not be resolved ...
					MAFParameterConfiguration param = uiConfiguration.getParameter("text");
					if (null == param) {
						// When <parameter text="..."> attribute is missing (and missing check has by-passed)
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Text parameter is missing in TextBox ui element.");
					} else {
						mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG, "Text resolved to 'null' or empty cannot be formatted. Defined at line ", Integer.toString(param.getLineNumber()), " in configuration.");
					}
				}
			}
			WeakReference<TextWatcher> previousWatcherRef = textWatchers.remove(editTextView);
			TextWatcher previousWatcher = (previousWatcherRef != null) ? previousWatcherRef.get() : null;
			if (previousWatcher != null) {
				editTextView.removeTextChangedListener(previousWatcher);
			}
			// Null text leaves whatever text a reused view already shows.
			if (null != text)
				editTextView.setText(text);

			// MAF: Change listener ...
			final MAFELLeftValue textLvalue = dynamicValueResolver.resolveLeftValue(textAttribute, tile);
			// The listener is added after setText, so filling in the initial text neither writes
			// back nor fires onChange.
			TextWatcher textWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable editable) {
					long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "createEditText(...).new TextWatcher() {...}.afterTextChanged", "editable");
					try {
						if (textLvalue != null) {
							// The bound value is updated before onChange runs, so event handlers
							// read the new value.
							textLvalue.setValue(editable.toString());
						}
						tile.executeEvent(uiElementConfiguration, "onChange", editTextView);
					} finally {
						MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
					}
				}
			};
			editTextView.addTextChangedListener(textWatcher);
			textWatchers.put(editTextView, new WeakReference<TextWatcher>(textWatcher));

			setListeners(editTextView, uiElementConfiguration, tile);

			// MAF: Set input type when defined ...
			if (uiElementConfiguration.isInputTypeDefined()) {
				editTextView.setInputType(uiElementConfiguration.getInputTypeInt());
			}

			// MAF: Align the input to the top
			editTextView.setGravity(Gravity.TOP);

			// MAF: Set the cursor to the end ...
			Editable etext = editTextView.getText();
			if (null != etext) {
				// Puts the cursor after the last character, e.g. at 3 for "abc".
				Selection.setSelection(etext, etext.length());
			}

			return editTextView;
		} finally {
			// Runs in finally so the exit is logged on the early return and on exceptions as well.
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
}
