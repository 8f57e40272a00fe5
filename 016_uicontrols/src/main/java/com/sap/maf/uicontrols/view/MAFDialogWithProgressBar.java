package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Dialog box with a message, the title and an activity indicator that tells the user that a background process is working, 
 * according to SAP MAF UI guidelines. {@link MAFDialogWithProgressBar#show()} methods provide an easy way to create and display this kind of dialog. The dialog can be closed when 
 * the process is finished programmatically calling {@link MAFDialog#dismiss()} event. Notice that {@link MAFDialog#show()} needs to be called to show the dialog.
 * 
 */
public class MAFDialogWithProgressBar extends MAFDialog {
	private Context context;
	private LinearLayout contView;
    private boolean indeterminate = true;
	private ProgressBar pb;
	private MAFTextView label;
	/**
	 * This value is in raw pixels and is not scaled by density. It pads the content on all sides
	 * and separates the label from the spinner.
	 */
	private int pad = 16;
	private String fv;

	public MAFDialogWithProgressBar(Context context) {
	    // Defaults are the "Default" flavor and indeterminate mode.
	    this(context, "Default", true);
	}
	
    public MAFDialogWithProgressBar(Context context, String flavor) {
	    this(context, flavor, true);
	}
	
	public MAFDialogWithProgressBar(Context context, boolean indeterminate) {
	    this(context, "Default", indeterminate);
	}
	
	public MAFDialogWithProgressBar(Context context, String flavor, boolean indeterminate) {
	    super(context);
	    this.context = context;
	    this.fv = flavor;
	    this.indeterminate = indeterminate;
		// init() reads indeterminate and fv, so both must be assigned before this call.
		init();
    }
	
	private void init() {
	    // The title and separator start hidden. The static show() factories re-enable them only
	    // for a non-null, non-empty title.
	    setSeparatorVisibility(View.GONE);
	    setTitleVisibility(View.GONE);
		contView = new LinearLayout(context);
		RelativeLayout.LayoutParams cv_lps = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,			
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contView.setLayoutParams(cv_lps);
		contView.setPadding(pad, pad, pad, pad);
	    // In indeterminate mode the spinner and the label sit side by side, with the label padded
	    // on the left. Otherwise the horizontal bar fills the width above the label. The layout is
	    // decided only here.
	    if (indeterminate) {
	        contView.setOrientation(LinearLayout.HORIZONTAL);
	        pb = new MAFProgressBar(context, android.R.attr.progressBarStyle, fv);
	    } else {
	        contView.setOrientation(LinearLayout.VERTICAL);
	        pb = new MAFProgressBar(context, android.R.attr.progressBarStyleHorizontal, fv);
	        ViewGroup.LayoutParams pb_lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        pb.setLayoutParams(pb_lps);	        
	    }
        contView.addView(pb);	        
		label = new MAFTextView(context);
		ViewGroup.LayoutParams lab_lps = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,			
				ViewGroup.LayoutParams.FILL_PARENT);
		label.setLayoutParams(lab_lps);
        if (indeterminate) {
            label.setPadding(pad, 0, 0, 0);	        
        }
		label.setGravity(Gravity.CENTER_VERTICAL);
		contView.addView(label);
		setContentView(contView);
	}

	/**
	 * Updates the message in the communication box.
	 *
	 * @param message
	 * @return MAFDialogWithProgressBar 
	 */
	@Override
	public MAFDialogWithProgressBar setMessage(CharSequence message) {
		label.setText(message);
		// Text widths are measured in pixels with each view's own Paint. The current title text is
		// measured, so the title must be set before the message.
		Paint titlePaint = titleView.getPaint();			
		int tLength =  (int)titlePaint.measureText(titleView.getText().toString());
		Paint labelPaint = label.getPaint();			
		int lLength =  (int)labelPaint.measureText(label.getText().toString());
        
		// Widen the content so a long title fits when the progress bar is horizontal
		if (!indeterminate && tLength > lLength) {
		    RelativeLayout.LayoutParams cv_lps = new RelativeLayout.LayoutParams(
		            tLength + (2 * pad),			
		            ViewGroup.LayoutParams.WRAP_CONTENT);
		    contView.setLayoutParams(cv_lps);
		    contView.requestLayout();
		}
		return this;
	}
	
    /**
     * Gets the maximum value of the progress.
     *
     * @return the maximum progress the progress bar can get
     */	
	public int getMax() {
		return pb.getMax();
	}

    /**
     * Gets the progress level.
     *
     * @return the current progress level
     */	
	public int getProgress() {
		return pb.getProgress();
	}

    /**
     * Gets the second progress level.
     *
     * @return the second progress level
     */
	public int getSecondaryProgress() {
		return pb.getSecondaryProgress();
	}

    /**
     * Increments the current progress level.
     *
     * @param diff the amount by which the progress must be incremented
     */	
	public void incrementProgressBy(int diff) {
		pb.incrementProgressBy(diff);
	}
	
    /**
     * Increments the second progress level.
     *
     * @param diff the amount by which the second progress must be incremented
     */
	public void incrementSecondaryProgressBy(int diff) {
		pb.incrementSecondaryProgressBy(diff);
	}
    /**
     * Verifies if indeterminate mode.
     *
     * @return true if the indeterminate mode is on
     */	
	public boolean isIndeterminate() {
		return indeterminate;
	}
	
    /**
     * Sets the indeterminate mode.
     *
     * @param indeterminate
     */
	public void setIndeterminate(boolean indeterminate) {
		// Only the flag changes. The progress bar style and the layout built in init() stay as
		// they are. The new value affects isIndeterminate() and the width logic in setMessage.
		this.indeterminate = indeterminate;
	}

    /**
     * Sets the drawable for the indeterminate mode.
     *
     * @param d the new drawable
     */
	public void setIndeterminateDrawable(Drawable d) {
		pb.setIndeterminateDrawable(d);
	}

    /**
     * Sets the maximum value of the progress.
     *
     * @param max the new maximum value of the progress
     */	
	public void setMax(int max) {
		pb.setMax(max);
	}

    /**
     * Sets the value of the progress.
     *
     * @param value the new value of the progress
     */	
	public void setProgress(int value) {
		pb.setProgress(value);
		// The bar is invalidated so it redraws with the new value.
		pb.invalidate();		
	}

    /**
     * Sets the drawable for the progress mode.
     *
     * @param d the new drawable
     */	
	public void setProgressDrawable(Drawable d) {
		pb.setProgressDrawable(d);
	}

    /**
     * Set the secondary progress to the specifed value
     *
     * @param secondaryProgress the new value of the secondary progress
     */	
	public void setSecondaryProgress(int secondaryProgress) {
		pb.setSecondaryProgress(secondaryProgress);
		pb.invalidate();
	}
	
    /**
     * Shows MAFDialogWithProgressBar.If title is null or has no length, then no title is set.
     * @param context
     * @param title
     * @param message
     * @return MAFDialogWithProgressBar 
     */
	public static MAFDialogWithProgressBar show(Context context,
			CharSequence title,
			CharSequence message) {
		MAFDialogWithProgressBar pd  = new MAFDialogWithProgressBar(context);
        if ((title != null) && (title.length() > 0)) {
            pd.setTitle(title);
            pd.setTitleVisibility(View.VISIBLE);
            pd.setSeparatorVisibility(View.VISIBLE);
        }
		// setMessage runs after setTitle so that the width comparison measures the real title.
		pd.setMessage(message);
	    pd.show();
		return pd;
	}
	
    /**
     * Shows ProgressDialog.If title is null or has no length, then no title is set.
     * @param context
     * @param title
     * @param message
     * @param indeterminate
     * @return MAFDialogWithProgressBar 
     */	
	public static MAFDialogWithProgressBar show(Context context,
			CharSequence title,
			CharSequence message, 
			boolean indeterminate) {
		MAFDialogWithProgressBar pd = new MAFDialogWithProgressBar(context, indeterminate);
        if ((title != null) && (title.length() > 0)) {
            pd.setTitle(title);
            pd.setTitleVisibility(View.VISIBLE);
            pd.setSeparatorVisibility(View.VISIBLE);
        }
		pd.setMessage(message);
		pd.show();
		return pd;
	}
	
    /**
     * Creates ProgrssDialogWithProgressBar without showing it.If title is null or has no length, then no title is set.
     * @param context
     * @param title
     * @param message
     * @param indeterminate
     * @param cancelable
     * @return MAFDialogWithProgressBar 
     */
	public static MAFDialogWithProgressBar show(Context context,
			CharSequence title,
			CharSequence message, 
			boolean indeterminate, 
			boolean cancelable) {
        // Despite its name, this overload never calls show(). The caller has to show the returned
        // dialog.
        MAFDialogWithProgressBar pd = new MAFDialogWithProgressBar(context, indeterminate);
        if ((title != null) && (title.length() > 0)) {
            pd.setTitle(title);
            pd.setTitleVisibility(View.VISIBLE);
            pd.setSeparatorVisibility(View.VISIBLE);
        }
        pd.setMessage(message);
        pd.setCancelable(cancelable);
		return pd;
	}

    /**
     * Creates ProgressDialogWithProgressBar without showing it.If title is null or has no length, then no title is set.
     * @param context
     * @param title
     * @param message
     * @param indeterminate
     * @param cancelable
     * @param cancelListener
     * @return MAFDialogWithProgressBar 
     */	
	public static MAFDialogWithProgressBar show(Context context,
			CharSequence title,
			CharSequence message,
			boolean indeterminate, 
			boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		MAFDialogWithProgressBar pd = new MAFDialogWithProgressBar(context, indeterminate);
        if ((title != null) && (title.length() > 0)) {
            pd.setTitle(title);
            pd.setTitleVisibility(View.VISIBLE);
            pd.setSeparatorVisibility(View.VISIBLE);
        }
		pd.setMessage(message);
		pd.setCancelable(cancelable);
		// The cancel listener is attached only in this overload. The other factories leave any
		// listener unset.
		pd.setOnCancelListener(cancelListener);
		return pd;
	}	

	
}
