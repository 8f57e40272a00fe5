package com.sap.maf.tools.logon.core.reg;

/**
 * A listener for events during the upload of application settings to a cloud management
 * system (e.g. to Gateway).
 */
public interface IAppSettingsUploadListener extends IAppSettingsListener {
    
    /**
     * Tells the listener that the upload of the registration settings has 
     * successfully finished.
     */
    public void updateAppSettingsFinished();

    /**
     * Tells the listener that the upload of the registration settings has 
     * failed.
     */
    public void updateAppSettingsFailed();
}
