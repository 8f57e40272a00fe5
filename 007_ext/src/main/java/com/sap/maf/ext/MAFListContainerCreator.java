/*
 * Builds the Android list view for a list container configuration and wires its item events to the
 * tile. create checks the configuration type, then reuses or creates a MAFListView. It works out
 * the space left after padding and passes it to a MAFDefaultBaseAdapter. It then registers click,
 * long-click and selection listeners; each looks up the item configuration through that adapter
 * and runs the tile's actions for the matching event. One shared instance is exposed through
 * instance().
 */
package com.sap.maf.ext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.view.MAFListView;

public class MAFListContainerCreator extends MAFUIElementCreator {	
   	
	private static final String _MAF_LOGGER_TAG = "MAFExt.MAFListContainerCreator";
	
	private static MAFListContainerCreator instance = new MAFListContainerCreator();
	
	public static MAFListContainerCreator instance() {
		return instance;
	}
	
	@Override
	public String[] getUIElementNames() {
		return new String[]{"ListContainer".toLowerCase()};
	}	
		
    /**
     * Creates a MAFListView (Android UI List control) for a MAFUIElementConfiguration
     * of type "ListContainer", backed by a MAFDefaultBaseAdapter, and forwards the
     * item click, long click and select events to the tile. The view is then returned.
     */
    @Override
    public View create(View view, String flavor, MAFUIElementConfiguration uiConfiguration, 
    		MAFTileController tileController, ViewGroup parentView,
    		int availableWidth, int availableHeight,		
    		MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory mafUIElementFactory) {		
    	
		MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
    	// The id returned here goes to logExiting in the finally block, so the exit is logged on
    	// every return, including the early LinearLayout one.
    	long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create", 
    			"view", "uiConfiguration", "tileController", "parentView", 
    			"availableWidth", "availableHeight", "tile", 
    			"dynamicValueResolver", "mafUIElementFactory");
		
    	try {
    		
        	Context context = tile.getActivityState().getActivity();
        	
    		// Any other configuration type gets an empty LinearLayout instead of a list, so the
    		// caller still receives a view.
    		if (!(uiConfiguration instanceof MAFListContainerConfiguration)) {
    			return new LinearLayout(context);
    		}    	
    		
    		MAFListContainerConfiguration uiElementConfiguration = (MAFListContainerConfiguration)uiConfiguration;

        	// A view passed in is reused and must already be a MAFListView, otherwise the cast
        	// throws ClassCastException.
        	MAFListView listView = (view != null) ? (MAFListView)view : new MAFListView(context);  
        	                
            listView.setFlavor(flavor);
            
            // The display density is handed to the size and padding getters below together with
            // the available space.
            float density = context.getResources().getDisplayMetrics().density;

    		UISettings uiSettings = new UISettings(listView, 
    				parentView, availableWidth, availableHeight, 
    				tile, uiElementConfiguration);   	
    		uiSettings.setParameters(dynamicValueResolver);
            
            // When the configuration gives no size, width defaults to MATCH_PARENT and height to
            // WRAP_CONTENT, both negative constants.
            int width = uiElementConfiguration.getWidth(availableWidth, density, ViewGroup.LayoutParams.MATCH_PARENT);
        	int height = uiElementConfiguration.getHeight(availableHeight, density, ViewGroup.LayoutParams.WRAP_CONTENT);
        	
        	//subtract control padding from the height and width
        	int leftPadding = uiElementConfiguration.getLeftPadding(availableWidth, listView.getPaddingLeft(), density);
        	int rightPadding = uiElementConfiguration.getRightPadding(availableWidth, listView.getPaddingRight(), density);
        	int topPadding = uiElementConfiguration.getTopPadding(availableHeight, listView.getPaddingTop(), density);
        	int bottomPadding = uiElementConfiguration.getBottomPadding(availableHeight, listView.getPaddingBottom(), density);
    		
        	// A non-positive width or height falls back to the available space before padding is
        	// subtracted. For example, width MATCH_PARENT with availableWidth 480 and left and
        	// right padding of 8 gives the adapter 480 - 8 - 8 = 464.
        	final MAFDefaultBaseAdapter adapter = new MAFDefaultBaseAdapter(uiElementConfiguration,
        			parentView, ((width > 0) ? width : availableWidth) - leftPadding - rightPadding, 
        			((height > 0) ? height : availableHeight) - topPadding - bottomPadding,  
        			dynamicValueResolver, tile, mafUIElementFactory);

        	// The adapter is kept in a final local so the listeners below can map a clicked
        	// position back to its item configuration.
        	listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			public void onItemClick(AdapterView<?> arg0, View uiElement, int position, long arg3) {
    				
    				MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
    		    	long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "MAFDefaultUIElementCreator.createList(...).new OnItemClickListener() {...}.onItemClick(arg0, uiElement, position, arg3)'");
    				
    		    	try {
	    				// Positions without an item configuration are ignored. Otherwise the
	    				// selection moves first, and onClick actions run only when the item
	    				// defines any.
	    				MAFListSectionElementConfiguration itemConfiguration = adapter.getItemConfiguration(position);
	    				if (null == itemConfiguration) {
	    					return;
	    				}

	    				adapter.setSelection(position);
	    				
	    				if (itemConfiguration.hasActionsForEvent("onClick")) {
	    					tile.executeEvent(itemConfiguration, "onClick", uiElement);
	    				}
    				
    		    	} finally {
    		    		mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
    		    	}
    			}
    		});

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
    			public boolean onItemLongClick(AdapterView<?> arg0, View uiElement, int position, long arg3) {
    		    	
    				MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
    		    	long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "MAFDefaultUIElementCreator.createList(...).new OnItemLongClickListener() {...}.onItemLongClick(arg0, uiElement, position, arg3)");
    		    	
    		    	try {    		    		
    	    			// Unlike the click and select handlers, the selection is set before the
    	    			// null check, so it moves even for a position that has no item
    	    			// configuration.
    	    			MAFListSectionElementConfiguration itemConfiguration = adapter.getItemConfiguration(position);
    					adapter.setSelection(position);
    					
    					if (null == itemConfiguration) {
    						// Returning false leaves the long press unconsumed. Any item with a
    						// configuration consumes it, even one without onLongClick actions.
    						return false;
    					}

    					if (itemConfiguration.hasActionsForEvent("onLongClick")) {
    						tile.executeEvent(itemConfiguration, "onLongClick", uiElement);
    					}
    					
    					return true;
    		    	} finally {
    		    		mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
    		    	}
    			}
    		});
            
            listView.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> arg0, View uiElement, int position, long arg3) {
					
					MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
			    	long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "MAFDefaultUIElementCreator.createList(...).new OnItemSelectedListener() {...}.onItemSelected(arg0, uiElement, position, arg3)");
			    	
			    	try {
	    				// Same flow as the click handler: positions without a configuration are
	    				// ignored, then the selection moves and any onSelect actions run.
	    				MAFListSectionElementConfiguration itemConfiguration = adapter.getItemConfiguration(position);
	    				if (null == itemConfiguration) {
	    					return;
	    				}
	
	    				adapter.setSelection(position);
	    				
	    				if (itemConfiguration.hasActionsForEvent("onSelect")) {
	    					tile.executeEvent(itemConfiguration, "onSelect", uiElement);
	    				}
					
			    	} finally {
			    		mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
			    	}

				}
				// Losing the selection triggers no action.
				public void onNothingSelected(AdapterView<?> arg0) {
				}
            });
            
            return listView;

    	} finally {
    		mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
    	}

    }
}
