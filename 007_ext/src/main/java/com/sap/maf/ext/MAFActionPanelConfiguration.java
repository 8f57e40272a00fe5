/*
 * Holds a parsed ActionPanel element: an optional orientation, an ordered list of panel items and
 * a list of parameters. write and read turn it into a character stream and back in one fixed
 * order: the orientation flag, then the item count and items, then the parameter count and
 * parameters. The two methods must keep that order in step. Each child is written after its class
 * name so that read can recreate it by reflection.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFActionPanelConfiguration implements MAFConfigurationInterface{
    private List<MAFActionPanelItemConfiguration> actionPanelItems = new ArrayList<MAFActionPanelItemConfiguration>();
    private String orientation;
    private List<MAFParameterConfiguration> parameters = new ArrayList<MAFParameterConfiguration>();

    public void addParameter(MAFParameterConfiguration parameter) {
        parameters.add(parameter);
    }

    public List<MAFParameterConfiguration> getParameters() {
        return parameters;
    }

    public void addActionPanelItem(MAFActionPanelItemConfiguration actionPanelItem) {
        actionPanelItems.add(actionPanelItem);
    }

    public List<MAFActionPanelItemConfiguration> getActionPanelItems() {
        return actionPanelItems;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * The orientation is written as a flag char: 1 followed by the text and a line break, or 0
     * alone. Each count is one char, so only 0 to 65535 round-trip. Example: no orientation, two
     * items and no parameters gives 0, 2, two class name lines each followed by that item's data,
     * then 0.
     */
    public void write(BufferedWriter writer) throws IOException {
        if(orientation != null) {
            writer.write(1);
            writer.write(orientation);
            writer.newLine();
        }else{
            writer.write(0);
        }
        
        writer.write(actionPanelItems.size());
        for(MAFActionPanelItemConfiguration actionPanelItem : actionPanelItems) {
            writer.write(actionPanelItem.getClass().getName());
            writer.newLine();
            actionPanelItem.write(writer);
        }
        
        writer.write(parameters.size());
        for(MAFParameterConfiguration parameter : parameters) {
            writer.write(parameter.getClass().getName());
            writer.newLine();
            parameter.write(writer);
        }
    }
    
    /**
     * Appends to the existing lists rather than replacing them, and each child class needs an
     * accessible no-argument constructor. The second count reuses actionPanelItemCount but holds
     * the parameter count.
     */
    public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        int exist = reader.read();
        if(exist != 0) {
            orientation = reader.readLine();
        }
        int actionPanelItemCount = reader.read();
        for(int i=0; i < actionPanelItemCount ; i++) {
            String className = reader.readLine();
            MAFActionPanelItemConfiguration actionPanelItem = (MAFActionPanelItemConfiguration)Class.forName(className).newInstance();
            actionPanelItem.read(reader);
            actionPanelItems.add(actionPanelItem);
        }
        actionPanelItemCount = reader.read();
        for(int i=0; i < actionPanelItemCount ; i++) {
            String className = reader.readLine();
            MAFParameterConfiguration parameter = (MAFParameterConfiguration)Class.forName(className).newInstance();
            parameter.read(reader);
            parameters.add(parameter);
        }        
    }

    /**
     * Passes the panel item list to the shared post-parse helper.
     */
    public void postParse(MAFConfiguration configuration) {
        MAFConfigurationInterface.Util.postParseOnChildren(configuration, actionPanelItems);
    }
}
