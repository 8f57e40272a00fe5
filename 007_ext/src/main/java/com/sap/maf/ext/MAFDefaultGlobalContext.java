/*
 * Holds a map of parameters keyed by parameter key, records when it last changed, and tells
 * registered listeners about every change. Each mutating method (setParameter, setParameters,
 * removeParameter, clearParameters) stamps lastUpdateTime, changes the map, and then calls
 * notifyListeners. notifyListeners sends "onGlobalContextChanged" to each listener that is still
 * reachable. Listeners are held through weak references, so registering does not keep them alive.
 * Cleared references are pruned during both registration and notification. The registry list is
 * created lazily and reset to null once it is empty. All public methods synchronize on the
 * instance, and notification runs while that lock is held.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFEventListener;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFParameter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * An extension-specific copy of MAFGlobalContext with internal changes for listening of changing
 * the global context
 */
class MAFDefaultGlobalContext implements MAFGlobalContext {

    /** The Constant _MAF_LOGGER_TAG. */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultGlobalContext";

    /** The parameters. */
    private final Map<String, MAFParameter> parameters = new HashMap<String, MAFParameter>();

    /** The last update time. */
    private long lastUpdateTime = System.currentTimeMillis();

    /** The listeners. */
    private List<WeakReference<MAFEventListener>> listenerRegistry;

    /**
     * Instantiates a new MAF default global context.
     */
    MAFDefaultGlobalContext() {
        // this constructor is empty
    }

    /**
     * Instantiates a new MAF default global context.
     * 
     * @param globalContext
     *            the global context
     */
    MAFDefaultGlobalContext(final MAFGlobalContext globalContext) {

        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        // The returned id pairs the entering trace with the matching logExiting call in the
        // finally block, so the two are logged even if copying throws.
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.MAFDefaultGlobalContext(globalContext)'");

        // Each key's parameter is read from the source and stored by reference, so both contexts
        // share the same parameter objects. setParameter notifies on each key, but the registry is
        // still null here, so no listener is called.
        try {
            for (final String key : globalContext.getParameters()) {
                setParameter(globalContext.getParameter(key));
            }
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFGlobalContext#getParameters()
     */
    @Override
    public synchronized Set<String> getParameters() {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.getParameters()'");

        try {
            // Returns a new set rather than the key view, so callers can iterate it outside the
            // lock and their changes do not touch the map.
            return new HashSet<String>(this.parameters.keySet());
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFGlobalContext#getParameter(java.lang.String)
     */
    @Override
    public synchronized MAFParameter getParameter(final String key) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.getParameter(key)'");

        try {
            // Yields null when the key is unknown.
            return this.parameters.get(key);
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFGlobalContext#setParameter(com.sap.maf.ext.api.MAFParameter)
     */
    @Override
    public synchronized void setParameter(final MAFParameter parameter) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.setParameter(parameter)'");

        try {
            // The time is updated on every call, even when the new parameter equals the stored
            // one, so every call counts as a change.
            this.lastUpdateTime = System.currentTimeMillis();
            // A parameter with an existing key replaces the earlier one.
            this.parameters.put(parameter.getKey(), parameter);
            this.notifyListeners();
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFGlobalContext#setParameters(java.util.List)
     */
    @Override
    public synchronized void setParameters(final List<MAFParameter> parameterList) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.setParameters(parameterList)'");

        try {
            this.lastUpdateTime = System.currentTimeMillis();
            // All entries are stored before a single notification, so listeners get one event per
            // call rather than one per parameter. If the list repeats a key, the last entry wins.
            // An empty list still updates the time and notifies.
            for (final MAFParameter mafParameter : parameterList) {
                this.parameters.put(mafParameter.getKey(), mafParameter);
            }
            this.notifyListeners();
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFGlobalContext#removeParameter(java.lang.String)
     */
    @Override
    public synchronized MAFParameter removeParameter(final String key) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.removeParameter(key)'");

        try {
            // The time is updated and listeners are notified even when the key is absent; in that
            // case the method returns null.
            this.lastUpdateTime = System.currentTimeMillis();
            final MAFParameter parameter = this.parameters.remove(key);
            this.notifyListeners();
            return parameter;
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFGlobalContext#clearParameters()
     */
    @Override
    public synchronized void clearParameters() {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.clearParameters()'");

        try {
            // Clearing an already empty map still counts as a change and notifies listeners.
            this.lastUpdateTime = System.currentTimeMillis();
            this.parameters.clear();
            this.notifyListeners();
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFGlobalContext#getLastUpdateTime()
     */
    @Override
    public synchronized long getLastUpdateTime() {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.getLastUpdateTime()'");

        try {
            // Milliseconds since the epoch, starting at construction time and updated by each
            // mutating method.
            return this.lastUpdateTime;
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.maf.ext.api.MAFGlobalContext#registerChangeListener(com.sap.maf.ext.api.MAFEventListener)
     */
    @Override
    public synchronized void registerChangeListener(final MAFEventListener listener) {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(
                MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.registerChangeListener(listener)'");

        try {
            // iterate over the listener registry and remove the garbage collected
            if (this.listenerRegistry != null) {

                // A single pass both drops collected listeners and detects a duplicate. Duplicates
                // are matched by identity (==), not equals, and a duplicate returns before
                // anything is added.
                final ListIterator<WeakReference<MAFEventListener>> itRegistry = this.listenerRegistry.listIterator();

                while (itRegistry.hasNext()) {

                    final MAFEventListener currentListener = itRegistry.next().get();
                    if (currentListener == null) {

                        // Removing cleared references here keeps the list from growing with dead
                        // entries when many short-lived listeners register.
                        itRegistry.remove();
                    } else if (currentListener == listener) {

                        // found the listener in the registry -> no need to add it to the registry
                        return;
                    }
                }
            } else {

                // create listener registry
                this.listenerRegistry = new ArrayList<WeakReference<MAFEventListener>>();
            }

            // New listeners are appended, so notification follows registration order.
            this.listenerRegistry.add(new WeakReference<MAFEventListener>(listener));
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }

    }

    /**
     * Traverses through all listeners and calls their onEvent method. Dead listeners (those objects that
     * were referenced only by the weak reference) are removed from the listener registry.
     */
    private void notifyListeners() {
        // buy trace header
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                "'MAFDefaultGlobalContext.notifyListeners()'");

        try {
            // no listeners -> no need to call them
            if (this.listenerRegistry == null) {
                // A null registry means nothing was ever registered, or every listener was
                // collected and the list was discarded.
                return;
            }

            // remove garbage collected listeners and call the onEvent() for the remaining ones
            final ListIterator<WeakReference<MAFEventListener>> itRegistry = this.listenerRegistry.listIterator();

            while (itRegistry.hasNext()) {

                // get() returns null once the listener has been garbage collected.
                final MAFEventListener listener = itRegistry.next().get();
                if (listener == null) {

                    itRegistry.remove();
                } else {

                    // The event names no parameter, so listeners must read the context again to
                    // learn what changed. The call runs synchronously on the mutating thread while
                    // the context's lock is held.
                    listener.onEvent("onGlobalContextChanged");
                }
            }

            // if there are no listeners in the registry we just set it to null
            if (this.listenerRegistry.isEmpty()) {

                // Dropping the empty list lets later notifications return early; the next
                // registerChangeListener creates a new list.
                this.listenerRegistry = null;
            }
        } finally {

            logger.logExiting(
                    MAFDefaultGlobalContext._MAF_LOGGER_TAG,
                    lId);
        }
    }

}
