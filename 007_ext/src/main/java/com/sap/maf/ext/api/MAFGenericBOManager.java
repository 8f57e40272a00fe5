package com.sap.maf.ext.api;

/**
 * This interface used to manage generic business objects requests to a definded data source.
 */
public interface MAFGenericBOManager {
	/**
	 * Creates a transient business object. This object is only used to call a backend function for insert or update. It is an instance of MAFGenericBO but the BOType prefix is
	 * invisible (TRANS_), and the object is not created as a project object. So, there is no persistency mapping for this object. After a successful save it still is not added to the
	 * storage manager.
	 * 
	 * @param boType
	 *            the business object type of the new object.
	 */
	public MAFGenericBO createTransientBO(String boType);

	/**
	 * Retrieves details for the MAFGenericBO defined in the MAFBusinessDetail object. Note that even on regular (non-forced) refresh, the SDK may return data even if a new call is made to the
	 * backend to force a refresh. Also, it's possible that a refresh to the backend happen and no data is returned.
	 * 
	 * @param businessDetail
	 *            contains info about the details of the object to fetch
	 * @param resultListener
	 *            is used when the operation is asynchronous and supply callbacks for details, error, etc
	 * @param forceRefresh
	 *            if true the call to the backend is invoked to get the details instead of returning values from the storage manager
	 * 
	 * @return the object being retrieved if found in cache based on request parameters. A null result can happen when new call to backend is made to retrieve the details and the
	 *         resultListener is supplied.
	 */
	public MAFBOResult getGenericBODetails(MAFBusinessDetail businessDetail, MAFGenericBOResultListener resultListener, Boolean forceRefresh);

	/**
	 * Retrieves a collection of MAFGenericBO based on filter query defined in the MAFBusinessQuery object. Note that even on regular (non-forced) refresh, the SDK may return data even if
	 * a new call is made to the backend to force a refresh. Also, it's possible that a refresh to the backend happen and no data is returned
	 * 
	 * @param businessQuery
	 *            contains info about the query to fetch the list of objects
	 * @param resultListener
	 *            is used when the operation is asynchronous and supply callbacks for list of details, error, etc
	 * @param forceRefresh
	 *            if true the call to the backend is invoked to get the details instead of returning values from the storage manager
	 * 
	 * @return the collection of objects being retrieved if found in cache based on request parameters. A null result can happen when new call to backend is made to retrieve the list of
	 *         details and the resultListener is supplied.
	 */
	public MAFBOResult getGenericBOList(MAFBusinessQuery businessQuery, MAFGenericBOResultListener resultListener, Boolean forceRefresh);

	/**
	 * Retrieves a collection of MAFGenericBO belonging to a relationship defined in the MAFBusinessRelation object. The sourceBO is obtained from the businessRelation, which can be used
	 * in the call to fetch the corresponding details in the relation via backend if needed. Note that even on regular (non-forced) refresh, the SDK may return data even if a new call is made
	 * to the backend to force a refresh. Also, it's possible that a refresh to the backend happen and no data is returned
	 * 
	 * @param businessRelation
	 *            contains info about the relation being requested
	 * @param resultListener
	 *            is used when the operation is asynchronous and supply callbacks for list of details, error, etc
	 * @param forceRefresh
	 *            if true the call to the backend is invoked to get the details instead of returning values from the storage manager
	 * 
	 * @return the collection of objects being retrieved if found in cache based on request parameters. A null result can happen when new call to backend is made to retrieve the list of
	 *         details and the resultListener is supplied.
	 */
	public MAFBOResult getGenericBOList(MAFBusinessRelation businessRelation, MAFGenericBOResultListener resultListener, Boolean forceRefresh);

	/**
	 * Retrieves a collection of MAFGenericBO of given BO type defined in the MAFBusinessCollection object. Note that even on regular (non-forced) refresh, the SDK may return data even if
	 * a new call is made to the backend to force a refresh. Also, it's possible that a refresh to the backend happen and no data is returned
	 * 
	 * @param businessCollection
	 *            contains info about the type of BO collection being requested
	 * @param resultListener
	 *            is used when the operation is asynchronous and supply callbacks for list of details, error, etc
	 * @param forceRefresh
	 *            if true the call to the backend is invoked to get the details instead of returning values from the storage manager
	 * 
	 * @return the collection of objects being retrieved if found in cache based on request parameters. A null result can happen when new call to backend is made to retrieve the list of
	 *         details and the resultListener is supplied.
	 */
	public MAFBOResult getGenericBOList(MAFBusinessCollection businessCollection, MAFGenericBOResultListener resultListener, Boolean forceRefresh);

	/**
	 * Inserts a MAFGenericBO item into a collection by performing the necessary backend call.
	 * 
	 * @param businessObject
	 *            the bo that needs to be inserted
	 * @param resultListener
	 *            is used when the operation is asynchronous and supply callbacks for list of details, error, etc
	 * 
	 * @return null (no data is returned)
	 */
	public MAFBOResult insertGenericBO(MAFGenericBO businessObject, MAFGenericBOResultListener resultListener);

	/**
	 * Updates a MAFGenericBO item in a collection by performing the necessary backend call.
	 * 
	 * @param businessObject
	 *            the bo that needs to be updated
	 * @param resultListener
	 *            is used when the operation is asynchronous and supply callbacks for list of details, error, etc
	 * 
	 * @return null (no data is returned)
	 */
	public MAFBOResult updateGenericBO(MAFGenericBO businessObject, MAFGenericBOResultListener resultListener);

	/**
	 * Deletes a MAFGenericBO item in a collection by performing the necessary backend call.
	 * 
	 * @param businessObject
	 *            the bo that needs to be deleted
	 * @param resultListener
	 *            is used when the operation is asynchronous and supply callbacks for list of details, error, etc
	 * 
	 * @return null (no data is returned)
	 */
	public MAFBOResult deleteGenericBO(MAFGenericBO businessObject, MAFGenericBOResultListener resultListener);

	/**
	 * Cancels a business object request. This can be used to interrupt a request in progress.
	 * 
	 * @param businessRequest
	 *            a request to cancel
	 */
	public void cancelRequest(MAFBusinessRequest businessRequest);

}
