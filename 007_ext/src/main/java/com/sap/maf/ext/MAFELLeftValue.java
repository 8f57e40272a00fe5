package com.sap.maf.ext;

/**
 * Represents an object on the left side of an assignment.
 */
interface MAFELLeftValue {
    /**
     * Sets the contents of this left value to the given new value (e.g. "leftValue = value").
     *
     * @param value The value to set to.
     */
    void setValue(Object value);
}
