package com.velnenor.home.model;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ShortcutItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * This class contains static methods for updating the model regarding changes to one or more
 * {@link com.velnenor.home.data.ActivityItem ActivityItem}s, if a package has been
 * added/removed/changed.
 * <p>
 * Clients must use the {@link com.velnenor.home.model.SyncHelper.Syncable} interface to
 * {@link com.velnenor.home.model.SyncHelper.Syncable#addDuringSync(com.velnenor.home.data.Item)
 * add} and {@link com.velnenor.home.model.SyncHelper.Syncable#removeDuringSync(com.velnenor.home.data.Item)
 * remove} items from the model during sync.
 */
public abstract class SyncHelper {

    /**
     * Callback for modifying an abstract model, synchronized with the device state. This is done
     * through removing (or disabling) and adding items to the model.
     * <p>
     * The interface exists to facilitate decoupling between this class and the concrete model(s) on
     * which it is operating.
     */
    public interface Syncable {

        /**
         * Remove an Item. This will be called when it is determined that an item should be removed
         * when syncing model and the package state is compared.
         *
         * @param item the Item to potentially remove from the model.
         * @return true if the item was removed from the model.
         */
        boolean removeDuringSync(Item item);

        /**
         * Adds an Item to the model. This will be called when it is determined that an Item should
         * be added when syncing model and the package state is compared.
         *
         * @param item the Item that should be added.
         * @return true if the item could be added to the model.
         */
        boolean addDuringSync(Item item);
    }


    /**
     * Updates the model by removing items that are no longer valid according to the current
     * package state, and adding installed ActivityItems that are not yet in the model.
     * <p>
     * Clients also supply a collection that will receive the items that were removed in the
     * process to be able to apply further necessary model changes.
     *
     * @param syncable a {@link com.velnenor.home.model.SyncHelper.Syncable} object that refers
     * to the parts of the model that should be updated.
     * @param models all {@link com.velnenor.home.data.Item}s in the model to be synced.
     * @param packageHandler a {@link com.velnenor.home.model.PackageHandler} instance fed with
     * the current package status.
     * @param itemsRemoved a (typically empty) collection that will be populated with all
     * {@link com.velnenor.home.data.Item}s removed upon execution ot this method.
     * @return true if they model was updated after doing the sync.
     */
    public static boolean sync(Syncable syncable, Collection<Item> models,
            PackageHandler packageHandler, Collection<Item> itemsRemoved) {
        Set<ActivityItem> installedApplications = packageHandler.getActivityItemSet();
        Collection<String> unavailableApps = packageHandler.getUnavailableApps();
        Collection<String> installedPackages = packageHandler.getPackages();
        boolean changedAtLeastOnce = false;

        // Iterates a copy, because removeDuringSync may modify the model collection while it is
        // being traversed.
        Collection<Item> copyOfModelItems = new ArrayList<Item>(models);

        // Check which items on the desktop that refers to non-installed applications, and remove
        // those from the model.
        for (Item item : copyOfModelItems) {
            // Null items are never removed, and neither are FolderItems.
            if (shouldItemBeRemovedAtSync(item, installedPackages, installedApplications,
                    unavailableApps)) {
                boolean removed = syncable.removeDuringSync(item);
                if (removed) {
                    itemsRemoved.add(item);
                }
                changedAtLeastOnce |= removed;
            }
        }

        // Check which items that are installed but not yet present
        // in the data model, and add those if needed.
        for (ActivityItem activityItem : installedApplications) {
            // Uses the original model collection, so an item removed above is not re-added in the
            // same pass through this check.
            if (!models.contains(activityItem)) {
                changedAtLeastOnce |= syncable.addDuringSync(activityItem);
            }
        }
        return changedAtLeastOnce;
    }

