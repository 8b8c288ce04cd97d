/*
 * Builds the app tray drawer as one flat list of sections, each a title row followed by its item
 * rows. Sections sit in a LinkedHashMap keyed by title, so the order in which initialize puts them
 * is the display order. TitleAdapter keeps the titles in that same order, so the nth map key goes
 * with the nth title. Once the model reports it is loaded, item data is loaded through a Worker
 * task, and its onFinish fills both structures. Later model changes only refresh the
 * downloaded-items count text. Color filters and the sort selection background are written into
 * the shared item data objects, and notifyDataSetChanged then redraws the rows.
 */
package com.velnenor.home.apptray;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadania.launcher.Proxy;
import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.apptray.AppTrayDrawerLoadHelper.AppTrayDrawerItemType;
import com.velnenor.home.apptray.AppTrayPreferenceManager.SortMode;
import com.velnenor.home.model.ModelObserver;
import com.velnenor.home.runtimeskinning.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the data and views to the app tray drawer list view. It is prepared with sections
 * "Actions", "Categories" and "Applications" of which the whole list view consists.
 */
public class AppTrayDrawerAdapter extends BaseAdapter implements ModelObserver {

    /**
     * Android requires view types to lie between 0 and getViewTypeCount() - 1, so these two values
     * must stay 0 and 1 while NUMBER_OF_VIEW_TYPES is 2.
     */
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_SECTION = 1;


    /**
     * Must equal the number of distinct VIEW_TYPE values; ListView sizes its recycler pools from
     * it.
     */
    private static final int NUMBER_OF_VIEW_TYPES = 2;
    /**
     * Values for mState, switched on in onModelChanged; they only need to be distinct.
     */
    private static final int STATE_INITIALIZED = 2;
    private static final int STATE_UNINITIALIZED = 3;
    private static final int STATE_INITIALIZING = 4;
    
    /**
     * LightingColorFilter multiplies each RGB channel by the matching channel of this value
     * divided by 255 and ignores its alpha, so a white channel of 0xFF becomes 0x6E and colors
     * come out greyed.
     */
    private static final int DISABLED_COLOR_FILTER_MUL = 0x806E6E6E;
    /**
     * An add color of zero means both filters only multiply and never shift colors.
     */
    private static final int COLOR_FILTER_ADD = 0;

    /**
     * Used as the title text color before setupColorFilters runs, and passed to ThemeUtils when
     * the accent color is read.
     */
    private static final int DEFAULT_THEME_COLOR_FILTER_MUL = 0xFF33B5E5;


    /**
     * Contains the data for an item in the app tray drawer.
     */
    public static class AppTrayDrawerItemData {
        /**
         * The fields are public and mutable, and SectionAdapter's setters change these objects in
         * place rather than replacing them.
         */
        public String mText;
        public Drawable mDrawable;
        public Drawable mBackgroundDrawable;
        public AppTrayDrawerItemType mItemType;

        public Intent mIntent;

        /**
         * Applied to the row's text paint and icon; null removes any earlier filter.
         */
        public LightingColorFilter mDisabledColorFilter;
        /**
         * Applied only to the row's background drawable; null removes any earlier filter.
         */
        public LightingColorFilter mThemeAccentColorFilter;

        public AppTrayDrawerItemData(String text, Drawable drawable, Drawable backgroundDrawable,
                AppTrayDrawerItemType type, Intent intent, LightingColorFilter disabledColorFilter,
                LightingColorFilter themeAccentColorFilter) {
            mText = text;
            mDrawable = drawable;
            mBackgroundDrawable = backgroundDrawable;
            mItemType = type;
            mIntent = intent;
            mDisabledColorFilter = disabledColorFilter;
            mThemeAccentColorFilter = themeAccentColorFilter;
        }
    }

    /**
     * Provides views to a section (segments "Actions", "Categories", "Applications").
     */
    private static class SectionAdapter extends BaseAdapter {

