/*
 * Records the outcome of fetching data for several bindings. It keeps a state per binding id
 * (succeeded, running or failed), an error for each failed binding, a tile context that holds the
 * fetched data, and a running flag. A result is filled through the add*Binding methods. Results
 * are combined with mergeWith or copied with the copy constructor. Errors are carried over only
 * for bindings already present in this result's state map, so states must be copied before errors
 * are merged.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFDataResult;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.ext.api.MAFResultStateEnum;
import com.sap.maf.ext.api.MAFTileContext;

import java.util.HashMap;
import java.util.Map;

class MAFDefaultDataResult implements MAFDataResult {

    private final Map<String, MAFResultStateEnum> retrieveStates;

    private final Map<String, MAFException> errors;

    private final MAFTileContext tileContext;

    private boolean running;

    MAFDefaultDataResult() {
        this.retrieveStates = new HashMap<String, MAFResultStateEnum>();
        this.errors = new HashMap<String, MAFException>();
        this.tileContext = new MAFDefaultTileContext();
    }

    MAFDefaultDataResult(final MAFTileContext controllerContext) {
        this.tileContext = new MAFDefaultTileContext();
        this.tileContext.getParameters().addAll(controllerContext.getParameters());
        this.retrieveStates = new HashMap<String, MAFResultStateEnum>();
        this.errors = new HashMap<String, MAFException>();

    }

    MAFDefaultDataResult(final MAFDataResult previous) {
        this.retrieveStates = new HashMap<String, MAFResultStateEnum>(previous.getRetrieveStates());
        this.errors = new HashMap<String, MAFException>();
        // mergeErrors walks this.retrieveStates, so it must run after the map was filled from
        // previous; called earlier it would find no keys and copy no errors.
        mergeErrors(previous);
        this.tileContext = new MAFDefaultTileContext(previous.getTileContext());
        this.running = previous.isRunning();
    }

    /**
     * States from other overwrite states with the same binding id. The running flag ends up true
     * if either result is running, and merging never turns it back to false.
     */
    void mergeWith(final MAFDataResult other) {
        this.retrieveStates.putAll(other.getRetrieveStates());
        mergeErrors(other);
        MAFTileContext.Util.merge(this.tileContext, other.getTileContext());
        this.running |= other.isRunning();
    }

    private void mergeErrors(final MAFDataResult previous) {
        // Only bindings that have a state here are looked at, so an error in previous with no
        // matching state is dropped. Errors already held here are kept when previous has none for
        // that id.
        for (final String bindingId : this.retrieveStates.keySet()) {

            final MAFException error = previous.getError(bindingId);
            if (error != null) {
                this.errors.put(bindingId, error);
            }
        }

    }

    /**
     * The data is stored in the tile context under the binding id. Any error recorded earlier for
     * the same id stays in the error map.
     */
    void addSuccessfulBinding(final String bindingId, final MAFGenericBOList data) {
        this.retrieveStates.put(bindingId, MAFResultStateEnum.SUCCEEDED);
        this.tileContext.setData(bindingId, data);
    }

    /**
     * Only setRunning can clear the flag again; marking another binding as succeeded or failed
     * leaves it true.
     */
    void addRunningBinding(final String bindingId) {
        this.retrieveStates.put(bindingId, MAFResultStateEnum.RUNNING);
        this.running = true;
    }

    void addFailedBinding(final String bindingId, final MAFException error) {
        this.retrieveStates.put(bindingId, MAFResultStateEnum.FAILED);
        this.errors.put(bindingId, error);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFDataResult#isRunning()
     */
    @Override
    public boolean isRunning() {
        return this.running;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFDataResult#getTileContext()
     */
    @Override
    public MAFTileContext getTileContext() {
        return this.tileContext;
    }

    void setRunning(final boolean running) {
        this.running = running;
    }

    @Override
    public Map<String, MAFResultStateEnum> getRetrieveStates() {
        // Returns the live map, not a copy, so changes made by a caller alter this result's
        // states.
        return this.retrieveStates;
    }

    @Override
    public MAFException getError(final String bindingId) {
        return this.errors.get(bindingId);
    }

}
