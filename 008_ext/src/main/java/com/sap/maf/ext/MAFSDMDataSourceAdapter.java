/*
 * Adapts the MAF business-object API to an SDM data source. Each read (detail, query, relation,
 * collection) is wrapped in a GenericRequest subclass, which picks the SDM call and turns the
 * request's parameter map into URI parameters. internalRetrieveGenericBOList then runs that
 * request with a listener that converts entries delivered later. Insert, update and delete first
 * turn a MAFGenericBO into an ISDMODataEntry, then call SDM and report the asynchronous outcome to
 * the caller's listener. Whatever SDM returns synchronously is wrapped as MAFSDMBO objects in a
 * MAFBOResult. All operations share the one SDM source given to the constructor, and
 * SDMSourceException is rethrown as the unchecked MAFDataException.
 */
package com.sap.maf.ext;

import com.sap.maf.ext.api.MAFBOResult;
import com.sap.maf.ext.api.MAFBusinessCollection;
import com.sap.maf.ext.api.MAFBusinessDetail;
import com.sap.maf.ext.api.MAFBusinessQuery;
import com.sap.maf.ext.api.MAFBusinessRelation;
import com.sap.maf.ext.api.MAFBusinessRequest;
import com.sap.maf.ext.api.MAFDataException;
import com.sap.maf.ext.api.MAFDataSourceAdapter;
import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.ext.api.MAFGenericBOResultListener;
import com.sap.maf.sdm.ODataURIParameter;
import com.sap.maf.sdm.OpenSearchURIParameter;
import com.sap.maf.sdm.SDMDataResult;
import com.sap.maf.sdm.SDMDataSourceListener;
import com.sap.maf.sdm.SDMSourceException;
import com.sap.maf.sdm.SDMSourceInterface;
import com.sap.maf.sdm.URIParameter;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.sdmparser.ISDMODataEntry;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a MAF DataSource Adapter to SDM.
 */
public class MAFSDMDataSourceAdapter implements MAFDataSourceAdapter {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFSDMDataSourceAdapter";
    /**
     * The SDM source every operation goes through, set once by the constructor; when it is null,
     * each retrieve, create, insert, update, delete and offline-data call throws MAFDataException
     * before anything else happens.
     */
    private SDMSourceInterface sdmDataSource = null;
    /**
     * Namespace whose prefix is looked up on each new entry and put in front of every property
     * name that convertGenericBOToSDMEntry writes.
     */
    private static final String XMLNS_DATASERVICES_URI = "http://schemas.microsoft.com/ado/2007/08/dataservices";
    private static final String COLON_CHAR = ":";
    private static final String EMPTY_STRING = "";

    /**
     * Base for one read request: it holds the MAF request and decides whether search and filter
     * parameters may reach the URI. Subclasses implement request to choose the SDM call, and
     * internalRetrieveGenericBOList invokes it once with its own listener.
     */
    private abstract class GenericRequest {
        final MAFBusinessRequest requestType;
        /**
         * True for collection and detail requests, false for query and relation requests.
         */
        private final boolean disableSearchAndFilter;

        public GenericRequest(final MAFBusinessRequest requestType, final boolean disableSearchAndFilter) {
            this.disableSearchAndFilter = disableSearchAndFilter;
            this.requestType = requestType;
        }

        public MAFBusinessRequest getRequestType() {
            return requestType;
        }

        /**
         * Keys read from the request's parameter map by extractURIParameters; a missing key yields
         * null, which is handed to the URI parameter constructors as is.
         */
        static public final String TOP = "top", ORDERBY = "orderBy", SKIP = "skip", FILTER = "filter", SELECT = "select", SEARCH = "search";

        /**
         * Must start the SDM call, return SDM's synchronous result and let SDM report later data
         * to the listener; forceReload is passed to SDM unchanged.
         */
        public abstract SDMDataResult request(SDMDataSourceListener<List<ISDMODataEntry>> dataSourceListener, boolean forceReload) throws SDMSourceException;

