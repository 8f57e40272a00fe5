package com.sap.maf.ext;

import android.content.Context;
import android.util.Log;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationGenericBOListener;
import com.sap.maf.ext.api.MAFApplicationTileControllerCreator;
import com.sap.maf.ext.api.MAFApplicationTileCreator;
import com.sap.maf.ext.api.MAFApplicationUIElementCreator;
import com.sap.maf.ext.api.MAFConfigurationState;
import com.sap.maf.ext.api.MAFCore;
import com.sap.maf.ext.api.MAFDataSourceAdapter;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFPerformanceAgent;

import java.io.InputStream;

/**
 * The builder which sets up the MAFCore.
 */
public class MAFCoreBuilder {
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFCoreBuilder";

	/**
	 * Setters only store references. Wrapping happens only in build(), so setters may be called in
	 * any order before it.
	 */
	private Context context;
	private MAFApplicationTileCreator appTileCreator;
	private MAFApplicationTileControllerCreator appTileControllerCreator;
	private MAFApplicationUIElementCreator appUIElementCreator;
	private MAFApplicationGenericBOListener appGenericBOListener;
	private MAFApplicationErrorListener appErrorListener;
	private Class<? extends MAFTileActivity> appActivityClass;
	private boolean useCustomConfiguration;
	private MAFDataSourceAdapter appDataSourceAdapter;
	private MAFPerformanceAgent performanceAgent;

	/**
	 * Creates the MAFCore Builder 
	 * @param context The {@link Context} the extensibility layer will work on 
	 * @param useCustomConfiguration <code>true</code> if a custom configuration should be applied otherwize <code>false</code>
	 
	 */
	public MAFCoreBuilder(Context context, boolean useCustomConfiguration) {
		// No data source adapter. build() then passes null to the core.
		this(context, useCustomConfiguration, null);
	}
	
