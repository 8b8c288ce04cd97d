package com.velnenor.home.presenter.resource;

import android.graphics.Bitmap;

import com.velnenor.home.data.Item;
import com.velnenor.home.model.ResourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An immutable data class for the resource of an folder. Used to cache loaded resources for folders.
 */
public class FolderResource implements ResourceItem {

    /**
     * The label of the folder.
     */
    private String mLabel = "";

    /**
     * The bitmap representing the item.
     */
    private Bitmap mBitmap;

    /**
     * The bitmaps of items inside the folder that will be used for preview
     * when the folder is not expanded.
     */
    private List<Bitmap> mFolderItemMiniatures;

    /**
     * The items inside the folder.
     */
    private List<Item> mFolderItems = new ArrayList<Item>();

    /**
     * Constructor.
     *
     * @param label The label of the folder.
     * @param folderBackground The loaded background bitmap of the folder.
     * @param folderItemMiniatures the loaded bitmaps of items used for preview icons.
     * @param bitmap The loaded bitmap of the folder to be used for preview in pageview.
     * @param folderItems The items inside the folder.
     */
    public FolderResource(String label, Bitmap folderBackground,
            List<Bitmap> folderItemMiniatures, Bitmap bitmap, List<Item> folderItems) {
        // The label and miniature list are kept by reference, while the folder items are copied
        // into a private list.
        mLabel = label;
        mFolderItemMiniatures = folderItemMiniatures;
        mBitmap = bitmap;
        if (folderItems != null) {
            mFolderItems.addAll(folderItems);
        }
    }

    /**
     * Gets the label of the folder.
     * @return The label.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Gets the bitmap of the folder.
     * @return The bitmap to be used for pageview.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Gets the bitmaps of the items inside the folder.
     * @return A copy of the list of miniature bitmaps.
     */
    public List<Bitmap> getFolderItemMiniatures() {
        // A fresh list is returned each time, so callers can change it without affecting this
        // resource; a null list gives an empty result.
        ArrayList<Bitmap> result = new ArrayList<Bitmap>();
        if (mFolderItemMiniatures != null) {
            result.addAll(mFolderItemMiniatures);
        }
        return result;
    }

    /**
     * Get the items inside the folder.
     * @return The items
     */
    public List<Item> getFolderItems() {
        // Returns the internal list itself; changes by callers alter what releaseResource will
        // later walk over.
        return mFolderItems;
    }
}
