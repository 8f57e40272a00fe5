/*
 * Holds one parsed Action element: its actionId, an optional orientation and an ordered list of
 * parameter objects. A lookup map from parameter id to value is built from that list only when
 * first asked for, and addParameter discards it so the next getParameterMap rebuilds it. write and
 * read turn the object into a character stream and back in one fixed order, and the two methods
 * must stay in step. Each parameter is stored after its class name so that read can recreate it by
 * reflection.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MAFActionConfiguration implements MAFConfigurationInterface{
    private List<MAFParameterConfiguration> paramaters = new ArrayList<MAFParameterConfiguration>(); 
    /**
     * Cache built by getParameterMap, where null means it must be rebuilt. If two parameters share
     * an id, the one later in the list wins.
     */
    private Map<String, String> paramMap = null;
    private String actionId;
    private String orientation;
    
    public void addParameter(MAFParameterConfiguration parameter) {
        paramMap = null;
        paramaters.add(parameter);
    }

    public List<MAFParameterConfiguration> getParamaters() {
        return paramaters;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getCondition() {
        return getParameterMap().get("condition");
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

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
    
    /**
     * Each optional string is written as a flag char: 1 followed by the text and a line break, or
     * 0 alone. The count is a single char, so only 0 to 65535 round-trip. Example: actionId
     * navigate, no orientation and one parameter gives 1, navigate, line break, 0, 1, the
     * parameter's class name line, then that parameter's own data.
     */
    public void write(BufferedWriter writer) throws IOException {
    	if(actionId != null) {
    		writer.write(1);
    		writer.write(actionId);
    		writer.newLine();
    	}else{
    		writer.write(0);
    	}
    	
		if(orientation != null) {
    		writer.write(1);
    		writer.write(orientation);
    		writer.newLine();
    	}else{
    		writer.write(0);
    	}
    	
    	writer.write(paramaters.size());
        for(MAFParameterConfiguration paramater : paramaters) {
        	writer.write(paramater.getClass().getName());
        	writer.newLine();
        	paramater.write(writer);
        }
    }
    
    /**
     * Reads fields in exactly the order write emits them and appends to the existing list. Each
     * parameter class needs an accessible no-argument constructor for newInstance.
     */
    public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    	int exist = reader.read();
    	if(exist != 0) {
    		actionId = reader.readLine();
    	}
    	exist = reader.read();
    	if(exist != 0) {
    		orientation = reader.readLine();
    	}
    	int prameterCount = reader.read();
    	for(int i=0; i < prameterCount ; i++) {
    		String className = reader.readLine();
    		MAFParameterConfiguration parameter = (MAFParameterConfiguration)Class.forName(className).newInstance();
			parameter.read(reader);
    		paramaters.add(parameter);
    	}
    }

    public void postParse(MAFConfiguration configuration) {
        MAFConfigurationInterface.Util.postParseOnChildren(configuration, paramaters);
    }
}
