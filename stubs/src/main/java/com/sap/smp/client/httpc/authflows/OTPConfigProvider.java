/*
 * Stand-in for the HTTP conversation library's OTPConfigProvider (an outside library that cannot be had here):
 * gives the OTPConfig for a response.
 */
package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;

public interface OTPConfigProvider {

	OTPConfig onOTPChallenge(IReceiveEvent event);
}
