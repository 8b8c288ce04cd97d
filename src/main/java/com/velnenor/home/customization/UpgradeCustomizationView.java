package com.velnenor.home.customization;

import android.content.Context;

import com.velnenor.home.data.Item;
import com.velnenor.home.storage.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Upgrade customization of a page view (desktop, stage, app tray): the items that
 * {@link #parse(org.xmlpull.v1.XmlPullParser)} adds replace the page view's items in the storage,
 * and the older version's preferences replace the page view's preferences.
 */
public abstract class UpgradeCustomizationView extends UpgradeCustomizationBase {

    private Storage mStorage;
    private List<Item> mItems = new ArrayList<Item>();

    /**
     * @param context The context.
     * @param storage The storage of the page view's items.
     */
    public UpgradeCustomizationView(Context context, Storage storage) {
        super(context);
        mStorage = storage;
    }

    /**
     * @return The name of the page view the items are stored in.
     */
    protected abstract String getPageViewname();

    /**
     * Stores the preferences read by {@link #applyPreferences(Context)}.
     *
     * @return true if they were stored.
     */
    protected abstract boolean storePreferences();

    /**
     * Removes the page view's preferences.
     */
    protected abstract void clearPreferences();

    /**
     * Reads the older version's preferences.
     *
     * @param context The context.
     * @return true if they were read.
     */
    protected boolean applyPreferences(Context context) {
        return true;
    }

    /**
     * Adds an item, with its location and page view set, to the items to store.
     *
     * @param item The item.
     * @return true if the item was added.
     */
    protected boolean addItem(Item item) {
        return mItems.add(item);
    }

    @Override
    public boolean applyCustomization() {
        // The items are read first, and applyPreferences stands left of the && so it runs even
        // when reading the items failed. The result is true only if both succeeded.
        boolean itemsRead = super.applyCustomization();
        return applyPreferences(mContext) && itemsRead;
    }

    @Override
    public void clearData() {
        // Clearing works by page view name, so items stored under another page view stay.
        mStorage.clear(getPageViewname());
        clearPreferences();
    }

    @Override
    public void storeData() {
        // Writes every item that addItem collected during parsing under this page view's name. The
        // items go in before the preferences are stored.
        mStorage.insertPageViewItems(getPageViewname(), mItems);
        storePreferences();
    }
}
