package com.velnenor.home.model;

import android.os.AsyncTask;
import android.os.Handler;

import com.velnenor.flix.util.Worker;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Contains a basic collection of {@link com.velnenor.home.data.Item}s as well as the
 * {@link ResourceItem}s associated to them. Any changes to the
 * underlying collection should go through the Model, not the collection itself since that would
 * render any attached {@link ModelObserver}s out of sync and hence invalid for presentation.
 */
public abstract class Model {
    protected OnPackageChangeListener mOnPackageChangedListener;
    protected PackageHandler.OnPackagesLoadedListener mOnPackagesLoadedListener;
    protected ResourceHandler.OnResourceLoadedCallback mOnResourceLoadedCallback;
    private BadgeManager.OnBadgeChangeListener mOnBadgeChangeListener;
    protected FolderManager.FolderChangeListener mFolderChangeListener;
    protected String mPageViewName;
    private AtomicBoolean mIsLoaded = new AtomicBoolean(false);

    protected List<ModelObserver> mModelObservers = new ArrayList<ModelObserver>();
    protected final Worker mWorker = new Worker();
    protected PackageHandler mPackageHandler;
    protected Handler mMainThreadHandler;
    protected Storage mStorage;
    protected ResourceHandler mResourceHandler;
    protected List<Item> mItems;
    private BadgeManager mBadgeManager;
    protected FolderManager mFolderManager;

    /**
     * Constructor with the provided arguments.
     *
     * @param pageViewName The page view name
     * @param mainThreadHandler The main thread handler
     * @param storage Should be the application's Storage instance
     * @param packageHandler Should be the application's PackageHandler instance
     * @param resourceHandler Should be the application's ResourceHandler instance
     * @param badgeManager Should be the application's BadgeManager instance
     * @param folderManager The folder Manager
     */
    public Model(String pageViewName, Handler mainThreadHandler, Storage storage,
            PackageHandler packageHandler, ResourceHandler resourceHandler,
            BadgeManager badgeManager, FolderManager folderManager) {
        mMainThreadHandler = mainThreadHandler;
        mPackageHandler = packageHandler;
        mStorage = storage;
        mResourceHandler = resourceHandler;
        mFolderManager = folderManager;
        mItems = new ArrayList<Item>();
        mBadgeManager = badgeManager;
        mPageViewName = pageViewName;

        createBadgeListener();
        createFolderChangeListener();
    }

    /**
     * Notifies the model that it is no longer used and can handle it's
     * destruction. This is an opportunity to remove any listeners and callbacks
     * that are set on other objects.
     */
    public void onDestroy() {
        if (mOnPackageChangedListener != null) {
            mPackageHandler.removeOnPackageChangeListener(mOnPackageChangedListener);
        }
        if (mOnPackagesLoadedListener != null) {
            mPackageHandler.removeOnPackagesLoadedListener(mOnPackagesLoadedListener);
        }
        mPackageHandler = null;

        if (mOnResourceLoadedCallback != null) {
            mResourceHandler.removeOnResourceLoadedCallback(mOnResourceLoadedCallback);
        }

        // Clears every pending message on the main thread handler, including callbacks unrelated
        // to this model, so the handler should not be shared with others that need their messages
        // kept.
        mMainThreadHandler.removeCallbacksAndMessages(null);
        mModelObservers.clear();

        mItems.clear();

        // Only the package handler listeners are null-checked; the badge and folder listeners are
        // always created in the constructor. After this call the model cannot be used again,
        // because several of its references are set to null.
        mBadgeManager.removeOnBadgeChangeListener(mOnBadgeChangeListener);
        mBadgeManager = null;

        mFolderManager.removeFolderChangeListener(mFolderChangeListener);
        mFolderManager = null;
    }

    /**
     * Returns whether or not the model has been loaded.
     *
     * @return Whether or not the model has been loaded.
     */
    public boolean isLoaded() {
        return mIsLoaded.get();
    }

    /**
     * Marks that the model has been loaded.
     */
    protected void setModelLoaded() {
        mIsLoaded.set(true);
    }

    /**
     * Unmarks that the model has been loaded.
     */
    protected void setModelUnloaded() {
        mIsLoaded.set(false);
    }

