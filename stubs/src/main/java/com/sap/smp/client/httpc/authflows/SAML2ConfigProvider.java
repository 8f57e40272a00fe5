/*
 * Stand-in for the HTTP conversation library's SAML2ConfigProvider (an outside library that cannot be had here):
 * gives the SAML2Config for a response.
 */
package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.events.IReceiveEvent;

public interface SAML2ConfigProvider {

	SAML2Config onSAML2Challenge(IReceiveEvent event);
}
