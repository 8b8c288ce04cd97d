package com.velnenor.home.presenter.resource;

import android.graphics.Bitmap;

import com.velnenor.home.model.ResourceItem;

/**
 * An immutable data class for the resource of an activity. Used to cache loaded resources for
 * activities.
 */
public class ActivityResource implements ResourceItem {

    /**
     * The bitmap representing the activity.
     */
    private Bitmap mBitmap = null;

    /**
     * The label of the activity.
     */
    private String mLabel = "";

    /**
     * The initial badge state.
     */
    private String mBadgeLabel = null;

    /**
     * Constructor.
     *
     * @param label The label of the activity.
     * @param bitmap The bitmap representing the activity.
     */
    public ActivityResource(String label, Bitmap bitmap, String badgeLabel) {
        // The setters store their argument as given, so a null label or bitmap passed here stays
        // null rather than falling back to the empty-string field default.
        setLabel(label);
        setBitmap(bitmap);
        setBadgeLabel(badgeLabel);
    }

    /**
     * Constructor with default value.
     *
     * @param label The label of the activity.
     */
    public ActivityResource(String label) {
        // Leaves the bitmap and badge label null, so callers must treat a missing icon and a
        // missing badge as normal.
        this(label, null, null);
    }

    /**
     * Get the label of the activity.
     *
     * @return the label.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Get the bitmap which is representing the activity.
     *
     * @return the bitmap.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Get the initial badge label.
     *
     * @return the badge label.
     */
    public String getBadgeLabel() {
        return mBadgeLabel;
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

    /**
     * Internal setter for initial badge state.
     *
     * @param badgeLabel The badge label to set.
     */
    void setBadgeLabel(String badgeLabel) {
        mBadgeLabel = badgeLabel;
    }

}
