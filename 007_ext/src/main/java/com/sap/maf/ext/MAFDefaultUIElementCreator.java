package com.sap.maf.ext;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFApplicationErrorListener;
import com.sap.maf.ext.api.MAFPerformanceAgent;
import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.ext.api.MAFUIException;

/**
 * Builds an UI element, either new or refreshed. How the UI element is built depends on the MAFUIElementConfiguration,
 * i.e. the UI element type, the available size and the MAFDynamicValueResolver which resolves parameter bindings or other
 * string bindings, e.g. BO properties
 */
class MAFDefaultUIElementCreator {
    private static final String _MAF_LOGGER_TAG          = "MAFExt.MAFDefaultUIElementCreator";
	private final MAFDynamicValueResolver dynamicValueResolver;
	private final MAFUIElementFactory mafUIElementFactory;

	/**
	 * Constructor
	 */
	MAFDefaultUIElementCreator(
			MAFUIElementFactory mafUIElementFactory,
			MAFDynamicValueResolver dynamicValueResolver,
			MAFPerformanceAgent performanceAgent,
			MAFApplicationErrorListener errorListener) {
		this.mafUIElementFactory = mafUIElementFactory;
		this.dynamicValueResolver = dynamicValueResolver;
	}
	
	/**
	 * Builds an UI element
	 * 
	 * @param uiElemConfig MAFUIElementConfiguration, describing the UI element to be built
	 * @param tileController current controller
	 * @param parentView parent UI element
	 * @param availableWidth Available width
	 * @param availableHeight Available height
	 * @param tile Tile owner
	 * 
	 * @return Created UI element
	 */
	View createUIElement(
			MAFUIElementConfiguration uiElemConfig, 
			MAFTileController tileController, 
			ViewGroup parentView,
			int availableWidth,
			int availableHeight,
			MAFDefaultTile tile) {
	       long lId = MAFExtensibilityLogger.getInstance().
	       logEntering(_MAF_LOGGER_TAG,
	       				"createUIElement",
	       				"uiElementConfig",
	       				"tileController",
	       				"parentView",
	       				"availableWidth",
	       				"availableHeight",
	       				"tile");
	       try {
				// Listeners and accessibility are applied to whatever view comes back, including
				// empty LinearLayout placeholders.
				View resultView = internalCreateUIElement(uiElemConfig, tileController, parentView, availableWidth, availableHeight, tile, dynamicValueResolver);
				// Outside the UI creator set the listeners
				MAFUIElementCreator.setListeners(resultView, uiElemConfig, tile);
				setAccessibility(resultView, uiElemConfig, tile);
				return resultView;
		   	}
	       finally {
	         MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
	       }
	}
	
	/**
	 * Refreshes an UI element
	 * 
	 * @param view current UI element
	 * @param uiElemConfig MAFUIElementConfiguration, describing the required UI element
	 * @param tileController current controller
	 * @param parentView parent UI element
	 * @param availableWidth Available width
	 * @param availableHeight Available height
	 * @param tile Tile owner
	 */
	void refreshUIElement(
			View view, 
			MAFUIElementConfiguration uiElemConfig, 
			MAFTileController tileController,
			ViewGroup parentView,
			int availableWidth,
			int availableHeight,
			MAFDefaultTile tile) {
	       long lId = MAFExtensibilityLogger.getInstance().
	       logEntering(_MAF_LOGGER_TAG,
	       				"refreshUIElement",
	       				"uiElementConfig",
	       				"tileController",
	       				"parentView",
	       				"availableWidth",
	       				"availableHeight",
	       				"tile");
	       try {
				// Passing the existing view makes the element creator update it rather than build
				// a new one; no alignment spacer is added on this path.
				View resultView = internalCreateUIElement(view, uiElemConfig, tileController, parentView, availableWidth, availableHeight, tile, dynamicValueResolver);
				// Outside the UI creator set the listeners
				MAFUIElementCreator.setListeners(resultView, uiElemConfig, tile);
				setAccessibility(resultView, uiElemConfig, tile);
		   	}
	       finally {
	         MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
	       }
	}

	private void setAccessibility(View resultView, MAFUIElementConfiguration uiElementConfiguration, MAFDefaultTile tile) {
       long lId = MAFExtensibilityLogger.getInstance().
         logEntering(_MAF_LOGGER_TAG,
		       "setAccessibility",
		       "resultView",
		       "uiElementConfiguration",
		       "tile");
       try {
			String hint = MAFDynamicValueResolver.Util.resolveAsString(
					dynamicValueResolver, 
					uiElementConfiguration.getParameterMap().get("accessibilityHint"),
					tile);
			// The hint wins over the label, and an empty resolved hint counts as missing. Both
			// parameters must be strings or null, or the implicit cast throws ClassCastException.
			if (hint == null || hint.length() <= 0) {
				hint = MAFDynamicValueResolver.Util.resolveAsString(
						dynamicValueResolver, 
						uiElementConfiguration.getParameterMap().get("accessibilityLabel"),
						tile);
			}
			// When neither resolves to text, any existing content description is left as it is.
			if (hint != null && hint.length() > 0)
				resultView.setContentDescription(hint);
       }
       finally {
    	   MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG,lId);
       }
	}

	private View internalCreateUIElement(
			MAFUIElementConfiguration uiElemConfig, 
			MAFTileController tileController,
			ViewGroup parentView,
			int availableWidth,
			int availableHeight,
			MAFDefaultTile tile,
			MAFDynamicValueResolver dynamicValueResolver)
	{
		// A null target means a new element, which is also what enables the alignment spacer.
		return internalCreateUIElement(null, uiElemConfig, tileController, parentView, availableWidth, availableHeight, tile, dynamicValueResolver);
	}
	
