package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.adapter.MAFSpinnerArrayAdapter;
import com.sap.maf.uicontrols.data.MAFTreeNode;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Header bar of MAFTreeView. On the left, an icon bar holds a back arrow and the icon of the level
 * above; it acts as the back button. Next to it, a spinner lists the path from the displayed node
 * up to the top. The owner adds its action items to the right.
 */
@Deprecated
public class MAFTreeViewHeader extends RelativeLayout {

    /**
     * This constant will be used as the back arrow view id.
     */
    private static final int BACK_ICON_ID = 1;

    /**
     * This constant will be used as the node icon view id.
     */
    private static final int NODE_ICON_ID = 2;

    /**
     * This constant will be used as the icon bar view id.
     */
    private static final int ICON_BAR_ID = 3;

    /*
     * This field will store the color palette in use.
     */
    private MAFColorPalette cp = MAFColorPalette.getInstance();

    /*
     * This field will store the tree view.
     */
    private MAFTreeView tv;

    /*
     * This field will store the current application context.
     */
    private Context context;

    /*
     * This field will store the back arrow.
     */
    private ImageView backArrow;

    /*
     * This field will store the node icon.
     */
    private ImageView nodeIcon;

    /*
     * This field will store a relative layout that will behave like a button to move to the parent level.
     */
    private RelativeLayout iconBar;

    /*
     * This field will store simple pixels delta.
     */
    private int pd = 5;

    /*
     * This field will store a relative layout that will store the spinner.
     */
    private RelativeLayout spinnerContainer;

    /*
     * This field will store the MAFSpinner.
     */
    private MAFSpinner navSpinner;

    /*
     * This field will store the MAFSpinnerAdapter.
     */
    private MAFSpinnerArrayAdapter<MAFTreeNode> spAdapter;

    /*
     * This field will store a auxiliary value to retrieve the current page density.
     */
    private float density = (float) 1;

    /*
     * This field keeps the available width for the spinner content.
     */
    private int aWidth;

    /*
     * The flavor used to spinner theme
     */
    private static final String yellowSpinnerFlavor = "SpinnerYel";

