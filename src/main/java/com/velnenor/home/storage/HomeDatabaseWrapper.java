/*
 * Stores and loads launcher data in SQLite across four tables: page view items in
 * application_table, folder contents in folders_table, launch counts in statistics_table and badge
 * messages in badge_table. Every public method apart from the constructor is synchronized on the
 * wrapper and fetches the writable database from the open helper. Each write runs in a transaction
 * that commits only when the try block finishes without throwing. Items become ContentValues
 * through ItemSerializerFactory and are rebuilt from a row's item_type column. A non-negative
 * unique id marks an item that already has a row; inserts set it to the new row id, and successful
 * deletes replace it through setNewUniqueId.
 */
package com.velnenor.home.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.statistics.StatisticsItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of Storage interface. Uses SQLite.
 */
public class HomeDatabaseWrapper implements Storage {

    /**
     * Log tag for the warnings written when a single insert or update in a batch fails; those
     * failures are logged and do not abort the transaction.
     */
    private static final String TAG = "HomeDatabaseWrapper";

    /**
     * Columns fetched when loading the "apptray" page view. A cursor holds only the projected
     * columns, so any column the item serializer reads for app tray items must be listed here.
     */
    private static final String[] APP_TRAY_PROJECTION = new String[] {
            "_id",
            "page_view",
            "page_index",
            "page_position",
            "item_type",
            "name",
            "package_name",
            "cellx",
            "celly",
            "arbitrary_data"
    };

    /**
     * Columns fetched for the "desktop" page view. Unlike the app tray set, it includes intent,
     * span sizes, item_id, image and icon resource names.
     */
    private static final String[] DESKTOP_PROJECTION = new String[] {
            "_id",
            "item_type",
            "page_index",
            "page_position",
            "name",
            "package_name",
            "intent",
            "page_view",
            "cellx",
            "celly",
            "spanx",
            "spany",
            "item_id",
            "arbitrary_data",
            "image",
            "package_resource_name",
            "icon_resource_name"
    };

    /**
     * Columns fetched by getFolderItems for the contents of every folder; folder_id links each row
     * to its parent folder.
     */
    private static final String[] FOLDERS_PROJECTION = new String[] {
            "_id",
            "folder_id",
            "item_type",
            "page_index",
            "page_position",
            "name",
            "package_name",
            "intent",
            "page_view",
            "cellx",
            "celly",
            "spanx",
            "spany",
            "item_id",
            "image",
            "package_resource_name",
            "icon_resource_name"
    };

    /**
     * Read back by column name in createStatisticsItemFromCursor, so the order of this array does
     * not matter.
     */
    private static final String[] STATISTICS_PROJECTION = new String[] {
            "package_name",
            "name",
            "start_count"
    };

    /**
     * Columns read by getBadges, again by name rather than by position.
     */
    private static final String[] BADGE_PROJECTION = new String[] {
            "package_name",
            "name",
            "badge"
    };

    /**
     * Columns fetched for the "stage" page view; the same as the desktop set except for spanx and
     * spany.
     */
    private static final String[] STAGE_PROJECTION = new String[] {
            "_id",
            "page_view",
            "page_index",
            "page_position",
            "item_type",
            "item_id",
            "name",
            "package_name",
            "cellx",
            "celly",
            "intent",
            "arbitrary_data",
            "image",
            "package_resource_name",
            "icon_resource_name"
    };

    /**
     * The only source of the database handle; getDatabase asks it for the writable database at the
     * start of every operation instead of caching one.
     */
    private HomeSQLiteOpenHelper mHomeSQLiteOpenHelper;

    /**
     * Constructor of HomeDatabaseWrapper.
     * @param homeSQLiteOpenHelper An instance of HomeSQLiteOpenHelper.
     */
    public HomeDatabaseWrapper(final HomeSQLiteOpenHelper homeSQLiteOpenHelper) {
        mHomeSQLiteOpenHelper = homeSQLiteOpenHelper;
    }

