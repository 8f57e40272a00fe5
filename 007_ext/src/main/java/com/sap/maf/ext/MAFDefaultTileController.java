/*
 * Serves a tile's data bindings and forwards its actions and context parameter changes. Data comes
 * from the tile context when cached, from a parent controller when one is set, or from
 * business-object requests started by loadBinding. getData sorts the bindings and wraps the
 * caller's listener in a ContextUpdaterListener. On a root controller, overlapping getData calls
 * share one GetDataExecution, guarded by getDataExecutionLock. DataRetrieveListener callbacks feed
 * that execution, which sends per-binding updates and then one final callback when nothing is left
 * pending. setReloadParameters stores parameters that the next getData for that binding uses once.
 */
package com.sap.maf.ext;

import android.util.Log;

import com.sap.maf.ext.api.MAFAbstractGenericBOResultListener;
import com.sap.maf.ext.api.MAFAction;
import com.sap.maf.ext.api.MAFActionInfo;
import com.sap.maf.ext.api.MAFActivityState;
import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFBOResult;
import com.sap.maf.ext.api.MAFBinding;
import com.sap.maf.ext.api.MAFBusinessCollection;
import com.sap.maf.ext.api.MAFBusinessRequest;
import com.sap.maf.ext.api.MAFConfigurationException;
import com.sap.maf.ext.api.MAFCoreScreenManager;
import com.sap.maf.ext.api.MAFDataProgressListener;
import com.sap.maf.ext.api.MAFDataResult;
import com.sap.maf.ext.api.MAFException;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.ext.api.MAFGenericBOManager;
import com.sap.maf.ext.api.MAFGenericBOResultListener;
import com.sap.maf.ext.api.MAFGlobalContext;
import com.sap.maf.ext.api.MAFLogicException;
import com.sap.maf.ext.api.MAFParameter;
import com.sap.maf.ext.api.MAFPerformProgressListener;
import com.sap.maf.ext.api.MAFPerformResult;
import com.sap.maf.ext.api.MAFResultStateEnum;
import com.sap.maf.ext.api.MAFTile;
import com.sap.maf.ext.api.MAFTileContext;
import com.sap.maf.ext.api.MAFTileController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class MAFDefaultTileController implements MAFTileController {

	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultTileController";

	/**
	 * Holds binding data by binding id and the context parameters. getData answers cached bindings
	 * from it and writes loaded data into it when updateContext is set. Writes from loadBinding
	 * and ContextUpdaterListener synchronize on this controller.
	 */
	MAFTileContext tileContext;

	final MAFCoreScreenManager mafCoreScreenManager;

	final MAFUIManager mafuiManager;
	
	final MAFGenericBOManager mafBoManager;	
	
	final MAFGlobalContext globalContext;
	/**
	 * When non-null, data loading and cancellation are forwarded up to it. Only the root
	 * controller, which has no parent, owns a GetDataExecution.
	 */
	private MAFTileController parentController;
	/**
	 * Keyed by binding id. setReloadParameters puts a list here and the next getData for that
	 * binding removes it, so each stored list is used at most once. The map is synchronized, so a
	 * put and a remove from different threads are each atomic.
	 */
	private final Map<String, List<MAFParameter>> reloadParameters = Collections.synchronizedMap(new HashMap<String, List<MAFParameter>>());
	
	/**
	 * The action executor is built here with this controller and the error listener, and every
	 * performActions call is handed to it.
	 */
	MAFDefaultTileController(MAFTileContext mafTileContext, MAFGenericBOManager mafBoManager,MAFCoreScreenManager mafCoreScreenManager, 
			                 MAFUIManager mafuiManager, MAFGlobalContext globalContext, MAFApplicationErrorListener errorListener){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.MAFDefaultTileController(mafTileContext, mafBoManager, mafCoreScreenManager, mafuiManager, globalContext)'");
		
		try {
            this.tileContext = mafTileContext;
            this.mafBoManager = mafBoManager;
            this.mafCoreScreenManager=mafCoreScreenManager;
            this.mafuiManager = mafuiManager;
            this.globalContext = globalContext;
            this.defaultActionExecutor = new MAFDefaultActionExecutor(this, errorListener);
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	}
	
	/**
	 * Only the binding's "forceReload" parameter counts. "true" in any case, or "1", gives true. A
	 * missing parameter, a null value or anything else, such as "yes" or "0", gives false.
	 */
	private boolean shouldForceReload(MAFBinding binding){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.shouldForceReload(binding)'");
		
		try {
	        MAFParameter forceReloadParam = binding.getParameter("forceReload");
	        boolean forceReload = false;

	        if (forceReloadParam != null){
	        	String strForceReload = forceReloadParam.getValueAsString();
	        	forceReload = "true".equalsIgnoreCase(strForceReload) || "1".equalsIgnoreCase(strForceReload);
	        }

	        return forceReload;
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}
	
	/**
	 * Guards getDataExecution and that execution's maps and listener list. getData, cancelDataLoad
	 * and the retrieval callbacks all take it. It is reentrant, so a callback that runs on the
	 * same thread while getData holds the lock does not block.
	 */
	private final ReentrantLock getDataExecutionLock = new ReentrantLock();
    /**
     * Null while no root load is in flight. It is set by getData and cleared when the last pending
     * binding completes, when the load is cancelled, or when getData found nothing left pending.
     */
    private GetDataExecution getDataExecution;
	
	@Override
	public MAFDataResult getData(List<MAFBinding> bindings, boolean reloadData, boolean updateContext,
			                     MAFDataProgressListener listener){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.getData(bindings, reloadData, updateContext, listener)'");
		
		try {
	        // A child controller that delegates passes its ContextUpdaterListener here, so this
	        // test marks calls that come from a child. Those calls skip the cache check and the
	        // wrapping, and return the parent's result unmerged.
	        boolean delegatedInvocation = (listener instanceof ContextUpdaterListener); 
	        MAFDefaultDataResult result;
	        int bindingsCount = bindings.size();
            logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Retrieving data for ", Integer.toString(bindingsCount), " binding(s). ReloadData: ", Boolean.toString(reloadData), " updateContext: ", Boolean.toString(updateContext));

	        
	        // Bindings answered from the tile context. They are left out of parent delegation and
	        // out of loadBinding.
	        Set<MAFBinding> cachedBindings = new HashSet<MAFBinding>(); 
	        if (!delegatedInvocation){
		        MAFDefaultDataResult dataResult = new MAFDefaultDataResult(this.tileContext);
		        result = dataResult;
		        
		        for (MAFBinding binding : bindings){
		        	String bindingId = binding.getId();
		        	
                    // The stored parameters are removed before the force-reload check, so with
                    // forceReload set they are dropped without being applied.
                    List<MAFParameter> reloadActionParameters = reloadParameters.remove(bindingId);
                    boolean forceReload = shouldForceReload(binding);
		        	
		        	// A binding is a cache hit only if it has no pending reload parameters, no
		        	// forceReload, reloadData is false, and the tile context already holds its id.
		        	// For example, "orders" loaded earlier with reloadData false is served from
		        	// the context. After setReloadParameters("orders", p) it is loaded again with
		        	// p merged in.
		        	if (reloadActionParameters == null && !forceReload && !reloadData && this.tileContext.getBindings().contains(bindingId)){
		        		dataResult.addSuccessfulBinding(bindingId, this.tileContext.getData(bindingId));
		        		cachedBindings.add(binding);
		        	} else {
		        		// Reload parameters are merged into the binding's own parameters only when
		        		// forceReload is off.
		        		if (!forceReload &&	reloadActionParameters != null){
		        			MAFParameter.Util.mergeParameterValues(binding.getParameters(), reloadActionParameters);
		        		}
		        	}
		        }
		        
		        // Wraps the caller's listener so async results for these bindings also reach this
		        // tile context. The wrapper may hold a null listener. It is made after the reload
		        // parameters are merged, because a binding's hash covers its parameters.
		        listener = new ContextUpdaterListener(bindings, listener, updateContext);

		        int cachedBindingCount = cachedBindings.size();
                logger.log(Log.DEBUG, _MAF_LOGGER_TAG, Integer.toString(cachedBindingCount), " out of ", Integer.toString(bindingsCount), " bidnings already presented in tile context");

		        // When every binding is cached, nothing is started and the wrapped listener is
		        // never registered, so the caller's listener gets no callback.
		        if (cachedBindingCount == bindingsCount){
		    		return dataResult;
		        }
	        } else {
	        	// A delegated call starts from an empty result with no tile context of its own.
	        	// The child that delegated merges what it gets back.
	        	result = new MAFDefaultDataResult();
	        }
	        
			if (this.parentController != null){
				// This removes the cached bindings from the caller's list itself, so the parent
				// loads only the rest. Removal matches bindings by equality.
				bindings.removeAll(cachedBindings);
	            logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Retrieving data is delegated to parent controller");
				// updateContext is passed as false, so the parent does not write loaded data into
				// its own context. This controller's ContextUpdaterListener writes each succeeded
				// binding into this context instead.
				MAFDataResult parentResult = parentController.getData(bindings, reloadData, false, listener);
				if (delegatedInvocation){
					return parentResult;
				} 
			
		        // The parent's initial result is folded into this call's result. With
		        // updateContext set, the merged result's context is then copied into this tile
		        // context.
		        result.mergeWith(parentResult);
		        if (updateContext){
		        	MAFTileContext.Util.merge(this.tileContext, result.getTileContext());
		        }
			} else {
				getDataExecutionLock.lock();
				try {
			        // A getData that arrives while a load is running joins it. Its listener is
			        // added, and only bindings that are not already pending are loaded.
			        boolean isNew = getDataExecution == null;
			        if (isNew){
			        	getDataExecution = new GetDataExecution();
			        }
			        
			        getDataExecution.addListener(listener);
		    		for (MAFBinding binding : bindings){
		    			// Bindings already pending in the shared execution are matched by equality
		    			// and not requested a second time.
		    			if (!cachedBindings.contains(binding) && !getDataExecution.runningBindings.containsKey(binding)){
		    				loadBinding(result, binding, reloadData, updateContext);
		    			}
		    		}
		    		
		            logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Initial data retrieved from data layer");
		    		// Only the call that created the execution records its result as the initial
		    		// one. setInitialResult merges into any currentResult that callbacks have
		    		// already built. Joining calls get later data through their listeners.
		    		if (isNew){
		    			getDataExecution.setInitialResult(result);
		    			// With nothing pending no callback will end the execution, so it ends here.
		    			if (getDataExecution.runningBindings.isEmpty()){
		    				getDataExecution = null;
		    			}
		    		}
				}
				finally {
					getDataExecutionLock.unlock();
				}
			}
			// Bindings still pending are marked as running in this result. Their data arrives
			// later through the listener.
			return result;
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}

	
	@Override
	public void cancelDataLoad() {
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.cancelDataLoad()'");
		
		try {
	        // A child controller owns no execution, so cancellation walks up to the root.
	        if (this.parentController != null){
	        	this.parentController.cancelDataLoad();
	        } else {
	    		getDataExecutionLock.lock();
	    		try {
	    			if (getDataExecution == null){
	                    logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Data retrival cancel request arrived, but there is nothing to cancel");
	    				return;
	    			}
	    			
	                logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Canceling ongoing data retrieval");
	                // Callbacks hold this execution object itself, not the field. The flag makes
	                // late callbacks for it return without touching results or listeners.
	                getDataExecution.cancelled = true;
	    			
	    			// Every request still pending in this execution is passed to the
	    			// business-object manager for cancellation.
	    			for(MAFBusinessRequest businessRequest : getDataExecution.runningBindings.values()){
	    				mafBoManager.cancelRequest(businessRequest);
	    			}
	    			
	    			// Clearing the field lets the next getData start a fresh execution.
	    			getDataExecution = null;
	    		}
	    		finally {
	    			getDataExecutionLock.unlock();
	    		}
	        }
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}
			
    /**
     * Ties one binding to the execution that was current when its request started. Callbacks
     * therefore reach that execution even after the field has been cleared or replaced.
     */
    private static class DataRetrieveListener extends MAFAbstractGenericBOResultListener {
    	private final MAFBinding binding;
    	private final GetDataExecution getDataExecution;
   
    	private DataRetrieveListener(MAFBinding binding, GetDataExecution getDataExecution){
    		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.DataRetrieveListener.DataRetrieveListener(binding, getDataExecution)'");
    		
    		try {
                this.binding = binding;
    			this.getDataExecution = getDataExecution;
    		} finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
    		}

    	}
    	
    	@Override
    	public void onRetrieveSucceed(MAFGenericBOList resultFeed,
    			MAFBusinessRequest request) {
    		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.DataRetrieveListener.onRetrieveSucceed(resultFeed, request)'");
    		
    		try {
    			// The execution takes getDataExecutionLock itself, so this callback can arrive on
    			// any thread.
    			this.getDataExecution.onRetrieveSucceed(binding, resultFeed);
                logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Retrieving binding has successfully finished for bidning '", binding.getId(), "'");
    		} finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
    		}

    	}
    	@Override
    	public void onRetrieveFailed(MAFException exception,
    			MAFBusinessRequest request) {
    		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.DataRetrieveListener.onRetrieveFailed(exception, request)'");
    		
    		try {
    			// A failed binding is passed to the execution with its exception. There it is
    			// recorded as failed and counts as completed.
    			this.getDataExecution.onRetrieveFailed(binding, exception);
                logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Retrieving binding has failed for bidning '", binding.getId(), "'");
    		} finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
    		}

    	}
    }
    
    /**
     * Starts the request for one binding and records its outcome in dataResult. It must run while
     * getDataExecution is non-null, because the listener and the pending map come from that field.
     * getData ensures this under the lock. Missing parameters read as null. The method is
     * synchronized on the controller, the same monitor ContextUpdaterListener uses for its context
     * writes.
     */
    private synchronized void loadBinding(MAFDefaultDataResult dataResult, MAFBinding binding, boolean reloadData, boolean updateContext){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.loadBinding(dataResult, binding, reloadData, updateContext)'");
		
		try {
	    	String bindingId = binding.getId();
	    	boolean forceReload = shouldForceReload(binding);

	        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, " Data update - Starts (" + bindingId + ")");
	        MAFParameter sourceBOTypeParam = binding.getParameter("boType");
	        String sourceBOType = sourceBOTypeParam != null ? sourceBOTypeParam.getValueAsString(): null;
	        MAFParameter sourceBOIdParam = binding.getParameter("boId");
	        String sourceBOId = sourceBOIdParam != null ? sourceBOIdParam.getValueAsString(): null;
	        MAFParameter relationIdParam = binding.getParameter("relationId");
	        String relationId = relationIdParam != null ? relationIdParam.getValueAsString(): null;
	        MAFParameter filterParam = binding.getParameter("filter");
	        String filter = filterParam != null ? filterParam.getValueAsString(): null; 
	        MAFParameter sourceBOParameter = binding.getParameter("sourceBO");
	        Object sourceBOObject = sourceBOParameter!=null ? sourceBOParameter.getValue(): null;
	        // A sourceBO value that is not a MAFGenericBO is treated as absent.
	        MAFGenericBO sourceBO = sourceBOObject!=null && sourceBOObject instanceof MAFGenericBO ? (MAFGenericBO)sourceBOObject : null;
		    MAFGenericBOResultListener listener = new DataRetrieveListener(binding, getDataExecution);       
		    MAFBOResult boResult = null;
		    String bindingType = binding.getType(); 
		    MAFConfigurationConstants.BindingTypesEnum dataRequestType = null;

		    try {
			    // The type is matched without regard to case, so "query" becomes QUERY. A null
			    // type throws inside the try and is reported the same way as an unknown name.
			    dataRequestType = MAFConfigurationConstants.BindingTypesEnum.valueOf(bindingType.toUpperCase());
		    } catch (Exception e){
		    	// Lists every supported type in lower case for the error message.
		    	StringBuffer bindings = new StringBuffer();
		    	for(MAFConfigurationConstants.BindingTypesEnum b: MAFConfigurationConstants.BindingTypesEnum.values()){
		    		bindings.append(" '"+b.toString().toLowerCase()+"'");
		    	}
		        throw new MAFConfigurationException("MAF Configuration error. Unsupported binding type:(" + bindingType + "). Supported binding types are:" + bindings, e);
		    }
		    MAFBusinessRequest businessRequest = null;
		    
		    switch (dataRequestType) {
			    // A NEW binding is created locally and succeeds at once with a single selected
			    // object. Default values are set as strings. boResult stays null, so the pending
			    // and immediate handling at the end is skipped.
			    case NEW:
			        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Creating new transient BO");
			        MAFGenericBO resultBo = mafBoManager.createTransientBO(sourceBOType);
			        MAFGenericBOList data = new MAFDefaultBOList(resultBo);
			        List<MAFParameter> defaultValues = binding.getDefaultValues();
			        for(MAFParameter defaultValueParam: defaultValues) {
			        	resultBo.setValue(defaultValueParam.getKey(), defaultValueParam.getValueAsString());
			        }
	    	        
	    	        data.setSelectionIndex(0);
			        dataResult.addSuccessfulBinding(bindingId, data);
			        if (updateContext){
			           tileContext.setData(bindingId, data);
			        }
			        break;
			    case DETAIL:
			        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Starting a detail request");			            
			        MAFDefaultBusinessDetail businessDetail = new MAFDefaultBusinessDetail(sourceBOType, sourceBOId);
			        businessRequest = businessDetail;
			        boResult = mafBoManager.getGenericBODetails(businessDetail, listener, forceReload);
    				if (!boResult.isDataPending() && updateContext){
			          tileContext.setData(bindingId, boResult.getResultData());
    				}
			        break;
			    case QUERY:
			        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Starting a search query request");
			        // All binding parameters are converted to strings and sent as request
			        // parameters along with the filter.
			        MAFDefaultBusinessQuery businessQuery = new MAFDefaultBusinessQuery(sourceBOType, filter);
			        businessRequest = businessQuery;
			        businessQuery.setRequestParameters(MAFParameter.Util.convertToString(binding.getParameters()));
			        boResult = mafBoManager.getGenericBOList(businessQuery, listener, Boolean.valueOf(forceReload));
			        break;
			    case RELATION:
			        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Starting a related data request");
			        // A relation request reads related data from the source object through
			        // relationId.
			        MAFDefaultBusinessRelation businessRelation = new MAFDefaultBusinessRelation(sourceBO, relationId);
			        businessRequest = businessRelation;
			        boResult = mafBoManager.getGenericBOList(businessRelation, listener, Boolean.valueOf(forceReload));
			        break;
			    case COLLECTION:
			        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Starting (full) list query request");
			        MAFBusinessCollection businessCollection = new MAFDefaultBusinessCollection(sourceBOType);
			        businessRequest = businessCollection;
			        // As with a query, all binding parameters go along as string request
			        // parameters.
			        businessCollection.setRequestParameters(MAFParameter.Util.convertToString(binding.getParameters()));
			        boResult = mafBoManager.getGenericBOList(businessCollection, listener, Boolean.valueOf(forceReload));
			        break;
			    default:
			        // Reached only for an enum constant that has no case above.
			        throw new MAFLogicException("Unknown data request type: " + dataRequestType);
    	    }
	    
    	    if (boResult != null){
    	    	// A pending binding is recorded in the execution's map with its request.
    	    	// cancelDataLoad can then cancel it, and overlapping getData calls skip it.
    	    	// Immediate data is added to the result at once instead.
    	    	if (boResult.isDataPending()){
                    logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Returned data state is pending");
    	    		dataResult.addRunningBinding(bindingId);
    	    		getDataExecution.runningBindings.put(binding, businessRequest);
    	    	} else {
                    logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Returned data state is NOT pending");
    	    		MAFGenericBOList data = boResult.getResultData();
        	    	dataResult.addSuccessfulBinding(bindingId, data);
        	    	if (updateContext){
        	    		this.tileContext.setData(bindingId, data);
        	    	}
    	    	}
    	    }
    	    
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
	    
	}
    
    /**
     * State for one data load of a root controller. It is shared by every getData call that
     * overlaps it and lives until the last pending binding completes, the load is cancelled or,
     * with nothing pending, getData returns.
     */
    private class GetDataExecution {
    	/**
    	 * Collects results across callbacks. It stays null until the initial result is set or the
    	 * first callback arrives.
    	 */
    	private MAFDefaultDataResult currentResult;
    	/**
    	 * Keyed by binding equality. An empty map after a callback means the load is finished.
    	 */
    	private final Map<MAFBinding, MAFBusinessRequest> runningBindings = new HashMap<MAFBinding, MAFBusinessRequest>();
    	/**
    	 * One entry for each overlapping getData that passed a listener. Null listeners are
    	 * skipped.
    	 */
    	private final List<MAFDataProgressListener> listeners = new ArrayList<MAFDataProgressListener>();
    	/**
    	 * Read and written only while getDataExecutionLock is held.
    	 */
    	private boolean cancelled = false;
    	
    	private void addListener(MAFDataProgressListener listener){
    		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.GetDataExecution.addListener(listener)'");
    		
    		try {
        		if (listener != null){
            		this.listeners.add(listener);
        		}
    		} finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
    		}

    	}
    	
    	private void setInitialResult(MAFDefaultDataResult initialResult){
    		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.GetDataExecution.setInitialResult(initialResult)'");
    		
    		try {
        		if (currentResult == null){
        			currentResult = initialResult;
        		} else {
        			currentResult.mergeWith(initialResult);
        		}
    		} finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
    		}

    	}
    	
    	/**
    	 * Order matters: the binding is removed from the pending map, recorded, and announced to
    	 * every listener. Only then, if nothing is left pending, is the result marked finished and
    	 * the final success sent. Example: with two bindings pending, the first success gives only
    	 * an update; the second gives an update followed by onDataRetrieveSuccess.
    	 */
    	private void onRetrieveSucceed(MAFBinding binding, MAFGenericBOList data){
    		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.GetDataExecution.onRetrieveSucceed(binding, data)'");
    		
    		try {
        		getDataExecutionLock.lock();
        		try {
        			if (cancelled){
        				return;
        			}
        			String bindingId = binding.getId();
        			
        			if (currentResult == null){
        				currentResult = new MAFDefaultDataResult();
        			}
        			
        			runningBindings.remove(binding);
            		currentResult.addSuccessfulBinding(bindingId, data);
            		notifyListeners(binding);
            		
            		if (runningBindings.isEmpty()){
            			currentResult.setRunning(false);
            			for (MAFDataProgressListener listener : listeners){
            				listener.onDataRetrieveSuccess(currentResult);
            			}
            			// Clears the controller's field, so the next getData starts a new
            			// execution.
            			getDataExecution = null;
            		}
        		}
        		finally{
        			getDataExecutionLock.unlock();
        		}
    		}
    		finally{
                logger.logExiting(_MAF_LOGGER_TAG, lId);
    		}
    	}
    	
    	/**
    	 * Mirrors onRetrieveSucceed. The final callback is chosen by whichever binding completes
    	 * last. If that one fails, listeners get onDataRetrieveFailed even when earlier bindings
    	 * succeeded.
    	 */
    	private void onRetrieveFailed(MAFBinding binding, MAFException error){
    		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.GetDataExecution.onRetrieveFailed(binding, error)'");
    		
    		try {
        		getDataExecutionLock.lock();
        		try {
        			if (cancelled){
        				return;
        			}

        			String bindingId = binding.getId();

        			if (currentResult == null){
        				currentResult = new MAFDefaultDataResult();
        			}
        			
        			runningBindings.remove(binding);
            		currentResult.addFailedBinding(bindingId, error);
            		notifyListeners(binding);

            		if (runningBindings.isEmpty()){
            			currentResult.setRunning(false);
            			for (MAFDataProgressListener listener : listeners){
            				listener.onDataRetrieveFailed(currentResult);
            			}
            			getDataExecution = null;
            		}
        		}
        		finally{
        			getDataExecutionLock.unlock();
        		}
    		}
    		finally{
                logger.logExiting(_MAF_LOGGER_TAG, lId);
    		}

    	}
    	
        private void notifyListeners(MAFBinding binding){
    		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.GetDataExecution.notifyListeners(binding)'");
    		
    		try {
        		for (MAFDataProgressListener listener : listeners){
        			// Each listener gets its own new MAFDefaultDataResult built from
        			// currentResult.
        			listener.onDataRetrieveUpdate(binding, new MAFDefaultDataResult(currentResult));
        		}
    		} finally {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
    		}

    	}
    }
    
    /**
     * Stands between the shared execution and one getData caller. It passes on only updates for
     * that call's bindings, writes succeeded data into this controller's tile context when
     * updateContext is set, and forwards to the wrapped listener when that is non-null.
     */
    private class ContextUpdaterListener implements MAFDataProgressListener {
    	private final Set<MAFBinding> interestedBindings = new HashSet<MAFBinding>();
    	private final MAFDataProgressListener listener;
    	private final boolean updateContext;
    	
		private ContextUpdaterListener(List<MAFBinding> interestedBindings, MAFDataProgressListener listener, boolean updateContext){ 
			MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
			long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.ContextUpdaterListener.ContextUpdaterListener(interestedBindings, listener, updateContext)'");
			
			try {
		    	// The bindings are held in a set and matched by equality, which is why the wrapper
		    	// is built after reload parameters are merged.
		    	for (MAFBinding binding : interestedBindings){
		    		this.interestedBindings.add(binding);
		    	}
		        this.listener = listener;
		        this.updateContext = updateContext;
			} finally {
	            logger.logExiting(_MAF_LOGGER_TAG, lId);
			}

		}
		
		@Override
		public void onDataRetrieveSuccess(MAFDataResult result) {
			MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
			long lId = logger.logEntering(_MAF_LOGGER_TAG, "onDataRetrieveSuccess", "result");
			
			try {
		        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, Integer.toString(interestedBindings.size()), " bindings successfully retrieved");

				if (listener != null){
					// Final results are forwarded unfiltered, since they cover the whole
					// execution.
					listener.onDataRetrieveSuccess(result);
				}
			} finally {
	            logger.logExiting(_MAF_LOGGER_TAG, lId);
			}

		}

		@Override
		public void onDataRetrieveUpdate(MAFBinding binding, MAFDataResult result) {
			MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
			long lId = logger.logEntering(_MAF_LOGGER_TAG, "onDataRetrieveUpdate", "binding", "result");
			
			try {
		    	String bindingId = binding.getId();
				// Updates for other callers' bindings are dropped and not forwarded to the wrapped
				// listener.
				if (!interestedBindings.contains(binding)){
		        	return;
		        }
	            logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Data result for binding '", binding.getId(), "' has been updated");

		    	// Only a binding in the SUCCEEDED state is written. A failed binding leaves the
		    	// context as it was.
		    	if (updateContext && result.getRetrieveStates().get(bindingId) == MAFResultStateEnum.SUCCEEDED){
		    		// Uses the same monitor as loadBinding, so context writes from callbacks and
		    		// from loading do not interleave.
		    		synchronized(MAFDefaultTileController.this){
		    			MAFDefaultTileController.this.tileContext.setData(binding.getId(), result.getTileContext().getData(bindingId));
		    		}
		    	}
		    	
		    	if (listener != null){
		    		listener.onDataRetrieveUpdate(binding, result);
		    	}
			} finally {
	            logger.logExiting(_MAF_LOGGER_TAG, lId);
			}

		}

		@Override
		public void onDataRetrieveFailed(MAFDataResult result) {
			MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
			long lId = logger.logEntering(_MAF_LOGGER_TAG, "onDataRetrieveFailed", "result");
			
			try {
	            logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Retrieval of at least one binding from set of ", Integer.toString(interestedBindings.size()), " bindings has been failed");
		    	if (listener != null){
		    		// Forwarded unfiltered, like the success callback, even when the failed
		    		// bindings belong to another caller.
		    		listener.onDataRetrieveFailed(result);
		    	}
			} finally {
	            logger.logExiting(_MAF_LOGGER_TAG, lId);
			}

		}
    	
    }
    
    private final MAFDefaultActionExecutor defaultActionExecutor;

	@Override
	public MAFPerformResult performActions(MAFActivityState activityState, List<MAFAction> actions, String eventId, 
			                               String sourceElementId, Object sourceElement, MAFTile tile, MAFPerformProgressListener listener) {
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.performActions(activityState, actions, eventId, sourceElementId, sourceElement, tile, listener)'");
		
		try {
	        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Performing ", Integer.toString(actions.size()), " action(s)");
            // The whole action list, with its event and source details, is handed to the executor
            // created in the constructor.
            return this.defaultActionExecutor.performActions(activityState, actions, eventId, sourceElementId, sourceElement, tile, listener);
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}
	
	@Override
    public MAFActionInfo getActionInfo(MAFAction action, MAFActivityState activityState, String eventId, 
            String sourceElementId, Object sourceElement, MAFTile tile){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.getActionInfo(action, activityState, eventId, sourceElementId, sourceElement, tile)'");
		
		try {
	        // Returns null when no handler is registered for the action's id. Otherwise it reports
	        // whether that handler is long-running or delegated.
	        MAFActionExecutionHandler handler = MAFActionExecutionManager.inst.getHandler(action.getId());
	        return handler!=null ? new MAFActionInfo(handler.isLongRunning(), handler.isDelegated()) : null;
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
    }

	@Override
	public void performAction(MAFAction action, MAFActivityState activityState, String eventId, 
			                                String sourceElementId, Object sourceElement, MAFTile tile){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.performAction(action, activityState, eventId, sourceElementId, sourceElement, tile)'");
		
		try {
	        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Performing ", action.getId(), " action");
	        // The handler is looked up by action id and runs with this controller as its first
	        // argument.
	        MAFActionExecutionHandler handler = MAFActionExecutionManager.inst.getHandler(action.getId());

	        handler.executeAction(this, activityState, action, eventId, sourceElementId, sourceElement, tile);
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}

	@Override
	public void setParentController(MAFTileController tileController){
		this.parentController = tileController;
	}
	
	@Override
	public MAFTileController getParentController(){
		return this.parentController;
	}
	
	@Override
	public MAFTileContext getTileContext(){
		// Callers get a new MAFDefaultTileContext built from the internal context, not the field
		// itself.
		return new MAFDefaultTileContext(this.tileContext);
	}
	
	@Override
	public void setContextParameter(MAFParameter parameter){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.setContextParameter(parameter)'");
		
		try {
			// Works on the context's parameter list in place, through the parameter utility.
			MAFParameter.Util.setParameter(this.tileContext.getParameters(), parameter);
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}
	
	@Override
	public MAFParameter removeContextParameter(String id){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.removeContextParameter(id)'");
		
		try {
	        // Returns whatever the parameter utility returns for the removed id.
	        return MAFParameter.Util.removeParameter(this.tileContext.getParameters(), id);
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}
	
	@Override
	public void clearContextParameters(){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.clearContextParameters()'");
		
		try {
	        // Empties the parameter list held by the tile context directly.
	        this.tileContext.getParameters().clear();
	        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Tile context parameters are cleard");
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}
	
    @Override
    public MAFGlobalContext getGlobalContext(){
    	// Callers get a new MAFDefaultGlobalContext built from the shared global context.
    	return new MAFDefaultGlobalContext(this.globalContext);
	}

    @Override
    public long getGlobalContextUpdateTime(){
        return globalContext.getLastUpdateTime();
    }
    
    @Override
    public void setGlobalParameter(MAFParameter parameter){
    	MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
    	long lId = logger.logEntering(_MAF_LOGGER_TAG, "setGlobalParameter", "parameter");
    	
    	try {
	    	this.globalContext.setParameter(parameter);
    	}
    	finally {
    		logger.logExiting(_MAF_LOGGER_TAG, lId);
    	}
    
    }
    
	@Override
	public MAFParameter removeGlobalParameter(String id){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "removeGlobalParameter", "id");
		
		try {
	        return this.globalContext.removeParameter(id);
		}
		finally{
			logger.logExiting(_MAF_LOGGER_TAG, lId);
		}
		
	}
	
	@Override
	public void clearGlobalContextParameters(){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.clearGlobalContextParameters()'");
		
		try {
	        this.globalContext.clearParameters();
	        logger.log(Log.DEBUG, _MAF_LOGGER_TAG, "Global context parameters are cleard");
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}

	/**
	 * A later call for the same binding id replaces an earlier list that has not yet been used.
	 * The next getData for that binding removes the list and reloads the binding with it merged
	 * in, unless the binding has forceReload set.
	 */
	public void setReloadParameters(String bindingId,List<MAFParameter> actionParamList){
		MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
		long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultTileController.setReloadParameters(bindingId, actionParamList)'");
		
		try {
			this.reloadParameters.put(bindingId, actionParamList);
		} finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
		}

	}

}
