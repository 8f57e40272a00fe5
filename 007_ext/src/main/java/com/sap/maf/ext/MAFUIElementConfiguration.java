/*
 * Holds the parsed configuration of one UI element: its parameters, binding references, events,
 * optional formatter, type and orientation. Parameters added through addParameter are kept in
 * order, and size-related ones are also parsed into MAFDimension fields. A lazily built
 * id-to-value map of the parameters backs the alignment, padding and margin lookups and is dropped
 * on every add. Padding and margin getters pick the most specific key present (side, then axis,
 * then general) and resolve that dimension against the available size and density. write and read
 * stream the same fields in one fixed order, using single-character markers and counts and
 * rebuilding children by class name.
 */
package com.sap.maf.ext;

import android.view.Gravity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MAFUIElementConfiguration implements MAFConfigurationInterface, MAFEventConfigurable {
	enum SizeEnum {
		small,
		medium,
		large;
	}
	enum OrientationEnum{
		horizontal,
		vertical;
	}
	enum ScaleTypeEnum{
		center,
		center_crop,
		center_inside,
		fit_center,
		fit_end,
		fit_start,
		fit_xy,
		matrix;
	}
	/**
	 * Constant names are the accepted halign values; getAndroidGravity parses them with valueOf,
	 * which is case-sensitive, so "Left" does not match.
	 */
	enum HorizontalEnum {
		center,
		left,
		right;
	}
	/**
	 * Constant names are the accepted valign values, matched case-sensitively in
	 * getAndroidGravity.
	 */
	enum VerticalEnum {
		center,
		top,
		bottom;
	}
	enum LayoutEnum {
		wrap_content,
		match_parent,
		fill_parent;
	}
	private List<MAFBindingRefConfiguration> bindingRefs = new ArrayList<MAFBindingRefConfiguration>();
	private List<MAFEventConfiguration> events = new ArrayList<MAFEventConfiguration>();
	/**
	 * Each dimension field starts as a MAFDefaultValueDimension and is replaced only when
	 * addParameter sees the matching parameter id.
	 */
	private MAFDimension width = new MAFDefaultValueDimension();
	private MAFDimension height = new MAFDefaultValueDimension();
	private MAFDimension padding = new MAFDefaultValueDimension();
	private MAFDimension leftPadding = new MAFDefaultValueDimension();
	private MAFDimension horizontalPadding = new MAFDefaultValueDimension();
	private MAFDimension verticalPadding = new MAFDefaultValueDimension();
	private MAFDimension rightPadding = new MAFDefaultValueDimension();
	private MAFDimension bottomPadding = new MAFDefaultValueDimension();
	private MAFDimension topPadding = new MAFDefaultValueDimension();
	private MAFDimension margin = new MAFDefaultValueDimension();
	private MAFDimension leftMargin = new MAFDefaultValueDimension();
	private MAFDimension horizontalMargin = new MAFDefaultValueDimension();
	private MAFDimension verticalMargin = new MAFDefaultValueDimension();
	private MAFDimension rightMargin = new MAFDefaultValueDimension();
	private MAFDimension bottomMargin = new MAFDefaultValueDimension();
	private MAFDimension topMargin = new MAFDefaultValueDimension();
	private List<MAFParameterConfiguration> parameters = new ArrayList<MAFParameterConfiguration>();
	/**
	 * Cache built by getParameterMap; null means it must be rebuilt, and addParameter resets it so
	 * the next lookup sees the new parameter.
	 */
	private Map<String,String> paramMap = null;
	private String orientation;
	private String type;
	private String name;
	private MAFFormatConfiguration formatter;

	/**
	 * The name defaults to an empty string rather than null, so getName never returns null for
	 * this constructor.
	 */
	public MAFUIElementConfiguration() {
		this.name = "";
	}

	public MAFUIElementConfiguration(String name) {
		this.name = name;
	}
	
	/**
	 * Clears the cached map, appends the parameter, then matches its id exactly against the size
	 * keys and parses the value into at most one dimension field. Ids that match no key are only
	 * stored. A repeated id keeps both list entries, and the later value replaces the field, just
	 * as it wins in the rebuilt map.
	 */
	public void addParameter(MAFParameterConfiguration parameter) {
		paramMap = null;
		parameters.add(parameter);
		if (parameter.getParameterId().equals("height")) {
			// Width and height pass their own key name and true to createDimension, while padding
			// and margin keys pass null and false.
			height = MAFDimensionUtils.createDimension(parameter.getParameterValue(), "height", true);
			return;
		}
		if (parameter.getParameterId().equals("width")) {
			width = MAFDimensionUtils.createDimension(parameter.getParameterValue(), "width", true);;
			return;
		}
		if (parameter.getParameterId().equals("padding")) {
			padding = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("padding_bottom")) {
			bottomPadding = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("padding_top")) {
			topPadding = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("padding_left")) {
			leftPadding = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("padding_right")) {
			rightPadding = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("padding_horizontal")) {
			horizontalPadding = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("padding_vertical")) {
			verticalPadding = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("margin")) {
			margin = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("margin_bottom")) {
			bottomMargin = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("margin_top")) {
			topMargin = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("margin_left")) {
			leftMargin = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("margin_right")) {
			rightMargin = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("margin_horizontal")) {
			horizontalMargin = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		if (parameter.getParameterId().equals("margin_vertical")) {
			verticalMargin = MAFDimensionUtils.createDimension(parameter.getParameterValue(), null, false);
			return;
		}
		
		
	}
	public List<MAFParameterConfiguration> getParamaters() {
		return parameters;
	}
	/**
	 * Matches ids case-insensitively and returns the first hit in insertion order, or null when
	 * none matches. A null key throws NullPointerException.
	 */
	public MAFParameterConfiguration getParameter(String key) {
		for (MAFParameterConfiguration parameter : parameters) {
			if (key.equalsIgnoreCase(parameter.getParameterId()))
				return parameter;
		}
		return null;
	}
	/**
	 * Builds the map once and then returns the same instance until addParameter clears it. For
	 * duplicate ids the last parameter in list order wins, because later puts overwrite earlier
	 * ones.
	 */
	public Map<String, String> getParameterMap() {
		if (paramMap != null)
			return paramMap;
		paramMap = new HashMap<String, String>();
		for (MAFParameterConfiguration param : parameters) {
			paramMap.put(param.getParameterId(), param.getParameterValue()); 
		}
		return paramMap;
	}
	public void addBindingRef(MAFBindingRefConfiguration bindingRef) {
		bindingRefs.add(bindingRef);
	}
	public void addEvent(MAFEventConfiguration event) {
		events.add(event);
	}
	public List<MAFBindingRefConfiguration> getBindingRefs() {
		return bindingRefs;
	}
	public List<MAFEventConfiguration> getEvents() {
		return events;
	}
	public void setFormatter(MAFFormatConfiguration formatter) {
		this.formatter = formatter;
	}
	public MAFFormatConfiguration getFormatter() {
		return formatter;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	/**
	 * Event queries go to the shared helper, which works over this element's events list.
	 */
	@Override
	public boolean hasActionsForEvent(String eventId) {
		return MAFEventConfigurable.Util.hasActionsForEvent(events, eventId);
	}
	@Override
	public List<MAFActionConfiguration> getActionsForEvent(
			String eventId) {
		return MAFEventConfigurable.Util.getActionsForEvent(events, eventId);
	}
	/**
	 * Builds a new list on each call, in the same order as the binding references were added.
	 */
	public List<String> getBindingRefRefs() {
		List<String> result = new ArrayList<String>();
		for (MAFBindingRefConfiguration bindingRef : bindingRefs) {
			result.add(bindingRef.getRef());
		}
		return result;
	}
	/**
	 * The dimension decides how availableWidth, density and defaultValue combine; until a width
	 * parameter arrives this is the default-value dimension.
	 */
	public int getWidth(int availableWidth, float density, int defaultValue) {
		return width.get(availableWidth, density, defaultValue);
	}

	public int getHeight(int availableHeight, float density, int defaultValue) {
		return height.get(availableHeight, density, defaultValue);
	}
	
	/**
	 * Falls back from padding_left to padding_horizontal to padding. The choice depends on whether
	 * a key exists in the parameter map, not on the field. For example, with only padding=8 and
	 * padding_horizontal=4 set, padding_left is absent and padding_horizontal is found, so
	 * horizontalPadding is used.
	 */
	public int getLeftPadding(int availableWidth, int defaultPadding, float density) {
		String paddingText = getParameterMap().get("padding_left");
		MAFDimension padding = leftPadding;
		if (paddingText == null) {
			paddingText = getParameterMap().get("padding_horizontal");
			padding = horizontalPadding;
		}
		// paddingText is still null only when neither the side key nor the axis key was present,
		// so the general padding field is used.
		if (paddingText == null) {
			padding = this.padding;
		}
		return padding.get(availableWidth, density, defaultPadding);
	}
	
	/**
	 * Same three-step fallback as getLeftPadding, using padding_right and padding_horizontal.
	 */
	public int getRightPadding(int availableWidth, int defaultPadding, float density) {
		String paddingText = getParameterMap().get("padding_right");
		MAFDimension padding = rightPadding;
		if (paddingText == null) {
			paddingText = getParameterMap().get("padding_horizontal");
			padding = horizontalPadding;
		}
		if (paddingText == null) {
			padding = this.padding;
		}
		return padding.get(availableWidth, density, defaultPadding);
	}

	/**
	 * Vertical variant of the fallback: padding_top, then padding_vertical, then padding, resolved
	 * against availableHeight.
	 */
	public int getTopPadding(int availableHeight, int defaultPadding, float density) {
		String paddingText = getParameterMap().get("padding_top");
		MAFDimension padding = topPadding;
		if (paddingText == null) {
			paddingText = getParameterMap().get("padding_vertical");
			padding = verticalPadding;
		}
		if (paddingText == null) {
			padding = this.padding;
		}
		return padding.get(availableHeight, density, defaultPadding);
	}
	
	/**
	 * padding_bottom, then padding_vertical, then padding, resolved against availableHeight.
	 */
	public int getBottomPadding(int availableHeight, int defaultPadding, float density) {
		String paddingText = getParameterMap().get("padding_bottom");
		MAFDimension padding = bottomPadding;
		if (paddingText == null) {
			paddingText = getParameterMap().get("padding_vertical");
			padding = verticalPadding;
		}
		if (paddingText == null) {
			padding = this.padding;
		}
		return padding.get(availableHeight, density, defaultPadding);
	}

	/**
	 * Same side-then-axis-then-general fallback as the padding getters, but the default passed to
	 * the dimension is fixed at 0.
	 */
	public int getLeftMargin(int availableWidth, float density) {
		String marginText = getParameterMap().get("margin_left");
		MAFDimension margin = leftMargin;
		if (marginText == null) {
			marginText = getParameterMap().get("margin_horizontal");
			margin = horizontalMargin;
		}
		if (marginText == null) {
			margin = this.margin; 
		}
		return margin.get(availableWidth, density, 0);
	}
	
	public int getRightMargin(int availableWidth, float density) {
		String marginText = getParameterMap().get("margin_right");
		MAFDimension margin = rightMargin;
		if (marginText == null) {
			marginText = getParameterMap().get("margin_horizontal");
			margin = horizontalMargin;
		}
		if (marginText == null) {
			margin = this.margin; 
		}
		return margin.get(availableWidth, density, 0);
	}
	
	/**
	 * margin_top, then margin_vertical, then margin; the size argument is passed to the dimension
	 * unchanged.
	 */
	public int getTopMargin(int availableWidth, float density) {
		String marginText = getParameterMap().get("margin_top");
		MAFDimension margin = topMargin;
		if (marginText == null) {
			marginText = getParameterMap().get("margin_vertical");
			margin = verticalMargin;
		}
		if (marginText == null) {
			margin = this.margin; 
		}
		return margin.get(availableWidth, density, 0);
	}
	
	/**
	 * margin_bottom, then margin_vertical, then margin, with a default of 0.
	 */
	public int getBottomMargin(int availableWidth, float density) {
		String marginText = getParameterMap().get("margin_bottom");
		MAFDimension margin = bottomMargin;
		if (marginText == null) {
			marginText = getParameterMap().get("margin_vertical");
			margin = verticalMargin;
		}
		if (marginText == null) {
			margin = this.margin; 
		}
		return margin.get(availableWidth, density, 0);
	}
	
	public String getHAlign() {
		return getParameterMap().get("halign");
	}
	public String getVAlign() {
		return getParameterMap().get("valign");
	} 
	
	/**
	 * Combines horizontal and vertical Gravity flags from the halign and valign parameters. A
	 * missing value makes valueOf throw NullPointerException and an unknown one throws
	 * IllegalArgumentException. Both are caught and become -1, which marks that axis as unset.
	 * Example: halign=left, valign=bottom gives LEFT | BOTTOM; halign=right with no valign gives
	 * RIGHT alone; both unset returns -1.
	 */
	public int getAndroidGravity() {
		int horizontal_gravity, vertical_gravity;
		try {
			switch (HorizontalEnum.valueOf(getParameterMap().get("halign"))) {
			case center:
				horizontal_gravity = Gravity.CENTER_HORIZONTAL;
				break;
			case left:
				horizontal_gravity = Gravity.LEFT;
				break;
			case right:
				horizontal_gravity = Gravity.RIGHT;
				break;
			default:
				horizontal_gravity = -1; // just not to mess default align
				break;
			}
		} catch (Exception e) {
			horizontal_gravity = -1; // just not to mess default align
		}
		try {
			switch (VerticalEnum.valueOf(getParameterMap().get("valign"))) {
			case center:
				vertical_gravity = Gravity.CENTER_VERTICAL;
				break;
			case top:
				vertical_gravity = Gravity.TOP;
				break;
			case bottom:
				vertical_gravity = Gravity.BOTTOM;
				break;
			default:
				vertical_gravity = -1; // just not to mess default align
				break;
			}
		} catch (Exception e) {
			vertical_gravity = -1; // just not to mess default align
		}
		// The Gravity constants used here are positive, so a negative value can only be the unset
		// marker, and the other axis is returned on its own.
		if (horizontal_gravity < 0)
			return vertical_gravity;
		if (vertical_gravity < 0)
			return horizontal_gravity;
		return horizontal_gravity | vertical_gravity; 
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	/**
	 * Every optional field is preceded by a single character written with write(int): 1 when
	 * present, followed by the value and a newline, or 0 when absent. read consumes the fields in
	 * exactly this order, so the two methods must change together.
	 */
	@Override
	public void write(BufferedWriter writer) throws IOException {
		if (orientation != null) {
			writer.write(1);
			writer.write(orientation);
			writer.newLine();
		}
		else
			writer.write(0);
		if (type != null) {
			writer.write(1);
			writer.write(type);
			writer.newLine();
		}
		else
			writer.write(0);
		// The class name goes first so read can instantiate the same formatter type before that
		// object reads its own data.
		if (formatter != null) {
			writer.write(1);
			writer.write(formatter.getClass().getName());
			writer.newLine();
			formatter.write(writer);
		}
		else 
			writer.write(0);
		// The count is written as one character, matching reader.read() in read. Each child
		// follows as its class-name line and then its own serialized data.
		writer.write(bindingRefs.size());
		for (MAFBindingRefConfiguration bindingRef : bindingRefs) {
			writer.write(bindingRef.getClass().getName());
			writer.newLine();
			bindingRef.write(writer);
		}
		writer.write(events.size());
		for (MAFEventConfiguration event : events) {
			writer.write(event.getClass().getName());
			writer.newLine();
			event.write(writer);
		}
		writer.write(parameters.size());
		for (MAFParameterConfiguration parameter : parameters) {
			writer.write(parameter.getClass().getName());
			writer.newLine();
			parameter.write(writer);
		}
	}
	/**
	 * Mirrors write field by field. Each child is created by name with Class.forName and
	 * newInstance, so its class needs an accessible no-argument constructor; lookup and
	 * instantiation failures propagate to the caller. The name field is not part of the stream and
	 * keeps its constructor value.
	 */
	@Override
	public void read(BufferedReader reader) throws IOException,
			ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		int exist = reader.read();
		if (exist != 0) {
			orientation = reader.readLine();
		}
		exist = reader.read();
		if (exist != 0) {
			type = reader.readLine();
		}
		exist = reader.read();
		if (exist != 0) {
			String className = reader.readLine();
			MAFFormatConfiguration formatter = (MAFFormatConfiguration) Class.forName(className).newInstance();
			formatter.read(reader);
			this.formatter = formatter;
		}
		// Restored children are appended to the existing lists, so reading into an instance that
		// already has binding refs, events or parameters adds to them rather than replacing them.
		int count = reader.read();
		for (int i=0; i<count; i++) {
			String className = reader.readLine();
			MAFBindingRefConfiguration bindingRef = (MAFBindingRefConfiguration) Class.forName(className).newInstance();
			bindingRef.read(reader);
			bindingRefs.add(bindingRef);
		}
		count = reader.read();
		for (int i=0; i<count; i++) {
			String className = reader.readLine();
			MAFEventConfiguration event = (MAFEventConfiguration) Class.forName(className).newInstance();
			event.read(reader);
			events.add(event);
		}
		count = reader.read();
		for (int i=0; i<count; i++) {
			String className = reader.readLine();
			MAFParameterConfiguration parameter = (MAFParameterConfiguration) Class.forName(className).newInstance();
			parameter.read(reader);
			// Going through addParameter rather than adding to the list directly rebuilds the
			// dimension fields and clears the cached map.
			addParameter(parameter);
		}
	}
	/**
	 * Passes the finished configuration to the children in the order binding refs, events, then
	 * parameters.
	 */
	@Override
	public void postParse(MAFConfiguration configuration) {
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, bindingRefs);
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, events);
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, parameters);
	}
	
	/**
	 * Returns this element when its uiElementId parameter equals the argument, ignoring case, and
	 * otherwise returns null. A null argument throws NullPointerException.
	 */
	public MAFUIElementConfiguration getUIElement(String uiElementId) {
		if (uiElementId.equalsIgnoreCase(getParameterMap().get("uiElementId")))
			return this;
		return null;
	}
}
