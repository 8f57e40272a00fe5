package com.sap.maf.ext;

/**
 * This class represents a size in pixels.
 *
 */
class MAFPixelDimension extends MAFDimension {
	/**
	 * The size of the dimension.
	 */
	final int size;

	/**
	 * Create an instance of this class and initialize it with the pixel size, this instance should use.
	 * @param size the pixel size, this dimension should use.
	 */
	public MAFPixelDimension(int size) {
		this.size = size;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFDimension#get(int, float, int)
	 */
	@Override
	public int get(int availableSize, float density, int defaultValue) {
		// Fixed size; available space, density and default are all ignored.
		return size;
	}

}
