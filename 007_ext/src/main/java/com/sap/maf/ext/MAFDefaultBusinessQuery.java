/*
 * Query request that names a business object type and an optional filter, on top of the common
 * request state in MAFAbstractBusinessRequest. The constructor rejects a null type, but setBOType
 * accepts one, so equals and hashCode handle null for both fields. equals, hashCode and toString
 * each combine the superclass result with the two fields.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAbstractBusinessRequest;
import com.sap.maf.ext.api.MAFBusinessQuery;

/**
 * Default implementation of {@link MAFBusinessQuery}
 * 
 */
public class MAFDefaultBusinessQuery extends MAFAbstractBusinessRequest implements MAFBusinessQuery
{
    private String boType;
    private String filter;

    /**
     * Creates a new instance of {@link MAFDefaultBusinessQuery}
     * 
     * @param boType
     *            the business object type
     * @param filter
     *            the filter string, may be null
     */
    public MAFDefaultBusinessQuery(String boType, String filter)
    {
        if (boType == null)
        {
            throw new IllegalArgumentException("Argument 'boType' must not be null");
        }

        this.boType = boType;
        this.filter = filter;
    }

    @Override
    public String getBOType()
    {
        return boType;
    }

    @Override
    public void setBOType(String boType)
    {
        this.boType = boType;
    }

    @Override
    public String getFilter()
    {
        return filter;
    }

    @Override
    public void setFilter(String filter)
    {
        this.filter = filter;
    }

    @Override
    public String toString()
    {
        return "BoType:" + this.boType + " Filter:" + this.filter + " " + super.toString();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Starts from the superclass hash, so the shared request state counts too. With a null
        // type and filter the result is 31 * (31 * s) = 961 * s, where s is the superclass hash.
        int result = super.hashCode();
        result = prime * result + ((boType == null) ? 0 : boType.hashCode());
        result = prime * result + ((filter == null) ? 0 : filter.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The shared state is compared first by the superclass; only then are the two fields of
        // this class checked.
        if (!super.equals(obj))
        {
            return false;
        }
        // Exact class match, so a subclass instance never equals this one even with equal fields.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        MAFDefaultBusinessQuery other = (MAFDefaultBusinessQuery) obj;
        // Null-aware comparison: two null filters count as equal, which matches the 0 that
        // hashCode uses for null.
        return (boType == null ? other.boType == null : boType.equals(other.boType))
                && (filter == null ? other.filter == null : filter.equals(other.filter));
    }
}
