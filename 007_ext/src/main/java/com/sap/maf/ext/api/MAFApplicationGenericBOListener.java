package com.sap.maf.ext.api;

/**
 * Hooks around each generic BO operation: creating a transient BO, getting one BO, getting lists
 * by query, relation or collection, insert, update, delete and cancel. Each operation is a before,
 * execute and after triple. before returns a boolean, execute does the work, and after receives
 * execute's outcome along with the same arguments. For transient creation, execute returns the new
 * BO or null on failure. For cancel, the middle step returns nothing. The forceRefresh arguments
 * are boxed Booleans, so they may arrive as null, and unboxing one directly in a condition throws
 * NullPointerException. The list overloads differ only in the type of their first argument, so
 * Java picks the overload from the declared type at compile time, not from the runtime object.
 */
public interface MAFApplicationGenericBOListener {

	/**
	 * Callback method invoked before the creation of a transient generic business object.
	 *
	 * @param boType
	 *            The type of the business object. Must be previously defined in the BOM definition
	 * @return true if the operation succeeded, false otherwise
	 *
	 * @see MAFGenericBO
	 */
	public boolean beforeCreateTransientBO(String boType);

	/**
	 * Callback method invoked during the creation of a transient generic business object.
	 *
	 * @param boType
	 *            The type of the business object (i.e. must be previously defined in the BOM definition)
	 * @return A new empty transient BO, null in case of failure
	 *
	 * @see MAFGenericBO
	 */
	public MAFGenericBO executeCreateTransientBO(String boType);

	/**
	 * Callback method invoked after the creation of a transient generic business object.
	 *
	 * @param bo
	 *            The transient business object created
	 *
	 * @see MAFGenericBO
	 */
	public void afterCreateTransientBO(MAFGenericBO bo);

	/**
	 * Callback method invoked before the retrieval of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param boDetail
	 *            The business object's details
	 * @param genericBOlistener
	 *            Callback methods
	 * @param forceRefresh
	 *            If true the request should be executed getting data from backend
	 * @return true if the operation succeeded, false otherwise
	 * @see MAFBusinessDetail
	 * @see MAFGenericBOResultListener
	 */
	public boolean beforeGetGenericBO(MAFBusinessDetail boDetail, MAFGenericBOResultListener genericBOlistener,
			Boolean forceRefresh);

	/**
	 * Callback method invoked during the retrieval of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param boDetail
	 *            The business object's details
	 * @param genericBOlistener
	 *            Callback methods
	 * @param forceRefresh
	 *            If true the request should be executed getting data from backend
	 * @return MAFBOResult object.
	 * @see MAFBusinessDetail MAFBOResult MAFGenericBOResultListener
	 */
	public MAFBOResult executeGetGenericBO(MAFBusinessDetail boDetail, MAFGenericBOResultListener genericBOlistener,
			Boolean forceRefresh);

	/**
	 * Callback method invoked after the retrieval of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param boDetail
	 *            The business object's details
	 * @param genericBOlistener
	 *            Callback methods
	 * @param boResult
	 *            MAFBOResult object.
	 * @see MAFBusinessDetail MAFBOResult MAFGenericBOResultListener
	 */
	public void afterGetGenericBO(MAFBusinessDetail boDetail, MAFGenericBOResultListener genericBOlistener,
			MAFBOResult boResult);

	/**
	 * Callback method invoked before the retrieval of a list of generic business objects.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param query
	 *            The dataset request definition
	 * @param genericBOlistener
	 *            Callback methods
	 * @param forceRefresh
	 *            If true the request should be executed getting data from backend
	 * @return true if the operation succeeded, false otherwise
	 * @see MAFBusinessQuery MAFBOResult MAFGenericBOResultListener
	 */
	public boolean beforeGetGenericBOList(MAFBusinessQuery query, MAFGenericBOResultListener genericBOlistener,
			Boolean forceRefresh);

