package com.sap.maf.ext.api;

/**
 * This class is used to request a collection of generic business objects
 * by defining the source BO and the relationshipId. A relationshipId is a
 * string value that identifies the type of relation that a BO can have.
 * If such relationship is found for the given source BO, the request will
 * return a list of BOs that are part of that relationship.
 * 
 */
public interface MAFBusinessRelation extends MAFBusinessRequest {
	/**
	 * Gets the source BO.
	 * 
	 * @return MAFGenericBO
	 */
	public MAFGenericBO getSourceBO();

	/**
	 * Gets the relationship Id. This is a String value that identifies the
	 * relationship.
	 * 
	 * @return String
	 */
	public String getRelationId();

}
