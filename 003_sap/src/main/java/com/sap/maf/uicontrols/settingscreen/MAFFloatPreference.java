package com.sap.maf.uicontrols.settingscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.Locale;

/**
 * This class holds a control, which let you to set a floating point number for a preference in the settings screen.
 */
public class MAFFloatPreference extends DialogPreference {
    /**
     * The mLoggerName.
     */
    private String mLogTag = "MAFFloatPreference";

    /**
     * read default value from xml
     */
    protected float         defaultValue;
    /**
     * SharedPreferences.
     */
    protected SharedPreferences sh;
    /**
     * Context
     */
    protected Context mContext;
    /**
     * EditText for the Dialog window.
     */
    protected EditText          et;
    /**
     * Layout.
     */
    protected ViewGroup            layout;

    /**
     * Default string for restore default ----
     */
    protected String              p_string_restore_default;

    /**
     * The char of Exponent
     */
    private static final char exponentChar = 'e';


    /**
     * Constructor.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public MAFFloatPreference(Context context, AttributeSet attrs) {
        // Reads android:defaultValue as a float. When the attribute is absent it falls back to 0f,
        // and the restore-default menu item then also uses 0f.
        super(context, attrs);

        // read default value from android resources
        defaultValue = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/android", "defaultValue", 0f);

        mContext = context;
        sh = PreferenceManager.getDefaultSharedPreferences(mContext);

        // read needed string from resource file
        readStringValues();

    }


    /**
     * Read string values.
     */
    private void readStringValues() {
        // Resolved once per instance by resource name; the context-menu item added by the edit
        // field shows this text.
        int p_string_restore_default_id = ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string,
                "preference_restore_default");

