package com.sap.maf.ext;

/**
 * This class represents a dimension based on a percentage of the available space.
 *
 */
class MAFPercentageDimension extends MAFDimension {
	/**
	 * The size of the dimension.
	 */
	final int size;

	/**
	 * Create an instance of this class and initialize it with the percentage of the available space, this instance should use.
	 * @param size the percentage of the available space, this dimension should use.
	 */
	public MAFPercentageDimension(int size) {
		this.size = size;
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.ext.MAFDimension#get(int, float, int)
	 */
	@Override
	public int get(int availableSize, float density, int defaultValue) {
		// Zero or negative available space yields the caller's default.
		if( availableSize <= 0 )
			return defaultValue;
		// Multiplying first keeps precision; integer division truncates, e.g. 333 px at 50 gives
		// 166.
		return availableSize * size / 100;
	}

}
