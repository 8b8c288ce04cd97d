/*
 * Holds the app tray's items in the inherited mItems list, laid out on pages of at most
 * MAX_PAGE_ITEM_COUNT positions. Loading reads preferences and statistics, then the stored items.
 * When packages finish loading, a listener syncs the items against installed activities through
 * mSyncable, requests resources, compacts positions with removeGaps, marks the model loaded, and
 * writes storage only if something changed. Per-package add, change and remove callbacks run the
 * same sync for one package and then call updateModel. The static helpers renumber and count pages
 * for any list, and all of them read the shared, mutable static page size.
 */
package com.velnenor.home.apptray;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.Model;
import com.velnenor.home.model.OnPackageChangeListener;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.model.SyncHelper;
import com.velnenor.home.statistics.StatisticsManager;
import com.velnenor.home.storage.Storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The data model for the apptray page view. Handles load/store of data.
 */
public class AppTrayModel extends Model {

    private static final int MIN_NUMBER_OF_PAGES = 1;

    /*package*/ static int MAX_PAGE_ITEM_COUNT = 20;

    private AppTrayPreferenceManager mPreferences;

    private StatisticsManager mStatisticsManager;

    /**
     * Callbacks that SyncHelper uses to add or remove items in this model during a sync.
     */
    private final SyncHelper.Syncable mSyncable = new SyncHelper.Syncable() {
        public boolean addDuringSync(final Item item) {
            if (item instanceof ActivityItem) {
                // The added item is rebuilt from only the package name and activity name, and
                // addItemLast then places it after the last item in the tray.
                ActivityItem itemToAdd = new ActivityItem(item.getPackageName(),
                                               ((ActivityItem) item).getName());
                // Apps already inside a folder in the tray are skipped so they don't also appear
                // at the top level, and false is returned because nothing was added.
                boolean existsInFolder = existsInFolder(itemToAdd);
                if (!existsInFolder) {
                    addItemLast(itemToAdd);
                    return true;
                }
            }
            return false;
        }

        public boolean removeDuringSync(final Item item) {
            // Removal matches by Item.equals and returns true only if a matching item was in the
            // list.
            return mItems.remove(item);
        }

        private List<FolderItem> getFolders() {
            List<FolderItem> folders = new ArrayList<FolderItem>();
            for (Item item : mItems) {
                if (item instanceof FolderItem) {
                    folders.add((FolderItem) item);
                }
            }
            return folders;
        }

        // Searches the contents of every top-level folder, so each call costs the number of
        // folders times their items, and it runs again for every synced item.
        private boolean existsInFolder(Item item) {
            List<FolderItem> folders = getFolders();
            for (FolderItem folder : folders) {
                List<Item> itemsInFolder = mFolderManager.getFolderItems(folder);
                for (Item itemInFolder : itemsInFolder) {
                    if (item.equals(itemInFolder)) {
                        return true;
                    }
                }
            }
            return false;
        }

    };

