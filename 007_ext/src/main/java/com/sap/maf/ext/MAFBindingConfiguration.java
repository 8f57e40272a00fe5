/*
 * Stores one binding's id, trimmed type, P parameters and Default values, and turns the parameter
 * and default lists into name-to-value maps on demand, caching each map after its first build.
 * write and read use a line-based character format: one presence character before each optional
 * string, one character holding each list count, and then for each child its class name on its own
 * line followed by the child's own serialized data. read must consume the fields in exactly the
 * order write produced them, and it rebuilds each child by reflection from its class name.
 * postParse forwards the finished configuration to the children in both lists.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents MAF Bindings.
 * This Configuration object contains the binding id, the binding type, its parameters(P) and its default values.
 */
class MAFBindingConfiguration implements MAFConfigurationInterface {

    /**
     * Creates a new MAFBindingConfiguration.
     */
    MAFBindingConfiguration() {
        parameters = new ArrayList<MAFParameterConfiguration>();
        defaults = new ArrayList<MAFDefaultConfiguration>();
    }

    void addParameter(MAFParameterConfiguration parameter) {
        // Clears the cached map so the next getParameterMap call rebuilds it, including the new
        // parameter.
        paramMap = null;
        parameters.add(parameter);
    }

    /**
     * Sets the bindingId Property.
     */
    public void setBindingId(String bindingId) {
        this.bindingId = bindingId;
    }

    /**
     * Returns the bindingId Property.
     */
    public String getBindingId() {
        return bindingId;
    }


    /**
     * Returns a Map of parameters.
     * The Map key is the parameter name and the value is the parameter value.
     * @return Map of parameters
     */
    public Map<String, String> getParameterMap() {
        // Returns the same cached map object on later calls, so a change a caller makes to it is
        // seen by every later caller.
        if (paramMap != null) {
            return paramMap;
        }

        paramMap = new HashMap<String, String>();

        for (MAFParameterConfiguration param : parameters) {

            // With duplicate parameter ids the later entry wins; for P a=1 followed by P a=2, the
            // map holds a→2.
            paramMap.put(param.getParameterId(), param.getParameterValue());
        }
        return paramMap;
    }

    /**
     * Returns a Map of Default values.
     * The Map key is the Default name and the value is the Default value.
     * @return Map of Default values
     */
    public Map<String, String> getDefaultMap() {
        if (defaultMap != null) {
            return defaultMap;
        }

        defaultMap = new HashMap<String, String>();

        for (MAFDefaultConfiguration defValue : defaults) {

            // As with parameters, a repeated attribute name keeps the last value.
            defaultMap.put(defValue.getAttribute(), defValue.getValue());
        }
        return defaultMap;
    }

    public void addDefault(MAFDefaultConfiguration defaultConfiguration) {
        defaults.add(defaultConfiguration);
    }

    public void write(BufferedWriter writer) throws IOException {

        if (bindingId != null) {
            // BufferedWriter.write(int) emits one character, here code 1 as a presence flag; a
            // null id writes code 0 and no line.
            writer.write(1);
            writer.write(bindingId);
            writer.newLine();
        } else {
            writer.write(0);
        }

        if (bindingType != null) {
            writer.write(1);
            writer.write(bindingType);
            writer.newLine();
        } else {
            writer.write(0);
        }

        // The count is written as a single character, so read recovers sizes from 0 to 65535.
        writer.write(parameters.size());

        for (MAFParameterConfiguration parameter : parameters) {

            // The concrete class name is stored so that read can instantiate the same subclass.
            writer.write(parameter.getClass().getName());
            writer.newLine();

            parameter.write(writer);
        }

        writer.write(defaults.size());

        for (MAFDefaultConfiguration defaultConf : defaults) {

            writer.write(defaultConf.getClass().getName());
            writer.newLine();

            defaultConf.write(writer);
        }
    }

    public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {

        int exist = reader.read();
        // Any character other than 0 means the string follows, up to the next line break.
        if (exist != 0) {
            bindingId = reader.readLine();
        }

        exist = reader.read();
        if (exist != 0) {
            bindingType = reader.readLine();
        }

        int count = reader.read();
        for (;  count > 0; --count) {

            String className = reader.readLine();

            // The named class needs an accessible no-argument constructor, and the cast fails with
            // ClassCastException if the class is not a MAFParameterConfiguration.
            MAFParameterConfiguration parameter = (MAFParameterConfiguration)Class.forName(className).newInstance();

            parameter.read(reader);

            parameters.add(parameter);
        }

        count = reader.read();
        for (;  count > 0; --count) {

            String className = reader.readLine();

            MAFDefaultConfiguration defaultConf = (MAFDefaultConfiguration)Class.forName(className).newInstance();

            defaultConf.read(reader);

            defaults.add(defaultConf);
        }
    }

    public void postParse(MAFConfiguration configuration) {
        Util.postParseOnChildren(configuration,parameters);
        Util.postParseOnChildren(configuration,defaults);
    }

    public void setBindingType( String bindingType) {
        // Surrounding whitespace is stripped; null stays null.
        this.bindingType = bindingType == null? null : bindingType.trim();
    }
    public String getBindingType() {
        return this.bindingType;
    }

    private String bindingId;
    private String bindingType;
    private List<MAFParameterConfiguration> parameters;
    private Map<String, String> paramMap = null;
    private List<MAFDefaultConfiguration> defaults;
    private Map<String, String> defaultMap = null;

}
