package com.sap.maf.ext;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sap.maf.ext.api.MAFGenericBO;
import com.sap.maf.ext.api.MAFGenericBOList;
import com.sap.maf.uicontrols.MAFUIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A {@link BaseAdapter} capable of handling {@link MAFListContainerConfiguration}
 * 
 */
public class MAFDefaultBaseAdapter extends BaseAdapter
{
    /**
     * The MAF logger TAG for this class
     */
    private static final String _MAF_LOGGER_TAG = "MAFExt.MAFDefaultBaseAdapter";

    /**
     * The list of section adapters for the mobile list container
     */
    List<MAFListSectionAdapter> listSectionAdapters;

    /**
     * The list container configuration
     */
    MAFListContainerConfiguration listConfiguration;

    /**
     * An array to hold references to child views: Only the currently visible views are stored here.
     */
    private View[] childViews;

    /**
     * An adapter for a section within a list container
     */
    private class MAFListSectionAdapter
    {
        /**
         * The header of the current section
         */
        private MAFListBarConfiguration listHeaderConfiguration;

        /**
         * The footer of the current section
         */
        private MAFListBarConfiguration listFooterConfiguration;

        /**
         * The list items of the current section
         */
        private List<MAFListItemConfiguration> listItemConfigurations;

        /**
         * The available width for the list item element
         */
        private int availableWidth;

        /**
         * The available height for the list item element
         */
        private int availableHeight;

        /**
         * The dynamic value resolver to be used for resolving dynamic values
         */
        private MAFDynamicValueResolver dynamicValueResolver;

        /**
         * The tile to which the list container belongs
         */
        private MAFDefaultTile tile;

        /**
         * The MAF UI element factory to be used for creating {@link View}s
         */
        private MAFUIElementFactory mafUIElementFactory;

        /**
         * The Generic Business Object List
         */
        private MAFGenericBOList dataFeed;

        /**
         * Position list in the Generic Business Object List
         */
        private List<Integer> BOpositionList;

        /**
         * Count of list containing the BO, size of the BO list
         */
        private int feedCount;

        /**
         * the index of the current selected item before exeucting the logic of this class
         */
        private int originalSelection;