    /**
     * Stores the statistics manager and a preference manager built from the context, then builds
     * the package and resource listeners with this class's factory methods after super() has run.
     */
    public AppTrayModel(final Context context, final Handler mainThreadHandler,
            final Storage storage, final PackageHandler packageHandler,
            final ResourceHandler resourceHandler, StatisticsManager statiscticsManager,
            final BadgeManager badgeHandler, final FolderManager folderManager) {
        super("apptray", mainThreadHandler, storage, packageHandler, resourceHandler, badgeHandler,
                folderManager);
        mStatisticsManager = statiscticsManager;
        mPreferences = new AppTrayPreferenceManager(context);
        mOnPackagesLoadedListener = createOnPackagesLoadedListener();
        mOnPackageChangedListener = createOnPackageChangeListener();
        mOnResourceLoadedCallback = createResourceLoaderCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the number of items that will fit on a page in the apptray.
     */
    public static void setMaxPageItemCount(int maxPageItemCount) {
        // Shared by all instances; it only affects later calls to getNewLocation, setPositions and
        // removeGaps, and existing locations are not renumbered here.
        MAX_PAGE_ITEM_COUNT = maxPageItemCount;
    }

    /**
     * @return The minimum number of pages in the apptray.
     */
    public static int getMinimumNumberOfPages() {
        return MIN_NUMBER_OF_PAGES;
    }

    protected void readPreferences() {
        mPreferences.read();
    }

    protected void storePreferences() {
        mPreferences.store();
    }

    /**
     * Runs storePreferences on an AsyncTask background thread and returns at once, so the write
     * may finish after the caller moves on.
     */
    public void storePreferencesAsync() {
        AsyncTask<Void, Void, Void> writePreferencesTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                storePreferences();
                return null;
            }
        };
        writePreferencesTask.execute();
    }

    /**
     * Reads statistics synchronously; doLoadModel calls this before it fetches the stored items.
     */
    protected void initPreconditions() {
        mStatisticsManager.readStatisticsDataFromStorageSync();
    }

    /**
     * Gets preferences.
     * @return The preference manager used in this class.
     */
    AppTrayPreferenceManager getPreferences() {
        return mPreferences;
    }

    /** {@inheritDoc} */
    @Override
    public boolean addItem(final Item item) {
        // Adds only a non-null item that isn't already in the list by equals and whose own
        // location is vacant; otherwise it returns false and leaves the list unchanged.
        boolean added = false;

        if (item != null && !mItems.contains(item)) {
            if (isVacant(item.getLocation(), mItems)) {
                mItems.add(item);
                added = true;
            }
        }

        return added;
    }

    /*
     * Add an item last in apptray.
     */
    public void addItemLast(Item item) {
        // Does no null or duplicate check. The location comes from getNewLocation, which reads the
        // current list, so it must be computed before the item is added.
        item.setLocation(getNewLocation());
        item.setPageViewName("apptray");
        mItems.add(item);
    }

    /**
     * Flattens the tray into apps: top-level activity items are returned as they are, while items
     * inside folders are copied and tagged "apptray". Folders themselves are left out, and a
     * folder with null contents is skipped.
     */
    public List<Item> getActivityItems() {
        final List<Item> apps = new ArrayList<Item>();

        for (Item item : mItems) {
            if (item instanceof ActivityItem) {
                apps.add(item);
            } else if (item instanceof FolderItem) {
                final List<Item> itemsInFolder = mFolderManager
                        .getFolderItems((FolderItem) item);
                if (itemsInFolder != null) {
                    for (Item itemInFolder : itemsInFolder) {
                        if (itemInFolder instanceof ActivityItem) {
                            ActivityItem itemFromFolder = new ActivityItem((ActivityItem) itemInFolder);
                            itemFromFolder.setPageViewName("apptray");
                            apps.add(itemFromFolder);
                        }
                    }
                }
            }
        }

        return apps;
    }

    /**
     * Counts every entry from getActivityItems, folder contents included, so an activity listed
     * twice is counted twice.
     */
    public int getNumberOfDownloadedItems() {
        List<Item> items = getActivityItems();
        int downloadedItems = 0;
        for (Item item : items) {
            if (mPackageHandler.isPackageDownloaded(item.getPackageName())) {
                downloadedItems++;
            }
        }
        return downloadedItems;
    }

    @Override
    protected PackageHandler.OnPackagesLoadedListener createOnPackagesLoadedListener() {
        PackageHandler.OnPackagesLoadedListener listener = new PackageHandler.OnPackagesLoadedListener() {
            @Override
            public void onPackagesLoaded() {
                // The sync fills this list with the items it dropped, so that storage can delete
                // them.
                List<Item> itemsRemovedFromModel = new ArrayList<Item>();
                boolean modelChanged = SyncHelper.sync(mSyncable, mItems,
                        mPackageHandler, itemsRemovedFromModel);

                // Resources are requested for the union of model items and every known activity;
                // the HashSet drops duplicates by equals.
                Set<Item> allItems = new HashSet<Item>(mItems);
                allItems.addAll(mPackageHandler.getActivityItemSet());
                mResourceHandler.loadResources(allItems,
                        new ResourceHandler.OnResourceBatchLoadedCallback() {
                            @Override
                            public void onResourceBatchLoaded() {
                                // The per-item resource callback is registered only after the
                                // first batch has loaded, and the model change is then announced
                                // on the main thread handler.
                                mResourceHandler.addOnResourceLoadedCallback(
                                        mOnResourceLoadedCallback, mMainThreadHandler);
                                notifyOnModelChanged();
                            }
                        }, mMainThreadHandler);

                // Gaps left by the sync are closed here, and |= keeps any change the sync already
                // reported.
                modelChanged |= removeGaps(mItems);

                // The model is marked loaded before the folder listener is added, so folder
                // changes are only handled once the model is loaded.
                setModelLoaded();
                mFolderManager.addFolderChangeListener(mFolderChangeListener, mMainThreadHandler);

                if (modelChanged) {
                    writeModelToStorage("apptray", itemsRemovedFromModel);
                }
            }
        };
        return listener;
    }

    @Override
    protected OnPackageChangeListener createOnPackageChangeListener() {
        OnPackageChangeListener listener = new OnPackageChangeListener() {
            @Override
            public void onPackageAdded(String packageName) {
                // Resources for the package's activities are loaded even when the sync adds
                // nothing, but storage is written only when the model changed.
                Set<ActivityItem> itemsInPackage = mPackageHandler.getActivityItemSet(packageName);
                boolean modelChanged = SyncHelper.syncPackageAdded(mSyncable, mItems,
                        itemsInPackage);
                mResourceHandler.loadResources(new ArrayList<Item>(itemsInPackage));
                if (modelChanged) {
                    updateModel();
                }
            }

            @Override
            public void onPackageChanged(String packageName) {
                Set<ActivityItem> itemsInPackage = mPackageHandler.getActivityItemSet(packageName);
                List<Item> itemsRemovedFromModel = new ArrayList<Item>();
                boolean modelChanged = SyncHelper.syncPackageChanged(mSyncable, mItems,
                        itemsInPackage, packageName, itemsRemovedFromModel);
                // The package's old resources are released before its current activities are
                // loaded again.
                mResourceHandler.releaseResources(packageName);
                mResourceHandler.loadResources(new ArrayList<Item>(itemsInPackage));
                if (modelChanged) {
                    updateModel(itemsRemovedFromModel);
                }
            }

            @Override
            public void onPackageRemoved(String packageName) {
                List<Item> itemsRemovedFromModel = new ArrayList<Item>();
                boolean modelChanged = SyncHelper.syncPackageRemoved(mSyncable, mItems,
                        packageName, itemsRemovedFromModel);
                mResourceHandler.releaseResources(packageName);
                if (modelChanged) {
                    updateModel(itemsRemovedFromModel);
                }
            }
        };
        return listener;
    }

    @Override
    protected ResourceHandler.OnResourceLoadedCallback createResourceLoaderCallbacks() {
        // Each loaded resource triggers a change notification for just that item rather than for
        // the whole model.
        ResourceHandler.OnResourceLoadedCallback cb = new ResourceHandler.OnResourceLoadedCallback() {
            @Override
            public void onResourceLoaded(Item item, ResourceItem resourceItem) {
                notifyOnModelItemChanged(item);
            }
        };
        return cb;
    }

    private void updateModel() {
        updateModel(new ArrayList<Item>());
    }

    /**
     * Call this when the model changes. It will remove any gaps and
     * update all listeners. It will also update the storage.
     * @param itemsRemovedFromModel A list of items removed when changing the model.
     */
    public void updateModel(List<Item> itemsRemovedFromModel) {
        // The result of removeGaps is ignored, so listeners are always notified and storage is
        // always written, even if nothing moved.
        removeGaps(mItems);
        notifyOnModelChanged();
        writeModelToStorage("apptray", itemsRemovedFromModel);
    }

    /**
     * Replaces the whole list with the given items and keeps their locations as they are, without
     * removeGaps, then stores them through updateModelToStorage.
     */
    public void updateModelAndItems(List<Item> items, List<Item> deletedItems) {
        mItems.clear();
        mItems.addAll(items);
        notifyOnModelChanged();
        updateModelToStorage("apptray", deletedItems);
    }

    /**
     * Returns 0 for an empty list.
     */
    private int getLastPage() {
        int lastPage = 0;
        for (Item item : mItems) {
            if (item.getLocation().page > lastPage) {
                lastPage = item.getLocation().page;
            }
        }
        return lastPage;
    }

    private int getPageItemCount(final int page) {
        int count = 0;
        for (Item item : mItems) {
            if (item.getLocation().page == page) {
                count++;
            }
        }
        return count;
    }

    /**
     * Example with a page size of 20: if the last page is 1 and holds 5 items, the count 5 is
     * below 20, so the result is page 1, position 6. If that page holds 20 items, the result is
     * page 2, position 0. For an empty list the result is page 0, position 1.
     */
    private ItemLocation getNewLocation() {
        int page = getLastPage();
        int position = getPageItemCount(page);
        if (position >= MAX_PAGE_ITEM_COUNT) {
            ++page;
            position = 0;
        } else {
            ++position;
        }
        return new ItemLocation(page, position);
    }

    /**
     * @return the number of pages in this model
     */
    public int getPageCount() {
        return getPageCount(mItems);
    }

    /**
     * @return the number of pages in the given list of items.
     * @param items the given list of items to search for.
     */
    public static int getPageCount(final List<Item> items) {
        // Returns the highest page plus one, and 1 for an empty list. For example, items on pages
        // 0 and 2 give 3. Negative pages never raise the count above 0.
        int pageCount = 0;
        if (items.size() == 0) {
            pageCount = 1;
        } else {
            for (Item item : items) {
                final int page = item.getLocation().page;
                if (page > pageCount) {
                    pageCount = page;
                }
            }
            pageCount++;
        }

        return pageCount;
    }

    /**
     * @return Update the positions based on their order in the list but do not remove the gaps.
     * @param items All items for which to set the positions.
     */
    public static boolean setPositions(final List<Item> items) {
        // Ignores the stored pages and deals the items out in list order, at most
        // MAX_PAGE_ITEM_COUNT per page, changing each location in place. For example, with 20 per
        // page, 45 items fill pages 0 and 1 and put 5 items on page 2 at positions 0 to 4. It
        // returns true if any location changed.
        boolean changed = false;

        int page = 0;
        int position = 0;

        for (Item item : items) {
            ItemLocation location = item.getLocation();

            if (position >= MAX_PAGE_ITEM_COUNT) {
                page++;
                position = 0;
            }

            changed |= (location.page != page || location.position != position);

            location.page = page;
            location.position = position;
            position++;
        }

        return changed;
    }

    /**
     * @return Update the positions based on their order in the list and removing any gaps.
     * @param items All items for which to remove gaps.
     */
    public static boolean removeGaps(final List<Item> items) {
        // Keeps each item's page but renumbers positions from 0 within each run of the same page,
        // in list order, so the list is expected to be grouped by page. Example: items at (0,3),
        // (0,7) and (2,5) become (0,0), (0,1) and (2,0). An empty page stays empty because page
        // numbers are not compacted. Overflow past the page size moves items onto the next page,
        // and a following item that is already on that page continues the count there.
        boolean changed = false;

        int page = 0;
        int position = 0;

        for (final Item item : items) {
            final ItemLocation location = item.getLocation();

            if (page != location.page) {
                // First position on a new page is always at 0,
                // so we need to reset the counter.
                page = location.page;
                position = 0;
            }

            if (position >= MAX_PAGE_ITEM_COUNT) {
                // Next page.
                page++;
                position = 0;
            }

            changed |= (location.page != page || location.position != position);

            location.page = page;
            location.position = position;
            position++;
        }

        return changed;
    }

    /**
     * Gets the leftmost page, which is the first non-empty page.
     *
     * @param items The items to check.
     * @return The leftmost page.
     */
    public static int getLeftmostPageId(final List<Item> items) {
        // Returns Integer.MAX_VALUE for an empty list, so callers must handle that value.
        int leftMostPageId = Integer.MAX_VALUE;
        if (!items.isEmpty()) {
            for (final Item item : items) {
                final int page = item.getLocation().page;
                if (page < leftMostPageId) {
                    leftMostPageId = page;
                }
            }
        }
        return leftMostPageId;
    }

    @Override
    protected List<Item> doLoadModel() {
        readPreferences();
        initPreconditions();
        return mStorage.getPageViewItems(mPageViewName);
    }

    @Override
    protected void doStoreModel(List<Item> itemsToStore, List<Item> itemsToDelete) {
        storePreferences();
        mStorage.syncPageViewItems(mPageViewName, itemsToStore, itemsToDelete);
    }

}
