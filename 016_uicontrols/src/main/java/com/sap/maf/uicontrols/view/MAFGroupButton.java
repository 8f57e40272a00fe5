/*
 * Lays out a row of MAFGroupButtonItem children and paints one shared rounded, shadowed plate
 * behind them, with a vertical separator line at each boundary between neighbouring children.
 * setButtons adds the items as children. Each item paints its own per-state background and text
 * colours, taken from the MAFColorPalette singleton for the group's flavor. Items are inner
 * instances, so they read the enclosing group's flavor and density-based scale; set the flavor
 * before creating items, because they resolve their colours only once, in their constructor.
 */
package com.sap.maf.uicontrols.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.sap.maf.uicontrols.MAFColorPalette;
import com.sap.maf.utilities.logger.MAFLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * It handles container for the group buttons.  
 */
public class MAFGroupButton extends LinearLayout
{

	private final MAFColorPalette cp = MAFColorPalette.getInstance();	
	private List<MAFGroupButtonItem> mButtonList;
	
	/**
	 * Used by scale(); it is read during construction, after the superclass constructor has given
	 * the view its resources.
	 */
	private final float density = getResources().getDisplayMetrics().density;

	private String flavor="Default";

	public MAFGroupButton(Context context) {
		this(context, "Default");
	}

	public MAFGroupButton(Context context, String flavor)
	{
		super(context);
		this.flavor = flavor;

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setBackgroundDrawable(getCustomBackground());
	}
	
	/**
	 * Inflation path: the flavor comes from the namespaced "flavor" XML attribute, and "Default"
	 * stays in place when the attribute is absent.
	 */
	public MAFGroupButton(Context context, AttributeSet attr)
	{
		super(context, attr);

		String fv = attr.getAttributeValue("http://schemas.sap.com/maf/2011/ux", "flavor");
		if (null != fv) {
			this.flavor = fv;
		}

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setBackgroundDrawable(getCustomBackground());
	}
	
	/**
	 * Converts dp to whole pixels, rounding to nearest; e.g. at density 1.5, scale(2) = (int)(3.0
	 * + 0.5) = 3.
	 */
	private int scale(float value) {
		return (int) (value * density + 0.5f);
	}
		
	@Override
	public void draw(Canvas canvas)
	{
		// The plate spans from the first child's left edge to the last child's right edge, and
		// every child but the first gets a separator at its left edge.
		int numOfChild = getChildCount();
		Paint paint = new Paint();
		int left = -1;
		int right = 0;
		ArrayList<Integer> separatorList = new ArrayList<Integer>();
		for(int i=0; i<numOfChild; i++){
			View childView = getChildAt(i);
			if(left == -1) {
				left = childView.getLeft();
			}
			right = childView.getRight();
			
			if(i != 0){
				Integer coordinates = new Integer(childView.getLeft());
				separatorList.add(coordinates);
			}
			
		}
		
		// Insets here are raw pixels, not scaled by density; the three shadow rectangles below
		// share the same left and top but extend further right and down, so they peek out below
		// and to the right of the fill.
		RectF background = new RectF(left+12, 11, right-12, getHeight()-11);
		
		final float radiusShadowPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		final float radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

		RectF shadow = new RectF(left+12, 11, right-7, getHeight()-9);
		RectF bShadow = new RectF(left+12, 11, right-7, getHeight()-7);
		RectF tShadow = new RectF(left+12, 11-2, right-7, getHeight()-11);
		
		// Paint order matters: top shadow, bottom shadow and grey shadow go down first, and the
		// fill is drawn last, so the fill covers all but the shadows' offset edges.
		paint.setColor(cp.getButtonColor_notfocused_enabled_tShadow(this.flavor));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRoundRect(tShadow, radiusShadowPx, radiusShadowPx, paint);

		paint.setColor(cp.getButtonColor_notfocused_enabled_bShadow(this.flavor));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRoundRect(bShadow, radiusShadowPx, radiusShadowPx, paint);
		
		paint.setColor(Color.parseColor("#ff999999"));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRoundRect(shadow, radiusShadowPx, radiusShadowPx, paint);

		paint.setColor(cp.getButtonColor_notfocused_enabled_start(this.flavor));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRoundRect(background, radiusPx, radiusPx, paint);
		
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(cp.getGroupButton_separator_color(this.flavor));
		paint.setStrokeWidth(scale(2));
		
		// Separators are vertically centred and shortened; e.g. height 100 px at density 2:
		// scale(22) = 44, separatorHeight = 28, and the line runs from y = 35 to y = 65.
		int separatorHeight = (getHeight()-scale(22))/2; 
		for(Integer coordinate : separatorList){
			canvas.drawLine(coordinate.intValue(), separatorHeight + (separatorHeight/4),
					coordinate.intValue(), getHeight()-separatorHeight - (separatorHeight/4), paint);
		}

		// Drawn last so the children paint on top of the plate and separators.
		super.draw(canvas);
	}
	
