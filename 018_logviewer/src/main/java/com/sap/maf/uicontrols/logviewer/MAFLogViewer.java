package com.sap.maf.uicontrols.logviewer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFActionBar;
import com.sap.maf.uicontrols.view.MAFActionBarItem;
import com.sap.maf.uicontrols.view.MAFListView;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * UI Control to display log content of <b>SDMLogger</b>This class contains an
 * AdapterView with a {@link MAFLogViewerAdapter} as Adapter and SDMLogger as
 * logging class.
 */

public class MAFLogViewer extends LinearLayout {
	private static final String LOG_TAG = "LogViewer";

	private Context context;
	private String flavor = "Default";
	private MAFListView logView;
	private MAFActionBar aBar;
	private String title;
	private SDMLogger logger;

	private ArrayList<String> items;

	private MAFLogViewerAdapter logViewerAdapter;
	private String email = null;
	private String subject = "";
	
	private boolean isMAFLoggerUsed = false;
	private Bitmap bitmap;

	public MAFLogViewer(Context context, SDMLogger logger) {
		this(context, logger, "Default");
	}
	
	/**
	 * 
	 * @param context
	 *            App context
	 * @param logger
	 *            SDMLogger instance
	 * @param flavor
	 *            Custom design style flavor
	 */
	public MAFLogViewer(Context context, SDMLogger logger, String flavor) {
		this(context, logger, flavor, null);
	}

	/**
	 * Every other non-XML constructor ends here. The fields must be assigned before
	 * internalInit(), which reads flavor, logger and bitmap. A null flavor keeps "Default".
	 */
	public MAFLogViewer(Context context, SDMLogger logger, String flavor, Bitmap bitmap) {
		super(context);
		this.items = new ArrayList<String>();
		this.context = context;

		if (flavor != null)
			this.flavor = flavor;
		this.logger = logger;
		this.bitmap = bitmap;

		internalInit();
	}

	/**
	 * Parameter constructor.
	 * 
	 * @param context
	 *            Android context.
	 * @param attrs
	 *            Attribute set.
	 */
	public MAFLogViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.items = new ArrayList<String>();
		this.context = context;
		// XML path: the attributes are read before internalInit(), so a title given here skips the
		// resource lookup. Bitmap stays null on this path. A missing email attribute leaves no
		// recipient.
		String flavor_attr = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if (flavor_attr != null)
			flavor = flavor_attr;

