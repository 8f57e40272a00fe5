/*
 * A dimension fixed at the size given at construction, ignoring the available size, the density
 * and the default.
 */
package com.sap.maf.ext;

class MAFLayoutEnumDimension extends MAFDimension
{
	public MAFLayoutEnumDimension(final int size)
	{
		this.size = size;
	}

	@Override
	public int get(final int availableSize, final float density, final int defaultValue)
	{
		return this.size;
	}

	final int size;
}
