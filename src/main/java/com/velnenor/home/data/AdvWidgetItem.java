package com.velnenor.home.data;

import android.content.Intent;

import java.util.HashMap;
import java.util.UUID;

/**
 * Item that represents an advanced widget.
 *
 */
public class AdvWidgetItem extends Item {
    private final UUID mAdvWidgetId;
    private final String mPackageName;
    private final String mClassName;
    private final HashMap<String, String> mCustomizationMap;

    /**
     * Constructs an advanced widget item with the specified package name
     * and with the specified id.
     *
     * @param packageName The packagename for the activity.
     * @param advWidgetId the advwidget ID for the item.
     */
    public AdvWidgetItem(String packageName, UUID advWidgetId) {
        this(packageName, null, advWidgetId, null);
    }

    /**
     * Constructs an advanced widget item with the specified package name and class name
     * and with the specified id.
     *
     * @param packageName The packagename for the activity.
     * @param className The classname for the activity.
     * @param advWidgetId the advwidget ID for the item.
     */
    public AdvWidgetItem(String packageName, String className, UUID advWidgetId) {
        this(packageName, className, advWidgetId, null);
    }

    /**
     * Constructs an advanced widget item with the specified package name and class name
     * and with the specified id and customization map.
     *
     * @param packageName The packagename for the activity.
     * @param className The classname for the activity.
     * @param advWidgetId the advwidget ID for the item.
     * @param customizationMap the customization map for this advwidget item.
     */
    public AdvWidgetItem(String packageName, String className,
            UUID advWidgetId, HashMap<String, String> customizationMap) {
        mAdvWidgetId = advWidgetId;
        mPackageName = packageName;
        mClassName = className;
        // An empty customization map is stored as null, so getCustomization returns either null or
        // a non-empty map.
        mCustomizationMap =
                (customizationMap == null || customizationMap.isEmpty()) ? null : customizationMap;
    }

    /**
     * Copy ctor making a full copy of the argument item except the unique id.
     * @param other The item to copy from.
     */
    public AdvWidgetItem(AdvWidgetItem other) {
        // The customization map is shared with the original, not copied, so changes to it show up
        // in both items.
        super(other);
        mAdvWidgetId = other.mAdvWidgetId;
        mPackageName = other.mPackageName;
        mClassName = other.mClassName;
        mCustomizationMap = other.mCustomizationMap;
    }

    /**
     * Returns the id of this advanced widget.
     *
     * @return ID
     */
    public UUID getId() {
        return mAdvWidgetId;
    }

    /**
     * Returns the customization or null if there isn't any.
     *
     * @return The customization.
     */
    public HashMap<String, String> getCustomization() {
        return mCustomizationMap;
    }

    /**
     * May be null if a classname wasn't provided.
     *
     * @return the class name of this item.
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Always returns null since {@link AdvWidgetItem}s don't represent any intent.
     *
     * @return This will always return null.
     */
    @Override
    public Intent getIntent() {
        return null;
    }

    /**
     * The customization map is left out of hashCode and equals, so items that differ only in
     * customization are equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAdvWidgetId == null) ? 0 : mAdvWidgetId.hashCode());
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
        AdvWidgetItem other = (AdvWidgetItem) obj;
        if (mAdvWidgetId == null) {
            if (other.mAdvWidgetId != null) {
                return false;
            }
        } else if (!mAdvWidgetId.equals(other.mAdvWidgetId)) {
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
