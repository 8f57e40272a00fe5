package com.sap.maf.ext.api;

import java.util.List;
import java.util.Set;

/**
 * The context for a tile controller
 */
public interface MAFTileContext {
    /**
     * Get the parameters for this context
     * @return the parameters
     */
    List <MAFParameter> getParameters();
    
    /**
     * Get the data bindings for the context
     * @return the set of data bindings
     */
    Set <String> getBindings();
    
    /**
     * Get the data for a given binding
     * @param binding the binding
     * @return the data, or null if not loaded
     */
    MAFGenericBOList getData(String binding);
    
    /**
     * Set the data for a given binding
     * @param binding the binding
     * @param data the data
     */
    void setData(String binding, MAFGenericBOList data);
    
    /**
     * Utilities
     */
    class Util {
        /**
         * Private constructor
         */
        private Util() {
        }
        
        /**
         * Merge two context objects
         * @param dest the destination context, updated with the source
         * @param source the source context
         */
        public static void merge(MAFTileContext dest, MAFTileContext source) {
            // Only bindings present in the source are copied; a binding that exists only in the
            // destination keeps its data.
            for (String binding : source.getBindings()) {
                // The source value is passed on as is, including null for data that is not loaded.
                dest.setData(binding, source.getData(binding));
            }
            // Data is copied before parameters; the destination list goes first and the source
            // list second.
            MAFParameter.Util.mergeParameterValues(dest.getParameters(), source.getParameters());
        }
        
        /**
         * Utility for getting business objects
         * @param context tile context
         * @param binding binding name
         * @param boId business object id
         * @return the business object if found, else null
         */
        public static MAFGenericBO getBOById(MAFTileContext context, String binding, String boId) {
            // A binding with no loaded data gives null rather than an exception.
            MAFGenericBOList boList = context.getData(binding);
            if (boList == null) {
                return null;
            }
            for (MAFGenericBO bo : boList) {
                // boId must not be null. The first match wins when ids repeat, and a business
                // object with a null id never matches.
                if (boId.equals(bo.getBOId())) {
                    return bo;
                }
            }
            return null;
        }
    }
}
