/*
 * Stand-in for the configuration-discovery library's IConfigurationParameters: the answer of a
 * discovery, either valid or invalid.
 */
package com.sap.smp.client.mobileplace;

public interface IConfigurationParameters {
}
