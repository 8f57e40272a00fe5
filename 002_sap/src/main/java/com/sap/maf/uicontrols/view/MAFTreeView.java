package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.adapter.MAFTreeAdapter;
import com.sap.maf.uicontrols.data.MAFTreeNode;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.smp.client.version.maftreeview.ComponentVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows one level of a MAFTreeNode tree. It has a header bar at the top and an optional footer of
 * context actions at the bottom. Between them sits a ListView of the children of root_node.
 * Tapping a non-leaf child makes it the new root_node.
 */
@Deprecated
public class MAFTreeView extends RelativeLayout {

    /**
     * This constant will be used as the header view id.
     */
    private final static int HEADER_ID = 1000;

    /**
     * This constant will be used as the list view id.
     */
    private final static int LIST_ID = 2000;

    /**
     * This constant will be used as the footer view id.
     */
    private final static int FOOTER_ID = 3000;

    /*
     * This field will store the current application context.
     */
    private Context context;

    /*
     * This fields will store the tree header.
     */
    private MAFTreeViewHeader header;

    /*
     * This fields will store the tree footer.
     */
    private MAFContextualActionBar footer;

    /*
     * This fields will store the list view that contains the tree items.
     */
    private ListView lView;

    /*
     * This field will store the tree adapted used to show tree data.
     */
    private MAFTreeAdapter ada;

    /*
     * This field will store the current flavor.
     */
    private String flavor;

    /*
     * This field will store the node whose children are currently shown.
     */
    private MAFTreeNode root_node;

    /*
     * This field will store the icon related the edit action item.
     */
    private MAFActionBarItemView eActionView;

    /*
     * This field will store the icon related the done action item.
     */
    private MAFActionBarItemView dActionView;

    /*
     * This field will store the screen density.
     */
    private float density = (float) 1;

    /**
     * Sizes are in dp and are multiplied by screen density before use. For example, 32 dp at
     * density 2.0 becomes 64 px.
     */
    public static final int BM_WIDTH = 32;
    public static final int BM_HEIGHT = 32;
    public static final int BAR_HEIGHT = 48;
    public static final int LINE_INDENT = 5;

    private boolean inEditMode = false;

    public MAFTreeView(Context context, MAFTreeNode root) {
        this(context, root, false);
    }

    /**
     * List view constructor.
     * 
     * @param context
     *            The application context, usable to access application specific resources and classes.
     */
    public MAFTreeView(Context context, MAFTreeNode root, boolean inEditMode) {
        this(context, root, "" /* default flavor */, inEditMode);
    }

