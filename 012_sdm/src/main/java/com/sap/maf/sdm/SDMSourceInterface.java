package com.sap.maf.sdm;

import com.sap.mobile.lib.sdmparser.ISDMODataEntry;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Each operation both returns an SDMDataResult and takes a listener. Unlike the async interface,
 * getEntry and insertEntry take a list listener. newEntry returns its entry directly. There is no
 * delete by collection and key.
 */
public interface SDMSourceInterface {

	/*
	 * CRUD
	 */

	/**
	 * @param collectionId The name of the collection
	 * @param parameter A parameter which extends the URIParameter interface.
      * @param isOfflineStore 
	 * @return SDMDataResult
	 * @throws SDMSourceException
	 */
	public SDMDataResult getCollection(String collectionId, URIParameter parameter, boolean isOfflineStore, SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException;

	/**
	 * Returns a list of related entries specified by an entry instance.
	 *
	 * @param entry Related entries of the entry instance are returned.
	 * @param relationName Name of the relation which points to the related entries.
	 * @param parameter
	 * @param isOfflineStore
	 * @return SDMDataResult
	 * @throws SDMSourceException
	 */
	public SDMDataResult getRelation(ISDMODataEntry entry, String relationName, URIParameter parameter, boolean isOfflineStore, SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @param key A valid key.
	 * @param isOfflineStore
	 * @return SDMDataResult
	 * @throws SDMSourceException
	 */
	public SDMDataResult getEntry(String collectionId, String key, boolean isOfflineStore, SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @return ISDMODataEntry
	 * @throws SDMSourceException
	 */
	public ISDMODataEntry newEntry(String collectionId) throws SDMSourceException;

	/**
	 * @param collectionId The name of the collection
	 * @param entry
	 * @return SDMDataResult
	 * @throws SDMSourceException
	 */
	public SDMDataResult insertEntry(String collectionId, ISDMODataEntry entry, SDMDataSourceListener<List<ISDMODataEntry>> listener) throws SDMSourceException;

	/**
	 * @param entry A modified entry.
	 * @return SDMDataResult
	 * @throws SDMSourceException
	 */
	public SDMDataResult updateEntry(ISDMODataEntry entry, SDMDataSourceListener<Boolean> listener) throws SDMSourceException;

	/**
	 * @param entry The entity which is to be deleted.
	 * @return SDMDataResult
	 * @throws SDMSourceException
	 */
	public SDMDataResult deleteEntry(ISDMODataEntry entry, SDMDataSourceListener<Boolean> listener) throws SDMSourceException;

	/**
	 * Returns an SDMSourceInterface, so calls can be chained on the result.
	 */
	public SDMSourceInterface loadModel() throws SDMSourceException;

	/**
	 * Returns a set of names per collection; callers should not rely on its ordering.
	 */
	public Set<String> getCreatableFor(String collection) throws SDMSourceException;

	/**
	 * Same contract as getCreatableFor, for updates.
	 */
	public Set<String> getUpdatableFor(String collection) throws SDMSourceException;
		
	/*
	 * Offline
	 */
	
	public void setOfflineMode(boolean offline) throws SDMSourceException;
	
	/**
	 * Takes a whole array of files in one call; each failure surfaces as SDMSourceException.
	 */
	public void addOfflineData(File[] ddsFiles) throws SDMSourceException;
	
	
}
