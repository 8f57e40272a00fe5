package com.sap.maf.ext.api;

import java.util.List;

/**
 * This is the interface of the {@link MAFGenericBO} list returned by a search or complex operation.
 * It contains all methods from the List class that can be expected by other methods. Additionally
 * it allows selection of single {@link MAFGenericBO} entries.
 * 
 * <h1>General Behavior</h1>
 * Any general service call may return an List instead of a single BO. The list handling is
 * then responsible to handle this list (updated this and that entry etc.)
 * 
 * <h1>Selection</h1>
 * The selection can be used for changing the content and handling such usecases on the
 * content. Use the selection methods to get the selected list, selected BO or to change the
 * selection (e. g. when changing from a master to a detail).
 * 
 * <h1>Persistency considerations</h1>
 * The {@link MAFGenericBOList} is the object stored and removed from the storage by services.
 * Any storage handling will refer to this object and store or retrieve it from the database.
 */
public interface MAFGenericBOList extends List<MAFGenericBO> {

	/**
	 * Gets the zero based index of the selection within the list of business objects.
	 * @return integer
	 */
	public int getSelectionIndex();

	/**
	 * Sets the selection for the given index.
	 * @param index not negative, index can only be set from the index of an existing object
	 */
	public void setSelectionIndex(int index);

	/**
	 * Set the selection by using the id of the BO. If no object with
	 * this ID is existing this method behaves like nothing is selected.
	 * Use getSelectedBOs to get the selected articles.
	 * @param boId
	 * @return true - if the selection could be set to the object with <code>boId</code>.
	 */
	public boolean setSelection(String boId);

	/**
	 * Gets the selected business object.
	 * @return the selected business object
	 */
	public MAFGenericBO getSelectedBO();

	/**
	 * Returns the current selections of the list. This selection list can be empty
	 * or contain multiple entries. This depends on the underlying implementation of
	 * the selection.
	 * @return {@link MAFGenericBOList} with all selected BOs. If no element is selected the
	 * {@link MAFGenericBOList} is empty.
	 */
	public MAFGenericBOList getSelectedBOs();

	/**
	 * This method allows to return a range from a given index.
	 * If this index is bigger than maxIndex, the list will be expanded up to the given range.
	 * This method is used during range paging for UI data exchange.
	 * @param minIndex the first visible index 
	 * @param maxIndex the last visible index
	 * @return MAFGenericBOList
	 */
	public MAFGenericBOList getRange(int minIndex, int maxIndex);
}
