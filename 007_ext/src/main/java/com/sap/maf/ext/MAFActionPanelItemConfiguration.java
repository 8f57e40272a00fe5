/*
 * Holds one parsed ActionPanelItem: its list of actions and its list of parameters. The display
 * and connection getters all look up fixed keys in a parameter map. That map is built from the
 * parameter list only when first needed and is discarded by addParameter. write and read turn the
 * object into a character stream and back: actions first, then parameters, each group preceded by
 * a one-char count and each child by its class name. The two methods must keep that order in step.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MAFActionPanelItemConfiguration implements MAFConfigurationInterface{
    private List<MAFActionConfiguration> actions = new ArrayList<MAFActionConfiguration>();
    private List<MAFParameterConfiguration> paramaters = new ArrayList<MAFParameterConfiguration>(); 
    /**
     * Cache for getParameterMap, where null means it must be rebuilt. If two parameters share an
     * id, the later one wins.
     */
    private Map<String, String> paramMap = null;
    
    public void addAction(MAFActionConfiguration action) {
        actions.add(action);
    }

    public List<MAFActionConfiguration> getActions() {
        return actions;
    }
    
    public void addParameter(MAFParameterConfiguration parameter) {
        paramMap = null;
        paramaters.add(parameter);
    }

    public List<MAFParameterConfiguration> getParamaters() {
        return paramaters;
    }

    public Map<String, String> getParameterMap() {
        if (paramMap != null) {
            return paramMap;
        } else {
            paramMap = new HashMap<String, String>();
            for(MAFParameterConfiguration param : paramaters) {
                paramMap.put(param.getParameterId(), param.getParameterValue());
            }
            return paramMap;
        }
    }
    
    /**
     * Like the getters below, returns null when no parameter has that id.
     */
    public String getTitle() {
        return getParameterMap().get("text");
    }
    
    public String getImageSrc() {
        return getParameterMap().get("imageSrc");
    }
    
    public String getHalign() {
        return getParameterMap().get("halign");
    }
    
    public String getValign() {
        return getParameterMap().get("valign");
    }

	public String getVisible() {
		return getParameterMap().get("visible");
	}
	
    public String getProxyHost() {
        return getParameterMap().get("proxyHost");
    }

    public String getProxyPort() {
        return getParameterMap().get("proxyPort");
    }
    
    public String getGroup() {
        return getParameterMap().get("group");
    }

    /**
     * Stores the value in the cached map, not in the parameter list. The value lasts only until
     * addParameter discards the cache, and write does not include it.
     */
    public void setOrientation(String orientation) {     
       getParameterMap().put("orientation", orientation);
    }
    
    public String getOrientation(){
        return getParameterMap().get("orientation");
    }
    
    /**
     * Counts are single chars, so only 0 to 65535 round-trip. An item with no actions and no
     * parameters writes just two zero chars.
     */
    public void write(BufferedWriter writer) throws IOException {
        writer.write(actions.size());
        for(MAFActionConfiguration action : actions) {
            writer.write(action.getClass().getName());
            writer.newLine();
            action.write(writer);
        }
        writer.write(paramaters.size());
        for(MAFParameterConfiguration parameter : paramaters) {
            writer.write(parameter.getClass().getName());
            writer.newLine();
            parameter.write(writer);
        }
    }
    
    /**
     * Reads in the order write emits and appends to the existing lists. Each child class needs an
     * accessible no-argument constructor for newInstance.
     */
    public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        int count = reader.read();
        for (int i=0; i<count; i++) {
            String className = reader.readLine();
            MAFActionConfiguration action = (MAFActionConfiguration)Class.forName(className).newInstance();
            action.read(reader);
            actions.add(action);
        }
        
        count = reader.read();
        for (int i=0; i<count; i++) {
            String className = reader.readLine();
            MAFParameterConfiguration parameter = (MAFParameterConfiguration)Class.forName(className).newInstance();
            parameter.read(reader);
            paramaters.add(parameter);
        }
    }

    /**
     * Post-parse runs on all actions first, then on the parameters.
     */
    public void postParse(MAFConfiguration configuration) {
        MAFConfigurationInterface.Util.postParseOnChildren(configuration, actions);
        MAFConfigurationInterface.Util.postParseOnChildren(configuration, paramaters);
    }
}
