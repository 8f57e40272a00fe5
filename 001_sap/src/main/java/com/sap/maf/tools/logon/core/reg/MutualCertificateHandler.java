package com.sap.maf.tools.logon.core.reg;

/**
 * Handler of mutual certificate authentication for the SMP channel; the channel holds one but
 * gives it no work.
 */
class MutualCertificateHandler {
}
