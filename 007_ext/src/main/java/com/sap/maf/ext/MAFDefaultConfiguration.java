package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Implementation of the Configuration interface for Strings.
 */
class MAFDefaultConfiguration implements MAFConfigurationInterface {

    private String attribute;
    private String value;

    /**
     * Sets the attribute.
     * 
     * @param attribute
     *            value of the attribute to be set.
     */
    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    /**
     * Sets the value.
     * 
     * @param value
     *            the value to be set.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the attribute.
     * 
     * @return the value of the attribute.
     */
    public String getAttribute() {
        return attribute;
    }

    /**
     * Gets the value.
     * 
     * @return the value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public void write(BufferedWriter out) throws IOException {
        if (attribute != null) {
            out.write(1);
            out.write(attribute);
            out.newLine();
        } else {
            out.write(0);
        }
        if (value != null) {
            out.write(1);
            out.write(value);
            out.newLine();
            
        } else {
            out.write(0);
        }
    }

    @Override
    public void read(BufferedReader in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Fields must be read in the order write puts them. A nonzero marker means a line follows;
        // otherwise the field keeps its current value.
        int exist = in.read();
        if (exist != 0) {
            this.attribute = in.readLine();
        }
        exist = in.read();
        if (exist != 0) {
            this.value = in.readLine();
        }
    }

    @Override
    public void postParse(MAFConfiguration configuration) {
    }

}
