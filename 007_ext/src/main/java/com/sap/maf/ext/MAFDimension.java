/*
 * Abstract size value produced by MAFDimensionUtils.createDimension, which matches these suffixes
 * and the "*" marker; get turns available space and density into a size, falling back to
 * defaultValue.
 */
package com.sap.maf.ext;

abstract class MAFDimension {

	public static final String PERCENTAGE_SUFFIX = "%";
	public static final String POINT_SUFFIX = "pt";
	public static final String PIXEL_SUFFIX = "px";

	public static final String FILL_REMAINING_SPACE = "*";


	abstract public int get(int availableSpace, float density, int defaultValue);
}
