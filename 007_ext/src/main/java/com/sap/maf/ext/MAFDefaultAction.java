package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of an {@link MAFAction}.
 * <p>
 * Contains a string as object identifier and has a list of {@link MAFParameter}s.
 * </p>
 */
public final class MAFDefaultAction implements MAFAction {

    private final String id;

    private final List<MAFParameter> parameters;

    /**
     * Creates a new instance of a default implementation of an {@link MAFAction} with empty list of {@link MAFParameter}s.
     *
     * @param id
     *            The identifier of the action.
     */
    public MAFDefaultAction(String id) {
        this.id = id;
        // Mutable, and getParameters returns this same list, so parameters can be added after
        // construction.
        this.parameters = new ArrayList<MAFParameter>();
    }

    /**
     * Creates a new instance of a default implementation of an {@link MAFAction} with a list of {@link MAFParameter}s.
     *
     * @param id
     *            The identifier of the action.
     * @param parameters
     *            The {@link MAFParameter}s.
     */
    public MAFDefaultAction(String id, List<MAFParameter> parameters) {
        this.id = id;
        // The list is kept as passed, not copied, so later changes by the caller show in
        // getParameters and getParameter.
        this.parameters = parameters;
    }

    public String getId() {
        return this.id;
    }

    public List<MAFParameter> getParameters() {
        return this.parameters;
    }

    public MAFParameter getParameter(String pid) {
        return MAFParameter.Util.getParameter(this.parameters, pid);
    }

}
