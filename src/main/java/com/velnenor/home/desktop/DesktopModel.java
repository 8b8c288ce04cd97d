/*
 * Keeps the desktop's items and its page layout (left page id, page count, home page id, held in
 * DesktopPreferenceManager) in step with storage, installed packages and shortcut events. Loading
 * reads preferences and then stored items. When packages finish loading, items of missing packages
 * are dropped through SyncHelper, the page range is widened to cover every item, resources start
 * loading, the model is marked loaded and listeners are told. Page edits change preferences in
 * memory, notify listeners, then persist through storePreferencesAsync or writeModelToStorage.
 * Static helpers add or delete shortcuts straight in storage, using a freshly read copy of the
 * preferences.
 */
package com.velnenor.home.desktop;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.quadania.launcher.R;
import com.velnenor.grid.Grid;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.desktop.search.SearchUtil;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.Model;
import com.velnenor.home.model.OnPackageChangeListener;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.model.SyncHelper;
import com.velnenor.home.shortcut.ShortcutManager;
import com.velnenor.home.storage.Storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DesktopModel extends Model {

    /**
     * Returned by appendPage and prependPage when the page limit would be exceeded.
     */
    public static final int INVALID_PAGE_ID = Integer.MAX_VALUE;

    /**
     * Only exposed through getMinimumNumberOfPages; the static getPages separately clamps its own
     * count to at least one.
     */
    private static final int MIN_NUMBER_OF_PAGES = 1;

    private DesktopPreferenceManager mPreferences;

    private ShortcutManager mShortcutManager;

    private ShortcutManager.OnShortcutEventListener mOnShortcutEventListener;

    /**
     * Callback handed to SyncHelper. Additions are refused (false), so a sync can only shrink
     * mItems; removal reports whether the item was actually present.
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
     * Registers the shortcut listener here, so each instance must be paired with onDestroy to
     * unregister it.
     */
    public DesktopModel(Context context, Handler mainThreadHandler, Storage storage,
            PackageHandler packageHandler, ResourceHandler resourceHandler,
            BadgeManager badgeManager, FolderManager folderManager,
            ShortcutManager shortcutManager) {
        super("desktop", mainThreadHandler, storage, packageHandler,
                resourceHandler, badgeManager, folderManager);
        mPreferences = new DesktopPreferenceManager(context);
        mShortcutManager = shortcutManager;

        // The listeners are built after super() has returned and are stored in inherited fields;
        // the shortcut listener must exist before it is registered just below.
        mOnPackagesLoadedListener = createOnPackagesLoadedListener();
        mOnPackageChangedListener = createOnPackageChangeListener();
        mOnResourceLoadedCallback = createResourceLoaderCallbacks();
        mOnShortcutEventListener = createOnShortcutEventListener();

        // Shortcut events are delivered through the inherited main thread handler, so the listener
        // touches mItems on that thread.
        mShortcutManager.addOnShortcutEventListener(
                mOnShortcutEventListener, mMainThreadHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that the constructor registered.
        mShortcutManager.removeOnShortcutEventListener(mOnShortcutEventListener);
    }

    public int getMaxNumberOfPages() {
        return mPreferences.getMaxNumberOfPages();
    }

    public static int getMinimumNumberOfPages() {
        return MIN_NUMBER_OF_PAGES;
    }

    /**
     * Returns null until the model is loaded, so callers such as isSpaceAvailable must check for
     * null.
     */
    public int[] getPages() {
        int[] pages = null;
        if (isLoaded()) {
            pages = getPages(mPreferences);
        }
        return pages;
    }

    public int getLeftPageId() {
        return mPreferences.getLeftPageId();
    }

    public int getRightPageId() {
        return mPreferences.getRightPageId();
    }

    /**
     * Page ids are contiguous from the left id. For example, left -1 and count 3 give [-1, 0, 1].
     * A stored count of zero or less still yields a single page.
     */
    public static int[] getPages(DesktopPreferenceManager preferences) {
        int leftMost = preferences.getLeftPageId();
        int count = Math.max(1, preferences.getNumberOfPages());
        int[] result = new int[count];
        result[0] = leftMost;
        for (int i = 1; i < count; i++) {
            result[i] = result[i-1] + 1;
        }
        return result;
    }

    /**
     * Saves asynchronously but does not call notifyOnModelChanged.
     */
    public void setHomePageId(int pageId) {
        mPreferences.setHomePageId(pageId);
        storePreferencesAsync();
    }

    public int getHomePageId() {
        return mPreferences.getHomePageId();
    }

    /**
     * Returns the raw stored count, unlike getPages, which never returns fewer than one page.
     */
    public int getPageCount() {
        return mPreferences.getNumberOfPages();
    }

    /**
     * Appends an additional page to the RIGHT side.
     * @return The ID of the added page or {@link #INVALID_PAGE_ID} if there was an error.
     */
    public int appendPage() {
        // The new right id is read back after the count is raised, so it already reflects the
        // enlarged range. Listeners are notified before the write is queued, so they can see the
        // change before it is on disk.
        int newNumberOfPages = mPreferences.getNumberOfPages() + 1;
        int appendedPageId = INVALID_PAGE_ID;
        if (newNumberOfPages <= mPreferences.getMaxNumberOfPages()) {
            mPreferences.setNumberOfPages(newNumberOfPages);
            appendedPageId = mPreferences.getRightPageId();
            notifyOnModelChanged();
            storePreferencesAsync();
        }
        return appendedPageId;
    }

    /**
     * Prepends an additional page to the LEFT side.
     * @return The ID of the added page or {@link #INVALID_PAGE_ID} if there was an error.
     */
    public int prependPage() {
        // Existing ids and item locations stay unchanged because the left id moves down instead.
        // For example, left 0 and count 3 become left -1 and count 4, and -1 is returned. Ids may
        // therefore go negative.
        int newNumberOfPages = mPreferences.getNumberOfPages() + 1;
        int prependedPageId = INVALID_PAGE_ID;
        if (newNumberOfPages <= mPreferences.getMaxNumberOfPages()) {
            int newLeftPageId = mPreferences.getLeftPageId() - 1;
            mPreferences.setLeftPageId(newLeftPageId);
            mPreferences.setNumberOfPages(newNumberOfPages);
            prependedPageId = newLeftPageId;
            notifyOnModelChanged();
            storePreferencesAsync();
        }
        return prependedPageId;
    }

    protected void readPreferences() {
        mPreferences.read();
    }

    protected void storePreferences() {
        mPreferences.store();
    }

    /**
     * Write preferences to disk asynchronously. This is better suited to call from the main thread,
     * but there are no guarantees for when the preferences will actually be written.
     */
    public void storePreferencesAsync() {
        // Each call starts a new task; the write happens later on a background thread.
        AsyncTask<Void, Void, Void> writePreferencesTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                storePreferences();
                return null;
            }
        };
        writePreferencesTask.execute();
    }

    /**
     * Widens the stored page range so it covers every item's page, then moves the home page into
     * range if needed; the range is never narrowed. Example: stored range 0..2 (count 3) and items
     * on pages -1..4 give left -1 and count 4, then count 6, so the range is -1..4. With no items,
     * the min stays at MAX_VALUE and the max at MIN_VALUE, so neither widening branch fires.
     */
    private boolean syncPreferences() {
        int prefMinPage = mPreferences.getLeftPageId();
        int prefMaxPage = mPreferences.getRightPageId();
        int modelMinPage = Integer.MAX_VALUE;
        int modelMaxPage = Integer.MIN_VALUE;
        boolean change = false;
        for (Item item : mItems) {
            int page = item.getLocation().page;
            if (page < modelMinPage) {
                modelMinPage = page;
            }
            if (page > modelMaxPage) {
                modelMaxPage = page;
            }
        }
        // The count grows by the same amount the left edge moves, so the right edge stays put and
        // prefMaxPage is still valid below.
        if (modelMinPage < prefMinPage) {
            mPreferences.setLeftPageId(modelMinPage);
            mPreferences.setNumberOfPages(mPreferences.getNumberOfPages() +
                                          prefMinPage - modelMinPage);
            prefMinPage = modelMinPage;
            change = true;
        }
        if (prefMaxPage < modelMaxPage) {
            mPreferences.setNumberOfPages(mPreferences.getNumberOfPages() +
                                          modelMaxPage - prefMaxPage);
            prefMaxPage = modelMaxPage;
            change = true;
        }
        int homePage = mPreferences.getHomePageId();
        if (homePage < prefMinPage || homePage > prefMaxPage) {
            // Picks the midpoint using integer division. For a range of -1..4 and home 7, the home
            // becomes (−1+4)/2 = 1.
            mPreferences.setHomePageId((prefMinPage + prefMaxPage) / 2);
            change = true;
        }
        return change;
    }

    @Override
    protected ResourceHandler.OnResourceLoadedCallback createResourceLoaderCallbacks() {
        return new ResourceHandler.OnResourceLoadedCallback() {

            @Override
            public void onResourceLoaded(Item item, ResourceItem desktopItemRawResource) {
                // A loaded resource only needs the affected item redrawn, so just that item is
                // re-notified.
                notifyOnModelItemChanged(item);
            }

        };
    }

    @Override
    protected PackageHandler.OnPackagesLoadedListener createOnPackagesLoadedListener() {
        return new DesktopOnPackagesLoadedListener();
    }

    @Override
    protected OnPackageChangeListener createOnPackageChangeListener() {
        return new DesktopOnPackageChangeListener();
    }

    private ShortcutManager.OnShortcutEventListener createOnShortcutEventListener() {
        return new DesktopOnShortcutEventListener();
    }

    /**
     * Works on storage directly, without a model instance, so any loaded DesktopModel's mItems is
     * not updated. Toasts are posted to the given handler, so this can run off the UI thread.
     * Returns true only when the item was inserted.
     */
    public static boolean writeShortcutToStorage(final ShortcutItem itemToAdd,
            boolean isDuplicateAllowed, Storage storage, final Context context, Grid grid,
            Handler handler) {
        List<Item> itemsInStorage = storage.getPageViewItems("desktop");
        boolean success = false;

        // Duplicate detection relies on Item.equals through contains; the duplicate case shows a
        // toast and returns false.
        if (!isDuplicateAllowed && itemsInStorage.contains(itemToAdd)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String text = context.getString(R.string.home_shortcut_already_exists_txt,
                            itemToAdd.getLabel());
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Reads a fresh preferences copy because no model instance is available here.
            DesktopPreferenceManager preferences = new DesktopPreferenceManager(context);
            preferences.read();
            int homePageId = preferences.getHomePageId();
            int[] pageArray = getPages(preferences);
            // Searches for a single free cell, starting from the home page, across all pages.
            ItemLocation location = SearchUtil.getFirstVacantLocation(1, 1, itemsInStorage,
                    homePageId, pageArray, grid);
            if (location != null) {
                itemToAdd.setLocation(location);
                itemToAdd.setPageViewName("desktop");
                List<Item> items = new ArrayList<Item>(1);
                items.add(itemToAdd);
                storage.insertPageViewItems("desktop", items);
                success = true;
            }
            // A null location means no page has a vacant cell, so the user is told the desktop is
            // full.
            if (!success) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.home_error_desktop_full_txt,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if (success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String text = context.getString(R.string.home_shortcut_created_txt,
                            itemToAdd.getLabel());
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return success;
    }

    /**
     * Searches the in-memory items starting at the leftmost page. Before loading, getPages returns
     * null, so the result is false.
     */
    public boolean isSpaceAvailable(Grid grid, int colSpan, int rowSpan) {
        int[] pageArray = getPages();
        ItemLocation location = null;
        if (pageArray != null) {
            location = SearchUtil.getFirstVacantLocation(colSpan, rowSpan, mItems,
                    pageArray[0], pageArray, grid);
        }
        return location != null;
    }

    /**
     * Deletes every stored item equal to the shortcut, so duplicates go too. Returns true if any
     * deletion reported at least one row.
     */
    public static boolean deleteShortcutFromStorage(ShortcutItem itemToDelete,
            Storage storage) {
        List<Item> itemsInStorage = storage.getPageViewItems("desktop");
        boolean deleted = false;
        for (Item itemInStorage : itemsInStorage) {
            if (itemInStorage.equals(itemToDelete)) {
                deleted |= storage.deletePageViewItem(itemInStorage) > 0;
            }
        }
        return deleted;
    }

    /**
     * Notifies and writes only when addItem accepts the item.
     */
    public boolean addItemToDesktop(Item itemToAdd) {
        boolean added = addItem(itemToAdd);
        if (added) {
            notifyOnModelChanged();
            writeModelToStorage("desktop");
        }
        return added;
    }

    public void deletePage(int deletedPage) {
        // Items are collected first so that deleteItem is never called while mItems is being
        // iterated.
        List<Item> itemsToRemove = new ArrayList<Item>();
        Iterator<Item> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            int itemPage = item.getLocation().page;
            if (itemPage == deletedPage) {
                itemsToRemove.add(item);
            }
        }
        iterator = itemsToRemove.iterator();
        while (iterator.hasNext()){
            Item itemToRemove = iterator.next();
            deleteItem(itemToRemove);
        }

        // Deleting an inner page shifts later items down one id to keep ids contiguous. For
        // example, with pages 0..4, deleting 2 moves items on 3 and 4 to 2 and 3. Deleting the
        // left edge instead raises the left id, and deleting the right edge needs no renumbering.
        if (deletedPage != getLeftPageId() && deletedPage != getRightPageId()) {

            iterator = mItems.iterator();
            while (iterator.hasNext()) {
                Item item = iterator.next();
                int itemPage = item.getLocation().page;
                if (itemPage > deletedPage) {
                    item.getLocation().page = itemPage - 1;
                }
            }
        }
        int leftmostPage = getLeftPageId();
        int currentHomePage = getHomePageId();
        // If the leftmost page was deleted and it was home, home moves to the new leftmost page.
        // Otherwise, a home at or after the deleted page moves down one; for example, home 3 with
        // page 2 deleted becomes 2, and a deleted home page falls back to the page before it.
        if (deletedPage == leftmostPage) {
            mPreferences.setLeftPageId(leftmostPage + 1);
            if (deletedPage == currentHomePage) {
                setHomePageId(currentHomePage + 1);
            }
        } else if (currentHomePage >= deletedPage) {
            setHomePageId(currentHomePage - 1);
        }
        mPreferences.setNumberOfPages(mPreferences.getNumberOfPages() - 1);

        notifyOnModelChanged();
        // The removed items are passed along so they are deleted from storage as well.
        writeModelToStorage("desktop", itemsToRemove);
    }

    /**
     * Also returns true for page ids outside the current range, since only item locations are
     * checked.
     */
    public boolean isPageEmpty(int page) {
        boolean result = true;
        for (Item item : mItems) {
            int itemPage = item.getLocation().page;
            if (itemPage == page) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    protected List<Item> doLoadModel() {
        // Preferences are read before items so the page range is known when loading finishes.
        readPreferences();
        return mStorage.getPageViewItems(mPageViewName);
    }

    @Override
    protected void doStoreModel(List<Item> itemsToAdd, List<Item> itemsToDelete) {
        // Preferences are written synchronously here, together with the item changes.
        storePreferences();
        mStorage.syncPageViewItems(mPageViewName, itemsToAdd, itemsToDelete);
    }

    /**
     * Updates only the in-memory model and notifies listeners; nothing is written to storage here.
     */
    private class DesktopOnShortcutEventListener implements ShortcutManager.OnShortcutEventListener {

        @Override
        public void onShortcutAdded(ShortcutItem item) {
            boolean added = addItem(item);
            if (added) {
                notifyOnModelChanged();
            }
        }

        @Override
        public void onShortcutRemoved(ShortcutItem item) {
            // Removes every item matching the shortcut, not just the first.
            boolean removed = removeAllItems(item);
            if (removed) {
                notifyOnModelChanged();
            }
        }

    }

    private class DesktopOnPackageChangeListener implements OnPackageChangeListener {

        @Override
        public void onPackageAdded(String packageName) {
            // We do not care about any package that we do not have in the Model.
        }

        @Override
        public void onPackageChanged(String packageName) {
            Set<ActivityItem> itemsInPackage = mPackageHandler.getActivityItemSet(packageName);

            List<Item> itemsRemovedFromModel = new ArrayList<Item>();
            boolean modelChanged = SyncHelper.syncPackageChanged(mSyncable, mItems, itemsInPackage,
                    packageName, itemsRemovedFromModel);
            // Listeners are notified even when nothing changed, but storage is written only on
            // change.
            notifyOnModelChanged();
            if (modelChanged) {
                writeModelToStorage("desktop", itemsRemovedFromModel);
            }
        }

        @Override
        public void onPackageRemoved(String packageName) {
            List<Item> itemsRemovedFromModel = new ArrayList<Item>();
            boolean modelChanged = SyncHelper.syncPackageRemoved(mSyncable, mItems, packageName,
                    itemsRemovedFromModel);
            notifyOnModelChanged();
            if (modelChanged) {
                writeModelToStorage("desktop", itemsRemovedFromModel);
            }
        }

    }

    private class DesktopOnPackagesLoadedListener implements PackageHandler.OnPackagesLoadedListener {

        @Override
        public void onPackagesLoaded() {
            List<Item> itemsRemovedFromModel = new ArrayList<Item>();
            // Sync drops items whose packages are gone; removals go through mSyncable.
            boolean modelChanged = SyncHelper.sync(mSyncable, mItems, mPackageHandler,
                    itemsRemovedFromModel);
            // The compound assignment always runs syncPreferences, even when sync already reported
            // a change.
            modelChanged |= syncPreferences();

            // The callback is registered before loadResources so results of this load can reach
            // it. A copy of mItems is passed so later model edits do not change the list being
            // loaded.
            mResourceHandler.addOnResourceLoadedCallback(mOnResourceLoadedCallback,
                    mMainThreadHandler);
            mResourceHandler.loadResources(new ArrayList<Item>(mItems));

            // Marked loaded before notifying, so listeners calling getPages receive a non-null
            // array.
            setModelLoaded();

            mFolderManager.addFolderChangeListener(mFolderChangeListener, mMainThreadHandler);

            notifyOnModelChanged();

            if (modelChanged) {
                writeModelToStorage("desktop", itemsRemovedFromModel);
            }

        }

    }

}
