package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFApplicationTileControllerCreator;
import com.sap.maf.ext.api.MAFCoreScreenManager;
import com.sap.maf.ext.api.MAFGenericBOManager;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.ext.api.MAFTileController;

class MAFDefaultTileControllerCreator {
	private static final String _MAF_LOGGER_TAG          = "MAFExt.MAFDefaultControllerCreator";
	private MAFApplicationErrorListener errorListener;
	
	/**
	 * Constructor
	 * 
	 * @param applicationTileControllerCreator
	 * @param performanceAgent
	 * @param errorListener
	 */
	public MAFDefaultTileControllerCreator(MAFApplicationTileControllerCreator applicationTileControllerCreator, MAFPerformanceAgent performanceAgent, MAFApplicationErrorListener errorListener) {
		super();
		this.errorListener = errorListener;
	}

	/**
	 * Creates a tile controller
	 * 
	 * @param mafTileContext current TileContext
	 * @param mafBoManager current Manager of MAFGenericBOList
	 * @param mafCoreScreenManager current MAFCoreScreenManager
	 * @param uiManager current UI Manager
	 * @param globalContext current MAFGlobalContext
	 * 
	 * @return created TileController
	 */
	MAFTileController createTileController(MAFTileContext mafTileContext, MAFGenericBOManager mafBoManager, MAFCoreScreenManager mafCoreScreenManager, MAFUIManager uiManager, MAFGlobalContext globalContext) {
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		// The whole call signature is logged as one string argument.
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileControllerCreator.createTileController(mafTileContext, mafBoManager, mafCoreScreenManager, uiManager, globalContext)'");
		try {
			// Each call builds a new controller from the given arguments plus the error listener
			// passed at construction.
			return new MAFDefaultTileController(
				mafTileContext, 
				mafBoManager, 
				mafCoreScreenManager, 
				uiManager, 
				globalContext,
				this.errorListener);
		} finally {
			// Also runs when the controller constructor throws, which keeps the entering and
			// exiting logs paired.
			logger.logExiting(_MAF_LOGGER_TAG, lId);
		}	
		
	}
}
