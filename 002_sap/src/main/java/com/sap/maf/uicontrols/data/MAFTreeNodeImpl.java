package com.sap.maf.uicontrols.data;

import android.graphics.Bitmap;

import com.sap.maf.uicontrols.listener.MAFLeafNodeClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class is a simple implementation of the MAFTreeNode interface
 * 
 * @deprecated Tree uicontrols are deprecated.
 */
@Deprecated
public class MAFTreeNodeImpl implements MAFTreeNode{
	
	private MAFTreeNode parent;
	private long id; 
	private List<MAFTreeNode> nodes;
	private boolean isLeaf=false;
	private String title;
	private Bitmap image;
	private Integer bNumber;
	private ArrayList<Integer> nodePath = new ArrayList<Integer>();
	
	private List<MAFLeafNodeClickListener> listeners = new ArrayList<MAFLeafNodeClickListener>();
	
	/**
	 * Constructor for the leaf
	 */
	public MAFTreeNodeImpl(String title){
		this(title, null, null);
	}
	/**
	 * Constructor for the leaf
	 */
	public MAFTreeNodeImpl(String title, Bitmap bmp){
		this(title, null, bmp);
	}
	/**
	 * Constructor for the root with children
	 */
	public MAFTreeNodeImpl(String title, List<MAFTreeNode> nodes){
		this(title, nodes, null);
	}
	/**
	 * Constructor for the root with children
	 */
	public MAFTreeNodeImpl(String title, List<MAFTreeNode> nodes, Bitmap bmp){
		this.title = title;
		this.nodes = nodes;
		this.isLeaf = false;
		this.image = bmp;
		
		
		// The id is the upper 64 bits of a random UUID, so it is unique only with high
		// probability.
		UUID uid = UUID.randomUUID();
		this.id = uid.getMostSignificantBits();
		
		// A null child list marks a leaf; an empty list gives a non-leaf with no children.
		if(nodes!=null){
			this.isLeaf = false;
			// This path is still empty here, so children get paths [0], [1], …; a later
			// setNodePath on this node does not rewrite them.
			ArrayList<Integer> pAdr = this.getNodePath();
			for(int i =0; i< nodes.size(); i++){
				MAFTreeNode child = nodes.get(i);
				child.setParent(this);
				
				ArrayList<Integer> cAdr = new ArrayList<Integer>();
				for(Integer j : pAdr){
					cAdr.add(j);
				}
				cAdr.add(i);
				child.setNodePath(cAdr);
			}
		}else{
			this.isLeaf = true;
		}
	}
	/**
	 * Sets the parent of this node.
	 */
	public void setParent(MAFTreeNode parent) {
		this.parent = parent;
	}
	public MAFTreeNode getParent() {
		return this.parent;
	}
	public List<MAFTreeNode> getChildren() {
		return this.nodes;
	}
	public boolean isLeaf() {
		return this.isLeaf;
	}
	public String getTitle() {
		return this.title;
	}
	/**
	 * Sets the title of this node.
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	public int addChild(MAFTreeNode node) {
		// Adding the first child to a leaf creates the list and turns the node into a non-leaf.
		if(nodes==null){
			nodes = new ArrayList<MAFTreeNode>();
		}
		nodes.add(node);
		node.setParent(this);
		this.isLeaf = false;		
		
		ArrayList<Integer> pAdr = this.getNodePath();
		ArrayList<Integer> cAdr = new ArrayList<Integer>();
		for(Integer j : pAdr){
			cAdr.add(j);
		}
		// The new child's path is this node's path plus its index; for example, parent [2] with
		// two children already gets [2, 2].
		cAdr.add(nodes.size()-1);
		node.setNodePath(cAdr);		
		
		// Returns the new child count, not the child's index.
		return nodes.size();
	}
	public void removeChild(MAFTreeNode node){
		// Removal leaves isLeaf false even when no children remain, and later siblings keep their
		// old paths.
		if(!isLeaf){
			List<MAFTreeNode> children = this.getChildren();
			if(children!=null){
				children.remove(node);
			}
		}
	}
	public Bitmap getImage() {
		return this.image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}
	/**
	 * Counts leaves at any depth; for example, two leaves plus a subtree holding three leaves
	 * gives 5.
	 */
	public int getLeafCount() {
		int count=0;
		if(nodes!=null){
			for(MAFTreeNode node : nodes){
				if(node.isLeaf()){
					count++;
				}else{
					count+=node.getLeafCount();
				}
			}
		}
		return count;
	}
	public boolean isTheRoot() {
		boolean isRoot = false;
		if(this.getParent()==null){
			isRoot = true;
		}
		return isRoot;
	}
	/**
	 * Returns the node title.
	 */
	public String toString(){
		return title;
	}
	
	/**
	 * Method for adding a new Leaf Node Click Listener
	 */
	public void addLeafClickListener(MAFLeafNodeClickListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Method for removing a Leaf Node Click Listener
	 */
	public void removeLeafClickListener(MAFLeafNodeClickListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Notifies the Leaf Node Click Listeners, or the parent when none are registered
	 */
	public void notifyLeafClickListeners(MAFTreeNode clicked) {
		// Each click goes only to the nearest node, this one or an ancestor, that has listeners;
		// if no node up to the root has any, nothing is notified.
		synchronized(listeners){
			if(listeners.size()>0){
				for(MAFLeafNodeClickListener listener :listeners){
					listener.nodeClicked(clicked);
				}
			}else{
				if(parent!=null){
					parent.notifyLeafClickListeners(clicked);
				}
			}
		}		
	
	}
	public ArrayList<Integer> getNodePath() {		
		return this.nodePath;
	}
	/**
	 * Sets the node path
	 * @param nodePath
	 */
	public void setNodePath(ArrayList<Integer> nodePath) {
		// Copied so later changes to the caller's list do not alter the stored path.
		this.nodePath = (ArrayList<Integer>) nodePath.clone();
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;		
	}
	@Override
	public void setBadgeNumber(Integer badgeNumbers) {
		this.bNumber = badgeNumbers;
	}
	@Override
	public Integer getBadgeNumber() {
		return this.bNumber;
	}

}
