/*
 * Builds one tree row as a RelativeLayout: an optional checkbox, then an icon, a title, and a
 * right-aligned child count. Sizes are given in density-independent units and multiplied by the
 * screen density. The caller sets the title last, after the leaf or node mode and the count text.
 * When the checkbox is clicked, the row reports its stored position to the registered selection
 * listener.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.listener.MAFTreeItemSelectionListener;

/**
 * View for MAFTreeControl elements
 * 
 * @deprecated Tree uicontrols are deprecated.
 */
@Deprecated
public class MAFTreeNodeItemView extends RelativeLayout{		
	/**
	 * These ids let the RIGHT_OF rules find sibling views; each one must stay unique within the
	 * row.
	 */
	private static final int CHECK_BOX_ID = 1;
	private static final int ICON_ID = 2;
	private static final int TITLE_ID = 3;
	private static final int COUNT_ID = 4;
	
	private static final int TOP_PADDING = 5;
	private static final int LEFT_PADDING = 3;
	private static final int RIGHT_PADDING = 3;
	private static final int BOTTOM_PADDING = 7;
	
	private MAFTextView title;
	private MAFTextView childCount;
	private ImageView icon;
	private MAFCheckBox chBox;
	
	/**
	 * Set from the display in the constructor; margins, paddings and icon sizes are all multiplied
	 * by it.
	 */
	private float density = 1;
	
	private int position;
	
	/**
	 * Static, so all rows share these values, and each new row recomputes them from the same
	 * constants.
	 */
	private static int top_padding;
	private static int left_padding;
	private static int right_padding;
	private static int bottom_padding;
	
	private MAFTreeItemSelectionListener selListener;
	

