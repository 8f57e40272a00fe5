/*
 * Builds a configured tile into an Android view tree, loads its data bindings through the tile
 * controller, and turns configured events, menu items and toolbar buttons into controller actions.
 * setActivityState must run before getView, refresh or onEvent do real work, because each of them
 * reads the activity from activityState and unboxes waitForContext, which setActivityState fills.
 * getView chooses or recreates a root ScrollView or LinearLayout, then refresh requests the
 * bindings and rebuilds the content on the UI thread. Composite tiles hand the work to child tiles
 * and lay them out as split, tab or default arrangements for the current orientation. Progress
 * views and alerts are opened and closed by sending built-in actions such as showProgressView,
 * dismissProgressView and showAlertView through the controller, keyed by prefixed progress ids.
 */
package com.sap.maf.ext;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sap.maf.ext.MAFConfigurationConstants.BlockUIEnum;
import com.sap.maf.ext.MAFConfigurationConstants.CompositeLayoutEnum;
import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActionInfo;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFBinding;
import com.sap.maf.ext.api.MAFDataProgressListener;
import com.sap.maf.ext.api.MAFDataResult;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFMenuItemDescriptor;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFPerformProgressListener;
import com.sap.maf.ext.api.MAFPerformResult;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFResultStateEnum;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.ext.api.MAFUIException;
import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.MAFUIFactory;
import com.sap.maf.uicontrols.view.MAFActionBar;
import com.sap.maf.uicontrols.view.MAFActionBarItem;
import com.sap.maf.uicontrols.view.MAFTabWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

class MAFDefaultTile implements MAFTile {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultTile";
    /**
     * Prefix for the progress id of a binding that is still loading. refresh shows the progress
     * under "bindingLoading-" plus the binding id, and DataLoadMonitoringListener dismisses it
     * with the same string, so both sides must build the id the same way.
     */
    private static final String PM_BINDING_PREFIX="bindingLoading-";
    /**
     * Prefix for the progress id of a long-running action. showProgressViewForAction shows it and
     * GeneralActionResultListener dismisses it under "actionExecuting-" plus the action id.
     */
    private static final String PM_ACTION_PREFIX="actionExecuting-";
    /**
     * Joins child titles when a composite tile has no title of its own, so children titled
     * "Orders" and "Items" give "Orders - Items".
     */
    private static final String TILE_TITLE_SEPARATOR=" - ";

    private final MAFUIElementFactory mafUIElementFactory;
    private final MAFDynamicValueResolver mafDynamicValueResolver;
    /**
     * Controller that every data request, action and context read in this class goes through.
     * addChildTile also makes it the parent controller of each child tile's controller.
     */
    private final MAFTileController mafTileController;
    private final MAFTileConfiguration mafTileConfiguration;
    /**
     * Optional timing hook. Every use below is guarded by a null check, so a tile built without an
     * agent skips the interval and interaction-step calls.
     */
    private MAFPerformanceAgent performanceAgent = null;

    /**
     * Starts as this tile. addChildTile hands the current value to each child, so a tree of tiles
     * can share one main tile.
     */
    private MAFTile mainTile = this;
    /**
     * Stays null until the first addChildTile call. getChildTile and getChildrenTiles treat null
     * as having no children.
     */
    private List<MAFTile> childrenTiles;

    /**
     * Root view returned by getView: a ScrollView or a vertical LinearLayout from
     * recreateContentView, or a placeholder while waiting for context. setActivityState sets it to
     * null when the activity state changes, which forces getView to build it again.
     */
    private ViewGroup contentView;

    /**
     * Width and height used for the last rebuild. getView compares them with its arguments to
     * decide whether to recreate the root. With a toolbar, the stored height is the argument minus
     * the toolbar height.
     */
    private int availableWidth;
    private int availableHeight;
    private MAFActivityState activityState;
    /**
     * Screen density from setActivityState. The default composite layout passes it when it turns
     * tile-ref widths and heights into pixels.
     */
    private float density;
    /**
     * Tallest tab indicator height found by the measuring pass in addTabs. It stays 0 until
     * measured, and while it is non-zero the measuring pass is skipped, so the value is kept for
     * the life of the tile. It is subtracted from the height handed to each tab's content.
     */
    private int tabHeight;

    /**
     * Tag of the selected tab in a tab composite, which is the child tile id. addTabs sets it to
     * the first shown tab, the tab listener updates it, and getMenuItemsFromTileContainer uses it
     * to take menu items from that tab only.
     */
    private String selectedTileId;

    /**
     * Event ids whose handler is running on the UI thread. The handler in onEvent adds the id
     * before executing and removes it in finally, so a nested call for the same id fails instead
     * of recursing.
     */
    private final Set<String> runningEvents = new HashSet<String>();

    /**
     * Set when onGlobalContextChanged arrives while the window is not active. The next getView
     * fires the event again so the change is applied once the tile is visible.
     */
    private boolean onGlobalContextChangePending;

    // Snapshot of local (tile) context taken at construction and updated on context changes and refreshes.
    MAFTileContext localTileContext;
    // Snapshot of global context taken at construction and updated on global context change.
    MAFGlobalContext globalContextSnapshot;

    /**
     * Holds three states. It is null until the first setActivityState resolves the
     * "waitForContext" parameter ("true" or "1" mean true). While true, getView returns a
     * placeholder and both refresh methods return early, until an onContextChanged event sets it
     * to false.
     */
    private Boolean waitForContext;

    /**
     * Receives asynchronous binding results requested by refresh. The success and failure
     * callbacks merge the returned tile context and rebuild the view, and the update callback
     * closes the binding's progress view and alerts on failure. refresh holds this listener's lock
     * while it calls getData and sends the show-progress actions, and onDataRetrieveUpdate takes
     * the same lock, so a dismissal cannot be sent while refresh is still inside that block.
     */
    private class DataLoadMonitoringListener implements MAFDataProgressListener {

        private static final String _MAF_LOGGER_TAG = MAFDefaultTile._MAF_LOGGER_TAG + ".DataLoadMonitoringListener";

        /** {@inheritDoc}
         */
        public void onDataRetrieveSuccess(MAFDataResult result) {
            // Merges the loaded values into the local context before the rebuild, so the rebuilt
            // views resolve against the new data.
            MAFTileContext.Util.merge(localTileContext, result.getTileContext());
            MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Data Retrieve successfully finished");
            // Success and failure both end here, so the view is rebuilt and onAfterDataLoad fires
            // whatever the outcome.
            dataLoadCompleted();
        }

        /** {@inheritDoc}
         */
        public void onDataRetrieveUpdate(MAFBinding binding, MAFDataResult result) {

            String bindingId = binding.getId();

            // Waits for refresh to leave its synchronized block on this same listener, then
            // dismisses the progress that refresh opened under the matching "bindingLoading-" id.
            synchronized (this) {
                mafTileController.performActions(activityState, Arrays.asList((MAFAction)
                        new MAFDefaultAction("dismissProgressView", Arrays.asList((MAFParameter)
                                new MAFDefaultParameter("progressId", PM_BINDING_PREFIX+bindingId)))),
                                null, null, null, MAFDefaultTile.this, null);
            }

            MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Data Retrieve updated");

            // An alert is shown only for a FAILED state of this binding. Its title and message
            // come from the binding's own alertTitle and alertMessage parameters.
            if (result.getRetrieveStates().get(bindingId) == MAFResultStateEnum.FAILED) {
                MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Data Retrieve failed at update");
                List<MAFParameter> parameters = binding.getParameters();
                List<MAFParameter> actionParameters = new ArrayList<MAFParameter>();
                actionParameters.add(new MAFDefaultParameter("alertTitle", MAFParameter.Util.getParameterValue(parameters, "alertTitle")));
                actionParameters.add(new MAFDefaultParameter("alertMessage", MAFParameter.Util.getParameterValue(parameters, "alertMessage")));
                // An empty cancel text is passed on instead of a binding-configured one, so the
                // alert built here carries no configured button label.
                actionParameters.add(new MAFDefaultParameter("cancelButtonText", ""));
                mafTileController.performActions(activityState, Arrays.asList((MAFAction)
                        new MAFDefaultAction("showAlertView", actionParameters)), null, null, null, MAFDefaultTile.this, null);
            }
        }

        /** {@inheritDoc}
         */
        public void onDataRetrieveFailed(MAFDataResult result) {
            // The context is merged even on failure, so any partial context the controller
            // returned is kept. The first error is logged before the view is rebuilt.
            MAFTileContext.Util.merge(localTileContext, result.getTileContext());
            MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, MAFDataResult.Util.getFirstError(result), 0L, "Data Retrieve failed");
            dataLoadCompleted();
        }

