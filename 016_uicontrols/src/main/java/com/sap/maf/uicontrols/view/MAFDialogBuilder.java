package com.sap.maf.uicontrols.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.utilities.logger.MAFLogger;

/**
 * Extension of the {@link AlertDialog.Builder} class customizing the look of the platform dialog, according to SAP MAF UI guidelines.
 * The customized AlertDialog.Builder creates an AlertDialog whose title, list of possible choices and
 * buttons are recolored when the dialog is shown.
 * <p>
 * Consider to use instead {@link MAFDialog} if the "app flavor" specification feature is needed.
 * 
 * @deprecated
 */
@Deprecated
public class MAFDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnShowListener {

    public static final String LOG_TAG = "MAFDialogBuilder";

    /**
     * Only CHOICE_MODE_MULTIPLE changes behaviour. It makes colorizeDialog restyle every row of
     * the scroll view. Single-choice rows are styled by DialogAdapter instead.
     */
    protected static final int CHOICE_MODE_SINGLE = 0;
    protected static final int CHOICE_MODE_MULTIPLE = 1;

    // Mediator object that allow different objects to interact with the application platform 
    private Context mContext; 
    
    // The dialog that will be created by setting this builder's parameters
    private AlertDialog alertDialog;
    // The logical density factor of this device's screen
    private final float density;
    // Indicates whether a multi-choice list or single-choice list is present in the dialog
    private int choiceMode = CHOICE_MODE_SINGLE;

    /*
     * Adapter that colors the list rows with the palette of the given "app flavor"
     */
    private class DialogAdapter extends ArrayAdapter<Object> {
        /**
         * The flavor is fixed when the adapter is built. Every adapter this builder creates passes
         * "Default".
         */
        private final String mFlavor;

        public DialogAdapter(Context context, int resourceId, String flavor) {
            super(context, resourceId);
            mFlavor = flavor;
        }

        public DialogAdapter(Context context, int textViewResourceId, CharSequence[] objects, String flavor) {
            super(context, textViewResourceId, objects);
            mFlavor = flavor;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Styling happens on each getView call, so recycled convertViews are restyled too. A
            // CheckedTextView is also a TextView, so it gets the text color first and then the
            // factory customization.
            View v = super.getView(position, convertView, parent);
            if(v instanceof TextView) {
                TextView tx = (TextView)v;
                tx.setTextColor(MAFColorPalette.getInstance().
                                getDialog_ContentTextColor(mFlavor));
            }
            if(v instanceof CheckedTextView) {
                MAFUIFactory.getInstance().customizeCheckedTextView((CheckedTextView)v);
            }
            return v;
        }
    }
    
    /**
     * Constructor
     * 
     * @param context
     * @deprecated
     */
    @Deprecated
    public MAFDialogBuilder(Context context) {
        super(context);
        mContext = context;
        density = context.getResources().getDisplayMetrics().density;
        // An empty DialogAdapter with no click listener is installed at construction, before any
        // item setter is called.
        setAdapter(new DialogAdapter(context, 0, "Default"), null);
    }

    /**
     * @deprecated
     */
    @Override
    @Deprecated
    public AlertDialog create() {
        // The dialog is remembered so that onShow colorizes only the dialog from the latest
        // create() call. The show listener is attached here, so a caller who sets another
        // OnShowListener on the returned dialog turns off the recoloring.
        AlertDialog d = super.create();
        alertDialog = d;
        d.setOnShowListener(this);    
        return d;
    }

