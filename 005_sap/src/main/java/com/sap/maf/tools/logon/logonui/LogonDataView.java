package com.sap.maf.tools.logon.logonui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.logonui.api.MAFLogonUISupportabilitySettings;
import com.sap.maf.tools.logon.manager.LogonContext;
import com.sap.maf.tools.logon.manager.LogonManager;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.uicontrols.view.MAFActionBar;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * UI view showed when the user choose Details
 *
 */

public class LogonDataView extends LogonView {

	
	private MAFActionBar actionbar;
	private static final String LOG_TAG = "LogonDataView";
	private ClientLogger smpLogger;

	/**
	 * Constructor for Layout View
	 *
	 * @param context            Current view's Context
	 * @param logonContext       Current context's LogonContext object
	 */
	
	public LogonDataView(Context context, LogonContext logonContext) {
		// ctx and lgCtx are inherited from LogonView and are assigned only after the super
		// constructor returns.
		super(context);
		

		ctx = context;
		lgCtx = logonContext;

        smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logonui");		
		
        
        // Everything starts hidden. The server, login and further-login groups are then shown
        // again, and unneeded fields inside them are hidden one by one.
        hideAllUIElements();

        // set status of layout group visibilities
        setLayoutVisibility(LayoutEnum.SERVER, View.VISIBLE);
        setLayoutVisibility(LayoutEnum.LOGIN, View.VISIBLE);

        //Hide the fields that are not needed in this view
        setFieldVisibility(FieldEnum.ENDPOINT_PASSWORD, View.GONE);
        setFieldVisibility(FieldEnum.TEXTFIELD_LOGIN, View.GONE);
        setFieldVisibility(FieldEnum.TEXTFIELD_MCIM_CREDENTIALS, View.GONE);
        
        setLayoutVisibility(LayoutEnum.FURTHERLOGIN, View.VISIBLE);

        //Hide the further fields that are not needed in this view
        setFieldVisibility(FieldEnum.SUP_USER, View.GONE);
        setFieldVisibility(FieldEnum.SUP_ACTIVATION_CODE, View.GONE);
        setFieldVisibility(FieldEnum.URL_SUFFIX, View.GONE);
        setFieldVisibility(FieldEnum.PINGPATH, View.GONE);
        setFieldVisibility(FieldEnum.GATEWAYCLIENT, View.GONE);
        setFieldVisibility(FieldEnum.DOMAIN, View.GONE);
        //Hide all the labels, because in this view we are interested just in the prefillings
        setLabelsVisibility(View.GONE);
        
        //Show only the labels of the displayed fields
        setFieldVisibility(FieldEnum.LABEL_SERVER_URL, View.VISIBLE);
        setFieldVisibility(FieldEnum.LABEL_ENDPOINT_USER, View.VISIBLE);
        setFieldVisibility(FieldEnum.LABEL_SERVER_PORT, View.VISIBLE);
        
        setFieldVisibility(FieldEnum.LABEL_SERVER_FARMID, View.VISIBLE);
        setFieldVisibility(FieldEnum.LABEL_SECURITY_CONFIG, View.VISIBLE);
        
           
        //Disabling all the fields, as they represent only prefillings
        enableField(FieldEnum.HTTPS_STATUS_CHECKBOX, false);
        enableField(FieldEnum.GW_ONLY_CHECKBOX, false);

        enableField(FieldEnum.SERVER_URL, false);
        enableField(FieldEnum.ENDPOINT_USER, false);
        enableField(FieldEnum.SERVER_PORT, false);

        enableField(FieldEnum.SERVER_FARMID, false);
        enableField(FieldEnum.SECURITY_CONFIG, false);
        
        // Runs after the visibility setup, so values land in fields that are already arranged.
        fillInData();

     // Obtaining the Actionbar resource
        actionbar = (MAFActionBar)findViewById(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.id, "maf_login_screen_actionbar"));
                
