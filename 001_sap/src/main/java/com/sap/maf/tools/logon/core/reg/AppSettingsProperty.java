/*
 * Writable app-settings property. setValue replaces the inherited value and marks the property
 * dirty; setting the same value again still marks it. A new property starts clean.
 */
package com.sap.maf.tools.logon.core.reg;

/**
 * A property from app settings whose value the application may change; a changed property is
 * dirty until the settings are read again.
 */
public class AppSettingsProperty extends AppSettingsReadOnlyProperty {

	private static final long serialVersionUID = 3301186539337325128L;

	private boolean dirty;

	/**
	 * Package-private, so only code in the reg package creates these properties.
	 */
	AppSettingsProperty(Object value) {
		super(value);
	}

	/**
	 * Sets the property value
	 */
	public void setValue(Object value) {
		this.value = value;
		this.dirty = true;
	}

	/**
	 * true if the value was set since the property was read
	 */
	public boolean isDirty() {
		return dirty;
	}
}
