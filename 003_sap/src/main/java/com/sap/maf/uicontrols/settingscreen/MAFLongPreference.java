package com.sap.maf.uicontrols.settingscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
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

/**
 * This class holds a control, which let you to set a long number for a preference in the settings screen.
 */
public class MAFLongPreference extends DialogPreference {

    /**
     * read default value from xml
     */
    protected long    defaultValue = 0l;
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
    protected MAFEditText          et;

    /**
     * Layout.
     */
    protected ViewGroup            layout;


    /**
     * The mLoggerName.
     */
    private String   mLogTag     = "MAFLongPreference";

    /**
     * Default string for restore default ----
     */
    protected String              p_string_restore_default;

    /**
     * Constructor.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MAFLongPreference(Context context, AttributeSet attrs) {
        // android:defaultValue is read as raw text and parsed here, so values beyond int range can
        // be given.
        super(context, attrs);

        // read default value from android resources
        String defValueStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");

        // Depending on the long value the parseLong(..) might throw a NumberFormatException if a not well formed number is given.
        try {
            // A missing attribute (null), a fractional value or anything else that is not a
            // decimal long literal throws here, and the default stays 0.
            defaultValue = Long.parseLong(defValueStr);

        } catch (NumberFormatException e) {
            MAFLogger.e(mLogTag,e.getMessage());
            defaultValue = 0l;
            MAFLogger.d(mLogTag,"Default value was set to: 0l");
        }

        mContext = context;
        sh = PreferenceManager.getDefaultSharedPreferences(mContext);

        // read needed string from resource file
        readStringValues();

    }



    /**
     * Read string values.
     */
    private void readStringValues() {
        int p_string_restore_default_id = ResourceIdResolver.getResourceId(mContext, ResourceIdResolver.ResourceGroupEnum.string,
                "preference_restore_default");

        p_string_restore_default = mContext.getText(p_string_restore_default_id).toString();
    }

    /* (non-Javadoc)
     * @see android.preference.DialogPreference#onCreateDialogView()
     */
    protected View onCreateDialogView() {
        //get ID of layout
        int layoutID = getDialogLayoutResource();
        // A dialog layout id of 0 means the preference XML set none, so a padded vertical
        // LinearLayout is built instead.
        if (layoutID == 0) {
            layout = new LinearLayout(mContext);
            ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(10, 10, 10, 10);
            MAFLogger.i(mLogTag,"No layout was defined in pref xml therefore createing a default");
        } else {
            //inflate layout (from xml)
            layout = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutID, null);
            MAFLogger.i(mLogTag,"Layout was inflated and added to dialog");
        }

        final String key = getKey(); //Returns the key of this preference.

        et = new MAFEditText(mContext);

        // only one line
        et.setSingleLine(true);

        // select all text when focus arrives
        et.setSelectAllOnFocus(true);

        // set filter to accept only digits
        InputFilter[] filters = new InputFilter[1];
        // Signed, no decimal point: the filter lets through digits and a leading minus only.
        filters[0] = new DigitsKeyListener(true, false);
        et.setFilters(filters);

        // init value getting from shared
        long initValue = sh.getLong(key, defaultValue);

        // Only the log message differs; a stored value equal to the default is logged as if
        // nothing were stored.
        if (initValue==defaultValue) {
            MAFLogger.d(mLogTag,"Preference was initialized with android:defaultValue with key:"+key);
        } else {
            MAFLogger.d(mLogTag,"Preference was initialized with value from SharedPreferences with key:"+key);
        }

        // Plain decimal form, e.g. "-42", which the digit filter accepts unchanged.
        et.setText(new Long(initValue).toString());

        MAFUIFactory.getInstance().customizeEditText(et);
        MAFLogger.d(mLogTag,"EditText was customized by MAFUIFactory");

        //add edittext to viewgroup
        layout.addView(et);

        return layout;
    }

    /* (non-Javadoc)
     * @see android.preference.DialogPreference#onDialogClosed(boolean)
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // positiveResult equals false then discard new settings
        if (positiveResult) {
            MAFLogger.d(mLogTag," Positiv button was pressed");

            // get SharedPreferences
            SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = mSharedPref.edit();

            // get value of edittext
            String typedString = et.getText().toString();

            try {
                // Positive overflow such as "9223372036854775808" stores Long.MAX_VALUE and negative
                // overflow stores Long.MIN_VALUE; empty input or a lone "-" keeps the stored value.
                editor.putLong(getKey(), Long.parseLong(typedString));
            } catch (NumberFormatException e) {
                MAFLogger.e(mLogTag,"NumberFormatException thrown in onDialogClosed(). Probably too high long was given.");
                if (typedString.matches("-\\d+")) {
                    // put min long
                    editor.putLong(getKey(), Long.MIN_VALUE);
                } else if (typedString.matches("\\+?\\d+")) {
                    // put max long
                    editor.putLong(getKey(), Long.MAX_VALUE);
                }
            }

            // then save it
            editor.commit();

            MAFLogger.d(mLogTag,"Value was saved to SharedPreferences");

        } else {
            MAFLogger.d(mLogTag,"Negativ or Neutral button was pressed");
        }
    }

    /* (non-Javadoc)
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
        MAFPreferenceStyleHelper.colorize(decVG,mContext);
        MAFLogger.d(mLogTag,"Dialog was skinned");
    }

    /* (non-Javadoc)
     * @see android.preference.Preference#getView(android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The parent list is styled before the row view is built by the superclass.
        MAFPreferenceStyleHelper.stylePrefScreen(parent);
        ViewGroup v = (ViewGroup) super.getView(convertView,parent);
        return MAFPreferenceStyleHelper.getView(v);
    }


    // Inner class
    private class MAFEditText extends EditText implements MenuItem.OnMenuItemClickListener{

        public MAFEditText(Context context) {
            super(context);
        }

        /* (non-Javadoc)
         * @see android.view.View#onCreateContextMenu(android.view.ContextMenu)
         */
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
            setText(new Long(defaultValue).toString());
            MAFLogger.d(mLogTag,"Preference was reset to default");
            return true;
        }
    }
}
