/*
 * Converts FolderItems to database column values and back. A folder has no package; its custId is
 * kept in the arbitrary_data column and passed back into the FolderItem constructor along with the
 * name.
 */
package com.velnenor.home.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;

/**
 * Serializes folder items to help creation of database rows for folders
 */
public class FolderSerializer implements ItemSerializerFactory.Serializer {
    private static final int SPAN_X = 1;

    private static final int SPAN_Y = 1;

    @Override
    public ContentValues createContentValues(Item item) {
        // Any other Item type fails this cast with ClassCastException.
        FolderItem folder = (FolderItem) item;

        final ContentValues values = new ContentValues();
        // Positive ids only; otherwise _id is absent from the values.
        if (folder.getUniqueId() > 0) {
            values.put("_id", folder.getUniqueId());
        }

        values.put("name", folder.getName());

        values.put("page_index", folder.getLocation().page);
        values.put("page_position", folder.getLocation().position);
        values.put("cellx", folder.getLocation().grid.col);
        values.put("celly", folder.getLocation().grid.row);
        // Spans are written from the item's location, even though createItem below does not read
        // them back.
        values.put("spanx", folder.getLocation().grid.colSpan);
        values.put("spany", folder.getLocation().grid.rowSpan);

        values.put("page_view", folder.getPageViewName());
        values.put("item_type", folder.getClass().getSimpleName());
        values.put("arbitrary_data", folder.getCustId());

        return values;
    }

    @Override
    public Item createItem(Cursor c) {
        String name = c.getString(c.getColumnIndex("name"));
        long id = c.getLong(c.getColumnIndex("_id"));

        int page = c.getInt(c.getColumnIndex("page_index"));
        int position = c.getInt(c.getColumnIndex("page_position"));
        int gridX = c.getInt(c.getColumnIndex("cellx"));
        int gridY = c.getInt(c.getColumnIndex("celly"));
        // Restored folders are 1 by 1, whatever spanx and spany hold in the row.
        int spanX = SPAN_X;
        int spanY = SPAN_Y;
        String pageViewName = c.getString(c.getColumnIndex("page_view"));
        String custId = c.getString(c.getColumnIndex("arbitrary_data"));

        FolderItem folder = new FolderItem(name, custId);

        ItemLocation location = new ItemLocation(page, position, gridX, gridY, spanX, spanY);

        folder.setUniqueId(id);
        folder.setLocation(location);
        folder.setPageViewName(pageViewName);

        return folder;
    }

}
