/*
 * Holds the parsed settings of one tile: an optional id, action panel and toolbar, lists of
 * parameters, binding refs, events, composite layouts and containers, and a "true"/"false"
 * tile-container flag. Parameters double as key/value settings, so getters such as title,
 * imageSrc, isRoot and isScrollable look values up in a map built from the parameter list on first
 * use. write and read move the object through a character stream in one fixed field order, writing
 * each child's class name so read can create that class by reflection and hand the stream to the
 * child's own read. postParse passes the whole configuration on to the children, and the
 * orientation lookups scan containers in list order.
 */
package com.sap.maf.ext;

import android.content.Context;

import com.sap.maf.ext.api.MAFTile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MAFTileConfiguration is a data object that contains all the data read from
 * the configuration for a Visual Tile.
 * 
 */
class MAFTileConfiguration
		implements MAFConfigurationInterface, MAFEventConfigurable {

	private String tileId;

	private MAFActionPanelConfiguration actionPanel;

	private MAFToolbarConfiguration toolbar;

	private List<MAFParameterConfiguration> parameters = new ArrayList<MAFParameterConfiguration>();

	private List<MAFBindingRefConfiguration> bindingRefs = new ArrayList<MAFBindingRefConfiguration>();

	private List<MAFEventConfiguration> events = new ArrayList<MAFEventConfiguration>();

	private List<MAFCompositeLayoutConfiguration> compositeLayouts = new ArrayList<MAFCompositeLayoutConfiguration>();

	/**
	 * Built from the parameter list on the first getParameterMap call and returned unchanged by
	 * every later call.
	 */
	private Map<String, String> paramMap = null;
	
	/**
	 * Kept as text rather than a boolean because write and read move it as a line; starts as
	 * "false" and setTileContainer switches it to "true".
	 */
	private String isTileContainer="false";

	/*
	 * all containers defined in the tile
	 */
	private List<MAFContainerConfiguration> containers = new ArrayList<MAFContainerConfiguration>();

	/*
	 * @return true if the tile has composite layouts
	 */
	public boolean isComposite() {
		// True as soon as one composite layout has been added, even if that layout is itself
		// empty.
		return !compositeLayouts.isEmpty();
	}

	public void addParameter(MAFParameterConfiguration parameter) {
		parameters.add(parameter);
	}

	public List<MAFParameterConfiguration> getParameters() {
		return parameters;
	}

	/*
	 * all parameters and their values in Map
	 */
	public Map<String, String> getParameterMap() {
		// Once the cache exists it is returned without rebuilding.
		if (paramMap != null)
			return paramMap;
		// else create the map
		paramMap = new HashMap<String, String>();
		for (MAFParameterConfiguration param : parameters) {
			// HashMap.put keeps the last value for a repeated id; for example, parameters title=A
			// then title=B give get("title") == "B".
			paramMap.put(param.getParameterId(), param.getParameterValue());
		}
		return paramMap;
	}

	public void addBidningRef(MAFBindingRefConfiguration bindingRef) {
		bindingRefs.add(bindingRef);
	}

	public List<MAFBindingRefConfiguration> getBindingRefs() {
		return bindingRefs;
	}

	public void setTileId(String tileId) {
		this.tileId = tileId;
	}

	public String getTileId() {
		return tileId;
	}

	/*
	 * @return the title of the tile
	 */
	public String getTitle() {
		// Returns null when no "title" parameter exists; getImageSrc, getIsRoot and getScrollable
		// behave the same for their keys.
		return getParameterMap().get("title");
	}

	public String getImageSrc() {
		return getParameterMap().get("imageSrc");
	}

	public String getIsRoot() {
		return getParameterMap().get("isRoot");
	}

	public void setIsRoot(String isRoot) {
		// Appends a new parameter instead of replacing an existing "isRoot" entry.
		MAFParameterConfiguration param = new MAFParameterConfiguration("isRoot", isRoot);
		addParameter(param);
	}
	public void setActionPanel(MAFActionPanelConfiguration actionPanel) {
		this.actionPanel = actionPanel;
	}

	/**
	 * @return the list of ActionPanelItemConfiguration objects as they have
	 *         been read in the config
	 */
	public List<MAFActionPanelItemConfiguration> getActionPanelItems() {
		// Returns a fresh empty list when no panel is set, so callers can iterate without a null
		// check.
		if (actionPanel == null)
			return new ArrayList<MAFActionPanelItemConfiguration>();
		else
			return this.actionPanel.getActionPanelItems();
	}

	/**
	 * @return the "style" parameter value of the tile if an action panel is
	 *         configured, otherwise <code>null</code>
	 */
	public String getActionPanelStyle() {
		// The style comes from the tile's own parameters, not from the panel; the panel only
		// decides whether a value is returned at all.
		if (actionPanel == null)
			return null;
		List<MAFParameterConfiguration> params = this.parameters;
		for (MAFParameterConfiguration param : params) {
			// Scans the list directly, so the first "style" entry wins, while the parameter map
			// would give the last one.
			if ("style".equals(param.getParameterId()))
				return param.getParameterValue();
		}
		return null;
	}

	/**
	 * 
	 * @param tb
	 *            - the toolbar configuration for the tile
	 */
	public void setToolbar(MAFToolbarConfiguration tb) {
		this.toolbar = tb;
	}

	/**
	 * 
	 * @return - if a toolbar configuration is set for the tile
	 */
	public boolean hasToolbar() {
		return null != this.toolbar;
	}

	/**
	 * 
	 * @return - the toolbar configuration for the tile
	 */
	public MAFToolbarConfiguration getToolbar() {
		return this.toolbar;
	}

	public void addEvent(MAFEventConfiguration event) {
		this.events.add(event);
	}

	public List<MAFEventConfiguration> getEvents() {
		return this.events;
	}

	/**
	 * @return the list of binding ref references (ids)
	 */
	public List<String> getBindingRefRefs() {
		// Builds a new list on each call, in the same order as the binding refs.
		List<String> result = new ArrayList<String>();
		for (MAFBindingRefConfiguration bindingRef : bindingRefs) {
			result.add(bindingRef.getRef());
		}
		return result;
	}

	/**
	 * @param bindingId
	 * @return binding ref for the given @param bindingId or <code>null</code> if such
	 *         does not exist
	 */
	public MAFBindingRefConfiguration getBindingRef(String bindingId) {
		for (MAFBindingRefConfiguration bindingRef : bindingRefs) {
			// A null bindingId throws NullPointerException once at least one binding ref exists;
			// with no refs the method returns null.
			if (bindingId.equals(bindingRef.getRef())) {
				return bindingRef;
			}
		}
		return null;
	}

	/*
	 * container for this tile
	 */
	public void addContainer(MAFContainerConfiguration container) {
		this.containers.add(container);
	}

	/*
	 * container for this tile
	 */
	public List<MAFContainerConfiguration> getContainers() {
		return this.containers;
	}

	@Override
	public boolean hasActionsForEvent(String eventId) {
		// Both event lookups delegate to the shared helper, passing this tile's events list.
		return MAFEventConfigurable.Util.hasActionsForEvent(events, eventId);
	}

	@Override
	public List<MAFActionConfiguration> getActionsForEvent(String eventId) {
		return MAFEventConfigurable.Util.getActionsForEvent(events, eventId);
	}

	/*
	 * @return the value of the isScrollable parameter of the tile
	 */
	public String getScrollable() {
		return getParameterMap().get("isScrollable");
	}

	public void addCompositeLayout(MAFCompositeLayoutConfiguration layout) {
		compositeLayouts.add(layout);
	}

	public List<MAFCompositeLayoutConfiguration> getCompositeLayouts() {
		return compositeLayouts;
	}

	public boolean hasEmbeddedTile() {
		// Returns false when there are no containers; otherwise true as soon as one container
		// reports an embedded tile.
		for (MAFContainerConfiguration container : containers) {
			if (container.hasEmbeddedTile()) {
				return true;
			}
		}
		return false;
	}

	public void setTileContainer() {
		this.isTileContainer = "true";
	}
	
	public String isTileContainer() {
		return isTileContainer;
	}

	/*
	 * @see
	 * com.sap.maf.ext.MAFConfigurationInterface#write(java.io.BufferedWriter)
	 */
	@Override
	public void write(BufferedWriter writer) throws IOException {
		// first writing attribute
		if(tileId != null){
			// BufferedWriter.write(int) writes one character with that code, so 1 and 0 are
			// single-character presence markers, not digits; read reads them back with
			// reader.read().
			writer.write(1);
			writer.write(tileId);
			writer.newLine();
		} else{
			writer.write(0);
		}
		
		
		if (actionPanel != null) {
			writer.write(1);
			// The class name goes on its own line so read can rebuild the exact subclass with
			// Class.forName before delegating to its read.
			writer.write(actionPanel.getClass().getName());
			writer.newLine();
			actionPanel.write(writer);
		} else {
			writer.write(0);
		}


		// Each count is written as a single character, so it must fit in 0 to 65535; read gets it
		// back with reader.read() and then expects that many class-name/body pairs.
		writer.write(bindingRefs.size());
				for (MAFBindingRefConfiguration bindingRef : bindingRefs) {
					writer.write(bindingRef.getClass().getName());
					writer.newLine();
					bindingRef.write(writer);
				}
				
		// The sections must be written in the same order read consumes them: id, action panel,
		// binding refs, events, layouts, parameters, containers, tile-container flag, toolbar.
		writer.write(events.size());
		for (MAFEventConfiguration event : events) {
			writer.write(event.getClass().getName());
			writer.newLine();
			event.write(writer);
		}
		
		writer.write(compositeLayouts.size());
		for (MAFCompositeLayoutConfiguration compositeLayout : compositeLayouts) {
			writer.write(compositeLayout.getClass().getName());
			writer.newLine();
			compositeLayout.write(writer);
		}
		
		writer.write(parameters.size());
		for (MAFParameterConfiguration parameter : parameters) {
			writer.write(parameter.getClass().getName());
			writer.newLine();
			parameter.write(writer);
		}
		
		writer.write(containers.size());
		for (MAFContainerConfiguration container : containers) {
			writer.write(container.getClass().getName());
			writer.newLine();
			container.write(writer);
		}
		
		//writing the isTileContainer
		if(isTileContainer != null){
			// The flag is written as text on its own line, for example marker 1 followed by "true"
			// and a newline.
			writer.write(1);
			writer.write(isTileContainer);
			writer.newLine();
		} else{
			writer.write(0);
		}
		
		
		
		// The toolbar is the last section; anything written after it would have to be added at the
		// end of read as well.
		if (toolbar != null) {
			writer.write(1);
			writer.write(toolbar.getClass().getName());
			writer.newLine();
			toolbar.write(writer);
		} else {
			writer.write(0);
		}
		
	}

	/*
	 * @see
	 * com.sap.maf.ext.MAFConfigurationInterface#read(java.io.BufferedReader)
	 */
	@Override
	public void read(BufferedReader reader) throws IOException,
			ClassNotFoundException, InstantiationException, IllegalAccessException {
		//read tileId
		int exist = reader.read();
		// Any nonzero character counts as present, matching the 1 that write emits.
		if(exist != 0){
			this.tileId = reader.readLine();
		}
		
		//read actionpanel element
		exist = reader.read();
		if (exist != 0) {
			String className = reader.readLine();
			// newInstance needs an accessible no-argument constructor, and the cast throws
			// ClassCastException if the named class is not an action panel configuration.
			MAFActionPanelConfiguration actionPanel = (MAFActionPanelConfiguration) Class.forName(className).newInstance();
			actionPanel.read(reader);
			this.actionPanel = actionPanel;
		}
		
		//reading bindingrefs
		int bindingRefCount = reader.read();
		// Read items are appended to the existing lists, so reading into an already filled object
		// adds to its contents instead of replacing them.
		for (int i = 0; i < bindingRefCount; i++) {
			String className = reader.readLine();
			MAFBindingRefConfiguration bindingRef = (MAFBindingRefConfiguration) Class.forName(className).newInstance();
			bindingRef.read(reader);
			this.bindingRefs.add(bindingRef);
		}
		
		//read events
		int eventCount = reader.read();
		for (int i = 0; i < eventCount; i++) {
			String className = reader.readLine();
			MAFEventConfiguration event = (MAFEventConfiguration) Class.forName(className).newInstance();
			event.read(reader);
			this.events.add(event);
		}
		
		//read composite layouts
		int compositeLayoutCount = reader.read();
		for (int i = 0; i < compositeLayoutCount; i++) {
			String className = reader.readLine();
			MAFCompositeLayoutConfiguration compositeLayout = 
					(MAFCompositeLayoutConfiguration) Class.forName(className).newInstance();
			compositeLayout.read(reader);
			this.compositeLayouts.add(compositeLayout);
		}
		
		//read parameter
		int parameterCount = reader.read();
		for (int i = 0; i < parameterCount; i++) {
			String className = reader.readLine();
			MAFParameterConfiguration parameter = 
					(MAFParameterConfiguration) Class.forName(className).newInstance();
			parameter.read(reader);
			this.parameters.add(parameter);
		}
		
		//read container
		int containerCount = reader.read();
		for (int i = 0; i < containerCount; i++) {
			String className = reader.readLine();
			MAFContainerConfiguration container = 
					(MAFContainerConfiguration) Class.forName(className).newInstance();
			container.read(reader);
			// Goes through addContainer, which has the same effect as adding to the list directly.
			addContainer(container);
		}
		
		//read isTileContainer
		exist = reader.read();
		if(exist != 0){
			// readLine returns the text written by write, normally "true" or "false".
			this.isTileContainer = reader.readLine();
		}
		
		
		//read toolbar configuration
		exist = reader.read();
		if (exist != 0) {
			String className = reader.readLine();
			MAFToolbarConfiguration toolbar = (MAFToolbarConfiguration) Class.forName(className).newInstance();
			toolbar.read(reader);
			this.toolbar = toolbar;
		}
	}

	@Override
	public void postParse(MAFConfiguration configuration) {
		// we have to build up a correct runtime model here, e.g., link to the
		// bindingRef objects
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, bindingRefs);
		// Events, composite layouts and parameters get the same treatment as the binding refs, in
		// this order.
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, events);
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, compositeLayouts);
		MAFConfigurationInterface.Util.postParseOnChildren(configuration,parameters);
		if (actionPanel != null) {
			actionPanel.postParse(configuration);
		}
		// Each container is post-parsed directly.
		for (MAFContainerConfiguration container : containers) {
			container.postParse(configuration);
		}
	}

	public MAFUIElementConfiguration getUIElementConfiguration(String uiElementId) {
		for (MAFContainerConfiguration container : containers) {
			// The first container in list order that knows the element wins; null is returned when
			// none do.
			MAFUIElementConfiguration resultConfig = container.getUIElement(uiElementId);
			if (resultConfig != null) {
				return resultConfig;
			}
		}
		return null;
	}
	public MAFUIElementConfiguration getContainer(Context context) {
		for (MAFContainerConfiguration container : containers) {
			// Returns the first container whose orientation matches the device's current rotation,
			// as decided by MAFDeviceDataResolver.isRotation, or null if none matches.
			if (MAFDeviceDataResolver.isRotation(context, container.getOrientation()))
				return container;
		}
		return null;
	}
	/*
	 * return the orientations of all containers in the tile
	 */
	public List<MAFTile.PhoneOrientation> getContainerOrientations() {
		List<MAFTile.PhoneOrientation> resultList = new ArrayList<MAFTile.PhoneOrientation>();
		for (MAFContainerConfiguration container : containers) {
			resultList.addAll(MAFDeviceDataResolver.getOrientations(container.getOrientation()));
		}
		// Returns null rather than an empty list when no container yields an orientation, so
		// callers must check for null.
		return resultList.isEmpty() ? null : resultList;
	}
}
