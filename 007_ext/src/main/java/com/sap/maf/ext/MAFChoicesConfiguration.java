/*
 * Holds a UI element's selectable choice items and extends the base configuration's stream format.
 * write appends, after the base data, a presence flag and the name line, then the item count and,
 * for each item, its class name followed by its own data; read consumes the same sequence in the
 * same order, so the two must change together.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the selectable choice items of a UI element.
 */
class MAFChoicesConfiguration extends MAFUIElementConfiguration {

    private String name;
    private List<MAFChoicesItemConfiguration> items = new ArrayList<MAFChoicesItemConfiguration>();

    /**
     * Constructor
     *
     * @param name
     */
    public MAFChoicesConfiguration(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void addItem(MAFChoicesItemConfiguration item) {
        items.add(item);
    }

    public List<MAFChoicesItemConfiguration> getItems() {
        return items;
    }

    @Override
    public void write(BufferedWriter writer) throws IOException {
        super.write(writer);
        if (name != null) {
            // write(int) emits a single character, so the flag 1 or 0 takes one character and the
            // name follows on its own line only when present.
            writer.write(1);
            writer.write(name);
            writer.newLine();
        } else {
            writer.write(0);
        }
        // write items
        writer.write(items.size());
        for (MAFChoicesItemConfiguration item : items) {
            writer.write(item.getClass().getName());
            writer.newLine();
            item.write(writer);
        }
    }

    @Override
    public void read(BufferedReader reader) throws IOException,
        ClassNotFoundException, InstantiationException,
        IllegalAccessException {
        super.read(reader);
        int exist = reader.read();
        if (exist != 0) {
            name = reader.readLine();
        }
        // read items
        int count = reader.read();
        for (int i = 0; i < count; i++) {
            String className = reader.readLine();
            MAFChoicesItemConfiguration item = null;
            try {
                // Each item class needs a public constructor taking one String, which receives
                // getType(); any reflective failure is rethrown as a MAFConfigurationException.
                item = (MAFChoicesItemConfiguration) Class
                    .forName(className)
                    .getConstructor(new Class[] { String.class })
                    .newInstance(getType());
            } catch (Exception e) {
                throw new MAFConfigurationException(e);
            }

            item.read(reader);
            items.add(item);
        }
    }
}