        /**
         * Builds URI parameters from the request's parameter map. When search is enabled and a
         * search value exists, search wins: search "abc", skip "20", top "10" give
         * OpenSearchURIParameter("abc", "20", "10"), and orderBy, filter and select are ignored.
         * Otherwise an ODataURIParameter is built from top, skip, orderBy, filter and select.
         */
        protected URIParameter extractURIParameters(final MAFBusinessRequest businessRequest) {
            MAFLogger.d(_MAF_LOGGER_TAG, ">>>>> Entering \'ODataURIParameter MAFSDMDataSourceAdapter.convertMAFBusinessQueryToODataURIParameter(query)\'");
            try {
                URIParameter uriParameter = null;
                final Map<String, String> parameters = businessRequest.getRequestParameters();
                final String searchValue = parameters.get(SEARCH);

                // With search and filter disabled, a search value in the map is ignored even when
                // present.
                if (searchValue != null && !disableSearchAndFilter) {
                    uriParameter = new OpenSearchURIParameter(searchValue, parameters.get(SKIP), parameters.get(TOP));
                } else {
                    if (disableSearchAndFilter) {
                        // Filter is forced to null here, so a filter key in the map never reaches
                        // collection URIs.
                        uriParameter = new ODataURIParameter(parameters.get(TOP), parameters.get(SKIP), parameters.get(ORDERBY), null, parameters.get(SELECT));

                    } else {
                        uriParameter = new ODataURIParameter(parameters.get(TOP), parameters.get(SKIP), parameters.get(ORDERBY), parameters.get(FILTER), parameters.get(SELECT));
                    }
                }
                return uriParameter;

            } finally {
                MAFLogger.d(_MAF_LOGGER_TAG, "<<<<< Exiting \'ODataURIParameter MAFSDMDataSourceAdapter.convertMAFBusinessQueryToODataURIParameter(query)\'");
            }
        }
    }

    /**
     * Reads a whole collection of the BO type; with search and filter disabled, only top, skip,
     * orderBy and select shape the URI.
     */
    private class CollectionRequest extends GenericRequest {

        public CollectionRequest(final MAFBusinessCollection collection) {
            super(collection, true);
        }

        @Override
        public SDMDataResult request(final SDMDataSourceListener<List<ISDMODataEntry>> dataSourceListener, final boolean forceReload) throws SDMSourceException {
            return sdmDataSource.getCollection(((MAFBusinessCollection) requestType).getBOType(), extractURIParameters(requestType), forceReload, dataSourceListener);
        }
    }

    /**
     * Reads a collection of the query's BO type with search and filter enabled.
     */
    private class QueryRequest extends GenericRequest {

        public QueryRequest(final MAFBusinessQuery query) {
            super(query, false);
        }

        @Override
        public SDMDataResult request(final SDMDataSourceListener<List<ISDMODataEntry>> dataSourceListener, final boolean forceReload) throws SDMSourceException {
            final MAFBusinessQuery query = ((MAFBusinessQuery) requestType);
            // Copies the query's filter into its own parameter map before extractURIParameters
            // reads it, so the filter reaches the URI; this changes the caller's query object, and
            // a search value still takes precedence over the filter.
            query.setRequestParameter(FILTER, query.getFilter());
            return sdmDataSource.getCollection(((MAFBusinessQuery) requestType).getBOType(), extractURIParameters(requestType), forceReload, dataSourceListener);
        }
    }

    /**
     * Reads one entry by BO type and id; no URI parameters are built for it.
     */
    private class DetailRequest extends GenericRequest {

        public DetailRequest(final MAFBusinessDetail detail) {
            super(detail, true);
        }

        @Override
        public SDMDataResult request(final SDMDataSourceListener<List<ISDMODataEntry>> dataSourceListener, final boolean forceReload) throws SDMSourceException {
            final MAFBusinessDetail detail = ((MAFBusinessDetail) requestType);
            return sdmDataSource.getEntry(detail.getBOType(), detail.getBOId(), forceReload, dataSourceListener);
        }
    }

