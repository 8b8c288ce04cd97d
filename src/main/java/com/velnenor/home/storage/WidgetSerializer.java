/*
 * Converts a WidgetItem to and from a row of the applications table. The app widget id travels in
 * the text item id column, and the widget's own spans are kept, unlike for shortcuts. createItem
 * reads the same columns back into a new WidgetItem with its row id, location and page view.
 */
package com.velnenor.home.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.storage.HomeSQLiteOpenHelper.ApplicationColumns;

public class WidgetSerializer implements ItemSerializerFactory.Serializer {

    @Override
    public ContentValues createContentValues(Item item) {
        WidgetItem widgetItem = (WidgetItem) item;
        ContentValues cv = new ContentValues();
        // Only a positive id is written, so a new widget gets its row id from the table's
        // AUTOINCREMENT key.
        if (widgetItem.getUniqueId() > 0) {
            cv.put(ApplicationColumns._ID, widgetItem.getUniqueId());
        }
        // The name column holds the widget's class name, which createItem reads back as classname.
        cv.put(ApplicationColumns.KEY_NAME, widgetItem.getClassName());
        cv.put(ApplicationColumns.KEY_PACKAGE_NAME, widgetItem.getPackageName());
        cv.put(ApplicationColumns.KEY_PAGE_INDEX, widgetItem.getLocation().page);
        // Page position is not written, and createItem builds the location without one.
        cv.put(ApplicationColumns.KEY_CELLX, widgetItem.getLocation().grid.col);
        cv.put(ApplicationColumns.KEY_CELLY, widgetItem.getLocation().grid.row);
        cv.put(ApplicationColumns.KEY_SPANX, widgetItem.getLocation().grid.colSpan);
        cv.put(ApplicationColumns.KEY_SPANY, widgetItem.getLocation().grid.rowSpan);
        cv.put(ApplicationColumns.KEY_PAGE_VIEW, widgetItem.getPageViewName());
        cv.put(ApplicationColumns.KEY_ITEM_TYPE, widgetItem.getClass().getSimpleName());
        // Stored as text because the column is TEXT. For example, app widget id 42 is written as
        // "42" and parsed back to 42.
        cv.put(ApplicationColumns.KEY_ITEM_ID, String.valueOf(widgetItem.getAppWidgetId()));
        return cv;
    }

    @Override
    public Item createItem(Cursor cursor) {
        String packagename = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_PACKAGE_NAME));
        String classname = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_NAME));
        long id = cursor.getLong(cursor.getColumnIndex(ApplicationColumns._ID));
        int cellX = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_CELLX));
        int cellY = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_CELLY));
        int spanX = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_SPANX));
        int spanY = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_SPANY));
        int page = cursor.getInt(cursor.getColumnIndex(ApplicationColumns.KEY_PAGE_INDEX));
        String pageViewname = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_PAGE_VIEW));
        String widgetIdAsString = cursor.getString(cursor.getColumnIndex(ApplicationColumns.KEY_ITEM_ID));
        // Integer.parseInt throws NumberFormatException for a non-numeric or null value, and
        // nothing here catches it, so it reaches the caller.
        int widgetId = Integer.parseInt(widgetIdAsString);
        WidgetItem widgetItem = new WidgetItem(widgetId, classname, packagename);
        ItemLocation location = new ItemLocation(page, cellX, cellY, spanX, spanY);
        widgetItem.setUniqueId(id);
        widgetItem.setLocation(location);
        widgetItem.setPageViewName(pageViewname);
        return widgetItem;
    }

}
