/*
 * Converts a ShortcutItem to and from a row of the applications table, using the
 * ApplicationColumns names. createContentValues writes the item's location, page view, intent URI,
 * type name and icon data, and createItem reads those columns back to rebuild an equivalent item.
 * StorageManager registers an instance under the simple name "ShortcutItem", which is also the
 * value written to the item type column, so rows of that type are routed back here.
 */
package com.velnenor.home.storage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.storage.HomeSQLiteOpenHelper.ApplicationColumns;

import java.net.URISyntaxException;

public class ShortcutSerializer implements ItemSerializerFactory.Serializer {

    private static final String TAG = "ShortcutSerializer";

    /**
     * Shortcuts are always stored as one cell wide and one cell high, and createItem likewise
     * ignores the stored span columns.
     */
    private static final int SPAN_X = 1;

    private static final int SPAN_Y = 1;

    @Override
    public ContentValues createContentValues(Item item) {
        ShortcutItem shortcutItem = (ShortcutItem) item;
        ContentValues cv = new ContentValues();
        // Only a positive id is written, so an item not yet saved (id 0 or below) gets a new row
        // id from the table's AUTOINCREMENT key on insert.
        if (shortcutItem.getUniqueId() > 0) {
            cv.put(ApplicationColumns._ID, shortcutItem.getUniqueId());
        }
        cv.put(ApplicationColumns.KEY_NAME, shortcutItem.getLabel());
        cv.put(ApplicationColumns.KEY_PACKAGE_NAME, shortcutItem.getPackageName());
        cv.put(ApplicationColumns.KEY_PAGE_INDEX, shortcutItem.getLocation().page);
        cv.put(ApplicationColumns.KEY_PAGE_POSITION, shortcutItem.getLocation().position);
        cv.put(ApplicationColumns.KEY_CELLX, shortcutItem.getLocation().grid.col);
        cv.put(ApplicationColumns.KEY_CELLY, shortcutItem.getLocation().grid.row);
        cv.put(ApplicationColumns.KEY_SPANX, SPAN_X);
        cv.put(ApplicationColumns.KEY_SPANY, SPAN_Y);
        cv.put(ApplicationColumns.KEY_PAGE_VIEW, shortcutItem.getPageViewName());
        // The simple class name is the key ItemSerializerFactory uses to find this serializer when
        // the row is read. The item id column is left unset, so an insert gets the table default
        // of -1.
        cv.put(ApplicationColumns.KEY_ITEM_TYPE, shortcutItem.getClass().getSimpleName());
        Intent intent = shortcutItem.getIntent();
        // Stored with URI_INTENT_SCHEME so that createItem can rebuild the intent with parseUri
        // using the same flag.
        cv.put(ApplicationColumns.KEY_INTENT, intent.toUri(Intent.URI_INTENT_SCHEME));
        cv.put(ApplicationColumns.KEY_IMAGE, shortcutItem.getImageData());
        cv.put(ApplicationColumns.KEY_PACKAGE_RESOURCE_NAME, shortcutItem.getPackageResourceName());
        cv.put(ApplicationColumns.KEY_ICON_RESOURCE_NAME, shortcutItem.getIconResourceName());
        return cv;
    }

    @Override
    public Item createItem(Cursor cursor) {
        ShortcutItem shortcutItem = null;
        try {
            long id = cursor.getLong(cursor.getColumnIndex(ApplicationColumns._ID));
            String label = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_NAME));
            String packagename = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_PACKAGE_NAME));

            int page = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_PAGE_INDEX));
            int position = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_PAGE_POSITION));
            int cellX = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_CELLX));
            int cellY = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_CELLY));
            // Span is fixed at 1 by 1 to match SPAN_X and SPAN_Y, whatever the row holds.
            int spanX = 1;
            int spanY = 1;
            String pageViewname = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_PAGE_VIEW));
            String intentString = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_INTENT));
            // A malformed intent string throws URISyntaxException, which skips the rest of the
            // block.
            Intent intent = Intent.parseUri(intentString, Intent.URI_INTENT_SCHEME);

            ItemLocation location = new ItemLocation(page, position, cellX, cellY, spanX, spanY);
            byte[] image = cursor.getBlob(cursor.getColumnIndex(ApplicationColumns.KEY_IMAGE));
            String packageResourceName = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_PACKAGE_RESOURCE_NAME));
            String iconResourceName = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_ICON_RESOURCE_NAME));
            shortcutItem = new ShortcutItem(packagename, label, intent);
            shortcutItem.setUniqueId(id);
            shortcutItem.setLocation(location);
            shortcutItem.setPageViewName(pageViewname);
            shortcutItem.setShortcutData(image, packageResourceName, iconResourceName);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Couldn't recreate item from cursor (bad uri)");
        } catch (NumberFormatException e) {
            Log.e(TAG, "Couldn't recreate item from cursor (bad id)");
        }
        return shortcutItem;
    }

}
