package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.mobile.lib.clientHubSLL.ClientHub;

/**
 * Holds the logon flags for one application. Apart from the MCIM members, every accessor here only
 * stores or returns a plain value, with no checks.
 */
public class LogonState {
    private String appId;
    private boolean isAfaria;
    private LogonCore.AfariaStatus afariaState;
    private LogonCore.MCIMStatus mcimState;
    private boolean isRegistered;
    private boolean isSecureStoreOpen;
    private boolean _isAfariaCredentialsProvided;

    /**
     * @return true value if application is in a Afaria secured group
     */
    public boolean isAfaria() {
        return isAfaria;
    }

    /**
     * Sets the value to show if application is in a Afaria secured group
     */
    public void setAfaria(boolean afariaState) {
        this.isAfaria = afariaState;
    }

    /**
     * @return provides the Afaria Security state
     */
    public LogonCore.AfariaStatus getAfariaState() {
        return afariaState;
    }

    /**
     * Sets the Afaria State
     */
    public void setAfariaState(LogonCore.AfariaStatus afariaState) {
        this.afariaState = afariaState;
    }

    /**
     * @return true value if MCIM is installed and secured
     */
    public boolean isMCIM() {
        // Computed on every call from the client hub library and service. Neither setMCIM nor the
        // stored mcimState has any effect on it.
        return ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable();
    }

    /**
     * 
     * @param MCIMState
     *            value of MCIM state
     * @deprecated Please use isMCIM() to check whether MCIM is on and install MCIM if not
     */
    @Deprecated
    public void setMCIM(boolean MCIMState) {
        // deprecated
    }

    /**
     * @return provides the MCIM Security state
     */
    public LogonCore.MCIMStatus getMcimState() {
        // This getter also rewrites the stored state. It is forced to mcimNotInstalled when MCIM
        // is unavailable. It is raised to mcimNoPin when MCIM is available but the stored state
        // still says not installed, or was never set.
        boolean isMCIM = ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable();
        if (!isMCIM) {
            mcimState = LogonCore.MCIMStatus.mcimNotInstalled;
        } else if (mcimState == null || mcimState.equals(LogonCore.MCIMStatus.mcimNotInstalled)) {
            mcimState = LogonCore.MCIMStatus.mcimNoPin;
        }
        return mcimState;
    }

    /**
     * Sets the MCIM State
     */
    public void setMcimState(LogonCore.MCIMStatus mcimState) {
        this.mcimState = mcimState;
    }

    /**
     * @return the appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @param appId
     *            the appId to set
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returns whether the application was already registered on the device or not
     * 
     * @return true if it was registered, false otherwise
     */
    public boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Sets whether the application is registered or not
     * 
     * @param isRegistered
     */
    public void setRegistered(boolean isRegistered) {
        this.isRegistered = isRegistered;
    }

    /**
     * Returns whether the application was already opened the SecureStore of DV or not
     * 
     * @return isSecureStoreOpen
     */
    public boolean isSecureStoreOpen() {
        return isSecureStoreOpen;
    }

    /**
     * Sets whether SecureSore is open or not
     * 
     * @param isSecureStoreOpen
     *            the isSecureStoreOpen to set for the app
     */
    public void setSecureStoreOpen(boolean isSecureStoreOpen) {
        this.isSecureStoreOpen = isSecureStoreOpen;
    }

    public boolean isAfariaCredentialsProvided() {
        return _isAfariaCredentialsProvided;
    }

    public void setIsAfariaCredentialsProvided(boolean isAfariaCredentialsProvided) {
        this._isAfariaCredentialsProvided = isAfariaCredentialsProvided;
    }

}
