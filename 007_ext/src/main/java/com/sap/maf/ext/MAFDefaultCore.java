/*
 * Implements MAFCore by building one core context, a configuration manager, tile and tile
 * controller factories, a UI manager and a business object manager in the constructor, then
 * routing each public request through them. Tile requests look up a configuration by id, where a
 * null id gives the root tile's configuration. They then build a controller bound to the UI and BO
 * managers, build the tile, and register it in the core context found by coreId. Screen and modal
 * requests pass the registered result on to the UI manager, while dialog, toast and dismiss calls
 * go straight to it. Most methods wrap their work in entry and exit logging and, when a
 * performance agent was supplied, in a timing step and interval that a finally block closes.
 */
package com.sap.maf.ext;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationGenericBOListener;
import com.sap.maf.ext.api.MAFApplicationTileControllerCreator;
import com.sap.maf.ext.api.MAFApplicationTileCreator;
import com.sap.maf.ext.api.MAFApplicationUIElementCreator;
import com.sap.maf.ext.api.MAFCore;
import com.sap.maf.ext.api.MAFDataSourceAdapter;
import com.sap.maf.ext.api.MAFEventListener;
import com.sap.maf.ext.api.MAFGenericBOManager;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.ext.api.MAFTileController;

import java.io.File;
import java.util.Locale;

/**
 * The MAF Core is a container for all MAF related objects. It provides access to tiles, tile screens 
 * and data model objects (generic BOs). 
 */
class MAFDefaultCore implements MAFCore {
	
	/** MAFCore tag for logging. */
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultCore";
	
	/** Id of the MAFCore. */
	private final long coreId;
	
	/** Configuration manager. */
	private MAFDefaultConfigManager configManager;
	
	/** Tile factory. */
	private MAFTileFactory mafTileFactory;
	
	/** Tile controller factory. */
	private MAFTileControllerFactory mafTileControllerFactory;
	
	/** UI manager. */
	private MAFUIManager uiManager;
	
	/** Manager for all BusinessObjects. */
	private MAFDefaultBOManager mainBOManager;
	
	/** Class for Activity declared by Application.*/
 	private Class<? extends MAFTileActivity> activityClass = MAFTileActivity.class;
 	
 	/** MAF global context. */
	private final MAFGlobalContext globalContext = new MAFDefaultGlobalContext();
	
	/** Error listener registered on the MAFCore level to catch internal MAFExceptions.*/
	private MAFApplicationErrorListener errorListener;
	
	/** Indicates if new MAFCore object has been initialized.*/
	private boolean initialized;
	
	/**
	 * Optional and may be null; every timing call in this class checks it first. Steps and
	 * intervals are labelled with the method signature, so each start and its stop pair up by the
	 * same string.
	 */
	private MAFPerformanceAgent performanceAgent;
	
	/**
	 * The constructor's context, kept so setDataSourceAdapter can build preferences and resource
	 * repositories; the per-call methods use the context or activity they are given instead.
	 */
	private Context context;
	/**
	 * Picks custom over default configuration both for the config manager and for the offline data
	 * lookup in setDataSourceAdapter.
	 */
	private boolean useCustomConfiguration;

