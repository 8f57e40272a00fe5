/*
 * Collects the property names of an entry's entity type, found through the entry's schema and
 * collection id; the result is an unordered set.
 */
package com.sap.maf.sdm;

import com.sap.mobile.lib.sdmparser.ISDMODataEntityType;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;
import com.sap.mobile.lib.sdmparser.ISDMODataProperty;
import com.sap.mobile.lib.sdmparser.ISDMODataSchema;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SDMUtils {

	public static Set<String> getPropertyNames(ISDMODataEntry entry) {

        ISDMODataSchema schema = entry.getSchema();
        String collectionId = entry.getCollectionId();
        ISDMODataEntityType entityType = schema.getEntityTypeForCollection(collectionId);
        List<ISDMODataProperty> properties = entityType.getProperties();
        
        Set<String> result = new HashSet<String>();
        
        for (ISDMODataProperty property : properties) {
        	// TODO sub entities
        	
        	if (property.isComplex()) {
        		
        		List<ISDMODataProperty> subproperties = property.getChildPropertiesData();

        		for (ISDMODataProperty subproperty : subproperties) {
            		// Direct children of a complex property are added as paths, one level deep: a
            		// complex Address with City and Street gives Address/City and Address/Street.
            		result.add(property.getName() + "/" + subproperty.getName());
        		}
            	
        	}
        	
        	// The parent name is added too, so that example also yields Address.
        	result.add(property.getName());
        }
     
        return result;
	}

}
