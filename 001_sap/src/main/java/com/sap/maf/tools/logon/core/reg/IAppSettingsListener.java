package com.sap.maf.tools.logon.core.reg;

/**
 * A listener for the results of app settings downloads or uploads.
 */
public interface IAppSettingsListener {
}