    /**
     * Syncs page items of the desktop model when changes are received of all package information.
     * This occurs when an application package has been removed, updated or installed and the
     * package has one or more application components.
     *
     * @param syncable callback used for adding/removing items from the data model during the sync.
     * @param modelItems all the {@link com.velnenor.home.data.Item} items in the model.
     * @param itemsInPackage collection of items in the given package.
     * @param packageName the package name.
     * @param removedItems a (typically empty) collection that will be populated with all {@link
     * com.velnenor.home.data.Item}s removed upon execution ot this method.
     * @return true if at least one item was added or removed.
     */
    public static boolean syncPackageChanged(Syncable syncable, Collection<Item> modelItems,
            Collection<ActivityItem> itemsInPackage, String packageName,
            Collection<Item> removedItems) {
        boolean changedAtLeastOnce = false;

        // Copy taken for the same reason as in sync: removeDuringSync may change modelItems.
        Collection<Item> copyOfModelItems = new ArrayList<Item>(modelItems);
        for (Item item : copyOfModelItems) {
            if (item instanceof ActivityItem) {
                ActivityItem activityItem = ((ActivityItem) item);
                // Assumes every ActivityItem in the model has a non-null package name.
                if (activityItem.getPackageName().equals(packageName)) {
                    // Activities of the package that are missing from the new component list are
                    // removed; other item types from the package are left alone.
                    if (!itemsInPackage.contains(activityItem)) {
                        boolean removed = syncable.removeDuringSync(item);
                        if (removed) {
                            removedItems.add(item);
                        }
                        changedAtLeastOnce |= removed;
                    }
                }
            }
        }

        for (ActivityItem activityItem : itemsInPackage) {
            if (!modelItems.contains(activityItem)) {
                changedAtLeastOnce |= syncable.addDuringSync(activityItem);
            }
        }
        return changedAtLeastOnce;
    }

    /**
     * Syncs items when changes are received of all package added information.
     * This occurs when one or more application components have been added.
     *
     * @param syncable callback used for adding items to the model during the sync.
     * @param modelItems all the {@link com.velnenor.home.data.Item} items in the model.
     * @param itemsInPackage collection of items in the given package.
     * @return true if at least one item was added.
     */
    public static boolean syncPackageAdded(Syncable syncable, Collection<Item> modelItems,
            Collection<ActivityItem> itemsInPackage) {
        boolean changedAtLeastOnce = false;

        for (ActivityItem activityItem : itemsInPackage) {
            if (!modelItems.contains(activityItem)) {
                changedAtLeastOnce |= syncable.addDuringSync(activityItem);
            }
        }
        return changedAtLeastOnce;
    }

    /**
     * Syncs page items of the desktop model when changes are received of all package information.
     * This occurs when an application package has been removed and the package has one
     * or more application components.
     *
     * @param syncable callback used for removing items from the data model during the sync.
     * @param modelItems all the {@link com.velnenor.home.data.Item} items in the model.
     * @param packageName the package name.
     * @param removedItems a (typically empty) collection that will be populated with all {@link
     * com.velnenor.home.data.Item}s removed upon execution ot this method.
     * @return true if at least one item was removed.
     */
    public static boolean syncPackageRemoved(Syncable syncable, Collection<Item> modelItems,
            String packageName, Collection<Item> removedItems) {
        boolean changedAtLeastOnce = false;

        Collection<Item> copyOfModelItems = new ArrayList<Item>(modelItems);
        for (Item item : copyOfModelItems) {
            // packageName must not be null. Every item type with this package name is removed,
            // folders included if their package name matches.
            if (packageName.equals(item.getPackageName())) {
                boolean removed = syncable.removeDuringSync(item);
                if (removed) {
                    removedItems.add(item);
                }
                changedAtLeastOnce |= removed;
            }
        }
        return changedAtLeastOnce;
    }

    private static boolean shouldItemBeRemovedAtSync(Item item,
            Collection<String> installedPackages, Set<ActivityItem> installedApplications,
            Collection<String> unavailableApps) {
        // The item should be not removed unless one of the below true.
        boolean result = false;
        if (item != null) {
            String packageName = item.getPackageName();
            if (item instanceof ActivityItem) {
                // Applications whose package is available are removed if not installed.
                if (!unavailableApps.contains(packageName)) {
                    // An activity whose package is listed as unavailable is always kept, whether
                    // or not it is installed.
                    result = !installedApplications.contains(item);
                }
            } else if (item instanceof ShortcutItem) {
                // Shortcuts are kept while their package is unavailable, otherwise removed if
                // the package is not installed.
                if (!unavailableApps.contains(packageName) && packageName != null) {
                    result = !installedPackages.contains(packageName);
                }
            } else {
                if (item instanceof FolderItem) {
                    // Folders should not be removed at sync.
                    result = false;
                } else {
                    // Other apps are removed if package is not installed.
                    if (packageName != null) {
                        result = !installedPackages.contains(packageName);
                    }
                }
            }
        }
        return result;
    }
}