    /**
     * Reads the entries reached from a source BO through a relation id, with search and filter
     * enabled.
     */
    private class RelationRequest extends GenericRequest {

        public RelationRequest(final MAFBusinessRelation relation) {
            super(relation, false);
        }

        @Override
        public SDMDataResult request(final SDMDataSourceListener<List<ISDMODataEntry>> dataSourceListener, final boolean forceReload) throws SDMSourceException {
            final MAFBusinessRelation relation = ((MAFBusinessRelation) requestType);
            final MAFGenericBO sourceBO = relation.getSourceBO();
            // A MAFSDMBO already holds its SDM entry, which is passed directly; any other BO is
            // rebuilt as an entry from its type, id and values, without creatable or updatable
            // filtering.
            if (sourceBO instanceof MAFSDMBO) {
                return sdmDataSource.getRelation(((MAFSDMBO) sourceBO).getSdmEntry(), relation.getRelationId(), extractURIParameters(relation), forceReload, dataSourceListener);
            } else {
                return sdmDataSource.getRelation(convertGenericBOToSDMEntry(relation.getSourceBO(), false, false), relation.getRelationId(), extractURIParameters(relation), forceReload, dataSourceListener);
            }
        }
    }

    /**
     * @param sdmSource the SDM data source library
     */
    public MAFSDMDataSourceAdapter(final SDMSourceInterface sdmSource) {
        try {
            MAFLogger.d(_MAF_LOGGER_TAG, ">>>>> Entering 'MAFSDMDataSourceAdapter' constructor");
            sdmDataSource = sdmSource;
            MAFLogger.d(_MAF_LOGGER_TAG, "MAFSDMDataAdapter init was Successfull.");
        } finally {
            MAFLogger.d(_MAF_LOGGER_TAG, "<<<<< Exiting 'MAFSDMDataSourceAdapter' constructor");
        }
    }

    @Override
    public void release() {

    }

    @Override
    public MAFBOResult getGenericBO(final MAFBusinessDetail detail, final MAFGenericBOResultListener listener, final Boolean forceReload) {
        // A single-entry read takes the list path too, so the entry comes back inside a
        // MAFGenericBOList.
        return internalRetrieveGenericBOList(new DetailRequest(detail), listener, forceReload);
    }

    @Override
    public MAFBOResult retrieveGenericBOList(final MAFBusinessQuery query, final MAFGenericBOResultListener listener, final Boolean forceReload) {
        return internalRetrieveGenericBOList(new QueryRequest(query), listener, forceReload);
    }

    @Override
    public MAFBOResult retrieveGenericBOList(final MAFBusinessRelation relation, final MAFGenericBOResultListener listener, final Boolean forceReload) {
        return internalRetrieveGenericBOList(new RelationRequest(relation), listener, forceReload);
    }

    @Override
    public MAFBOResult retrieveGenericBOList(final MAFBusinessCollection collection, final MAFGenericBOResultListener listener, final Boolean forceReload) {
        return internalRetrieveGenericBOList(new CollectionRequest(collection), listener, forceReload);
    }