        p_string_restore_default = mContext.getText(p_string_restore_default_id).toString();
    }


    /*
     * (non-Javadoc)
     *
     * @see android.preference.Preference#onCreateDialogView()
     */
    @Override
    protected View onCreateDialogView() {
        int layoutID = getDialogLayoutResource(); // get ID of layout
        // A dialog layout id of 0 means the preference XML set none, so a padded vertical
        // LinearLayout is built instead.
        if (layoutID == 0) {
            layout = new LinearLayout(mContext);
            ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(10, 10, 10, 10);
            MAFLogger.i(mLogTag, "No layout was defined in pref xml therefore createing a default");
        } else {
            // inflate layout (from xml)
            layout = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutID, null);
            MAFLogger.i(mLogTag, "Layout was inflated and added to dialog");
        }

        final String key = getKey(); // Returns the key of this preference.

        // init edittext
        et = new MAFEditText(mContext){
            @Override
            protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                super.onTextChanged(text, start, lengthBefore, lengthAfter);

                if (text.toString().length() == 0) return;
                // A programmatic setText, including the one below, replaces the whole text and
                // arrives with start 0, so returning here keeps the correction from re-entering
                // itself.
                if (start == 0) return;
                String amount = text.toString().trim();
                // English case mapping turns 'E' into 'e' whatever the device locale is, so the
                // exponent checks below see both cases.
                amount = amount.toLowerCase(Locale.ENGLISH);

                // keep only one exponent char by cutting off trailing input
                while (amount.indexOf(exponentChar) != amount.lastIndexOf(exponentChar)) {
                    // Trailing characters are dropped until only one 'e' is left; e.g. "1e5e3"
                    // becomes "1e5e" and then "1e5".
                    amount = amount.substring(0,amount.length()-1);
                }

                // just a dot as input before exponent char is not ok
                // delete it if input already includes an DOT before EXPONENT
                if (amount.indexOf(exponentChar) != -1 && amount.endsWith(".")){
                    // A trailing dot is removed only when an exponent is present; e.g. "2e."
                    // becomes "2e", while "2." is kept.
                    amount = amount.substring(0,amount.length()-1);
                }

                // The text is rewritten even when nothing was removed, which resets the caret, so
                // it is moved back to the end next.
                et.setText(amount);

                // set position
                et.setSelection(amount.length());
            }

        };




        // only one line
        et.setSingleLine(true);

        // select all text when focus arrives
        et.setSelectAllOnFocus(true);

        // set filter to accept only floats
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new FloatFilter(true, true);
        et.setFilters(filters);

        // init value getting from shared
        float initValue = sh.getFloat(key, defaultValue);

        // Only the log message differs here; a stored value equal to the default is logged as if
        // nothing were stored.
        if (initValue == defaultValue) {
            MAFLogger.d(mLogTag, "Preference was initialized with android:defaultValue with key:" + key);
        } else {
            MAFLogger.d(mLogTag, "Preference was initialized with value from SharedPreferences with key:" + key);
        }

        // Float.toString can produce scientific form with an upper-case E, e.g. 1.0E10;
        // onDialogClosed lower-cases it before checking the exponent.
        et.setText(new Float(initValue).toString());

        MAFUIFactory.getInstance().customizeEditText(et);
        MAFLogger.d(mLogTag, "EditText was customized by MAFUIFactory");

        // add edittext to viewgroup
        layout.addView(et);

        return layout;
    }


    /*
     * (non-Javadoc)
     *
     * @see android.preference.DialogPreference#onDialogClosed(boolean)
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            MAFLogger.d(mLogTag, " Positiv button was pressed");
            // prepare for write to shared
            SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sh.edit();

            // prepare number for shared storage
            String numberStr = et.getText().toString().trim().toLowerCase(Locale.US);
            // Completes partial input before parsing: "" becomes "0" and ".5" becomes "0.5".
            if (numberStr.equals("") || numberStr.startsWith(".")){
                numberStr = "0" + numberStr;
            }
            // A dangling exponent gets a zero, e.g. "3e" becomes "3e0" = 3.0.
            if (numberStr.endsWith("e")) {
                numberStr += "0";
            }
            // A leading exponent gets the mantissa 1, e.g. "e5" becomes "1e5". A bare "e" passes
            // both steps and ends as "1e0" = 1.0.
            if (numberStr.startsWith("e")) {
                numberStr = 1 + numberStr;
            }

            // put to shared
            editor.putFloat(getKey(), Float.parseFloat(numberStr));
            // commit writes synchronously. Magnitudes beyond float range parse to Infinity or 0
            // instead of throwing.
            editor.commit();
            MAFLogger.d(mLogTag, "Value was saved to SharedPreferences");

        } else {
            MAFLogger.d(mLogTag, "Negativ or Neutral button was pressed");
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see android.preference.DialogPreference#showDialog(android.os.Bundle)
     */
    @Override
    protected void showDialog(Bundle state) {
        // getDialog() returns the dialog only after super.showDialog has created it, so the
        // colouring must come after this call.
        super.showDialog(state);
        Dialog d = getDialog();
        Window w = d.getWindow();
        View decorView = w.getDecorView();
        ViewGroup decVG = (ViewGroup) decorView;
        MAFPreferenceStyleHelper.colorize(decVG, mContext);
        MAFLogger.d(mLogTag, "Dialog was skinned");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.preference.Preference#getView(android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The parent list is styled before the row view is built by the superclass.
        MAFPreferenceStyleHelper.stylePrefScreen(parent);
        ViewGroup v = (ViewGroup) super.getView(convertView, parent);
        return MAFPreferenceStyleHelper.getView(v);
    }


    // Inner class
    private class MAFEditText extends EditText implements MenuItem.OnMenuItemClickListener {

        public MAFEditText(Context context) {
            super(context);
        }

        @Override
        protected void onCreateContextMenu(ContextMenu menu) {
            super.onCreateContextMenu(menu);

            //add context menu-item to restore default
            String[] res = new String[1];
            res[0] = p_string_restore_default;

            menu.add(res[0]).setOnMenuItemClickListener(this);
            MAFLogger.d(mLogTag,"Restore default to Context menu");
        }

        /* (non-Javadoc)
         * @see android.view.MenuItem.OnMenuItemClickListener#onMenuItemClick(android.view.MenuItem)
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Only the field text changes; the default is stored only if the dialog is then closed
            // with the positive button.
            setText(new Float(defaultValue).toString());
            MAFLogger.d(mLogTag,"Preference was reset to default");
            return true;
        }
    }
}