    /**
     * Updates an item.
     * @param item The item to update.
     * @return The number of affected rows.
     */
    @Override
    public synchronized int updateItem(final Item item) {
        // Updates exactly one application_table row, keyed by the item's unique id. The result is
        // 0 when no row has that id, for example when the item was never inserted.
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();

        final ContentValues value =
                ItemSerializerFactory.createContentValueFromItem(item);

        int result;
        try {
            result = database.update("application_table", value,
                    "_id = ?",
                    new String[]{String.valueOf(item.getUniqueId())});
            // Marks the transaction for commit; if update throws, endTransaction in the finally
            // block rolls it back.
            database.setTransactionSuccessful();
        } finally {

            database.endTransaction();
        }
        return result;
    }

    /**
     * Updates multiple items at once.
     * @param items The items to update.
     * @return The number of affected rows.
     */
    @Override
    public synchronized int updateItems(final List<Item> items) {
        // Applies every update in one transaction, so either all of them are kept or, if one
        // throws, none are.
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        int result = 0;
        try {
            for (Item item : items) {
                ContentValues value =  ItemSerializerFactory.createContentValueFromItem(item);
                // Rows affected are summed. For example, three items where one has no matching row
                // give a result of 2, and nothing flags the missing row.
                result += database.update("application_table", value,
                        "_id = ?",
                        new String[]{String.valueOf(item.getUniqueId())});
            }
            database.setTransactionSuccessful();
        } finally {

            database.endTransaction();
        }

        return result;
    }

