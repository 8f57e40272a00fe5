/*
 * Stand-in for the configuration-discovery library's IInvalidConfigurationParameters: the error a
 * discovery service answered with.
 */
package com.sap.smp.client.mobileplace;

public interface IInvalidConfigurationParameters extends IConfigurationParameters {

	String getCode();

	String getMessage();

	String getLang();

	String getLogtoken();
}