    /*
     * This method scales the input argument from density-independent pixels (dip)
     * to actual pixels (px)
     */
    private int scale(float value) {
        // This rounds to the nearest pixel. For example, 1.8 dip at density 1.5 gives 2.7 + 0.5 =
        // 3.2, which becomes 3 px. For negative input the int cast truncates toward zero: -12 dip
        // at density 2 gives -23.5, which becomes -23 px.
        return (int)(value * density + 0.5f);
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog aDialog = null;
        // Dialogs other than the one from the last create() call are ignored, and it is
        // colorized only on its first show.
        if (dialog instanceof AlertDialog && dialog.equals(alertDialog)) {
            alertDialog = null;
            aDialog = (AlertDialog) dialog;
            try {
                // colorizeDialog walks the platform view tree through fixed child indices and
                // casts. Any layout mismatch throws. The exception is logged here, so show() still
                // completes and the dialog may be left partly styled.
                colorizeDialog(aDialog, null);
            } 
            catch(Exception e) {
                MAFLogger.e(LOG_TAG, "colorizeDialog() got exception = " + e.getMessage(), e);
            }
        }
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public AlertDialog.Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
        android.content.DialogInterface.OnMultiChoiceClickListener listener) {
        choiceMode = CHOICE_MODE_MULTIPLE;
        return super.setMultiChoiceItems(itemsId, checkedItems, listener);
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public AlertDialog.Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
        android.content.DialogInterface.OnMultiChoiceClickListener listener) {
        choiceMode = CHOICE_MODE_MULTIPLE;
        return super.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public AlertDialog.Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
        android.content.DialogInterface.OnMultiChoiceClickListener listener) {
        choiceMode = CHOICE_MODE_MULTIPLE;
        return super.setMultiChoiceItems(items, checkedItems, listener);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
        DialogInterface.OnClickListener listener) {
        return super.setSingleChoiceItems(new DialogAdapter(mContext, 17367055, items, "Default"), checkedItem,
                listener);
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public AlertDialog.Builder setSingleChoiceItems(int itemsId, int checkedItem,
        DialogInterface.OnClickListener listener) {
        super.setAdapter(null, null);
        return super.setSingleChoiceItems(itemsId, checkedItem, listener);
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public AlertDialog.Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
        DialogInterface.OnClickListener listener) {
        super.setAdapter(null, null);
        return super.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        super.setAdapter(null, null);
        return super.setItems(itemsId, listener);
    }

    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setAdapter(null, null);
        return super.setItems(items, listener);
    }

    /*
     * This method colorizes the dialog's widgets with the color palette of the "app flavor"
     * given in input
     */
    private void colorizeDialog(AlertDialog dialog, String flavor) {
        Context c = dialog.getWindow().getContext();

        // The outermost "container". In this layout there is FrameLayout (the dark semi transparent overlay)
        // and a LinearLayout (the dialog)
        ViewGroup vg = (ViewGroup)(dialog.getWindow().getDecorView());
        
        // SDK levels above 10 wrap the dialog in one more ViewGroup, so the inner LinearLayout
        // sits one getChildAt(0) deeper.
        ViewGroup weightedLinLay = null;
        // SDK versions GREATER then 10 have a FrameLayout as a root holder
        if(Build.VERSION.SDK_INT > 10) {
            // The inner LinearLayout, this one has orientation ORIENTATION_VERTICAL
            weightedLinLay = (ViewGroup)((ViewGroup)((ViewGroup)vg.getChildAt(0)).getChildAt(0)).getChildAt(0);
        }
        // SDK versions equal or LESS then 10 have a linear layout as a root holder
        else {
            weightedLinLay = (ViewGroup)((ViewGroup)vg.getChildAt(0)).getChildAt(0);
        }
        
        // First child of weighted linear layout: LinearLayout containing a "space" filler
        // LinearLayout containing the title
        ViewGroup headerLayout = (ViewGroup)weightedLinLay.getChildAt(0);

        // Get rid of spacer view between title bar and message area
        headerLayout.removeViewAt(1);
        headerLayout.setHorizontalFadingEdgeEnabled(false);
        // The negative bottom padding pulls the content area up under the header.
        headerLayout.setPadding(scale(1.8f), scale(3.2f), scale(1.8f), scale(-12f));
        
        // First child of the linearlayoutcontaining title : LinearLayout 
        ViewGroup titleLayout = (ViewGroup) headerLayout.getChildAt(0);
        titleLayout.setBackgroundColor(MAFColorPalette.getInstance().
                                                               getDialog_BackgroundColor(flavor));
        
        // Remove the image on the left
       titleLayout.removeViewAt(0);
        
        // First child of the previous view : the title 
        View title = titleLayout.getChildAt(0);
        if(title instanceof TextView) {
            ((TextView)title).setTextColor(MAFColorPalette.getInstance().
                                           getDialog_TitleTextColor(flavor));
                ((TextView)title).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                                          22.0f);
        }
        title.setPadding(scale(20), scale(16), scale(20), scale(16));
        
        // Here we have finished managing the upper part of the dialog, that is, the "header" itself.
        
        // The next layer is the "contentLayer", the area which contains both the message area
        // and the list of possible choices
        ViewGroup contentLayer = (ViewGroup)weightedLinLay.getChildAt(1);
        // getWidth() reflects the last layout pass. If none has run yet it returns 0, and the
        // minimum width has no effect. The same applies to the separator and the bottom layout.
        titleLayout.setMinimumWidth(contentLayer.getWidth());
        
        // The following line only adds padding to correct the padding of the title layout
        contentLayer.setPadding(scale(12f), 0, scale(12f), 0);

