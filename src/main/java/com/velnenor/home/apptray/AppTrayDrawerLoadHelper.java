/*
 * Builds the grouped menu entries for the app tray drawer. The constructor caches two group titles
 * and a selected-row background from resources. loadItemData then fills the caller's map with
 * lists keyed by group title: two fixed action entries, four sort entries with the current sort
 * mode highlighted, up to two entries for specific apps found through the package manager, and
 * finally whatever the launcher settings hook adds to the same map. getAppItemData resolves each
 * app entry and returns null when it cannot, so apps that are not found drop out of the menu. The
 * title getters return the same keys that loadItemData writes, so callers can look each group up.
 */
package com.velnenor.home.apptray;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.quadania.launcher.Proxy;
import com.quadania.launcher.R;
import com.velnenor.home.apptray.AppTrayDrawerAdapter.AppTrayDrawerItemData;
import com.velnenor.home.apptray.AppTrayPreferenceManager.SortMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper class for loading drawer item data
 */
public class AppTrayDrawerLoadHelper {

    /**
     * App tray drawer item types
     */
    public enum AppTrayDrawerItemType {
        /**
         * Search item
         */
        APPTRAY_DRAWER_ITEM_TYPE_SEARCH,
        /**
         * Uninstall item
         */
        APPTRAY_DRAWER_ITEM_TYPE_UNINSTALL,
        /**
         * Own order item
         */
        APPTRAY_DRAWER_ITEM_TYPE_OWN_ORDER,
        /**
         * Alphabetical order item
         */
        APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL,
        /**
         * Most used item
         */
        APPTRAY_DRAWER_ITEM_TYPE_MOST_USED,
        /**
         * Downloaded item
         */
        APPTRAY_DRAWER_ITEM_TYPE_DOWNLOADED,
        /**
         * Get app 1 item
         */
        APPTRAY_DRAWER_ITEM_TYPE_GET_APP_1,
        /**
         * Get app 2 item
         */
        APPTRAY_DRAWER_ITEM_TYPE_GET_APP_2,
        /**
         * Launcher settings item
         */
        APPTRAY_DRAWER_ITEM_TYPE_LAUNCGER_SETTINGS,
        /**
         * Invalid item
         */
        APPTRAY_DRAWER_ITEM_TYPE_UNDEFINED
    }

    /**
     * Key of the actions group in the item map; getActionsTitle returns this same constant, so
     * callers can find the list stored under it.
     */
    private static final String ACTIONS_TITLE = "";

    private final Context mContext;

    private final String mCategoriesTitle;

    private final String mAppsTitle;

    /**
     * Exposed through getSelectedBackgroundDrawable; loadItemData does not use this field and
     * loads its own selected background with a separate getDrawable call.
     */
    private final Drawable mSelectedBackgroundDrawable;

    /**
     * Constructor
     * @param context Context to be used
     */
    public AppTrayDrawerLoadHelper(Context context) {
        mContext = context;

        // The titles are read once here; loadItemData reads the same two string resources again as
        // map keys, so the getters match the keys in the map.
        Resources resources = context.getResources();
        mCategoriesTitle = resources.getString(R.string.app_tray_drawer_categories_title);
        mAppsTitle = resources.getString(R.string.app_tray_drawer_get_apps_title);
        mSelectedBackgroundDrawable = resources.getDrawable(R.drawable.drawer_list_selected);
    }

