/*
 * Shows the direct children of one tree node as list rows and tracks which rows are checked. The
 * constructor scales node icons to 32×32 and decides whether any row carries an icon; in edit mode
 * it keeps only leaves. getView builds or reuses a row view, then registers this adapter as the
 * row's listener. Checkbox clicks come back through itemSelected and itemSelectionRemoved as row
 * positions. Those positions index the current node list, so refreshDataSet drops them whenever
 * that list is rebuilt.
 */
package com.sap.maf.uicontrols.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sap.maf.uicontrols.data.MAFTreeNode;
import com.sap.maf.uicontrols.listener.MAFTreeItemSelectionListener;
import com.sap.maf.uicontrols.view.MAFTreeNodeItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used by the MAFTreeControl for parsing the Tree items data into the Tree control.
 * 
 * @deprecated Tree uicontrols are deprecated.
 */
@Deprecated
public class MAFTreeAdapter extends BaseAdapter implements MAFTreeItemSelectionListener{
	private Context context;
	private String flavor;
	private MAFTreeNode parent;
	/**
	 * Without a parent or children this stays an empty list, so getCount returns 0 rather than
	 * failing.
	 */
	private List<MAFTreeNode> nodes = new ArrayList<MAFTreeNode>();
	/**
	 * Holds row positions, not node ids; getSelectedItems maps them back through nodes.
	 */
	private List<Integer> sel_nodes = new ArrayList<Integer>();
	/**
	 * When true, rows without an image get a wider title indent so that titles line up with the
	 * rows that have icons.
	 */
	private boolean isIcon = false;
	
	private boolean inEditMode = false;
	
	/**
	 * Constructor for a MAFTreeAdapter
	 * @param ctx
	 * @param flavor
	 * @param parent
	 * @param inEditMode
	 */
	public MAFTreeAdapter(Context ctx, String flavor,MAFTreeNode parent, boolean inEditMode){
		this.context = ctx;
		this.flavor = flavor;
		if(parent!=null){
			this.parent = parent;
			if(parent.getChildren()!=null){
				nodes = parent.getChildren();
			}
		}
		this.inEditMode = inEditMode;
		
		for(MAFTreeNode node : nodes){
			Bitmap bmp = node.getImage();
			if(bmp!=null){
				// A 32×64 image is left unscaled, because only one of its sides differs from 32.
				if(bmp.getHeight()!=32 && bmp.getWidth()!=32){
					Bitmap newBmp = Bitmap.createScaledBitmap(bmp, 32, 32, false);
					node.setImage(newBmp);
				}
				isIcon = true;
			}
		}		
		
		if(inEditMode){
			// Recomputed from leaves only, since the folders dropped in edit mode may have been
			// the only rows with images.
			isIcon=false;
			List<MAFTreeNode> leafs = new ArrayList<MAFTreeNode>();
			for(MAFTreeNode node : nodes){
				if(node.isLeaf()){
					leafs.add(node);
					if(!isIcon){
						if(node.getImage()!=null){
							isIcon = true;
						}
					}
				}
			}
			this.nodes = leafs;
		}
	}
	
	/**
	 * Method for providing a view for the MAFTreeControl
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return View
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		MAFTreeNode item = (MAFTreeNode) getItem(position);
		MAFTreeNodeItemView iView;	
		if(convertView==null){
			iView = new MAFTreeNodeItemView(context, flavor,inEditMode);
		}else{
			iView = (MAFTreeNodeItemView)convertView;
		}
		iView.setPosition(position);
		// Views are recycled, so the checked state must be set on every call from sel_nodes.
		if(sel_nodes.contains(position)){
			iView.setChecked(true);
		}else{
			iView.setChecked(false);
		}
		String title = item.getTitle();
		boolean isLeaf = item.isLeaf();
		
		// Visibility must be set before setItemTitle, which reserves room for the count only while
		// it is visible.
		if(isLeaf){
			iView.setToLeaf();
		}else{
			iView.setToNode();
			if(item.getBadgeNumber()!=null){
				// A set badge number wins over the leaf count; with no badge and three leaves
				// below, the row shows "(3)".
				iView.setItemChildCount("("+String.valueOf(item.getBadgeNumber())+")");
			}else{
				iView.setItemChildCount("("+String.valueOf(item.getLeafCount())+")");
			}
		}
		
		Bitmap icon = item.getImage();
		if(isIcon){
			if(icon!=null){
				iView.setItemTitle(title, 5);
			}else{
				// 42 units of indent leave the blank space an icon would fill, so this title lines
				// up with the iconed rows.
				iView.setItemTitle(title, 42);
			}
		}else{
			iView.setItemTitle(title, 5);
		}
		iView.setItemIcon(item.getImage());
		
		iView.setPosition(position);
		iView.registerSelectionListener(this);
		
		return iView;
	}

	/**
	 * Returns the number of nodes shown by the adapter
	 */
	public int getCount() {
		return nodes.size();
	}

	/**
	 * Method for returning the MAFTreeNode item at the specified position.
	 */
	public Object getItem(int position) {
		return nodes.get(position);
	}

	/**
	 * Method for returning the id
	 */
	public long getItemId(int id) {
		return id;
	}
	
	public void itemSelectionRemoved(int position){
		// Boxing picks remove(Object), so the position value is removed; an int would remove by
		// index instead.
		sel_nodes.remove(new Integer(position));
	}
	
	public void itemSelected(int position) {
		sel_nodes.add(new Integer(position));
	}
	
	public List<MAFTreeNode> getSelectedItems(){
		List<MAFTreeNode> selected = new ArrayList<MAFTreeNode>();
		synchronized(sel_nodes){
			for(Integer i : sel_nodes){
				selected.add(nodes.get(i));
			}
		}		
		return selected;
	}
	
	public ArrayList<Integer> getSelectedIds(){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		synchronized(sel_nodes){
			for(Integer i : sel_nodes){
				ids.add(i);
			}
		}		
		return ids;
	}
	
	public void refreshDataSet(){
		// Requires the adapter to have been built with a non-null parent.
		List<MAFTreeNode> children = parent.getChildren();
		if(inEditMode){
			List<MAFTreeNode> leafs = new ArrayList<MAFTreeNode>();
			for(MAFTreeNode node: children){
				if(node.isLeaf()){
					leafs.add(node);
				}
			}
			nodes = leafs;
		}else{
			nodes = children;
		}
		// Old positions would point at different nodes after the list changes.
		sel_nodes.clear();
	}

	public void setNodeSelections(ArrayList<Integer> sel_ids) {
		if(sel_ids!=null && sel_ids.size()>0){
			// A null or empty list keeps the current selections instead of clearing them.
			sel_nodes = sel_ids;
		}
	}
}