    /**
     * It takes in MAFBusinessRequest and forwards it to the underlying SDM data
     * source for processing.
     *
     * @param request
     * @param listener
     * @param forceReload
     * @return the result of the request
     */
    private MAFBOResult internalRetrieveGenericBOList(final GenericRequest request, final MAFGenericBOResultListener listener, final Boolean forceReload) {
        if (sdmDataSource == null) {
            throw new MAFDataException("No Data Source Library has been found for SDM");
        }
        MAFLogger.d(_MAF_LOGGER_TAG, "Execute MAFBusinessRequest asynchronously:" + request);

        MAFLogger.d(_MAF_LOGGER_TAG, "----X) Exiting MAF Extensibility at \'MAFGenericBOFeed MAFSDMDataSourceAdapter.executeBusinessQuery(query, listener, forceReload)\'");
        SDMDataResult result = null;
        try {
            // Handles data SDM delivers after the call returns. Success converts the entries and
            // passes them, with the original MAF request, to onRetrieveSucceed. Failure reads the
            // KEY_ODATA_MESSAGE debug attribute and passes it, wrapped in a MAFDataException, to
            // onRetrieveFailed. The message is the empty string when there are no debug
            // attributes, and null when the key is absent.
            final SDMDataSourceListener<List<ISDMODataEntry>> dataSourceListener = new SDMDataSourceListener<List<ISDMODataEntry>>() {
                @Override
                public void onAsyncSuccess(final List<ISDMODataEntry> sdmResult) {
                    MAFLogger.d(_MAF_LOGGER_TAG, "X----) Returning to MAF Extensibility at \'void MAFSDMDataSourceAdapter.executeBusinessQuery(...).new SDMDataSourceListener() {...}.onAsyncSuccess(result)\'");
                    final MAFGenericBOList resultFeed = convertSDMFeedToBOList(sdmResult);
                    listener.onRetrieveSucceed(resultFeed, request.getRequestType());
                    MAFLogger.d(_MAF_LOGGER_TAG, "BusinessQuery executed result list size:" + resultFeed.size());
                    MAFLogger.d(_MAF_LOGGER_TAG, "----X) Exiting MAF Extensibility at \'MAFGenericBOFeed MAFSDMDataSourceAdapter.executeBusinessQuery(...).new SDMDataSourceListener() {...}.executeBusinessQuery(query, listener, forceReload)\'");
                }

                @Override
                public void onAsyncError(final SDMSourceException asyncError) {
                    final HashMap<String, String> debugAttributes = asyncError.getDebugAttributes();
                    String odataMessage = "";
                    if (debugAttributes != null) {
                        odataMessage = debugAttributes.get("KEY_ODATA_MESSAGE");
                    }
                    MAFLogger.d(_MAF_LOGGER_TAG, "X----) Returning to MAF Extensibility at \'void MAFSDMDataSourceAdapter.executeBusinessQuery(...).new SDMDataSourceListener() {...}.onAsyncError(asyncError)\'");
                    listener.onRetrieveFailed(new MAFDataException(odataMessage, asyncError), request.getRequestType());
                    MAFLogger.e(_MAF_LOGGER_TAG, "BusinessQuery execution failed. ", asyncError);
                    MAFLogger.d(_MAF_LOGGER_TAG, "----X) Exiting MAF Extensibility at \'MAFGenericBOFeed MAFSDMDataSourceAdapter.executeBusinessQuery(...).new SDMDataSourceListener() {...}.executeBusinessQuery(query, listener, forceReload)\'");
                }
            };

            // The SDM call starts here; a synchronous SDMSourceException becomes MAFDataException
            // and no result is returned.
            result = request.request(dataSourceListener, forceReload);
        } catch (final SDMSourceException e) {
            throw new MAFDataException("SDM Data Source Library error.", e);
        } finally {
            MAFLogger.d(_MAF_LOGGER_TAG, "X----) Returning to MAF Extensibility at \'MAFGenericBOFeed MAFSDMDataSourceAdapter.executeBusinessQuery(query, listener, forceReload)\'");
        }

        // The synchronous data is converted, with a null list giving an empty BO list, and SDM's
        // isDataPending flag is passed through unchanged so the caller can tell whether a listener
        // callback is still due.
        final MAFGenericBOList resultFeed = convertSDMFeedToBOList(result.getData());
        return new MAFBOResult(resultFeed, result.isDataPending());
    }