	/**
	 *  sets the buttons which need to be added to the button group
	 */
	public void setButtons(List<MAFGroupButtonItem> buttonList)
	{
		// Adds the new items after any existing children; earlier calls are not removed here.
		mButtonList = buttonList;
		setBackgroundDrawable(getCustomBackground());
		addButtons();
	}
	
	/**
	 * Builds a transparent, padded background for the group.
	 */
	private Drawable getCustomBackground() {
		// LayerDrawable reports the sum of its layers' paddings, so the group gets 4 px padding on
		// each side while drawing nothing itself.
		ShapeDrawable transparentBG = new ShapeDrawable(new RectShape());
		transparentBG.getPaint().setColor(Color.TRANSPARENT);
		transparentBG.setPadding(4, 4, 4, 4);

		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.TRANSPARENT, Color.TRANSPARENT});

		return new LayerDrawable(new Drawable[] { transparentBG, gd });
	}

	private void addButtons()
	{
		for(MAFGroupButtonItem sgbi : mButtonList){
			addView(sgbi);
		}
	}
	
	/**
	 * This class defines individual button item of group button
	 */
	public class MAFGroupButtonItem extends MAFButton
	{	

		private static final String LOG_TAG = "MAFGroupButtonItem";
			
		/**
		 * Raw pixel values: the outer value is how far each item's fill is inset from its edges,
		 * and the inner value is the fill's corner radius and the focused border width.
		 */
		private final int mBorder_width_outer = 7;
		private final int mBorder_width_inner = 3;
				
		public MAFGroupButtonItem(Context context)
		{
			// Backgrounds are set first, and padding afterwards, because setting a background
			// replaces the view's padding with the drawable's own 7 px padding.
			super(context, 0);
			try {
				setBackgroundDrawableStates();
				setTextColorStates();

			} catch (Exception e) {
				MAFLogger.e(LOG_TAG, "MAFGroupButtonItem() thrown exception = "+ e.getMessage(), e);
			}

			int paddingY = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics())).intValue();
			int paddingX = new Float(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics())).intValue();
			super.setPadding(paddingX, paddingY, paddingX, paddingY);
		}

		/**
		 * LayerDrawable insets each layer by the summed padding of the layers before it, so the
		 * fill always sits mBorder_width_outer px in and the border ring shows scale(borderWidth)
		 * px. E.g. density 1, width 3: borderDiff = 4, the border rect starts 4 px in, and the
		 * fill starts at 4 + 3 = 7 px. A zero colour or width gives only the transparent spacer
		 * plus fill.
		 */
		private LayerDrawable generateDrawable(int color, int borderColor, int borderWidth) {

			GradientDrawable selectionBG = null;

			ShapeDrawable selTransparent = null;
			int borderDiff = 0;
			if (borderColor != 0 && borderWidth != 0) {

				borderDiff = mBorder_width_outer - scale(borderWidth);

				selTransparent = new ShapeDrawable(new RectShape());
				selTransparent.getPaint().setColor(Color.TRANSPARENT);
				selTransparent.setPadding(borderDiff, borderDiff, borderDiff, borderDiff);

				selectionBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {borderColor, borderColor});	
				final float radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
				selectionBG.setCornerRadius(radiusPx);
			}

			ShapeDrawable transparentBG = new ShapeDrawable(new RectShape());
			transparentBG.getPaint().setColor(Color.TRANSPARENT);
			transparentBG.setPadding(mBorder_width_outer - borderDiff, 
					mBorder_width_outer - borderDiff, 
					mBorder_width_outer - borderDiff, 
					mBorder_width_outer - borderDiff);

			GradientDrawable ngd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {color, color});
			ngd.setCornerRadius(mBorder_width_inner);

			LayerDrawable ld = null;
			if (borderColor != 0 && borderWidth != 0){
				ld = new LayerDrawable(new Drawable[] {selTransparent, selectionBG, transparentBG, ngd});
			} else {
				ld = new LayerDrawable(new Drawable[] {transparentBG, ngd});
			}		
			return ld;
		}

		private void setBackgroundDrawableStates()
		{
			StateListDrawable ssld = new StateListDrawable();

			MAFColorPalette cp = MAFColorPalette.getInstance();

			// StateListDrawable uses the first entry that matches, so the window-unfocused entries
			// come first and drop any pressed or focus border while the window lacks focus.
			// Pressed is checked before focused, and the empty set last catches everything else.
			ssld.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, generateDrawable(cp.getButtonColor_notfocused_enabled_start(flavor), 0, 0));
			ssld.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, generateDrawable(cp.getButtonColor_notfocused_notenabled_start(flavor), 0, 0));

			// Pressed uses the full outer width, so at density 1 borderDiff is 0 and the border
			// fills the whole 7 px margin.
			ssld.addState(new int[]{android.R.attr.state_pressed}, generateDrawable(cp.getButtonColor_pressed_start(flavor), cp.getButtonColor_pressed_border(flavor), mBorder_width_outer));

			ssld.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, generateDrawable(cp.getButtonColor_focused_enabled_start(flavor), cp.getButtonColor_focused_enabled_border(flavor), mBorder_width_inner));
			ssld.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_enabled}, generateDrawable(cp.getButtonColor_focused_notenabled_start(flavor), cp.getButtonColor_focused_notenabled_border(flavor), mBorder_width_inner));

			ssld.addState(new int[]{android.R.attr.state_enabled}, generateDrawable(cp.getButtonColor_notfocused_enabled_start(flavor), 0, 0));
			ssld.addState(new int[]{}, generateDrawable(cp.getButtonColor_notfocused_notenabled_start(flavor), 0, 0));

			setBackgroundDrawable(ssld);
		}

		private void setTextColorStates()
		{
			int notEnabledFocused[] = { - android.R.attr.state_enabled, android.R.attr.state_focused };
			int pressed[] = { android.R.attr.state_pressed };
			int notEnabledNotFocused[] = { - android.R.attr.state_enabled, - android.R.attr.state_focused };
			int enabledFocused[] = { android.R.attr.state_enabled, android.R.attr.state_focused };
			int enabledNotFocused[] = { android.R.attr.state_enabled, - android.R.attr.state_focused };
			int defColor[] = { };

			// Each state row pairs by index with colorArray; ColorStateList also takes the first
			// matching row, and the empty last row is the fallback, using the not-focused enabled
			// colour.
			int[][] stateArray = new int[][] { enabledNotFocused, notEnabledNotFocused, pressed,  notEnabledFocused, enabledFocused, defColor};    		
			MAFColorPalette cp = MAFColorPalette.getInstance();
			int[] colorArray = new int[] {cp.getButton_TextColor_notfocused_enabled(flavor), 
					cp.getButton_TextColor_notfocused_notenabled(flavor), 
					cp.getButton_TextColor_pressed(flavor),
					cp.getButton_TextColor_focused_notenabled(flavor), 
					cp.getButton_TextColor_focused_enabled(flavor), 
					cp.getButton_TextColor_notfocused_enabled(flavor)};
			ColorStateList csl = new ColorStateList(stateArray, colorArray);    		

			setTextColor(csl);

		}
	}
}
