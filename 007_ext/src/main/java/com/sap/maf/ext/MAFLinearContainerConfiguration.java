/*
 * Configuration of a linear container: an ordered list of child UI elements and tile references,
 * an optional layout, and a flag for whether any tile is embedded within it. write serializes the
 * parent data, then the layout, each child preceded by its class name, and finally the flag; read
 * consumes the data in the same order and builds each child by reflection. postParse and
 * getUIElement recurse through the children.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFConfigurationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MAFLinearContainerConfiguration extends MAFContainerConfiguration
{
	private List<MAFUIElementConfiguration> uiElements = new ArrayList<MAFUIElementConfiguration>();
	/**
	 * Set to true when a tile reference is added directly or a nested linear container already
	 * carries the flag at the moment it is added.
	 */
	private boolean hasEmbeddedTile = false;
	private String layout;

	public void addUIElement(final MAFUIElementConfiguration uiElement)
	{
		// The child's flag is read once at insertion. Example: a nested container that gains a
		// tile after being added here does not change this container's flag.
		if ("LinearContainer".equals(uiElement.getName()))
			this.hasEmbeddedTile = this.hasEmbeddedTile || ((MAFLinearContainerConfiguration) uiElement).hasEmbeddedTile();
		this.uiElements.add(uiElement);
	}

	public void addTileRef(final MAFTileRefConfiguration tileRef)
	{
		this.hasEmbeddedTile = true;
		this.uiElements.add(tileRef);
	}

	public List<MAFUIElementConfiguration> getUIElements()
	{
		// Returns the live list, so changes made by callers affect this configuration.
		return this.uiElements;
	}

	public void setLayout(final String layout)
	{
		this.layout = layout;
	}

	public String getLayout()
	{
		return this.layout;
	}

	public String getScrollable()
	{
		return super.getParameterMap().get("isScrollable");
	}

	@Override
	public boolean hasEmbeddedTile()
	{
		return this.hasEmbeddedTile;
	}

	@Override
	public void write(final BufferedWriter out) throws IOException
	{
		super.write(out);

		if (this.layout != null)
		{
			// write(int) emits a single char marker, matched by in.read() in read.
			out.write(1);
			out.write(this.layout);
			out.newLine();
		}
		else
			out.write(0);

		// The count is written as one char, so it round-trips only while it stays within 0 to
		// 65535.
		out.write(this.uiElements.size());
		for (MAFUIElementConfiguration uiElement : this.uiElements)
		{
			// Each child's class name goes on its own line so that read can choose the class to
			// instantiate.
			out.write(uiElement.getClass().getName());
			out.newLine();
			uiElement.write(out);
		}

		out.write(Boolean.toString(this.hasEmbeddedTile));
		out.newLine();
	}

	@Override
	public void read(final BufferedReader in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// Reads follow exactly the order in which write stored the data.
		super.read(in);

		final int exist = in.read();
		if (exist != 0) this.layout = in.readLine();

		final int uiElementCount = in.read();
		for (int i = 0; i < uiElementCount; i++)
		{
			final String className = in.readLine();
			MAFUIElementConfiguration uiElement = null;
			// A null class name, which means the stream has ended, skips that slot without adding
			// a child.
			if (className != null)
			{
				// Choices and button configurations are built through a constructor that takes
				// this container's type; any failure is wrapped as a configuration error.
				if (className.endsWith("MAFChoicesConfiguration"))
				{
					final String type = this.getType();
					try
					{
						uiElement = (MAFChoicesConfiguration) Class.forName(className).getConstructor(String.class).newInstance(type);
					}
					catch (Exception e)
					{
						throw new MAFConfigurationException(e);
					}
				}
				else if (className.endsWith("MAFButtonConfiguration"))
				{
					final String type = this.getType();
					try
					{
						uiElement = (MAFButtonConfiguration) Class.forName(className).getConstructor(String.class).newInstance(type);
					}
					catch (Exception e)
					{
						throw new MAFConfigurationException(e);
					}
				}
				else
					uiElement = (MAFUIElementConfiguration) Class.forName(className).newInstance();
				uiElement.read(in);
				this.uiElements.add(uiElement);
			}
		}

		// The flag is restored from the stream rather than recomputed from the children that were
		// read.
		this.hasEmbeddedTile = Boolean.parseBoolean(in.readLine());
	}

	@Override
	public String getName()
	{
		return "LinearContainer";
	}

	public int getAndroidOrientation()
	{
		try
		{
			// Maps "vertical" and "horizontal" to LinearLayout constants; a missing or
			// unrecognized orientation makes valueOf throw and yields HORIZONTAL.
			switch (MAFUIElementConfiguration.OrientationEnum.valueOf(super.getOrientation()))
			{
				case vertical:
					return android.widget.LinearLayout.VERTICAL;
				case horizontal:
					return android.widget.LinearLayout.HORIZONTAL;
			}
		}
		catch (final Exception e)
		{
			return android.widget.LinearLayout.HORIZONTAL;
		}
		return android.widget.LinearLayout.HORIZONTAL;
	}

	@Override
	public void postParse(final MAFConfiguration configuration)
	{
		super.postParse(configuration);
		// The container finishes its own post-parse step before its children run theirs.
		MAFConfigurationInterface.Util.postParseOnChildren(configuration, this.uiElements);
	}

	@Override
	public MAFUIElementConfiguration getUIElement(final String uiElementId)
	{
		// Depth-first search: it returns this container if its uiElementId matches ignoring case,
		// otherwise the first match found among the children in list order, or null. A null
		// argument throws.
		final String uiElementIdThis = super.getParameterMap().get("uiElementId");
		if (uiElementId.equalsIgnoreCase(uiElementIdThis))
			return this;
		else
			for (MAFUIElementConfiguration uiElement : this.getUIElements())
			{
				final MAFUIElementConfiguration resultConfig = uiElement.getUIElement(uiElementId);
				if (resultConfig != null) return resultConfig;
			}
		return null;
	}
}