        /**
         * Creates a new instance of {@link MAFListSectionAdapter}
         * 
         * @param listSectionConfiguration
         *            the configuration of the list section
         * @param availableWidth
         *            the available width for the list item element
         * @param availableHeight
         *            the available height for the list item element
         * @param dynamicValueResolver
         *            the dynamic value resolver to be used for resolving dynamic values
         * @param tile
         *            the tile to which the list container belongs
         * @param mafUIElementFactory
         *            the MAF UI element factory to be used for creating {@link View}s
         */
        public MAFListSectionAdapter(
                MAFListSectionConfiguration listSectionConfiguration,
                MAFGenericBOList dataFeed,
                List<Integer> BOpositionList,
                int availableWidth,
                int availableHeight,
                MAFDynamicValueResolver dynamicValueResolver,
                MAFDefaultTile tile,
                MAFUIElementFactory mafUIElementFactory)
        {
            // Each section adapter covers one section configuration, or one group of it, with its
            // own slice of the feed.
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.MAFListSectionAdapter.MAFListSectionAdapter(listSectionConfiguration, dataFeed, BOpositionList, availableWidth, availableHeight, dynamicValueResolver, tile, mafUIElementFactory)'");
            try
            {
                listHeaderConfiguration = listSectionConfiguration.getListSectionHeader();
                listFooterConfiguration = listSectionConfiguration.getListSectionFooter();
                listItemConfigurations = listSectionConfiguration.getListItems();
                this.availableWidth = availableWidth;
                this.availableHeight = availableHeight;
                this.dynamicValueResolver = dynamicValueResolver;
                this.tile = tile;
                this.mafUIElementFactory = mafUIElementFactory;
                this.BOpositionList = BOpositionList;
                // A null BOpositionList gives feedCount 0, so template items in a section without
                // a feed take no positions. The list is kept by reference, and its size is fixed
                // here, so later changes to it do not change the count.
                this.feedCount = (BOpositionList == null) ? 0 : BOpositionList.size();
                this.dataFeed = dataFeed;
            }
            finally
            {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Returns the total number of views in this section adapter
         * 
         * @return the total number of views in this section adapter
         */
        public int getCount()
        {
            // Positions in a section run header, then items in configuration order, then footer. A
            // static item takes one position and a template takes feedCount positions. Example: a
            // header, two static items, a template over 3 BOs and a footer give 1 + 2 + 3 + 1 = 7.
            // Visibility plays no part in this count.
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.MAFListSectionAdapter.getCount()'");
            try
            {
                int count = 0;

                // count the number of list items, taking into account templates
                for (MAFListItemConfiguration listItemConfiguration : listItemConfigurations)
                {
                    if (!listItemConfiguration.isTemplate())
                    {
                        count++;
                    }
                    else
                    {
                        // count bindings in the datasource
                        count += feedCount;
                    }
                }

                // if headers and footers exist, increase the count
                if (listHeaderConfiguration != null)
                {
                    count++;
                }

                if (listFooterConfiguration != null)
                {
                    count++;
                }

                return count;
            }
            finally
            {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }

        /**
         * Returns the configuration for the {@link View} at the given position
         * 
         * @param position
         *            the position of the {@link View} for which the configuration is needed
         * @return the configuration (an instance of {@link MAFListItemConfiguration} or {@link MAFListBarConfiguration}
         *         for the {@link View} at the given position
         */
        public MAFListSectionElementConfiguration getItemConfiguration(int position)
        {
            // Walks the same layout as getCount, consuming positions until one falls inside an
            // element. Every position of a template maps to the same template configuration. With
            // the example in getCount, position 4 lands in the template (4 - 1 - 2 = 1, which is
            // below 3). A position at or past getCount yields null.
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.MAFListSectionAdapter.getItemConfiguration(position)'");
            try
            {
                // check if header is present
                if (listHeaderConfiguration != null)
                {
                    if (position == 0)
                    {
                        return listHeaderConfiguration;
                    }
                    else
                    {
                        position--;
                    }
                }

                // check the rest of the list items
                for (MAFListItemConfiguration listItemConfiguration : listItemConfigurations)
                {
                    if (!listItemConfiguration.isTemplate())
                    {
                        if (position == 0)
                        {
                            return listItemConfiguration;
                        }
                        else
                        {
                            position--;
                        }
                    }
                    else
                    {
                        if (position < feedCount)
                        {
                            return listItemConfiguration;
                        }
                        else
                        {
                            position -= feedCount;
                        }
                    }
                }

                // check if footer is present
                if (listFooterConfiguration != null)
                {
                    if (position == 0)
                    {
                        return listFooterConfiguration;
                    }
                    else
                    {
                        position--;
                    }
                }
            }
            finally
            {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }
            return null;
        }

        /**
         * Returns the Data for the {@link View} at the given position
         * 
         * @param position
         *            the position of the {@link View} for which the data is needed
         * @return the data (an instance of {@link MAFGenericBO}) for the {@link View} at the given
         *         position
         */
        public MAFGenericBO getItemData(int position)
        {
            // Only template positions carry data. Header, static items, footer and positions
            // beyond the section give null.
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.MAFListSectionAdapter.getItemData(position)'");
            try
            {
                // check if header is present
                if (listHeaderConfiguration != null)
                {
                    if (position == 0)
                    {
                        return null;
                    }
                    else
                    {
                        position--;
                    }
                }

                // check the rest of the list items
                for (MAFListItemConfiguration listItemConfiguration : listItemConfigurations)
                {
                    if (!listItemConfiguration.isTemplate())
                    {
                        if (position == 0)
                        {
                            return null;
                        }
                        else
                        {
                            position--;
                        }
                    }
                    else
                    {
                        if (position < feedCount)
                        {
                            // Maps the index within this section's template range to an index in
                            // the full feed. Example: for a group holding BOs [0, 2], local index
                            // 1 returns the BO at feed index 2.
                            return dataFeed.get(BOpositionList.get(position));
                        }
                        else
                        {
                            position -= feedCount;
                        }
                    }
                }

                // check if footer is present
                if (listFooterConfiguration != null)
                {
                    if (position == 0)
                    {
                        return null;
                    }
                    else
                    {
                        position--;
                    }
                }
            }
            finally
            {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }
            return null;
        }

        /**
         * @see {@link android.widget.BaseAdapter#getItem(int)}
         */
        public Object getItem(int position)
        {
            // Always null; item content is reached through getItemConfiguration and getItemData.
            return null;
        }

        /**
         * @see {@link android.widget.BaseAdapter#getItemId(int)}
         */
        public long getItemId(int pos)
        {
            // Every position reports id 0, so ids do not tell positions apart.
            return 0;
        }

        /**
         * Returns the {@link View} at the given position: if this is a header, then the header is constructed from its
         * configuration; in the same manner, if this is a list item, then its {@link View} is constructed as well; the
         * method also handles the case of list item templates, finally, this handles the creation of footer
         * 
         * @param position
         *            the position for which the {@link View} is required
         * @param convertView
         *            a recycled {@link View} if available
         * @param parent
         *            the {@link ViewGroup} parent of the {@link View} to be created
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new view is built on every call; convertView is never reused.
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.MAFListSectionAdapter.getView(position, convertView, parent)'");
            try
            {
                // check if header is present
                if (listHeaderConfiguration != null)
                {
                    if (position == 0)
                    {
                        // Dynamic values in the header resolve against the selected BO. The
                        // selection is therefore moved to the first BO of this section (for a
                        // grouped section, the first BO of its group) and put back once the view
                        // exists. Sections without a feed skip this, since BOpositionList is null
                        // there.
                        if (feedCount > 0)
                        {
                            originalSelection = dataFeed.getSelectionIndex();
                            dataFeed.setSelectionIndex(BOpositionList.get(0));
                        }

                        MAFUIElementConfiguration uiElementConfiguration = listHeaderConfiguration.getContainer();
                        View resultView = mafUIElementFactory.createUIElement(
                                uiElementConfiguration,
                                tile.getController(),
                                parent,
                                availableWidth,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                tile);
                        // The created view must be a ViewGroup, or this cast throws
                        // ClassCastException.
                        MAFUIFactory.getInstance().reskinListItem((ViewGroup) resultView);
                        // The header, like the footer, takes neither clicks nor focus.
                        resultView.setClickable(false);
                        resultView.setFocusable(false);

                        if (feedCount > 0)
                        {
                            dataFeed.setSelectionIndex(originalSelection);
                        }

                        return resultView;
                    }
                    else
                    {
                        position--;
                    }
                }

                // check the rest of the list items
                for (MAFListItemConfiguration listItemConfiguration : listItemConfigurations)
                {
                    // Visibility is resolved on every call, before the position test. A hidden
                    // entry still consumes its positions and shows an empty view there.
                    String visibility = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, listItemConfiguration.getVisible(), tile);
                    // Should not show element if set visible property either to "false" or "0"
                    if ("false".equalsIgnoreCase(visibility) || "0".equalsIgnoreCase(visibility))
                    {
                        int hiddenCount = listItemConfiguration.isTemplate() ? feedCount : 1;
                        if (position < hiddenCount)
                        {
                            return new LinearLayout(tile.getActivityState().getActivity());
                        }
                        position -= hiddenCount;
                        continue;
                    }

                    if (!listItemConfiguration.isTemplate())
                    {
                        if (position == 0)
                        {
                            // A static item binds to the first BO of the section, the same as the
                            // header and footer.
                            if (feedCount > 0)
                            {
                                originalSelection = dataFeed.getSelectionIndex();
                                dataFeed.setSelectionIndex(BOpositionList.get(0));
                            }

                            MAFUIElementConfiguration uiElementConfiguration = listItemConfiguration.getContainer();
                            View resultView = mafUIElementFactory.createUIElement(
                                    uiElementConfiguration,
                                    tile.getController(),
                                    parent,
                                    availableWidth,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    tile);
                            MAFUIFactory.getInstance().reskinListItem((ViewGroup) resultView);

                            if (feedCount > 0)
                            {
                                dataFeed.setSelectionIndex(originalSelection);
                            }

                            return resultView;
                        }
                        else
                        {
                            position--;
                        }
                    }
                    else
                    {
                        if (position < feedCount)
                        {
                            // Each template row selects its own BO while its view is built, so its
                            // dynamic values show that BO. The previous selection is restored
                            // afterwards.
                            originalSelection = dataFeed.getSelectionIndex();
                            dataFeed.setSelectionIndex(BOpositionList.get(position));

                            MAFUIElementConfiguration uiElementConfiguration = listItemConfiguration.getContainer();
                            View resultView = mafUIElementFactory.createUIElement(
                                    uiElementConfiguration,
                                    tile.getController(),
                                    parent,
                                    availableWidth,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    tile);

                            MAFUIFactory.getInstance().reskinListItem((ViewGroup) resultView);

                            dataFeed.setSelectionIndex(originalSelection);

                            return resultView;
                        }
                        else
                        {
                            position -= feedCount;
                        }
                    }
                }

                // check if footer is present
                if (listFooterConfiguration != null)
                {
                    if (position == 0)
                    {
                        // Same binding to the first BO as the header, for the same reason.
                        if (feedCount > 0)
                        {
                            originalSelection = dataFeed.getSelectionIndex();
                            dataFeed.setSelectionIndex(BOpositionList.get(0));
                        }

                        MAFUIElementConfiguration uiElementConfiguration = listFooterConfiguration.getContainer();
                        View resultView = mafUIElementFactory.createUIElement(
                                uiElementConfiguration,
                                tile.getController(),
                                parent,
                                availableWidth,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                tile);
                        MAFUIFactory.getInstance().reskinListItem((ViewGroup) resultView);
                        resultView.setClickable(false);
                        resultView.setFocusable(false);

                        if (feedCount > 0)
                        {
                            dataFeed.setSelectionIndex(originalSelection);
                        }

                        return resultView;
                    }
                    else
                    {
                        position--;
                    }
                }
            }
            finally
            {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }
            // A position left over after the walk gets an empty LinearLayout instead of null. This
            // covers positions past the section.
            return new LinearLayout(tile.getActivityState().getActivity());
        }

        /**
         * sets selection in the given position of the section adapter
         * 
         * @param position
         *            the position of the {@link View} which would be selected
         * 
         */

        public void setSelection(int position)
        {
            // Only template positions change the feed selection. Header, static items, footer and
            // out-of-range positions leave it untouched. The previous selection is not kept.
            MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
            long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.MAFListSectionAdapter.setSelection(position)'");
            try
            {
                // check if header is present
                if (listHeaderConfiguration != null)
                {
                    if (position == 0)
                    {
                        return;
                    }
                    else
                    {
                        position--;
                    }
                }

                // check if it is in the list items
                for (MAFListItemConfiguration listItemConfiguration : listItemConfigurations)
                {
                    if (!listItemConfiguration.isTemplate())
                    {
                        if (position == 0)
                        {
                            return;
                        }
                        else
                        {
                            position--;
                        }
                    }
                    else
                    {
                        if (position < feedCount)
                        {
                            dataFeed.setSelectionIndex(BOpositionList.get(position));
                            return;
                        }
                        else
                        {
                            position -= feedCount;
                        }
                    }
                }

                // check if it is in the footer
                if (listFooterConfiguration != null)
                {
                    if (position == 0)
                    {
                        return;
                    }
                    else
                    {
                        position--;
                    }
                }

                // Failed
                return;
            }
            finally
            {
                logger.logExiting(_MAF_LOGGER_TAG, lId);
            }
        }
    }

    /**
     * Creates a new instance of {@link MAFDefaultBaseAdapter}
     * 
     * @param uiElementConfiguration
     *            the list container for which this base adapter will generate the corresponding {@link View}
     * @param availableWidth
     *            the available width for the {@link View}
     * @param availableHeight
     *            the available height for the {@link View}
     * @param dynamicValueResolver
     *            the dynamic value resolver to be used for resolving dynamic values
     * @param tile
     *            the tile to which this list container belong
     * @param mafUIElementFactory
     *            the MAF UI element factory to be used for creating {@link View}s
     */
    MAFDefaultBaseAdapter(
            MAFListContainerConfiguration uiElementConfiguration,
            ViewGroup parentView,
            int availableWidth,
            int availableHeight,
            MAFDynamicValueResolver dynamicValueResolver,
            MAFDefaultTile tile,
            MAFUIElementFactory mafUIElementFactory)
    {
        // Section adapters are added in configuration order, and positions in this adapter follow
        // that order.
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.MAFDefaultBaseAdapter(uiElementConfiguration, parentView, availableWidth, availableHeight, dynamicValueResolver, tile, mafUIElementFactory)'");
        try
        {
            listSectionAdapters = new ArrayList<MAFListSectionAdapter>();
            listConfiguration = uiElementConfiguration;

            // create section adapter for each section in the configuration
            for (MAFListSectionConfiguration listSectionConfiguration : listConfiguration.getListSections())
            {
                // A section with a feed may yield zero, one or several section adapters. A section
                // without one yields exactly one adapter, with no feed, whose templates take no
                // positions.
                if (listSectionConfiguration.hasFeed())
                {
                    createBOIndexForGroups(listSectionConfiguration, availableWidth, availableHeight, dynamicValueResolver, tile, mafUIElementFactory);
                }
                else
                {
                    listSectionAdapters.add(new MAFListSectionAdapter(listSectionConfiguration, null, null, availableWidth, availableHeight, dynamicValueResolver, tile, mafUIElementFactory));
                }
            }
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Add BO index to grouping field
     * 
     * @param listSectionConfiguration
     *            the configuration of the list section
     * @param availableWidth
     *            the available width for the list item element
     * @param availableHeight
     *            the available height for the list item element
     * @param dynamicValueResolver
     *            the dynamic value resolver to be used for resolving dynamic values
     * @param tile
     *            the tile to which the list container belongs
     * @param mafUIElementFactory
     *            the MAF UI element factory to be used for creating {@link View}s
     */
    private void createBOIndexForGroups(
            MAFListSectionConfiguration listSectionConfiguration,
            int availableWidth,
            int availableHeight,
            MAFDynamicValueResolver dynamicValueResolver,
            MAFDefaultTile tile,
            MAFUIElementFactory mafUIElementFactory)
    {
        // A null auto-group-by value gives one adapter per template item, covering the whole feed
        // in its own order.
        String groupField = listSectionConfiguration.getAutoGroupBy();

        // check the rest of the list items
        for (MAFListItemConfiguration listItemConfiguration : listSectionConfiguration.getListItems())
        {
            // Each template item with data adds its own adapters, and each is built from the whole
            // section configuration. Header, footer and static items therefore appear again in
            // every one of them.
            if (listItemConfiguration.isTemplate())
            {
                // resolve binding id to the generic list
                String bindingId = MAFDynamicValueResolver.Util.resolveAsString(dynamicValueResolver, listItemConfiguration.getBindingRef(), tile);

                MAFGenericBOList dataFeed = tile.localTileContext.getData(bindingId);

                // A binding without data adds no adapter. If no template in the section resolves,
                // the section shows nothing, not even its header and footer.
                if (dataFeed == null)
                {
                    // if no data exists continue
                    continue;
                }

                // calculate feed count
                int feedCount = dataFeed != null ? dataFeed.size() : 0;

                if (groupField != null)
                {
                    // create Map with key of field value to List of bo index
                    Map<String, List<Integer>> groups = new TreeMap<String, List<Integer>>();
                    // Reading each BO requires moving the feed selection, so the current selection
                    // is saved here and restored after the loop.
                    int originalSelection = dataFeed.getSelectionIndex();

                    // Example: field values B, A, B at indexes 0 to 2 give groups A: [1] and B:
                    // [0, 2], so the section for A comes first. Indexes within a group stay
                    // ascending.
                    for (int i = 0; i < feedCount; i++)
                    {
                        // go throgh all available BO and wire the group field value with the BOIndex
                        dataFeed.setSelectionIndex(i);
                        MAFGenericBO bo = dataFeed.getSelectedBO();
                        String field = bo.getValue(groupField);

                        if (!groups.containsKey(field))
                        {
                            groups.put(field, new ArrayList<Integer>());
                        }

                        List<Integer> tmpList = groups.get(field);
                        if (tmpList != null)
                        {
                            tmpList.add(i);
                        }

                    }

                    // reset to orginal selection index
                    dataFeed.setSelectionIndex(originalSelection);

                    // For each group create a seperate section adapter
                    for (Map.Entry<String, List<Integer>> entry : groups.entrySet())
                    {
                        listSectionAdapters.add(new MAFListSectionAdapter(listSectionConfiguration, dataFeed, entry.getValue(), availableWidth, availableHeight, dynamicValueResolver, tile, mafUIElementFactory));
                    }
                }
                else
                {
                    // in case there is no grouping use all BO indexes
                    List<Integer> BOpositionList = new ArrayList<Integer>();

                    // Identity mapping: feed index i is shown at template position i.
                    for (int i = 0; i < feedCount; i++)
                    {
                        BOpositionList.add(i);
                    }

                    listSectionAdapters.add(new MAFListSectionAdapter(listSectionConfiguration, dataFeed, BOpositionList, availableWidth, availableHeight, dynamicValueResolver, tile, mafUIElementFactory));
                }
            }
        }
    }

    /**
     * @see {@link android.widget.BaseAdapter#getCount()}
     */
    public int getCount()
    {
        // The total is the sum of all section counts, which are fixed at construction. Each call
        // also resizes childViews to this total and keeps the leading entries. Shrinking from 10
        // to 7 keeps the first 7 references and drops the rest.
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.getCount()'");
        try
        {
            // get the count for every section adapter, so that we can return the sum of their counts
            int count = 0;
            for (MAFListSectionAdapter listSectionAdapter : listSectionAdapters)
            {
                count += listSectionAdapter.getCount();
            }

            // Reset child views if necessary
            if (childViews == null)
            {
                childViews = new View[count];
            }
            else if (childViews.length != count)
            {
                int length = childViews.length;
                View[] newChildViews = new View[count];
                System.arraycopy(childViews, 0, newChildViews, 0, Math.min(length, count));
                childViews = newChildViews;
            }

            return count;
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Returns the configuration for the {@link View} at the given position
     * 
     * @param position
     *            the position of the {@link View} for which the configuration is needed
     * @return the configuration (an instance of {@link MAFListItemConfiguration} or {@link MAFListBarConfiguration} for
     *         the {@link View} at the given position
     */
    MAFListSectionElementConfiguration getItemConfiguration(int position)
    {
        // Subtracts each section's count until the position falls inside one. Example: with
        // sections of 3 and 5, position 4 maps to position 1 of the second section. A position
        // past the total gives null.
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.getItemConfiguration(position)'");
        try
        {
            // check in every section configuration for the required view
            for (MAFListSectionAdapter listSectionAdapter : listSectionAdapters)
            {
                int count = listSectionAdapter.getCount();
                if (position < count)
                {
                    return listSectionAdapter.getItemConfiguration(position);
                }
                else
                {
                    position -= count;
                }
            }
            return null;
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Returns the Data for the {@link View} at the given position
     * 
     * @param position
     *            the position of the {@link View} for which the data is needed
     * @return the data (an instance of {@link MAFGenericBO}) for the {@link View} at the given position
     */
    public MAFGenericBO getItemData(int position)
    {
        // Same walk as getItemConfiguration. Gives null past the total, or for a position that
        // carries no data.
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.getItemData(position)'");
        try
        {
            // check in every section configuration for the required view
            for (MAFListSectionAdapter listSectionAdapter : listSectionAdapters)
            {
                int count = listSectionAdapter.getCount();
                if (position < count)
                {
                    return listSectionAdapter.getItemData(position);
                }
                else
                {
                    position -= count;
                }
            }
            return null;
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * @see {@link android.widget.BaseAdapter#getItem(int)}
     */
    @Override
    public Object getItem(int position)
    {
        // Ends in null for every position, since section adapters expose no item object.
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.getItem(position)'");
        try
        {
            // check every section adapter
            for (MAFListSectionAdapter listSectionAdapter : listSectionAdapters)
            {
                int count = listSectionAdapter.getCount();
                if (position < count)
                {
                    return listSectionAdapter.getItem(position);
                }
                else
                {
                    position -= count;
                }
            }
            return null;
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * @see {@link android.widget.BaseAdapter#getItemId(int)}
     */
    public long getItemId(int position)
    {
        // Gives 0 for any position inside a section and -1 past the total.
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.getItemId(position)'");
        try
        {
            // check every section adapter
            for (MAFListSectionAdapter listSectionAdapter : listSectionAdapters)
            {
                int count = listSectionAdapter.getCount();
                if (position < count)
                {
                    return listSectionAdapter.getItemId(position);
                }
                else
                {
                    position -= count;
                }
            }
            return -1;
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Returns the {@link View} at the given position: if this is a header, then the header is constructed from its
     * configuration; in the same manner, if this is a list item, then its {@link View} is constructed as well; the
     * method also handles the case of list item templates, finally, this handles the creation of footer
     * 
     * @param position
     *            the position for which the {@link View} is required
     * @param convertView
     *            a recycled {@link View} if available
     * @param parent
     *            the {@link ViewGroup} parent of the {@link View} to be created
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The position is reduced by the counts of earlier sections before the section's getView
        // is called. Past the total, null is returned and nothing is stored.
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.getView(position, convertView, parent)'");
        final int globalPosition = position;
        try
        {
            // check every section adapter
            for (MAFListSectionAdapter listSectionAdapter : listSectionAdapters)
            {
                int count = listSectionAdapter.getCount();
                if (position < count)
                {
                    View view = listSectionAdapter.getView(position, convertView, parent);

                    // Store reference to current child view
                    if (childViews == null)
                    {
                        childViews = new View[globalPosition + 1];
                    }
                    else if (childViews.length <= globalPosition)
                    {
                        // Grows the array just enough to hold the index written below, keeping the
                        // existing references.
                        int length = childViews.length;
                        View[] newChildViews = new View[globalPosition + 1];
                        System.arraycopy(childViews, 0, newChildViews, 0, length);
                        childViews = newChildViews;
                    }

                    childViews[globalPosition] = view;

                    return view;
                }
                else
                {
                    position -= count;
                }
            }
            return null;
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * Returns the list of child views: with recycling, only a subset of all the subviews of the list are created in
     * {@link #getView(int, View, ViewGroup)}. This method returns only a subset of the list representing the subviews
     * that were already created.
     * 
     * @return the list of child views.
     */
    List<View> getChildViews()
    {
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.getChildViews()'");
        try
        {
            // Returns a copy, so changes to the list do not touch the stored array. Entries for
            // positions never built are null.
            return (childViews == null) ? new ArrayList<View>() : new ArrayList<View>(Arrays.asList(childViews));
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }

    /**
     * sets selection in the given position of the section adapter
     * 
     * @param position
     *            the position of the {@link View} which would be selected
     * 
     */

    public void setSelection(int position)
    {
        // Only the section the position falls inside receives the call. The position is reduced by
        // the sections before it.
        MAFExtensibilityLogger logger = MAFExtensibilityLogger.getInstance();
        long lId = logger.logEntering(_MAF_LOGGER_TAG, "'MAFDefaultBaseAdapter.setSelection(position)'");
        try
        {
            // check in every section configuration for the required view
            for (MAFListSectionAdapter listSectionAdapter : listSectionAdapters)
            {
                int count = listSectionAdapter.getCount();
                if (position < count)
                {
                    listSectionAdapter.setSelection(position);
                    return;
                }
                else
                {
                    position -= count;
                }
            }
        }
        finally
        {
            logger.logExiting(_MAF_LOGGER_TAG, lId);
        }
    }
}
