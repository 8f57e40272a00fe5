package com.sap.maf.sdm;

import com.sap.mobile.lib.sdmparser.ISDMODataEntry;

import java.util.List;

/**
 * Every operation returns void, so results reach the caller only through the listener. Reads and
 * inserts deliver entries, while updates and deletes deliver a Boolean. Even newEntry goes through
 * a listener here. A thrown SDMSourceException reports a failure raised before the call is
 * dispatched. Deletion can use an entry or a collection name with its key.
 */
public interface SDMSourceAsyncInterface {

	/*
	 * CRUD
	 */
	
	/**
	 * @param collectionId The name of the collection
	 * @param parameter A parameter which extends the URIParameter interface.
      * @param isOfflineStore 
	 * @return void
	 * @throws SDMSourceException
	 */
	public void getCollection(String collectionId, URIParameter parameter, boolean isOfflineStore, SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException;

	/**
	 * Returns a list of related entries specified by an entry instance.
	 *
	 * @param entry Related entries of the entry instance are returned.
	 * @param relationName Name of the relation which points to the related entries.
	 * @param parameter
	 * @param isOfflineStore
	 * @return void
	 * @throws SDMSourceException
	 */
	public void getRelation(ISDMODataEntry entry, String relationName, URIParameter parameter, boolean isOfflineStore, SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @param key A valid key.
	 * @param isOfflineStore
	 * @return void
	 * @throws SDMSourceException
	 */
	public void getEntry(String collectionId, String key, boolean isOfflineStore, SDMDataSourceListener<ISDMODataEntry> listener) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @return  void
	 * @throws SDMSourceException
	 */
	public void newEntry(String collectionId, SDMDataSourceListener<ISDMODataEntry> listener) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @param entry
	 * @return void
	 * @throws SDMSourceException
	 */
	public void insertEntry(String collectionId, ISDMODataEntry entry, SDMDataSourceListener<ISDMODataEntry> listener) throws SDMSourceException;

	/**
	 * @param entry A modified entry.
	 * @return void
	 * @throws SDMSourceException
	 */
	public void updateEntry(ISDMODataEntry entry, SDMDataSourceListener<Boolean> listener) throws SDMSourceException;

	/**
	 * @param entry The entity which is to be deleted.
	 * @return void
	 * @throws SDMSourceException
	 */
	public void deleteEntry(ISDMODataEntry entry, SDMDataSourceListener<Boolean> listener) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @param key The key of the entity which is to be deleted.
	 * @return void
	 * @throws SDMSourceException
	 */
	public void deleteEntry(String collectionId, String key, SDMDataSourceListener<Boolean> listener) throws SDMSourceException;


}
