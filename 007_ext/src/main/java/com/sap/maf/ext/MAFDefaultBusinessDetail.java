package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAbstractBusinessRequest;
import com.sap.maf.ext.api.MAFBusinessDetail;

/**
 * Default implementation for {@link MAFBusinessDetail}
 * 
 */
public class MAFDefaultBusinessDetail extends MAFAbstractBusinessRequest implements MAFBusinessDetail
{
    /**
     * This class does not override equals or hashCode.
     */
    private String boType;
    private String boId;

    /**
     * Creates a new instance of {@link MAFDefaultBusinessDetail}
     * 
     * @param boType
     *            the business object type
     * @param boId
     *            the business object id
     */
    public MAFDefaultBusinessDetail(String boType, String boId)
    {
        // Both type and id are required, and null for either throws IllegalArgumentException. This
        // class has no setters, so neither value changes afterwards.
        if (boType == null)
        {
            throw new IllegalArgumentException("Argument 'boType' must not be null");
        }

        if (boId == null)
        {
            throw new IllegalArgumentException("Argument 'boId' must not be null");
        }

        this.boType = boType;
        this.boId = boId;
    }

    @Override
    public String getBOType()
    {
        return boType;
    }

    @Override
    public String getBOId()
    {
        return boId;
    }
}
