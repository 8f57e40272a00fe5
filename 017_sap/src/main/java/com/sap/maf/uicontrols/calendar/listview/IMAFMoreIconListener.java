/*
 * Package-private callback for a more-icon tap, typed as hide or unhide.
 */
package com.sap.maf.uicontrols.calendar.listview;

interface IMAFMoreIconListener {

	enum IMAFMoreIconActionType {
		HideOperation, UnHideOperation
	}

	public void onClicked(IMAFMoreIconActionType category);
}
