/*
 * Represents a business collection request, keyed by a business object type and built on
 * MAFAbstractBusinessRequest. The type is required at construction but can be replaced later. It
 * joins the inherited state in toString, hashCode and equals.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAbstractBusinessRequest;
import com.sap.maf.ext.api.MAFBusinessCollection;

/**
 * Default implementation of {@link MAFBusinessCollection}
 * 
 */
public class MAFDefaultBusinessCollection extends MAFAbstractBusinessRequest implements MAFBusinessCollection
{
    private String boType;

    /**
     * Creates a new instance of {@link MAFDefaultBusinessCollection}
     * 
     * @param boType
     *            the business object type
     */
    public MAFDefaultBusinessCollection(String boType)
    {
        if (boType == null)
        {
            // Only the constructor checks for null. setBOType stores whatever it gets, so hashCode
            // and equals below still handle a null type.
            throw new IllegalArgumentException("Argument 'boType' must not be null");
        }

        this.boType = boType;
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
    public String toString()
    {
        return "BoType:" + this.boType + " BoID:" + " " + super.toString();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Starts from the inherited hash, so requests with equal base state but different types
        // usually hash apart.
        int result = super.hashCode();
        result = prime * result + ((boType == null) ? 0 : boType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!super.equals(obj))
        {
            return false;
        }
        // The class must match exactly, so a subclass instance never equals one of this class,
        // even with the same type.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        MAFDefaultBusinessCollection other = (MAFDefaultBusinessCollection) obj;
        if (boType == null)
        {
            if (other.boType != null)
            {
                return false;
            }
        }
        else if (!boType.equals(other.boType))
        {
            return false;
        }
        return true;
    }
}