    /**
     * Loads drawer item data
     * @param sortMode Current sort mode of app tray
     * @param numberOfDownloadedItems Number of downloaded items to be set in the text
     * @param outItemDataMap Map to be used for loading item data, items are stored to the lists
     *        according to their group titles
     */
    public void loadItemData(SortMode sortMode, int numberOfDownloadedItems,
        Map<String, List<AppTrayDrawerItemData>> outItemDataMap) {
        // Each group list is written with put, so a list already under the same title is replaced,
        // not merged. An empty get-apps list is never written, so a list left under that title by
        // an earlier call stays in the map.
        final Resources resources = mContext.getResources();

        // Actions
        List<AppTrayDrawerItemData> actionList = new ArrayList<AppTrayDrawerItemData>();
        // One pixel size serves as both width and height, so every icon below gets square bounds
        // of iconWidth by iconWidth.
        final int iconWidth = resources.getDimensionPixelSize(R.dimen.apptray_drawer_icon_width);

        String uninstallText =
            resources.getString(R.string.app_tray_drawer_list_item_search);
        Drawable uninstallDrawable = resources.getDrawable(R.drawable.drawer_search);
        // A drawable starts with empty bounds, so each icon needs bounds set before it can paint
        // at a visible size.
        uninstallDrawable.setBounds(0, 0, iconWidth, iconWidth);

        // The search entry has no selected background and no intent; only its item type tells it
        // apart from the uninstall entry.
        actionList.add(new AppTrayDrawerItemData(
            uninstallText, uninstallDrawable, null,
            AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_SEARCH,
            null, null, null));

        // The variables are reused for the second action. The first item already holds its own
        // text and drawable references, so reassigning them here does not change it.
        uninstallText =
            resources.getString(R.string.app_tray_drawer_list_item_uninstall);
        uninstallDrawable = resources.getDrawable(R.drawable.drawer_icn_uninstall);
        uninstallDrawable.setBounds(0, 0, iconWidth, iconWidth);

        actionList.add(new AppTrayDrawerItemData(
            uninstallText, uninstallDrawable, null,
            AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_UNINSTALL,
            null, null, null));

        outItemDataMap.put(ACTIONS_TITLE, actionList);

        // Categories
        List<AppTrayDrawerItemData> categoriesList = new ArrayList<AppTrayDrawerItemData>();

        // One drawable instance is shared by whichever sort entry matches sortMode, and the others
        // get null, so at most one row is shown as selected. Example: with sortMode ALPHABETICAL,
        // only the second entry gets this background. A mode that matches none of the four checks
        // leaves all four rows unselected.
        Drawable selectedBgDrawable = resources.getDrawable(R.drawable.drawer_list_selected);

        String categoriesText =
            resources.getString(R.string.app_tray_drawer_list_item_categories_own_order);
        Drawable categoriesDrawable = resources.getDrawable(R.drawable.drawer_icn_own_order);
        categoriesDrawable.setBounds(0, 0, iconWidth, iconWidth);
        Drawable categoriesSelectedBgDrawable = null;
        if (sortMode == SortMode.OWN_ORDER) {
            categoriesSelectedBgDrawable = selectedBgDrawable;
        }
        categoriesList.add(new AppTrayDrawerItemData(
            categoriesText, categoriesDrawable, categoriesSelectedBgDrawable,
            AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_OWN_ORDER, null,
            null, null));

        categoriesText =
            resources.getString(R.string.app_tray_drawer_list_item_categories_alphabetical);
        categoriesDrawable = resources.getDrawable(R.drawable.drawer_icn_own_alphabetical);
        categoriesDrawable.setBounds(0, 0, iconWidth, iconWidth);
        categoriesSelectedBgDrawable = null;
        if (sortMode == SortMode.ALPHABETICAL) {
            categoriesSelectedBgDrawable = selectedBgDrawable;
        }
        categoriesList.add(new AppTrayDrawerItemData(
            categoriesText, categoriesDrawable, categoriesSelectedBgDrawable,
            AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_ALPHABETICAL, null,
            null, null));

        categoriesText =
            resources.getString(R.string.app_tray_drawer_list_item_categories_most_used);
        categoriesDrawable = resources.getDrawable(R.drawable.drawer_icn_own_most_used);
        categoriesDrawable.setBounds(0, 0, iconWidth, iconWidth);
        categoriesSelectedBgDrawable = null;
        if (sortMode == SortMode.MOST_USED) {
            categoriesSelectedBgDrawable = selectedBgDrawable;
        }
        categoriesList.add(new AppTrayDrawerItemData(
            categoriesText, categoriesDrawable, categoriesSelectedBgDrawable,
            AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_MOST_USED, null,
            null, null));

        // The downloaded label is a format string from resources, with numberOfDownloadedItems
        // filled in by String.format, so the count passed in appears in the menu text.
        String downloadedText = String.format(
            mContext.getString(R.string.app_tray_drawer_list_item_categories_downloaded),
            numberOfDownloadedItems);
        categoriesDrawable = resources.getDrawable(R.drawable.drawer_icn_own_downloaded);
        categoriesDrawable.setBounds(0, 0, iconWidth, iconWidth);
        categoriesSelectedBgDrawable = null;
        // The downloaded entry is the one highlighted for the RECENTLY_INSTALLED sort mode.
        if (sortMode == SortMode.RECENTLY_INSTALLED) {
            categoriesSelectedBgDrawable = selectedBgDrawable;
        }
        categoriesList.add(new AppTrayDrawerItemData(
            downloadedText, categoriesDrawable, categoriesSelectedBgDrawable,
            AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_DOWNLOADED, null,
            null, null));

        String categoriesTitle =
            resources.getString(R.string.app_tray_drawer_categories_title);
        outItemDataMap.put(categoriesTitle, categoriesList);


        // Get apps
        List<AppTrayDrawerItemData> appList = new ArrayList<AppTrayDrawerItemData>();

        // The package and class names of the two app entries come from string resources, not from
        // code.
        String getApp1PackageName = resources.getString(R.string.home_apptraydrawer_package_name_app_1);
        String getApp2PackageName = resources.getString(R.string.home_apptraydrawer_package_name_app_2);
        String getApp1InfoName = resources.getString(R.string.home_apptraydrawer_info_name_app_1);
        String getApp2InfoName = resources.getString(R.string.home_apptraydrawer_info_name_app_2);

        // A null result means the activity could not be resolved, and the entry is left out, so
        // the list holds zero, one or two items.
        AppTrayDrawerItemData getApp1Data =
            getAppItemData(getApp1PackageName, getApp1InfoName,
                AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_GET_APP_1, iconWidth);
        if (getApp1Data != null) {
            appList.add(getApp1Data);
        }

        AppTrayDrawerItemData getApp2Data =
            getAppItemData(getApp2PackageName, getApp2InfoName,
                AppTrayDrawerItemType.APPTRAY_DRAWER_ITEM_TYPE_GET_APP_2, iconWidth);
        if (getApp2Data != null) {
            appList.add(getApp2Data);
        }

        String appsTitle =
            resources.getString(R.string.app_tray_drawer_get_apps_title);
        // Example: if neither app resolves, appList is empty and no get-apps group is put in the
        // map, so a lookup by getAppsTitle finds nothing. The launcher settings hook still runs on
        // the same map.
        if (!appList.isEmpty()) {
            outItemDataMap.put(appsTitle, appList);
        }

        // Launcher settings
        Proxy.AppTrayDrawer.addLauncherSettings(resources, outItemDataMap);
    }

