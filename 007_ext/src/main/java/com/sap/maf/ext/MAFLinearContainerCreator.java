/*
 * Builds the Android view for a linear container configuration. It starts from a LinearLayout,
 * reusing the one passed in if there is one. It applies the layout settings and padding from the
 * configuration, fills the layout with views for its child configurations, optionally tints it
 * with a flavor's background color, and wraps it in a ScrollView when the resolved scrollable
 * value is "true". Child entries named "TileRef" embed the view of a child tile of the current
 * tile. Every other child is built through the supplied element factory with the space left after
 * padding. One shared instance is reachable through instance(), and each create call is logged on
 * entry and on exit.
 */
package com.sap.maf.ext;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sap.maf.ext.api.MAFTileController;
import com.sap.maf.uicontrols.MAFColorPalette;

import java.util.List;

/**
 * The MAFLinearContainerCreator is responsible for creating LinearContainer type UIElements at runtime.
 */
class MAFLinearContainerCreator extends MAFUIElementCreator
{
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFLinearContainerCreator";
    /**
     * Created eagerly and shared by all callers; the class keeps no per-call state in fields, so
     * one instance serves every create call.
     */
    private static MAFLinearContainerCreator instance = new MAFLinearContainerCreator();

    public static MAFLinearContainerCreator instance()
    {
        return instance;
    }

    @Override
    public String[] getUIElementNames()
    {
        // The registered name is the lowercased form, "linearcontainer".
        return new String[]
        { "LinearContainer".toLowerCase() };
    }

