package com.velnenor.home.folder;

import android.os.Handler;
import android.os.Looper;

import com.velnenor.flix.util.Worker;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.model.OnPackageChangeListener;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.SyncHelper;
import com.velnenor.home.storage.Storage;
import com.velnenor.home.util.ObserverList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages folders i.e. retrieval of folder contents which may be modified by the package change
 * listeners e.g. deleted if package is deleted.
 */
public class FolderManager {

    public interface FolderChangeListener {

        /**
         * Call when a folder has been changed e.g. items added / removed
         * @param folderId the id of the folder that has been changed
         */
        void onFolderChanged(long folderId);

        /**
         * Call when a folder has been added
         * @param pageViewId the pageViewId of the folder
         */
        void onFolderAdded(String pageViewId);

        /**
         * Call when a folder's name has changed
         * @param folderId the id of the folder that has been changed
         * @param newName the new folder name
         */
        void onFolderNameChanged(long folderId, String newName);
    }

    private OnPackageChangeListener mOnPackageChangeListener;

    private ObserverList<FolderChangeListener> mFolderChangeListeners =
            new ObserverList<FolderChangeListener>();

    private ConcurrentMap<Long, List<Item>> mFolderList = new ConcurrentHashMap<Long, List<Item>>();
    private Handler mMainThreadHandler;
    private Storage mStorage;
    private PackageHandler mPackageHandler;
    private Worker mWorker;
    private int mMaxNumberOfMiniatures;

    public FolderManager(Storage storage, PackageHandler packageHandler, Worker worker,
            int maxNumberOfMiniatures) {
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mStorage = storage;
        mPackageHandler = packageHandler;
        mWorker = worker;
        mMaxNumberOfMiniatures = maxNumberOfMiniatures;

        // Keeps the cached folder contents in sync with package removals and changes.
        mOnPackageChangeListener = new OnPackageChangeListener() {
            @Override
            public void onPackageRemoved(String packageName) {
                // Runs on the main thread, because the listener is registered with the main thread
                // handler.
                for (Map.Entry<Long, List<Item>> folderList : mFolderList.entrySet()) {
                    long id = folderList.getKey();
                    List<Item> itemList = folderList.getValue();
                    syncFolderItemsPackageRemoved(id, itemList, packageName);
                }
            }

            @Override
            public void onPackageChanged(String packageName) {
                for (Map.Entry<Long, List<Item>> folderList : mFolderList.entrySet()) {
                    long id = folderList.getKey();
                    List<Item> itemList = folderList.getValue();
                    syncFolderItemsPackageChanged(id, itemList, packageName);
                }
            }

            @Override
            public void onPackageAdded(String packageName) {
                // Adding a package has no effect on folder content.
            }
        };
        mPackageHandler.addOnPackageChangeListener(mOnPackageChangeListener, mMainThreadHandler);
    }

    public List<Item> getFolderItemMiniatures(FolderItem folder) {
        List<Item> allItems = getFolderItems(folder);
        if (allItems != null) {
            // Returns a copy of the cached list, capped at mMaxNumberOfMiniatures items; later
            // changes to the cached list do not show through it.
            return new ArrayList<Item>(
                    allItems.subList(0, Math.min(allItems.size(), mMaxNumberOfMiniatures)));
        }
        return null;
    }

    public synchronized List<Item> getFolderItems(FolderItem folder) {
        long folderId = folder.getUniqueId();
        List<Item> folderItems;
        // Folders are loaded and synced from storage once, then served from the cache until
        // removed or destroyed.
        if (mFolderList.containsKey(folderId)) {
            folderItems = mFolderList.get(folderId);
        } else {
            List<Item> items = getFolderItemsFromStorage(folder);
            // putIfAbsent keeps any list another caller stored first, so every caller shares one
            // list per folder.
            folderItems = mFolderList.putIfAbsent(folderId, items);
            if (folderItems == null) {
                folderItems = items;
            }
        }
        return folderItems;
    }

    public boolean isFolderEmpty(FolderItem folder) {
        List<Item> items = getFolderItems(folder);
        // Throws if storage returned null for a folder that is not cached.
        int n = items.size();
        return n == 0;
    }