	/**
	 * Creates the MAFCore Builder 
	 * @param context The {@link Context} the extensibility layer will work on 
	 * @param useCustomConfiguration <code>true</code> if a custom configuration should be applied otherwize <code>false</code>
	 * @param appDataSourceAdapter The {@link MAFDataSourceAdapter} used as the business data source
	 */
	public MAFCoreBuilder(Context context, boolean useCustomConfiguration, MAFDataSourceAdapter appDataSourceAdapter) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "MAFCoreBuilder", "context", "useCustomConfiguration", "appDataSourceAdapter");
		try
        {
		    // The context is not checked here. A null context fails in build() when the package
		    // name is read.
		    this.context = context;
		    this.useCustomConfiguration = useCustomConfiguration;
		    this.appDataSourceAdapter = appDataSourceAdapter;
        } 
		finally
        {
		    mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}
	
	/**
	 * Sets an application {@link MAFApplicationTileCreator} used during the TileInstance build process
	 * @param appTileCreator
	 */
	public void setApplicationTileCreator(MAFApplicationTileCreator appTileCreator) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setApplicationTileCreator", "appTileCreator");
		try
        {
            this.appTileCreator = appTileCreator;
        } 
		finally
        {
		    mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Sets an application {@link MAFApplicationTileControllerCreator} used during the TileInstance build process
	 * @param appTileControllerCreator
	 */
	public void setApplicationTileControllerCreator(
			MAFApplicationTileControllerCreator appTileControllerCreator) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setApplicationTileControllerCreator", "appTileControllerCreator");
		try
        {
            this.appTileControllerCreator = appTileControllerCreator;
        } 
		finally
        {
		    mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Sets an application {@link MAFApplicationUIElementCreator} used during the TileInstance build process
	 * @param appUIElementCreator
	 */
	public void setApplicationUIElementCreator(
			MAFApplicationUIElementCreator appUIElementCreator) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setApplicationUIElementCreator", "appUIElementCreator");
		try
        {
            this.appUIElementCreator = appUIElementCreator;
        } 
		finally
        {
		    mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Sets an application {@link MAFApplicationGenericBOListener} used to react on changes of a {@link MAFGenericBO} instance
	 * @param appGenericBOListener
	 */
	public void setApplicationGenericBOListener(
			MAFApplicationGenericBOListener appGenericBOListener) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setApplicationGenericBOListener", "appGenericBOListener");
		try
        {
            this.appGenericBOListener = appGenericBOListener;
        } 
		finally
        {
		    mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Sets an application {@link MAFApplicationErrorListener} used to react on error raised within the extensibility layer
	 * @param appErrorListener
	 */
	public void setApplicationErrorListener(
			MAFApplicationErrorListener appErrorListener) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setApplicationErrorListener", "appErrorListener");
		try
        {
            this.appErrorListener = appErrorListener;
        } 
		finally
        {
		    mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}
	
	/**
	 * Sets the application {@link MAFTileActivity} class used to display the tiles defined in the corresponding configuration
	 * @param appActivityClass
	 */
	public void setApplicationActivityClass(
			Class<? extends MAFTileActivity> appActivityClass) {
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setApplicationActivityClass", "appActivityClass");
		try
        {
            this.appActivityClass = appActivityClass;
        } 
		finally
        {
		    mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Sets the {@link MAFDataSourceAdapter} to be used for data source operations
	 * @param appDataSourceAdapter
	 */
	public void setApplicationDataSourceAdapter(
			MAFDataSourceAdapter appDataSourceAdapter) {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setApplicationDataSourceAdapter", "appDataSourceAdapter");
        try
        {
            this.appDataSourceAdapter = appDataSourceAdapter;
        } 
        finally
        {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Sets the {@link MAFPerformanceAgent} to be used for performance measurements.
	 * @param performanceAgent
	 */
	public void setPerformanceAgent(MAFPerformanceAgent performanceAgent) {
	    MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
	    // Unlike the other setters, the entering log lists no parameter name.
	    long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setPerformanceAgent");
	    try
	    {
	        this.performanceAgent = performanceAgent;
	    } 
	    finally
	    {
	        mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
	    }
	    
	}

	
	/**
	 * Sets the desired log level.
	 * @param logLevel The desired log level, as defined by {@link Log}.
	 */
	public void setLogLevel(final int logLevel)
	{
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setLogLevel", "logLevel");
        try
        {
    		// This changes the shared logger singleton right away. It affects all logging, not
    		// only cores built later by this builder.
    		MAFExtensibilityLogger.getInstance().setMinLogLevel(logLevel);
        } 
        finally
        {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}
	
	/**
	 * Enables or disables the MAF logging.
	 * @param loggingEnabled <code>true</code> for enabling logging, or <code>false</code>
	 * for disabling it.
	 */
	public void setLoggingEnabled(final boolean loggingEnabled)
	{
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setLoggingEnabled", "loggingEnabled");
        try
        {
            // Also global: it switches logging for every user of the shared logger.
            MAFExtensibilityLogger.getInstance().setLoggingEnabled(loggingEnabled);
        } 
        finally
        {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Builds the MAFCore according to the settings defined by this builder.
	 * @return The built {@link MAFCore}
	 */
	public MAFCore build() {
		// The interval starts before the entering log. It is stopped in the finally block, so a
		// failing build is still measured and closed.
		if(performanceAgent != null) {
		    performanceAgent.startInteractionStep("MAFCoreBuilder build() interaction step");
		    performanceAgent.startInterval("MAFCoreBuilder build()", 0);
		}
		
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "build");
        try
        {
        	// Resource ids are resolved against the application's package, so this must run before
        	// the core is created.
        	MAFResourceIdResolver.init(context.getPackageName());
        	
        	// Hooks are copied to locals so the wrapping below leaves these builder fields
        	// unchanged.
        	MAFApplicationTileCreator appTileCreator = this.appTileCreator;
        	MAFApplicationTileControllerCreator appTileControllerCreator = this.appTileControllerCreator;
        	MAFApplicationUIElementCreator appUIElementCreator = this.appUIElementCreator;
        	MAFApplicationGenericBOListener appGenericBOListener = this.appGenericBOListener;
        	MAFApplicationErrorListener appErrorListener = this.appErrorListener;
        	MAFPerformanceAgent performanceAgent = this.performanceAgent;
        	
    		// The error listener is wrapped first because the wrapped instance is handed to every
    		// other delegating wrapper. A null listener is passed on as null.
    		if(appErrorListener != null)
    		{
    		    appErrorListener = new MAFDelegatingApplicationErrorListener(appErrorListener, performanceAgent);
    		}
    		// Each application hook is wrapped only when set. An unset hook stays null.
    		if(appTileCreator != null)
    		{
    			appTileCreator = new MAFDelegatingApplicationTileCreator(appTileCreator, performanceAgent, appErrorListener);
    		}
    		if(appTileControllerCreator != null)
    		{
    			appTileControllerCreator = new MAFDelegatingApplicationTileControllerCreator(appTileControllerCreator, performanceAgent, appErrorListener);
    		}
    		if(appUIElementCreator != null)
    		{
    			appUIElementCreator = new MAFDelegatingApplicationUIElementCreator(appUIElementCreator, performanceAgent, appErrorListener);
    		}
    		if(appGenericBOListener != null)
    		{
    			appGenericBOListener = new MAFDelegatingApplicationGenericBOListener(appGenericBOListener, performanceAgent, appErrorListener);
    		}
            
    		// This assigns the wrapper to the builder's own field, not to a local. After build()
    		// the stored adapter is the wrapped one.
    		if(appDataSourceAdapter != null)
    		{
    			appDataSourceAdapter = new MAFDelegatingApplicationDataSourceAdapter(appDataSourceAdapter, performanceAgent, appErrorListener);
    		} 
    		
    		
        	return new MAFDefaultCore(context, appActivityClass, appErrorListener,
        			appTileControllerCreator, 
        			appTileCreator, 
        			appUIElementCreator,
        			appGenericBOListener,
        			performanceAgent,
        			appDataSourceAdapter,
        			useCustomConfiguration);
        } 
        finally
        {
            // Logged in finally, so the message is written even when creating the core throws.
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "MAF Core has been built and set up");
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
            if(performanceAgent != null)
            {
                performanceAgent.stopInteractionStep("MAFCoreBuilder build() interaction step");
                performanceAgent.stopInterval("MAFCoreBuilder build()");
            }
        }
	}

	/**
	 * Sets a custom configuration to be used by a {@link MAFCore}. <p>This method has to be before the
	 * {@link #build()} method.</p>
	 * @param context The {@link Context} the extensibility layer will work on
	 * @param configurationStream The {@link InputStream} of the configuration to be applied
	 * @throws MAFException 
	 */
	public static void setCustomConfiguration (Context context, InputStream configurationStream) throws MAFException {

		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setCustomConfiguration", "context", "configurationStream");
        try
        {
        	// Any exception, checked or runtime, is rethrown as MAFException. The debug message in
        	// finally is logged even on failure.
        	MAFStaticConfigManager.setCustomConfiguration(configurationStream, context);
        } catch(Exception e){
        	throw new MAFException(e);
        } 
        finally
        {
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "New Custom Configuration has been set");
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Sets the default configuration from the passed stream.
	 * @param context The {@link Context} the extensibility layer will work on
	 * @param configurationStream The {@link InputStream} of the configuration to be applied
	 * @throws MAFException 
	 */
	public static void setDefaultConfiguration (Context context, InputStream configurationStream) throws MAFException {

		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setDefaultConfiguration", "context", "configurationStream");
        try
        {
        	MAFStaticConfigManager.setDefaultConfiguration(configurationStream, context);
        } catch(Exception e){
        	throw new MAFException(e);
        } 
        finally
        {
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "New Default Configuration has been set");
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}

	/**
	 * Sets the default configuration to be used by each {@link MAFCore} for which no custom configuartion 
	 * has been set by use of {@link #setCustomConfiguration(Context, InputStream)}.
	 * <p>This method has to be before the {@link #build()} method.</p>
	 * @param context The {@link Context} the extensibility layer will work on
	 * @param defaultConfigurationResourceId The resourceId of the default configuration which has to reside in the xlm directory 
	 * 	of the application
	 * @param defaultStyleResourceId The resourceId of the default style which has to reside in the xlm directory 
	 * 	of the application
	 * @throws MAFException 
	 */
	public static void setDefaultConfiguration (Context context, int defaultConfigurationResourceId, int defaultStyleResourceId)
	throws MAFException
	{
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
		long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "setDefaultConfiguration", "context", "defaultConfigurationResourceId", "defaultStyleResourceId");
        try
        {
        	// This overload does not wrap, so exceptions from the config manager reach the caller
        	// unchanged.
        	MAFStaticConfigManager.setDefaultConfiguration(context, defaultConfigurationResourceId, defaultStyleResourceId);
        } 
        finally
        {
            mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "New Default Configuration has been set");
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
	}
	
	/**
	 * <p>Returns an InputStream for the resource specified by the {@link MAFCoreBuilder} method {@link #setCustomConfiguration(Context, InputStream)}</p>
	 * @param context The {@link Context} the extensibility layer will work on
	 * @param resourceId The resourceId of the requested resource
	 * @return the resource as InputStream or null in case that no such resource exist for requested resourceId
	 */
	public static InputStream getCustomConfigurationResource(Context context, String resourceId)
	{
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getCustomConfigurationResource", "context", "resourceId");
        
        try
        {
            return MAFStaticConfigManager.getCustomConfigurationResource(resourceId, context);
        } 
        finally
        {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }

	}
	
	/**
	 * <p>Returns configuration state of MAF
	 * @param context The {@link Context} the extensibility layer will work on
	 * @return the configuration state
	 */
	public static MAFConfigurationState getConfigurationState(Context context)
	{
		long lId = MAFExtensibilityLogger.getInstance().logEntering(_MAF_LOGGER_TAG, "getConfigurationState", "context");
        
        try
        {
            return MAFStaticConfigManager.getConfigurationState(context);
        } 
        finally
        {
            MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
        }

	}
}
