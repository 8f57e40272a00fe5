package com.sap.maf.tools.logon.core.reg;

/**
 * Handler of mutual certificate authentication for SMPChannel, which holds one but
 * gives it no work.
 */
class MutualCertificateHandler {
}