    /**
     * Adds the item into the list at the required location.
     *
     * @param item Should be the item to add.
     * @return true if added to the list, false otherwise
     */
    public boolean addItem(Item item) {
        boolean addedToModel = false;
        // Rejects the item if its location overlaps an item already in the model, or if its
        // location is null; isVacant returns false for a null location.
        if (isVacant(item.getLocation(), mItems)) {
            mItems.add(item);
            addedToModel = true;
        }
        return addedToModel;
    }

    /**
     * Add a set of new items to the model.
     *
     * @param items The collection of items to add.
     */
    public void addItems(List<Item> items) {
        // Items that collide with an earlier item are dropped without notice, so with overlapping
        // locations the list order decides which one survives.
        for (Item item : items) {
            addItem(item);
        }
    }

    /**
     * Removes the item in the model at the specific position.
     *
     * @param index Index of item to remove.
     */
    private void removeItemAtIndex(int index) {
        if (index >= 0 && index < getCount()) {
            mItems.remove(index);
        }
    }

    /**
     * Removes the list of all items matching the newly deleted item.
     *
     * @param newlyDeletedItem The item to remove.
     * @return Returns true if at least one item was removed successfully, false otherwise
     */
    public boolean removeAllItems(Item newlyDeletedItem) {
        boolean itemRemoved = false;
        // Removes every equal entry, not just the first, since the same item may appear more than
        // once.
        while (mItems.remove(newlyDeletedItem)) {
            itemRemoved = true;
        }
        return itemRemoved;
    }