	/**
	 * Creates default MAFCore object.
	 * 
	 * @param context - instance of a valid android context, whose corresponding code would create the tiles
	 * @param activityClass activity to be used by SDK (must extend MAFTileActivity)
	 * @param errorListener listener for errors under MAFCore 
	 * @param applicationTileControllerCreator Application provided TileController creator (MAFApplicationTileControllerCreator)  
	 * @param applicationTileCreator Application provided Tile creator (MAFApplicationTileCreator)
	 * @param applicationUIElementCreator Application provided UIElement creator for MAFMobileUIElements (MAFApplicationUIElementCreator)  
	 * @param applicationGenericBOListener Application provided GenericBO listener (MAFApplicationGenericBOListener)
	 * @param performanceAgent: Application provided performanceAgen
     * @param appDataSourceAdapter: datasource adapter
	 */
	public MAFDefaultCore(Context context, Class<? extends MAFTileActivity> activityClass, MAFApplicationErrorListener errorListener, 
			MAFApplicationTileControllerCreator applicationTileControllerCreator, MAFApplicationTileCreator applicationTileCreator, 
			MAFApplicationUIElementCreator applicationUIElementCreator, MAFApplicationGenericBOListener applicationGenericBOListener,
            MAFPerformanceAgent performanceAgent, MAFDataSourceAdapter appDataSourceAdapter, boolean useCustomConfiguration) {
		// Entry logging returns an id that the finally block passes to logExiting, so the exit is
		// recorded even when the null-context check throws.
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "MAFDefaultCore", "context", "activityClass", "errorListener", 
				"applicationTileControllerCreator", "applicationTileCreator", "applicationUIElementCreator", "applicationGenericBOListener", 
                "performanceAgent", "appDataSourceAdapter", "useCustomConfiguration");
		try {
			// The context is checked before anything is registered, so a null context fails
			// without creating a core context.
			if (context == null) {
				throw new IllegalArgumentException("Argument 'mafContext' must contain a valid android.content.Context");
			}
			this.context = context;
			this.useCustomConfiguration = useCustomConfiguration;
			// Registers a new core context with the activity manager; the returned id is the key
			// that tile creation, the UI manager and release later use to find it.
			coreId = MAFActivityManager.createCoreContext(errorListener);
			// A null activity class keeps the field's default, MAFTileActivity.class, which the UI
			// manager then receives below.
			if (activityClass != null) {
				this.activityClass = activityClass;
			}
			this.errorListener = errorListener;
			this.performanceAgent = performanceAgent;
			// The agent gets the application context here; when no agent is given, all timing in
			// this class is skipped because each call is guarded by the same null check.
			if (performanceAgent != null) {
				performanceAgent.setContext(context);
			}
			
			// MAFTileControllerFactory depends on MAFDefaultGlobalContext
			mafTileControllerFactory =	new MAFTileControllerFactory(applicationTileControllerCreator, globalContext, performanceAgent, errorListener);
			
			// Must be built before the tile factory, which takes this manager's dynamic value
			// resolver; the useCustomConfiguration flag decides whether the custom or the default
			// configuration is used.
			configManager = new MAFDefaultConfigManager(context, useCustomConfiguration);
			
			// MAFTileFactory depends on configManager
			mafTileFactory = new MAFTileFactory(this, globalContext, applicationTileCreator, applicationUIElementCreator, 
					configManager.getDynamicValueResolver(), performanceAgent, errorListener);

			// Reads this.activityClass rather than the parameter, so a null argument still hands
			// the default class to the UI manager.
			uiManager = new MAFDefaultUIManager(coreId, this.activityClass);
			
			// The BO manager starts with the adapter given here; setDataSourceAdapter can replace
			// it later.
			mainBOManager = new MAFDefaultBOManager(applicationGenericBOListener, appDataSourceAdapter);
			
			// Set only after every collaborator is built; the switchScreen overloads check it and
			// throw IllegalStateException while it is false.
			initialized = true;
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
	
	/**
	 * Creates the configuration's root tile: the id comes from getRootTileId, and the request then
	 * goes through the overload that adds a fresh default tile context.
	 */
	@Override
	public MAFTile createTile(Context context) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "createTile", "context");
		try {
			return createTile(context, getRootTileId(context));
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}

	}

	/**
	 * Supplies a new MAFDefaultTileContext and delegates to the overload that builds a controller
	 * and registers the tile.
	 */
	@Override
	public MAFTile createTile(Context context, String tileId) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "createTile", "context", "tileId");
		try {
			return createTile(context, tileId, new MAFDefaultTileContext());
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

    /**
     * Uses the caller's controller instead of building one, and returns the factory's tile without
     * adding it to the core context, unlike the tile-context overload.
     */
    @Override
    public MAFTile createTile(Context context, String tileId, MAFTileController tileController) {
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDefaultCore createTile(Context context, String tileId, MAFTileController tileController) interaction step");
            performanceAgent.startInterval("MAFDefaultCore createTile(Context context, String tileId, MAFTileController tileController)", 0);
        }

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "createTile", "context", "tileId", "tileController");
        try {
            // The configuration found for the given id goes to the factory without a null check.
            MAFTileConfiguration tileConfig = configManager.getTileConfiguration(tileId, context);
            return mafTileFactory.createTile(context, tileId, tileConfig, tileController);
        } finally {
            // Runs on success and on exception alike, so the timing step and interval opened above
            // are always closed.
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Tile with Id: ", tileId, " has been created for external request");
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);

            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDefaultCore createTile(Context context, String tileId, MAFTileController tileController) interaction step");
                performanceAgent.stopInterval("MAFDefaultCore createTile(Context context, String tileId, MAFTileController tileController)");
            }
        }
    }
	
	/**
	 * Resolves the root tile by asking the config manager for the configuration with a null id and
	 * returning that configuration's tile id. Used by the id-less createTile, switchScreen and
	 * showModal overloads.
	 */
	private String getRootTileId(Context context) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore getRootTileId interaction step");
			performanceAgent.startInterval("MAFDefaultCore getRootTileId", 0);
		} 
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getRootTileId", "context");
		try {
			MAFTileConfiguration rootConfig = configManager.getTileConfiguration(null, context);
			return rootConfig.getTileId();
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore getRootTileId interaction step");
				performanceAgent.stopInterval("MAFDefaultCore getRootTileId");
			}
		}
		
	}
	
	/**
	 * Main creation path for external callers: look up the configuration, build a controller bound
	 * to the UI manager, the BO manager and this core, build the tile, then register it in the
	 * core context for coreId.
	 */
	@Override
	public MAFTile createTile(Context context, String tileId, MAFTileContext tileContext) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore createTile(Context context, String tileId, MAFTileContext tileContext) interaction step");
			performanceAgent.startInterval("MAFDefaultCore createTile(Context context, String tileId, MAFTileContext tileContext)", 0);
		}
		
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "createTile", "context", "tileId", "tileContext");
		try {
			MAFTileConfiguration tileConfig = configManager.getTileConfiguration(tileId, context);
			// A missing configuration is only logged as a warning; creation goes on and the
			// factory receives a null configuration.
			if (tileConfig == null) {
				MAFExtensibilityLogger.getInstance().log(Log.WARN, _MAF_LOGGER_TAG, "No configuration found for tileId: " + tileId);
			}
			MAFTileController tileController = mafTileControllerFactory.createTileController(tileId, tileContext, uiManager, mainBOManager, this);
			MAFTile tile = mafTileFactory.createTile(context, tileId, tileConfig, tileController); 
			// The core context is fetched by coreId on each call rather than held in a field; the
			// value addTile returns is dropped here.
			MAFCoreContext coreContext = MAFActivityManager.getCoreContext(coreId);
			coreContext.addTile(tile);
			return tile;	
		} finally{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Tile with Id: ", tileId, " has been created for external request");
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore createTile(Context context, String tileId, MAFTileContext tileContext) interaction step");
				performanceAgent.stopInterval("MAFDefaultCore createTile(Context context, String tileId, MAFTileContext tileContext)");
			}
		}
	}
	
	/**
	 * Creates tile and tile controller internally.
	 * 
	 * @param context
	 * @param tileId
	 * @param tileContext
	 * @return value returned by the core context when the tile is added
	 */
	private long internalCreateTile(Context context, String tileId, MAFTileContext tileContext) {		
		// Same steps as the public tile-context overload, but without entry and exit logging or
		// timing. It returns the value from addTile, which switchScreen and showModal pass on to
		// the UI manager.
		try {
			MAFTileConfiguration tileConfig = configManager.getTileConfiguration(tileId, context);
			if (tileConfig == null) {
				MAFExtensibilityLogger.getInstance().log(Log.WARN, _MAF_LOGGER_TAG, "No configuration found for tileId: " + tileId);
			}
			MAFTileController tileController = mafTileControllerFactory.createTileController(tileId, tileContext, uiManager, mainBOManager, this);
			MAFTile tile = mafTileFactory.createTile(context, tileId, tileConfig, tileController); 
			MAFCoreContext coreContext = MAFActivityManager.getCoreContext(coreId);
			// The long from addTile is the whole result of this method, so callers never see the
			// MAFTile object itself.
			return coreContext.addTile(tile);
		} finally {
			MAFExtensibilityLogger.getInstance().log(Log.DEBUG, _MAF_LOGGER_TAG, "Tile with Id: ", tileId, " has been created for internal request");
		}
	}
	
	/**
	 * Synchronized like its two siblings; the nested calls take the same monitor again, which Java
	 * allows because intrinsic locks are reentrant, so only one screen switch runs at a time per
	 * core.
	 */
	@Override
	public synchronized void switchScreen(Activity activity) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "switchScreen", "activity");
		try {
			if (initialized) {
				// The root id is resolved using the activity as the Context.
				switchScreen(activity, getRootTileId(activity));
			} else {
				throw new IllegalStateException("MAFCore must be initialized before use");
			}
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	@Override
	public synchronized void switchScreen(Activity activity, String tileId) {
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "switchScreen", "activity", "tileId");
		try {
			if (initialized) {
				switchScreen(activity, tileId, new MAFDefaultTileContext());
			} else {
				throw new IllegalStateException("MAFCore must be initialized before use");
			}
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
	
	/**
	 * Performs the actual switch: the tile is created and registered first, then the UI manager
	 * receives the activity and the value addTile returned.
	 */
	@Override
	public synchronized void switchScreen(Activity activity, String tileId, MAFTileContext tileContext) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore switchScreen(Context context, String tileId, MAFTileContext tileContext) interaction step");
			performanceAgent.startInterval("MAFDefaultCore switchScreen(Context context, String tileId, MAFTileContext tileContext)", 0);
		} 
		
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "switchScreen", "activity", "tileId", "tileContext");
			
		try {
			if (initialized) {
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External switch screen request for Tile: ", tileId, " with context");
				// A null tileId makes the call do nothing beyond logging and timing; no tile is
				// created and the UI manager is not called.
				if (tileId != null) {
					// UIManager will switch the screen
					uiManager.switchScreen(activity, internalCreateTile(activity, tileId, tileContext));
				}
			} else {
				throw new IllegalStateException("MAFCore must be initialized before use");
			}
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore switchScreen(Context context, String tileId, MAFTileContext tileContext) interaction step");
				performanceAgent.stopInterval("MAFDefaultCore switchScreen(Context context, String tileId, MAFTileContext tileContext)");
			}
		}
		
	}

	/**
	 * Returns either the class passed to the constructor or the MAFTileActivity default when that
	 * argument was null.
	 */
	@Override
	public Class<? extends MAFTileActivity> getActivityClass() {
		
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getActivityClass");
		try{
			return activityClass;
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * Returns the listener given to the constructor, which may be null; the same listener was also
	 * passed to the core context and both factories.
	 */
	public MAFApplicationErrorListener getErrorListener() {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getErrorListener");
			try{
				return errorListener;
			}finally{
				mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			}
		
	}

	/**
	 * Releases only the core context registered under coreId; the managers and factories held in
	 * fields stay in place.
	 */
	@Override
	public void release() {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore release() interaction step");
			performanceAgent.startInterval("MAFDefaultCore release()", 0);
		}
	
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "release");
		try{
			MAFActivityManager.releaseCoreContext(coreId);
		}finally{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "MAFDefaulCore has been released");
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore release() interaction step");
				performanceAgent.stopInterval("MAFDefaultCore release()");
			}
		}
	}

	/**
	 * Delegates the lookup to the config manager without a locale argument; the overload below
	 * lets the caller name one.
	 */
	@Override
	public String getLocalizedText(String textId) {
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDefaultCore getLocalizedText(String textId) interaction step");
            performanceAgent.startInterval("MAFDefaultCore getLocalizedText(String textId)", 0);
        }

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "release");
		try {
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External lcoalized text request with Id: ", textId);
			return configManager.getLocalizedText(textId);
		} finally {
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDefaultCore getLocalizedText(String textId) interaction step");
                performanceAgent.stopInterval("MAFDefaultCore getLocalizedText(String textId)");
            }
		}
	}

	@Override
	public String getLocalizedText(String textId, Locale locale) {
        if (performanceAgent != null) {
            performanceAgent.startInteractionStep("MAFDefaultCore getLocalizedText(String textId, Locale locale) interaction step");
            performanceAgent.startInterval("MAFDefaultCore getLocalizedText(String textId, Locale locale)", 0);
        }

        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "release");
		try {
			// A null locale is logged as the text null instead of calling getDisplayName, and is
			// still passed to the config manager as it is.
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External lcoalized text request with Id: ", textId,
						" and locale ", locale != null ? locale.getDisplayName() : "null");
			return configManager.getLocalizedText(textId, locale);
		} finally {
			MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
            if (performanceAgent != null) {
                performanceAgent.stopInteractionStep("MAFDefaultCore getLocalizedText(String textId, Locale locale) interaction step");
                performanceAgent.stopInterval("MAFDefaultCore getLocalizedText(String textId, Locale locale)");
            }

		}
	}

	/**
	 * Returns the BO manager built in the constructor; its data source adapter can change through
	 * setDataSourceAdapter.
	 */
	@Override
	public MAFGenericBOManager getBOManager() {
		
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "getBOManager");
			try{

				return mainBOManager;
			}finally{
				mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			}
		
	}

	/**
	 * Forwarded to the UI manager with no tile or activity; the UI manager decides which screen is
	 * dismissed.
	 */
	@Override
	public void dismissScreen() {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore dismissScreen() interaction step");
			performanceAgent.startInterval("MAFDefaultCore dismissScreen()", 0);
		}
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "dismissScreen");
		try{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External dismiss screen request");
			uiManager.dismissScreen();
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore dismissScreen() interaction step");
				performanceAgent.stopInterval("MAFDefaultCore dismissScreen()");
			}
		}
	}

	/**
	 * Same pattern as switchScreen: resolve the root tile id from the state's activity, then go
	 * through the explicit-id overloads. These overloads are not synchronized and do not check the
	 * initialized flag.
	 */
	@Override
	public void showModal(MAFActivityState activityState) {

		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "showModal", "activityState");
		try{
			showModal(activityState, getRootTileId(activityState.getActivity()));
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
		
	}

	@Override
	public void showModal(MAFActivityState activityState, String tileId) {
		
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "showModal", "activityState", "tileId");
		try{
			showModal(activityState, tileId, new MAFDefaultTileContext());
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}

	/**
	 * Creates and registers the tile against the state's activity, then hands the state and the
	 * addTile result to the UI manager; unlike switchScreen, a null tileId is not filtered out
	 * here and goes on to the config manager.
	 */
	@Override
	public void showModal(MAFActivityState activityState, String tileId, MAFTileContext tileContext) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore showModal(MAFActivityState activityState, String tileId, MAFTileContext tileContext) interaction step");
			performanceAgent.startInterval("MAFDefaultCore showModal(MAFActivityState activityState, String tileId, MAFTileContext tileContext)", 0);
		}
		
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "showModal", "activityState", "tileId", "tileContext");
		try{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External show modal request for Tile with Id: ", tileId);
			uiManager.showModal(activityState, internalCreateTile(activityState.getActivity(), tileId, tileContext));
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore showModal(MAFActivityState activityState, String tileId, MAFTileContext tileContext) interaction step");
				performanceAgent.stopInterval("MAFDefaultCore showModal(MAFActivityState activityState, String tileId, MAFTileContext tileContext)");
			}
		}

	}

	/**
	 * Plain pass-through to the UI manager, wrapped in logging and timing.
	 */
	@Override
	public void dismissModal() {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore dismissModal() interaction step");
			performanceAgent.startInterval("MAFDefaultCore dismissModal()", 0);
		}
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "dismissModal");
		try{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External dismiss modal request");
			uiManager.dismissModal();
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore dismissModal() interaction step");
				performanceAgent.stopInterval("MAFDefaultCore dismissModal()");
			}
		}
	}

	/**
	 * All texts and the listener go to the UI manager unchanged; this class adds only logging and
	 * timing.
	 */
	@Override
	public void showAlertDialog(MAFActivityState activityState, String title, String message, String confirmText, String cancelText, MAFEventListener eventListener) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore showAlertDialog(MAFActivityState activityState, String title, String message, String confirmText, String cancelText, MAFEventListener eventListener) interaction step");
			performanceAgent.startInterval("MAFDefaultCore showAlertDialog(MAFActivityState activityState, String title, String message, String confirmText, String cancelText, MAFEventListener eventListener)", 0);
		}
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "showAlertDialog", "activityState",
				"title", "message", "confirmText", "cancelText", "eventListener");
		try{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External show alert dialog request");
			uiManager.showAlertDialog(activityState, title, message, confirmText, cancelText, eventListener);
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore showAlertDialog(MAFActivityState activityState, String title, String message, String confirmText, String cancelText, MAFEventListener eventListener) interaction step");
				performanceAgent.stopInterval("MAFDefaultCore showAlertDialog(MAFActivityState activityState, String title, String message, String confirmText, String cancelText, MAFEventListener eventListener)");
			}
		}
	}

	/**
	 * The entry log lists confirmText and eventListener, names that differ from this method's
	 * parameters; the values passed on are dialogId, title, message, cancelText and
	 * cancelListener.
	 */
	@Override
	public void showProgressDialog(MAFActivityState activityState, String dialogId, String title, String message, String cancelText, MAFEventListener cancelListener) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore showProgressDialog(MAFActivityState activityState, String dialogId, String title, String message, String cancelText, MAFEventListener cancelListener) interaction step");
			performanceAgent.startInterval("MAFDefaultCore showProgressDialog(MAFActivityState activityState, String dialogId, String title, String message, String cancelText, MAFEventListener cancelListener)", 0);
		}
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "showProgressDialog", "activityState", "dialogId",
				"title", "message", "confirmText", "cancelText", "eventListener");
		try{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External show progress dialog request");
			uiManager.showProgressDialog(activityState, dialogId, title, message, cancelText, cancelListener);
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore showProgressDialog(MAFActivityState activityState, String dialogId, String title, String message, String cancelText, MAFEventListener cancelListener) interaction step");
				performanceAgent.stopInterval("MAFDefaultCore showProgressDialog(MAFActivityState activityState, String dialogId, String title, String message, String cancelText, MAFEventListener cancelListener)");
			}
		}
	}

	/**
	 * The dialogId given here is the key a later dismissDialog call must use for the same
	 * indicator.
	 */
	@Override
	public void showProgressIndicator(MAFActivityState activityState, String dialogId) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore showProgressIndicator(MAFActivityState activityState, String dialogId) interaction step");
			performanceAgent.startInterval("MAFDefaultCore showProgressIndicator(MAFActivityState activityState, String dialogId)", 0);
		}
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "showProgressIndicator", "activityState", "dialogId");
		try{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External show progress indicator request");
			uiManager.showProgressIndicator(activityState, dialogId);
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore showProgressIndicator(MAFActivityState activityState, String dialogId) interaction step");
				performanceAgent.stopInterval("MAFDefaultCore showProgressIndicator(MAFActivityState activityState, String dialogId)");
			}
		}
	}

	/**
	 * Maps onto the UI manager's dismissProgressDialog, and its log and timing labels use that
	 * name, so search logs for dismissProgressDialog rather than dismissDialog.
	 */
	@Override
	public void dismissDialog(MAFActivityState activityState, String dialogId) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore dismissProgressDialog(MAFActivityState activityState, String dialogId) interaction step");
			performanceAgent.startInterval("MAFDefaultCore dismissProgressDialog(MAFActivityState activityState, String dialogId)", 0);
		}
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "dismissProgressDialog", "activityState", "dialogId");
		try{
			mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External dismiss dialog request");
			uiManager.dismissProgressDialog(activityState, dialogId);
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			if (performanceAgent != null) {
				performanceAgent.stopInteractionStep("MAFDefaultCore dismissProgressDialog(MAFActivityState activityState, String dialogId) interaction step");
				performanceAgent.stopInterval("MAFDefaultCore dismissProgressDialog(MAFActivityState activityState, String dialogId)");
			}
		}
	}

	/**
	 * The boxed Integer duration is passed through unchanged, so a null value reaches the UI
	 * manager as null.
	 */
	@Override 
	public void showToast(MAFActivityState activityState, String toastMessage, Integer toastDuration) {
		if (performanceAgent != null) {
			performanceAgent.startInteractionStep("MAFDefaultCore showToast(MAFActivityState activityState, String toastMessage, Integer toastDuration) interaction step");
			performanceAgent.startInterval("MAFDefaultCore showToast(MAFActivityState activityState, String toastMessage, Integer toastDuration)", 0);
		}
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "showToast", "activityState", "toastMessage", "toastDuration");
			try{
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "External show toast request");
				uiManager.showToast(activityState, toastMessage, toastDuration);
			}finally{
				mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
				if (performanceAgent != null) {
					performanceAgent.stopInteractionStep("MAFDefaultCore showToast(MAFActivityState activityState, String toastMessage, Integer toastDuration) interaction step");
					performanceAgent.stopInterval("MAFDefaultCore showToast(MAFActivityState activityState, String toastMessage, Integer toastDuration)");
				}
			}
	}

	/**
	 * Changes the minimum level on the logger returned by getInstance rather than on anything this
	 * core owns, so every user of that logger sees the new level.
	 */
	@Override
	public void setLogLevel(int logLevel) {

		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setLogLevel", "logLevel");
			try{
			MAFExtensibilityLogger.getInstance().setMinLogLevel(logLevel);
			}finally{
				mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			}
		
	}

	/**
	 * Like setLogLevel, this switches logging for the logger instance as a whole, including this
	 * core's own entry and exit calls.
	 */
	@Override
	public void setLoggingEnabled(boolean loggingEnabled) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setLoggingEnabled", "loggingEnabled");
			try{
			MAFExtensibilityLogger.getInstance().setLoggingEnabled(loggingEnabled);
			}finally{
				mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			}
	}

    /**
     * Replaces the BO manager's adapter, then feeds the new adapter offline data files from one
     * configuration's resource repository. With custom configuration on, the custom configuration
     * is tried first; if it has files, they are added and the method returns. If it has none, or
     * custom configuration is off, the default configuration's files are added when any exist.
     */
    @Override
	public void setDataSourceAdapter(MAFDataSourceAdapter dataSourceAdapter) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setDataSourceAdapter", "dataSourceAdapter");
		try{
			// mainBOManager is assigned in the constructor, so any instance whose constructor
			// finished takes this branch; the else branch only logs.
			if (mainBOManager != null) {
				mainBOManager.setDataSourceAdapter(dataSourceAdapter);
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
						"New DataSource Adapter has been set");
                MAFResourceRepository resourceRepository;
                // Preferences are read from the context saved by the constructor; the static
                // config manager uses them to name the current custom or default configuration.
                MAFSharedPreferences preferences = new MAFSharedPreferences(context);
                String configName;
                if (useCustomConfiguration) {
                    configName = MAFStaticConfigManager.getCurrentCustomConfigName(context, preferences);
                    resourceRepository = new MAFResourceRepository(context, configName);
                    // add offline data to DataSource adapter
                    File[] offlineData = resourceRepository.getOfflineData();
                    // Example: a custom configuration with three offline files skips this branch,
                    // adds the three files and returns. One with a null or empty array falls back
                    // to the default configuration's name instead.
                    if (offlineData == null || offlineData.length <= 0) {
                        mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
                                "Offline data was not found.");
                        configName =  MAFStaticConfigManager.getCurrentDefaultConfigName(context, preferences);
                    }
                    else {
                        dataSourceAdapter.addOfflineData(offlineData);
                        // The early return still runs the finally block, so exit logging happens
                        // and the default configuration is not consulted.
                        return;
                    }
                }
                else {
                    configName =  MAFStaticConfigManager.getCurrentDefaultConfigName(context, preferences);
                }
                // Reached when custom configuration is off or the custom one had no offline data;
                // a new repository is built for the default configuration name.
                resourceRepository = new MAFResourceRepository(context, configName);
                // add offline data to DataSource adapter
                File[] offlineData = resourceRepository.getOfflineData();
                // When the default configuration also has no files, this call adds no offline data
                // to the adapter.
                if (offlineData != null && offlineData.length > 0) {
                    dataSourceAdapter.addOfflineData(offlineData);
                }
			}
			else {
				// Only logs; the adapter argument is then neither stored nor given any offline
				// data.
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG,
						"DataSource Adapter has NOT been set. BO Manager was not found.");
			}
		}finally{
			mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
	
}