        private final Context mContext;
        private final List<AppTrayDrawerItemData> mItemDataList;
        /**
         * Read once from resources and reapplied on every bind, so recycled views don't keep
         * another padding.
         */
        private int mListItemPadding;

        public SectionAdapter(Context context, List<AppTrayDrawerItemData> itemDataList) {
            mContext = context;
            mItemDataList = itemDataList;
            mListItemPadding = mContext.getResources().getDimensionPixelSize(
                    R.dimen.apptray_drawer_list_item_padding);
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, as do setText
         * and setBackgroundDrawable.
         */
        public void setColorFilter(LightingColorFilter disabledColorFilter,
                LightingColorFilter themeAccentColorFilter, int position) {
            if (position < 0 || position >= getCount()) {
                throw new IndexOutOfBoundsException();
            }

            mItemDataList.get(position).mDisabledColorFilter = disabledColorFilter;
            mItemDataList.get(position).mThemeAccentColorFilter = themeAccentColorFilter;
        }

        public void setText(String text, int position) {
            if (position < 0 || position >= getCount()) {
                throw new IndexOutOfBoundsException();
            }

            AppTrayDrawerItemData itemData = mItemDataList.get(position);
            itemData.mText = text;
        }

        public void setBackgroundDrawable(Drawable drawable, int position) {
            if (position < 0 || position >= getCount()) {
                throw new IndexOutOfBoundsException();
            }

            AppTrayDrawerItemData itemData = mItemDataList.get(position);
            itemData.mBackgroundDrawable = drawable;
        }

        /**
         * Linear scan that returns the index of the first item with the given type, or -1 if none
         * matches; callers check for -1 before using the result.
         */
        public int getPosition(AppTrayDrawerItemType itemType) {
            int result = -1;

            for (int i = 0; i < getCount(); i++) {
                AppTrayDrawerItemData itemData = mItemDataList.get(i);
                if (itemData.mItemType == itemType) {
                    result = i;
                    break;
                }
            }

            return result;
        }

        @Override
        public int getCount() {
            return mItemDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row here reports the section type, matching what the outer adapter returns for
            // non-title positions, so recycled views always come from item rows.
            return VIEW_TYPE_SECTION;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is; every property that varies per row is set again
            // below, so nothing carries over from the row it showed before.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.apptraydrawer_list_item,
                        parent, false);
            }

            TextView textView = (TextView) view.findViewById(R.id.apptray_drawer_item_text);
            AppTrayDrawerItemData itemData = mItemDataList.get(position);

            view.setBackground(itemData.mBackgroundDrawable);
            view.setPadding(mListItemPadding, 0, mListItemPadding, 0);
            textView.setText(itemData.mText);
            // Passing a null filter clears any filter left by an earlier bind of this view.
            textView.getPaint().setColorFilter(itemData.mDisabledColorFilter);
            textView.setCompoundDrawablesRelative(itemData.mDrawable, null, null, null);

            if (itemData.mDrawable != null) {
                // Drawable.setColorFilter changes the drawable instance itself, so the filter
                // stays on it wherever it is drawn.
                itemData.mDrawable.setColorFilter(itemData.mDisabledColorFilter);
            }

            if (itemData.mBackgroundDrawable != null) {
                itemData.mBackgroundDrawable.setColorFilter(itemData.mThemeAccentColorFilter);
            }

