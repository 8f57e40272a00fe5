/*
 * Dimension whose get ignores size and density, returning the default.
 */
package com.sap.maf.ext;

class MAFDefaultValueDimension extends MAFDimension {

    @Override
    public int get(int availableSize, float density, int defaultValue) {
        return defaultValue;
    }

}
