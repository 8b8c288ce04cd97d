/*
 * Supplies the stage page's preinstalled layout. It handles the six tag groups listed in
 * SUPPORTED_TAGS and reads the default and custom stage XML resources. Parsed items go into a
 * fixed-capacity slot list, either at their own position or in the next free slot. store and
 * clearData write or wipe those items in storage under the "stage" page view name, using getItems
 * to turn the slots into located items.
 */
package com.velnenor.home.stage;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.customization.ProductCustomizationView;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.util.LimitedSlotList;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class StageProductCustomization extends ProductCustomizationView {

    /**
     * Tag groups this customization handles; supportsGroup returns true only for these names,
     * which add or remove activities, shortcuts and folders.
     */
    private static final String[] SUPPORTED_TAGS = new String[] {
        "activities",
        "remove-activities",
        "shortcuts",
        "remove-shortcuts",
        "folders",
        "remove-folders"
    };

    /**
     * Slot list whose capacity comes from the max_stage_items resource; a slot index is the item's
     * stage position, and getItems treats null slots as empty.
     */
    private LimitedSlotList<Item> mSlotList;
    private Storage mStorage;

    /**
     * Creates a stage product customization view. It is used
     * to set a preinstalled default stage layout.
     *
     * @param context The context.
     * @param packageHandler To access installed packages.
     * @param folderManager To access folders.
     * @param storage used to erase and store data in the
     * database.
     */
    public StageProductCustomization(final Context context,
            final PackageHandler packageHandler, final FolderManager folderManager,
            final Storage storage) {
        super(context, packageHandler, folderManager);
        int maxStageItems = context.getResources().getInteger(R.integer.max_stage_items);
        mStorage = storage;
        mSlotList = new LimitedSlotList<Item>(maxStageItems);
    }

    /**
     * @param context The context for resources.
     * @return The unique customization identifier.
     */
    public static int getCustomizationId(final Context context) {
        return context.getResources().getInteger(R.integer.stage_customization_id);
    }

    @Override
    public int getCustomizationIdentifier() {
        return getCustomizationId(mContext);
    }

    @Override
    public String getName() {
        return "Stage product customization";
    }

    @Override
    public void clearData() {
        mStorage.clear("stage");
    }

    @Override
    protected void store() {
        mStorage.insertPageViewItems("stage", getItems());
    }

    @Override
    protected boolean supportsGroup(final String tag) {
        return inArray(SUPPORTED_TAGS, tag);
    }

    @Override
    protected void removeOverlappingItems(final Item item) {
        // A position of -1 means the item has no fixed slot, so nothing is cleared; otherwise
        // whatever occupies that slot index is removed.
        int index = item.getLocation().position;
        if (index != -1) {
            mSlotList.remove(index);
        }
    }

    @Override
    protected boolean addItem(final Item item) {
        int index = item.getLocation().position;
        // Items with a fixed position go into that exact slot, and items at -1 are appended with
        // add; the slot list's boolean result becomes the outcome.
        if (index != -1) {
            return mSlotList.set(index, item);
        } else {
            return mSlotList.add(item);
        }
    }

    @Override
    protected void removeItem(final Item item) {
        mSlotList.remove(item);
    }

    @Override
    protected String getPageViewName() {
        return "stage";
    }

    @Override
    protected XmlPullParser getDefaultResource() {
        // Returns null, after logging a warning, when the resource is missing instead of letting
        // NotFoundException escape.
        XmlPullParser parser = null;
        try {
            parser = mContext.getResources().getXml(R.xml.default_settings_stage);
        } catch (Resources.NotFoundException nfe) {
            Log.w(getName(), "Failed to find customization xml file", nfe);
        }
        return parser;
    }

    @Override
    protected XmlPullParser getCustomSettingsResource() {
        XmlPullParser parser = null;
        try {
            parser = mContext.getResources().getXml(R.xml.custom_settings_stage);
        } catch (Resources.NotFoundException nfe) {
            Log.w(getName(), "Failed to find customization xml file", nfe);
        }
        return parser;
    }

    @Override
    protected List<Item> getItems() {
        // Positions come from slot indices without compacting: slots [A, null, B] give A the
        // location (0, 0) and B the location (0, 2), and each item's own location is overwritten
        // to match.
        ArrayList<Item> items = new ArrayList<Item>();
        for (int i = 0; i < mSlotList.size(); i++) {
            Item item = mSlotList.get(i);
            if (item != null) {
                item.setLocation(new ItemLocation(0, i));
                items.add(item);
            }
        }
        return items;
    }
}
