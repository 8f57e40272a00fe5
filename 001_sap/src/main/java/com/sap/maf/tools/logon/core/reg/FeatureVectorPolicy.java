/*
 * Holds one feature vector policy as plain string fields plus a map of extra read-only properties.
 * The setters are package-private, so only code in this package fills an instance, while the
 * public getters let any caller read it. Each field stays null until its setter runs, and nothing
 * checks or converts the values.
 */
package com.sap.maf.tools.logon.core.reg;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Represents a feature vector policy
 */
public class FeatureVectorPolicy implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 9003005030756748142L;

	private String name;
	private String pluginName;
	private String id;
	private String jsModule;
	private String version;
	private String displayName;
	private String whitelist;
	private String description;

	/**
	 * Keyed by String; each value carries its own name, type name and value.
	 */
	private HashMap<String, AppSettingsReadOnlyProperty> additionalProperties;
	/**
	 * Gets name
	 */
	public String getName() {
		return name;
	}
    /**
     * Gets plug-in name
     */
	public String getPluginName() {
		return pluginName;
	}
    /**
     * Gets ID
     */
	public String getId() {
		return id;
	}
    /**
     * Gets JS module name
     */
	public String getJsModule() {
		return jsModule;
	}
    /**
     * Gets version
     */
	public String getVersion() {
		return version;
	}
    /**
     * Gets display name
     */
	public String getDisplayName() {
		return displayName;
	}
    /**
     * Gets whitelist string for domain constraint
     */
	public String getWhitelist() {
		return whitelist;
	}
    /**
     * Get properties for feature vector
     */
	public HashMap<String, AppSettingsReadOnlyProperty> getAdditionalProperties() {
		// Returns the stored map itself, not a copy, so a caller's changes show in this policy;
		// null if never set.
		return additionalProperties;
	}
    /**
     * Gets description
     */
	public String getDescription() {
		return description;
	}

	void setName(String name) {
		this.name = name;
	}

	void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	void setId(String id) {
		this.id = id;
	}

	void setJsModule(String jsModule) {
		this.jsModule = jsModule;
	}

	void setVersion(String version) {
		this.version = version;
	}

	void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	void setWhitelist(String whitelist) {
		this.whitelist = whitelist;
	}

	void setAdditionalProperties(
			HashMap<String, AppSettingsReadOnlyProperty> additionalProperties) {
		// Keeps the given map by reference, so later changes to it by the caller affect this
		// policy.
		this.additionalProperties = additionalProperties;
	}

	void setDescription(String description) {
		this.description = description;
	}


}
