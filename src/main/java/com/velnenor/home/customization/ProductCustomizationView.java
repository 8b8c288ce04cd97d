package com.velnenor.home.customization;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.quadania.launcher.R;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.PackageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Product customization of a page view (desktop, stage, app tray). It reads the groups of
 * activities, shortcuts and folders of the settings files, adds and removes their items through
 * the page view's model (the abstract item methods) and keeps the content of each folder until
 * {@link #storeData()}. Any other supported group goes to {@link #handleKey(String, HashMap)}.
 *
 * <p>Keys of the groups, all optional except where noted; pane, position, x and y give the place
 * (default pane 0, position -1 = next free place, cell 0,0):
 * <ul>
 * <li>activities: package-name and name (required; a name starting with a dot is relative to
 * the package), pane, position, x, y, folder (id of a folder defined before; the activity then
 * goes into that folder). Activities that are not installed are left out.</li>
 * <li>remove-activities: package-name, name.</li>
 * <li>shortcuts: intent (required, an intent URI), label, package-name (where the icon resource
 * is), icon (icon resource name), icon-file (icon file name below
 * {@link CustomizationUtils#IMAGE_PATH}), pane, position, x, y, folder.</li>
 * <li>remove-shortcuts: intent, label.</li>
 * <li>folders: the group's id attribute is the folder id (required); name, category (names the
 * folder from the default names when name is missing), pane, position, x, y.</li>
 * <li>remove-folders: the group's id attribute.</li>
 * </ul>
 */
public abstract class ProductCustomizationView extends ProductCustomizationBase {

    /**
     * Items placed in a folder carry this page view name instead of the page view's own name.
     */
    private static final String FOLDER_PAGE_VIEW = "folder";

    private PackageHandler mPackageHandler;
    private FolderManager mFolderManager;

    /** The folders read so far, by folder id. */
    private HashMap<String, FolderItem> mFolders = new HashMap<String, FolderItem>();

    /** The content of each folder in {@link #mFolders}, by folder id. */
    private HashMap<String, List<Item>> mFolderContents = new HashMap<String, List<Item>>();

    /**
     * @param context The context.
     * @param packageHandler Tells which activities are installed.
     * @param folderManager Stores the content of the folders.
     */
    public ProductCustomizationView(Context context, PackageHandler packageHandler,
            FolderManager folderManager) {
        super(context);
        mPackageHandler = packageHandler;
        mFolderManager = folderManager;
    }

    /**
     * @return The name of the page view the items are stored in.
     */
    protected abstract String getPageViewName();

    /**
     * @return The items of the page view, with their final locations.
     */
    protected abstract List<Item> getItems();

    /**
     * Stores the items of the page view.
     */
    protected abstract void store();

    /**
     * Adds an item to the page view.
     *
     * @param item The item, with its location set.
     * @return true if the item was added.
     */
    protected abstract boolean addItem(Item item);

    /**
     * Removes an item from the page view.
     *
     * @param item The item to remove.
     */
    protected abstract void removeItem(Item item);

    /**
     * Removes the items that take the place of the item about to be added.
     *
     * @param item The item about to be added.
     */
    protected abstract void removeOverlappingItems(Item item);

    /**
     * Stores the items of the page view, then the content of its folders.
     */
    @Override
    public void storeData() {
        // The page view is stored before any folder content. Only folders that getItems() still
        // returns get their content inserted, so folders that were replaced or removed take none.
        store();
        for (Item item : getItems()) {
            if (item instanceof FolderItem) {
                FolderItem folder = (FolderItem) item;
                // Folders with no entry here, such as folders not added by this customization, are
                // stored without any content.
                List<Item> content = mFolderContents.get(folder.getCustId());
                if (content != null) {
                    for (int i = 0; i < content.size(); i++) {
                        // Content is renumbered from 0 in list order, so gaps left by removals
                        // close up. For example, after the second of three items is removed, the
                        // other two get 0 and 1.
                        content.get(i).setLocation(new ItemLocation(0, i));
                    }
                    mFolderManager.insertFolder(folder, content);
                }
            }
        }
    }

    @Override
    protected boolean handleSettingsGroup(String type, String id, HashMap<String, String> values) {
        // Only groups that pass this check are parsed. Every other group is rejected here with a
        // warning.
        if (!supportsGroup(type)) {
            Log.w(getName(), "Unsupported group type: " + type);
            return false;
        }
        String packageName = values.get("package-name");
        String name = CustomizationUtils.getQualifiedName(values.get("name"), packageName);
        // Missing or non-numeric values fall back to these defaults: pane 0, position -1 (the next
        // free place) and cell 0,0.
        int page = StringUtil.parseInt(values.get("pane"), 0);
        int position = StringUtil.parseInt(values.get("position"), -1);
        int x = StringUtil.parseInt(values.get("x"), 0);
        int y = StringUtil.parseInt(values.get("y"), 0);
        String intent = values.get("intent");
        boolean handled = false;
        if ("activities".equals(type)) {
            if (packageName != null && name != null) {
                handled = addActivity(page, position, x, y, values.get("folder"), name,
                        packageName);
            }
        } else if ("remove-activities".equals(type)) {
            if (packageName != null && name != null) {
                // Removal from the folders goes through List.remove, so it matches the stored item
                // by equals on this new item.
                ActivityItem item = new ActivityItem(packageName, name);
                removeActivity(item);
                // The group doesn't say where the activity is, so it is removed both from the page
                // view and from every folder.
                removeItemFromFolders(item);
                handled = true;
            }
        } else if ("shortcuts".equals(type)) {
            if (intent != null) {
                ShortcutItem item = CustomizationUtils.createShortcutItem(getPageViewName(),
                        values.get("label"), intent, packageName, page, position, x, y,
                        values.get("icon"), values.get("icon-file"));
                handled = item != null && addToViewOrFolder(item, values.get("folder"));
            }
        } else if ("remove-shortcuts".equals(type)) {
            // Without an intent no item is built, so the group is counted as not handled.
            ShortcutItem item = intent != null ? CustomizationUtils.createShortcutItem(
                    getPageViewName(), values.get("label"), intent) : null;
            if (item != null) {
                removeItem(item);
                removeItemFromFolders(item);
                handled = true;
            }
        } else if ("folders".equals(type)) {
            if (id != null) {
                handled = addFolder(page, position, x, y, id, values.get("name"),
                        values.get("category"));
            }
        } else if ("remove-folders".equals(type)) {
            if (id != null) {
                // Only the id matters for the lookup. Folders not added in this run are left
                // alone, yet the group still counts as handled.
                removeFolder(new FolderItem(values.get("name"), id));
                handled = true;
            }
        } else {
            // The type already passed supportsGroup, so any supported type not handled above is
            // passed on here.
            handled = handleKey(type, values);
        }
        if (!handled) {
            Log.w(getName(), "Couldn't handle group " + id + " of type " + type);
        }
        return handled;
    }

    /**
     * Adds an installed activity to the page view or to a folder. An activity alias that points
     * into another package is replaced by its target.
     *
     * @param page The page.
     * @param position The position on the page, -1 for the next free place.
     * @param x The column.
     * @param y The row.
     * @param folderId The id of the folder to add the activity to, or null.
     * @param name The class name of the activity.
     * @param packageName The package name of the activity.
     * @return true if the activity was added.
     */
    protected boolean addActivity(int page, int position, int x, int y, String folderId,
            String name, String packageName) {
        String activityName = name;
        // When the name isn't installed, the target name from the package handler is tried. The
        // warning still logs the name as it was given.
        if (!mPackageHandler.isActivityInstalled(packageName, activityName)) {
            activityName = mPackageHandler.getTargetActivityName(name, packageName);
            if (activityName == null
                    || !mPackageHandler.isActivityInstalled(packageName, activityName)) {
                Log.w(getName(), "Activity not installed: " + packageName + "/" + name);
                return false;
            }
        }
        ActivityItem item = new ActivityItem(packageName, activityName);
        // Every added item takes a 1 by 1 cell.
        item.setLocation(new ItemLocation(page, position, x, y, 1, 1));
        item.setPageViewName(getPageViewName());
        // If the item goes into a folder, addToViewOrFolder replaces this page view name with the
        // folder one.
        return addToViewOrFolder(item, folderId);
    }

    /**
     * Adds a folder to the page view. A folder without a name is named after its category.
     *
     * @param page The page.
     * @param position The position on the page, -1 for the next free place.
     * @param x The column.
     * @param y The row.
     * @param id The id of the folder, which the folder keys of activities and shortcuts name.
     * @param name The name of the folder, or null.
     * @param category The category of the folder, or null.
     * @return true if the folder was added.
     */
    protected boolean addFolder(int page, int position, int x, int y, String id, String name,
            String category) {
        String folderName = name;
        if (folderName == null) {
            Resources res = mContext.getResources();
            folderName = CustomizationUtils.getFolderName(
                    res.getStringArray(R.array.home_folder_customization_categories),
                    res.getStringArray(R.array.home_folder_name_default_txt), category);
        }
        FolderItem folder = new FolderItem(folderName, id);
        folder.setLocation(new ItemLocation(page, position, x, y, 1, 1));
        folder.setPageViewName(getPageViewName());
        // Whatever overlaps the folder is removed before the add. Those items stay removed even if
        // addItem then fails.
        removeOverlappingItems(folder);
        if (!addItem(folder)) {
            return false;
        }
        // The folder is registered only after a successful add. Later groups that name a failed or
        // not yet defined folder are therefore rejected as an unknown folder. Reusing an id
        // replaces the folder and empties its content.
        mFolders.put(id, folder);
        mFolderContents.put(id, new ArrayList<Item>());
        return true;
    }

    /**
     * Removes an activity from the page view.
     *
     * @param item The activity to remove.
     */
    protected void removeActivity(ActivityItem item) {
        removeItem(item);
    }

    /**
     * Removes an item from the content of every folder.
     *
     * @param item The item to remove.
     */
    protected void removeItemFromFolders(Item item) {
        for (List<Item> content : mFolderContents.values()) {
            // List.remove drops only the first equal element, so this loops until no copy is left.
            while (content.remove(item)) {
                // Remove all copies.
            }
        }
    }

    /**
     * Removes a folder, with its content, from the page view.
     *
     * @param folder A folder with the id of the folder to remove.
     */
    protected void removeFolder(FolderItem folder) {
        FolderItem added = mFolders.remove(folder.getCustId());
        if (added != null) {
            removeItem(added);
            // Dropping the content here keeps storeData from inserting it.
            mFolderContents.remove(folder.getCustId());
        }
    }

    /**
     * Adds an item to a folder when folderId is set, else to the page view.
     */
    private boolean addToViewOrFolder(Item item, String folderId) {
        if (folderId == null) {
            // Overlapping items are only cleared for the page view. Folder content has no place on
            // a page.
            removeOverlappingItems(item);
            return addItem(item);
        }
        List<Item> content = mFolderContents.get(folderId);
        if (content == null) {
            Log.w(getName(), "Unknown folder: " + folderId);
            return false;
        }
        // Any location set earlier is replaced in storeData by the item's index in the folder.
        item.setPageViewName(FOLDER_PAGE_VIEW);
        content.add(item);
        return true;
    }
}
