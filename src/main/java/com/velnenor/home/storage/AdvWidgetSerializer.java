/*
 * Converts AdvWidgetItems to database column values and back, including each widget's UUID as text
 * in item_id. Unlike the activity and folder serializers, spans are taken from the item's location
 * and restored into it, and no page_position is written or read.
 */
package com.velnenor.home.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.home.data.AdvWidgetItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;

import java.util.UUID;

/**
 * Serializer for advanced widgets
 */
public class AdvWidgetSerializer implements ItemSerializerFactory.Serializer {

    @Override
    public ContentValues createContentValues(Item item) {
        AdvWidgetItem widget = (AdvWidgetItem) item;

        final ContentValues values = new ContentValues();
        // _id is only put for positive ids; 0 or below leaves it out.
        if (widget.getUniqueId() > 0) {
            values.put("_id", widget.getUniqueId());
        }

        // The name column holds the widget's class name, which createItem hands back as the
        // constructor's second argument.
        values.put("name", widget.getClassName());
        values.put("package_name", widget.getPackageName());
        values.put("page_index", widget.getLocation().page);
        values.put("cellx", widget.getLocation().grid.col);
        values.put("celly", widget.getLocation().grid.row);
        values.put("spanx", widget.getLocation().grid.colSpan);
        values.put("spany", widget.getLocation().grid.rowSpan);
        values.put("page_view", widget.getPageViewName());
        values.put("item_type", widget.getClass().getSimpleName());
        // getId must be non-null, since toString is called on it.
        values.put("item_id", widget.getId().toString());

        return values;
    }

    @Override
    public Item createItem(Cursor c) {
        String packageName = c.getString(c.getColumnIndex("package_name"));
        String activityName = c.getString(c.getColumnIndex("name"));
        long id = c.getLong(c.getColumnIndex("_id"));

        int gridX = c.getInt(c.getColumnIndex("cellx"));
        int gridY = c.getInt(c.getColumnIndex("celly"));
        int spanX = c.getInt(c.getColumnIndex("spanx"));
        int spanY = c.getInt(c.getColumnIndex("spany"));
        int page = c.getInt(c.getColumnIndex("page_index"));
        String pageViewName = c.getString(c.getColumnIndex("page_view"));

        String uuidString = c.getString(c.getColumnIndex("item_id"));

        // UUID.fromString throws NullPointerException for a null column and
        // IllegalArgumentException for text not in UUID form, so a row without a valid item_id
        // cannot be loaded.
        AdvWidgetItem widget = new AdvWidgetItem(packageName, activityName,
                UUID.fromString(uuidString));

        // The five-argument form takes no in-page position.
        ItemLocation location = new ItemLocation(page, gridX, gridY, spanX, spanY);
        widget.setUniqueId(id);
        widget.setLocation(location);
        widget.setPageViewName(pageViewName);

        return widget;
    }

}
