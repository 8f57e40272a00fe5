/*
 * Builds a background whose plain rectangle fill colour is chosen from the palette by pressed,
 * focused and enabled state, using a flavor passed to the constructor or else the palette's
 * option-menu flavor.
 */
package com.sap.maf.uicontrols.view;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.sap.maf.uicontrols.MAFColorPalette;

public class MAFOptionMenu extends StateListDrawable {

    /**
     * Default flavor from the palette; a non-null constructor argument replaces it.
     */
    private String FLAVOR = MAFColorPalette.getInstance().getOptionMenu_flavor();

    public MAFOptionMenu() {
        applyStyle();
    }

    public MAFOptionMenu(final String flavor) {
        if (flavor != null) {
            // Must be set before applyStyle, because each state's colour is read only once there.
            FLAVOR = flavor;
        }
        applyStyle();
    }

    private ShapeDrawable generateDrawable(final int color) {
        final ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    private void applyStyle() {

        final MAFColorPalette cp = MAFColorPalette.getInstance();
      
        // The first added state set that matches wins, so pressed-and-enabled beats focused; a
        // pressed disabled view falls to the disabled entries.
        addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, generateDrawable( cp.getOptionMenuColor_pressed_enabled(FLAVOR)  ));
        addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, generateDrawable( cp.getOptionMenuColor_focused_enabled(FLAVOR) ));
        addState(new int[] { -android.R.attr.state_focused, android.R.attr.state_enabled }, generateDrawable( cp.getOptionMenuColor_notfocused_enabled(FLAVOR) ));
        addState(new int[] { android.R.attr.state_focused, -android.R.attr.state_enabled }, generateDrawable( cp.getOptionMenuColor_focused_notenabled(FLAVOR) ));
        addState(new int[] { -android.R.attr.state_focused, -android.R.attr.state_enabled }, generateDrawable(cp.getOptionMenuColor_notfocused_notenabled(FLAVOR)) );

    }

}