    /**
     * Class constructor.
     * 
     * @param ctx
     *            The application context, usable to access application specific resources and classes.
     */
    protected MAFTreeViewHeader(Context ctx, MAFTreeView tView, int aWidth) {
        // The owner's root_node must already be set, because it is read below to build the icon
        // and the spinner path.
        super(ctx);

        tv = tView;
        context = ctx;
        this.aWidth = aWidth;
        density = getResources().getDisplayMetrics().density;

        // Setting layout params for this layout.
        LayoutParams hlps = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(hlps);

        // Creating the icon container.
        iconBar = new RelativeLayout(context);
        iconBar.setId(ICON_BAR_ID);

        // Shows the pressed color only while the icon bar is pressed, and is transparent
        // otherwise.
        iconBar.setBackgroundDrawable(getBackgroundDrawableStates(tv.getFlavor()));

        LayoutParams iblps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iblps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iblps.addRule(RelativeLayout.CENTER_VERTICAL);

        iconBar.setLayoutParams(iblps);

        iconBar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (iconBar.equals(v)) {
                    tv.backOneLevel();
                }
            }
        });

        // Creating the back arrow inside the container.
        backArrow = new ImageView(context);
        backArrow.setBackgroundColor(Color.TRANSPARENT);
        backArrow.setImageResource(ResourceIdResolver.getResourceId(context,
                ResourceIdResolver.ResourceGroupEnum.drawable, "back"));
        LayoutParams alps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alps.addRule(RelativeLayout.CENTER_VERTICAL);
        alps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backArrow.setLayoutParams(alps);

        backArrow.setId(BACK_ICON_ID);
        // pd is in raw pixels and is not scaled by density.
        backArrow.setPadding(0, pd, 0, pd);

        // Creating the node icon inside the container.
        MAFTreeNode parent = tv.getParentNode();
        nodeIcon = new ImageView(context);
        nodeIcon.setId(NODE_ICON_ID);
        if (parent != null) {
            // The icon shows the level that back navigation leads to, which is the parent of the
            // displayed node. update() uses the same rule.
            setNodeIcon(parent.getParent());
        } else {
            setNodeIcon(null);
        }

        LayoutParams ilps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ilps.addRule(RelativeLayout.CENTER_VERTICAL);
        ilps.addRule(RelativeLayout.RIGHT_OF, BACK_ICON_ID);

        nodeIcon.setLayoutParams(ilps);

        // Adding the icons to the icon container.
        iconBar.addView(backArrow);
        iconBar.addView(nodeIcon);

        this.addView(iconBar);

        /*
        * Left icon bar with back arrow visibility rules:
        * (1) Hide backArrow and make icon bar not clickable (home list level, no back navigation) or 
        * (2) Show backArrow and make icon bar clickable (all list levels, except home).
        */
        if (parent == null || /* already at top level here */
            parent.getParent() == null /* or at next level (root has no parent) - so no back navigation */) {
            backArrow.setVisibility(View.GONE);
            iconBar.setClickable(false);
        } else {
            backArrow.setVisibility(View.VISIBLE);
            iconBar.setClickable(true);
        }

        // For the spinner size.
        int avalWidth = getSpaceForSpinner();

        // Creating the container of the spinner.
        spinnerContainer = new RelativeLayout(context);

        LayoutParams spclps = new LayoutParams(avalWidth, LayoutParams.FILL_PARENT);
        spclps.addRule(RelativeLayout.CENTER_VERTICAL);
        spclps.addRule(RelativeLayout.RIGHT_OF, ICON_BAR_ID);

        spinnerContainer.setLayoutParams(spclps);

        // Creating the spinner and its adapter containing hierarchy path.
        navSpinner = new MAFSpinner(context, yellowSpinnerFlavor);

        spAdapter = new MAFSpinnerArrayAdapter<MAFTreeNode>(context, getSpinnerContent(), yellowSpinnerFlavor);

        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        navSpinner.setAdapter(spAdapter);

        LayoutParams nslps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        nslps.addRule(RelativeLayout.CENTER_VERTICAL);
        nslps.addRule(RelativeLayout.CENTER_HORIZONTAL);

        navSpinner.setLayoutParams(nslps);

        navSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Skips the selection event fired when the adapter is first set.
            int i = 0;

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if (i > 0) {

                    // Position 0 is the displayed node and later positions are its ancestors.
                    // Choosing one opens that level.
                    MAFTreeNode target = (MAFTreeNode) adapterView.getItemAtPosition(position);
                    tv.openNode(target);
                    // Reset to 0 because openNode leads to update(), which sets a new adapter and
                    // fires one more selection event that must also be skipped.
                    i = 0;

                } else {
                    i++;
                }

            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Adding the spinner to its container.
        spinnerContainer.addView(navSpinner);

        // Adding the spinner container to the layout.
        this.addView(spinnerContainer);

        this.setBackgroundColor(cp.getActionBar_BackgroundColor(tv.getFlavor()));
    }

    /**
     * Widths are in pixels. For example, 930 minus a 64 px icon minus a visible 48 px arrow leaves
     * 818.
     */
    private int getSpaceForSpinner() {
        int spAvalWidth = 0, arrowWidth = 0, logoWidth = 0;

        if (backArrow.getDrawable() != null) {
            arrowWidth = backArrow.getDrawable().getIntrinsicWidth();
        }

        if (nodeIcon.getDrawable() != null) {
            logoWidth = nodeIcon.getDrawable().getIntrinsicWidth();
        }

        spAvalWidth = aWidth - logoWidth;

        if (backArrow.getVisibility() == View.VISIBLE) {
            spAvalWidth -= arrowWidth;
        }

        return spAvalWidth;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.RelativeLayout#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        // The shadow is drawn after the children so it lies on top of them. The 3 px stroke is
        // centred on the last row, so only part of it falls inside the view.
        super.draw(canvas);

        MAFColorPalette cp = MAFColorPalette.getInstance();

        int height = getHeight();

        int width = getWidth();

        int shadow_width = 3;

        Paint paint = new Paint();

        //draw the drop shadow for alpha setting.
        paint.setColor(cp.getActionBar_BackgroundShadowColor_Def(tv.getFlavor()));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(shadow_width);

        canvas.drawLine(0, height - 1, width, height - 1, paint);

    }

    /**
     * This method will update the information content of its child view to have the proper header visible on the screen,
     * depending on the MAFTreeNode object listed as its currently level.
     * 
     * @param item
     *            The currently level node object.
     */
    public void update(MAFTreeNode item) {

        // Reassure the left icon bar visibility depending if there is a parent to go to or not.
        if (item.getParent() != null) {
            backArrow.setVisibility(View.VISIBLE);
            iconBar.setClickable(true);
            invalidate();
        } else {
            backArrow.setVisibility(View.GONE);
            iconBar.setClickable(false);
            invalidate();
        }

        // Change the node icon based on the parent node.
        MAFTreeNode parent = item.getParent();

        setNodeIcon(parent);

        // The path changes with every level, so the adapter is rebuilt. The spinner width is also
        // recomputed because the arrow and icon may have changed.
        spAdapter = new MAFSpinnerArrayAdapter<MAFTreeNode>(context, getSpinnerContent(), yellowSpinnerFlavor);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        int avalWidth = getSpaceForSpinner();
        LayoutParams spclps = new LayoutParams(avalWidth, LayoutParams.FILL_PARENT);
        spclps.addRule(RelativeLayout.CENTER_VERTICAL);
        spclps.addRule(RelativeLayout.RIGHT_OF, ICON_BAR_ID);

        spinnerContainer.setLayoutParams(spclps);

        navSpinner.setAdapter(spAdapter);
    }

    private List<MAFTreeNode> getSpinnerContent() {

        // The displayed node comes first and the top-level node last. If C is displayed under B
        // under A, the list is [C, B, A].
        List<MAFTreeNode> parents = new ArrayList<MAFTreeNode>();

        MAFTreeNode p = tv.getParentNode();

        while (p != null) {
            parents.add(p);
            p = p.getParent();
        }

        return parents;
    }

    /**
     * This method will return a Drawable showing the proper colors depending on the item state.
     * 
     * @param flavor
     *            The current flavor.
     * @return The drawable for the background.
     */
    @SuppressWarnings("deprecation")
    private Drawable getBackgroundDrawableStates(String flavor) {
        StateListDrawable sldr = new StateListDrawable();
        MAFColorPalette cp = MAFColorPalette.getInstance();

        // The pressed entry must come before the empty state set. StateListDrawable uses the first
        // matching entry, and an empty set matches every state.
        sldr.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(
                cp.getActionBar_BackgroundColor_Pressed(flavor)));
        sldr.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));

        return sldr;
    }

    /**
     * This method will attribute the correct icon for the node held as parent to the original MAFTreeView
     * 
     * @param parent
     *            The parent MAFTreeNode.
     */
    private void setNodeIcon(MAFTreeNode parent) {
        if (parent != null) {
            Bitmap bmp = parent.getImage();
            if (bmp != null) {
                // A bitmap is used as is when either side already equals 32 dp in pixels, for
                // example 48 px at density 1.5. Otherwise it is stretched to 32×32 dp without
                // keeping its aspect ratio.
                if ((bmp.getHeight() == (int) (MAFTreeView.BM_HEIGHT * density))
                    || (bmp.getWidth() == (int) (MAFTreeView.BM_WIDTH * density))) {
                    nodeIcon.setImageBitmap(bmp);
                } else {
                    Bitmap newBmp = Bitmap.createScaledBitmap(bmp, (int) (MAFTreeView.BM_WIDTH * density),
                            (int) (MAFTreeView.BM_HEIGHT * density), false);

                    nodeIcon.setImageBitmap(newBmp);
                }
            } else {
                // Nodes without an image fall back to the folder drawable.
                nodeIcon.setImageResource(ResourceIdResolver.getResourceId(context,
                        ResourceIdResolver.ResourceGroupEnum.drawable, "folder"));
            }

            nodeIcon.setVisibility(View.VISIBLE);

        } else {
            // With no level above, the icon is hidden and takes no space in the spinner width.
            nodeIcon.setVisibility(View.GONE);
        }
    }

}
