/*
 * Stand-in for the HTTP conversation library's UsernamePasswordProvider (an outside library that cannot be had here):
 * supplies Basic-auth credentials, up front or for a 401 challenge; an answer that is not a UsernamePasswordToken sends none (for a challenge: cancels).
 */
package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;

public interface UsernamePasswordProvider {

	Object onCredentialsNeededUpfront(ISendEvent event);

	Object onCredentialsNeededForChallenge(IReceiveEvent event);
}
