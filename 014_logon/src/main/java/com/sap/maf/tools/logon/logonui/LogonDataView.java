/*
 * Shows the stored connection settings read-only, reusing the universal login layout from
 * LogonView. The constructor hides everything, then shows the server and further-login sections
 * again without the fields that do not apply. It disables the remaining fields, fills them from
 * the logon context and switches from the splash screen to the login screen. The action bar's
 * navigation button triggers the hosting activity's back handling, and a configuration change
 * refills the values.
 */
package com.sap.maf.tools.logon.logonui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.utils.ResourceIdResolver.ResourceGroupEnum;
import com.sap.maf.uicontrols.view.MAFActionBar;
import com.sap.maf.utilities.logger.MAFLogger;

public class LogonDataView extends LogonView {

  private static final String LOG_TAG = "LogonDataView";
  /**
   * Found after inflation; changeBackAction depends on it being set first.
   */
  private MAFActionBar actionbar;

  public LogonDataView(Context ctx, LogonContext lgCtx) {
    super(ctx);
    this.ctx = ctx;
    this.lgCtx = lgCtx;

    int layoutId = ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.layout, "maf_login_screen_universal");
    LayoutInflater.from(ctx).inflate(layoutId, this);

    // Order matters here: everything is hidden first, then only the chosen sections are shown. The
    // field-level GONE calls that follow a section's VISIBLE call hide single rows inside that
    // section.
    hideAllUIElements();
    setLayoutVisibility(LayoutEnum.SERVER, View.VISIBLE);
    setLayoutVisibility(LayoutEnum.LOGIN, View.VISIBLE);
    setFieldVisibility(FieldEnum.ENDPOINT_PASSWORD, View.GONE);
    setFieldVisibility(FieldEnum.TEXTFIELD_LOGIN, View.GONE);
    setFieldVisibility(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS, View.GONE);

    setLayoutVisibility(LayoutEnum.FURTHERLOGIN, View.VISIBLE);
    setFieldVisibility(FieldEnum.SUP_USER, View.GONE);
    setFieldVisibility(FieldEnum.SUP_ACTIVATION_CODE, View.GONE);
    setFieldVisibility(FieldEnum.URL_SUFFIX, View.GONE);

    // All labels are hidden, then only the port, farm ID and security configuration labels are
    // shown again.
    setLabelsVisibility(View.GONE);
    setFieldVisibility(FieldEnum.LABEL_SERVER_PORT, View.VISIBLE);
    setFieldVisibility(FieldEnum.LABEL_SERVER_FARMID, View.VISIBLE);
    setFieldVisibility(FieldEnum.LABEL_SECURITY_CONFIG, View.VISIBLE);

    // the data is shown read-only
    disableProtocolCheckbox();
    enableField(FieldEnum.SERVER_URL, false);
    enableField(FieldEnum.ENDPOINT_USER, false);
    enableField(FieldEnum.SERVER_PORT, false);
    enableField(FieldEnum.SERVER_FARMID, false);
    enableField(FieldEnum.SECURITY_CONFIG, false);

    fillInData();

    actionbar = (MAFActionBar) findViewById(ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.id,
        "maf_login_screen_actionbar"));

    actionbar.setaLabel(getResources().getString(
        ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.string, "login_data_title_text")));

    // Must follow the actionbar lookup, or addNavigationAction would be called on null.
    this.changeBackAction();

    // to display the page
    int splashId = ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.id, "maf_splash_screen");
    View splash = findViewById(splashId);
    // The splash view is hidden and the login view and action bar are shown, so the page opens
    // directly on the data.
    splash.setVisibility(View.GONE);

    int loginId = ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.id, "maf_login_screen");
    View login = findViewById(loginId);
    login.setVisibility(View.VISIBLE);

    int abarId = ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.id, "maf_login_screen_actionbar");
    View abar = findViewById(abarId);
    abar.setVisibility(View.VISIBLE);
  }

  private void fillInData() {
    String port = String.valueOf(lgCtx.getServerHostPort());
    String host = lgCtx.getServerHostName();
    String farmId = lgCtx.getFarmId();
    // The security configuration comes from LogonCore's global context, not from lgCtx as the
    // other values do.
    String securityConfig = LogonCore.getInstance().getLogonContext().getSecurtityConfig();
    // Stays empty if reading the endpoint user throws; the error is logged and the other fields
    // are still filled.
    String userName = "";
    try {
      userName = lgCtx.getEndPointUser();
    } catch (LogonManager.LogonManagerException e) {
      MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
    }

    this.setFieldValue(FieldEnum.SERVER_PORT, port);
    this.setFieldValue(FieldEnum.SERVER_URL, host);
    this.setFieldValue(FieldEnum.ENDPOINT_USER, userName);
    this.setFieldValue(FieldEnum.SERVER_FARMID, farmId);
    this.setFieldValue(FieldEnum.SECURITY_CONFIG, securityConfig);

    // for display
    this.setFieldValue(FieldEnum.DETAILS_CHECKBOX, true);
  }

  private void changeBackAction() {
    actionbar.addNavigationAction(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        ((Activity) ctx).onBackPressed();
      }
    });
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    // Rewrites every field from the context so the values are shown again after the change.
    fillInData();
  }

  private void disableProtocolCheckbox() {
    int chckboxId = ResourceIdResolver.getResourceId(ctx, ResourceGroupEnum.id, "maf_login_screen_row_protocolswitch");
    View checkbox = findViewById(chckboxId);
    checkbox.setVisibility(View.GONE);
  }
}
