/*
 * Configuration for a group of buttons, built on the common UI element fields. It serialises its
 * base fields, then a one-character button count, then each button's class name and data. On
 * reading, every button is rebuilt by reflection, and postParse runs the base step before reaching
 * each button.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFGroupButtonConfiguration extends MAFUIElementConfiguration {

	private List<MAFButtonConfiguration> buttons = new ArrayList<MAFButtonConfiguration>();

	public void addButton(MAFButtonConfiguration button) {
		buttons.add(button);
	}

	public List<MAFButtonConfiguration> getButtons() {
		return buttons;
	}

	public void write(BufferedWriter writer) throws IOException {

		super.write(writer);

		// The button count is written as one character code, and read below reads it back as an
		// int.
		writer.write(buttons.size());
		for (MAFButtonConfiguration button : buttons) {
			writer.write(button.getClass().getName());
			writer.newLine();
			button.write(writer);
		}

	}

	public void read(BufferedReader reader) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {

		super.read(reader);

		int buttonCount = reader.read();
		MAFButtonConfiguration button;
		for (int i = 0; i < buttonCount; ++i) {
			String className = reader.readLine();

			try {
				// forcing button as button type
				button = (MAFButtonConfiguration) Class.forName(className)
						.getConstructor(String.class).newInstance("Button");

			} catch (Exception e) {
				throw new MAFConfigurationException(e);
			}
			button.read(reader);
			buttons.add(button);
		}
	}

	@Override
	public void postParse(MAFConfiguration configuration) {
		super.postParse(configuration);
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, buttons);
	}

	@Override
	public String getName() {
		return "GroupButton";
	}
}
