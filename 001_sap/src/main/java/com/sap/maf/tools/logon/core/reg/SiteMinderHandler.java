/*
 * Answers an HTTP channel's authentication challenge with basic credentials taken from the backend
 * user and password held in the shared logon context.
 */
package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.request.HttpChannelListeners;

import org.apache.http.HttpResponse;

/**
 * A call back implementation for basic authentication challanges
 */
public class SiteMinderHandler implements HttpChannelListeners.IAuthenticationChallengeListner{
    private static final String LOG_TAG = "SITEMINDER_HANDLER";
    
    @Override
    public HttpChannelListeners.ICredential OnAuthenticationFailed(HttpChannelListeners.Authenticationschema authenticationschema, HttpResponse incomingResponse){
        // Stays null if the context lookup throws, so the channel gets no credentials for this
        // challenge.
        HttpChannelListeners.BasicCredetials credetials = null;
        LogonCoreContext lgcCtx = LogonCore.getInstance().getLogonContext();
        try {
            // The scheme and the response are ignored; basic credentials are built for every
            // challenge.
            credetials = new HttpChannelListeners.BasicCredetials(lgcCtx.getBackendUser(),lgcCtx.getBackendPassword());
        } catch (LogonCoreException e) {
            // The error is only logged, and null is returned.
            MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
        }
        return credetials;
    }
}
