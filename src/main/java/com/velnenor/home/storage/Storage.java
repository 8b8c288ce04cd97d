package com.velnenor.home.storage;

import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.statistics.StatisticsItem;

import java.util.List;
import java.util.Map;

/**
 * Storage interface abstracting where the items are stored.
 */
public interface Storage {

    /** Name of the page view used by the desktop */
    String DESKTOP_PAGE_VIEW = "desktop";

    /** Name of the page view used by the app tray */
    String APP_TRAY_PAGE_VIEW = "apptray";

    /** Name of the page view used by the folder */
    String FOLDER_PAGE_VIEW = "folder";

    /** Name of the page view used by the Stage */
    String STAGE_PAGE_VIEW = "stage";

    /**
     * Inserts the list of items into the database in one transaction, deletes
     * all items already in the database associated with the page view and
     * replace with the input list.
     * @param pageViewName The name of the page view
     * @param items List of items to be inserted
     * @param oldItems The previous items of this page view
     */
    void syncPageViewItems(String pageViewName, List<Item> items, List<Item> oldItems);

    /**
     * Inserts the list of items into the database in one transaction.
     * Items which already exists (same id) in the database will be updated.
     * @param pageViewName The name of the page view
     * @param items List of items to be inserted
     */
    void insertPageViewItems(String pageViewName, List<Item> items);

    /**
     * Inserts the list of items into the database in one transaction.
     * Items which already exists (same id) in the database will be updated.
     * @param folderId The id of the folder
     * @param items List of items to be inserted
     */
    void insertFolderItems(long folderId, List<Item> items);

    /**
     * Gets a list of {@link Item} with a specified page view name.
     * @param pageViewName The name of the page view ({@link Storage#DESKTOP_PAGE_VIEW}, {@link Storage#APP_TRAY_PAGE_VIEW}, {@link Storage#FOLDER_PAGE_VIEW} or {@link Storage#STAGE_PAGE_VIEW})
     * @return List of items
     */
    List<Item> getPageViewItems(String pageViewName);

    /**
     * Updates the items in the list in one transaction.
     * @param items The new items
     * @return The number of rows affected in the database
     */
    int updateItems(List<Item> items);

    /**
     * Updates the item in the database.
     * @param item The new items
     * @return The number of rows affected in the database. 1 for true
     */
    int updateItem(Item item);

    /**
     * Deletes an {@link Item} from the database.
     * @param item The item to be deleted
     * @return The number of rows affected in the database. 1 for true
     */
    int deletePageViewItem(Item item);

    /**
     * Deletes an {@link Item} in a folder from the database.
     * @param item The item to be deleted
     */
    void deleteFolderItem(Item item);

    /**
     * Updates the folder items in a transaction and also removes the affected items
     * from the application table.
     * @param items The items to be inserted as a List of Item objects
     * @return The number of rows affected in the database
     */
    int updateFolderItems(List<Item> items);

    /**
     * Gets a list of items in a specified folder.
     * @param folderItem The folder as a FolderItem for which items should be fetched
     * @return List of items for the specified folder
     */
    List<Item> getFolderItems(FolderItem folderItem);

    /**
     * Gets the folder with a specified id.
     * @param folderid The id of the folder as a string
     * @return The folder item
     */
    FolderItem getFolderItem(String folderid);

    /**
     * Resets the entire storage.
     */
    void clear();

    /**
     * Resets all folder data in the database.
     */
    void clearFolderData();


    // Statistics related methods

    /**
     * Gets a list of {@link StatisticsItem} from the database.
     * @return List of statistics for the applications
     */
    List<StatisticsItem> getApplicationStatistics();

    /**
     * Inserts a list of statistics for applications to be inserted.
     * @param items List of statistics for the applications to be inserted
     */
    void insertStatisticsItems(List<StatisticsItem> items);

    /**
     * Inserts an application statistic item into the database.
     * @param item The item to be added
     * @return The new row ID for the inserted item
     */
    long insertStatisticsItem(StatisticsItem item);

    /**
     * Deletes an item from the database.
     * @param item The item to be deleted
     */
    void deleteStatisticsItem(StatisticsItem item);

    /**
     * Deletes items from the database.
     * @param ids List of IDs to be deleted in a string representation
     */
    void deleteStatistics(String ids);

    /**
     * Resets all statistics data in the database.
     */
    void clearStatisticsData();


    // Badge related methods

    /**
     * Gets the items with badges from the database.
     * @return Map of items and their badge count
     */
    Map<Item, String> getBadges();

    /**
     * Inserts an item for an activity to be displayed with a badge count.
     * @param name The class name of the activity
     * @param packageName The package name for the activity
     * @param badge The badge data to be displayed
     */
    void insertBadge(String name, String packageName, String badge);

    /**
     * Inserts an item for an activity to be displayed with a badge count.
     * @param badges List of items to be save
     */
    void insertBadges(List<BadgeData> badges);

    /**
     * Deletes an activity with the associated badge data information.
     * @param name Class name of the activity for which to remove badge information.
     * @param packageName Package name for the activity
     * @return The number of rows affected in the database
     */
    int deleteBadge(String name, String packageName);


    /**
     * Clears all items in a specified page view.
     * @param pageViewName The page view from which items need to be removed
     */
    void clear(String pageViewName);
}