	/**
	 * Callback method invoked during the retrieval of a list of generic business objects.
	 *
	 * @param query
	 *            The dataset request definition
	 * @param genericBOlistener
	 *            Callback methods
	 * @param forceRefresh
	 *            If true the request should be executed getting data from backend
	 * @return MAFBOResult object.
	 * @see MAFBusinessQuery MAFBOResult MAFGenericBOResultListener
	 */
	public MAFBOResult executeGetGenericBOList(MAFBusinessQuery query, MAFGenericBOResultListener genericBOlistener,
			Boolean forceRefresh);

	/**
	 * Callback method invoked after the retrieval of a list of generic business objects.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param query
	 *            The dataset request definition
	 * @param genericBOlistener
	 *            Callback methods
	 * @param boResult
	 *            MAFBOResult object.
	 * @see MAFBusinessQuery MAFBOResult MAFGenericBOResultListener
	 */
	public void afterGetGenericBOList(MAFBusinessQuery query, MAFGenericBOResultListener genericBOlistener,
			MAFBOResult boResult);

	/**
	 * Callback method invoked before the retrieval of a list of generic business objects.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param relation
	 *            Detail of first level relation
	 * @param genericBOlistener
	 *            Callback methods
	 * @param forceRefresh
	 *            If true the request should be executed getting data from backend
	 * @return true if the operation succeeded, false otherwise
	 * @see MAFBusinessRelation MAFBOResult MAFGenericBOResultListener
	 */
	public boolean beforeGetGenericBOList(MAFBusinessRelation relation, MAFGenericBOResultListener genericBOlistener,
			Boolean forceRefresh);

	/**
	 * Callback method invoked during the retrieval of a list of generic business objects.
	 *
	 * @param relation
	 *            Detail of first level relation
	 * @param genericBOlistener
	 *            Callback methods
	 * @param forceRefresh
	 *            If true the request should be executed getting data from backend
	 * @return MAFBOResult object.
	 * @see MAFBusinessRelation MAFBOResult MAFGenericBOResultListener
	 */
	public MAFBOResult executeGetGenericBOList(MAFBusinessRelation relation, MAFGenericBOResultListener genericBOlistener,
			Boolean forceRefresh);

	/**
	 * Callback method invoked after the retrieval of a list of generic business objects.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param relation
	 *            Detail of first level relation
	 * @param genericBOlistener
	 *            Callback methods
	 * @param boResult
	 *            MAFBOResult object.
	 * @see MAFBusinessRelation MAFBOResult MAFGenericBOResultListener
	 */
	public void afterGetGenericBOList(MAFBusinessRelation relation, MAFGenericBOResultListener genericBOlistener,
			MAFBOResult boResult);

	/**
	 * Callback method invoked before the retrieval of a list of generic business objects.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param collectionRelation
	 *            Detail of first level collection
	 * @param genericBOlistener
	 *            Callback methods
	 * @param forceRefresh
	 *            If true the request should be executed getting data from backend
	 * @return true if the operation succeeded, false otherwise
	 * @see MAFBusinessCollection MAFBOResult MAFGenericBOResultListener
	 */
	public boolean beforeGetGenericBOList(MAFBusinessCollection collectionRelation,
			MAFGenericBOResultListener genericBOlistener, Boolean forceRefresh);

	/**
	 * Callback method invoked during the retrieval of a list of generic business objects.
	 *
	 * @param collectionRelation
	 *            Detail of first level collection
	 * @param genericBOlistener
	 *            Callback methods
	 * @param forceRefresh
	 *            If true the request should be executed getting data from backend
	 * @return MAFBOResult object.
	 * @see MAFBusinessCollection MAFBOResult MAFGenericBOResultListener
	 */
	public MAFBOResult executeGetGenericBOList(MAFBusinessCollection collectionRelation,
			MAFGenericBOResultListener genericBOlistener, Boolean forceRefresh);

