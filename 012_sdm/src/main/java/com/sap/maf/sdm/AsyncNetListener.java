package com.sap.maf.sdm;

import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmparser.ISDMParser;

/**
 * Outcomes go only to the supplied listener. The inherited result, error and timeout fields stay
 * at their reset values, so waitForOutcome and checkErrors on this object never see them.
 */
abstract class AsyncNetListener<T> extends BaseNetListener<T> implements ISDMNetListener {
    
    private final SDMDataSourceListener<T> listener;
    
    
    /**
     * @param timeout the length of time in milliseconds that can pass without specifying an asynchronous result or error.
     * The timeout is started immediately, so care must be taken that the caller execution time will not lead to unintended timeouts. 
     * @param label
     */
    public AsyncNetListener(long timeout, ISDMParser parser, SDMDataSourceListener<T> listener, String label) {
        super(timeout, parser, label);
        this.listener = listener;
    }    
    
    @Override
    public void onAsyncSuccess(T result) {
        listener.onAsyncSuccess(result);
    }
    
    @Override
    public void onAsyncError(SDMSourceException asyncError) {
        listener.onAsyncError(asyncError);
    }
    
    
}