    @Override
    public MAFBOResult createTransientBusinessObject(final String boType, final MAFGenericBOResultListener listener) {
        if (sdmDataSource == null) {
            throw new MAFDataException("No Data Source Library has been found for SDM");
        }

        MAFLogger.d(_MAF_LOGGER_TAG, "CreateTransientBusinessObject for:" + boType);
        MAFGenericBO genericBo;
        try {
            // Asks SDM for a new entry of the given type and wraps it as a MAFSDMBO; nothing is
            // sent to the data service here.
            genericBo = convertSDMEntryToBO(sdmDataSource.newEntry(boType));
        } catch (final SDMSourceException e) {
            throw new MAFDataException("SDM Data Source Library error.", e);
        }

        final MAFGenericBOList feed = new MAFDefaultBOList();

        // create transient BO
        if (genericBo != null) {
            MAFLogger.d(_MAF_LOGGER_TAG, "TransientBusinessObject created:" + genericBo);
            feed.add(genericBo);
        }
        // Not pending, because no SDM request is outstanding for a transient object.
        return new MAFBOResult(feed, false);
    }

    @Override
    public MAFBOResult insertGenericBO(final MAFGenericBO genericBO, final MAFGenericBOResultListener listener) {
        if (sdmDataSource == null) {
            throw new MAFDataException("No Data Source Library has been found for SDM");
        }

        // Only attributes in SDM's creatable set for the type are copied; the others are logged
        // and dropped. The BO id is copied when it is set.
        final ISDMODataEntry entry = convertGenericBOToSDMEntry(genericBO, true, false);
        MAFLogger.d(_MAF_LOGGER_TAG, "insertGenericBO asynchronously BOtype:" + genericBO.getBOType() + " BOid:" + genericBO.getBOId());
        MAFGenericBO resultBO = null;
        try {
            // The BO type serves as the collection name for the insert; on asynchronous success
            // the first entry of the returned list is taken as the inserted one.
            final SDMDataResult result = sdmDataSource.insertEntry(genericBO.getBOType(), entry, new SDMDataSourceListener<List<ISDMODataEntry>>() {

                @Override
                public void onAsyncSuccess(final List<ISDMODataEntry> result) {
                    MAFLogger.d(_MAF_LOGGER_TAG, "insertGenericBO asynchronously: succeeded.");
                    final MAFGenericBO insertedBO = convertSDMFeedToBOList(result).get(0);
                    // The caller's BO takes the id and, if it is a MAFSDMBO, the entry the data
                    // service created, so a later save of it is an update of that entry.
                    genericBO.setBOId(insertedBO.getBOId());
                    if (genericBO instanceof MAFSDMBO) {
                        ((MAFSDMBO) genericBO).setSdmEntry(((MAFSDMBO) insertedBO).getSdmEntry());
                    }
                    // The listener receives the newly converted BO, not the caller's object, which
                    // was updated above.
                    listener.onInsertSucceed(insertedBO);
                }

                @Override
                public void onAsyncError(final SDMSourceException asyncError) {
                    // The failure message falls back to the empty string when there are no debug
                    // attributes; the caller's BO is handed back with the exception.
                    final HashMap<String, String> debugAttributes = asyncError.getDebugAttributes();
                    String odataMessage = "";
                    if (debugAttributes != null) {
                        odataMessage = debugAttributes.get("KEY_ODATA_MESSAGE");
                    }
                    MAFLogger.w(_MAF_LOGGER_TAG, genericBO.getBOType() + ": insertGenericBO asynchronously: failed." + " // odata message:" + odataMessage);
                    listener.onInsertFailed(new MAFDataException("Insert business object asynchronously failed." + " // odata message:" + odataMessage, asyncError), genericBO);
                }
            });

            // An entry SDM returns synchronously becomes the returned BO; otherwise resultBO stays
            // null and is passed to MAFDefaultBOList as is.
            if (result.getData() != null && result.getData().size() > 0) {
                resultBO = convertSDMEntryToBO(result.getData().get(0));
            }
        } catch (final SDMSourceException e) {
            throw new MAFDataException("Insert business object asynchronously failed", e);
        } finally {
            MAFLogger.d(_MAF_LOGGER_TAG, "X----) Returning to MAF Extensibility at \'void MAFSDMDataSourceAdapter.insertGenericBO(genericBOFeed, listener)\'");
        }
        // The result is always marked pending, since the insert's outcome arrives through
        // onInsertSucceed or onInsertFailed.
        return new MAFBOResult(new MAFDefaultBOList(resultBO), true);
    }