        /**
         * The callbacks may arrive off the UI thread, so the rebuild and the onAfterDataLoad event
         * are posted to the activity's UI thread, in that order.
         */
        private void dataLoadCompleted() {

            activityState.getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    updateContentView(availableWidth, availableHeight);
                    onEvent("onAfterDataLoad");
                }
            });
        }
    }

    /**
     * Follows the actions started by fireActions. It keeps the started list so it can map the ids
     * reported by the controller back to MAFAction objects. Its callbacks lock on the listener,
     * and fireActions holds that lock while it calls performActions, so callbacks wait until
     * fireActions has handled the first result.
     */
    private class GeneralActionResultListener implements MAFPerformProgressListener {

        private static final String _MAF_LOGGER_TAG = MAFDefaultTile._MAF_LOGGER_TAG + ".DataLoadMonitoringListener";

        /**
         * The list handed to performActions. onPerformFailed searches it for the failed action's
         * alert parameters.
         */
        private final List<MAFAction> executedActions;

        private GeneralActionResultListener(List<MAFAction> executedActions) {
            this.executedActions = executedActions;
        }

        /** {@inheritDoc}
         */
        public synchronized void onPerformSuccess(MAFPerformResult result) {
            MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Actions successfully performed");
        }

        /** {@inheritDoc}
         */
        public synchronized void onPerformUpdate(MAFAction action, MAFPerformResult result) {

            long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "onPerformUpdate", "action", "result");

            try {
                MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Actions performing state updated");

                // A RUNNING state opens progress for the action. Any other state dismisses it, but
                // only when hasProgressView says a titled progress view would have been opened,
                // because an indicator has no id to dismiss.
                if (result.getActionStates().get(action.getId()) == MAFResultStateEnum.RUNNING) {
                    showProgressViewForAction(action, null, null, null);
                } else if (hasProgressView(action)) {
                    mafTileController.performActions(activityState, Arrays.asList((MAFAction)
                            new MAFDefaultAction("dismissProgressView", Arrays.asList((MAFParameter)
                                    new MAFDefaultParameter("progressId", PM_ACTION_PREFIX+action.getId())))),
                                    null, null, null, MAFDefaultTile.this, null);
                }

            } finally {
                MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
            }
        }

        /** {@inheritDoc}
         */
        public synchronized void onPerformFailed(MAFPerformResult result) {

            long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "onPerformUpdate", "action", "result");

            try {
                MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, result.getError(), 0L, "Action execution failed");

                // The controller reported failure, so one action in the result must be FAILED and
                // must be one of the started actions. If either lookup fails, a MAFUIException is
                // thrown.
                String failedActionId = MAFPerformResult.Util.findActionIdByState(result, MAFResultStateEnum.FAILED);
                if (failedActionId == null) {
                    throw new MAFUIException("No failed actions are found in the perform result meanwhile tile controller indicates that one has failed. This is a violation of the contract of MAFTileController.performAction()!");
                }
                MAFAction failedAction = MAFAction.Util.findActionById(executedActions, failedActionId);
                if (failedAction == null) {
                    throw new MAFUIException("Failed action is not among the ones which were started. This is a violation of the contract of MAFTileController.performAction()!");
                }

                // A missing alertTitle or alertMessage is passed on as a null value.
                MAFParameter alertTitleParam = failedAction.getParameter("alertTitle");
                MAFParameter alertMessageParam = failedAction.getParameter("alertMessage");
                // The cancel text is copied through only when the failed action defines it.
                // Without it, the alert gets no cancelButtonText parameter at all.
                MAFParameter cancelTextParam = failedAction.getParameter("cancelButtonText");

                List<MAFParameter> actionParameters = new ArrayList<MAFParameter>();
                actionParameters.add(new MAFDefaultParameter("alertTitle", alertTitleParam == null ? null : alertTitleParam.getValueAsString()));
                actionParameters.add(new MAFDefaultParameter("alertMessage", alertMessageParam == null ? null : alertMessageParam.getValueAsString()));
                if (cancelTextParam != null) {
                    actionParameters.add(cancelTextParam);
                }

                // The alert is sent as a fresh controller action with no listener, so a failure to
                // show it is not reported back here.
                mafTileController.performActions(activityState, Arrays.asList((MAFAction)
                        new MAFDefaultAction("showAlertView", actionParameters)), null, null, null, MAFDefaultTile.this, null);

            } finally {
                MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
            }
        }
    }

    /**
     * Snapshots the controller's tile and global contexts at construction. activityState stays
     * null until setActivityState, so onEvent returns false and getView cannot run before then.
     */
    MAFDefaultTile(MAFTileConfiguration mafTileConfiguration, MAFUIElementFactory mafUIElementFactory, MAFDynamicValueResolver mafDynamicValueResolver, MAFTileController mafTileController, MAFPerformanceAgent performanceAgent, MAFApplicationErrorListener errorListener) {
        this.mafTileConfiguration = mafTileConfiguration;
        this.mafUIElementFactory = mafUIElementFactory;
        this.mafDynamicValueResolver = mafDynamicValueResolver;
        this.mafTileController = mafTileController;
        this.performanceAgent = performanceAgent;
        localTileContext = mafTileController.getTileContext();
        globalContextSnapshot = mafTileController.getGlobalContext();
    }

    // Public methods of MAFTile

    /** {@inheritDoc}
     */
    public String getId() {

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getId");

        try {
        	if (null == mafTileConfiguration) {
        			return null;
        		}
        	else {
        		return mafTileConfiguration.getTileId();
        	}
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public View getView(boolean forceCreate) {
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDefaultTile getView(boolean forceCreate) interaction step");
            performanceAgent.startInterval("MAFDefaultTile getView(boolean forceCreate)", 0);
        }
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getView", "forceCreate");
        try {
            Activity activity = activityState.getActivity();

            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Retrieving Window display frame rect for view view sizing");

            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            return getView(forceCreate, defaultDisplay.getWidth(), defaultDisplay.getHeight() - rect.top);
        }
        finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDefaultTile getView(boolean forceCreate) interaction step");
                performanceAgent.stopInterval("MAFDefaultTile getView(boolean forceCreate)");
            }
        }
    }

    /** {@inheritDoc}
     */
    public View getView(boolean forceCreate, int availableWidth, int availableHeight) {

        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDefaultTile getView(boolean forceCreate, int availableWidth, int availableHeight) interaction step");
            performanceAgent.startInterval("MAFDefaultTile getView(boolean forceCreate, int availableWidth, int availableHeight)", 0);
        }

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();

        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getView", "forceCreate", "availableWidth", "availableHeight");

        try {

            // onEvent runs the handler through runOnUiThread, which runs it at once when called on
            // the UI thread and queues it otherwise.
            onEvent("onBeforeAppear");

            String tileId = getId();

            // Unboxes waitForContext, so setActivityState must already have resolved it. The
            // placeholder fills the given space and replaces contentView until context arrives.
            if (waitForContext) {
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Context is not ready. Waiting for context");
                Activity activity = activityState.getActivity() ;
                contentView = new LinearLayout(activity);
                contentView.setLayoutParams(new ViewGroup.LayoutParams(availableWidth, availableHeight));
                String displayDefaultProgress = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, mafTileConfiguration.getParameterMap().get("displayDefaultProgress"), this);
                // The spinner is left out only when displayDefaultProgress resolves to "false"
                // (any case) or "0". A missing or null value shows it, centred and fixed at 30 by
                // 30 pixels.
                if  (!("false".equalsIgnoreCase(displayDefaultProgress)) && !(("0").equals(displayDefaultProgress)) )
                {
                    mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Displaying default progress bar while waiting");
                    ((LinearLayout)contentView).setGravity(Gravity.CENTER);
                    ProgressBar defaultProgress = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
                    defaultProgress.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
                    contentView.addView(defaultProgress);
                }
                // onAfterAppear fires on this path too, so the appear events come in pairs even
                // for the placeholder.
                onEvent("onAfterAppear");
                return contentView ;
            }

            // Replays a global context change that arrived while the window was inactive. The
            // handler clears the pending flag once it runs with the window active.
            if (onGlobalContextChangePending) {
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Context has been updated for this tile. Apply changes.");
                onEvent("onGlobalContextChanged");
            }

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "getView: ", tileId, " MAFDefaultTile");


            // If Availabale are different then re-create anyway and use the new dimensions
            if (forceCreate || contentView == null || contentView.getChildCount() == 0
                    || this.availableWidth != availableWidth || this.availableHeight != availableHeight
                    || ((contentView.getParent() != null) && (contentView.getContext() != activityState.getActivity()))) {

                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Content view is to be recreated. Force create is ", Boolean.toString(forceCreate));

                recreateContentView();

                this.availableWidth = availableWidth;

                if (mafTileConfiguration.hasToolbar()) {
                    // A toolbar takes 48 dp off the height used for the content. At density 2.0
                    // that is 96 px, so 1848 px becomes 1752 px.
                    this.availableHeight = availableHeight - (int) (48 * activityState.getActivity().getResources().getDisplayMetrics().density);
                }
                else {
                    this.availableHeight = availableHeight;
                }

            }

            // refresh only posts the rebuild to the UI thread, so the returned contentView may be
            // filled after this method returns.
            refresh();

            onEvent("onAfterAppear");

            return contentView;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDefaultTile getView(boolean forceCreate, int availableWidth, int availableHeight) interaction step");
                performanceAgent.stopInterval("MAFDefaultTile getView(boolean forceCreate, int availableWidth, int availableHeight)");
            }
        }
    }

    /**
     * Rebuilds the content inside the existing root: it clears the root, builds the tile's view,
     * and when a toolbar is configured puts the toolbar above it. It reads contentView, so the
     * root must exist.
     */
    private void updateContentView(int availableWidth, int availableHeight) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "updateContentView", "availableWidth", "availableHeight");

        try {
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Updating content view");

            // The old children are dropped first so the rebuilt view does not pile up next to the
            // previous one.
            contentView.removeAllViews();

            View builtView = buildView(availableWidth, availableHeight);

            if (mafTileConfiguration.hasToolbar()) {
                // addToolbar inserts the bar at index 0 of contentView.
                addToolbar(activityState.getActivity());
                // A ScrollView holds one child, so the toolbar and the built view share a vertical
                // wrapper there.
                if (contentView instanceof ScrollView) {
                    View toolbar = contentView.getChildAt(0);
                    contentView.removeAllViews();
                    LinearLayout wrapper = new LinearLayout(activityState.getActivity());
                    wrapper.setOrientation(LinearLayout.VERTICAL);
                    wrapper.addView(toolbar);
                    wrapper.addView(builtView);
                    builtView = wrapper;
                }
            }

            // In the non-scroll case the toolbar already sits at index 0, so the built view is
            // added below it.
            contentView.addView(builtView);
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }

    }

    /** {@inheritDoc}
     */
    public String getTitle() {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getTitle");

        try {

            if (null == mafTileConfiguration) {
                return null;
            }
            else {
                String titleString = null ;
                String isHEaderVisibleString = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, mafTileConfiguration.getParameterMap().get("isHeaderVisible"), this);
                if (("false".equalsIgnoreCase(isHEaderVisibleString)) || ("0".equalsIgnoreCase(isHEaderVisibleString))) {
                    return null ;
                }
                // The raw parameter is checked for null before resolving, so a missing title stays
                // null.
                String titleParameter = mafTileConfiguration.getParameterMap().get("title");
                if (titleParameter != null) {
                    titleString = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, titleParameter, this);
                }
                if (titleString != null || !mafTileConfiguration.isComposite() ) {
                    return titleString;
                }
    			//If Composite Tile and has no Title then we build it from the children
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Composite Tile's title is null. Builidng title from sub-Tiles");

    			// Every composite layout that matches the current orientation adds to the title,
    			// not only the first one, and within each layout only tile refs that are not GONE
    			// and match the orientation count.
    			for (MAFCompositeLayoutConfiguration compositeLayoutConfig : mafTileConfiguration.getCompositeLayouts()) {

    				if (!MAFDeviceDataResolver.isRotation(activityState.getActivity(), compositeLayoutConfig.getOrientation())) {
    					continue;
    				}

    				for (MAFTileRefConfiguration tileRefConfig : compositeLayoutConfig.getTileRefs()) {

    					if (MAFUIElementCreator.evaluateVisibility(mafDynamicValueResolver, tileRefConfig.getParameterMap().get("visible"), this) == View.GONE) {
    						continue;
    					}

    					if (!MAFDeviceDataResolver.isRotation(activityState.getActivity(), tileRefConfig.getOrientation())) {
    						continue;
    					}

    					String ref = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, tileRefConfig.getRef(), this);

    					String childTitle;
                        // The resolved ref must name an existing child tile, since getChildTile
                        // returns null for unknown ids and the result is used directly. Children
                        // with a null title are skipped.
                        if ((childTitle = getChildTile(ref).getTitle()) != null) {
                            if (titleString == null) {
                                titleString = childTitle;
                            }
                            else {
                                titleString = titleString + TILE_TITLE_SEPARATOR + childTitle;
                            }
                        }
    				}
    			}
    			// A composite with no titled children gets an empty string rather than null, so
    			// the header still shows, just blank.
    			if (titleString != null) {
    				return titleString;
    			} else {
    				return "";
    			}
        }
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * One toolbar button whose actions are built once in the constructor. Their parameters,
     * condition included, are resolved when the toolbar is built, and each press sends that same
     * list to the controller with no result listener.
     */
    private class ToolbarAction extends MAFActionBarItem {
        List<MAFAction> actionList = new ArrayList<MAFAction>();
        public ToolbarAction(int id, String text, List<MAFActionConfiguration> actions) {
            super(id, null, text);
            for (MAFActionConfiguration actionConfiguration : actions) {
                // The false flag means any condition is resolved along with the other parameters
                // rather than kept raw.
                actionList.add(createAction(actionConfiguration.getActionId(), actionConfiguration.getParameterMap(), false));
            }
        }

        public void performAction() {
            mafTileController.performActions(activityState, actionList, null, null, null, MAFDefaultTile.this, null);
        }


    }
    /**
     * Adds an action bar at the top of contentView without a label or navigation, with one button
     * per configured toolbar item, numbered from 1 in configuration order.
     */
    private void addToolbar(Activity activity) {

        MAFActionBar aBar = new MAFActionBar(activity);
        aBar.setaLabel("");
        aBar.allowNavigation(false);
        contentView.addView(aBar, 0);

        int i = 0;

        for (MAFToolbarItemConfiguration item : mafTileConfiguration.getToolbar().getToolbarItems()) {
            i++;
            // The button text is the raw "text" parameter and is not passed through the dynamic
            // value resolver.
            ToolbarAction ta = new ToolbarAction(i, item.getParameterMap().get("text"), item.getActions());
            aBar.addDefaultAction(ta);
        }

    }

    /** {@inheritDoc}
     */
    public List<MAFMenuItemDescriptor> getMenuItems() {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getMenuItems");

        try {

            if (null == mafTileConfiguration) {
                // Without a configuration the menu is an empty list rather than null.
                return new ArrayList<MAFMenuItemDescriptor>();
            }

            // isTileContainer is a string here, compared with "true" ignoring case.
            if (mafTileConfiguration.isTileContainer().equalsIgnoreCase("true")) {
                return getMenuItemsFromTileContainer();
            }

            String optionMenuStyle = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, mafTileConfiguration.getActionPanelStyle(), this);

            // The option menu style is set on the shared palette singleton, so it also applies to
            // menus drawn after this call.
            MAFColorPalette.getInstance().setOptionMenu_flavor(optionMenuStyle);

    		List<MAFMenuItemDescriptor> resuList = new ArrayList<MAFMenuItemDescriptor> ();

    		Map<String, Integer> groupIds = new HashMap<String, Integer>();

    		List<MAFActionPanelItemConfiguration> actionPanelItemConfigs = mafTileConfiguration.getActionPanelItems();

    		int i = 0;

    		mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, Integer.toString(actionPanelItemConfigs.size()), " Action Panel Item is found for Tile");

    		for (MAFActionPanelItemConfiguration actionPanelItemConfig: actionPanelItemConfigs) {

            	String visibility = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, actionPanelItemConfig.getVisible(),this);
            	// Only "false" or "0" (any case) hides an item, and a null visibility keeps it.
            	if ("false".equalsIgnoreCase(visibility) || ("0".equalsIgnoreCase(visibility))) {
            		continue;
            	}

    			Activity activity = activityState.getActivity();
    			if (!MAFDeviceDataResolver.isRotation(activity, actionPanelItemConfig.getOrientation())) {
    				continue;
    			}

                List<MAFActionConfiguration> actionConfigs = actionPanelItemConfig.getActions();
                List<MAFAction> actions = new ArrayList<MAFAction>();
                for (MAFActionConfiguration actionConfiguration : actionConfigs) {
                    // Actions that do not match the current orientation are left out while the
                    // item itself stays.
                    if (!MAFDeviceDataResolver.isRotation(activity, actionConfiguration.getOrientation())) {
                        continue;
                    }

                    // The true flag keeps each action's condition unresolved, so selectedMenuItem
                    // can check it when the item is chosen.
                    actions.add(createAction(actionConfiguration.getActionId(), actionConfiguration.getParameterMap(), true));
                }

        		String group = actionPanelItemConfig.getGroup();

        		// Group ids are handed out in the order groups are first seen: groups "a", "b",
        		// "a" give 0, 1, 0. A null group is a key like any other.
        		int groupId;
        		if (groupIds.containsKey(group)) {
        			groupId = groupIds.get(group);
        		}
        		else {
        			groupId = groupIds.size();
        			groupIds.put(group, groupId);
        		}

        		String title = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, actionPanelItemConfig.getTitle(), this);

                Drawable icon = mafDynamicValueResolver.resolveImageSource(actionPanelItemConfig.getImageSrc(), this)  ;

        		// The item id grows only for kept items, so ids 0, 1, 2 match positions in the
        		// returned list, which selectedMenuItem uses as an index.
        		MAFMenuItemDescriptor menuItemDescriptor = new MAFDefaultMenuItemDescriptor(groupId, i++, title, icon, actions);
        		resuList.add(menuItemDescriptor);
        	}
    		return resuList;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }

    }

	/**
	 * Collects menu items from child tiles for the first layout that matches the orientation. A
	 * layout name that is not a known enum value gives an empty list. The switch's default branch
	 * returns before it could reach the tab case, so the tab case runs only for the tab layout.
	 */
	private List<MAFMenuItemDescriptor> getMenuItemsFromTileContainer() {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Retrieving Action Panel Items from subTiles");

		List<MAFCompositeLayoutConfiguration> compositeLayouts = mafTileConfiguration.getCompositeLayouts();

		for (MAFCompositeLayoutConfiguration compositeLayoutConfig : compositeLayouts) {

            Activity activity = activityState.getActivity();
			if (!MAFDeviceDataResolver.isRotation(activity, compositeLayoutConfig.getOrientation())) {
				continue;
			}

			CompositeLayoutEnum compositeLayout;
			try {
				compositeLayout = CompositeLayoutEnum.valueOf(compositeLayoutConfig.getLayout());
			} catch (Exception e) {
				return new ArrayList<MAFMenuItemDescriptor>();
			}

			switch (compositeLayout) {

			default:
				// Refs that are GONE or do not match the orientation are skipped. They are
				// compared by their raw ref against child ids.
				List<MAFTileRefConfiguration> tileRefConfigs = compositeLayoutConfig.getTileRefs();
				List<String> tilesToSkip = new ArrayList<String>();
				for (MAFTileRefConfiguration tileRefConfig : tileRefConfigs) {
					if (MAFUIElementCreator.evaluateVisibility(mafDynamicValueResolver, tileRefConfig.getParameterMap().get("visible"), this) == View.GONE) {
						tilesToSkip.add(tileRefConfig.getRef());
					}
					else if (!MAFDeviceDataResolver.isRotation(activity, tileRefConfig.getOrientation())) {
						tilesToSkip.add(tileRefConfig.getRef());
					}
				}

                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Collectiong Menu Items from sub-Tiles");

				List<MAFMenuItemDescriptor> menuItems = new ArrayList<MAFMenuItemDescriptor>() ;

				for (MAFTile tile : childrenTiles)  {
					String tileId = tile.getId() ;

					if ((tileId != null) && (!tilesToSkip.contains(tileId))) {
							menuItems.addAll(tile.getMenuItems());
							// For the nav layout only the first shown child's items are returned.
							// Other layouts concatenate the items of all shown children in child
							// order.
							if (compositeLayout == CompositeLayoutEnum.nav) {
								return menuItems ;
							}
					}
				}

				return menuItems ;
			case tab:
				// For tabs only the selected tab's items are used. Without a selection or a
				// matching child, the switch ends and the loop moves on to the next layout.
				if (selectedTileId != null) {

                    mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Collectiong Menu Items from selected tab");

    				MAFTile tile = null;
    				if ((tile = getChildTile(selectedTileId)) != null) {
    					return tile.getMenuItems() ;
    				}
				}
			}
		}

		return new ArrayList<MAFMenuItemDescriptor>();
	}

    /** {@inheritDoc}
     */
    public boolean selectedMenuItem(MenuItem menuItem, List<MAFMenuItemDescriptor> menuItems) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "selectedMenuItem", "menuItem", "menuItems");

        try {

    		int itemId = menuItem.getItemId();

    		if (itemId >= 0 && itemId < menuItems.size()) {

                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Action Panel Item for menu Item with Id '", Integer.toString(itemId), ", has been selected");

    			MAFMenuItemDescriptor actionMenuItem = menuItems.get(itemId);
    			// Works on a copy so dropping actions whose condition fails leaves the
    			// descriptor's own list alone.
    			List<MAFAction> actions = new ArrayList<MAFAction>(actionMenuItem.getActions());

                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, Integer.toString(actions.size()), " actions is to be executed for Action Panel Item with Menu Item Id '", Integer.toString(itemId), "'");

        		// Avoid concurrent modification exception.
                for (ListIterator<MAFAction> itActions = actions.listIterator(); itActions.hasNext(); ) {

                    MAFAction action = itActions.next();

                    MAFParameter conditionParam = action.getParameter("condition");
                    // A missing condition becomes an empty string, which does not resolve to
                    // "false", so the action is kept.
                    String condition = conditionParam == null ? "" : conditionParam.getValueAsString();

                    // Only a condition that resolves to "false" (any case) removes the action.
                    // Unlike visibility, "0" does not.
                    if ("false".equalsIgnoreCase(MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, condition, this))) {
                        itActions.remove();

                        mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Action condition is false for action '", action.getId(), "'");
                    }
                }

                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "MenuItem with Id '", Integer.toString(itemId), "' selected. ", Integer.toString(actions.size()), " action(s) will be executed");

        		// Sent under the event id "onMenuItem" with the MenuItem as the UI element.
        		// fireActions does nothing for an empty list, but the method still reports the
        		// item as handled.
        		fireActions("onMenuItem", null, menuItem, actions);

        		return true;
    		}

    		return false;

        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public MAFTileController getController() {
        return mafTileController;
    }

    /** {@inheritDoc}
     */
    public View findViewById(String uiElementId) {
        return findViewById(uiElementId, contentView);
    }

    /** {@inheritDoc}
     */
    public View findViewById(String uiElementId, View view) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "findViewById", "uiElementId", "view");

        try {
            int viewId = MAFUIElementFactory.getViewId(uiElementId);

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Finding View with uiElementId '", uiElementId, "' and resolved native viewId '", Integer.toString(viewId), "'");

            return internalFindUIElementById(view, viewId);
        }
        finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public List<View> findViewsById(String uiElementId) {
        return findViewsById(uiElementId, contentView);
    }

    /** {@inheritDoc}
     */
    public List<View> findViewsById(String uiElementId, View parentView) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "findViewsById", "uiElementId", "parentView");

        try {

            List<View> result = new ArrayList<View>();
            final int id = MAFUIElementFactory.getViewId(uiElementId);
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Finding several View with uiElementId '", uiElementId, "' and resolved native viewId '", Integer.toString(id), "'");
            extractItems(result, id, parentView);
            return result;

        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Walks the whole subtree and adds children before their parent, so a match nested inside
     * another match comes first in the result.
     */
    private void extractItems(List<View> result, int id, View view){

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "extractItems", "result", "id", "view");

        try {

            if (view instanceof ViewGroup) {
                final ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    extractItems(result, id, vg.getChildAt(i));
                }
            }
            if (view.getId() == id ) {
                result.add(view);
            }
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Returns null for a null view or for id -1 before any id is compared. Otherwise it checks the
     * view itself, then each child subtree in order, and stops at the first hit.
     */
    private View internalFindUIElementById(View view, int viewId) {

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "internalFindUIElementById", "view", "viewId");

        try {
            if (view == null || viewId == -1) {
                return null;
            } else if (view.getId() == viewId) {
                return view;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View resultView = internalFindUIElementById(viewGroup.getChildAt(i), viewId);
                    if (resultView != null) {
                        return resultView;
                    }
                }
            }
            return null;
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public List<View> getChildViews(String uiElementId) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getChildViews", "uiElementId");

        try {

            View view = findViewById(uiElementId);
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                ListAdapter adapter = listView.getAdapter();
                if (adapter instanceof MAFDefaultBaseAdapter) {
                    MAFDefaultBaseAdapter baseAdapter = (MAFDefaultBaseAdapter) adapter;
                    List<View> resultList = baseAdapter.getChildViews();

                    mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, Integer.toString(resultList.size()), " child views found for View with uiElementId '", uiElementId, "'");

                    return resultList;
                } else {
                    throw new MAFUIException("Unexpected adapter class in ListView: " + adapter.getClass());
                }
            }

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "No child views found for View with uiElementId '", uiElementId, "'");

            return new ArrayList<View>();

        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }

    }

    /** {@inheritDoc}
     */
    public String getUIElementId(View view) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getUIElementId", "view");

        try {

            String result = MAFUIElementFactory.getUIElementId(view);

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "UIElementId resolved for a view as '", result, "'");

            return result;

        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public void setActivityState(MAFActivityState activityState) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setActivityState", "activityState");

        try {

            Activity activity = activityState.getActivity() ;
            if (this.activityState != activityState) {
                if (performanceAgent != null) {
                    performanceAgent.setContext(activity);
                }
                contentView = null ;
            }
        	// Worked out before the field is replaced, since it compares the old state with the
        	// new one.
        	boolean performOnAfterCreateEvent = (this.activityState == null) || (this.activityState != activityState) ;
        	this.activityState = activityState;

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Activity state is set for Tile '", getId(), "'");

        	if (performOnAfterCreateEvent) {
        		// waitForContext is resolved from configuration only once. Later activity changes
        		// keep its current value, including false after an onContextChanged event.
        		if (waitForContext == null) {
        		String waitForContextparam = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, mafTileConfiguration.getParameterMap().get("waitForContext"), this);
        		waitForContext = (("true".equalsIgnoreCase(waitForContextparam)) || ("1".equalsIgnoreCase(waitForContextparam))) ;
        		}
        		// Fired after the field is set, because onEvent returns false while activityState
        		// is null.
        		onEvent("onAfterCreate");
        	}
        	localTileContext = mafTileController.getTileContext();

        	density = activity.getResources().getDisplayMetrics().density;

        	// Children share the same activity state and run through the same create and context
        	// steps.
        	if (childrenTiles != null) {
        		for(MAFTile childTile  : childrenTiles) {
        			childTile.setActivityState(activityState);
        		}
        	}
        }
        finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public MAFActivityState getActivityState() {

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getActivityState");

        try {
            return activityState;
        }
        finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public Drawable getIcon() {

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getIcon");

        try {

            if (null == mafTileConfiguration) {
                return null;
            }
            return mafDynamicValueResolver.resolveImageSource(mafTileConfiguration.getImageSrc(), this);

        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }

    }

    /** {@inheritDoc}
     */
    public boolean onEvent(final String eventId) {

        final MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "onEvent", "eventId");

        try {
            if (activityState == null) {
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Event with Id '", eventId, "' for Tile '", getId(), "' can not be reolved; not ActivityState has been attached yet");
                return false;
            }

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Resolving event with Id '", eventId, "' for Tile '", getId(), "'");

            final Activity activity = activityState.getActivity();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "-----> Starting UI thread execution of 'void MAFDefaultTile.onEvent(...).new Runnable() {...}.run()");

                    try {
                        // A second run of the same event id while the first is still running
                        // throws MAFUIException, which stops recursive event chains.
                        if (!runningEvents.add(eventId)) {
                            throw new MAFUIException("Event " + eventId + " is already under processing!");
                        }

                        if ("onGlobalContextChanged".equals(eventId)) {
                            // An inactive window defers the global context change. The actions do
                            // not run now, and getView fires the event again later.
                            if (!activity.getWindow().isActive()) {
                            	onGlobalContextChangePending = true;
                                return;
                            }
                            onGlobalContextChangePending = false;
                            globalContextSnapshot = mafTileController.getGlobalContext();
                        } else if ("onContextChanged".equals(eventId)) {
                        	// Reloads the tile context and ends the wait. Views are rebuilt only
                        	// when getView or refresh is called next, for example by one of the
                        	// event's own actions.
                        	localTileContext = mafTileController.getTileContext();
                        	waitForContext = false;
                        } else if ("onProgressCanceled".equals(eventId)) {
                            // Stops the data load before the event's configured actions run.
                            mafTileController.cancelDataLoad();
                        }

                        // Tile-level events are configured on the tile, so the tile id serves as
                        // the element id and the tile itself as the element.
                        executeEvent(mafTileConfiguration, eventId, getId(), MAFDefaultTile.this);

                    } finally {
                        runningEvents.remove(eventId);
                        mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                                "<---- Finishing UI thread execution of 'void MAFDefaultTile.onEvent(...).new Runnable() {...}.run()");
                    }
                }
            });

            return true;
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public void refresh() {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "refresh");
        try {
            if (waitForContext) {
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Executing refresh has been postponed; waiting for context");
                return;
            }

            if (contentView == null) {
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Executing refresh has been postponed; content view not ye created");
                return;
            }

            List<MAFBinding> bindings = new ArrayList<MAFBinding>();
            // Resolve binding parameters and keep resolved binding parameters for easy access.
            final Map<String, List<MAFParameter>> resolvedBindingParameters = new HashMap<String, List<MAFParameter>>();
            for (final MAFBindingRefConfiguration bindingRef : mafTileConfiguration.getBindingRefs()) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.putAll(bindingRef.getBindingConfiguration().getParameterMap());
                // Tile-ref parameters are put last, so they override the binding's own: a binding
                // with blockUI=cancelable and a ref with blockUI=none ends with none.
                params.putAll(bindingRef.getParameterMap());
                List<MAFParameter> parameters = MAFDefaultParameter.Util.convert(params);
                Map<String, Object> defValues = new HashMap<String, Object>();
                defValues.putAll(bindingRef.getBindingConfiguration().getDefaultMap());
                // Default values are converted but not resolved, unlike the parameters above.
                List<MAFParameter> defaults = MAFDefaultParameter.Util.convert(defValues);

                parameters = MAFDynamicValueResolver.Util.resolveParameters(mafDynamicValueResolver, parameters, this);

                String bindingId = bindingRef.getRef();

                bindings.add(new MAFDefaultBinding(bindingId,
                        bindingRef.getBindingConfiguration().getBindingType(),
                        parameters,
                        defaults));

                // Kept by binding id so the progress settings below can be read for bindings the
                // result reports as running.
                resolvedBindingParameters.put(bindingId, parameters);
            }

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, Integer.toString(bindings.size()), " bindings are to be requested form the Tile Container for Tile '", getId(),  "'");

            if (!bindings.isEmpty()) {
                DataLoadMonitoringListener dataLoadMonitor = new DataLoadMonitoringListener();

                // Holding the listener's lock keeps onDataRetrieveUpdate from dismissing a
                // progress view before the matching show action below has been sent.
                synchronized (dataLoadMonitor) {
                    MAFDataResult dataResult = mafTileController.getData(bindings, false, true, dataLoadMonitor);
                    // Values the controller returned at once are merged before the first rebuild.
                    MAFTileContext.Util.merge(localTileContext, dataResult.getTileContext());

                    List<MAFAction> progressActions = new ArrayList<MAFAction>();
                    for (Map.Entry<String, MAFResultStateEnum> dataEntry : dataResult.getRetrieveStates().entrySet()) {

                        if (dataEntry.getValue() != MAFResultStateEnum.RUNNING) {
                            continue;
                        }

                        String bindingId = dataEntry.getKey();

                        List<MAFParameter> parameters = resolvedBindingParameters.get(bindingId);

                        String blockUIStr = MAFParameter.Util.getParameterValueAsString(parameters, "blockUI");
                        BlockUIEnum blockUI = null;
                        // A missing or unknown blockUI value counts as cancelable, so a running
                        // binding shows a progress view unless blockUI is explicitly none.
                        try {
                            blockUI = BlockUIEnum.valueOf(blockUIStr);
                        } catch (Exception e) {
                            blockUI = BlockUIEnum.cancelable;
                        }
                        if (blockUI == BlockUIEnum.none) {
                            continue;
                        }

                        List<MAFParameter> actionParameters  = new ArrayList<MAFParameter>();
                        actionParameters.add(new MAFDefaultParameter("progressId", PM_BINDING_PREFIX+bindingId));
                        // Only the cancelable mode gets title, message and cancel text. Other
                        // modes become a bare showProgressIndicator that still carries the
                        // progressId.
                        if (blockUI == BlockUIEnum.cancelable) {
                            actionParameters.add(new MAFDefaultParameter("progressTitle", MAFParameter.Util.getParameterValue(parameters, "progressTitle")));
                            actionParameters.add(new MAFDefaultParameter("progressMessage", MAFParameter.Util.getParameterValue(parameters, "progressMessage")));
                            actionParameters.add(MAFParameter.Util.getParameter(parameters, "cancelButtonText"));
                        }
                        progressActions.add(new MAFDefaultAction(blockUI == BlockUIEnum.cancelable ? "showProgressView" : "showProgressIndicator", actionParameters));
                    }

                    if (!progressActions.isEmpty()) {
                        mafTileController.performActions(activityState, progressActions, null, null, null, this, null);
                    }
                }
            }
            // Posted even while bindings load, so the tile shows with the data it already has, and
            // the data listener rebuilds it again later.
            activityState.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateContentView(availableWidth, availableHeight);
                    contentView.invalidate();
                }
            });
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public void refresh(String uiElementId) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "refresh", "uiElementId");

        try {

            if (waitForContext) {
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Refreshing View with UIElementId '", uiElementId, "' has been postponed; waiting for context");
            	return;
            }
            localTileContext = mafTileController.getTileContext();

            final View view = findViewById(uiElementId);
            if (view == null) {
                mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Refreshing View with UIElementId '", uiElementId, "' can not be done; No view found with the specified Id");
                return;
            }
            ViewParent viewParent = view.getParent();
            // The parent is passed only when it is a ViewGroup, otherwise null.
            final ViewGroup parentGroup = viewParent instanceof ViewGroup ? (ViewGroup) viewParent : null;
            final MAFUIElementConfiguration uiElementConfig = mafTileConfiguration.getUIElementConfiguration(uiElementId);
            activityState.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mafUIElementFactory.refreshUIElement(view, uiElementConfig, mafTileController, parentGroup, availableWidth, availableHeight, MAFDefaultTile.this);
                }
            });

        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public void setMainTile(MAFTile mainTile) {
        this.mainTile = mainTile;
    }

    /** {@inheritDoc}
     */
    public MAFTile getMainTile() {
        return mainTile;
    }

    /** {@inheritDoc}
     */
    public MAFTile getChildTile(String tileId) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getChildTile", "tileId");

        try {

            if (tileId != null && childrenTiles != null) {
                for (MAFTile tile : childrenTiles) {
                    if (tileId.equalsIgnoreCase(tile.getId()))
                        return tile;
                }
                return null;
            }

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "No child Tile exist with Id '", tileId, "' for Tile '",  getId(), "'");

            return null;

        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /** {@inheritDoc}
     */
    public List<MAFTile> getChildrenTiles() {
        // A read-only view of the live list, or of an empty list while there are no children.
        return Collections.unmodifiableList(childrenTiles != null ? childrenTiles : new ArrayList<MAFTile>());
    }

    /**
     * Adds a child under this tile. The child gets this tile's mainTile as it is at the time of
     * the call, and its controller gets this tile's controller as parent.
     */
    void addChildTile(MAFTile childTile) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "addChildTile", "childTile");

        try {
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Adding new child Tile to Tile '", getId(), "'");

            if (childrenTiles == null) {
                childrenTiles = new ArrayList<MAFTile>();
            }
            childrenTiles.add(childTile);
            childTile.setMainTile(mainTile);

            childTile.getController().setParentController(mafTileController);

        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Works out the element id from the view and runs the event for it.
     */
    void executeEvent(MAFEventConfigurable uiElementConfiguration, String eventId, View view) {
        executeEvent(uiElementConfiguration, eventId, getUIElementId(view), view);
    }

    /**
     * Turns the event's configured actions into MAFAction objects and fires them. Actions whose
     * condition resolves to "false" or that do not match the orientation are dropped. Parameters
     * are resolved now, so they reflect the tile's state when the event happens.
     */
    void executeEvent(MAFEventConfigurable uiElementConfiguration, String eventId, String uiElementId, Object uiElement) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "executeEvent", "uiElementConfiguration", "eventId", "uiElementId", "uiElement");

        try {

            List<MAFActionConfiguration> actionConfigurations = uiElementConfiguration.getActionsForEvent(eventId);

            List<MAFAction> actions = new ArrayList<MAFAction>();

            for (MAFActionConfiguration actionConfiguration : actionConfigurations) {

            	if ("false".equalsIgnoreCase(MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, actionConfiguration.getCondition(), this))) {
            		continue;
            	}
                if (!MAFDeviceDataResolver.isRotation(activityState.getActivity(), actionConfiguration.getOrientation())) {
                    continue;
                }
                actions.add(createAction(actionConfiguration.getActionId(), actionConfiguration.getParameterMap(), false));
            }

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, Integer.toString(actions.size()), " actions are to be executed for event '", eventId, "'");

            fireActions(eventId, uiElementId, uiElement, actions);

        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Resolves an action's parameters through the dynamic value resolver. With
     * dontResolveCondition set, the condition is removed before resolving and added back raw at
     * the end: {condition: "${x}", text: "${y}"} gives a resolved text and the literal "${x}" as
     * condition.
     */
    private MAFAction createAction(String actionId, Map<String, String> parameterMap, boolean dontResolveCondition) {

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "createAction", "actionId", "parameterMap", "dontResolveCondition");

        try {

            String conditionParam = null;
            if (dontResolveCondition && parameterMap.containsKey("condition")) {
                // Copies the map first so removing the condition leaves the configuration's own
                // map unchanged.
                parameterMap = new HashMap<String, String>(parameterMap);
                conditionParam = parameterMap.remove("condition");
            }

            Map<String, Object> resolvedParameters = MAFDynamicValueResolver.Util.resolveValues(mafDynamicValueResolver, parameterMap, this);
            List<MAFParameter> actionParameters = MAFDefaultParameter.Util.convert(resolvedParameters);
            if (dontResolveCondition && conditionParam != null) {
                actionParameters.add(new MAFDefaultParameter("condition", conditionParam));
            }
            return new MAFDefaultAction(actionId, actionParameters);
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Sends a list of actions to the controller with a result listener and opens progress for any
     * action still running when performActions returns. An empty list does nothing. A returned
     * error is only logged here, and any alert comes from the listener's onPerformFailed.
     */
    private void fireActions(String eventId, String uiElementId, Object uiElement, List<MAFAction> actions) {

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "fireActions", "eventId", "uiElementId", "actions");

        try {

            if (!actions.isEmpty()) {

                GeneralActionResultListener listener = new GeneralActionResultListener(actions);
                // Holding the listener's lock makes its callbacks wait until the initial progress
                // view has been shown.
                synchronized (listener) {
                    MAFPerformResult result = mafTileController.performActions(activityState, actions, eventId, uiElementId, uiElement, this, listener);
                    if (result.isRunning()) {
                        // Show progress for the action that is still running.
                        String runningActionId = MAFPerformResult.Util.findActionIdByState(result, MAFResultStateEnum.RUNNING);
                        // A running result must name a running action that was among the started
                        // ones, otherwise a MAFUIException is thrown.
                        if (runningActionId == null) {
                            throw new MAFUIException("No running actions are found in the perform result meanwhile tile controller indicates that one is still running. This is a violation of the contract of MAFTileController.performAction()!");
                        }
                        MAFAction runningAction = MAFAction.Util.findActionById(actions, runningActionId);
                        if (runningAction == null) {
                            throw new MAFUIException("Running action is not among the ones which were started. This is a violation of the contract of MAFTileController.performAction()!");
                        }
                        showProgressViewForAction(runningAction, eventId, uiElementId, uiElement);
                    }

                    MAFException error = result.getError();
                    if (error != null) {
                        MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, error, 0L, "Error occured during action execution");
                    }
                }
            }
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * An explicit, valid blockUI parameter wins. A missing or invalid one, including null, which
     * makes valueOf throw, falls back to the controller's action info: long-running actions get
     * cancelable and all others get none.
     */
    private BlockUIEnum getBlockUISettingOfAction(MAFAction action, String eventId, String uiElementId, Object uiElement) {
        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getBlockUISettingOfAction", "action", "eventId", "uiElementId", "uiElement");
        try {
            String blockUIStr = MAFParameter.Util.getParameterValueAsString(action.getParameters(), "blockUI");
            BlockUIEnum blockUI = null;
            try {
                blockUI = BlockUIEnum.valueOf(blockUIStr);
            } catch (Exception e) {
                MAFActionInfo actionInfo = mafTileController.getActionInfo(action, activityState, eventId, uiElementId, uiElement, this);
                if (actionInfo != null && actionInfo.longRunning) {
                    blockUI = BlockUIEnum.cancelable;
                } else {
                    blockUI = BlockUIEnum.none;
                }
            }
            return blockUI;
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * True only when the action has both a progress title and a progress message and does not
     * resolve to blockUI none. These are the cases where a view under an "actionExecuting-" id can
     * have been opened.
     */
    private boolean hasProgressView(MAFAction action) {
        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "hasProgressView", "action");
        try {
            MAFParameter progressTitleParam = action.getParameter("progressTitle");
            MAFParameter progressMessageParam = action.getParameter("progressMessage");
            return progressTitleParam != null && progressMessageParam != null && getBlockUISettingOfAction(action, null, null, null) != BlockUIEnum.none;
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Blocks the UI for an action. It does nothing for none. When title and message are present
     * and the mode is not progress, it shows a titled progress view under the action's
     * "actionExecuting-" id. Otherwise it shows a plain indicator without an id, including for
     * cancelable actions that lack a title or message.
     */
    private void showProgressViewForAction(MAFAction action, String eventId, String uiElementId, Object uiElement) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "showProgressViewForAction", "action", "eventId", "uiElementId", "uiElement");

        try {

            MAFParameter progressTitleParam = action.getParameter("progressTitle");
            MAFParameter progressMessageParam = action.getParameter("progressMessage");

            BlockUIEnum blockUI = getBlockUISettingOfAction(action, eventId, uiElementId, uiElement);
            if (blockUI == BlockUIEnum.none) {
                return;
            }

            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Blocking UI with setting '", blockUI.toString(), "'");

            if (blockUI != BlockUIEnum.progress && progressTitleParam != null && progressMessageParam != null) {
                List<MAFParameter> actionParameters  = new ArrayList<MAFParameter>();
                actionParameters.add(new MAFDefaultParameter("progressId", PM_ACTION_PREFIX+action.getId()));
                actionParameters.add(new MAFDefaultParameter("progressTitle", progressTitleParam.getValueAsString()));
                actionParameters.add(new MAFDefaultParameter("progressMessage", progressMessageParam.getValueAsString()));
                mafTileController.performActions(activityState, Arrays.asList((MAFAction) new MAFDefaultAction("showProgressView", actionParameters)), null, null, null, this, null);
            }
            else {
                mafTileController.performActions(activityState, Arrays.asList((MAFAction) new MAFDefaultAction("showProgressIndicator")), null, null, null, this, null);
            }
        } finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Replaces contentView with a fresh root. The resolved tile parameters and the tile context
     * are merged both ways first. Then the scrollable setting chooses a ScrollView when it is
     * "true" (any case) and a vertical LinearLayout otherwise, including when it resolves to null.
     */
    private void recreateContentView() {
        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "recreateContentView");

        try {

            // Without a configuration the tile scrolls by default.
            String scrollable = "true";

            if (mafTileConfiguration != null ) {
                Map<String, Object> mergedParameterMap = MAFDynamicValueResolver.Util.resolveValues(mafDynamicValueResolver, mafTileConfiguration.getParameterMap(), this);
                List<MAFParameter> mergedParameters  = MAFDefaultParameter.Util.convert(mergedParameterMap);
                MAFParameter.Util.mergeParameterValues(mergedParameters,localTileContext.getParameters());
                MAFParameter.Util.mergeParameterValues(localTileContext.getParameters(),mergedParameters);
                scrollable = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, mafTileConfiguration.getScrollable(), this);
            }

            Activity activity = activityState.getActivity();

            // Replace content view.
            if ("true".equalsIgnoreCase(scrollable)) {
            	contentView = new ScrollView(activity);
            	((ScrollView)contentView).setFillViewport(false);
            } else {
                contentView = new LinearLayout(activity);
                ((LinearLayout)contentView).setOrientation(LinearLayout.VERTICAL);
            }

            // Every root gets a white background whichever layout was chosen.
            contentView.setBackgroundResource(android.R.color.white);
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Builds the tile's content view for the given size. A missing configuration or a missing
     * container for the activity gives an empty LinearLayout. A composite tile is built from its
     * children, and a plain tile from its container element, with contentView passed to the
     * factory as parent.
     */
    private View buildView(int availableWidth, int availableHeight) {

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "buildView", "availableWidth", "availableHeight");
        try {

            MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Build View - Starts "+getId());

            Activity activity = activityState.getActivity();

            if (mafTileConfiguration == null) {
                View resultView = new LinearLayout(activity);

                MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Build View - Ends "+getId());

                return resultView;
            }

            if (mafTileConfiguration.isComposite()) {
                // Composite children are detached from the root before their views are requested
                // again.
                contentView.removeAllViews();
                View resultView = createCompositeTile(mafTileConfiguration, childrenTiles, availableWidth, availableHeight,localTileContext);
                MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Build View - Ends "+getId());
                return resultView;
            }

            MAFUIElementConfiguration mainUIElementConfig = mafTileConfiguration.getContainer(activity);

            if (mainUIElementConfig == null) {
                View resultView = new LinearLayout(activity);
                MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Build View - Ends "+getId());
                return resultView;
            }

            View resultView = mafUIElementFactory.createUIElement(mainUIElementConfig, mafTileController, contentView, availableWidth, availableHeight, this);

            MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Build View - Ends "+getId());
            return resultView;
        } finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * The first composite layout that matches the orientation decides the arrangement: tab gives
     * tabs, and split, any other known value and an unknown name give the default stacked layout.
     * When no layout matches the orientation, a MAFException is thrown.
     */
    private View createCompositeTile(MAFTileConfiguration tileConfiguration, List<MAFTile> childrenTiles, int availableWidth, int availableHeight, MAFTileContext tileContext) {

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long logId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "createCompositeTile", "tileConfiguration", "childrenTiles", "availableWidth", "availableHeight", "tileContext");

        try {

            List<MAFCompositeLayoutConfiguration> compositeLayouts = tileConfiguration.getCompositeLayouts();

            for (MAFCompositeLayoutConfiguration compositeLayoutConfig : compositeLayouts) {

                if (!MAFDeviceDataResolver.isRotation(activityState.getActivity(), compositeLayoutConfig.getOrientation())) {
                    continue;
                }

                CompositeLayoutEnum compositeLayout;
                try {
                    compositeLayout = CompositeLayoutEnum.valueOf(compositeLayoutConfig.getLayout());
                } catch (Exception e) {
                    return createDefaultCompositeTile(compositeLayoutConfig, childrenTiles, availableWidth, availableHeight, tileContext);
                }

                switch (compositeLayout) {
                case split:
                    mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Creatin split composite Tile with Id '", getId(), "'");
                    return createDefaultCompositeTile(compositeLayoutConfig, childrenTiles, availableWidth, availableHeight, tileContext);
                case tab:
                    mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Creatin tab composite Tile with Id '", getId(), "'");
                    return createTabCompositeTile(compositeLayoutConfig, childrenTiles, availableWidth, availableHeight, tileContext);
                default:
                    mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Creatin default composite Tile with Id '", getId(), "'");
                    return createDefaultCompositeTile(compositeLayoutConfig, childrenTiles, availableWidth, availableHeight, tileContext);
                }
            }

            throw new MAFException("Unable to create composite tile; No valid compoiste layout found for this orientation");
        }
        finally {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

    /**
     * Builds a tab host with one tab per visible, orientation-matching child tile. Each tab's
     * content is the child's view, created lazily by TabHost through the factory in addTabs. The
     * selected tab survives rebuilds through selectedTileId.
     */
    private View createTabCompositeTile(MAFCompositeLayoutConfiguration compositeLayoutConfig,List<MAFTile> childrenTiles, int availableWidth, int availableHeight, MAFTileContext tileContext) {

        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "createTabCompositeTile", "compositeLayoutConfig", "childrenTiles", "availableWidth", "availableHeight", "tileContext");

        try {

            Activity activity = activityState.getActivity();


		    // Create TabHost in order to be able to use TabWidget
		    final TabHost tabHost = new TabHost(activity, null);
		    // TabHost.setup looks up its tab widget and content frame by the platform ids
		    // android.R.id.tabs and android.R.id.tabcontent, so these ids must be set before setup
		    // is called.
		    tabHost.setId(android.R.id.tabhost);

		    tabHost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		    // create the layout for tab host
		    LinearLayout ll = new LinearLayout(activity);
		    ll.setOrientation(LinearLayout.VERTICAL);
		    ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    tabHost.addView(ll);

		    // Create the MAFTabWidget set its properties and add to tabhost
		    final MAFTabWidget tw = new MAFTabWidget(activity);
		    tw.setId(android.R.id.tabs);
		    tw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
		    ll.addView(tw);

		    // create the Framelayout and add to the tabhost
		    final FrameLayout fl = new FrameLayout(activity);

		    fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    fl.setId(android.R.id.tabcontent);
		    ll.addView(fl);

		    // setup the TabHost
		    tabHost.setup();

		    // Raw refs of hidden or orientation-mismatched children are collected, and addTabs
		    // leaves their tiles out.
		    List<String> tilesToSkip = new  ArrayList<String>();
		    List<MAFTileRefConfiguration> tileRefConfigs = compositeLayoutConfig.getTileRefs();
			// Save those Tiles not to be included in the Tab creation due to their visibility or orientation configuration
			for (MAFTileRefConfiguration tileRefConfig : tileRefConfigs) {
				if (MAFUIElementCreator.evaluateVisibility(mafDynamicValueResolver, tileRefConfig.getParameterMap().get("visible"), this) == View.GONE) {
					tilesToSkip.add(tileRefConfig.getRef());
				}
				else if (!MAFDeviceDataResolver.isRotation(activity, tileRefConfig.getOrientation())) {
					tilesToSkip.add(tileRefConfig.getRef());
				}
			}

            // Pass the first time to measure the height of the Tabs
            if (tabHeight == 0) {
                // Runs only while tabHeight is 0, so the measurement is taken once and reused for
                // later rebuilds.
                addTabs(childrenTiles, tilesToSkip, tabHost, true);
            }

            // Pass the second time to create the Tabs
            addTabs(childrenTiles, tilesToSkip, tabHost, false);

            // Registered after the tabs are added, so selection changes caused by adding tabs are
            // not recorded, and the first-tab default comes from addTabs instead.
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                public void onTabChanged(String tabId) {
                    MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, ">>>>> Entering 'void MAFDefaultTile.createTabCompositeTile(...).new OnTabChangeListener() {...}.onTabChanged(tabId)'");

                    try {
                        selectedTileId = tabId;
                    }
                    finally {
                        MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "<<<<< Exiting 'void MAFDefaultTile.createTabCompositeTile(...).new OnTabChangeListener() {...}.onTabChanged(tabId)'");
                    }

                }
            });

            MAFUIFactory.getInstance().customizeTabWidget(tw);

            // Restores the tab selected before the rebuild. If the tag can no longer be set, the
            // error is logged and the selection is cleared, so the next build picks the first tab.
            if (selectedTileId != null) {
                try {
                    tabHost.setCurrentTabByTag(selectedTileId);
                } catch (Exception e) {
                    MAFExtensibilityLogger.getInstance().log(Log.ERROR, _MAF_LOGGER_TAG, e, 0L, "Unable to set tile selection");
                    selectedTileId = null;
                }
            }

            return tabHost ;
        }
        finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }


    /**
     * Adds one tab per shown child, each child's id serving as the tab tag and its title and icon
     * as the indicator. In the measuring pass the content is an empty layout, the tallest
     * indicator height is kept in tabHeight, and the tabs are cleared at the end. In the real pass
     * the content is the child's view and long titles are ellipsized.
     */
    private void addTabs(List<MAFTile> childrenTiles, List<String> tilesToSkip, final TabHost tabHost, final boolean measureOnly) {

        class TileTabFactory implements TabHost.TabContentFactory {

            private List<MAFTile> tiles;
            private boolean measureOnly;

            public TileTabFactory(List<MAFTile> tiles, boolean measureOnly) {
                this.tiles = tiles;
                this.measureOnly = measureOnly;
            }

            /**
             * Called by TabHost with the tab tag. It matches the child tile by id, ignoring case,
             * and returns null for an unknown tag.
             */
            public View createTabContent(String tileId) {
                long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "createTabContent", "tileId");

                try {

                    for (MAFTile tile : tiles) {
                        if (tileId.equalsIgnoreCase(tile.getId())) {
                            if (!measureOnly) {
                                // Each child is built fresh with the tab row's height taken off:
                                // 1000 px available and a 120 px tab row leave 880 px.
                                return tile.getView(true, availableWidth, availableHeight-tabHeight);
                            } else {
                                return new LinearLayout(activityState.getActivity());
                            }
                        }
                    }
                    return null;
                } finally {
                    MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
                }
            }
        }

        TileTabFactory tabFactory = new TileTabFactory(childrenTiles, measureOnly);
        // Counts only added tabs, so it indexes the tab widget's children: with children A
        // (skipped), B and C, B is at index 0 and C at index 1.
        int i=0;

        for (MAFTile tile : childrenTiles) {
            Drawable tileImage = tile.getIcon();

            String tileId = tile.getId() ;

            if ((tileId != null) && (!tilesToSkip.contains(tileId))) {
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(tileId).setIndicator(tile.getTitle(), tileImage).setContent(tabFactory);
                // Only the real pass picks a default, and only when nothing is selected yet, so
                // the first shown tab becomes the selection.
                if (!measureOnly && selectedTileId == null)
                {
                    selectedTileId = tile.getId();
                }
                tabHost.addTab(tabSpec);

                // Measure the tab height, or set ellipsize of the tab title
                if (measureOnly) {
                    // The indicator's layout-params height is kept when it is larger than the
                    // stored value.
                    int height = tabHost.getTabWidget().getChildAt(i).getLayoutParams().height ;
                    if (height > tabHeight) {
                        tabHeight = height ;
                    }
                } else {
                    View v = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                    if (v != null) {
                        ((TextView) v).setEllipsize(TextUtils.TruncateAt.END);
                    }
                }

                i++;
            }
        }

        // The measuring pass only adds tabs to read their height; remove them again
        if (measureOnly) {
            tabHost.clearAllTabs();
        }
    }

    /**
     * Lays out child tiles one after another. In portrait they stack vertically at full width,
     * each with a height from its tile-ref configuration. Otherwise they sit side by side at full
     * height, each with a configured width. Children that are hidden or do not match the
     * orientation are skipped, and each child's view is rebuilt with forceCreate.
     */
    private View createDefaultCompositeTile(MAFCompositeLayoutConfiguration compositeLayoutConfig, List<MAFTile> childrenTiles, int availableWidth, int availableHeight, MAFTileContext tileContext) {
        long logId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "createDefaultCompositeTile", "compositeLayoutConfig", "childrenTiles", "availableWidth", "availableHeight", "tileContext");

        try {

            List<PhoneOrientation> portraitList = new ArrayList<MAFTile.PhoneOrientation>();
            portraitList.add(PhoneOrientation.Portrait);

            Activity activity = activityState.getActivity();

            if (MAFDeviceDataResolver.isRotation(activity, portraitList)) {
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                List<MAFTileRefConfiguration> tileRefConfigs = compositeLayoutConfig.getTileRefs();
                for (MAFTileRefConfiguration tileRefConfig : tileRefConfigs) {
                    // In portrait a child is hidden when its visibility evaluates to GONE.
                    if (MAFUIElementCreator.evaluateVisibility(mafDynamicValueResolver, tileRefConfig.getParameterMap().get("visible"), this) == View.GONE) {
                        continue;

                    }
                    if (!MAFDeviceDataResolver.isRotation(activity, tileRefConfig.getOrientation())) {
                        continue;
                    }
                    String ref = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, tileRefConfig.getRef(), this);
                    // The height argument is the tile ref's configured height, given the available
                    // height and density, with the available height passed again as the third
                    // value.
                    View child = getChildTile(ref).getView(true,
                            availableWidth,
                            tileRefConfig.getHeight(availableHeight, density, availableHeight)
                            );
                    // A view can have only one parent, and adding one that is still attached
                    // throws IllegalStateException. Only the child itself is removed from the old
                    // parent.
                    ViewParent oldParent = child.getParent();
                    if (oldParent != null && oldParent instanceof ViewGroup) {
                        ((ViewGroup)oldParent).removeView(child);
                    }
                    linearLayout.addView(child);
                }
                return linearLayout;
            }

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            List<MAFTileRefConfiguration> tileRefConfigs = compositeLayoutConfig.getTileRefs();
            for (MAFTileRefConfiguration tileRefConfig : tileRefConfigs) {
                // In this branch only a visibility that resolves to "false" (any case) hides a
                // child.
                if ("false".equalsIgnoreCase(MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, tileRefConfig.getParameterMap().get("visible"), this))) {
                    continue;

                }
                if (!MAFDeviceDataResolver.isRotation(activity, tileRefConfig.getOrientation())) {
                    continue;
                }
                String ref = MAFDynamicValueResolver.Util.resolveAsString(mafDynamicValueResolver, tileRefConfig.getRef(), this);
                // The width argument is the tile ref's configured width, given the available width
                // and density, with the available width passed again as the third value. Each
                // child gets the full available height.
                View child = getChildTile(ref).getView(true,
                        tileRefConfig.getWidth(availableWidth, density, availableWidth),
                        availableHeight);
                // Detached from any old parent for the same reason as in the portrait branch.
                ViewParent oldParent = child.getParent();
                if (oldParent != null && oldParent instanceof ViewGroup) {
                    ((ViewGroup)oldParent).removeView(child);
                }
                linearLayout.addView(child);
            }
            return linearLayout;
        }
        finally {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, logId);
        }
    }

	@Override
	public List<PhoneOrientation> getSupportedOrientations() {
		// Reports the orientations configured for the tile's containers.
		return mafTileConfiguration.getContainerOrientations();

	}
}
