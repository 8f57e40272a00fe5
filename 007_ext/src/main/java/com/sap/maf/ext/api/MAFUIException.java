/*
 * Signals UI-related failures; each of its four constructors passes message and cause unchanged to
 * MAFException, so it holds no state of its own.
 */
package com.sap.maf.ext.api;

/**
 * Exception providing details for UI-related issues
 */
public class MAFUIException extends MAFException {
    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 8495695745273566667L;

    /**
     * Constructor
     */
    public MAFUIException() {
        super();
    }

    /**
     * Constructor
     */
    public MAFUIException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     */
    public MAFUIException(String message) {
        super(message);
    }

    /**
     * Constructor
     */
    public MAFUIException(Throwable cause) {
        super(cause);
    }
}
