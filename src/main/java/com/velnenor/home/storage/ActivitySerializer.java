/*
 * Converts ActivityItems to database column values and back. Both directions use the same column
 * names, and spans are fixed at 1 by 1 rather than stored per item. item_type records the runtime
 * class's simple name.
 */
package com.velnenor.home.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;

/**
 * Serializes activity items to help creation of database rows for activities
 */
public class ActivitySerializer implements ItemSerializerFactory.Serializer {
    private static final int SPAN_X = 1;

    private static final int SPAN_Y = 1;

    @Override
    public ContentValues createContentValues(Item item) {
        // Throws ClassCastException if given any item that is not an ActivityItem.
        ActivityItem activity = (ActivityItem) item;

        final ContentValues values = new ContentValues();
        // An id of 0 or less leaves _id out entirely, so the values carry no key.
        if (activity.getUniqueId() > 0) {
            values.put("_id", activity.getUniqueId());
        }

        values.put("name", activity.getName());
        values.put("package_name", activity.getPackageName());
        values.put("page_index", activity.getLocation().page);
        values.put("page_position", activity.getLocation().position);
        values.put("cellx", activity.getLocation().grid.col);
        values.put("celly", activity.getLocation().grid.row);
        values.put("spanx", SPAN_X);
        values.put("spany", SPAN_Y);
        values.put("page_view", activity.getPageViewName());
        // A subclass of ActivityItem would write its own simple name here, not "ActivityItem".
        values.put("item_type", activity.getClass().getSimpleName());

        return values;
    }

    @Override
    public Item createItem(Cursor c) {
        String packageName = c.getString(c.getColumnIndex("package_name"));
        String activityName = c.getString(c.getColumnIndex("name"));
        long id = c.getLong(c.getColumnIndex("_id"));

        int page = c.getInt(c.getColumnIndex("page_index"));
        int position = c.getInt(c.getColumnIndex("page_position"));
        int gridX = c.getInt(c.getColumnIndex("cellx"));
        int gridY = c.getInt(c.getColumnIndex("celly"));
        // The stored spanx and spany columns are not read; every activity comes back 1 by 1,
        // matching what createContentValues writes.
        int spanX = SPAN_X;
        int spanY = SPAN_Y;
        String pageViewName = c.getString(c.getColumnIndex("page_view"));

        ActivityItem activity = new ActivityItem(packageName, activityName);

        // The six-argument form carries page_position, which the advanced widget serializer does
        // not use.
        ItemLocation location = new ItemLocation(page, position, gridX, gridY, spanX, spanY);

        activity.setUniqueId(id);
        activity.setLocation(location);
        activity.setPageViewName(pageViewName);

        return activity;
    }

}
