package com.sap.maf.ext;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFGenericBOList;

import java.util.List;
import java.util.Vector;

/**
 * Adapter to provide the ChoicesListUIElement with the information about which items should be displayed, and
 * which UI renderer should be used for them.
 *
 */
public class MAFDefaultChoicesAdapter extends BaseAdapter {

    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultChoicesAdapter";

    /**
     * Rows form one flat list. Each visible static item is one row, and each visible feed item
     * adds one row per entry of its bound data list. Every positional method walks the items in
     * this same order to map a position back to an item.
     */
    private MAFChoicesConfiguration uiElementConfiguration;
    private MAFDynamicValueResolver dynamicValueResolver;
    private MAFDefaultTile tile;
    private MAFUIElementFactory mafUIElementFactory;
    private int originalSelection;

    private int availableWidth;
    private int availableHeight;

    // one flag per configured item: true if the item is fed by a data binding
    private Vector<Boolean> dynamicData;

    /**
     * C'tor. Creates the adapter for the items of the given choices configuration.
     * @param uiElementConfiguration the choices configuration holding the items
     * @param availableWidth width available for the item views
     * @param availableHeight height available for the item views
     * @param dynamicValueResolver resolver for the dynamic item values
     * @param tile the tile owning the choices
     * @param mafUIElementFactory factory creating the item views
     */
    MAFDefaultChoicesAdapter(
            MAFChoicesConfiguration uiElementConfiguration,
            int availableWidth, int availableHeight,
            MAFDynamicValueResolver dynamicValueResolver,
            MAFDefaultTile tile,
            MAFUIElementFactory mafUIElementFactory) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultChoicesAdapter.MAFDefaultChoicesAdapter(uiElementConfiguration, availableWidth, availableHeight, dynamicValueResolver, tile, mafUIElementFactory)'"); //$NON-NLS-1$
        try {
            this.uiElementConfiguration = uiElementConfiguration;

            this.availableWidth = availableWidth;
            this.availableHeight = availableHeight;

            this.dynamicValueResolver = dynamicValueResolver;
            this.tile = tile;
            this.mafUIElementFactory = mafUIElementFactory;

            // Built once here and indexed by the item's place in getItems(), invisible items
            // included. Every walk below must therefore advance index for every item, and the
            // items list must keep its order and length after construction.
            this.dynamicData = new Vector<Boolean>();
            List<MAFChoicesItemConfiguration> items = uiElementConfiguration.getItems();
            for (MAFChoicesItemConfiguration item : items) {
                // Only the presence of the "feed" key decides this. Its value is resolved to a
                // binding id on every walk, so the bound list can change between calls.
                this.dynamicData.add(item.getParameterMap().keySet().contains("feed")); //$NON-NLS-1$
            }
        } finally {
           logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount () {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultChoicesAdapter.getCount()'"); //$NON-NLS-1$
        try {
            int result = 0;
            int index = 0;
            List<MAFChoicesItemConfiguration> items = uiElementConfiguration.getItems();
            for (MAFChoicesItemConfiguration item : items) {
                // An item is hidden only when "visible" is "false" in any letter case. A missing
                // key or any other value leaves it visible.
                if ("false".equalsIgnoreCase(item.getParameterMap().get("visible"))) { //$NON-NLS-1$
                    // ignore invisible elements
                    index++;
                    continue;
                }
                if (dynamicData.get(index)) {
                    // dynamic section
                    String bindingId = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, item.getParameterMap().get("feed"), tile); //$NON-NLS-1$
                    MAFGenericBOList data = tile.localTileContext.getData(bindingId);
                    // A feed whose binding has no data contributes no rows. Example: a static
                    // item, a feed with 3 entries and a hidden item give a count of 4.
                    result += data != null ? data.size() : 0;
                } else {
                    // simple item
                    result++;
                }
                index++;
            }
            return result;
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * to preselect an item, needs to select in the data feed
     *
     * need to find the binding that contains the item with index position
     * need to ignore invisible bindings/static texts
     * need to set selection in the right binding
     *
     * @param position index of item to be selected
     */
    public void setSelection(int position) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultChoicesAdapter.setSelection(position)'"); //$NON-NLS-1$
        try {
            int index = 0;
            List<MAFChoicesItemConfiguration> items = uiElementConfiguration.getItems();
            for (MAFChoicesItemConfiguration item : items) {
                if ("false".equalsIgnoreCase(item.getParameterMap().get("visible"))) { //$NON-NLS-1$
                    // ignore invisible elements
                    index++;
                    continue;
                }
                // A static row holds no data list, so when the position lands on one the walk ends
                // without changing any selection.
                if (dynamicData.get(index)) {
                    // dynamic section
                    String bindingId = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, item.getParameterMap().get("feed"), tile); //$NON-NLS-1$
                    MAFGenericBOList data = tile.localTileContext.getData(bindingId);
                    int size = data != null ? data.size() : 0;

                    // Position is consumed item by item. With a static item followed by a feed of
                    // 3 entries, position 2 skips the static row (leaving 1) and selects entry 1
                    // of the feed.
                    if (position < size) {
                        // found the correct one
                        data.setSelectionIndex(position);
                        return;

                        // shift the position to be checked
                    } else {
                        position -= size;
                    }
                } else {
                    // simple item
                    if (position == 0) {
                        // found the correct one
                        return;

                        // shift the position to be checked
                    } else {
                        position--;
                    }
                }
                index++;
            }
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Get the menu item configured to be at the specified position.
     *
     * @param position index of item
     * @return MAFChoicesItemConfiguration MAFChoicesItemConfiguration
     */
    MAFChoicesItemConfiguration getItemConfiguration(int position) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultChoicesAdapter.getItemConfiguration(position)'"); //$NON-NLS-1$
        try {
            int index = 0;
            List<MAFChoicesItemConfiguration> items = uiElementConfiguration.getItems();
            for (MAFChoicesItemConfiguration item : items) {
                if ("false".equalsIgnoreCase(item.getParameterMap().get("visible"))) { //$NON-NLS-1$
                    // ignore invisible elements
                    index++;
                    continue;
                }
                if (dynamicData.get(index)) {
                    // dynamic section
                    String bindingId = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, item.getParameterMap().get("feed"), tile); //$NON-NLS-1$
                    MAFGenericBOList data = tile.localTileContext.getData(bindingId);
                    int size = data != null ? data.size() : 0;

                    // Every row of a feed maps to the same item configuration; which entry within
                    // the feed is not reported. A position past the last row yields null.
                    if (position < size) {
                        // found the correct one
                        return item;

                        // shift the position to be checked
                    } else {
                        position -= size;
                    }
                } else {
                    // simple item
                    if (position == 0) {
                        // found the correct one
                        return item;

                        // shift the position to be checked
                    } else {
                        position--;
                    }
                }
                index++;
            }
            return null;
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     * Resolves the text of the item at the given position.
     */
    @Override
    public String getItem(int position) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultChoicesAdapter.getItem(position)'"); //$NON-NLS-1$
        try {
            int index = 0;
            List<MAFChoicesItemConfiguration> items = uiElementConfiguration.getItems();
            for (MAFChoicesItemConfiguration item : items) {

                if ("false".equalsIgnoreCase(item.getParameterMap().get("visible"))) { //$NON-NLS-1$
                    // ignore invisible elements
                    index++;
                    continue;
                }
                if (dynamicData.get(index)) {
                    // dynamic section
                    String bindingId = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, item.getParameterMap().get("feed"), tile); //$NON-NLS-1$
                    MAFGenericBOList data = tile.localTileContext.getData(bindingId);
                    // getCount also adds no rows for a feed without data, so skipping it here
                    // keeps positions aligned.
                    if (data == null) {
                        index++;
                        continue;
                    }
                    int size = data != null ? data.size() : 0;
                    if (position < size) {
                        // The item's "text" parameter is resolved against the list's current
                        // selection. So the selection is moved to the requested entry for the
                        // lookup and then put back, leaving the caller's selection as it was.
                        originalSelection = data.getSelectionIndex();
                        data.setSelectionIndex(position);
                        String textResult = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, item.getParameterMap().get("text"), tile); //$NON-NLS-1$
                        // Restore the original selection index in business object data list
                        data.setSelectionIndex(originalSelection);
                        // found the correct one
                        return textResult;

                        // shift the position to be checked
                    } else {
                        position -= size;
                    }
                } else {
                    if (position == 0) {
                        // Static text is returned as configured, without dynamic resolution.
                        return item.getParameterMap().get("text"); //$NON-NLS-1$
                    } else {
                        position--;
                    }
                }
                index++;
            }

            // A position past the last row yields an empty string, not null.
            return ""; //$NON-NLS-1$
        } finally {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultChoicesAdapter.getView(position, convertView, parent)'"); //$NON-NLS-1$
        try {
            int index = 0;
            List<MAFChoicesItemConfiguration> items = uiElementConfiguration.getItems();
            for (MAFChoicesItemConfiguration item : items) {
                if ("false".equalsIgnoreCase(item.getParameterMap().get("visible"))) { //$NON-NLS-1$
                    // ignore invisible elements
                    index++;
                    continue;
                }
                if (dynamicData.get(index)) {
                    // dynamic section
                    String bindingId = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, item.getParameterMap().get("feed"), tile); //$NON-NLS-1$
                    MAFGenericBOList data = null;
                    // Here a missing tile or tile context is tolerated, and the feed is then
                    // treated as having no data.
                    if ((tile != null) && (tile.localTileContext != null)) {
                        data = tile.localTileContext.getData(bindingId);
                    }
                    if (data == null) {
                        index++;
                        continue;
                    }
                    int size = data != null ? data.size() : 0;
                    if (position < size) {
                        // Same temporary selection as in getItem, so values the factory resolves
                        // refer to the requested entry. The selection is restored once the view
                        // exists.
                        originalSelection = data.getSelectionIndex();
                        data.setSelectionIndex(position);
                        // Width is the available width given at construction; the height wraps the
                        // content.
                        View textResult = mafUIElementFactory.createUIElement(item, tile.getController(), parent, availableWidth, LayoutParams.WRAP_CONTENT, tile);
                        // Restore the original selection index in business object data list
                        data.setSelectionIndex(originalSelection);
                        // found the correct one
                        return textResult;

                        // shift the position to be checked
                    } else {
                        position -= size;
                    }
                } else {
                    if (position == 0) {
                        return mafUIElementFactory.createUIElement(item, tile.getController(), parent, availableWidth, LayoutParams.WRAP_CONTENT, tile);
                    } else {
                        position--;
                    }
                }
                index++;
            }

            // the fall back case; use this in place of null to not break
            // anything else
            return new LinearLayout(tile.getActivityState().getActivity());
        } finally {
           logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
}
