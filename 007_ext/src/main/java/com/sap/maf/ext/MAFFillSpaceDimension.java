package com.sap.maf.ext;

public class MAFFillSpaceDimension extends MAFDimension {

	/**
	 * Always returns -1, ignoring size, density and default, to mark filling the available space.
	 */
	@Override
	public int get(int availableSize, float density, int defaultValue) {
		// fills the available space
		return -1;
	}
}
