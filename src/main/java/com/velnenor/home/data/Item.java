package com.velnenor.home.data;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Abstract class for a home special item. A home special item is for
 * example an AppWidget, a Shortcut or an application.
 */
public abstract class Item {

    /** An invalid id */
    public static final int INVALID_ID = Integer.MIN_VALUE;
    private static final String NO_LOCATION = " null ";

    /**
     * Ids count down from -1 (-1, -2, -3, ...), so generated ids are always negative, and a
     * non-negative id can only come from setUniqueId.
     */
    private static AtomicLong sIdCounter = new AtomicLong(-1);
    private long mUniqueId = -1;

    private ItemLocation mLocation = null;

    private String mPageViewName = null;
    private long mInstallTime;

    /**
     * Constructs a home special item.
     */
    public Item() {
        // getAndDecrement is atomic, so items created at the same time on different threads never
        // get the same generated id.
        mUniqueId = sIdCounter.getAndDecrement();
    }

    /**
     * A full copy of the argument item except the unique id.
     *
     * @param other The item to copy from.
     */
    protected Item(Item other) {
        mUniqueId = sIdCounter.getAndDecrement();
        mInstallTime = other.mInstallTime;
        // The location is copied, not shared, because ItemLocation is mutable and moving the copy
        // must not move the original.
        mLocation = ItemLocation.copy(other.mLocation);
        mPageViewName = other.mPageViewName;
    }

    /**
     * Return a unique id for this item. Each new instance will
     * always get a unique id, so two different instances will never
     * have the same unique id.
     *
     * @return the unique id for this item.
     */
    public final long getUniqueId() {
        return mUniqueId;
    }

    /**
     * Set the unique if for this item. You can use this method if you want
     * to deserialize an item and give it the same unique id as it was before.
     *
     * @param id the unique id to set.
     */
    public final void setUniqueId(long id) {
        // Nothing here checks the id against ids already in use or moves the counter, so a
        // restored id can match another live item's id.
        mUniqueId = id;
    }

    /**
     * Generate a new unique id for this item.
     */
    public final void setNewUniqueId() {
        mUniqueId = sIdCounter.getAndDecrement();
    }

    /**
     * Whether it can be launched for open support or not
     *
     * @return True if it is able to do an action
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Return whether the component signals a successful user interaction.
     *
     * @return True if it has successfully processed last user interaction.
     */
    public boolean isInteractive() {
        return false;
    }

    /**
     * Returns the name of the page view for this item.
     *
     * @return the page view name.
     */
    public String getPageViewName() {
        return mPageViewName;
    }

    /**
     * Sets the name of the page view for this item.
     *
     * @param pageView the page view name.
     */
    public void setPageViewName(String pageView) {
        mPageViewName = pageView;
    }

    /**
     * Returns the object giving the special item location in the table, or null if not set.
     * @return the item position in the table.
     */
    public ItemLocation getLocation() {
        return mLocation;
    }

    /**
     * Sets a new location object.
     * @param location The position in the item table.
     */
    public void setLocation(ItemLocation location) {
        mLocation = location;
    }

    /**
     * Return the intent that is associated with the item.
     *
     * @return the intent that is associated with the item.
     */
    public abstract Intent getIntent();

    /**
     * Return the package name that is associated with the item.
     *
     * @return the package name that is associated with the item.
     */
    public abstract String getPackageName();

    /**
     * @return the time this item was installed.
     */
    public long getInstallTime() {
        return mInstallTime;
    }

    /**
     * @param installTime The time this item was installed.
     */
    public void setInstallTime(long installTime) {
        mInstallTime = installTime;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(getClass().getSimpleName()).append(" id ").append(mUniqueId)
                .append("@").append(mLocation != null ? mLocation.toString() : NO_LOCATION)
                .toString();
    }

}