    /**
     * When inflating from XML, this constructor will be used instead.
     * 
     * @param ctx
     *            The application context, usable to access application specific resources and classes.
     * @param attrs
     *            The attributes set
     */
    public MAFTreeView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        // When the attribute is absent, "Default" is used. No root node is available from XML, so
        // init receives null and root_node stays unset until setRootNode or updateList.
        flavor = attrs.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
        if (flavor == null) {
            flavor = "Default";
        }
        init(ctx, null, flavor);
    }

    public MAFTreeView(Context context, MAFTreeNode root, String flavor, boolean inEditMode) {

        // Every field must be assigned before init runs. init reads inEditMode to choose the
        // visible icon and the footer state. The header constructor also calls back into
        // getParentNode() and getFlavor().
        super(context);

        this.context = context;
        this.root_node = root;
        this.flavor = flavor;
        this.inEditMode = inEditMode;

        init(context, root, this.flavor);
    }

    private void init(Context context, MAFTreeNode root, String flavor) {

        // Setting layout params.
        LayoutParams lpars = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.setLayoutParams(lpars);

        // Creating the edit icon.
        int edit_icon_id = ResourceIdResolver.getResourceId(context,
                ResourceIdResolver.ResourceGroupEnum.drawable, "edit");

        int edit_text_id = ResourceIdResolver.getResourceId(context,
                ResourceIdResolver.ResourceGroupEnum.string, "edit_action");

        EditModeActionBarItem eAction = new EditModeActionBarItem(1001, edit_icon_id, edit_text_id);
        eActionView = new MAFActionBarItemView(context, eAction, flavor, true);
        LayoutParams ealps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        ealps.addRule(RelativeLayout.CENTER_VERTICAL);
        ealps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        eActionView.setLayoutParams(ealps);
        // Both widths are measured because the two items share one right-aligned spot and only one
        // is visible at a time. The header reserves room for the wider one.
        int eWidth = eActionView.getExpWidth();

        // Creating the done icon.
        int done_icon_id = ResourceIdResolver.getResourceId(context,
                ResourceIdResolver.ResourceGroupEnum.drawable, "done");

        int done_text_id = ResourceIdResolver.getResourceId(context,
                ResourceIdResolver.ResourceGroupEnum.string, "done_action");

        DoneActionBarItem dAction = new DoneActionBarItem(1002, done_icon_id, done_text_id);
        dActionView = new MAFActionBarItemView(context, dAction, flavor, true);
        LayoutParams dalps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        dalps.addRule(RelativeLayout.CENTER_VERTICAL);
        dalps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dActionView.setLayoutParams(dalps);
        int dWidth = dActionView.getExpWidth();

        // density must be read before the header height is computed below.
        density = getResources().getDisplayMetrics().density;

        // Creating the header layout.
        LayoutParams hlps = new LayoutParams(LayoutParams.FILL_PARENT, (int) (BAR_HEIGHT * density));
        hlps.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        int aWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen with a 120 px edit item and a 150 px done item leaves
        // 930 px. That space goes to the back arrow, the node icon and the spinner.
        aWidth = aWidth - Math.max(eWidth, dWidth);

        // The header constructor reads root_node through getParentNode(), so root_node must
        // already be set here.
        header = new MAFTreeViewHeader(context, this, aWidth);
        header.setLayoutParams(hlps);
        header.setId(HEADER_ID);

        header.addView(eActionView);
        header.addView(dActionView);

        if (inEditMode) {
            dActionView.setVisibility(View.VISIBLE);
            eActionView.setVisibility(View.GONE);
        } else {
            dActionView.setVisibility(View.GONE);
            eActionView.setVisibility(View.VISIBLE);
        }

        // Creating the default footer. 
        footer = new MAFContextualActionBar(context, flavor);
        // The footer's existing height is kept while its layout params are replaced with
        // bottom-aligned ones.
        int fH = footer.getLayoutParams().height;
        LayoutParams flps = new LayoutParams(LayoutParams.FILL_PARENT, fH);
        flps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Adapting the item backgrounds to the footer height. 
        footer.setProportional(true);
        footer.setLayoutParams(flps);

        footer.setId(FOOTER_ID);

        // Hide or show the footer
        if (inEditMode) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }

        // Creating the list view.
        ada = new MAFTreeAdapter(context, flavor, root, inEditMode);
        MAFColorPalette cp = MAFColorPalette.getInstance();

        LayoutParams llps = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // These rules refer to the ids set on the header and footer. When the footer is GONE,
        // RelativeLayout skips it and the list reaches the bottom edge.
        llps.addRule(RelativeLayout.BELOW, HEADER_ID);
        llps.addRule(RelativeLayout.ABOVE, FOOTER_ID);

        lView = new ListView(context);
        // Matching the cache hint to the flavor background keeps scrolled rows from flashing a
        // different color.
        lView.setCacheColorHint(cp.getBackground_Color(flavor));
        lView.setLayoutParams(llps);
        lView.setAdapter(ada);
        lView.setId(LIST_ID);

        lView.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView adapterView, View view, int position, long id) {

                MAFTreeNode item = (MAFTreeNode) adapterView.getAdapter().getItem(position);

                // Non-leaf items are opened as the new level. Leaves only notify their listeners
                // and the displayed level does not change.
                if (item.isLeaf() == false) {
                    updateList(item);
                } else {
                    item.notifyLeafClickListeners(item);
                }
            }
        });

        // Adding all created views to this layout.
        this.addView(header);
        this.addView(footer);
        this.addView(lView);
    }

    /**
     * This method will set the new root node.
     * 
     * @param root
     *            The new root node.
     */
    public void setRootNode(MAFTreeNode root) {
        // Only the field changes. The list and header are not rebuilt until updateList() is
        // called.
        root_node = root;
    }

    /**
     * This method will return the current flavor.
     * 
     * @return The list view current flavor.
     */
    public String getFlavor() {
        return flavor;
    }

    /**
     * Edit mode is cleared before updateList, so the rebuilt adapter is in browse mode and the
     * footer is hidden. At the top level this does nothing.
     */
    public void backOneLevel() {
        MAFTreeNode gParent = root_node.getParent();

        if (gParent != null) {
            inEditMode = false;
            eActionView.setVisibility(View.VISIBLE);
            dActionView.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
            updateList(gParent);
        }

    }

    /**
     * A new adapter is built on every call, capturing inEditMode as it is at that moment.
     * root_node must be updated before header.update, because the header builds its path from
     * getParentNode(). Selections are read from this new adapter afterwards.
     */
    public void updateList(MAFTreeNode item) {
        ada = new MAFTreeAdapter(context, flavor, item, inEditMode);
        root_node = item;
        lView.setAdapter(ada);
        lView.invalidate();
        header.update(item);
    }

    public List<MAFTreeNode> getItems() {
        return root_node.getChildren();
    }

    public MAFTreeNode getParentNode() {
        return root_node;
    }

    public void openNode(MAFTreeNode target) {
        updateList(target);
    }

    private class EditModeActionBarItem extends MAFActionBarItem {

        public EditModeActionBarItem(int id, int iconId, int textId) {
            super(id, iconId, textId);
        }

        @Override
        public void performAction() {

            // The flag is set before updateList so the rebuilt adapter is created in edit mode.
            inEditMode = true;
            updateList(root_node);
            eActionView.setVisibility(View.GONE);
            dActionView.setVisibility(View.VISIBLE);
            showFooter();
        }

    }

    private class DoneActionBarItem extends MAFActionBarItem {

        public DoneActionBarItem(int id, int iconId, int textId) {
            super(id, iconId, textId);
        }

        @Override
        public void performAction() {
            // The flag is cleared before updateList so the rebuilt adapter leaves edit mode.
            inEditMode = false;
            updateList(root_node);
            eActionView.setVisibility(View.VISIBLE);
            dActionView.setVisibility(View.GONE);
            hideFooter();
        }
    }

    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * Only the flag changes. The action icons, the footer and the adapter keep their state until
     * updateList() runs.
     */
    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    public void addTreeViewActionItem(MAFActionBarItem action) {
        // The given item is modified: id 5 becomes 3005. Adding the same item again offsets it
        // again, so 3005 becomes 6005.
        action.setId(FOOTER_ID + action.getId());
        footer.addContextAction(this, action);
        footer.rebuild(this);
    }

    /**
     * Method to retrieve List of selected Nodes
     * 
     * @return List of selected Nodes
     */
    public List<MAFTreeNode> getSelectedNodes() {
        return ada.getSelectedItems();
    }

    /**
     * Method to retrieve List of selected Node Ids
     * 
     * @return List of selected Node Ids
     */
    public ArrayList<Integer> getSelectedIds() {
        return ada.getSelectedIds();
    }

    public void showFooter() {
        footer.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        footer.setVisibility(View.GONE);
    }

    public boolean inEditMode() {
        return inEditMode;
    }

    /**
     * The child is added under the displayed node and the list refreshes in place. With no
     * displayed node, the new item itself becomes the displayed level.
     */
    public void addNewItem(MAFTreeNode newChild) {
        MAFTreeNode parent = getParentNode();

        if (parent != null) {

            parent.addChild(newChild);
            ada.refreshDataSet();
            ada.notifyDataSetChanged();
        } else { // if parent = null, root node 
            updateList(newChild);
        }

    }

    /**
     * Requires a displayed node, since the removal goes through it.
     */
    public void removeItem(MAFTreeNode node) {
        MAFTreeNode parent = getParentNode();
        parent.removeChild(node);

        ada.refreshDataSet();
        ada.notifyDataSetChanged();
    }

    /**
     * For selection of tree nodes.
     * 
     * @param sel_ids
     */
    public void setNodeSelections(ArrayList<Integer> sel_ids) {
        ada.setNodeSelections(sel_ids);
    }

    /**
     * Climbs from the displayed node to the ancestor with no parent, then searches the whole tree
     * from there. A null title or no match returns null.
     */
    public MAFTreeNode findNodeByTitle(String title) {
        MAFTreeNode found_node = null;

        if (title != null) {
            MAFTreeNode gParent = null;
            MAFTreeNode parent = root_node;
            MAFTreeNode child = parent;

            // When the loop ends, child holds the topmost ancestor.
            while (parent != null) {
                gParent = parent;
                child = gParent;
                parent = child.getParent();
            }

            found_node = findChildByTitle(child, title);
        }
        return found_node;
    }

    /**
     * Depth-first search: the given node is checked first, then its children in order. The first
     * match wins when titles repeat. title must not be null.
     */
    private MAFTreeNode findChildByTitle(MAFTreeNode root, String title) {
        MAFTreeNode ret_val = null;

        if (!title.equals(root.getTitle())) {
            List<MAFTreeNode> children = root.getChildren();
            MAFTreeNode child;
            for (Iterator<MAFTreeNode> iterator = children.iterator(); iterator.hasNext();) {
                child = iterator.next();
                if (child.isLeaf()) {
                    if (title.equals(child.getTitle())) {
                        ret_val = child;
                        break;
                    }
                } else {
                    ret_val = findChildByTitle(child, title);
                    if (ret_val != null) {
                        break;
                    }
                }
            }
        } else {
            ret_val = root;
        }

        return ret_val;
    }

    static {
        // Runs once, when the class is loaded.
        Log.i("com.sap.maf.uicontrols.treeview", ComponentVersion.getAllInfo());
    }

    /**
     * Rebuilds the current level. Use it after setRootNode or setInEditMode, which do not refresh
     * the view.
     */
    public void updateList() {
        updateList(root_node);
    }

}
