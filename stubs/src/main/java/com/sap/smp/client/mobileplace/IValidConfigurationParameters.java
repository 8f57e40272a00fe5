/*
 * Stand-in for the configuration-discovery library's IValidConfigurationParameters: the server
 * settings a discovery found.
 */
package com.sap.smp.client.mobileplace;

import java.util.List;

public interface IValidConfigurationParameters extends IConfigurationParameters {

	String getHost();

	String getPort();

	String getProtocol();

	String getRelayPath();

	String getFarmId();

	List<AuthConfig> getAuthConfigs();
}