    /**
     * Inserts a folder and its containing items to the storage.
     *
     * @param folder the folder to be inserted
     * @param items list of folder items
     */
    public void insertFolder(FolderItem folder, List<Item> items) {
        String pageViewName = folder.getPageViewName();
        List<Item> in = new ArrayList<Item>();
        in.add(folder);
        mStorage.insertPageViewItems(pageViewName, in);
        mStorage.insertFolderItems(folder.getUniqueId(), items);
        notifyFolderAdded(pageViewName);
    }

    /**
     * Removes a folder from the folder list cache.
     *
     * @param folder the folder be removed
     */
    public void removeCachedFolder(FolderItem folder) {
        mFolderList.remove(folder.getUniqueId());
    }

    public void addItem(FolderItem folder, Item itemToBeAdded) {
        List<Item> items = getFolderItems(folder);
        // The new item goes at the end of the folder: its position is the current item count, e.g.
        // 3 items put it at position 3.
        itemToBeAdded.setPageViewName("folder");
        itemToBeAdded.setLocation(new ItemLocation(0, items.size()));
        List<Item> modifiedItems = new ArrayList<Item>(1);
        modifiedItems.add(itemToBeAdded);
        mStorage.insertFolderItems(folder.getUniqueId(), modifiedItems);
        // The item goes into storage first, then into the cached list that getFolderItems
        // returned.
        items.add(itemToBeAdded);
        mFolderList.put(folder.getUniqueId(), items);
        notifyFolderChanged(folder.getUniqueId());
    }

    /**
     * Set a custom name to a folder.
     *
     * @param folderItem the folderItem
     * @param name the name of the folder
     */
    public void setFolderName(FolderItem folderItem, String name) {
        folderItem.setName(name);
        notifyFolderNameChanged(folderItem.getUniqueId(), name);
    }

    public void removeFolderItem(FolderItem folderItem, long itemId) {
        long folderId = folderItem.getUniqueId();
        List<Item> items = mFolderList.get(folderId);
        if (items == null) {
            return;
        }
        // Only the first item with a matching id is removed, and only if the folder is cached.
        int l = items.size();
        for (int i = 0; i < l; i++) {
            Item anItem = items.get(i);
            if (anItem.getUniqueId() == itemId) {
                List<Item> itemsRemoved = new ArrayList<Item>();
                itemsRemoved.add(anItem);
                items.remove(i);
                writeModelToStorage(folderId, items, itemsRemoved);
                return;
            }
        }
    }

    public void addFolderChangeListener(FolderChangeListener folderChangeListener,
            Handler handler) {
        mFolderChangeListeners.registerObserver(folderChangeListener, handler);
    }

    public void removeFolderChangeListener(FolderChangeListener folderChangeListener) {
        mFolderChangeListeners.unregisterObserver(folderChangeListener);
    }

    public void onDestroy() {
        mPackageHandler.removeOnPackageChangeListener(mOnPackageChangeListener);
        // Drops pending package callbacks so none touch the cache after it is cleared.
        mMainThreadHandler.removeCallbacksAndMessages(null);
        mFolderList.clear();
        mFolderChangeListeners.unregisterAll();
    }

    private List<Item> getFolderItemsFromStorage(FolderItem folder) {
        List<Item> items = mStorage.getFolderItems(folder);
        // Items whose packages are gone are removed before the list is cached, and that removal is
        // written back to storage.
        syncFolderItems(folder.getUniqueId(), items);
        return items;
    }

    private void notifyFolderAdded(final String pageViewName) {
        ObserverList.DispatchRunnable<FolderChangeListener> dispatch =
                new ObserverList.DispatchRunnable<FolderChangeListener>() {
                    @Override
                    public void run(FolderChangeListener listener) {
                        listener.onFolderAdded(pageViewName);
                    }
                };
        mFolderChangeListeners.notifyObservers(dispatch);
    }

    private void notifyFolderChanged(final long folderId) {
        ObserverList.DispatchRunnable<FolderChangeListener> dispatch =
                new ObserverList.DispatchRunnable<FolderChangeListener>() {
                    @Override
                    public void run(FolderChangeListener listener) {
                        listener.onFolderChanged(folderId);
                    }
                };
        mFolderChangeListeners.notifyObservers(dispatch);
    }

    private void notifyFolderNameChanged(final long folderId, final String name) {
        ObserverList.DispatchRunnable<FolderChangeListener> dispatch =
                new ObserverList.DispatchRunnable<FolderChangeListener>() {
                    @Override
                    public void run(FolderChangeListener listener) {
                        listener.onFolderNameChanged(folderId, name);
                    }
                };
        mFolderChangeListeners.notifyObservers(dispatch);
    }

