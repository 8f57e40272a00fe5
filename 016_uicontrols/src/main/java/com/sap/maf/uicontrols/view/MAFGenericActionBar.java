package com.sap.maf.uicontrols.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.uicontrols.utils.ResourceIdResolver;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Main MAF ActionBar container, which shows up on top of an Android activity. It has these main parts:
 * <br> 
 * <li> Application icon: this bitmap is displayed on the left of the ActionBar. If this is not the root activity
 * (or a parent activity is given), a Back arrow is shown in front of it.
 * <li> Application/description title/label: text which is displayed closely to the icon presented above.
 * <li> Collection of MAFActionBarItemViews - various action buttons of the ActionBar, which follow each with relevant vertical separator.
 * If available width is not sufficient to display the whole collection in long format, the short format is tried and a warning is logged.
 * <br>
 * <br>
 * --------------------------------------- <b>Components and Their IDs</b> ----------------------------------------------------- <br>
 * {@link #BACK_ICON_ID}: The back arrow image {@link #backArrow}. It points to left side and it is present only in case we present not-root activity. <br>
 * {@link #APP_ICON_ID}: Application icon {@link #appIcon}, next in sequence.<br>
 * {@link #APP_IBAR_ID}: RelativeLayout holding {@link #backArrow} and {@link #appIcon}, enabling an OnClickListener on the whole icon area of the header.
 * <br>
 * {@link #APP_NAME_ID}: Application/Action label {@link #actName}<br>
 * 
 * <br> Note: If you would like to detect a click on items added to action bar, you can do it by adding
 * OnClickListener directly to each item view. 
 */
public class MAFGenericActionBar extends RelativeLayout{

	private Bitmap customBitmap		= null;
	private String actionLabel		= null; 
	private Class<?> parentActivity	= null;
		
	private final Context context;
	private TextView actName;
	private ImageView backArrow;
	private ImageView appIcon;
	/**
	 * Holds the back arrow and the icon, so a single click listener covers the whole icon area.
	 */
	RelativeLayout appIconBar;
	
	// Minimal Set of IDs an unique indexes on the views we handle
	private static final int BACK_ICON_ID	= 0x01;
	private static final int APP_ICON_ID	= 0x02;
	private static final int APP_IBAR_ID	= 0x03;
	private static final int APP_NAME_ID	= 0x04;
	private static final String LOG_TAG = "MAFGenericActionBar";

	
	private String actionBarFlavor;
	private boolean isDefault = true;	// false for Contextual application
	private int availableWidth;
	private int headerWidth;

	// Common space paddings and sizes of various containers forHeader & ActionBIt
	private final static int PADDING		= 4;		/* 4dp  */
	private static int padding				= PADDING;
	private final static int SHADOW_WIDTH	= 3;		/* 3dp */
	private static int shadow_width			= SHADOW_WIDTH; 
	private final static int SEP_WIDTH		= 2;		/* 2dp */
	private static int sep_width			= SEP_WIDTH; 
	private final static int SEP_PADDING  	= 10;		/* 10dp */
	private static int sep_padding 			= SEP_PADDING;
	private final static int FRONT_PADDING 	= 16;		/* 16dp */
	private static int front_padding 		= FRONT_PADDING;
	private final static int IMAGE_SIZE		= 32;		/* 32dp */
	private static int image_size			= IMAGE_SIZE;
	private final static int BAR_SIZE		= 48;		/* 48dp */
	private static int bar_size 			= BAR_SIZE;

	private boolean isLong = true; 		// short or long format
	private boolean isProportional = false; // proportional or predefined action bar item widths
	private static float pix_density;

	
	Bitmap bmp = null;

	private int last_item_id =-1;

	private List<MAFActionBarItemView> mItemViews = new ArrayList<MAFActionBarItemView>();
	private List<MAFActionBarItem> mItems = new ArrayList<MAFActionBarItem>();
	/**
	 * Contruct the default Action Bar view instance with Graphical shadow belonging to and name of the application.
	 * 
	 * @param context The Context the view is running in, through which it can
	 *        access the current theme, resources, etc.
	 * @param flavor Optional parameter specifying flavor of ActionBar
	 * @param bmp Optional parameter specifying ActionBar custom Icon. Default is null and when not specified then app icon
	 *          is used.
	 * @param label Optional parameter specifying ActionBar custom label. Default is null and when not specified then the activity title
	 *          is used.
	 * @param parent Optional parameter specifying the class of the parent activity. In case this is not specified (Default)
	 * the launch activity of the application is started upon Back button pressed.
	 * @param isDefault true for the Default action bar with icon and label, false for a Contextual one.
	 */	
	protected MAFGenericActionBar (Context context,
			String flavor,
			Bitmap bmp,
			String label,
			Class<?> parent,
			boolean isDefault) 
	{		
		super(context);
		
		this.actionBarFlavor	= flavor;
		this.customBitmap		= bmp;
		this.actionLabel		= label;
		this.parentActivity		= parent;
		this.context 			= context;		
		this.isDefault 			= isDefault;
		this.init(flavor);
	}
	
	/**
	 * <b>INFLATING XML LAYOUT</b><br>
	 * After initial construction of the layout is done, the proprietary flavor attribute defining the ActionBar look and feel is parsed.
	 * The init method is invoked to correctly capture bitmaps and strings for default variant.
	 */	
	protected MAFGenericActionBar (Context context,
	        AttributeSet attr,
	        boolean isDefault)
	{
	    super(context,attr);
	    this.context = context;
	    this.isDefault = isDefault;
	    /* Parsing the attribute flavor - set if available by designer and its proprietary atttributes in XML*/
	    String attrs_flavor = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
        // The flavor comes from the MAF XML namespace. A missing attribute falls back to
        // "Default".
        if (attrs_flavor == null ) attrs_flavor="Default";
		init(attrs_flavor);
	}
	
	/**
	 * Used specifically for contextual actionbar instance, hence ICON is not shown and passed flavor is applied as usual.
	 */
	protected MAFGenericActionBar (Context context, String flavor, boolean isDefault) {
		super(context);
		this.context 			= context;
		this.isDefault 			= isDefault;
		this.init(flavor);
	}
	
    private void init(String flavor){
    	setFocusable(false);
    	setNextFocusRightId(APP_NAME_ID);
    	setNextFocusLeftId(-1);
        // init rebuilds the header from scratch, so earlier children are dropped first.
        removeAllViews();
 
        // The density is static, so it is read once and shared by every instance.
        if (pix_density == 0){
        	pix_density = context.getResources().getDisplayMetrics().density;
        }

        // Sizes are always recomputed from the dp constants, not from the current values, so
        // repeated init calls never scale them twice. At density 1 the dp values already equal
        // pixels.
        if(pix_density !=1){
        	padding 	= (int) (PADDING* pix_density);
        	shadow_width= (int) (SHADOW_WIDTH * pix_density);
        	sep_padding = (int) (SEP_PADDING * pix_density);
        	front_padding = (int) (FRONT_PADDING * pix_density);
        	sep_width 	= (int) (SEP_WIDTH * pix_density);
        	image_size 	= (int) (IMAGE_SIZE * pix_density);
        	bar_size 	= (int) (BAR_SIZE * pix_density);
        }
        
        // From here on, every width added to headerWidth is subtracted from availableWidth, so the
        // two always sum to the screen width during init.
        headerWidth = 0;
        availableWidth = getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams rlp;
        actionBarFlavor = "Default";	// fall back to Default when no flavor is given
        // A null or empty flavor keeps "Default".
        if ( flavor != null ) if (flavor.length()> 0) actionBarFlavor = flavor;
        
                
        LinearLayout.LayoutParams actLp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                bar_size +  padding+ 2*shadow_width );
        setLayoutParams(actLp);
        
        MAFColorPalette cp = MAFColorPalette.getInstance();
        
        this.setBackgroundColor(cp.getActionBar_BackgroundColor(actionBarFlavor));
        
        if (isDefault){

            rlp = new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            										android.view.ViewGroup.LayoutParams.WRAP_CONTENT );
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            appIconBar = new RelativeLayout(context);
            appIconBar.setId(APP_IBAR_ID);
            appIconBar.setLayoutParams(rlp);
            appIconBar.setBackgroundDrawable(getBackgroundDrawableStates(actionBarFlavor));
            appIconBar.setFocusable(true);         
            
            /* Check if this application is launched by other app activity and supply back button */
            RelativeLayout.LayoutParams lp;
            lp = new RelativeLayout.LayoutParams( image_size, image_size);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            if (context instanceof Activity){
	            // A back arrow appears only for an Activity that is not the task root, or when a
	            // parent class was given. Otherwise the icon is placed flush left after
	            // front_padding.
	            if( ((Activity)(context)).isTaskRoot() && parentActivity == null){
	            	// icon align left
	            	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        	appIconBar.setClickable(false);        
		    	    lp.setMargins(front_padding, 0, 0, 0);
		    	    
		    	    headerWidth += front_padding;
		    	    availableWidth -= front_padding;
	            }else {
	            	rlp = new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT );
	            	rlp.addRule(RelativeLayout.CENTER_VERTICAL);
	            	rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		            backArrow = new ImageView(context);
		    	    backArrow.setBackgroundColor(Color.TRANSPARENT);
		    	    backArrow.setImageResource(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.drawable, "back"));
		    	    backArrow.setLayoutParams(rlp);
		    	    backArrow.setId(BACK_ICON_ID);
		    	    backArrow.setClickable(false);
		    	    backArrow.setPadding(0, 0, 0, 0);
		    	    
		    	    appIconBar.addView(backArrow);
		    	    appIconBar.setContentDescription(context.getString(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "back_button")));
		    	    
		    	    lp.addRule(RelativeLayout.RIGHT_OF, BACK_ICON_ID);	// align icon right of back arrow
		    	    
		    	    // update header width from the images available
		    	    int aw = backArrow.getDrawable().getIntrinsicWidth();
		    	    headerWidth += aw;
		    	    availableWidth  -= aw;
		    	    
		           	appIconBar.setClickable(true);
		        	appIconBar.setOnClickListener(new OnClickListener()
	    	        {
	    	            public void onClick(View v)
	    	            {
	    	            	Intent bi = null;
	    	            	if ( parentActivity != null ){
	    	                	bi = new Intent(context,parentActivity);
	    	            	}else{
	    	            		PackageManager pMan = context.getPackageManager();
	    	            		bi = pMan.getLaunchIntentForPackage(context.getPackageName());
	    	            		bi.setPackage(context.getPackageName());
	    	            	}
	    			      	// CLEAR_TOP with SINGLE_TOP returns to an existing instance of the
	    			      	// target, finishing the activities above it, instead of stacking a new
	    			      	// one.
	    			      	bi.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	                context.startActivity(bi);
	    	            }
	    	        });
		            
		            lp.setMargins(0, 0, 0, 0);
	            }
            }else{
            	// icon align left
            	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        	appIconBar.setClickable(false);        
	    	    lp.setMargins(front_padding, 0, 0, 0);
	    	    
	    	    headerWidth += front_padding;
	    	    availableWidth -= front_padding;
            }
    	    
    	    appIcon = new ImageView(context);
    	    appIcon.setLayoutParams(lp);
    	    appIcon.setScaleType(ImageView.ScaleType.CENTER);

    	    if (customBitmap!=null){
    	    	// in case custom icon was set, then we use it
    	    	bmp = customBitmap;
    	    }else{
	    	    Bitmap bmp_def = null;
	    	    int iId = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.drawable, "icon");
	    	    if( iId > 0 ){
	    	    	bmp_def = BitmapFactory.decodeResource(getResources(), iId);
	    	    }else{
	    	    	// take icon from launcher : ic_launcher
	    	    	iId = ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.drawable, "ic_launcher");
		    	    bmp_def = BitmapFactory.decodeResource(getResources(), iId);
	    	    }
	   	    	// scale the default icon to the icon size
	   	    	if ( bmp_def != null) bmp = Bitmap.createScaledBitmap(bmp_def, image_size, image_size, false);
    	    }
	   	    appIcon.setImageBitmap(bmp);
    	    appIcon.setId(APP_ICON_ID);
    	    appIcon.setClickable(false);
    	    
    	    
    	    // This is the width of the bitmap set just above: image_size when the default icon was
    	    // scaled.
    	    int iw = appIcon.getDrawable().getIntrinsicWidth();
    	    headerWidth += iw;
    	    availableWidth -= iw;
    	    
    	    appIconBar.addView(appIcon);
    	    addView(appIconBar);
    	    
    	    
	        actName = new TextView(context);
	        actName.setBackgroundColor(Color.TRANSPARENT);	        
	        actName.setClickable(false);
	        actName.setTypeface(cp.getActionBar_FontType(actionBarFlavor));
	        actName.setTextSize(cp.getActionBar_FontSize(actionBarFlavor));
	        actName.setTextColor(cp.getActionBar_TextColor(actionBarFlavor));

	        actName.setFocusable(true);

	        
	        if(actionLabel != null){
	        	actName.setText(actionLabel);
	    		// Only set when the back arrow branch has not already described the icon bar as a
	    		// back button.
	    		if (appIconBar.getContentDescription() == null) appIconBar.setContentDescription(actionLabel +" icon");
	        	
	        }else{
	        	CharSequence title = (context instanceof Activity) ? ((Activity)(context)).getTitle() : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	        	actName.setText(title);
	    		if (appIconBar.getContentDescription() == null) appIconBar.setContentDescription(title + " icon");
	        }
	        
	        // The label may not exceed the space left after the icon, front padding and 20 px.
	        // Example at density 2: 1000 px available and a 64 px icon give 1000 - (64 + 32 + 20)
	        // = 884.
	        int maxLength = availableWidth - (iw + front_padding + 20);
	        Paint textPaint = actName.getPaint();
	        // The wanted width is the measured text plus both margins. The smaller of this and
	        // maxLength becomes the label width and is charged to the header.
	        int calcLength =(int) textPaint.measureText((String) actName.getText()) + front_padding + padding;
	        
	        int ll = Math.min(maxLength, calcLength);
	        rlp = new RelativeLayout.LayoutParams( ll, ViewGroup.LayoutParams.WRAP_CONTENT);
	        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
	        rlp.setMargins(front_padding, 0, padding, 0);
	        rlp.addRule(RelativeLayout.RIGHT_OF, APP_IBAR_ID); // align right of application icon
	        
	        actName.setLayoutParams(rlp);	
	        actName.setId(APP_NAME_ID);
	        
	        
    	    headerWidth += ll;
    	    availableWidth -= ll;
	        	       
	        addView(actName);
	        
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        MAFColorPalette cp = MAFColorPalette.getInstance();

        // draw bottom or top shadow
        int height = getHeight();
        int width = getWidth();

        Paint paint = new Paint();
        if (isDefault){
            paint.setColor(cp.getActionBar_BackgroundShadowColor_Def(actionBarFlavor));
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(shadow_width);
            // A stroke is centred on its line, so drawing it half a stroke above the bottom keeps
            // the whole shadow inside the view. Example: with shadow_width 6 the line runs at
            // height-3 and fills height-6 to height.
            canvas.drawLine(0, height-shadow_width/2, width, height-shadow_width/2, paint);
        }else{
            paint.setColor(cp.getActionBar_BackgroundShadowColor_Ctx(actionBarFlavor));
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2*shadow_width);
            // A stroke of twice the shadow width centred at y = shadow_width fills the band from 0
            // to 2*shadow_width along the top edge.
            canvas.drawLine(0, shadow_width, width, shadow_width, paint);
        }

        // draw separator lines
        // let's find coordinates of the children and then decide about the locations
        // of the separator lines
        paint.setColor(cp.getActionBar_SeparatorColor(actionBarFlavor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(sep_width);

        int childCount = getChildCount();

        if (isDefault){
            // Index 2 skips the two children init adds first, the icon bar and the label, so the
            // loop starts at the first action item. Each separator goes at the left edge of its
            // item. Stopping before childCount-1 leaves the last child, which is the leftmost
            // item, without one.
            for (int i = APP_ICON_ID ; i < childCount-1; i++) {
                View child = getChildAt(i);
                int[] chLocation = new int[2];
                child.getLocationOnScreen(chLocation);

                canvas.drawLine(chLocation[0], sep_padding, chLocation[0], height - sep_padding, paint);
            }
        }else{
            for (int i = 0; i < childCount; i++) {
                // init adds no icon or label to a Contextual bar, so every child here is expected
                // to be an action item view. Any other child would fail this cast.
                MAFActionBarItemView child = (MAFActionBarItemView)getChildAt(i);
                int[] chLocation = new int[2];
                child.getLocationOnScreen(chLocation);

                if (this.isProportional()) {
                	// no separator in front of the first item
                    if (i != 0)
                        canvas.drawLine(chLocation[0], sep_padding, chLocation[0], height - sep_padding, paint);
                }else{
                    // separator at the end of the item's expected width
                    int expWidth = child.getExpWidth();

                    // Without proportional padding, the separator sits at the right end of the
                    // item's expected width rather than at its left edge.
                    canvas.drawLine(chLocation[0] + expWidth, sep_padding, chLocation[0] + expWidth, height - sep_padding, paint);
                }
            }
        }
    }
    
    /**
     * Add a new ActionBarItem to the context or application ActionBarView.
     * @param item of the ActionBarItem to be added
     * @see #removeAction(MAFActionBarItem)
     * */
    protected void addAction(MAFActionBarItem item) {
    	mItems.add(item);
        // Long format is tried first and short only on failure. If short also fails, the items
        // that fit before space ran out remain on the bar.
        if (!layoutActionViews(true) ) {
            MAFLogger.w(LOG_TAG, "Too many icons for the action bar, short format is used!");
            if( !layoutActionViews(false)  ){
                MAFLogger.e(LOG_TAG, "Too many icons for the action bar!");	
            }
        }
    }
    /**
     * Removes an existing ActionBarItem from the context or application ActionBarView
     * @param item of the ActionBarItem to be removed
     * @see #addAction(MAFActionBarItem)
     * */
    protected void removeAction(MAFActionBarItem item) {
    	mItems.remove(item);
        if (!layoutActionViews(true) ) {
            MAFLogger.e(LOG_TAG, "Too many icons for the action bar, short format is used!");
            if( !layoutActionViews(false)  ){
                MAFLogger.e(LOG_TAG, "Too many icons for the action bar!");
            }
        }    	
    }
    
    private boolean layoutActionViews(boolean longFormat) {
    	boolean isEnoughSpace = true;
    	
    	// pass through all the views 
    	
    	// in general we would like to redraw regardless if they were changed to modify only items needed..but it will be overhead
    	for (MAFActionBarItemView item : mItemViews) {
            // Views from the previous pass are detached before rebuilding, so a retry in the other
            // format never leaves duplicate children.
            ViewGroup parent = (ViewGroup) item.getParent();
            if (parent != null) parent.removeView(item);
        }
    	mItemViews.clear(); // clear and recalculate
    	last_item_id = View.NO_ID;
    	// Items may use the screen width minus whatever the arrow, icon and label took in init.
    	availableWidth = getResources().getDisplayMetrics().widthPixels - headerWidth;
        for (MAFActionBarItem item : mItems) {
        	MAFActionBarItemView iView = new MAFActionBarItemView(context, item, actionBarFlavor, longFormat);
        	iView.setFocusable(true);
        	if (item.hasText()) iView.setContentDescription(item.getText(context));
            // set align parent right if defaul
            // in case of contextual instance align left for the first contextual item (growing to the right)
            // method rules set previously will handle underlying views to end up as desired
            RelativeLayout.LayoutParams irlp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT); 
            irlp.addRule(RelativeLayout.CENTER_VERTICAL);

            if (isDefault){
            	// In the Default bar the first item is pinned to the right edge and every later
            	// item is placed left of the one before it, so mItems order runs right to left on
            	// screen. An id below zero counts as "no previous item", so this chain needs every
            	// item view to carry a non-negative id.
            	if (last_item_id < 0){
            		irlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	}else{
	            	irlp.addRule(RelativeLayout.LEFT_OF, last_item_id);
	            	iView.setNextFocusRightId(last_item_id);
            	}
            }else
            {
                // In the Contextual bar the chain grows the other way, from the left edge towards
                // the right.
                if (last_item_id < 0) {
                	irlp.addRule(RelativeLayout.ALIGN_LEFT);
                } else {
    				irlp.addRule(RelativeLayout.RIGHT_OF, last_item_id);
    				iView.setNextFocusLeftId(last_item_id);
                }            	
            }
            iView.setLayoutParams(irlp);
            
			last_item_id = iView.getId();
			availableWidth -= iView.getExpWidth(); 	
			// The item that overflows is neither kept in mItemViews nor added, while the items
			// placed before it stay attached. A retry removes them again at the top of this
			// method.
			if (availableWidth < 0 ){
				isEnoughSpace = false;
				break; // leave the cycle and retry different format if possible
			}
			mItemViews.add(iView);	
			addView(iView);
        }
        
		int visibles = mItemViews.size();
		// set the right focus link for the last visible item
		if (visibles > 0 ){
            // The focus chain ends at the label, so moving left from the last visible item reaches
            // the title.
            mItemViews.get(visibles-1).setNextFocusLeftId(APP_NAME_ID); // termainate the sequence of focus 
        }
        
        // Padding is spread only when every item fit, because availableWidth is negative after an
        // overflow.
        if (isEnoughSpace && isProportional()){
			// the rules were set up by the method itself
	        distributeActionsProportionally();
        }
        
        return isEnoughSpace;
    }
    /**
    * Returns the flag indicating if this Action bar is Default (Framework instance) or Contextual  (Application Instance) 
    * @return true if this is a Framework Action Bar, hosting Application Name and Back button
    * @see #setDefault(boolean)
    * */
    protected boolean isDefault() {
        return isDefault;
    }

    /**
     * Setting the flag indicating if this Action bar is Framework instance hosting Application Name and Back button or on contral Application instance
     * @param isDefault flag if this is a DEfault application
     * @see #isDefault()
     * */
    protected void setDefault(boolean isDefault) {
    	this.isDefault = isDefault;
    }
    private Drawable getBackgroundDrawableStates(String flavor){
        StateListDrawable stateList = new StateListDrawable();
        MAFColorPalette cp = MAFColorPalette.getInstance();
        // A StateListDrawable uses the first entry that matches, and the empty state set matches
        // every state. So the pressed entry must be added before it.
        stateList.addState(new int[] {android.R.attr.state_pressed},new ColorDrawable(cp.getActionBar_BackgroundColor_Pressed(flavor)));
        stateList.addState(new int[] { }, new ColorDrawable(Color.TRANSPARENT));
        return stateList;
    }
    /**
	 * Removes all the ActionBarItems and resets the layout state
	 * */
    protected void cleanActionBar(){
        for (MAFActionBarItemView item : mItemViews) {
            ViewGroup parent = (ViewGroup) item.getParent();
            if (parent != null)
            	parent.removeView(item);
        }
        mItems.clear(); 
        mItemViews.clear(); 
        
        // layoutActionViews resets last_item_id and recomputes availableWidth itself before
        // placing any item.
        if( this.isDefault() ){
        	last_item_id = APP_NAME_ID;
        }else{
        	last_item_id = View.NO_ID ;
        }
        availableWidth = getResources().getDisplayMetrics().widthPixels;
        this.setLong(true);
    }
    /**
	 * Returns true if the long format is currently used
	 * @return true for Icon+Label format, false for just Icon
	 * 
	 * @see #setLong(boolean)
     * @see #setProportional(boolean)
	 * 
	 * */
    protected boolean isLong() {
        return isLong;
    }

    /**
     * Sets the Icon + Label or just Icon format flag for ActionBarItems
     * 
     * @param longFormat true for Icon + Label format, false for just Icon
     * @see #isLong() 
     * @see #setProportional(boolean)
     * */
    protected void setLong(boolean longFormat) {
    	// Only the flag is stored here; nothing is laid out again.
    	if ( longFormat != this.isLong()){
	    this.isLong = longFormat;
	    }
    }

    protected void distributeActionsProportionally() {
        int count = mItemViews.size();
        if (availableWidth > 0 && count > 0) {
            // Half of each item's share of the leftover width goes on either side. Example: 300 px
            // left and 3 items give 50 px left and right of each, 300 px in total. The remainder
            // of the integer division stays unused.
            int padding = availableWidth / (2 * count);

            for (MAFActionBarItemView item : mItemViews) {
                item.setPadding(padding, 0, padding, 0);
            }
        }
    }

    protected boolean isProportional() {
        return isProportional;
    }

    protected void setProportional(boolean isProportional) {
        this.isProportional = isProportional;
    }
    
	/**
	 * Returns ActionBar label TextView
	 * @return pointer to TextView
	 * @see #setActName(TextView)
	 * */
	protected TextView getActName() {
		return actName;
	}
	/**
	 * Sets ActionBar label as TextView.
	 * @param actName TextView displaying label of the ActionBar item
	 * @see #getActName()
	 * */
	protected void setActName(TextView actName) {
		this.actName = actName;
	}
	/**
	 * Returns Bitmap image of the application icon
	 * @return Bitmap of the application icon
	 * 
	 * */
	protected Bitmap getBMP(){
		return bmp;	
	}
	/**
	 * Setting the Bitmap image of the application icon, scaled to the icon size
	 * @param bitmap custom application icon
	 * 
	 * */	
	protected void setCustomBMP(Bitmap bitmap) {
		int size_dp = (int)(IMAGE_SIZE * pix_density); //  height in pixels
		int height = bitmap.getHeight(); // get current image size
		// Only the height is compared. A bitmap already at the target height is kept as is even if
		// its width differs; any other is scaled to a square. Example: at density 1.5 the target
		// is 48 px.
		if (height!=size_dp){
			this.customBitmap = Bitmap.createScaledBitmap(bitmap, size_dp, size_dp, false);
		}else{
			this.customBitmap = bitmap;
		}
		appIcon.setImageBitmap(this.customBitmap);
	}	
	
	protected Class<?> getParentActivity() {
		return parentActivity;
	}

	protected void setParentActivity(Class<?> parentActivity) {
		this.parentActivity = parentActivity;
	}
	/**
	    * Returns the Action name or name of the module 
	    * @return String containing application, module of a single action name 
	    * @see #setaLabel(String)
	    * */
	protected String getaLabel() {
		return actionLabel;
	}
	/**
	 * Sets the string describing the action (Default), or name of the current running module (Contextual)
	 * @param aLabel description of the action 
	 * @see #getaLabel()
	 * */
	protected void setaLabel(String aLabel) {
		this.actionLabel = aLabel;
		actName.setText(aLabel);	// update the displayed label
		// the label takes the width its text needs, as in init, within the space after the icon
		ViewGroup.LayoutParams lp = actName.getLayoutParams();
		int iw = appIcon.getDrawable().getIntrinsicWidth();
		int ll = Math.min(getResources().getDisplayMetrics().widthPixels - (headerWidth - lp.width) - (iw + front_padding + 20),
				(int) actName.getPaint().measureText(actName.getText().toString()) + front_padding + padding);
		headerWidth += ll - lp.width;
		lp.width = ll;
		actName.setLayoutParams(lp);
	}
	/**
	 * Sets this ActionBar for navigation, by displaying the arrow shape as back button. 
	 * 
	 * @param allow boolean to enable this navigation element
	 */
	protected void allowNavigation(boolean allow) {
		if (backArrow != null){
			if ( allow){			
				// The visibility checks keep repeated calls with the same flag from adjusting the
				// widths twice. Showing the arrow subtracts front_padding from headerWidth, and
				// hiding it adds front_padding.
				if ( backArrow.getVisibility() != View.VISIBLE) {
					headerWidth += (-front_padding);
					availableWidth -= (-front_padding);
				}
				backArrow.setVisibility(View.VISIBLE);
				appIconBar.setClickable(true);
			    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( image_size, image_size);
			    lp.addRule(RelativeLayout.CENTER_VERTICAL);
			    lp.setMargins(front_padding, 0, 0, 0);      

	    	    appIcon.setLayoutParams(lp);  		    
	    	    appIconBar.setContentDescription(context.getString(ResourceIdResolver.getResourceId(context, ResourceIdResolver.ResourceGroupEnum.string, "back_button")));
			}else{
				if ( backArrow.getVisibility() != View.GONE){
					headerWidth += front_padding;
					availableWidth -= front_padding;
				}
				backArrow.setVisibility(View.GONE);
				appIconBar.setClickable(false); 
			    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( image_size, image_size);
			    lp.addRule(RelativeLayout.CENTER_VERTICAL);
			    lp.setMargins(front_padding, 0, 0, 0);      			    
	    	    appIcon.setLayoutParams(lp);
	    	    if(actionLabel != null){
	        		appIconBar.setContentDescription(actionLabel +" icon");
	                }
	                else{
	        		appIconBar.setContentDescription(((Activity)context).getTitle() + " icon");	                	
	                }
			}
		}
	}
	protected void addNavigationAction(OnClickListener action){
		appIconBar.setOnClickListener(action);
	}
	boolean hasBackArrow(){
		return backArrow != null;	
	}
	
	void setLabelContentDescription(CharSequence description) {
		actName.setContentDescription(description);
	}
}