    /**
     * Loads a list of items by page view.
     * @param pageViewName The desired page view.
     * @return A list of items.
     */
    @Override
    public synchronized List<Item> getPageViewItems(final String pageViewName) {
        List<Item> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        // An unknown view name gives a null projection, which makes the query return every column.
        String[] PROJECTION = getProjectionForPageView(pageViewName);
        String orderBy = null;
        // Only the app tray is sorted, by page then by position within the page. Other views come
        // back in whatever order SQLite returns.
        if ("apptray".equals(pageViewName)) {
            orderBy = "page_index,page_position";
        }
        Cursor cursor = database.query("application_table", PROJECTION,
                "page_view = ?",
                new String[]{ pageViewName }, null, null,
                orderBy);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Each row is turned into the Item subtype named by its item_type column.
                    result.add(createItemFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Inserts a list of items by page view.
     * @param pageViewName The desired page view.
     * @param items The list of items to be inserted.
     */
    @Override
    public synchronized void insertPageViewItems(final String pageViewName,
            final List<Item> items) {
        // Inserts new items and updates stored ones in one transaction. Each row's page_view value
        // comes from the item's serialized values, not from the pageViewName argument.
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {

            doInsertOrUpdateItems(database, items);
            database.setTransactionSuccessful();
        } finally {

            database.endTransaction();
        }
    }

    /**
     * Sync an entire page view by removing items and adding items.
     * @param pageViewName The desired page view.
     * @param itemsToAdd The list of items to be added or updated.
     * @param itemsToDelete The list of items to be deleted from database.
     */
    @Override
    public synchronized void syncPageViewItems(final String pageViewName,
            final List<Item> itemsToAdd, final List<Item> itemsToDelete) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // All deletions run before the inserts and updates, inside the same transaction.
            for (Item itemToDelete : itemsToDelete) {
                // A negative id means the item was never stored, so there is no row to delete.
                if (itemToDelete.getUniqueId() >= 0) {
                    int count = database.delete("application_table",
                            "_id = ?",
                            new String[]{String.valueOf(itemToDelete.getUniqueId())});
                    if (count > 0) {
                        // The item gets a new id only when a row was actually removed. Changes to
                        // in-memory ids are not undone if the later inserts throw and the
                        // transaction rolls back.
                        itemToDelete.setNewUniqueId();
                    }
                }
            }
            doInsertOrUpdateItems(database, itemsToAdd);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts a statistics item.
     * @param item The item to be inserted.
     * @return The row Id of the newly inserted row, or -1 if an error occurred.
     */
    @Override
    public synchronized long insertStatisticsItem(final StatisticsItem item) {
        // Stays -1 if the helper throws; the finally block then ends the transaction without
        // committing.
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        long retVal = -1;
        try {
            retVal = insertStatisticsItem(database, item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return retVal;
    }

    /**
     * Deletes a statistics item.
     * @param item The item to be deleted.
     */
    @Override
    public synchronized void deleteStatisticsItem(final StatisticsItem item) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // Removes only the row for this exact package and activity name pair.
            database.delete("statistics_table",
                    "package_name=? AND " +
                    "name =?",
                    new String[]{ item.getPackageName(), item.getName() });
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes all statistics of an application.
     * @param packagename The packagename of the application to delete
     */
    @Override
    public synchronized void deleteStatistics(final String packagename) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // Removes every statistics row of the package, whatever its activity name.
            database.delete("statistics_table",
                    "package_name=?",
                    new String[]{ packagename });
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts a list of statistics items.
     * @param statisticsItems The list of items to be inserted.
     */
    @Override
    public synchronized void insertStatisticsItems(final List<StatisticsItem> statisticsItems) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // A -1 result from the helper is only logged. The loop goes on and the batch still
            // commits without the failed item.
            for (StatisticsItem item : statisticsItems) {
                insertStatisticsItem(database, item);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Clears all statistics data.
     */
    @Override
    public synchronized void clearStatisticsData() {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // A null where clause deletes every row of the table.
            database.delete("statistics_table", null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Load the stored application statistics.
     * @return A list of application statistics items.
     */
    @Override
    public synchronized List<StatisticsItem> getApplicationStatistics() {
        List<StatisticsItem> items = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        // No ordering is requested, so callers must not rely on the order of the returned items.
        Cursor cursor = database.query("statistics_table",
                STATISTICS_PROJECTION, null, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(createStatisticsItemFromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Loads a list of folder items.
     * @param folderItem The parent folderItem to load folder items for
     * @return A list of items.
     */
    @Override
    public synchronized List<Item> getFolderItems(FolderItem folderItem) {
        List<Item> result = new ArrayList<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            // Children are found through the parent folder's unique id and returned in
            // page_position order.
            cursor = database.query("folders_table",
                    FOLDERS_PROJECTION, "folder_id = ?",
                    new String[]{ String.valueOf(folderItem.getUniqueId()) }, null, null,
                    "page_position");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result.add(createItemFromCursor(cursor));
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even when building an item from a
            // row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Inserts a list of items by folder item.
     * @param folderId The folder item id.
     * @param items The list of items to be inserted.
     */
    @Override
    public synchronized void insertFolderItems(long folderId, List<Item> items) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            for (Item item : items) {
                ContentValues value =  ItemSerializerFactory.createContentValueFromItem(item);
                // Throwing here aborts the whole batch: endTransaction rolls back rows already
                // inserted in this call, although items processed earlier keep their assigned ids.
                if (value == null) {
                    throw new NullPointerException("ContentValues is null");
                }
                // Links the row to its folder; put replaces any folder_id already present in the
                // serialized values.
                value.put("folder_id", folderId);
                // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of
                // folders_table replaces the existing row instead of failing.
                long row_id = database.insertWithOnConflict("folders_table", null,
                        value, SQLiteDatabase.CONFLICT_REPLACE);
                // The returned row id becomes the item's id. updateFolderItems and
                // deleteFolderItem later use it as the _id key.
                item.setUniqueId(row_id);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates a list of folder items.
     * @param items The list of items to be updated.
     * @return The number of affected rows.
     */
    @Override
    public synchronized int updateFolderItems(List<Item> items) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        int result = 0;
        try {
            for (Item item : items) {
                ContentValues value =  ItemSerializerFactory.createContentValueFromItem(item);
                // Same summing as updateItems, but against folders_table; items without a matching
                // row add 0.
                result += database.update("folders_table", value,
                        "_id = ?",
                        new String[]{String.valueOf(item.getUniqueId())});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Deletes a folder item.
     * @param item Item.
     */
    @Override
    public synchronized void deleteFolderItem(final Item item) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // Deletes a single row by its _id; child rows of other folders are untouched.
            database.delete("folders_table",
                    "_id = ?",
                    new String[]{ String.valueOf(item.getUniqueId()) });
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Clears all folder data.
     */
    @Override
    public synchronized void clearFolderData() {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // Empties every folder's contents. application_table rows, including the folder
            // entries themselves, are left as they are.
            database.delete("folders_table", null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts a badge for an item.
     * @param badgeMessage The message.
     * @param packageName The package name of the item.
     * @param activityName The name of activity associated with this badge
     */
    @Override
    public synchronized void insertBadge(String badgeMessage, String packageName,
            String activityName) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();

        try {
            // The insert result is not checked here, so a failed badge insert gives no sign to the
            // caller, unlike insertBadges, which logs it.
            ContentValues values = new ContentValues();
            values.put("package_name", packageName);
            values.put("name", activityName);
            values.put("badge", badgeMessage);
            database.insert("badge_table", null, values);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts a list of badges.
     *
     * @param badges List of BadgeData.
     */
    @Override
    public synchronized void insertBadges(List<BadgeData> badges) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();

        try {
            for (BadgeData badgeData : badges) {
                ContentValues values = new ContentValues();
                values.put("package_name", badgeData.getPackageName());
                values.put("name",
                        badgeData.getActivityName());
                values.put("badge", badgeData.getBadgeString());

                // SQLiteDatabase.insert reports a failure as -1 rather than by throwing.
                long row_id = database.insert("badge_table", null, values);

                if (row_id < 0) {
                    // A failure is only logged. The remaining badges are still inserted and
                    // committed, so a batch can be stored in part.
                    Log.w(TAG, "Inserting of badge for " + badgeData.getPackageName() + " failed");
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes a badge.
     *
     * @param packageName The package name of application.
     * @param activityName The name of activity associated with this badge.
     * @return The number of rows affected.
     */
    @Override
    public synchronized int deleteBadge(String packageName, String activityName) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        int count;
        try {
            // The result is the number of badge rows removed for the pair; 0 means no badge was
            // stored for it.
            count = database.delete("badge_table",
                    "package_name = ? AND "
                            + "name = ? ",
                    new String[] { packageName, activityName });
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }


    /**
     * Get all the badges from DB.
     *
     * @return A map of items to badge message.
     */
    @Override
    public synchronized Map<Item, String> getBadges() {
        Map<Item, String> badgeMap = new HashMap<>();
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("badge_table", BADGE_PROJECTION,
                    null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indices are looked up by name on each row; they are the same for
                    // every row of this cursor.
                    int indexPackageName = cursor.getColumnIndex(
                            "package_name");
                    String packageName = cursor.getString(indexPackageName);

                    int indexName = cursor.getColumnIndex(
                            "name");
                    String name = cursor.getString(indexName);

                    int indexBadge = cursor.getColumnIndex(
                            "badge");
                    String badgeMessage = cursor.getString(indexBadge);

                    // HashMap.put keeps the last message read when two rows produce keys that
                    // compare equal.
                    badgeMap.put(new ActivityItem(packageName, name), badgeMessage);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return badgeMap;
    }

    /**
     * Deletes an item.
     * @param item Item.
     * @return The number of rows affected.
     */
    @Override
    public synchronized int deletePageViewItem(final Item item) {
        // Returns 0 and leaves the item's id unchanged when no row has that id.
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        int count = 0;
        try {
            count = database.delete("application_table",
                    "_id = ?",
                    new String[]{ String.valueOf(item.getUniqueId()) });
            if (count > 0) {
                // A new id is assigned only after a real delete, so the item is not later updated
                // against a row that no longer exists.
                item.setNewUniqueId();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * Clear all data in database.
     */
    @Override
    public synchronized void clear() {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // All four tables are emptied in one transaction, so either all of them are cleared
            // or, if one delete throws, none is.
            database.delete("application_table", null, null);
            database.delete("folders_table", null, null);
            database.delete("statistics_table", null, null);
            database.delete("badge_table", null, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The database is closed even when a delete throws; the next operation gets a handle
            // again through getDatabase.
            database.close();
        }
    }

    /**
     * Deletes only the application_table rows of one page view; folder, statistics and badge rows
     * stay. Like clear(), it closes the database afterwards.
     */
    @Override
    public synchronized void clear(final String pageViewName) {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            database.delete("application_table",
                    "page_view = ?",
                    new String[]{ pageViewName });
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Loads a folder item.
     * @param custKey customization key
     * @return A folder item
     */
    @Override
    public synchronized FolderItem getFolderItem(String custKey) {
        // Looks up the item whose arbitrary_data equals the customization key and returns it only
        // if it is a folder. Otherwise, or when no row matches, it returns null.
        Item item = null;
        FolderItem result = null;
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            // A null projection fetches every column, so the serializer can read whatever it needs
            // for any item type.
            cursor = database.query("application_table", null,
                    "arbitrary_data = ?",
                    new String[]{ custKey }, null, null, null);
            // Only the first matching row is used; any further matches are ignored.
            if (cursor != null && cursor.moveToNext()) {
                item = createItemFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A first row of any other item type yields null rather than searching further.
        if (item != null && (item instanceof FolderItem)) {
            result = (FolderItem) item;
        }
        return result;
    }

    private SQLiteDatabase getDatabase() {
        return mHomeSQLiteOpenHelper.getWritableDatabase();
    }

    /**
     * Writes each item as an update when its id is non-negative and as an insert otherwise. For
     * example, an item with id 5 updates row 5, while an item with id -1 is inserted and takes the
     * new row id, say 12. Failures are logged and skipped, so the caller's transaction still
     * commits the rest. The caller must have begun the transaction.
     */
    private void doInsertOrUpdateItems(final SQLiteDatabase database, final List<Item> items) {
        for (Item item : items) {
            ContentValues value =  ItemSerializerFactory.createContentValueFromItem(item);
            if (item.getUniqueId() >= 0) {
                int count = database.update("application_table", value,
                        "_id = ?",
                        new String[]{String.valueOf(item.getUniqueId())});
                // Anything but one affected row is logged, for example 0 when the row was already
                // deleted.
                if (count != 1) {
                    Log.w(TAG, "Updating of item data for " + item.toString() + " failed");
                }
            } else {
                long row_id = database.insert("application_table", null, value);
                if (row_id != -1) {
                    // Only a successful insert assigns the id; on failure the item keeps its
                    // negative id, and a later call tries to insert it again.
                    item.setUniqueId(row_id);
                } else {
                    Log.w(TAG, "Inserting item data for " + item.toString() + " failed");
                }
            }
        }

    }

    /**
     * Maps a page view name to its column set: "apptray", "desktop" and "stage" each have one, and
     * any other name falls through to null.
     */
    private String[] getProjectionForPageView(final String pageViewName) {
        if ("apptray".equals(pageViewName)) {
            return APP_TRAY_PROJECTION;
        } else if ("desktop".equals(pageViewName)) {
            return DESKTOP_PROJECTION;
        } else if ("stage".equals(pageViewName)) {
            return STAGE_PROJECTION;
        }
        // Unknown page view: a null projection queries all columns
        return null;
    }

    /**
     * item_type must be part of the projection, since the factory picks the Item subtype from it
     * before reading the other columns.
     */
    private Item createItemFromCursor(final Cursor cursor) {
        int index = cursor.getColumnIndex("item_type");
        String type = cursor.getString(index);
        Item item = ItemSerializerFactory.createItem(type, cursor);
        return item;
    }

    /**
     * Rebuilds a statistics entry from name and package and then sets its stored launch count.
     */
    private StatisticsItem createStatisticsItemFromCursor(final Cursor cursor) {
        String packageName = cursor.getString(cursor.getColumnIndex(
                "package_name"));
        String name = cursor.getString(cursor.getColumnIndex(
                "name"));
        int startCount = cursor.getInt(cursor.getColumnIndex(
                "start_count"));
        StatisticsItem item = new StatisticsItem(packageName, name);
        item.setStartCount(startCount);
        return item;
    }

    private long insertStatisticsItem(SQLiteDatabase database, StatisticsItem item) {
        ContentValues values = new ContentValues();
        values.put("package_name", item.getPackageName());
        values.put("name", item.getName());
        values.put("start_count", item.getStartCount());
        // Shared by the single and batch inserts so that both write the same three columns. Under
        // CONFLICT_REPLACE, a row clashing with a table constraint replaces the stored one instead
        // of failing.
        long retVal = database.insertWithOnConflict("statistics_table", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        if (retVal == -1) {
            Log.w(TAG, "Inserting of statistics data for " + item.getPackageName() + " failed");
        }
        return retVal;
    }
}