    /**
     * Removes the item associated with the given unique id.
     *
     * @param id the unique id for item to be removed.
     * @return true if an item with that id existed and has been removed.
     *         False otherwise.
     */
    public boolean removeItemWithId(Long id) {
        boolean removed = false;
        Item item;
        // Removes only the first item whose id matches. The loop stops right after removing, so
        // the cached length never goes stale.
        for (int i = 0, length = mItems.size(); i < length; i++) {
            item = mItems.get(i);
            // The id must not be null, because equals is called on it.
            if (id.equals(item.getUniqueId())) {
                removeItemAtIndex(i);
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * Delete the provided item from the model and its associated resource from
     * the resource handler. This will only make this item disappear from the
     * screen, and will not delete it from storage.
     *
     * @param item the item to delete
     */
    public void deleteItem(Item item) {
        // Removes the item from memory only; storage is left untouched.
        removeItemWithId(item.getUniqueId());
        mResourceHandler.deleteResource(item);
    }

    /**
     * Returns the item at the given position.
     *
     * @param position The position of the item.
     * @return The item at a specific position.
     */
    public Item getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Returns all the items in this model.
     *
     * @return List of items.
     */
    public List<Item> getItems() {
        // The returned view is read-only but still backed by the list, so it reflects later
        // changes.
        return Collections.unmodifiableList(mItems);
    }

    /**
     * Returns all the items on a particular page.
     *
     * @param page The page to return items from.
     * @return List of items.
     */
    public List<Item> getItemsOnPage(int page) {
        List<Item> itemsOnPage = new ArrayList<Item>();
        for (Item item : mItems) {
            ItemLocation itemLocation = item.getLocation();
            // Every item must have a non-null location here, unlike in isVacant, which skips null
            // locations.
            if (itemLocation.page == page) {
                itemsOnPage.add(item);
            }
        }
        return itemsOnPage;
    }

    /**
     * Returns the item associated with the given unique id.
     *
     * @param itemId the unique id for the sought item.
     * @return the corresponding item, or null.
     */
    public Item getItemWithId(Long itemId) {
        Item item;
        for (int i = 0, length = mItems.size(); i < length; i++) {
            item = mItems.get(i);
            if (itemId.equals(item.getUniqueId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the item associated with the given location.
     *
     * @param location The location of the sought item.
     * @return The item at the given location, or null.
     */
    public Item getItemAtLocation(ItemLocation location) {
        if (location != null) {
            Item item;
            for (int i = 0, length = mItems.size(); i < length; i++) {
                item = mItems.get(i);
                if (location.equals(item.getLocation())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the ResourceItem associated to the Item at the current
     * index or null if no Item from within the range of the model has
     * been loaded.
     *
     * @param index of the Item to fetch the ResourceItem for
     * @return the loaded ResourceItem if any or null
     */
    public ResourceItem getResource(int index) {
        // Throws on an out-of-range index; null is returned only when the stored entry itself is
        // null.
        Item item = mItems.get(index);
        return item != null ? mResourceHandler.getResource(item) : null;
    }

    /**
     * Returns the ResourceItem associated to the given Item or null if no resources have been
     * loaded yet.
     *
     * @param item The item to fetch the ResourceItem for.
     * @return The loaded ResourceItem if any or null.
     */
    public ResourceItem getResource(Item item) {
        return mResourceHandler.getResource(item);
    }

    /**
     * Returns whether or not the resource handler has been updated for
     * the given item.
     *
     * @param item the Item to inspect the resource for.
     * @return whether or not the resource handler already has a resource
     * for the given item.
     */
    public boolean hasResource(Item item) {
        return mResourceHandler.hasResource(item);
    }

    /**
     * Add an observer to the Model to be notified should a substantial
     * change occur. The model will unregister all its {@link ModelObserver}s
     * when onDestroy() is called.
     *
     * @param modelObserver the ModelObserver to add
     */
    public void addModelObserver(ModelObserver modelObserver) {
        mModelObservers.add(modelObserver);
    }

    /**
     * Remove a ModelObserver from this model. The model will unregister all
     * it's {@link ModelObserver}s when onDestroy() is called.
     *
     * @param modelObserver the ModelObserver to remove
     */
    public void removeModelObserver(ModelObserver modelObserver) {
        mModelObservers.remove(modelObserver);
    }

    /**
     * Notify the registered observers of a complete change to this model.
     */
    protected void notifyOnModelChanged() {
        for (ModelObserver modelObserver : mModelObservers) {
            modelObserver.onModelChanged();
        }
    }

    /**
     * Notify the registered observers of a change to a single item.
     *
     * @param uniqueId the unique id for the item that changed.
     */
    private void notifyOnModelItemChanged(long uniqueId) {
        for (ModelObserver modelObserver : mModelObservers) {
            modelObserver.onModelItemChanged(uniqueId);
        }
    }

    /**
     * Notify the registered observers of a change to a single item.
     *
     * @param item The item that changed
     */
    protected void notifyOnModelItemChanged(Item item) {
        // Sends one notification for every entry equal to the item, so a duplicate entry triggers
        // the callback more than once.
        for (int i = 0; i < mItems.size(); i++) {
            Item listItem = mItems.get(i);
            if (listItem.equals(item)) {
                notifyOnModelItemChanged(mItems.get(i).getUniqueId());
            }
        }
    }

    /**
     * Reads all relevant data from storage. Must be called to populate the
     * model with any data.
     */
    public void load() {
        AsyncTask<Void, Void, List<Item>> readModelAsyncTask =
                new AsyncTask<Void, Void, List<Item>>() {
            @Override
            protected List<Item> doInBackground(Void... unused) {
                return doLoadModel();
            }

            @Override
            protected void onPostExecute(List<Item> result) {
                // A null result from doLoadModel fails on the main thread instead of leaving the
                // model empty without notice. An empty list is accepted.
                if (result == null) {
                    throw new NullPointerException("Add items from database fails");
                }

                // The package listeners are registered only after the stored items are in place,
                // so package events are always applied to a populated model.
                addItems(result);

                // The loaded flag is not set here; subclasses are responsible for calling
                // setModelLoaded.
                if (mOnPackagesLoadedListener != null) {
                    mPackageHandler.addOnPackagesLoadedListener(mOnPackagesLoadedListener,
                            mMainThreadHandler);
                }
                if (mOnPackageChangedListener != null) {
                    mPackageHandler.addOnPackageChangeListener(mOnPackageChangedListener,
                            mMainThreadHandler);
                }
            }
        };
        readModelAsyncTask.execute();
    }

    /**
     * Saves any changes made to the model to the storage. If a need to handle
     * the item in the model to be removed has to be handled, it is recommended
     * to use {@link #updateModelToStorage(String, List)} instead.
     *
     * @param pageViewName The name of the page view that should remove items.
     */
    public void updateModelToStorage(final String pageViewName) {
        updateModelToStorage(pageViewName, new ArrayList<Item>());
    }

    /**
     * Saves any changes made to the model to the storage, and deletes items
     * removed from model from the storage.
     *
     * @param pageViewName The name of the page view that should remove items.
     * @param deletedItems list of items removed from model.
     */
    public void updateModelToStorage(final String pageViewName, final List<Item> deletedItems) {

        // Both lists are copied on the calling thread so the background task works on a snapshot
        // and does not race with later changes to the model.
        final List<Item> itemsInModel = new ArrayList<Item>(mItems);
        final List<Item> deleteItems = new ArrayList<Item>(deletedItems);
        AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Deleted items are removed from storage before the remaining items are inserted.
                for (Item item : deleteItems) {
                    mStorage.deletePageViewItem(item);
                }

                // Insert pageView specific items
                mStorage.insertPageViewItems(pageViewName, itemsInModel);

                return null;
            }
        };
        updateTask.execute();
    }

    /**
     * Saves any changes made to the model to the storage.
     *
     * @param pageViewName should be the name of the page view that should be
     *            updated.
     */
    protected void writeModelToStorage(String pageViewName) {
        writeModelToStorage(pageViewName, new ArrayList<Item>());
    }

    /**
     * Saves any changes made to the model to the storage.
     *
     * @param pageViewName should be the name of the page view that should be
     *            updated.
     * @param itemsRemovedFromModel the items that has been removed from the model,
     *            but should still be deleted from storage.
     */
    protected void writeModelToStorage(final String pageViewName,
            final List<Item> itemsRemovedFromModel) {
        writeModelToStorage(pageViewName, itemsRemovedFromModel, false);
    }

    /**
     * Saves any changes made to the model to the storage.
     *
     * @param pageViewName should be the name of the page view that should be
     *            updated.
     * @param itemsRemovedFromModel the items that has been removed from the
     *            model, but should still be deleted from storage.
     * @param notifyModelChanged whether a complete model changed notification
     *            should be sent after the storage operation is finished
     */
    public void writeModelToStorage(final String pageViewName,
            final List<Item> itemsRemovedFromModel, final boolean notifyModelChanged) {

        // The items are snapshotted here, but itemsRemovedFromModel is not copied, so the caller
        // must not change that list after this call.
        final List<Item> itemsInModel = new ArrayList<Item>(mItems);
        AsyncTask<Void, Void, Void> writeToStorageTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                doStoreModel(itemsInModel, itemsRemovedFromModel);
                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                // The change notification runs on the main thread only after storage has finished,
                // so observers that reload see the data just written.
                if (notifyModelChanged) {
                    notifyOnModelChanged();
                }
            }
        };
        writeToStorageTask.execute();
    }

    /**
     * Save an update for a single item to storage.
     *
     * @param item The item to update.
     */
    protected void updateStorage(final Item item) {
        AsyncTask<Void, Void, Void> writeToStorageTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mStorage.updateItem(item);
                return null;
            }
        };
        writeToStorageTask.execute();
    }

    /**
     * Sets up and registers the listener for the BadgeManager
     */
    private void createBadgeListener() {
        mOnBadgeChangeListener = new BadgeManager.OnBadgeChangeListener() {
            @Override
            public void onBadgeChanged(Item item) {
                // Resources are refreshed only for items held by this model; the badge manager may
                // report items belonging to other models.
                if (mItems.contains(item)) {
                    mResourceHandler.updateResources(item);
                }
            }
        };
        mBadgeManager.addOnBadgeChangeListener(mOnBadgeChangeListener, mMainThreadHandler);
    }

    /**
     * Sets up the listener for the FolderManager
     */
    protected void createFolderChangeListener() {
        mFolderChangeListener = new FolderManager.FolderChangeListener() {
            @Override
            public void onFolderChanged(long folderId) {
                for (Item folderItem : mItems) {
                    if (folderItem.getUniqueId() == folderId) {
                        // Any item whose id matches is assumed to be a FolderItem and cast;
                        // another item type with the same id would throw here.
                        if (mFolderManager.isFolderEmpty((FolderItem) folderItem)) {
                            mResourceHandler.deleteResource(folderItem);
                            // An empty folder is removed from the model, the resources and
                            // storage. Observers are notified before the write is queued, and the
                            // loop stops at once because the list has just been modified.
                            removeItemWithId(folderId);

                            notifyOnModelChanged();
                            List<Item> itemToRemove = new ArrayList<Item>();
                            itemToRemove.add(folderItem);
                            writeModelToStorage(mPageViewName, itemToRemove);
                        } else {
                            mResourceHandler.updateResources(folderItem);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFolderAdded(String pageViewName) {
                notifyOnModelChanged();
            }

            @Override
            public void onFolderNameChanged(long folderId, String name) {
                for (Item item : mItems) {
                    if (item.getUniqueId() == folderId) {
                        FolderItem folderItem = (FolderItem) item;
                        // The name is updated in memory first, then observers are notified, then
                        // the change is saved for that single item.
                        folderItem.setName(name);
                        notifyOnModelItemChanged(folderId);
                        updateStorage(item);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Returns the index of the item with the given package name.
     *
     * @param packageName the package name to search for.
     * @return the index or -1 if the package name wasn't found.
     */
    protected int getIndex(String packageName) {
        int index = -1;
        int i = 0;
        for (Item item : mItems) {
            if (packageName.equals(item.getPackageName())) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    /**
     * This method checks if it is possible to put an Item at the provided
     * location. The check also takes other items from an item collection into
     * account. No collision detection against other items than the provided
     * collection will be made.
     *
     * @param location the location to check for vacancy.
     * @param items the collection of items that should be considered when
     *            computing free space.
     * @return true if it is possible to put something at the location, false if
     *         there is already some item there.
     */
    public static boolean isVacant(ItemLocation location, List<Item> items) {
        // A null location or a null list counts as not vacant. Items without a location never
        // block a spot.
        boolean vacant = false;
        if (location != null && items != null) {
            vacant = true;
            for (Item item : items) {
                ItemLocation occupiedLocation = item.getLocation();
                if (occupiedLocation != null && location.overlaps(occupiedLocation)) {
                    vacant = false;
                    break;
                }
            }
        }
        return vacant;
    }

    /**
     * This method checks if it is possible to put a Item at provided location.
     *
     * @param location the location to check for vacancy.
     * @return true if it is possible to put something at the location, false if
     *         there is already some item there.
     */
    public boolean isVacant(ItemLocation location) {
        return isVacant(location, getItems());
    }

    /**
     * Returns the amount of items in this model.
     *
     * @return The amount of items in the model
     */
    public int getCount() {
        return mItems.size();
    }

    /**
     * Called before calling {@link #addItem(Item)}.
     *
     * @param item Item to be added.
     * @return True if the item can be added to the model, false otherwise.
     */
    public boolean acceptItem(Item item) {
        // Only the item itself is checked here; the location is checked in addItem, which can
        // still reject it.
        return item != null;
    }

    /**
     * Called before calling createContainer
     *
     * @param itemOne item to be added.
     * @param itemTwo item to be added.
     * @return True if the item can be added to the model, false otherwise.
     */
    public boolean canCreateContainer(Item itemOne, Item itemTwo) {
        // A folder can only be created from two items that are each an activity or shortcut item,
        // matching the types the folder code copies.
        boolean canCreate = itemOne != null
                && itemTwo != null
                && (itemOne instanceof ActivityItem
                || itemOne instanceof ShortcutItem)
                && (itemTwo instanceof ActivityItem
                || itemTwo instanceof ShortcutItem);
        return canCreate;
    }

    /**
     * Called before calling addToContainer
     *
     * @param container FolderItem to be added to.
     * @param item Item to be added.
     * @return True if the item can be added to folder, false otherwise.
     */
    public boolean acceptItem(Item container, Item item) {
        boolean canAdd = container != null
                && item != null
                && container instanceof FolderItem
                && (item instanceof ActivityItem
                || item instanceof ShortcutItem);
        return canAdd;
    }

    /**
     * Create the model specific OnPackageChangeListener.
     *
     * @return The model specific OnPackageChangeListener.
     */
    protected abstract OnPackageChangeListener createOnPackageChangeListener();

    /**
     * Create the model specific OnPackagesLoadedListener.
     *
     * @return The model specific OnPackagesLoadedListener.
     */
    protected abstract PackageHandler.OnPackagesLoadedListener createOnPackagesLoadedListener();

    /**
     * Creates the model specific callback to listen for resources.
     *
     * @return The model specific callback to listen for resources.
     */
    protected abstract ResourceHandler.OnResourceLoadedCallback createResourceLoaderCallbacks();

    /**
     * Called to load the model.
     *
     * @return a list of items that makes up the model.
     */
    protected abstract List<Item> doLoadModel();

    /**
     * Called if the model is in need of saving.
     *
     * @param items list of items to be stored
     * @param itemsRemovedFromModel list of items which have been removed from
     *            the model, and should be removed from storage too.
     */
    protected abstract void doStoreModel(List<Item> items, List<Item> itemsRemovedFromModel);
}
