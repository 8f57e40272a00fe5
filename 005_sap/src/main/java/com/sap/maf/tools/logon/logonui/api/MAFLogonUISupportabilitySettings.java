package com.sap.maf.tools.logon.logonui.api;

import android.content.Context;

import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;

/**
 * This class is in charge of providing the way to change some settings of the MAFLogonUI from the Application Main
 * flag Whether use new Supportability Library or old library Application Context in case of the new supportability library is used
 */
public class MAFLogonUISupportabilitySettings {
    
    /**
     * The supportability library is on by default.
     */
    private boolean use_new_library = true;
    private static MAFLogonUISupportabilitySettings inst = null;
    private Context ctx = null;
    private MAFLogonUISupportabilitySettings() {};
    
    /**
     * Creates a MAFLogonUISupportabilitySettings instance
     */
    public static MAFLogonUISupportabilitySettings getInstance() {
        if(inst == null)
            inst = new MAFLogonUISupportabilitySettings();
        return inst;
    }
    
    /**
     * Check whether a new supportability library is used
     * 
     * @return a value indicating whether a new supportability library is used
     */
    public boolean isUsingSupportability() {
        return use_new_library;
    }
    
    /**
     * Enable a new supportability library to display logs. This method should be called before using SDK.
     * 
     * @param useSupportability value whether use logging library or not
     * @param ctx Application Context exception if Context is null but useSupportability is true
     */
    public void useSupportability(boolean useSupportability, Context ctx) {
        // ctx may be null only when turning supportability off.
        if(useSupportability && ctx == null)
            throw new IllegalArgumentException("Context cannot be null in case new supportability library is used.");
        // Call this before LogonUIFacade.init. init creates the client logger only when this flag
        // is already true, so turning it on afterwards leaves facade logging without a logger.
        this.use_new_library = useSupportability;
        this.ctx = ctx;
        // Forwards the same choice to the core layer so both layers log through the same library.
        MAFLogonCoreSupportabilitySettings.getInstance().useSupportability(useSupportability, ctx);
    }
    
    /**
     * Gets the application context set by useSupportability.
     * 
     * @return Application Context
     */
    public Context getApplicationContext() {
        return ctx;
    }
    
}