	public MAFTreeNodeItemView(Context context, String flavor, boolean inEditMode) {
		super(context);
		MAFColorPalette cp = MAFColorPalette.getInstance();
		setBackgroundDrawable(getBackgroundDrawableStates(cp, flavor));
		
		density = getResources().getDisplayMetrics().density;
		
		left_padding = (int) (LEFT_PADDING*density);
		right_padding = (int) (RIGHT_PADDING*density);
		top_padding = (int) (TOP_PADDING*density);
		bottom_padding = (int) (BOTTOM_PADDING*density); 
		
		int line_indent = (int)(5*density);
						
		title = new MAFTextView(context);
		title.setPadding(left_padding, top_padding, right_padding, bottom_padding);		
		float fSize = cp.getTextView_FontSize(flavor);
		// The row height is the larger of the text plus padding and 32dp. At density 2 with a 16
		// font, that gives 32+28+10=70 against 64, so 70 is used.
		int vSize = Math.max((int)(density*fSize)+2*bottom_padding+top_padding, (int) (density*32));
				
		chBox = new MAFCheckBox(context);
		LayoutParams cblp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cblp.addRule(RelativeLayout.CENTER_VERTICAL);
		cblp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cblp.setMargins(line_indent, 0, 0, 0);
		chBox.setLayoutParams(cblp);
		chBox.setId(CHECK_BOX_ID);
		chBox.setChecked(false);
		chBox.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				// setChecked has already changed the box by the time onClick runs, so its current
				// state tells which event to send. A listener must be registered before the first
				// click.
				if(chBox.isChecked()){
					selListener.itemSelected(position);
				}else{
					selListener.itemSelectionRemoved(position);
				}				
			}
		});
		addView(chBox);
		// Outside edit mode the box is GONE, so the icon that sits RIGHT_OF it moves to the left
		// edge.
		if(inEditMode){
			chBox.setVisibility(View.VISIBLE);
		}else{
			chBox.setVisibility(View.GONE);
		}
		icon = new ImageView(context);
		LayoutParams ilp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ilp.addRule(RelativeLayout.CENTER_VERTICAL);
		ilp.addRule(RelativeLayout.RIGHT_OF, CHECK_BOX_ID);
		ilp.setMargins(line_indent, 0, 0, 0);
		icon.setLayoutParams(ilp);
		icon.setId(ICON_ID);
		addView(icon);
		
		childCount = new MAFTextView(context);
		childCount.setPadding(left_padding, top_padding, 2*right_padding, bottom_padding);
		LayoutParams clp = new LayoutParams(LayoutParams.WRAP_CONTENT, vSize);
		clp.addRule(RelativeLayout.CENTER_VERTICAL);
		clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		childCount.setLayoutParams(clp);
		childCount.setId(COUNT_ID);		
		childCount.setTextColor(getTextColorDrawables(cp, flavor));
		addView(childCount);
		
		// The title is placed after the count view but sits RIGHT_OF the icon. Its right margin,
		// set in setItemTitle, keeps it clear of the count.
		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, vSize);		
		tlp.addRule(RelativeLayout.CENTER_VERTICAL);
		tlp.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
		title.setLayoutParams(tlp);		
		title.setId(TITLE_ID);
		title.setTextColor(getTextColorDrawables(cp, flavor));
		addView(title);
	}
	
	/**
	 * Used to set the tree item title
	 * @param tText
	 * @param indent
	 */
	public void setItemTitle(String tText, int indent){
		title.setText(tText);
		int childCountWidth =0;
		
		// A GONE count takes no space, so leaf rows keep only the 5dp gap.
		if(childCount.getVisibility()==View.VISIBLE){
			childCountWidth = (int) childCount.getPaint().measureText(childCount.getText().toString());
		}
		
		LayoutParams lps = (LayoutParams) title.getLayoutParams();
		// The right margin is the measured width of text such as "(12)" plus 5dp, so a long title
		// is cut off with an ellipsis before it reaches the count.
		lps.setMargins((int)(indent*density), 0, childCountWidth+ (int)(5*density), 0);
		
		title.setLayoutParams(lps);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		this.invalidate();
	}
	
	/**
	 * Used to set the tree item child count text
	 * @param count
	 */
	public void setItemChildCount(String count){
		childCount.setText(count);
	}
	
	/**
	 * Used to set the tree item to Leaf mode
	 */
	public void setToLeaf(){
		// Leaf rows hide the count; callers must call this or setToNode before setItemTitle.
		childCount.setVisibility(GONE);
	}
	
	/**
	 * Used to set the tree item to Node mode
	 */
	public void setToNode(){
		childCount.setVisibility(VISIBLE);
	}
	
	/**
	 * Used to provide the MAFTreeNode Icon bitmap
	 * @param bmp
	 */
	public void setItemIcon(Bitmap bmp){
		if(bmp!=null ){
			if(density!=1){
				// Each call makes a new scaled copy; a 32-pixel icon at density 1.5 becomes 48
				// pixels.
				Bitmap newBmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth()*density), (int)(bmp.getHeight()*density), false);
				icon.setImageBitmap(newBmp);
			}else{
				icon.setImageBitmap(bmp);
			} 
			icon.setVisibility(View.VISIBLE);
		}else{
			// A missing image hides the icon view, so the title moves left to the checkbox or the
			// row edge.
			icon.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Used to return the tree view position
	 * @return int
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Used to set the tree view position
	 * @param position
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Registers the item selection listener
	 * @param listener
	 */
	public void registerSelectionListener(MAFTreeItemSelectionListener listener){
		this.selListener = listener;
	}
	
	/**
	 * Used to check if the CheckBox is checked
	 * @return
	 */
	public boolean isCheckedIn(){
		return chBox.isChecked();
	}

	/**
	 * Sets if the checkbox is checked or not
	 * @param isChecked
	 */
	public void setChecked(boolean isChecked) {
		chBox.setChecked(isChecked);
	}
	
	private Drawable getBackgroundDrawableStates(MAFColorPalette cp, String flavor){
		
		StateListDrawable sldr = new StateListDrawable();
		
		// The pressed state is added first because a StateListDrawable uses the first entry that
		// matches. The empty state set matches every state, so it must come last.
		sldr.addState(new int[]{android.R.attr.state_pressed}, 
				new ColorDrawable(cp.getListView_Color_Pressed(flavor)));
		sldr.addState(new int[]{}, 
				new ColorDrawable(cp.getBackground_Color(flavor)));		
		return sldr;		
	}
	
	private ColorStateList getTextColorDrawables(MAFColorPalette cp, String flavor){
		int [] pressed = {android.R.attr.state_pressed};
		int [] defColor = {};
		// Same order rule as the background: the pressed color comes first, with the default as
		// the catch-all.
		int [][] stateArray = {pressed,defColor};
		int [] colorArray = {cp.getListView_TextColor_Pressed(flavor), cp.getListView_TextColor_Default(flavor)};
		return new ColorStateList(stateArray, colorArray);		
	}
}