/**
 * Creates an UI element
 * @param targetUIElement UI element to be refreshed. In case of a new UI element, sets it to null.
 * @param uiElementConfiguration Target UI element configuration
 * @param tileController Current Tile Controller
 * @param parentView Parent UI element
 * @param availableWidth Available width
 * @param availableHeight Available height
 * @param tile Tile owner
 * @param dynamicValueResolver Resolver
 * @throws MAFUIException
 */
private View internalCreateUIElement(
		View targetUIElement, 
		MAFUIElementConfiguration uiElementConfiguration, 
		MAFTileController tileController, 
		ViewGroup parentView,
		int availableWidth,
		int availableHeight,		
		MAFDefaultTile tile,
		MAFDynamicValueResolver dynamicValueResolver) {
       MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
       long lId = mafExtLogger.logEntering(
    	   _MAF_LOGGER_TAG, 
       		"internalCreateUIElement", 
       		"view", 
       		"uiElementConfiguration", 
       		"tileController", 
       		"parentView",
       		"availableWidth",
       		"availableHeight",
   			"tile",
   			"dynamicValueResolver");
       try {
    		// uiElementConfig can be null, simply ignore
    		Context context = tile.getActivityState().getActivity();
    		if (uiElementConfiguration == null) {
    			return new LinearLayout(context);
    		}
    		// When isRotation rejects the configured orientation, an empty placeholder stands in
    		// so callers still receive a view.
    		if (!MAFDeviceDataResolver.isRotation(tile.getActivityState().getActivity(), uiElementConfiguration.getOrientation())) {
    			//If no rotation, then return a dummy view
    			return new LinearLayout(context);
    		}
			// Style goes through the resolver and may be a binding; name and id are read as given.
			String flavor = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, uiElementConfiguration.getParameterMap().get("style"), tile);
			String uielementName = uiElementConfiguration.getParameterMap().get("uiElementName");			
			String uielementId = uiElementConfiguration.getParameterMap().get("uiElementId");
			// The creator lookup name falls back from the uiElementName parameter to the type,
			// then to the configuration name.
			if (uielementName == null)
				uielementName = uiElementConfiguration.getType();
			if (uielementName == null)
				uielementName = uiElementConfiguration.getName();

			//Bottom or right aligned elements get a weighted empty element in front of them.
			if(null == targetUIElement && (parentView instanceof LinearLayout)){  
				 // New elements only, so a refresh never adds a second spacer. The spacer is added
				 // to the parent now, ahead of anything added later, and its weight of 1 takes the
				 // leftover space, which pushes later views to the bottom or right end.
				 if( ("bottom".equals(uiElementConfiguration.getVAlign()) && (((LinearLayout)parentView).getOrientation()      == LinearLayout.VERTICAL))
					 ||
					 ("right".equals(uiElementConfiguration.getHAlign()) && (((LinearLayout)parentView).getOrientation() == LinearLayout.HORIZONTAL))){	 

					 int Width =0;
					 int Height =0;
					 // The condition above guarantees one of these two cases, so the zero defaults
					 // are never used.
					 switch(((LinearLayout)parentView).getOrientation()){  
					 case LinearLayout.HORIZONTAL:
						 Width= LinearLayout.LayoutParams.MATCH_PARENT;
						 Height= LinearLayout.LayoutParams.WRAP_CONTENT;
						 break;

					 case LinearLayout.VERTICAL:
						 Width=LinearLayout.LayoutParams.WRAP_CONTENT;
						 Height=LinearLayout.LayoutParams.MATCH_PARENT;
						 break;

					 }

		    		LinearLayout dummyLayout = new LinearLayout(context);

					//LayoutParams used instead of setWeight.
					LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(Width,Height,1);         
					dummyLayout.setLayoutParams(params);
		    		parentView.addView(dummyLayout);
				}
			}
			View resultView = null;
			// A ClassCastException from the creator is taken to mean the target view is the wrong
			// kind for this element, and is rethrown as MAFUIException.
			try {
				resultView
						= MAFInternalUIElementFactory.instance
                                .getCreator(uielementName)
                                .create(
										targetUIElement,
										flavor, 
										uiElementConfiguration,
										tileController,
										parentView, 
										availableWidth,
										availableHeight,
										tile,
										dynamicValueResolver,
										mafUIElementFactory);
			}
			catch(ClassCastException e) {
				throw new MAFUIException("Invalid target UI Element for refresh", e);
			}
			// A creator returning null gets an empty placeholder, so this method never returns
			// null.
			if (resultView == null)
				resultView = new LinearLayout(context);
			else 
				mafExtLogger.log(Log.DEBUG, _MAF_LOGGER_TAG, "UIElement with Id '", uielementId,"' and type '", uielementName, "' has been successfully created");
			
			return resultView;
       }
       finally {
         MAFExtensibilityLogger.getInstance().logExiting(_MAF_LOGGER_TAG, lId);
       }		
	}
}