        // The content contains the line between header and body
        LinearLayout separatorLine = new LinearLayout(c);
        separatorLine.setMinimumWidth(contentLayer.getWidth()); 
        separatorLine.setBackgroundColor(MAFColorPalette.getInstance().
                                         getDialog_SeparatorLineColor(flavor));
        // The following line only adds padding to correct the padding of the title layout
        separatorLine.setPadding(0, scale(2), 0, 0);
        // The content layer contains now another linear layout to hold the separator line. 
        contentLayer.addView(separatorLine, 0);

        // The original first child is now at index 1, because separatorLine was just inserted at
        // index 0.
        ViewGroup scrollView = (ViewGroup)contentLayer.getChildAt(1);

        // Move the scroll view from the content layer into the separator layout
        contentLayer.removeViewAt(1);
        // The scroll view was removed from contentLayer first because a View that still has a
        // parent cannot be added to another ViewGroup (IllegalStateException).
        separatorLine.addView(scrollView);
        scrollView.setBackgroundColor(MAFColorPalette.getInstance().
                                               getDialog_BackgroundColor(flavor));

        // For multi-choice lists: loop through the children of the scroll view: if a child is a TextView
        // or a CheckedTextView, style it according to SAP MAF style
        if(choiceMode == CHOICE_MODE_MULTIPLE) {
            int scrollChildCount = scrollView.getChildCount();
            for(int i = 0 ; i < scrollChildCount; i++) { 
               View v = scrollView.getChildAt(i);
                if(v instanceof TextView) {
                    TextView tx = (TextView)v;
                    tx.setTextColor(MAFColorPalette.getInstance().
                                    getDialog_ContentTextColor(flavor));
                }
                
                if(v instanceof CheckedTextView) {
                    // This reapplies the same 12 dip side padding that was already set on
                    // contentLayer above.
                    contentLayer.setPadding(scale(12f), 0, scale(12f), 0);
                    MAFUIFactory.getInstance().customizeCheckedTextViewMultiChoice((CheckedTextView)v, flavor);
                }
            }
        } 
        
        // If there are no list items on the dialog then the LinearLayout that is used in the middle of the
        // stack of layouts is invisible and needs to be made visible so that the top/bottom lines are displayed. 
        if(scrollView.getChildCount() == 0) {
            // Both variables reach the same section at index 2. middleLayout is its first child.
            ViewGroup middleSection = (ViewGroup)weightedLinLay.getChildAt(2);
            ViewGroup middleLayout =  (ViewGroup)((ViewGroup)weightedLinLay.getChildAt(2)).getChildAt(0);
            
            // If the middle layout already has children, a filler in the background color is
            // prepended. Otherwise the section is made visible and a line in the separator color
            // is prepended.
            if(middleLayout.getChildCount() > 0) {
               LinearLayout l = new LinearLayout(c);
               l.setBackgroundColor(MAFColorPalette.getInstance().getDialog_BackgroundColor(flavor));
               middleLayout.addView(l, 0);
            } else {
                middleSection.setVisibility(View.VISIBLE);    
                middleLayout.setVisibility(View.VISIBLE);
                LinearLayout l = new LinearLayout(c);
                l.setBackgroundColor(MAFColorPalette.getInstance().getDialog_SeparatorLineColor(flavor));
                middleLayout.addView(l, 0);
             }
        }
        
        // The next stack layer is the Linear Layout containing also the 3 buttons
        ViewGroup bottomLayout = (ViewGroup)((ViewGroup)weightedLinLay.getChildAt(3)).getChildAt(0);
        bottomLayout.setPadding(scale(12f), scale(8f), scale(12f), scale(8f));
        bottomLayout.setHorizontalFadingEdgeEnabled(false);
        bottomLayout.setBackgroundColor(MAFColorPalette.getInstance().
                                               getDialog_BackgroundColor(flavor));
        // Stretch the bottomLayout so it spans the dialog window.
        bottomLayout.setMinimumWidth(contentLayer.getWidth());
        bottomLayout.setMinimumHeight(0);
        // Now iterate on the bottomLayout to process the 3 buttons.
        for(int i = 1; i < 4 ; i++) {
            // Indices 1 to 3 assume three Buttons between spacers at index 0 and index 4. Any
            // other child type throws ClassCastException, which is caught and logged in onShow.
            Button b = (Button)bottomLayout.getChildAt(i);
            MAFUIFactory.getInstance().customizeButton(b);
        }

        // The children before and after the buttons are spaces; collapse them.
        View v0 = bottomLayout.getChildAt(0);   // access space before the buttons
        // getChildAt returns null for an index out of range, so each spacer is collapsed only when
        // it exists.
        if (v0 != null)
            v0.setMinimumWidth(0);    // collapse the space

        View v4 = bottomLayout.getChildAt(4);       // access space after the buttons
        if (v4 != null)
            v4.setMinimumWidth(0);          // collapse the space
    }
}
