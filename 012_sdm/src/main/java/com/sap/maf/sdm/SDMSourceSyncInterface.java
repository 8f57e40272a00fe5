package com.sap.maf.sdm;

import com.sap.mobile.lib.sdmparser.ISDMODataEntry;

import java.util.List;

/**
 * Blocking counterpart of the async interface: values come back directly. Failures are thrown as
 * SDMSourceException rather than returned. So update and delete report true on success, never
 * false.
 */
public interface SDMSourceSyncInterface {

	/**
	 * @param collectionId The name of the collection.
	 * @param parameter
	 * @param isOfflineStore
	 *
	 * @return List of ISDMODataEntry
	 * @throws SDMSourceException
	 */
	public List<ISDMODataEntry> getCollection(String collectionId, URIParameter parameter, boolean isOfflineStore) throws SDMSourceException;

	/**
	 * @param entry
	 * @param relationName
	 * @param parameter
	 * @param isOfflineStore
	 *
	 * @return List of ISDMODataEntry
	 * @throws SDMSourceException
	 */
	public List<ISDMODataEntry> getRelation(ISDMODataEntry entry, String relationName, URIParameter parameter, boolean isOfflineStore) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @param key A valid key.
	 * @param isOfflineStore
	 *
	 * @return ISDMODataEntry
	 * @throws SDMSourceException
	 */
	public ISDMODataEntry getEntry(String collectionId, String key, boolean isOfflineStore) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 *
	 * @return ISDMODataEntry
	 * @throws SDMSourceException
	 */
	public ISDMODataEntry newEntry(String collectionId) throws SDMSourceException;

	/**
	 * @param collectionId
	 * @param entry
	 *
	 * @return ISDMODataEntry
	 * @throws SDMSourceException
	 */
	public ISDMODataEntry insertEntry(String collectionId, ISDMODataEntry entry) throws SDMSourceException;

	/**
	 * @param entry A modified entry.
	 *
	 * @return true
	 * @throws SDMSourceException
	 */
	public boolean updateEntry(ISDMODataEntry entry) throws SDMSourceException;

	/**
	 * @param entry The entry (entity) which is to be deleted.
	 *
	 * @return true
	 * @throws SDMSourceException
	 */
	public boolean deleteEntry(ISDMODataEntry entry) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @param key The key of the entity which is to be deleted.
	 *
	 * @return true
	 * @throws SDMSourceException
	 */
	public boolean deleteEntry(String collectionId, String key) throws SDMSourceException;

}
