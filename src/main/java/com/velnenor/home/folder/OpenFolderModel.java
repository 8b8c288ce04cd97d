/*
 * Holds the items of one folder, loaded through the folder manager rather than through the base
 * model's own load and store path. load(FolderItem) has to come first: it records which folder
 * this model shows, fills the item list, and registers the resource and folder callbacks on the
 * main-thread handler, which unload removes again. When the folder manager reports a change to
 * this folder, the list is replaced and model observers are notified. Package callbacks and the
 * base model's load and store hooks are left as no-ops.
 */
package com.velnenor.home.folder;

import android.os.Handler;

import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.Model;
import com.velnenor.home.model.OnPackageChangeListener;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.storage.Storage;

import java.util.List;

public class OpenFolderModel extends Model {

    private static final String OPEN_FOLDER_PAGE_VIEW_NAME = "open_folder";
    private FolderItem mClosedFolderItem;

    public OpenFolderModel(Handler mainThreadHandler, Storage storage,
            PackageHandler packageHandler, ResourceHandler resourceHandler,
            BadgeManager badgeManager, FolderManager folderManager) {
        super(OPEN_FOLDER_PAGE_VIEW_NAME, mainThreadHandler, storage, packageHandler,
                resourceHandler, badgeManager, folderManager);

        // Assigned after super returns; load then registers this callback with the resource
        // handler.
        mOnResourceLoadedCallback = createResourceLoaderCallbacks();
    }

    public void load(FolderItem folder) {
        mClosedFolderItem = folder;
        load();
        // Callbacks are registered each time this method runs; unload removes them.
        mResourceHandler.addOnResourceLoadedCallback(mOnResourceLoadedCallback, mMainThreadHandler);
        mFolderManager.addFolderChangeListener(mFolderChangeListener, mMainThreadHandler);
    }

    public void unload() {
        setModelUnloaded();
        mResourceHandler.removeOnResourceLoadedCallback(mOnResourceLoadedCallback);
        mFolderManager.removeFolderChangeListener(mFolderChangeListener);
        // Pending worker jobs are cancelled after the callbacks are removed, so no loaded resource
        // reaches observers after unloading.
        mWorker.cancelAll();
    }

    /**
     * Passes the listener straight to the folder manager, so an outside listener receives events
     * for every folder, not only this one.
     */
    public void addFolderChangeListener(FolderManager.FolderChangeListener folderChangeListener, Handler handler) {
        mFolderManager.addFolderChangeListener(folderChangeListener, handler);
    }

    public void removeFolderChangeListener(FolderManager.FolderChangeListener folderChangeListener) {
        mFolderManager.removeFolderChangeListener(folderChangeListener);
    }

    /**
     * Returns the folder item whose content is associated with this model.
     */
    public FolderItem getClosedFolderItem() {
        return mClosedFolderItem;
    }

    @Override
    protected ResourceHandler.OnResourceLoadedCallback createResourceLoaderCallbacks() {
        return new ResourceHandler.OnResourceLoadedCallback() {

            @Override
            public void onResourceLoaded(Item item, ResourceItem resourceItem) {
                // A finished resource load is reported as a change to that one item, so only its
                // view needs updating.
                notifyOnModelItemChanged(item);
            }
        };
    }

    @Override
    protected PackageHandler.OnPackagesLoadedListener createOnPackagesLoadedListener() {
        // Not used for folders
        return null;
    }

    @Override
    protected OnPackageChangeListener createOnPackageChangeListener() {
        // Not used for folders
        return null;
    }

    @Override
    protected void createFolderChangeListener() {
        mFolderChangeListener = new FolderManager.FolderChangeListener() {

            @Override
            public void onFolderChanged(long folderId) {
                // Events for other folders are ignored; for this folder the list is fetched again
                // and replaced.
                if (folderId == mClosedFolderItem.getUniqueId()) {
                    List<Item> folderItems = mFolderManager.getFolderItems(mClosedFolderItem);
                    mItems.clear();
                    mItems.addAll(folderItems);
                    notifyOnModelChanged();
                }
            }

            @Override
            public void onFolderNameChanged(long folderId, String folderName) {
                // Do nothing
            }

            @Override
            public void onFolderAdded(String name) {
                // Do nothing
            }
        };
    }

    /**
     * Load the folder using the FolderManager.
     */
    @Override
    public void load() {
        // Reads mClosedFolderItem, so load(FolderItem) must have set it first.
        List<Item> folderItems = mFolderManager.getFolderItems(mClosedFolderItem);
        mItems.clear();
        // An empty folder leaves the list cleared but does not mark the model loaded.
        if (!folderItems.isEmpty()) {
            mItems.addAll(folderItems);
            setModelLoaded();
        }
    }

    String getFolderName() {
        return mClosedFolderItem.getName();
    }

    public void setFolderName(String folderName) {
        mFolderManager.setFolderName(mClosedFolderItem, folderName);
    }

    @Override
    protected List<Item> doLoadModel() {
        // Not used for folders
        return null;
    }

    @Override
    protected void doStoreModel(List<Item> addItems, List<Item> removeItems) {
    }

    /**
     * Replaces the items and writes them to storage without notifying observers.
     */
    public void updateModelAndItems(List<Item> newItems) {
        mItems.clear();
        mItems.addAll(newItems);

        mFolderManager.writeModelToStorage(mClosedFolderItem.getUniqueId(), newItems, null);
    }

    @Override
    public boolean removeItemWithId(Long itemId) {
        boolean itemRemoved = false;
        // Storage is updated and observers notified only when the base model actually held and
        // removed the item.
        if (super.removeItemWithId(itemId)) {
            mFolderManager.removeFolderItem(mClosedFolderItem, itemId);
            notifyOnModelChanged();
            itemRemoved = true;
        }
        return itemRemoved;
    }

    /**
     * Returns the number of items that this model keeps track of.
     *
     * @return the amount of items.
     */
    public int getNbrOfItems() {
        return mItems.size();
    }
}
