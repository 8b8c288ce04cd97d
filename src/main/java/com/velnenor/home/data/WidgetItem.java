package com.velnenor.home.data;

import android.content.Intent;

/**
 * Represents a widget in an application.
 *
 */
public class WidgetItem extends Item {
    /**
     * An app widget id of 0 means no id has been assigned yet; the two-argument constructor uses
     * it.
     */
    private final int mAppWidgetId;
    private final String mPackageName;
    private final String mClassName;

    /**
     * Constructs a an item for the widget specified.
     *
     * @param appWidgetId The app widget id for the item.
     * @param packageName The packagename for the activity.
     * @param className The classname for the activity.
     */
    public WidgetItem(int appWidgetId, String className, String packageName ) {
        // The argument order is id, class name, package name, which is the reverse of the other
        // item types, so swapping the last two arguments compiles without error.
        mAppWidgetId = appWidgetId;
        mPackageName = packageName;
        mClassName = className;
    }

    /**
     * Constructs a an item for the widget specified.
     *
     * @param packageName The packagename for the activity.
     * @param className The classname for the activity.
     */
    public WidgetItem(String className, String packageName) {
        this(0, className, packageName);
    }

    /**
     * Copy ctor making a full copy of the argument item except the unique id.
     * @param other The item to copy from.
     */
    public WidgetItem(WidgetItem other) {
        // Item(Item) copies location, page view name and install time, and assigns a fresh
        // unique id.
        super(other);
        mAppWidgetId = other.mAppWidgetId;
        mPackageName = other.mPackageName;
        mClassName = other.mClassName;
    }

    /**
     * @return the id of the widget or 0 if not set.
     */
    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    /**
     * Always returns null since {@link WidgetItem}s don't represent any intent.
     *
     * @return This will always return null.
     */
    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * @return The class name of the widget.
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * The app widget id is part of equality, so two instances of the same widget provider with
     * different ids are not equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mAppWidgetId;
        result = prime * result + ((mClassName == null) ? 0 : mClassName.hashCode());
        result = prime * result + ((mPackageName != null) ? mPackageName.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        WidgetItem other = (WidgetItem) obj;
        if (mAppWidgetId != other.mAppWidgetId) {
            return false;
        }
        if (mClassName == null) {
            if (other.mClassName != null) {
                return false;
            }
        } else if (!mClassName.equals(other.mClassName)) {
            return false;
        }
        if (mPackageName == null) {
            if (other.mPackageName != null) {
                return false;
            }
        } else if (!mPackageName.equals(other.mPackageName)) {
            return false;
        }
        return true;
    }
}
