/*
 * Request for the objects related to a source business object through a relation id, on top of the
 * common state of MAFAbstractBusinessRequest. Both fields are final and may be null. equals,
 * hashCode and toString combine the superclass result with them, so two relations match only when
 * the source object, the relation id and the shared request state all match.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAbstractBusinessRequest;
import com.sap.maf.ext.api.MAFBusinessRelation;
import com.sap.maf.ext.api.MAFGenericBO;

/**
 * Default implementation of {@link MAFBusinessRelation}
 * 
 */
public class MAFDefaultBusinessRelation extends MAFAbstractBusinessRequest implements MAFBusinessRelation
{
    private final MAFGenericBO sourceBO;
    private final String relationId;

    /**
     * Creates a new instance of {@link MAFDefaultBusinessRelation}
     * 
     * @param sourceBO
     *            the business object whose related objects are requested, may be null
     * @param relationId
     *            the id of the relation
     */
    public MAFDefaultBusinessRelation(MAFGenericBO sourceBO, String relationId)
    {
        this.sourceBO = sourceBO;
        this.relationId = relationId;
    }

    @Override
    public MAFGenericBO getSourceBO()
    {
        return sourceBO;
    }

    @Override
    public String getRelationId()
    {
        return relationId;
    }

    @Override
    public String toString()
    {
        // Prints the source object through its own toString; a null source shows as "null".
        return "SourceBO:" + this.sourceBO + " RelationId:" + this.relationId + " " + super.toString();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = super.hashCode();
        // Delegates to MAFGenericBO's hashCode here and its equals below, so two relations over
        // different instances match whenever MAFGenericBO.equals says those objects are equal.
        result = prime * result + ((sourceBO == null) ? 0 : sourceBO.hashCode());
        result = prime * result + ((relationId == null) ? 0 : relationId.hashCode());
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
        // Exact class match, so a subclass instance never equals this one even with equal fields.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        MAFDefaultBusinessRelation other = (MAFDefaultBusinessRelation) obj;
        return (sourceBO == null ? other.sourceBO == null : sourceBO.equals(other.sourceBO))
                && (relationId == null ? other.relationId == null : relationId.equals(other.relationId));
    }
}
