/*
 * Configuration of an Image UI element that serializes exactly like its parent class and turns its
 * "scaleType" parameter into an Android ImageView.ScaleType.
 */
package com.sap.maf.ext;

import android.widget.ImageView.ScaleType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

class MAFImageConfiguration extends MAFUIElementConfiguration
{
	@Override
	public void write(final BufferedWriter out) throws IOException
	{
		super.write(out);
	}

	@Override
	public void read(final BufferedReader in) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		super.read(in);
	}

	@Override
	public String getName()
	{
		return "Image";
	}

	/**
	 * ScaleTypeEnum.valueOf needs the exact constant name, so a missing or unknown value throws
	 * and falls back to CENTER. Example: "fit_xy" gives FIT_XY, but "fitXY" gives CENTER.
	 */
	public ScaleType getAndroidScaleType()
	{
		try
		{
			switch (ScaleTypeEnum.valueOf(super.getParameterMap().get("scaleType")))
			{
				case center:
					return ScaleType.CENTER;
				case center_crop:
					return ScaleType.CENTER_CROP;
				case center_inside:
					return ScaleType.CENTER_INSIDE;
				case fit_start:
					return ScaleType.FIT_START;
				case fit_end:
					return ScaleType.FIT_END;
				case fit_center:
					return ScaleType.FIT_CENTER;
				case fit_xy:
					return ScaleType.FIT_XY;
				case matrix:
					return ScaleType.MATRIX;
			}
		}
		catch (final Exception e)
		{
			return ScaleType.CENTER;
		}
		// Reached only if the switch matches no case.
		return ScaleType.CENTER;
	}
}