	/**
	 * Callback method invoked after the retrieval of a list of generic business objects.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param collectionRelation
	 *            Detail of first level collection
	 * @param genericBOlistener
	 *            Callback methods
	 * @param boResult
	 *            MAFBOResult object.
	 * @see MAFBusinessCollection MAFBOResult MAFGenericBOResultListener
	 */
	public void afterGetGenericBOList(MAFBusinessCollection collectionRelation,
			MAFGenericBOResultListener genericBOlistener, MAFBOResult boResult);

	/**
	 * Callback method invoked before the creation of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @return true if the operation succeeded, false otherwise
	 * @see MAFGenericBO
	 * @see MAFGenericBOResultListener
	 */
	public boolean beforeInsertGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener);

	/**
	 * Callback method invoked during the creation of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @return MAFBOResult object.
	 * @see MAFGenericBO
	 * @see MAFBOResult
	 * @see MAFGenericBOResultListener
	 */
	public MAFBOResult executeInsertGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener);

	/**
	 * Callback method invoked after the creation of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @param boResult
	 *            MAFBOResult object.
	 * @see MAFGenericBO
	 * @see MAFBOResult
	 * @see MAFGenericBOResultListener
	 */
	public void afterInsertGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener,
			MAFBOResult boResult);

	/**
	 * Callback method invoked before the update of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @return true if the operation succeeded, false otherwise
	 * @see MAFGenericBO MAFGenericBOResultListener
	 */
	public boolean beforeUpdateGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener);

	/**
	 * Callback method invoked during the update of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @return MAFBOResult object.
	 * @see MAFGenericBO MAFBOResult MAFGenericBOResultListener
	 */
	public MAFBOResult executeUpdateGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener);

	/**
	 * Callback method invoked after the update of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @param boResult
	 *            MAFBOResult object.
	 * @see MAFGenericBO MAFBOResult MAFGenericBOResultListener
	 */
	public void afterUpdateGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener,
			MAFBOResult boResult);

	/**
	 * Callback method invoked before the delete of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @return true if the operation succeeded, false otherwise
	 * @see MAFGenericBO MAFGenericBOResultListener
	 */
	public boolean beforeDeleteGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener);

	/**
	 * Callback method invoked during the delete of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @return MAFBOResult object.
	 * @see MAFGenericBO MAFBOResult MAFGenericBOResultListener
	 */
	public MAFBOResult executeDeleteGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener);

	/**
	 * Callback method invoked after the delete of a generic business object.
	 * <p>
	 * Defines callback methods to be invoked when the operation has succeeded or failed.
	 *
	 * @param genericBO
	 *            The Business object to be persisted
	 * @param genericBOlistener
	 *            Callback methods
	 * @param boResult
	 *            MAFBOResult object.
	 * @see MAFGenericBO MAFBOResult MAFGenericBOResultListener
	 */
	public void afterDeleteGenericBO(MAFGenericBO genericBO, MAFGenericBOResultListener genericBOlistener,
			MAFBOResult boResult);

	/**
	 * Callback method invoked before the cancel of a backend request.
	 * <p>
	 * A backend request is defined in case of retrieve, insert, update or delete of a generic business object. It the request
	 * is completed then the cancel is ignored and false is returned otherwise the cancel continues and the returned value is
	 * true.
	 *
	 * @param request
	 *            The backend request to cancel
	 * @return true if the operation succeeded, false otherwise
	 * @see MAFBusinessRequest
	 */
	public boolean beforeCancelRequest(MAFBusinessRequest request);

	/**
	 * Callback method invoked during the cancel of a backend request.
	 * <p>
	 * A backend request is defined in case of retrieve, insert, update or delete of a generic business object.
	 *
	 * @param request
	 *            The backend request to cancel
	 * @see MAFBusinessRequest
	 */
	public void cancelRequest(MAFBusinessRequest request);

	/**
	 * Callback method invoked after the cancel of a backend request.
	 * <p>
	 * A backend request is defined in case of retrieve, insert, update or delete of a generic business object.
	 *
	 * @param request
	 *            The backend request to cancel
	 * @see MAFBusinessRequest
	 */
	public void afterCancelRequest(MAFBusinessRequest request);

}
