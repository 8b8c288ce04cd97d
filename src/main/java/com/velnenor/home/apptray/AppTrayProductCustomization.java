package com.velnenor.home.apptray;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.customization.ProductCustomizationView;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.util.PagedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Helper class that handles the product customization for the app tray.
 */
public class AppTrayProductCustomization extends ProductCustomizationView {

    /**
     * The supported root level group types.
     */
    private static final String[] SUPPORTED_TAGS = {
        "activities",
        "app-tray",
        "folders",
        "remove-folders"
    };
    private static final String APPTRAY_SORT_ALPHABETICAL = "alpha";
    private static final String APPTRAY_SORT_MOSTUSED = "most-used";
    private static final String APPTRAY_SORT_RECENTLYINSTALLED = "recent-inst";
    private static final String APPTRAY_SORT_FREE = "free";
    private AppTrayPreferenceManager.SortMode mSortMode =
        AppTrayPreferenceManager.SortMode.OWN_ORDER;

    private PagedList<Item> mCache;
    private Storage mStorage;
    /**
     * Creates a new instance and inserts all the items into the paged list.
     *
     * @param context The context.
     * @param modelHandler The model handler.
     * @param folderManager The folder manager.
     * @param store The class to load and save items to the data base.
     */
    public AppTrayProductCustomization(Context context, PackageHandler modelHandler,
            FolderManager folderManager, Storage store) {
        super(context, modelHandler, folderManager);
        Resources res = context.getResources();
        int columnAmount = res.getInteger(R.integer.apptray_grid_columns);
        int rows = res.getInteger(R.integer.apptray_grid_rows);
        mStorage = store;
        // Page capacity is the grid size; for example 4 columns and 5 rows give 20 items per page.
        mCache = new PagedList<Item>(columnAmount * rows);
    }

    @Override
    public String getName() {
        return "Apptray product customization";
    }

    @Override
    public void clearData() {
        mStorage.clear("apptray");
        AppTrayPreferenceManager.clearPreferences(mContext);
    }

    /**
     * Get the customization identifier for this customization.
     *
     * @param context the context.
     * @return The customization identifier.
     */
    public static int getCustomizationId(Context context) {
        return context.getResources().getInteger(R.integer.apptray_customization_id);
    }

    @Override
    protected boolean supportsGroup(String groupType) {
        return inArray(SUPPORTED_TAGS, groupType);
    }

    @Override
    public int getCustomizationIdentifier() {
        return getCustomizationId(mContext);
    }

    @Override
    protected boolean handleKey(String groupType, HashMap<String, String> attributes) {
        boolean preferenceFound = false;
        if ("app-tray".equals(groupType)) {
            String value = attributes.get("sorting-order");
            if (value != null) {
                // An unknown value maps to OWN_ORDER; a missing attribute keeps the current mode.
                // The group counts as handled either way.
                mSortMode = convertSortMode(value);
            }
            preferenceFound = true;
        }
        return preferenceFound;
    }

    @Override
    protected void removeOverlappingItems(Item item) {
        // Do nothing
    }

    @Override
    protected boolean addItem(Item item) {
        ItemLocation location = item.getLocation();
        // Position -1 means the item has no explicit place and goes to the default spot instead.
        if (location != null && item.getLocation().position != -1) {
            // If we have a valid position on the item location object, attempt to insert using that
            mCache.expandInsert(location.page, location.position, item);
        } else { // Otherwise use the default place for this set of items
            if (addNewItemsLast()) {
                mCache.addLast(item);
            } else {
                mCache.addInFirstAvailableLocation(item);
            }
        }
        return true;
    }

    @Override
    protected void removeItem(Item item) {
        // Loops until remove() returns false, so every copy is removed, not just the first.
        while (mCache.remove(item)) { // Remove all copies (there should only be one):
        }
    }