    /**
     * Retrieve drawer item data of Get Apps items
     * @param packageName Package name of the app
     * @param infoName Class name of the main activity to be launched in the app
     * @param itemType Item type
     * @param defaultIconWidth Icon width
     * @return App item data
     */
    private AppTrayDrawerItemData getAppItemData(String packageName, String infoName,
        AppTrayDrawerItemType itemType, int defaultIconWidth) {
        // Text and icon both stay null unless a matching activity is found, and that is what makes
        // the method return null below.
        String itemText = null;
        Drawable itemDrawable = null;
        AppTrayDrawerItemData appData = null;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit component limits the query to the named activity in the named package. MAIN
        // plus LAUNCHER limits it to launchable entry points.
        intent.setComponent(new ComponentName(packageName, infoName));
        // The intent is stored in the returned item, so these flags and the component go with the
        // entry.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PackageManager packageManager = mContext.getPackageManager();
        // With an explicit component and flags 0, the list holds at most the named activity. It is
        // empty when that package or class is not present.
        List<ResolveInfo> resolveList =
            packageManager.queryIntentActivities(intent, 0);

        Iterator<ResolveInfo> iterator = resolveList.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            // Matching on the class name checks that the resolved entry is the requested activity
            // before its icon and label are loaded. The loop stops at the first match.
            if (info.activityInfo.name.equals(infoName)) {
                ActivityInfo activityInfo = info.activityInfo;
                itemDrawable = activityInfo.loadIcon(packageManager);
                CharSequence label = activityInfo.loadLabel(packageManager);
                // A null label falls back to the activity class name, so a matched activity always
                // yields non-null text.
                itemText = ((label != null) ? label.toString() :
                    info.activityInfo.name);
                break;
            }
        }

        // The item is built only when both label and icon were loaded. Example: if resolveList is
        // empty, the loop body never runs, both values stay null, and null is returned.
        if (itemText != null && itemDrawable != null) {
            itemDrawable.setBounds(0, 0, defaultIconWidth, defaultIconWidth);
            appData = new AppTrayDrawerItemData(
                itemText, itemDrawable, null,
                itemType, intent, null, null);
        }

        return appData;
    }

    /**
     * Retrieve actions title
     * @return Actions title string
     */
    public String getActionsTitle() {
        return ACTIONS_TITLE;
    }

    /**
     * Retrieve categories title
     * @return Categories title string
     */
    public String getCategoriesTitle() {
        return mCategoriesTitle;
    }

    /**
     * Retrieve apps title
     * @return Apps title string
     */
    public String getAppsTitle() {
        return mAppsTitle;
    }

    /**
     * Retrieve the drawable which is to be used as a background for items which are selected
     * @return Drawable used as a background for selected items
     */
    public Drawable getSelectedBackgroundDrawable() {
        return mSelectedBackgroundDrawable;
    }

}
