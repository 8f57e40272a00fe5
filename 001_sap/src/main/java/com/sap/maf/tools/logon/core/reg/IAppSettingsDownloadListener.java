package com.sap.maf.tools.logon.core.reg;

/**
 * A listener for events during the download of an application settings file from the
 * cloud management system (e.g. from Gateway).
 */
public interface IAppSettingsDownloadListener extends IAppSettingsListener {

    /**
     * Tells the listener that the download of the registration settings file has
     * successfully finished.
     */
    public void appSettingsDownloadFinished();

    /**
     * Tells the listener that the download of the registration settings file has failed.
     */
    public void appSettingsDownloadFailed();
}
