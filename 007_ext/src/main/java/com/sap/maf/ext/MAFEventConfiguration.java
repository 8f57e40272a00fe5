/*
 * Holds one event entry: an event id, its ordered actions and a source line number. write and read
 * store and restore them in the same sequential format. Each action is stored as its class name
 * followed by its own data, and read recreates it by reflection before delegating to it, so read
 * must consume exactly what write produced, field by field.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFEventConfiguration implements MAFConfigurationInterface {
    private String eventId;
    private List<MAFActionConfiguration> actions = new ArrayList<MAFActionConfiguration>();
    private int lineNumber;

    public void addAction(MAFActionConfiguration action) {
        actions.add(action);
    }

    public List<MAFActionConfiguration> getActions() {
        return actions;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void write(BufferedWriter writer) throws IOException {
        if (eventId != null) {
            // Writer.write(int) emits one character with code 1 or 0 as a presence flag, not digit
            // text; only a present id is followed by its line.
            writer.write(1);
            writer.write(eventId);
            writer.newLine();
        } else {
            writer.write(0);
        }
        // The action count is likewise one character, so only its low 16 bits are kept.
        writer.write(actions.size());
        for (MAFActionConfiguration action : actions) {
            writer.write(action.getClass().getName());
            writer.newLine();
            action.write(writer);
        }
        writer.write(Integer.toString(lineNumber));
        writer.newLine();
    }

    public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        String className;
        int exist = reader.read();
        if (exist != 0) {
            eventId = reader.readLine();
        }
        int actionCount = reader.read();
        for (int i = 0; i < actionCount; i++) {
            className = reader.readLine();
            // Each action class needs an accessible no-argument constructor; read appends to
            // actions without clearing them, so reading into an instance that already has actions
            // keeps them.
            MAFActionConfiguration action = (MAFActionConfiguration) Class.forName(className).newInstance();
            action.read(reader);
            actions.add(action);
        }
        // The line number comes last, as a line of decimal text.
        lineNumber = Integer.parseInt(reader.readLine());
    }

    public void postParse(MAFConfiguration configuration) {
        MAFConfigurationInterface.Util.postParseOnChildren(configuration, actions);
    }
}
