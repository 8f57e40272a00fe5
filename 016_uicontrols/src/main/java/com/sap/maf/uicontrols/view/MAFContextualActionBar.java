package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sap.maf.utilities.logger.MAFLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The MAF frames (views) can add their own items to the action bar when they are displayed.
 * MAFContextualActionBar is the component which supports such capability.
 * 
 */
public class MAFContextualActionBar extends MAFGenericActionBar {
	
	private final String TAG = "MAF_CONTEXTUAL_ACTION_BAR";
	
	/**
	 * Each view keeps its own action list. rebuild() shows the list of one view at a time.
	 */
	private Map<View, List<MAFActionBarItem>> contActionsMap = new HashMap<View, List<MAFActionBarItem>>();
	
	public MAFContextualActionBar(Context context) {
		this(context,"");
	}
	
    public MAFContextualActionBar(Context context, AttributeSet attr){
    	super(context,attr, false);
    }
    
    public MAFContextualActionBar(Context context, String flavor){
    	super(context, flavor, false);
    } 
    
    /**
     * Registers the given view with an empty list of contextual actions.
     * 
     * @param view the view to register
     */
    public void registerView(View view) {
    	// Registering a view again replaces its list with an empty one. The bar is not rebuilt.
    	final List<MAFActionBarItem> actions = new ArrayList<MAFActionBarItem>();
    	contActionsMap.put(view, actions);
    } 
    
    /**
     * Adds a contextual action for the given view and rebuilds the action bar.
     * An unregistered view is registered with a warning.
     * 
     * @param view the view for which the action is added
     * @param item the action that must be added 
     */
    public void addContextAction(final View view, final MAFActionBarItem item) {
    	// Duplicates are kept, so adding the same item twice shows it twice.
    	List<MAFActionBarItem> regActions = contActionsMap.get(view);
    	if(regActions == null) {
    		regActions = new ArrayList<MAFActionBarItem>();
    		contActionsMap.put(view, regActions);
    		String eMsg = "View haven't been registered for contextual action bar!";
    		MAFLogger.w(TAG,eMsg);	
    	}
    	regActions.add(item);
    	this.rebuild(view);
    }
    
    /**
	 * This will rebuild the action bar by clearing it and then adding all the contextual actions for the 
	 * desired view (associated view from the map)
	 * 
	 * @param view 
	 */
    public void rebuild(final View view) {
    	// The view must be registered or have had an action added first, since the lookup below
    	// yields null for an unknown view.
    	this.cleanActionBar();
    	final List<MAFActionBarItem> regActions = contActionsMap.get(view);

    	for(final MAFActionBarItem item : regActions) {
    		addAction(item);
    	}	
    }
    
    public Set<View> getRegisteredViews() {
		// This is the map's live key set, so removing a view from it also drops that view's
		// actions.
		return contActionsMap.keySet();
	}
    
    /**
     * This will remove the action from the action bar for the desired view (associated view from the map)
     * 
     * @param view
     * @param action 
     */
    public void removeContextAction(View view, MAFActionBarItem action) {
    	// For an unknown view only a warning is logged, and the bar is left unchanged.
    	List<MAFActionBarItem> regActions = contActionsMap.get(view);
    	if(regActions == null)
    	{
    		MAFLogger.w(TAG,"No action have been registered for this action bar yet!");
    		return;
    	}else{
    		// Only the first equal item is removed. The bar is rebuilt even when the item was not
    		// in the list.
    		regActions.remove(action);
    		rebuild(view);
    	}
    }
}
