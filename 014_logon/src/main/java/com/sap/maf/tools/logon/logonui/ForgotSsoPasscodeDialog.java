/*
 * Shows a fixed informational dialog, built from a layout resource, whose only way out is its OK
 * button.
 */
package com.sap.maf.tools.logon.logonui;

import android.content.Context;
import android.view.View;

import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;
import com.sap.maf.uicontrols.view.MAFDialog;

public class ForgotSsoPasscodeDialog extends MAFDialog {
  private ForgotSsoPasscodeDialog self;

  private Context ctx;

  public ForgotSsoPasscodeDialog(Context context) {
    super(context);
    this.ctx = context;
    this.self = this;

    initDialog();
  }

  private void initDialog() {
    setContentView(ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.layout, "maf_mcim_forgot_sso_passcode_dialog"));

    setTitle(ctx.getResources().getString(
      ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.string, "login_screen_text_mcim_forgot_dialog_title")));

    // With the back key and outside touches both disabled, the OK button's cancel() is the only
    // way to close the dialog. cancel() still works, because these flags only govern user
    // gestures.
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    setPositiveButton(
      ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.string, "login_screen_text_mcim_forgot_dialog_ok"),
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          self.cancel();
        }
      });
  }

}
