/*
 * Holds the configuration of an application UIElement; write and read only delegate to the
 * inherited MAFUIElementConfiguration serialization, and getName returns the fixed name UIElement.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Represents UI element configurations for the overall MAF Application.
 */
class MAFApplicationUIElementConfiguration extends MAFUIElementConfiguration  {

    public void write(BufferedWriter writer) throws IOException {
        super.write(writer);
    }

    public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        super.read(reader);
    }


    public String getName() {
        return "UIElement";
    }


}
