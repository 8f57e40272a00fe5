package com.sap.maf.tools.logon.logonui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;

/**
 * Progress dialog using the login progress layout, with a title only when one is given.
 */
public class LogonProgressDialog extends Dialog {

  /**
   * Creates a progress dialog.
   */
  public LogonProgressDialog(Context context) {
    super(context);
  }

  /**
   * Creates a progress dialog with the given theme.
   * 
   * @param context
   *          the parent context
   * @param theme
   *          the resource ID of the theme against which to inflate this dialog,
   *          or {@code 0} to use the parent {@code context}'s resolved theme
   */
  public LogonProgressDialog(Context context, int theme) {
    super(context, theme);
  }

  /**
   * Creates, fills in and shows a progress dialog.
   */
  public static LogonProgressDialog show(Context context, CharSequence title, CharSequence message) {
    LogonProgressDialog dialog = new LogonProgressDialog(context);
    // requestWindowFeature must precede setContentView, or Android throws. A null or empty title
    // removes the title bar.
    if (title == null || title.length() == 0) {
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    dialog.setContentView(ResourceIdResolver.getResourceId(context, ResourceGroupEnum.layout, "maf_login_progressdialog"));

    // set the progress bar style
    ProgressBar pb = (ProgressBar) dialog.findViewById(ResourceIdResolver.getResourceId(context,
        ResourceGroupEnum.id, "maf_login_progressdialog_progressbar"));
    // Styles the bar from the shared UI factory.
    MAFUIFactory.getInstance().customizeProgressBar(pb);

    dialog.setTitle(title);
    TextView text = (TextView) dialog.findViewById(ResourceIdResolver.getResourceId(context, ResourceGroupEnum.id,
        "maf_login_progressdialog_message"));
    text.setText(message);

    // Returned already showing, so the caller is responsible for dismissing it.
    dialog.show();
    return dialog;
  }

}
