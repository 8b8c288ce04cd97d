/*
 * Holds the items shown on the stage and keeps them in step with installed packages. Items come
 * from storage under the stage's page-view name; once packages finish loading, onPackagesLoaded
 * syncs the list against them, registers the resource and folder listeners, marks the model loaded
 * and notifies observers. Package removals and changes re-run the sync, and every path writes back
 * to storage only when the sync or add reports a change.
 */
package com.velnenor.home.stage;

import android.os.Handler;

import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.Model;
import com.velnenor.home.model.OnPackageChangeListener;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.model.SyncHelper;
import com.velnenor.home.storage.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The model of the {@link StageView} which contains the shortcuts on the stage.
 */
public class StageModel extends Model {

    /**
     * Callback through which SyncHelper edits mItems; it reports false for every addition, while
     * removal takes the item out of mItems and returns whether it was there.
     */
    private final SyncHelper.Syncable mSyncable = new SyncHelper.Syncable() {
        @Override
        public boolean addDuringSync(Item item) {
            return false;
        }

        @Override
        public boolean removeDuringSync(Item item) {
            return mItems.remove(item);
        }
    };

    /**
     * @param mainThreadHandler The handler to use when posting messages to the UI-thread.
     * @param storage Interface to where the data is stored
     * @param packageHandler Handler for packages
     * @param resourceHandler Handles the resources of the items on the stage.
     * @param badgeManager The manager of badges.
     * @param folderManager The manager for folders.
     */
    public StageModel(Handler mainThreadHandler, Storage storage, PackageHandler packageHandler,
            ResourceHandler resourceHandler, BadgeManager badgeManager,
            FolderManager folderManager) {
        super(
                "stage",
                mainThreadHandler,
                storage,
                packageHandler,
                resourceHandler,
                badgeManager,
                folderManager);
        // Built here and stored in the base-class fields that registration reads;
        // onPackagesLoaded, for instance, registers mOnResourceLoadedCallback with the resource
        // handler.
        mOnPackagesLoadedListener = createOnPackagesLoadedListener();
        mOnPackageChangedListener = createOnPackageChangeListener();
        mOnResourceLoadedCallback = createResourceLoaderCallbacks();
    }

    @Override
    protected ResourceHandler.OnResourceLoadedCallback createResourceLoaderCallbacks() {
        return new ResourceHandler.OnResourceLoadedCallback() {

            @Override
            public void onResourceLoaded(Item item, ResourceItem resourceItem) {
                // One item's resource arriving is reported as a single-item change, so observers
                // can refresh that item rather than the whole stage.
                notifyOnModelItemChanged(item);
            }
        };
    }

    @Override
    protected PackageHandler.OnPackagesLoadedListener createOnPackagesLoadedListener() {
        return new PackageHandler.OnPackagesLoadedListener() {
            @Override
            public void onPackagesLoaded() {
                // Sync runs first so resources are loaded only for the items that survive it.
                List<Item> listToWriteToStorage = new ArrayList<>();
                boolean hadToCleanOrUpdateItems =
                        SyncHelper.sync(mSyncable, mItems, mPackageHandler, listToWriteToStorage);
                mResourceHandler.addOnResourceLoadedCallback(mOnResourceLoadedCallback,
                        mMainThreadHandler);
                // A copy is handed over, so later edits to mItems don't alter the list the
                // resource handler works on.
                mResourceHandler.loadResources(new ArrayList<Item>(mItems));
                // Marked loaded before observers are notified below, so they see a loaded model
                // when they react.
                setModelLoaded();
                mFolderManager.addFolderChangeListener(mFolderChangeListener,
                        mMainThreadHandler);
                notifyOnModelChanged();

                // Storage is rewritten only when the sync reported that items were cleaned or
                // updated, and only with the items the sync collected.
                if (hadToCleanOrUpdateItems) {
                    writeModelToStorage("stage", listToWriteToStorage);
                }
            }
        };
    }

    @Override
    protected OnPackageChangeListener createOnPackageChangeListener() {
        return new OnPackageChangeListener() {

            // A newly installed package leaves the stage unchanged.
            @Override
            public void onPackageAdded(String packageName) {
            }

            @Override
            public void onPackageRemoved(String packageName) {
                List<Item> listToWriteToStorage = new ArrayList<>();
                boolean updatedModel = SyncHelper
                        .syncPackageRemoved(mSyncable, mItems, packageName, listToWriteToStorage);
                // Observers are notified even when nothing changed, but storage is touched only
                // when the sync updated the model.
                notifyOnModelChanged();
                if (updatedModel) {
                    writeModelToStorage("stage", listToWriteToStorage);
                }
            }

            @Override
            public void onPackageChanged(String packageName) {
                // The package's current activities let the sync compare each stored item of that
                // package against what is still installed.
                Set<ActivityItem> activityItems = mPackageHandler
                        .getActivityItemSet(packageName);
                List<Item> listToWriteToStorage = new ArrayList<>();
                boolean updatedModel = SyncHelper.syncPackageChanged(mSyncable, mItems,
                        activityItems, packageName,
                        listToWriteToStorage);
                notifyOnModelChanged();
                if (updatedModel) {
                    writeModelToStorage("stage", listToWriteToStorage);
                }
            }

        };
    }

    @Override
    protected List<Item> doLoadModel() {
        return mStorage.getPageViewItems(mPageViewName);
    }

    @Override
    protected void doStoreModel(List<Item> llistToWriteToStorage,
            List<Item> listToRemoveFromStorage) {
        // Both the items to write and the items to drop are passed in one call for this page view.
        mStorage.syncPageViewItems(mPageViewName, llistToWriteToStorage, listToRemoveFromStorage);
    }

    /**
     * Adds an item to the stage.
     * @param item the item to add to the stage.
     * @return true if item was added successfully.
     */
    public boolean addItemToStage(Item item) {
        // Observers are notified and storage rewritten only when the base model accepted the item.
        boolean success = addItem(item);
        if (success) {
            notifyOnModelChanged();
            writeModelToStorage("stage");
        }
        return success;
    }

    @Override
    public Item getItemAtLocation(ItemLocation loc) {
        // Linear scan returning the first item whose page and position match, or null when none
        // does.
        final int size = mItems.size();
        for (int i = 0; i < size; i++) {
            Item item = mItems.get(i);
            if (isLocationEqual(item.getLocation(), loc)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns true if the item can potentially be added to the stage.
     * @param item the item to check
     * @return true if it's an ActivityItem, ShortcutItem or FolderItem
     */
    @Override
    public boolean acceptItem(final Item item) {
        // Any subclass of these three types is accepted as well, since the check uses instanceof.
        return item instanceof ActivityItem ||
                item instanceof ShortcutItem ||
                item instanceof FolderItem;
    }

    private boolean isLocationEqual(ItemLocation itemLocationA, ItemLocation itemLocationB) {
        return itemLocationA.page == itemLocationB.page &&
                itemLocationA.position == itemLocationB.position;
    }

}