    @Override
    public MAFBOResult deleteGenericBO(final MAFGenericBO genericBO, final MAFGenericBOResultListener listener) {
        if (sdmDataSource == null) {
            throw new MAFDataException("No Data Source Library has been found for SDM");
        }

        // The entry carries type, id and every value, unfiltered.
        final ISDMODataEntry entry = convertGenericBOToSDMEntry(genericBO, false, false);
        MAFLogger.d(_MAF_LOGGER_TAG, "deleteGenericBO asynchronously BOtype:" + genericBO.getBOType() + " BOid:" + genericBO.getBOId());

        try {
            // SDM's synchronous result is not used; only the Boolean listener reports the outcome.
            sdmDataSource.deleteEntry(entry, new SDMDataSourceListener<Boolean>() {

                @Override
                public void onAsyncSuccess(final Boolean result) {
                    MAFLogger.d(_MAF_LOGGER_TAG, "deleteGenericBO asynchronously: success. BOtype:" + genericBO.getBOType() + " BOid:" + genericBO.getBOId());
                    // The caller's own BO is handed back on success, since a delete yields no new
                    // entry.
                    listener.onDeleteSucceed(genericBO);
                }

                @Override
                public void onAsyncError(final SDMSourceException asyncError) {
                    final HashMap<String, String> debugAttributes = asyncError.getDebugAttributes();
                    String odataMessage = "";
                    if (debugAttributes != null) {
                        odataMessage = debugAttributes.get("KEY_ODATA_MESSAGE");
                    }
                    MAFLogger.w(_MAF_LOGGER_TAG, genericBO.getBOType() + ": deleteGenericBO asynchronously: failed." + " // odata message:" + odataMessage);
                    listener.onDeleteFailed(new MAFDataException("Delete business object asynchronously failed." + " // odata message:" + odataMessage, asyncError), genericBO);
                }
            });
        } catch (final SDMSourceException e) {
            throw new MAFDataException("deleteGenericBO business object asynchronously failed", e);
        } finally {
            MAFLogger.d(_MAF_LOGGER_TAG, "X----) Returning to MAF Extensibility at \'void MAFSDMDataSourceAdapter.deleteGenericBO(genericBOFeed, listener)\'");
        }
        // Delete returns an empty list marked pending. The outcome arrives only through
        // onDeleteSucceed or onDeleteFailed.
        return new MAFBOResult(new MAFDefaultBOList(), true);
    }

    @Override
    public MAFBOResult updateGenericBO(final MAFGenericBO genericBO, final MAFGenericBOResultListener listener) {
        if (sdmDataSource == null) {
            throw new MAFDataException("No Data Source Library has been found for SDM");
        }

        // Only attributes in SDM's updatable set for the type are copied; the others are logged
        // and dropped.
        final ISDMODataEntry entry = convertGenericBOToSDMEntry(genericBO, false, true);
        MAFLogger.d(_MAF_LOGGER_TAG, "updateGenericBO asynchronously BOtype:" + genericBO.getBOType() + " BOid:" + genericBO.getBOId());

        MAFGenericBO resultBO = null;
        try {
            final SDMDataResult result = sdmDataSource.updateEntry(entry, new SDMDataSourceListener<Boolean>() {

                @Override
                public void onAsyncSuccess(final Boolean result) {
                    MAFLogger.d(_MAF_LOGGER_TAG, "updateGenericBO asynchronously: sucsesss. BOtype:" + genericBO.getBOType() + " BOid:" + genericBO.getBOId());
                    // The caller's BO is passed to onUpdateSucceed; its stored entry is replaced
                    // only through the synchronous path below.
                    listener.onUpdateSucceed(genericBO);
                }

                @Override
                public void onAsyncError(final SDMSourceException asyncError) {
                    final HashMap<String, String> debugAttributes = asyncError.getDebugAttributes();
                    String odataMessage = "";
                    if (debugAttributes != null) {
                        odataMessage = debugAttributes.get("KEY_ODATA_MESSAGE");
                    }
                    MAFLogger.w(_MAF_LOGGER_TAG, genericBO.getBOType() + ": updateGenericBO asynchronously: failed." + " // odata message:" + odataMessage);
                    listener.onUpdateFailed(new MAFDataException("Update business object asynchronously failed." + " // odata message:" + odataMessage, asyncError), genericBO);
                }

            });

            // When SDM returns an entry synchronously, it becomes the returned BO; for a MAFSDMBO
            // it also replaces the caller's stored entry, so later relation reads or updates start
            // from it.
            if (result.getData() != null && result.getData().size() > 0) {
                final ISDMODataEntry resultEntry = result.getData().get(0);
                resultBO = convertSDMEntryToBO(resultEntry);
                if (genericBO instanceof MAFSDMBO) {
                    ((MAFSDMBO) genericBO).setSdmEntry(resultEntry);
                }
            }
        } catch (final SDMSourceException e) {
            throw new MAFDataException("updateGenericBO asynchronously failed", e);
        } finally {
            MAFLogger.d(_MAF_LOGGER_TAG, "X----) Returning to MAF Extensibility at \'void MAFSDMDataSourceAdapter.updateGenericBO(genericBOFeed, listener)\'");
        }
        // Always marked pending, like insert, even when a synchronous entry was found.
        return new MAFBOResult(new MAFDefaultBOList(resultBO), true);
    }

