/*
 * Holds one binding's id, type, parameter list and default-value list as given to the constructor,
 * with no copying of the lists. Lookup of a parameter by id is handed to MAFParameter.Util.
 * Equality and hashing use only id, type and parameters, so two bindings that differ only in
 * default values compare equal.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFBinding;
import com.sap.maf.ext.api.MAFParameter;

import java.util.List;

final class MAFDefaultBinding implements MAFBinding
{
    private final List<MAFParameter> parameters;
    private final String id;
    private final String type;
    /**
     * Unlike the other fields this one is not final, and equals and hashCode leave it out.
     */
    private List<MAFParameter> defaultValues;

    MAFDefaultBinding(final String id, final String type, final List<MAFParameter> parameters, final List<MAFParameter> defaultValues)
    {
        this.id = id;
        this.parameters = parameters;
        this.type = type;
        this.defaultValues = defaultValues;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getType()
    {
        return type;
    }

    @Override
    public List<MAFParameter> getParameters()
    {
        return parameters;
    }

    @Override
    public MAFParameter getParameter(String pid)
    {
        return MAFParameter.Util.getParameter(parameters, pid);
    }

    @Override
    public List<MAFParameter> getDefaultValues()
    {
        return defaultValues;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (!(obj instanceof MAFDefaultBinding))
            return false;

        MAFDefaultBinding other = (MAFDefaultBinding) obj;
        // Each field is compared null-safely: two nulls match, and a null never matches a
        // non-null.
        return (id != null ? id.equals(other.id) : other.id == null)
                && (type != null ? type.equals(other.type) : other.type == null)
                && (parameters != null ? parameters.equals(other.parameters) : other.parameters == null);
    }

    @Override
    public int hashCode()
    {
        int ret = 17 * (id != null ? id.hashCode() : 0);
        // With hash codes 1, 2 and 3 for id, type and parameters, the result goes 17, then
        // 34*17+34 = 612, then 34*612+51 = 20859.
        ret = 34 * ret + 17 * (type != null ? type.hashCode() : 0);
        ret = 34 * ret + 17 * (parameters != null ? parameters.hashCode() : 0);
        return ret;
    }
}
