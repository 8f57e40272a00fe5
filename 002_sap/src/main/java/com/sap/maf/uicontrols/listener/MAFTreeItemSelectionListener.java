package com.sap.maf.uicontrols.listener;

/**
 * Interface used to register itemSelections
 * 
 * @deprecated Tree uicontrols are deprecated.
 */
@Deprecated
public interface MAFTreeItemSelectionListener {
	/**
	 * Method for removing the selection of a table row.
	 * @param position
	 */
	public void itemSelectionRemoved(int position);
	/**
	 * Method or notifying about an itemSelection
	 * @param position
	 */
	public void itemSelected(int position);
}
