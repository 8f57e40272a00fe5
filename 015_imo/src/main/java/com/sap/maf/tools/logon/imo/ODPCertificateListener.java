/*
 * IMOChannel installs an instance on the ODP client connection whenever an HTTPS registration
 * runs; isServerTrusted ignores the certificates it is given.
 */
package com.sap.maf.tools.logon.imo;

import com.sybase.mobile.lib.client.ODPCertificateManager;
import com.sybase.mobile.lib.client.ODPClientListeners;

/* Certificate challenge listener; trusts no server certificate */
public class ODPCertificateListener implements ODPClientListeners.IODPCertificateChallengeListener {
	
	@Override
	public boolean isServerTrusted(ODPCertificateManager.ODPCertInfo[] cert) {
		return false;
	}

}