		String email_attr = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "email");
		email = email_attr;

		String subj_attr = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "subject");
		if (subj_attr != null)
			subject = subj_attr;

		// do we have a title attr?
		String title_attr = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "title");
		if (title_attr != null)
			title = title_attr;

		internalInit();
	}

	/**
	 * Initialize class internal attributes.
	 */
	private void internalInit() {
		setBackgroundColor(MAFColorPalette.getInstance().getBackground_Color(flavor));

		// initialize title
		if (title == null) {
			// The resource title is a fallback only when neither XML nor a field has set one.
			Resources r = context.getResources();
			title = r.getString(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "log_view_title"));
		}

		// initialize logger
		if (logger == null) {
			// A fresh SDMLogger is created so later calls never hit a null logger. The
			// missing-logger error is written to that new, otherwise empty logger.
			logger = new SDMLogger();
			logger.e("MAFLogViewer", "No logger was set");
		}
		logger.i(LOG_TAG, "Initialization of LogViewer");

		this.setOrientation(LinearLayout.VERTICAL);
		logView = new MAFListView(context);
		logView.setFlavor(flavor);

		// Create the action bar with the send button
		aBar = new MAFActionBar(context, flavor);
		MAFActionBarItem btnSend = null;
		float density = context.getResources().getDisplayMetrics().density;
		// Only densities strictly above 2.0 get the "_fhd" icon; exactly 2.0 uses the regular one.
		if (density > 2.0)
			btnSend = new SendEmailActionBarItem(1, ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.drawable, "social_share_fhd"), 0);
		else
			btnSend = new SendEmailActionBarItem(1, ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.drawable, "social_share"), 0);
		btnSend.setContDescId(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "send_email"));

		aBar.addDefaultAction(btnSend);
		aBar.setaLabel(title);
		// check if user set a custom image
		if (bitmap != null)
			aBar.setCustomBMP(bitmap);
		// The action bar is added first so it sits above the list in the vertical layout.
		this.addView(aBar);
		this.addView(logView);
		setList();
	}

	private class SendEmailActionBarItem extends MAFActionBarItem {
		public SendEmailActionBarItem(int itemType, int action_i, int action_t) {
			super(itemType, action_i, action_t);
		}

		public void performAction() {
			sendEmail();
		}
	}

	private void setList() {
		// Rebuilds the list from scratch on every call, and a new adapter is attached each time.
		items.clear();
		
		if (isMAFLoggerUsed) {
			// The logger is swapped only when MAFLogger returns an SDMLogger; otherwise the
			// current logger is kept.
			Object obj = MAFLogger.getSDMLoggerAsObject();
			if (obj != null && obj instanceof SDMLogger)
				logger = (SDMLogger) obj;
		}

		Enumeration<SDMLogger.LogEntry> logItems = logger.getLogElements();

		// A null enumeration leaves an empty list rather than failing.
		if (logItems != null)
			while (logItems.hasMoreElements())
				items.add(logItems.nextElement().toString());
		
		logViewerAdapter = new MAFLogViewerAdapter(context, android.R.layout.simple_list_item_1, items, flavor);
		logView.setAdapter(logViewerAdapter);
	}

	/**
	 * Initiate send email feature
	 */
	private void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		// The recipient is optional
		if (email != null) {
			String[] recipients = { email };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		}
		// The body is the list's toString() form, e.g. "[a, b]", taken from the entries as of the
		// last setList(), not read live.
		emailIntent.putExtra(Intent.EXTRA_TEXT, items.toString());
		
		// An empty subject is replaced by the resource string and stored, so later sends reuse it.
		// setSubject("") restores this fallback.
		if ("".equals(subject)) {
			Resources r = context.getResources();
			subject = r.getString(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "email_subject"));
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("message/rfc822");
		
		Resources r = context.getResources();
		String appChooserTitle = r.getString(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "app_chooser_title"));
		context.startActivity(Intent.createChooser(emailIntent, appChooserTitle));
	}
	
	/**
	 * @return the email subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject
	 *            set the email subject
	 */
	public void setSubject(String subject) {
		if (subject != null)
			this.subject = subject;
	}

	/**
	 * @return Returns SDMLogger instance
	 */
	public SDMLogger getLogger() {
		return logger;
	}

	/**
	 * Set the logger. Checks if the logger is <code>null</code>.
	 * 
	 * @param logger
	 *            New SDMLogger.
	 */
	public void setLogger(SDMLogger logger) {
		// A null logger is ignored; a valid one rebuilds the list immediately.
		if (logger != null) {
			this.logger = logger;
			setList();
			this.invalidate();
		}
	}

	/**
	 * @return Returns the panel title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the panel title.
	 * 
	 * @param title
	 *            New Title of panel.
	 */
	public void setTitle(String title) {
		if (title != null)
			this.title = title;
		aBar.setaLabel(this.title);
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		// Null is accepted here and removes the recipient from the email.
		this.email = email;
	}

	/**
	 * @return the isMAFLoggerUsed
	 */
	public boolean isMAFLoggerUsed() {
		return isMAFLoggerUsed;
	}

	/**
	 * @param isMAFLoggerUsed the isMAFLoggerUsed to set
	 */
	public void setMAFLoggerUsed(boolean isMAFLoggerUsed) {
		this.isMAFLoggerUsed = isMAFLoggerUsed;
		
		// Turning this off does not rebuild the list, and any logger swapped in earlier stays in
		// place.
		if (isMAFLoggerUsed) {
			setList();
			this.invalidate();
		}
	}
}