    @Override
    public View create(View view, String flavor, MAFUIElementConfiguration uiConfiguration, MAFTileController tileController, ViewGroup parentView, int availableWidth, int availableHeight,
            MAFDefaultTile tile, MAFDynamicValueResolver dynamicValueResolver, MAFUIElementFactory mafUIElementFactory)
    {
        MAFExtensibilityLogger mafExtLogger = MAFExtensibilityLogger.getInstance();
        // The returned id pairs this entry with the logExiting call in the finally block, so exit
        // is logged on every return path and also when an exception escapes.
        long lId = mafExtLogger.logEntering(_MAF_LOGGER_TAG, "create", "view", "uiConfiguration", "tileController", "parentView", "availableWidth",
                "availableHeight", "tile", "dynamicValueResolver", "mafUIElementFactory");
        try
        {
            Context context = tile.getActivityState().getActivity();
            // A configuration of any other type yields an empty LinearLayout with no settings,
            // padding or children, instead of failing on the cast below.
            if (!(uiConfiguration instanceof MAFLinearContainerConfiguration))
            {
                return new LinearLayout(context);
            }
            // A view passed in is reused and cast, so callers that pass a view must pass a
            // LinearLayout or get a ClassCastException.
            LinearLayout linearLayout = view != null ? (LinearLayout) view : new LinearLayout(context);

            MAFLinearContainerConfiguration uiElementConfiguration = (MAFLinearContainerConfiguration) uiConfiguration;

            // Only the exact resolved string "true" turns scrolling on; "TRUE", null or any other
            // value leaves it off.
            boolean scrollable = "true".equals(MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver,
                    uiElementConfiguration.getScrollable(), tile));
            UISettings uiSettings = null;
            // The -1, -1 variant is chosen only when the parent exists but is itself unattached,
            // the container is not scrollable and the parent is not a ScrollView; every other
            // case, including a null parent, takes the else branch.
            if (parentView != null && parentView.getParent() == null && !scrollable && !(parentView instanceof ScrollView))
            {
                uiSettings = new UISettings(linearLayout, parentView, -1, -1, availableWidth, availableHeight, tile, uiElementConfiguration);
            }
            else
                uiSettings = new UISettings(linearLayout, parentView, availableWidth, availableHeight, tile, uiElementConfiguration);
            uiSettings.setParameters(dynamicValueResolver);

            // The density is passed to the padding getters together with the available size and
            // the layout's current padding; the four results are subtracted from the space handed
            // to every child below.
            float density = context.getResources().getDisplayMetrics().density;
            int leftPadding = uiElementConfiguration.getLeftPadding(availableWidth, linearLayout.getPaddingLeft(), density);
            int rightPadding = uiElementConfiguration.getRightPadding(availableWidth, linearLayout.getPaddingRight(), density);

            int topPadding = uiElementConfiguration.getTopPadding(availableHeight, linearLayout.getPaddingTop(), density);
            int bottomPadding = uiElementConfiguration.getBottomPadding(availableHeight, linearLayout.getPaddingBottom(), density);
            // Only "vertical", in any case, changes the orientation; any other value leaves the
            // layout as it is, which for a newly created LinearLayout means horizontal.
            if ("vertical".equalsIgnoreCase(uiElementConfiguration.getLayout()))
                linearLayout.setOrientation(LinearLayout.VERTICAL);

            List<MAFUIElementConfiguration> childElementConfigs = uiElementConfiguration.getUIElements();
            for (MAFUIElementConfiguration childElementConfig : childElementConfigs)
            {
                // Matched exactly and case-sensitively; the cast below assumes every config named
                // "TileRef" is a MAFTileRefConfiguration.
                if ("TileRef".equals(childElementConfig.getName()))
                {
                    MAFTileRefConfiguration tileRefConfig = (MAFTileRefConfiguration) childElementConfig;
                    // Visibility comes from the container's own parameter map, not from the tile
                    // reference, so a container that resolves to GONE drops all its tile
                    // references while its other children are still created.
                    String vis = uiElementConfiguration.getParameterMap().get("visible");
                    int visible = evaluateVisibility(dynamicValueResolver, vis, tile);
                    if (visible != View.GONE)
                        if (MAFDeviceDataResolver.isRotation(tile.getActivityState().getActivity(), tileRefConfig.getOrientation()))
                        {
                            String ref = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, tileRefConfig.getRef(), tile);
                            MAFDefaultTile tileRef = (MAFDefaultTile) tile.getChildTile(ref);
                            // The child tile is asked for the size from the tile reference config
                            // minus this container's padding, e.g. a width of 300 with left and
                            // right padding of 16 each requests 268.
                            View child = tileRef.getView(true, tileRefConfig.getWidth(availableWidth, density, availableWidth) - leftPadding
                                    - rightPadding, tileRefConfig.getHeight(availableHeight, density, availableHeight) - topPadding - bottomPadding);
                            // Reusing the variable is harmless because the container's own
                            // settings were already applied above; these settings target the child
                            // with the linear layout as its parent.
                            uiSettings = new UISettings(child, linearLayout, availableWidth, availableHeight, tile, tileRefConfig);
                            uiSettings.setParameters(dynamicValueResolver);

                            // The child must be detached first because Android's addView rejects a
                            // view that already has a parent. Only the child itself is removed
                            // from the old parent.
                            ViewParent oldParent = child.getParent();
                            if (oldParent != null && oldParent instanceof ViewGroup)
                                ((ViewGroup) oldParent).removeView(child);
                            linearLayout.addView(child);
                        }
                    // Every TileRef entry ends here, whether it was added, hidden or skipped for
                    // rotation, so no TileRef ever reaches the element factory.
                    continue;
                }

                // Example: an available width of 480 with 20 padding on each side gives each child
                // 440; height is reduced the same way by top and bottom padding.
                View childView = mafUIElementFactory.createUIElement(childElementConfig, tileController, linearLayout, availableWidth - leftPadding - rightPadding,
                        availableHeight - topPadding - bottomPadding, tile);
                // A null result from the factory is skipped, so that child simply does not appear.
                if (childView != null)
                    linearLayout.addView(childView);
            }

            // The background is set only for a non-empty flavor; otherwise the layout keeps
            // whatever background it had.
            if (flavor != null && !"".equals(flavor))
                linearLayout.setBackgroundDrawable(new ColorDrawable(MAFColorPalette.getInstance().getBackground_Color(flavor)));
            if (!scrollable)
                return linearLayout;
            // When scrolling is on, the ScrollView is returned in place of the layout, and the
            // layout is its only child.
            ScrollView sv = new ScrollView(context);
            sv.addView(linearLayout);
            return sv;
        }
        finally
        {
            mafExtLogger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

}