    /**
     * This method is called by the adapter to get Ids of all the derived
     * attributes of a business object type.
     *
     * @param boType
     *
     * @return A set containing the name of all the derived attributes
     */
    protected Set<String> getDerivedAttributes(final String boType) {
        // Returns null here; as a protected method it can be overridden, and its result is given
        // to every MAFSDMBO built by convertSDMEntryToBO, looked up by the entry's collection id.
        return null;
    }

    @Override
    public void cancelRequest(final MAFBusinessRequest businessRequest) {
    }

    /**
     * Convert a {@link MAFGenericBO} to an SDM <code>ISDMODataEntry</code> for
     * the underlying SDM library.
     *
     * @param genericBO
     * @param filterToCreatable
     * @param filterToUpdatable
     * @return {@link ISDMODataEntry}.
     */
    private ISDMODataEntry convertGenericBOToSDMEntry(final MAFGenericBO genericBO, final boolean filterToCreatable, final boolean filterToUpdatable) {
        MAFLogger.d(_MAF_LOGGER_TAG, ">>>>> Entering \'ISDMODataEntry MAFSDMDataSourceAdapter.convertGenericBOToSDMEntry(genericBO)\'");
        try {
            if (sdmDataSource == null) {
                throw new MAFDataException("No Data Source Library has been found for SDM");
            }

            // Starts from a new SDM entry of the BO type and sets its collection id to that same
            // type name.
            final ISDMODataEntry newEntry = sdmDataSource.newEntry(genericBO.getBOType());
            final String collectionName = genericBO.getBOType();
            newEntry.setCollectionId(collectionName);

            // Get Metadata prefix URI, which in turn is needed to append prefix
            // in front of any property name
            final String prefix = newEntry.getPrefixForUri(XMLNS_DATASERVICES_URI);
            // The id is written only when present, so a BO without an id, such as one not yet
            // inserted, yields an entry without one.
            if (genericBO.getBOId() != null) {
                newEntry.putId(genericBO.getBOId());
            }

            final Map<String, String> boValues = genericBO.getValues();
            Set<String> creatableAttributes = null;
            // The creatable and updatable sets are fetched from SDM only when the matching flag is
            // set, once per call rather than per attribute.
            if (filterToCreatable) {
                creatableAttributes = sdmDataSource.getCreatableFor(collectionName);
            }

            Set<String> updatableAttributes = null;
            if (filterToUpdatable) {
                updatableAttributes = sdmDataSource.getUpdatableFor(collectionName);
            }

            if (boValues != null) {
                for (final String attrName : boValues.keySet()) {
                    // An attribute is dropped only when its filter was requested and SDM returned
                    // a non-null set that lacks it; a null set keeps every attribute. The
                    // creatable check comes first. For example, creatable set {Name, City} and
                    // values {Name: "A", Id: "1"} write only Name.
                    if (filterToCreatable && creatableAttributes != null && !creatableAttributes.contains(attrName)) {
                        MAFLogger.w(_MAF_LOGGER_TAG, attrName + " is not a creatable attribute");
                    } else if (filterToUpdatable && updatableAttributes != null && !updatableAttributes.contains(attrName)) {
                        MAFLogger.w(_MAF_LOGGER_TAG, attrName + " is not an updatable attribute");
                    } else {
                        // The property key is prefix, colon and attribute name, so prefix "p" and
                        // attribute Name give "p:Name"; a null value is written as the empty
                        // string rather than skipped.
                        newEntry.putPropertyValue(prefix + COLON_CHAR + attrName, (boValues.get(attrName) == null) ? EMPTY_STRING : boValues.get(attrName));
                    }
                }
            }
            return newEntry;
        } catch (final SDMSourceException e) {
            // An SDMSourceException from newEntry or from the attribute-set lookups is rethrown as
            // MAFDataException.
            throw new MAFDataException("Unable to convert GenericBO to SDM entry.", e);
        } finally {
            MAFLogger.d(_MAF_LOGGER_TAG, "<<<<< Exiting \'ISDMODataEntry MAFSDMDataSourceAdapter.convertGenericBOToSDMEntry(genericBO)\'");
        }
    }

