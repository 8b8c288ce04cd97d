package com.velnenor.home.data;

import android.content.Intent;

/**
 * An item that represents a folder. Its content is kept by the folder manager under the folder's
 * unique id.
 */
public class FolderItem extends Item {

    private String mName;
    /**
     * The customization id is final and survives the copy constructor, while the name can be
     * changed later.
     */
    private final String mCustId;

    /**
     * Constructs a folder item.
     *
     * @param name The name of the folder.
     * @param custId The customization id of the folder, a UUID string for folders made by the
     *            user.
     */
    public FolderItem(String name, String custId) {
        mName = name;
        mCustId = custId;
    }

    /**
     * Copy ctor making a full copy of the argument item except the unique id.
     * @param other The item to copy from.
     */
    public FolderItem(FolderItem other) {
        super(other);
        // Both fields are immutable strings, so sharing them with the other item keeps the copy
        // independent.
        mName = other.mName;
        mCustId = other.mCustId;
    }

    /**
     * @return The name of the folder.
     */
    public String getName() {
        return mName;
    }

    /**
     * @param name The new name of the folder.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * @return The customization id of the folder.
     */
    public String getCustId() {
        return mCustId;
    }

    /**
     * A folder launches nothing.
     */
    @Override
    public Intent getIntent() {
        // Callers get null and must not try to launch a folder.
        return null;
    }

    /**
     * A folder belongs to no package.
     */
    @Override
    public String getPackageName() {
        return null;
    }
}
