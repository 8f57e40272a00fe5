package com.sap.maf.ext;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationUIElementCreator;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTileController;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for the creation of UI elements.
 */
class MAFUIElementFactory {
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFUIElementFactory";

    /**
     * Maps UI element id strings to Android view ids: the list index is the view id. The list is
     * static, so every factory and every tile share it. Nothing here removes entries, so an index
     * stays tied to its string. For example, "a" becomes 0, "b" becomes 1, and "a" again becomes
     * 0.
     */
    private static final List<String> uiElementIdMap = new ArrayList<String>();

    /**
     * reads the UI element id of the view
     * 
     * @param view
     *            the view
     * @return UI element id
     */
    static String getUIElementId(final View view) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFUIElementFactory.getUIElementId(view)'");
        try {

            // Negative ids, View.NO_ID (-1) among them, and ids at or beyond the list size return
            // null.
            if (view != null && view.getId() >= 0 && view.getId() < MAFUIElementFactory.uiElementIdMap.size()) {
                return MAFUIElementFactory.uiElementIdMap.get(view.getId());
            }

            return null;
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * read the view Id
     * 
     * @param uiElementId
     *            the UI element id
     * @return the view Id
     */
    static int getViewId(final String uiElementId) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger.logEntering(_MAF_LOGGER_TAG,
                "'MAFUIElementFactory.getViewId(uiElementId)'");

        try {

            // An id that was never registered yields -1, which equals View.NO_ID.
            return MAFUIElementFactory.uiElementIdMap.indexOf(uiElementId);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    private final MAFDefaultUIElementCreator defaultUIElementCreator;

    private final MAFApplicationUIElementCreator appUiElementCreator;

    private final MAFDynamicValueResolver dynamicValueResolver;

    /**
     * Creates a new instance of a MAFUIElementFactory.
     * 
     * @param appUiElementCreator
     *            the UI element creator from the application
     * @param dynamicValueResolver
     * @param performanceAgent
     * @param errorListener
     */
    MAFUIElementFactory(final MAFApplicationUIElementCreator appUiElementCreator,
            final MAFDynamicValueResolver dynamicValueResolver, final MAFPerformanceAgent performanceAgent,
            final MAFApplicationErrorListener errorListener) {
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger
                .logEntering(
                        _MAF_LOGGER_TAG,
                        "'MAFUIElementFactory.MAFUIElementFactory(appUiElementCreator, dynamicValueResolver, performanceAgent, errorListener)'");
        try {

            this.appUiElementCreator = appUiElementCreator;

            this.dynamicValueResolver = dynamicValueResolver;

            // The default creator receives this factory, which it passes on as the tileFactory for
            // creating nested elements.
            this.defaultUIElementCreator = new MAFDefaultUIElementCreator(this, dynamicValueResolver, performanceAgent,
                    errorListener);

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * create a new view with all UI elements of the tile
     * 
     * @param uiElementConfig
     *            the UI element configuration
     * @param tileController
     *            the {@link MAFTileController} to bind the views to
     * @param parentView
     *            the parent view
     * @param availableWidth
     * @param availableHeight
     * @param tile
     *            the tile
     * @return the view containing the created UI elements
     */
    View createUIElement(final MAFUIElementConfiguration uiElementConfig,
            final MAFTileController tileController, final ViewGroup parentView,
            final int availableWidth, final int availableHeight, final MAFDefaultTile tile) {
        // The order is: resolve parameters, ask the application whether it takes over, create the
        // view, let the application post-process it, then assign the view id. The id comes last,
        // so it lands on whatever view the after hook returned.
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger
                .logEntering(
                        _MAF_LOGGER_TAG,
                        "'MAFUIElementFactory.createUIElement(uiElementConfig, tileController, parentView, availableWidth, availableHeight, tile)'");
        try {
            final String uiElementId = uiElementConfig.getParameterMap().get("uiElementId");
            final String uiElementType = uiElementConfig.getType();
            final MAFActivityState activityState = tile.getActivityState();

            List<MAFParameter> parameters = null;

            // Parameters are resolved only when an application creator exists. Otherwise the list
            // stays null and no parameter value is resolved.
            if (appUiElementCreator != null) {
                parameters = new ArrayList<MAFParameter>();
                for (final MAFParameterConfiguration paramConfig : uiElementConfig.getParamaters()) {
                    // resolve the value of the parameter
                    final Object value = dynamicValueResolver.resolveValue(paramConfig.getParameterValue(), tile);

                    parameters.add(new MAFDefaultParameter(paramConfig.getParameterId(), value));
                }
            }

            View view;
            /* let's see what the application wants to do... */
            if (appUiElementCreator != null
                    && appUiElementCreator.beforeCreateUIElement(activityState, uiElementId, uiElementType,
                            parentView,
                            availableWidth, availableHeight, parameters, tile)) {
                // we let the application do it...
                view = appUiElementCreator.createUIElement(activityState, uiElementId, uiElementType, parentView,
                        availableWidth,
                        availableHeight, parameters, tile);

                logger.log(
                        Log.DEBUG,
                        _MAF_LOGGER_TAG,
                        "UI Element creation for UI Element with Id '",
                        uiElementId,
                        "' and type '",
                        uiElementType,
                        "' has been taken over by the application");
            } else {
                // or, we do it ourselves...
                view = defaultUIElementCreator.createUIElement(uiElementConfig, tileController, parentView,
                        availableWidth,
                        availableHeight, tile);
                logger.log(
                        Log.DEBUG,
                        _MAF_LOGGER_TAG,
                        "UI Element with Id '",
                        uiElementId,
                        "' and type '",
                        uiElementType,
                        "' has been taken created internally");
            }

            /*
             * Ok, so now let's see if the application still wants to change something in the UI Element we just created...
             */
            if (appUiElementCreator != null) {
                // The return value replaces the view, so the application may hand back a different
                // view than the one just created.
                view = appUiElementCreator.afterCreateUIElement(view, activityState, uiElementId, uiElementType,
                        parentView,
                        availableWidth,
                        availableHeight, parameters, tile);
                logger.log(
                        Log.DEBUG,
                        _MAF_LOGGER_TAG,
                        "Just created UI Element with Id '",
                        uiElementId,
                        "' and type '",
                        uiElementType,
                        "' has been given to application for further (optional) changes/decoration");
            }

            // An element without uiElementId keeps whatever id its view already has. The same
            // uiElementId in different tiles gets the same view id.
            if (uiElementId != null) {
                int index = MAFUIElementFactory.uiElementIdMap.indexOf(uiElementId);
                if (index == -1) {
                    index = MAFUIElementFactory.uiElementIdMap.size();
                    MAFUIElementFactory.uiElementIdMap.add(uiElementId);
                }

                view.setId(index);
            }

            return view;

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * refresh the view containing the UI elements of a tile
     * 
     * @param view
     *            the view to be refreshed
     * @param uiElementConfig
     *            the UI element configuration
     * @param tileController
     *            the {@link MAFTileController} to bind the views to
     * @param parentView
     *            the parent view
     * @param availableWidth
     * @param availableHeight
     * @param tile
     *            the tile
     */
    void refreshUIElement(final View view, final MAFUIElementConfiguration uiElementConfig,
            final MAFTileController tileController, final ViewGroup parentView,
            final int availableWidth, final int availableHeight, final MAFDefaultTile tile) {
        // Same steps as createUIElement, but on an existing view. The after hook's result is not
        // used, so the view passed in is always the one that receives the id.
        final MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        final long lId = logger
                .logEntering(
                        _MAF_LOGGER_TAG,
                        "'MAFUIElementFactory.refreshUIElement(view, uiElementConfig, tileController, parentView, availableWidth, availableHeight, tile)'");
        try {
            final String uiElementId = uiElementConfig.getParameterMap().get("uiElementId");
            final String uiElementType = uiElementConfig.getType();
            final MAFActivityState activityState = tile.getActivityState();

            List<MAFParameter> parameters = null;

            if (appUiElementCreator != null) {
                parameters = new ArrayList<MAFParameter>();
                for (final MAFParameterConfiguration paramConfig : uiElementConfig.getParamaters()) {
                    // resolve the value of the parameter
                    final Object value = dynamicValueResolver.resolveValue(paramConfig.getParameterValue(), tile);

                    parameters.add(new MAFDefaultParameter(paramConfig.getParameterId(), value));
                }
            }

            /* let's see what the application wants to do... */
            if (appUiElementCreator != null
                    && appUiElementCreator.beforeRefreshUIElement(view, activityState, uiElementId, uiElementType,
                            parentView,
                            availableWidth, availableHeight, parameters, tile)) {
                // we let the application do it...
                appUiElementCreator.refreshUIElement(view, activityState, uiElementId, uiElementType, parentView,
                        availableWidth,
                        availableHeight, parameters, tile);

                logger.log(
                        Log.DEBUG,
                        _MAF_LOGGER_TAG,
                        "UI Element refresh for UI Element with Id '",
                        uiElementId,
                        "' and type '",
                        uiElementType,
                        "' has been taken over by the application");
            } else {
                // or, we do it ourselves...
                defaultUIElementCreator.refreshUIElement(view, uiElementConfig, tileController, parentView,
                        availableWidth,
                        availableHeight, tile);
                logger.log(
                        Log.DEBUG,
                        _MAF_LOGGER_TAG,
                        "UI Element with Id '",
                        uiElementId,
                        "' and type '",
                        uiElementType,
                        "' has been taken refreshed internally");
            }

            /*
             * Ok, so now let's see if the application still wants to change something in the UI Element we just refreshed...
             */
            if (appUiElementCreator != null) {
                appUiElementCreator.afterRefreshUIElement(view, activityState, uiElementId, uiElementType, parentView,
                        availableWidth,
                        availableHeight, parameters, tile);
                logger.log(
                        Log.DEBUG,
                        _MAF_LOGGER_TAG,
                        "Refreshed UI Element with Id '",
                        uiElementId,
                        "' and type '",
                        uiElementType,
                        "' has been given to application for further (optional) changes/decoration");
            }

            // The id is registered here too, so a uiElementId first seen during a refresh still
            // gets its own index.
            if (uiElementId != null) {
                int index = MAFUIElementFactory.uiElementIdMap.indexOf(uiElementId);
                if (index == -1) {
                    index = MAFUIElementFactory.uiElementIdMap.size();
                    MAFUIElementFactory.uiElementIdMap.add(uiElementId);
                }

                view.setId(index);
            }

        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
}