    /**
     * Syncs the folder items against the installed packages.
     * @param items to be synced.
     * @param folderId folderId.
     */
    protected void syncFolderItems(long folderId, final List<Item> items) {
        boolean dirty = false;

        // Plug in the callbacks that provide the implementation for sync details.
        SyncHelper.Syncable syncable = new SyncHelper.Syncable() {
            @Override
            public boolean removeDuringSync(Item item) {
                // Unlike the package callbacks, this reports whether the item was really in the
                // list.
                return items.remove(item);
            }

            @Override
            public boolean addDuringSync(Item item) {
                return false;
            }
        };

        List<Item> itemsRemoved = new ArrayList<Item>();
        // Only the full sync runs against every installed package; the package callbacks below
        // check one package only.
        dirty |= SyncHelper.sync(syncable, items, mPackageHandler, itemsRemoved);

        // Nothing was updated if we are not dirty
        // therefore there is no point in triggering an update.
        if (dirty) {
            // Clean up the actions and update storage accordingly.
            writeModelToStorage(folderId, items, itemsRemoved);
        }
    }

    private void syncFolderItemsPackageChanged(long folderId, final List<Item> items,
            String packageName) {
        boolean dirty = false;

        // Plug in the callbacks that provide the implementation for sync details.
        SyncHelper.Syncable syncable = new SyncHelper.Syncable() {
            @Override
            public boolean removeDuringSync(Item item) {
                items.remove(item);
                return true;
            }

            @Override
            public boolean addDuringSync(Item item) {
                return false;
            }
        };

        List<Item> itemsRemoved = new ArrayList<Item>();
        dirty |= SyncHelper.syncPackageChanged(syncable, items,
                mPackageHandler.getActivityItemSet(packageName), packageName, itemsRemoved);

        if (dirty) {
            writeModelToStorage(folderId, items, itemsRemoved);
        }
    }

    private void syncFolderItemsPackageRemoved(long folderId, final List<Item> items,
            String packageName) {
        boolean dirty = false;

        // Plug in the callbacks that provide the implementation for sync details.
        SyncHelper.Syncable syncable = new SyncHelper.Syncable() {
            @Override
            public boolean removeDuringSync(Item item) {
                items.remove(item);
                return true;
            }

            @Override
            public boolean addDuringSync(Item item) {
                return false;
            }
        };

        List<Item> itemsRemoved = new ArrayList<Item>();
        dirty |= SyncHelper.syncPackageRemoved(syncable, items, packageName, itemsRemoved);

        if (dirty) {
            writeModelToStorage(folderId, items, itemsRemoved);
        }
    }

    /**
     * Helper method to write the model to the storage on the worker thread.
     * Additionally notifies all listeners that the model have been updated
     * on the UI thread.
     * @param folderId the id of the folder
     * @param itemsToUpdate actions that should be updated.
     * @param itemsToRemove actions that should be deleted.
     */
    protected void writeModelToStorage(final long folderId,
            final List<Item> itemsToUpdate, final List<Item> itemsToRemove) {
        // Snapshot the inputs.
        final List<Item> itemsUpdateCopy = new ArrayList<Item>(itemsToUpdate);
        final List<Item> removeSnapshot;
        if (itemsToRemove != null) {
            removeSnapshot = new ArrayList<Item>(itemsToRemove);
        } else {
            removeSnapshot = null;
        }
        // Positions are renumbered 0..n-1 in list order whenever a removal list is given, so
        // removals leave no gaps.
        if (removeSnapshot != null) {
            int pos = 0;
            for (Item i : itemsUpdateCopy) {
                ItemLocation location = i.getLocation();
                location.position = pos;
                pos++;
            }
        }

        // We hand over itemsToUpdate immediately here (not a copy).
        mFolderList.replace(folderId, itemsToUpdate);
        notifyFolderChanged(folderId);

        // Storage writes run on the worker; deletes run before the update of the remaining items.
        mWorker.post(new Worker.Task() {
            @Override
            public void onExecute() {
                if (removeSnapshot != null) {
                    for (Item i : removeSnapshot) {
                        mStorage.deleteFolderItem(i);
                    }
                }
                mStorage.updateFolderItems(itemsUpdateCopy);
            }
        });
    }

}
