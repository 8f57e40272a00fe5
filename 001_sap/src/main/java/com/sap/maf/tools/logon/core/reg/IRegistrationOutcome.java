/*
 * Common view of the three registration results, letting a listener branch on isSuccessful and
 * read the message.
 */
package com.sap.maf.tools.logon.core.reg;

/**
 * Result of a registration.
 */
public interface IRegistrationOutcome {

	boolean isSuccessful();

	String getMessage();
}
