package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;

import java.util.HashMap;

/**
 * Interface providing common methods for re-/deregistration of users and retrieval of application settings.
 * <p>
 * This interface should be implemented in a Logon core channel class to communicate with an new channel or
 * protocol for registration.
 * For example: In LogonCore it is implemented in two classes, one for GW communication and
 * one for IMO communication.
 */
public interface LogonChannel {

    /**
     * This method registers the user to the remote server.
     *
     * @param lgContext the logon core context
     */
    public void register(LogonCoreContext lgContext);

    /**
     * This method de-registers the user to the remote server.
     *
     * @param logonContext the logon core context
     */
    public void deregister(LogonCoreContext logonContext);

    /**
     * This method returns true if the user is currently registered to the server.
     *
     * @return true: registered
     */
    public boolean isUserRegistered();

    /**
     * This method returns the mode for the current registration.
     *
     * @return the {@link  LogonCore.Channel} that identifies the mode of the current registration.
     */
    public LogonCore.Channel getChannelId();

    /**
     * This method uploads the settings for the application.
     *
     * @param lgcCtx the logon core context
     * @deprecated use {@link #updateAppSettings(LogonCoreContext, HashMap)} or
     * {@link #setApplicationSettings(AppSettings)} instead.
     */
    @Deprecated
    public void updateAppSettings(LogonCoreContext lgcCtx);

    /**
     * This method uploads the given settings for the application.
     *
     * @param lgcCtx the logon core context
     * @param appSettings The settings of the application to be uploaded.
     */
    public void updateAppSettings(LogonCoreContext lgcCtx, HashMap<String, String> appSettings);

    /**
     * This method downloads the settings for the corresponding mobile application.
     *
     * @param lgcCtx the logon core context
     */
    public void downloadAppSettings(LogonCoreContext lgcCtx);

    /**
     * Returns the {@link AppSettings} object of this channel.
     *
     * @return AppSettings:{@link AppSettings}
     */
    public AppSettings getApplicationSettings();

    /**
     * Sets the {@link AppSettings} object of this channel.
     *
     * @param applicationSettings the application settings
     */
    public void setApplicationSettings(AppSettings applicationSettings);
}
