package com.velnenor.home.presenter.resource;

import android.graphics.Bitmap;

import com.velnenor.home.model.ResourceItem;

/**
 * An immutable data class for the resource of a shortcut. Used to cache loaded resources for
 * shortcuts.
 */
public class ShortcutResource implements ResourceItem {

    /**
     * The bitmap representing the shortcut.
     */
    private Bitmap mBitmap = null;

    /**
     * The label of the shortcut.
     */
    private String mLabel = "";

    /**
     * Constructor.
     *
     * @param label The label of the shortcut.
     * @param bitmap The bitmap representing the shortcut.
     */
    public ShortcutResource(String label, Bitmap bitmap) {
        // Null is stored as given, so a null label overrides the empty-string field default.
        setLabel(label);
        setBitmap(bitmap);
    }

    /**
     * Constructor with default value.
     *
     * @param label The label of the shortcut.
     */
    public ShortcutResource(String label) {
        this(label, null);
    }

    /**
     * Get the bitmap which is representing the shortcut.
     *
     * @return the bitmap.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Get the label of the shortcut.
     *
     * @return the label.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Internal setter for label.
     *
     * @param label The label to set.
     */
    void setLabel(String label) {
        mLabel = label;
    }

    /**
     * Internal setter for bitmap.
     *
     * @param bitmap The bitmap to set.
     */
    void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

}