            return view;
        }
    }

    /**
     * Contains the data for a section title in the app tray drawer.
     */
    private static class AppTrayDrawerTitleData {
        private final String mTitle;
        private final boolean mShowTitle;

        public AppTrayDrawerTitleData(String title, boolean showTitle) {
            mTitle = title;
            mShowTitle = showTitle;
        }
    }

    /**
     * Provides views for the title segments of the sections in the App tray
     */
    private static class TitleAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<AppTrayDrawerTitleData> mTitleDataList;
        /**
         * Starts with the default accent until setupColorFilters passes in the theme accent color.
         */
        private int mTextColor = DEFAULT_THEME_COLOR_FILTER_MUL;

        public TitleAdapter(Context context) {
            mContext = context;
            mTitleDataList = new ArrayList<AppTrayDrawerTitleData>();
        }

        /**
         * Titles must be added in the same order as sections are put into mSectionAdapters,
         * because the outer getView picks a title by its section index.
         */
        public void addTitle(String title, boolean showTitle) {
            mTitleDataList.add(new AppTrayDrawerTitleData(title, showTitle));
        }

        public void clearTitles() {
            mTitleDataList.clear();
        }

        /**
         * Private, but the enclosing adapter can still call it because nested class members are
         * visible to the outer class.
         */
        private void setTextColor(int color) {
            mTextColor = color;
        }

        @Override
        public int getCount() {
            return mTitleDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTitleDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_TITLE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.apptraydrawer_list_header,
                        parent, false);
            }

            TextView textView = (TextView) view.findViewById(
                    R.id.apptraydrawer_list_header_title);
            textView.setTextColor(mTextColor);
            AppTrayDrawerTitleData itemData = mTitleDataList.get(position);
            textView.setText(itemData.mTitle);
            // A hidden title is set to GONE but still takes up one position in the outer list; the
            // Actions title is added this way.
            view.setVisibility(itemData.mShowTitle ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    private final Context mContext;

    /**
     * Iteration follows insertion order, which is what fixes the section order. The titles must be
     * distinct: putting an existing key replaces its section in place while addTitle still
     * appends, and the title indexes would then no longer line up.
     */
    private final Map<String, SectionAdapter> mSectionAdapters = new LinkedHashMap<String,
            SectionAdapter>();

    private final TitleAdapter mTitleAdapter;
    private final AppTrayModel mAppTrayModel;
    private final Worker mWorker = new Worker();

    /**
     * The count last written into the downloaded row's text; compared with the model so the text
     * is only rebuilt when the count changes.
     */
    private int mNumberOfDownloadedItems;
    /**
     * Guards initialize so item data is loaded once; see onModelChanged.
     */
    private int mState = STATE_UNINITIALIZED;

    private final AppTrayDrawerLoadHelper mLoadHelper;

    /**
     * Creates an instance.
     */
    public AppTrayDrawerAdapter(Context context, AppTrayModel appTrayModel) {
        mContext = context;

        mAppTrayModel = appTrayModel;
        mTitleAdapter = new TitleAdapter(context);
        mLoadHelper = new AppTrayDrawerLoadHelper(context);
    }

    /**
     * Does necessary cleanup when the app tray drawer should be destroyed.
     */
    public void onDestroy() {
        // Clears the lists held by each section, then drops the sections and titles, so getCount
        // becomes 0. mState is left unchanged.
        for (SectionAdapter sectionAdapter : mSectionAdapters.values()) {
            sectionAdapter.mItemDataList.clear();
        }

        mSectionAdapters.clear();
        mTitleAdapter.clearTitles();
    }

    @Override
    public Object getItem(int position) {
        // Walks the sections, subtracting each section's size plus one for its title. With Actions
        // holding 2 items and Categories 3, position 4 is not 0 and not below 3, so it drops to 1.
        // In Categories, 1 is below 4, so item 0 of Categories is returned. A title row yields the
        // title String itself, and a position past the end yields null.
        Object result = null;
        for (String titleText : mSectionAdapters.keySet()) {
            SectionAdapter adapter = mSectionAdapters.get(titleText);
            int sectionCount = adapter.getCount();
            sectionCount += 1; // Add one for the section title.

            if (position == 0) {
                result = titleText;
                break;
            }

            if (position < sectionCount) {
                // Subtract 1 to compensate for the section title.
                result = adapter.getItem(position - 1);
                break;
            }

            // Subtract to compensate for this section.
            position -= sectionCount;
        }
        return result;
    }

    @Override
    public int getCount() {
        // Includes one row per section for its title, hidden titles too, so it stays consistent
        // with the position walks in getItem and getView.
        int count = 0;
        for (SectionAdapter adapter : mSectionAdapters.values()) {
            count += adapter.getCount();
            count += 1; // Add one for the section title.
        }

        return count;
    }

    @Override
    public int getViewTypeCount() {
        return NUMBER_OF_VIEW_TYPES;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same walk as getItem; a position past the end gives -1.
        int result = -1;

        for (String titleText : mSectionAdapters.keySet()) {
            SectionAdapter adapter = mSectionAdapters.get(titleText);
            int sectionCount = adapter.getCount();
            sectionCount += 1; // Add one for the section title.

            if (position == 0) {
                result = VIEW_TYPE_TITLE;
                break;
            }

            if (position < sectionCount) {
                result = VIEW_TYPE_SECTION;
                break;
            }

            // Subtract to compensate for this section.
            position -= sectionCount;
        }
        return result;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Title rows are disabled, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Make sure column titles are unselectable
        return getItemViewType(position) != VIEW_TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same walk as getItem. titleNumber counts the sections passed so far, which is the index
        // of the matching entry in mTitleAdapter. convertView is handed straight to the chosen
        // adapter, which relies on ListView offering only views of the same type. Returns null
        // past the end.
        View result = null;
        int titleNumber = 0;

        for (String titleText : mSectionAdapters.keySet()) {
            SectionAdapter adapter = mSectionAdapters.get(titleText);
            int sectionCount = adapter.getCount();
            sectionCount += 1; // Add one for the section title.

            if (position == 0) {
                result = mTitleAdapter.getView(titleNumber, convertView, parent);
                break;
            }

            if (position < sectionCount) {
                // Subtract 1 to compensate for the section title.
                result = adapter.getView(position - 1, convertView, parent);
                break;
            }

            // Subtract to compensate for this section.
            position -= sectionCount;
            titleNumber++;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only rebuilds the text when the model count differs from the last one stored. The count is
     * formatted into the resource string and written into the Categories row of type DOWNLOADED.
     * If that section or row is missing, the count is still stored, so the lookup is not repeated
     * until the count changes again.
     */
    private void updateNumberOfDownloadedItems() {
        int count = mAppTrayModel.getNumberOfDownloadedItems();
        if (count != mNumberOfDownloadedItems) {

            mNumberOfDownloadedItems = count;
            String categoriesTitle = mLoadHelper.getCategoriesTitle();
            SectionAdapter categoriesSection =
                    mSectionAdapters.get(categoriesTitle);
            if (categoriesSection != null) {
                int positionOfDownloadedPos = categoriesSection
                        .getPosition(AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_DOWNLOADED);
                if (positionOfDownloadedPos != -1) {
                    String newTitle = String.format(
                            mContext.getString(
                                    R.string.app_tray_drawer_list_item_categories_downloaded),
                                    mNumberOfDownloadedItems);

                    categoriesSection.setText(newTitle,
                            positionOfDownloadedPos);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets up the color filters for all the list items. The filters for the Apps section will only
     * be used if it is in "remove" mode.
     */
    public void setupColorFilters(boolean removeMode) {

        // Both filter arguments are replaced on every row touched here, so calling with removeMode
        // false sets the two get-app rows' filters to null.
        String actionsTitle = mLoadHelper.getActionsTitle();
        SectionAdapter actionsSection = mSectionAdapters.get(actionsTitle);

        LightingColorFilter disabledColorFilter = null;
        if (removeMode) {
            // Setup color filter for "Apps" list
            disabledColorFilter = createDisabledColorFilter();
        }

        // Setup theme accent color filter
        int color = getThemeAccentColor();
        LightingColorFilter accentColorFilter = createThemeAccentColorFilter(
                color);

        // Setup filter for sort mode
        SortMode currentSortmode = mAppTrayModel.getPreferences()
                .getSortMode();

        String categoriesTitle = mLoadHelper.getCategoriesTitle();
        SectionAdapter categoriesSection = mSectionAdapters.get(categoriesTitle);
        
        // Only the row for the current sort mode gets the accent filter; other Categories rows
        // keep whatever filters they had.
        AppTrayDrawerItemType selectedSortItem = convertSortModeToItemType(
                currentSortmode);

        enableColorFilters(selectedSortItem, categoriesSection, null,
                accentColorFilter);

        // A missing section gives null here, and enableColorFilters then does nothing, so the two
        // get-app rows are optional.
        String getAppsTitle = mLoadHelper.getAppsTitle();
        SectionAdapter getAppsSection = mSectionAdapters.get(getAppsTitle);
        enableColorFilters(AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_GET_APP_1,
                getAppsSection,
                disabledColorFilter, null);

        enableColorFilters(AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_GET_APP_2,
                getAppsSection,
                disabledColorFilter, null);

        // The title text uses the same accent color as the selected sort row's background.
        mTitleAdapter.setTextColor(color);
        
        notifyDataSetChanged();
    }

    /**
     * Works on whichever section is passed, despite the parameter name. It does nothing when the
     * section is null or holds no item of that type.
     */
    private void enableColorFilters(
            AppTrayDrawerItemType itemType, SectionAdapter categoriesSection,
            LightingColorFilter disabledColorFilter, LightingColorFilter colorFilter) {
        if (categoriesSection != null) {
            int pos = categoriesSection.getPosition(itemType);
            if (pos != -1) {
                categoriesSection.setColorFilter(disabledColorFilter, colorFilter, pos);
            }
        }
    }

    private static LightingColorFilter createDisabledColorFilter() {
        return new LightingColorFilter(DISABLED_COLOR_FILTER_MUL, COLOR_FILTER_ADD);
    }

    /**
     * Multiplying by the accent color turns a white background into the accent color.
     */
    private static LightingColorFilter createThemeAccentColorFilter(int color) {
        return new LightingColorFilter(color, COLOR_FILTER_ADD);
    }

    private int getThemeAccentColor() {
        return ThemeUtils.getThemeColor(mContext, DEFAULT_THEME_COLOR_FILTER_MUL);
    }

    /**
     * Update current sort mode by setting a new sort mode item as selected and de-select the
     * previous selection.
     * @param oldSortMode The previous sort mode.
     * @param newSortMode The current/new sort mode.
     */
    public void updateSelectedSortModeItem(SortMode oldSortMode, SortMode newSortMode) {

        // The old row is reset before the new one is marked, so when both sort modes map to the
        // same row, that row ends up selected. Nothing is redrawn if the Categories section does
        // not exist yet.
        String categoriesTitle = mLoadHelper.getCategoriesTitle();
        SectionAdapter categoriesSection = mSectionAdapters.get(categoriesTitle);
        if (categoriesSection != null) {
            AppTrayDrawerItemType oldItemType = convertSortModeToItemType(oldSortMode);
            int pos = categoriesSection.getPosition(oldItemType);
            if (pos != -1) {
                categoriesSection.setBackgroundDrawable(null, pos);
                enableColorFilters(oldItemType, categoriesSection, null, null);
            }

            AppTrayDrawerItemType newItemType = convertSortModeToItemType(newSortMode);
            pos = categoriesSection.getPosition(newItemType);
            if (pos != -1) {
                Drawable selectedItemBg = mLoadHelper.getSelectedBackgroundDrawable();
                categoriesSection.setBackgroundDrawable(selectedItemBg, pos);

                int color = getThemeAccentColor();
                enableColorFilters(newItemType, categoriesSection, null,
                        createThemeAccentColorFilter(color));
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Maps a sort mode to its Categories row; RECENTLY_INSTALLED uses the downloaded row, and any
     * mode not listed falls to OWN_ORDER. A null sortMode throws NullPointerException at the
     * switch.
     */
    private AppTrayDrawerItemType convertSortModeToItemType(SortMode sortMode) {

        AppTrayDrawerItemType result;

        switch (sortMode) {
        case ALPHABETICAL:
            result = AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL;
            break;
        case MOST_USED:
            result = AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_MOST_USED;
            break;
        case RECENTLY_INSTALLED:
            result = AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_DOWNLOADED;
            break;
        default:
            result = AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_OWN_ORDER;
            break;
        }

        return result;
    }

    @Override
    public void onModelChanged() {
        // Events arriving before the model is loaded are ignored. The first loaded event starts
        // initialize, events arriving while loading is under way are dropped, and later events
        // only refresh the downloaded count.
        if (mAppTrayModel.isLoaded()) {
            switch (mState) {
                case STATE_INITIALIZED:
                    updateNumberOfDownloadedItems();
                    break;
                case STATE_UNINITIALIZED:
                    initialize();
                    break;
                case STATE_INITIALIZING:
                    // We are in the process of loading our data already.
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Changes to single items and to their order don't affect the drawer rows, so these events are
     * ignored.
     */
    @Override
    public void onModelItemChanged(long itemId) {
    }

    @Override
    public void onModelOrderChanged() {
    }

    private void initialize() {
        // Repeats the onModelChanged checks, so a call in any other state, or before the model is
        // loaded, does nothing.
        if (mState != STATE_UNINITIALIZED || !mAppTrayModel.isLoaded()) {
            return;
        }

        // Set before posting the task, so a model change arriving during loading does not start a
        // second load.
        mState = STATE_INITIALIZING;

        // Item data is loaded on a worker thread and the sections are set up when it finishes.
        final Map<String, List<AppTrayDrawerItemData>> itemDataMap =
                new HashMap<String, List<AppTrayDrawerItemData>>();
        // The sort mode and count are read here, before posting, so the posted task works on this
        // copy of the values.
        final SortMode sortMode = mAppTrayModel.getPreferences().getSortMode();
        final int numberOfDownloadedItems = mAppTrayModel.getNumberOfDownloadedItems();
        
        mWorker.post(new Worker.Task() {
            @Override
            public void onExecute() {
                // Fills itemDataMap with one list per section title; onFinish reads the same map.
                mLoadHelper.loadItemData(sortMode, numberOfDownloadedItems, itemDataMap);
            }

            @Override
            public void onFinish() {
                // The put order below sets the display order: Actions, Categories, then Apps if
                // present, then the section named by Proxy.AppTrayDrawer.getConfigureTitle(). Each
                // put is paired with addTitle to keep the title indexes aligned, and the Actions
                // title is added hidden.
                String title = mLoadHelper.getActionsTitle();
                String getAppsTitle = mLoadHelper.getAppsTitle();
                String categoryTitle = mLoadHelper.getCategoriesTitle();

                List<AppTrayDrawerItemData> itemDataList = itemDataMap.get(title);
                mSectionAdapters.put(title, new SectionAdapter(mContext, itemDataList));
                mTitleAdapter.addTitle(title, false);

                itemDataList = itemDataMap.get(categoryTitle);
                mSectionAdapters.put(categoryTitle, new SectionAdapter(mContext, itemDataList));
                mTitleAdapter.addTitle(categoryTitle, true);

                itemDataList = itemDataMap.get(getAppsTitle);
                // The Apps section and its title are only added when the loader produced a list
                // for that title.
                if (itemDataList != null) {
                    mSectionAdapters.put(getAppsTitle, new SectionAdapter(mContext, itemDataList));
                    mTitleAdapter.addTitle(getAppsTitle, true);
                }

                title = Proxy.AppTrayDrawer.getConfigureTitle();
                itemDataList = itemDataMap.get(title);
                mSectionAdapters.put(title, new SectionAdapter(mContext, itemDataList));
                mTitleAdapter.addTitle(title, true);

                // Stores the current model count, so the next updateNumberOfDownloadedItems only
                // rebuilds the text when that count changes.
                mNumberOfDownloadedItems = mAppTrayModel.getNumberOfDownloadedItems();

                // Setup colors to initial state where remove mode is not required
                setupColorFilters(false);

                // Set last, after the sections exist and setupColorFilters has redrawn them, so
                // later model changes take the update path.
                mState = STATE_INITIALIZED;
            }
        });
    }
}
