/*
 * Stand-in for the configuration-discovery library's UIBlocker, which holds the screen while a
 * discovery runs. No discovery runs here (see ConfigurationController), so there is nothing to hold.
 */
package com.sap.smp.client.mobileplace;

public class UIBlocker {

	private static final UIBlocker INSTANCE = new UIBlocker();

	public static UIBlocker getInstance() {
		return INSTANCE;
	}

	public void block() {
	}

	public void unblock() {
	}
}
