/*
 * Holds the outcome of one asynchronous call so that a thread can wait for it. The callbacks store
 * a result or an error under the listener's lock and wake any waiters. waitForOutcome blocks until
 * an outcome arrives or the deadline set by the constructor or reset passes. checkErrors then
 * turns the recorded state into an exception or returns normally.
 */
package com.sap.maf.sdm;

import com.sap.maf.utilities.logger.MAFLogger;

public class ObjectListener<T> implements SDMDataSourceListener<T> {
    private static final String mLogTag = "MAFExt." + ObjectListener.class.getSimpleName();
    
    private long endTime;
    private T result;
    private SDMSourceException asyncError;
    /**
     * Stays true until a callback arrives, so the absence of any callback is reported as a
     * timeout.
     */
    private boolean wasTimeout = true;
    private final String label;

    /**
     * @param timeout the length of time in milliseconds that can pass without specifying an asynchronous result or error.
     * The timeout is started immediately, so care must be taken that the caller execution time will not lead to unintended timeouts. 
     * @param label
     */
    public ObjectListener(long timeout, String label) {
        MAFLogger.d(mLogTag, "Entering ObjectListener(label)");
        this.label = label;
        reset(timeout);
    }
    
    /**
     * Resets all recorded states to their initial status
     * @param timeout
     */
    protected synchronized void reset(long timeout) {
        this.result = null;
        this.asyncError = null;
        this.wasTimeout = true;
        // The deadline is absolute: a timeout of 5000 set at time t ends at t+5000, however long
        // the caller takes before waiting.
        this.endTime = System.currentTimeMillis() + timeout;
    }

    public final T getResult() {
        return result;
    }

    public final SDMSourceException getAsyncError() {
        return asyncError;
    }
    
    

    public final boolean wasTimeout() {
        return wasTimeout;
    }

    @Override
    public synchronized void onAsyncSuccess(T result) {
        this.result = result;
        this.asyncError = null;
        this.wasTimeout = false;
        MAFLogger.d(mLogTag, "Entering onAsyncSuccess(result)");
        notifyAll();
    }

    @Override
    public synchronized void onAsyncError(SDMSourceException asyncError) {
        this.asyncError = asyncError;
        this.result = null;
        this.wasTimeout = false;
        MAFLogger.d(mLogTag, "Entering onAsyncError(asyncError)");
        notifyAll();
    }

    /**
     * Checks in this order: no callback (timeout), a recorded error rethrown, then a null result;
     * e.g. onAsyncSuccess(null) ends here with '<label> failed.'.
     */
    public synchronized void checkErrors() throws SDMSourceException {
        MAFLogger.d(mLogTag, "Entering checkErrors()");
        if (this.wasTimeout()) {
            throw new SDMSourceException(label + " timed out.");
        }
        Exception error = this.getAsyncError();
        if (error != null) {
            if (error instanceof SDMSourceException) {
                throw (SDMSourceException) error;
            }
            throw new SDMSourceException(error);
        }
        if (this.getResult() == null) {
            throw new SDMSourceException(label + " failed.");
        }

    }
    
    private long getRemainingTime() {
        return endTime - System.currentTimeMillis();
    }
    
    public boolean hasOutcome() {
        return result != null || asyncError != null;
    }
    
    /**
     * Object.wait needs this listener's monitor, so callers must hold it via
     * synchronized(listener). The loop waits again with the time left after early wakeups, and
     * stops once a result or error is set or the deadline passes.
     */
    public void waitForOutcome() throws InterruptedException {
        long remainingTime;
        while (( remainingTime = this.getRemainingTime() ) > 0 && !this.hasOutcome()) {
            this.wait(remainingTime);
        }
    }

}
