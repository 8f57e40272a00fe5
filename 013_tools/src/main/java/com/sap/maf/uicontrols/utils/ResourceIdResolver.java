package com.sap.maf.uicontrols.utils;

import android.content.Context;

import com.sap.maf.utilities.logger.MAFLogger;

import java.lang.reflect.Array;

/**
 * Resolves on the fly the id of a resource used by <code>MAFCurrencyFormatter</code> internally,
 * by reflection on the application's R class.
 */
public class ResourceIdResolver {
	
	private final static String LOG_TAG = "ResourceIdResolver";
	public enum ResourceGroupEnum {
	      id,
	      layout,
	      string,
	      drawable,
	      raw,
	      menu,
	      styleable,
	      anim
	}

    // package name used instead of the context's one when set
    private static String pName = null;

    /**
     * Given the context of the application, the type of RESOURCE
     * and the name of the resource return its <code>int</code> id
     * @param Context context of the application
     * @param ResourceGroupEnum resourceGroup type of requested resources
     * @param String resourceName name of the requested resource
     * @return int id the resource id of the requested resource, -1 if not found
     */
    public static int getResourceId(Context context, ResourceGroupEnum resourceGroup, String resourceName) {

        // Stays -1 when the R class, the group or the field cannot be found. The cause is logged,
        // not thrown.
        int result = -1;
        try {
            
        	Class<?> resourceClass = null;
        	// A package name set via setPackageName takes precedence over the context's, so
        	// context may be null only when one is set.
        	if(pName!=null){
        		resourceClass = Class.forName(pName+".R");
        	}
        	else{
        		resourceClass = Class.forName(context.getPackageName() + ".R");
        	}
            Class<?>[] arr = resourceClass.getDeclaredClasses();
            Class<?> groupClass = null;
            for (Class<?> declaredClass : arr) {
                // Picks the first nested class of R whose canonical name ends with the group name,
                // such as R.raw for ResourceGroupEnum.raw.
                if (declaredClass.getCanonicalName().endsWith(resourceGroup.toString())) {
                	groupClass = declaredClass;
                    break;
                }
            }
            if (groupClass != null) {
                result = groupClass.getField(resourceName).getInt(null);
            }
        } catch (SecurityException e) {     
        	MAFLogger.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
        	MAFLogger.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
        	MAFLogger.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
        	MAFLogger.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        } catch (NoSuchFieldException e) {
        	MAFLogger.e(LOG_TAG, "exception got in getResourceId() = " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Given the context of the application and the name of the STYLEABLE object 
     * return an array with all the resource id's of default attributes associated 
     * to the object
     * @param Context context of the application
     * @param String resourceName the name of the STYLEABLE object
     * @return int[] the resource ids of the requested styleable
     */
    public static int[] getStyleableIds(Context context, String resourceName) {

    	// Returns null when lookup fails. Errors are logged, not thrown.
    	int[] ret = null;
        try {

        	Class<?> resourceClass = null;
        	if(pName!=null){
        		resourceClass = Class.forName(pName+".R");
        	}
        	else{
        		resourceClass = Class.forName(context.getPackageName() + ".R");
        	}
            Class<?>[] arr = resourceClass.getDeclaredClasses();
            Class<?> groupClass = null;
            for (Class<?> declaredClass : arr) {
                if (declaredClass.getCanonicalName().endsWith("styleable")) {
                	groupClass = declaredClass;
                    break;
                }
            }
            if (groupClass != null) {
                Object resObject = groupClass.getField(resourceName).get(null);
                // The styleable field is an int array. It is copied element by element into a new
                // array.
                int N = Array.getLength(resObject);
                ret = new int[N];
                for(int i=0; i<N; ++i) {
                	ret[i] = (Integer) Array.get(resObject, i);

                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {     
        	MAFLogger.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (SecurityException e) {     
        	MAFLogger.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
        	MAFLogger.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (ClassNotFoundException e) {
        	MAFLogger.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
        	MAFLogger.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        } catch (NoSuchFieldException e) {
        	MAFLogger.e(LOG_TAG, "exception got in getStyleableIds() = " + e.getMessage(), e);
        }
        return ret;
    }

	/**
	 * Set to null to go back to using the context's package.
	 */
	public static void setPackageName(String pName) {
		ResourceIdResolver.pName = pName;
	}
}
