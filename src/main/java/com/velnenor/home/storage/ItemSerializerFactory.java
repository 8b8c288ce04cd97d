package com.velnenor.home.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.velnenor.home.data.Item;

import java.util.HashMap;

/**
 * Static registry that maps an item's simple class name to the Serializer that stores it as a
 * table row.
 */
public class ItemSerializerFactory {

    /**
     * Interface to be implemented by the model if it wants to store additional model objects in the database.
     */
    public interface Serializer {
        /**
         * Returns the column values for one row. This may include _ID when the item already has
         * one.
         */
        ContentValues createContentValues(Item item);
        /**
         * Builds an item from the cursor's current row.
         */
        Item createItem(Cursor cursor);
    }

    /**
     * Static and unsynchronized. StorageManager fills it under its own lock, and clear() empties
     * it.
     */
    private static final HashMap<String, Serializer> mSerializers = new HashMap<String, Serializer>();

    /**
     * Register an implementation of the interface Serializer
     * to allow items of that type to be added to the database.
     * @param classname The classname of an item which should be stored in the database.
     * @param serializable The serializer for that item
     */
    public static void registerSerializer(String classname, Serializer serializable) {
        // Registering the same name again replaces the previous serializer.
        mSerializers.put(classname, serializable);
    }

    /**
     * Empty the factories registry from any serializers.
     * Should be called when the wrapper that use this factory need to be destroyed.
     */
    public static void clearSerializers() {
        // After this call every lookup returns null until serializers are registered again.
        mSerializers.clear();
    }

    /**
     * Returns null when no serializer is registered for the item's simple class name. Classes in
     * different packages with the same simple name share an entry. A null item throws
     * NullPointerException.
     */
    public static ContentValues createContentValueFromItem(Item item) {
        ContentValues cv = null;
        String classname = item.getClass().getSimpleName();
        Serializer serializer = mSerializers.get(classname);
        if (serializer != null) {
            cv = serializer.createContentValues(item);
        }
        return cv;
    }

    /**
     * Creates an item depending on the class type.
     * @param classname Class name of the object
     * @param cursor cursor object that has the data
     * @return an object of type item or null.
     */
    public static Item createItem(String classname, Cursor cursor) {
        Item item = null;
        Serializer serializer = mSerializers.get(classname);
        if (serializer != null) {
            item = serializer.createItem(cursor);
        } else {
            // An unknown class name gives a null item rather than an exception, so callers must
            // skip null results.
            Log.w("ItemSerializerFactory", "serializer is null for class name " + classname);
        }
        return item;
    }

}