        //Set label for Actionbar depending on title
        actionbar.setaLabel(this.getResources().getString(ResourceIdResolver.getResourceId(ctx, ResourceIdResolver.ResourceGroupEnum.string, "login_data_title_text")));
        
        //Modify the Back button of the Actionbar
        changeBackAction();
        
		// Gets the maf_splash_screen resource
				int splashScreen = ResourceIdResolver.getResourceId(ctx,
				        ResourceIdResolver.ResourceGroupEnum.id,
				        "maf_splash_screen");
				// findViewById returns null if the inflated maf_login_screen_universal layout
				// lacks this id. The next call would then throw.
				View splashScreenView = findViewById(splashScreen);

				/**
				 * Hiding the maf_splash_screen
				 */
				splashScreenView.setVisibility(GONE);

				// Gets the maf_login_screen resource
				int loginScreen = ResourceIdResolver.getResourceId(ctx,
				        ResourceIdResolver.ResourceGroupEnum.id,
				        "maf_login_screen");
				View loginScreenView = findViewById(loginScreen);

				/**
				 * Showing the maf_login_screen
				 */
				loginScreenView.setVisibility(VISIBLE);
				
				// Gets the actionbar resource
		        int actionBar = ResourceIdResolver.getResourceId(ctx,
		                ResourceIdResolver.ResourceGroupEnum.id,
		                "maf_login_screen_actionbar");
		        View actionBarView = findViewById(actionBar);
		        actionBarView.setVisibility(VISIBLE);

	}
	
	/**
     * This method fills in the data to the appropriate logon elements 
     * 
     */
	private void fillInData() {
		
		// The port is an int turned into decimal text, for example 443 becomes "443".
		String port = String.valueOf(lgCtx.getServerHostPort());
	    String host = lgCtx.getServerHostName();
	    String farmId = lgCtx.getFarmId();
	    // The security configuration is read from LogonCore's own logon context, not from lgCtx.
	    String securityConfig = LogonCore.getInstance().getLogonContext().getSecurtityConfig();
	    String gatewayClient = lgCtx.getGatewayClient();
	    String domain = lgCtx.getDomain();
	    // Stays empty if getEndPointUser throws. The error is logged and the remaining fields are
	    // still filled.
	    String userName = "";
	    
	    boolean https = lgCtx.isServerHttps();
	    
	    try {
			userName = lgCtx.getEndPointUser();
		} catch (LogonManager.LogonManagerException e) {
		if(!MAFLogonUISupportabilitySettings.getInstance().isUsingSupportability()) {
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage()); 
        } else {
            smpLogger.logError(e.getLocalizedMessage());
        }
		}
		
	      setFieldValue(FieldEnum.GATEWAYCLIENT, gatewayClient);
	        setFieldValue(FieldEnum.DOMAIN, domain);
	        setFieldValue(FieldEnum.SERVER_PORT, port);
	        setFieldValue(FieldEnum.SERVER_URL, host);
	        setFieldValue(FieldEnum.ENDPOINT_USER, userName);
	        setFieldValue(FieldEnum.SERVER_FARMID, farmId);
	        setFieldValue(FieldEnum.SECURITY_CONFIG, securityConfig);
	        setFieldValue(FieldEnum.HTTPS_STATUS_CHECKBOX, !https);
	      //We need to show also the user's input, that's why the checkbox will be checked here
	        setFieldValue(FieldEnum.DETAILS_CHECKBOX, true);
	}
	
	/*This method is intended to modify the Back button of the Actionbar in 
	 * order just to go back
	 * 
	 */
	private void changeBackAction() {
		// Makes the navigation action only leave the screen through the activity's back handling.
		// The cast requires ctx to be an Activity, or it throws ClassCastException on tap.
		actionbar.addNavigationAction(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				/*changing the back button of the Actionbar to go back
				 * and not to refresh all the data
				 */
				((Activity) ctx).onBackPressed();
				
			}
		});

	}
	
	/**
	 * Refills every field from lgCtx on a configuration change, so the shown values follow the
	 * current context.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
	   fillInData();
	}
}
