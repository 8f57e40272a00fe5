/*
 * Resolves Android resource ids by name, using reflection over an app's generated R class. init
 * must run first: it maps the simple name of each nested class of R to that class. getResourceId
 * then picks the class by enum name and reads the named static int field. Failures are logged and
 * reported as -1.
 */
package com.sap.maf.ext;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

class MAFResourceIdResolver {
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFResourceIdResolver"; // Used for error logging inside this class

	/**
	 * Constant names must equal R's nested class names, because the enum name is the map key.
	 */
	enum ResourceGroupEnum {
		id, layout, string, drawable
	}

	private static Map<String, Class> resourceTypeClasses;

	static void init(String packageName) {
	    //Logging the entering into the method. 
	    MAFExtensibilityLogger mafExtLogger= MAFExtensibilityLogger.getInstance();
	    long lId= mafExtLogger.logEntering(_MAF_LOGGER_TAG,"init","packageName");
	    try {
		try {
			// The map is replaced first, so a failed init leaves it empty.
			resourceTypeClasses = new HashMap<String, Class>();
			Class resourceClass = Class.forName(packageName + ".R");
			Class[] declaredClasses = resourceClass.getDeclaredClasses();
			for (Class declaredClass : declaredClasses) {
				// The key is the last dot-separated segment of the canonical name, such as layout
				// from packageName.R.layout.
				String[] classNameArray = declaredClass.getCanonicalName().split("\\.");
				resourceTypeClasses.put(classNameArray[classNameArray.length - 1], declaredClass);
			}
		} catch (Exception e) {
    		mafExtLogger.log(Log.ERROR, _MAF_LOGGER_TAG,e,0L,"MAF Resource Id resolver could not initialized");
		}
	    }
	    finally {
	    	mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
	    } 
	}

	static int getResourceId(ResourceGroupEnum resourceGroup, String resourceName) {
	    //Logging the entering into the method. 
	    MAFExtensibilityLogger mafExtLogger= MAFExtensibilityLogger.getInstance();
	    long lId= mafExtLogger.logEntering(_MAF_LOGGER_TAG,"getResourceId","context", "resourceGroup", "resourceName");
	    try {
		try {
			// If init never ran, the map is null; the exception this raises is caught and -1 is
			// returned.
			Class resourceTypeClass = resourceTypeClasses.get(resourceGroup.toString());
			if (resourceTypeClass == null) {
	    		mafExtLogger.log(Log.ERROR, _MAF_LOGGER_TAG,"Resource Type Class could not be found with name: ", resourceGroup.toString());
				return -1;
			}

			// An unknown name makes getField throw, which ends in the catch and -1.
			Field resourceField =  resourceTypeClass.getField(resourceName);
			if(resourceField==null)
			{
	    		mafExtLogger.log(Log.WARN, _MAF_LOGGER_TAG,"Resource with name '",resourceName,"' not found in resource group '", resourceGroup.toString(), "'");
			}
			// R fields are static, so the object passed to getInt is ignored.
			return resourceField == null ? -1 : resourceField.getInt(new Integer(0));

		} catch (Exception e) {
			mafExtLogger.log(Log.ERROR, _MAF_LOGGER_TAG,"Resource with name '",resourceName,"' could not be resolved");
		}
	    }
	    finally {
	    	mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
	    } 
		return -1;
	}
}
