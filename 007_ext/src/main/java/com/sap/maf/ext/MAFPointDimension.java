package com.sap.maf.ext;

/**
 * This class represents a size in points, scaled by the display density.
 *
 */
class MAFPointDimension extends MAFDimension {
	/**
	 * The size of the dimension in points.
	 */
	final int size;

	/**
	 * Create an instance of this class and initialize it with the points, this instance should use.
	 * @param size the points, this dimension should use.
	 */
	public MAFPointDimension(int size) {
		this.size = size;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFDimension#get(int, float, int)
	 */
	@Override
	public int get(int availableSize, float density, int defaultValue) {		
		// Scaled by display density and truncated, e.g. 10 points at density 1.5 gives 15 px, at
		// 1.33 gives 13.
		return (int) (size * density);
	}

}
