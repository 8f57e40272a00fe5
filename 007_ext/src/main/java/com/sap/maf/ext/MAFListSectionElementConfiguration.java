/*
 * Holds the parsed settings of one list-section element: an optional uiElementId, at most one
 * LinearContainer, its events and its "P" parameters, with the "visible" parameter copied into its
 * own field. The element handler fills it through the setters and add methods. write and read
 * stream it as a flat sequence of single characters and lines in a fixed order. postParse then
 * resolves the container and events against the whole MAFConfiguration, and getUIElement searches
 * only inside the container.
 */
package com.sap.maf.ext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MAFListSectionElementConfiguration implements MAFConfigurationInterface, MAFEventConfigurable {

	private String uiElementId;
	private String visible;
	private MAFLinearContainerConfiguration container;

	private List<MAFEventConfiguration> events = new ArrayList<MAFEventConfiguration>();
	private List<MAFParameterConfiguration> paramaters = new ArrayList<MAFParameterConfiguration>();
	/**
	 * Lazily built id-to-value cache over paramaters; null means the next getParameterMap call
	 * rebuilds it.
	 */
	private Map<String, String> paramMap = null;

	/**
	 * Add a parameter
	 *
	 * @param parameter
	 */
	public void addParameter(MAFParameterConfiguration parameter) {
		// Drop the cached map so the next getParameterMap includes this parameter.
		paramMap = null;
		paramaters.add(parameter);
		// The id match ignores case, so "Visible" also sets the field; when several match, the
		// last one added wins.
		if ("visible".equalsIgnoreCase(parameter.getParameterId())) {
			setVisible(parameter.getParameterValue());
		}
	}

	/**
	 * Get paramaters
	 *
	 * @return paramaters
	 */
	public List<MAFParameterConfiguration> getParamaters() {
		return paramaters;
	}

	/**
	 * Get the parameters as a map of parameter id to value
	 *
	 * @return parameter map
	 */
	public Map<String, String> getParameterMap() {
		if (paramMap != null) {
			return paramMap;
		}

		// Duplicate ids collapse into one entry because a later put overwrites an earlier one, so
		// parameters a=1 then a=2 map a to 2.
		paramMap = new HashMap<String, String>();

		for (MAFParameterConfiguration param : paramaters) {
			paramMap.put(param.getParameterId(), param.getParameterValue());
		}

		return paramMap;
	}

	/**
	 * Get uiElementId
	 *
	 * @return uiElementId
	 */
	public String getUiElementId() {
		return uiElementId;
	}

	/**
	 * Set uiElementId
	 *
	 * @param uiElementId
	 */
	public void setUiElementId(String uiElementId) {
		this.uiElementId = uiElementId;
	}

	/**
	 * Get visible
	 *
	 * @return visible of the element
	 */
	public String getVisible() {
		return visible;
	}

	/**
	 * Set visible
	 *
	 * @param visible
	 */
	private void setVisible(String visible) {
		this.visible = visible;
	}

	/**
	 * @return the container
	 */
	public MAFLinearContainerConfiguration getContainer() {
		return container;
	}

	/**
	 * @param container the container to set
	 */
	public void setContainer(MAFLinearContainerConfiguration container) {
		this.container = container;
	}

	/**
	 * Add an event
	 *
	 * @param event
	 */
	public void addEvent(MAFEventConfiguration event) {
		events.add(event);
	}

	/**
	 * Get events
	 *
	 * @return events
	 */
	public List<MAFEventConfiguration> getEvents() {
		return events;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasActionsForEvent(String eventId) {
		return MAFEventConfigurable.Util.hasActionsForEvent(events, eventId);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<MAFActionConfiguration> getActionsForEvent(String eventId) {
		return MAFEventConfigurable.Util.getActionsForEvent(events, eventId);
	}

	/**
	 * {@inheritDoc}
	 */
	public void write(BufferedWriter writer) throws IOException {
		// uiElementId if exist
		if (uiElementId != null) {
			// BufferedWriter.write(int) emits a single character, so the flag 1 or 0 takes one
			// char, which reader.read() in read consumes; the id follows on its own line.
			writer.write(1);
			writer.write(uiElementId);
			writer.newLine();
		} else {
			writer.write(0);
		}

		// container
		if (container != null) {
			writer.write(1);
			// The concrete class name is written so read can rebuild the same subclass by
			// reflection before the container streams its own fields.
			writer.write(container.getClass().getName());
			writer.newLine();
			container.write(writer);
		} else {
			writer.write(0);
		}

		// events
		writer.write(events.size());
		for (MAFEventConfiguration event : events) {
			writer.write(event.getClass().getName());
			writer.newLine();
			event.write(writer);
		}

		// paramaters
		writer.write(paramaters.size());
		for (MAFParameterConfiguration parameter : paramaters) {
			writer.write(parameter.getClass().getName());
			writer.newLine();
			parameter.write(writer);
		}
	}

	/**
	 * {@inheritDoc}
	*/
	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		// read must consume exactly what write produced and in the same order: id flag, container
		// flag, event count with events, parameter count with parameters.
		int exist = reader.read();
		if (exist != 0) {
			uiElementId = reader.readLine();
		}

		exist = reader.read();
		if (exist != 0) {
			String className = reader.readLine();
			// Class.forName(...).newInstance() needs an accessible no-argument constructor on the
			// named class; failures surface as the declared reflective exceptions.
			MAFLinearContainerConfiguration container = (MAFLinearContainerConfiguration)Class.forName(className).newInstance();
			container.read(reader);
			this.container = container;
		}

		int count = reader.read();
		for (int i = 0; i < count; i++) {
			String className = reader.readLine();
			MAFEventConfiguration event = (MAFEventConfiguration)Class.forName(className).newInstance();
			event.read(reader);
			events.add(event);
		}

		count = reader.read();
		for (int i = 0; i < count; i++) {
			String className = reader.readLine();
			MAFParameterConfiguration parameter = (MAFParameterConfiguration)Class.forName(className).newInstance();
			parameter.read(reader);
			paramaters.add(parameter);
			// Same rule as addParameter: a case-insensitive "visible" id refreshes the field from
			// the streamed data.
			if ("visible".equalsIgnoreCase(parameter.getParameterId())) {
				setVisible(parameter.getParameterValue());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void postParse(MAFConfiguration configuration) {
		// The container is resolved first, then the events; parameters are not post-parsed.
		if (container != null) {
			container.postParse(configuration);
		}

		// resolve Events
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, events);
	}

	/**
	 * Returns null when no container is set.
	 */
	public MAFUIElementConfiguration getUIElement(String uiElementId) {
		if (container == null) {
			return null;
		}
		return getContainer().getUIElement(uiElementId);
	}
}