    /**
     * Converts a SDM <code>ISDMODataEntry</code> to a MAF
     * <code>MAFGenericBO</code>.
     *
     * @param isdmoDataEntry
     * @return the converted business object
     */
    private MAFGenericBO convertSDMEntryToBO(final ISDMODataEntry isdmoDataEntry) {
        MAFLogger.d(_MAF_LOGGER_TAG, ">>>>> Entering \'MAFGenericBO MAFSDMDataSourceAdapter.convertSDMEntryToBO(isdmoDataEntry)\'");
        try {
            MAFSDMBO defaultBO = null;
            // Every entry becomes a MAFSDMBO holding the entry itself and the derived attributes
            // for its collection id.
            defaultBO = new MAFSDMBO(getDerivedAttributes(isdmoDataEntry.getCollectionId()), isdmoDataEntry);
            return defaultBO;
        } finally {
            MAFLogger.d(_MAF_LOGGER_TAG, "<<<<< Exiting \'MAFGenericBO MAFSDMDataSourceAdapter.convertSDMEntryToBO(isdmoDataEntry)\'");
        }
    }

    /**
     * Converts a SDM <code>ISDMODataEntry</code> list to a MAF
     * <code>MAFGenericBOList</code>.
     *
     * @param isdmoDataFeed the SDM list to convert.
     * @return the converted list
     */
    private MAFGenericBOList convertSDMFeedToBOList(final List<ISDMODataEntry> isdmoDataFeed) {
        // A null SDM list gives an empty BO list; otherwise each entry is converted in list order.
        final MAFGenericBOList resultFeed = new MAFDefaultBOList();
        if (isdmoDataFeed != null) {
            for (final ISDMODataEntry isdmoDataEntry : isdmoDataFeed) {
                resultFeed.add(convertSDMEntryToBO(isdmoDataEntry));
            }
        }
        return resultFeed;
    }

    @Override
    public void addOfflineData(final File[] offlineData) {
        if (sdmDataSource == null) {
            throw new MAFDataException("No Data Source Library has been found for SDM");
        }
        try {
            // The files are passed to SDM unchanged; an SDMSourceException is rethrown as
            // MAFDataException.
            sdmDataSource.addOfflineData(offlineData);
        } catch (final SDMSourceException e) {
            throw new MAFDataException("Data Source Library was unable to process offlinedata", e);
        }
    }
}
