package com.sap.maf.uicontrols.data;

import android.graphics.Bitmap;

import com.sap.maf.uicontrols.listener.MAFLeafNodeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface for a node in the Android tree structure used by the MAFTreeControl
 * 
 * @deprecated Tree uicontrols are deprecated.
 */
@Deprecated
public interface MAFTreeNode {
	/**
	 * Returns the parent Node from this node
	 * @return MAFTreeNode
	 */
	public MAFTreeNode getParent();
	/**
	 * Sets the parent for this Node
	 * @param node
	 */
	public void setParent(MAFTreeNode node);
	/**
	 * Returns all the children nodes from this node
	 * @return List<MAFTreeNode>
	 */
	public List<MAFTreeNode> getChildren();
	/**
	 * Returns true if this node is a leaf
	 * @return boolean
	 */
	public boolean isLeaf();
	/**
	 * Returns the title of this node. If this node represents the root 
	 * than title of the node will represent the title of the tree structure
	 * @return String
	 */
	public String getTitle();
	/**
	 * Sets the title of this node.
	 * @param title
	 */
	public void setTitle(String title);
	/**
	 * Adds a new child to this node
	 * @param node
	 */
	public int addChild(MAFTreeNode node);
	/**
	 * Remove the child to this node
	 * @param node
	 */
	public void removeChild(MAFTreeNode node);
	/**
	 * Returns the icon for the node
	 * @return Bitmap
	 */
	public Bitmap getImage();
	/**
	 * Sets the icon for the node
	 * @param bmp
	 */
	public void setImage(Bitmap bmp);
	/**
	 * Returns the number of leafs from this node
	 * @return int
	 */
	public int getLeafCount();
	/**
	 * Returns true if the current node is the root
	 * @return boolean
	 */
	public boolean isTheRoot();
	/**
	 * Adds a new leaf node click listener
	 * @param listener
	 */
	public void addLeafClickListener(MAFLeafNodeClickListener listener);
	/**
	 * Removes a leaf node click listener
	 * @param listener
	 */
	public void removeLeafClickListener(MAFLeafNodeClickListener listener);
	/**
	 * Notifies the registered listeners that the given node was clicked.
	 */
	public void notifyLeafClickListeners(MAFTreeNode clickedNode);
	/**
	 * Returns the path from the parent node to this current node.
	 * The 0 based position of each level is exactly the node index
	 * stored in the path
	 * @return
	 */
	public ArrayList<Integer> getNodePath();
	/**
	 * Sets the node path
	 * @param nodePath
	 */
	public void setNodePath(ArrayList<Integer> nodePath);
	/**
	 * Returns the current node id.
	 * @return long
	 */
	public long getId();
	/**
	 * sets the node ID
	 * @param id
	 */
	public void setId(long id);
	/**
	 * sets the node badge number
	 * @param badgeNumbers
	 */
	public void setBadgeNumber(Integer badgeNumbers);
	
	/**
	 * returns the node badge number
	 */
	public Integer getBadgeNumber();
}
