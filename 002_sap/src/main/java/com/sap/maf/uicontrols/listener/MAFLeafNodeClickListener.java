package com.sap.maf.uicontrols.listener;

import com.sap.maf.uicontrols.data.MAFTreeNode;

/**
 * Interface used by the Leaf items in a Tree structure
 * 
 * @deprecated Tree uicontrols are deprecated.
 */
@Deprecated
public interface MAFLeafNodeClickListener {
	/**
	 * Called by the registered parent when a click is performed
	 * @param node
	 */
	public void nodeClicked(MAFTreeNode node);
}