    /**
     * Controls the placement of new items. If true, all items that the scene
     * has not configured an explicit location for will be added to the last
     * page, at the next free space. Otherwise the items will be added to the
     * first page where there is room.
     *
     * @return If new items will be added last or not.
    */
    private boolean addNewItemsLast() {
        return true;
    }

    @Override
    protected String getPageViewName() {
        return "apptray";
    }

    @Override
    protected XmlPullParser getDefaultResource() {
        XmlPullParser parser = null;
        try {
            parser = mContext.getResources().getXml(R.xml.default_settings_apptray);
        } catch (Resources.NotFoundException nfe) {
            Log.w(getName(), "Failed to find customization xml file", nfe);
        }
        return parser;
    }

    @Override
    protected XmlPullParser getCustomSettingsResource() {
        XmlPullParser parser = null;
        try {
            parser = mContext.getResources().getXml(R.xml.custom_settings_apptray);
        } catch (Resources.NotFoundException nfe) {
            Log.w(getName(), "Failed to find customization xml file", nfe);
        }
        return parser;
    }

    @Override
    protected boolean addActivity(int page, int position, int x, int y, String folderId,
            String name, String packageName) {
        // Any earlier entry for the same activity, at top level or inside a folder, is removed
        // first, so a later definition replaces an earlier one instead of duplicating it.
        ActivityItem item = new ActivityItem(packageName, name);
        removeActivity(item);
        removeItemFromFolders(item);
        return super.addActivity(page, position, x, y, folderId, name, packageName);
    }

    @Override
    protected boolean addFolder(int page, int position, int x, int y, String id, String name,
            String category) {
        // A folder defined again replaces the earlier definition.
        removeFolder(new FolderItem(name, id));
        return super.addFolder(page, position, x, y, id, name, category);
    }

    @Override
    protected List<Item> getItems() {
        List<Item> itemList = new ArrayList<Item>();
        int pageSize = mCache.getMaxPageSize();
        for (int page = 0; page < mCache.getNumberOfPages(); page++) {
            List<Item> pageContent = mCache.getPage(page);
            if (pageContent != null) {
                // Positions beyond the page size are skipped even if the page list holds more
                // entries.
                for (int pos = 0; pos < pageSize && pos < pageContent.size(); pos++) {
                    Item i = mCache.get(page, pos);
                    if (i != null) {
                        ItemLocation location = i.getLocation();
                        // Locations are rewritten from the list's actual page and index. The grid
                        // cell is zeroed because the app tray places items by page and position
                        // only.
                        location.page = page;
                        location.position = pos;
                        location.grid.col = 0;
                        location.grid.row = 0;
                        itemList.add(i);
                    }
                }
            }
        }
        return itemList;
    }

    @Override
    protected void store() {
        // Items and the sort order are saved separately; the sort order write result is not
        // checked.
        mStorage.insertPageViewItems("apptray", getItems());
        storeSortOrder(mSortMode);
    }

    private void storeSortOrder(AppTrayPreferenceManager.SortMode sortMode) {
        AppTrayPreferenceManager.storeSortOrderSync(mContext, sortMode);
    }

    private AppTrayPreferenceManager.SortMode convertSortMode(String setting) {
        AppTrayPreferenceManager.SortMode sortMode;
        if (APPTRAY_SORT_FREE.equals(setting)) {
            sortMode = AppTrayPreferenceManager.SortMode.OWN_ORDER;
        } else if (APPTRAY_SORT_ALPHABETICAL.equals(setting)) {
            sortMode = AppTrayPreferenceManager.SortMode.ALPHABETICAL;
        } else if (APPTRAY_SORT_MOSTUSED.equals(setting)) {
            sortMode = AppTrayPreferenceManager.SortMode.MOST_USED;
        } else if (APPTRAY_SORT_RECENTLYINSTALLED.equals(setting)) {
            sortMode = AppTrayPreferenceManager.SortMode.RECENTLY_INSTALLED;
        } else {
            sortMode = AppTrayPreferenceManager.SortMode.OWN_ORDER;
        }
        return sortMode;
    }
}
