/*
 * Keeps the app tray adapter's item list ordered by the sort mode held in the preferences. sort
 * builds a candidate list and pushes it to the adapter only when it differs from the adapter's
 * current list. For OWN_ORDER or an unknown mode the candidate is the model's items as they are;
 * for the other modes it is the model's activity items, sorted by label, start count or install
 * time and then trimmed. Model observer callbacks and setSortMode run sort and then notify the
 * adapter. Start-statistics changes run it too, only in MOST_USED, posted to the main thread;
 * onDestroy unregisters that observer and drops pending posts.
 */
package com.velnenor.home.apptray;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.home.apptray.AppTrayPreferenceManager.SortMode;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.data.ItemLocation;
import com.velnenor.home.model.ModelObserver;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.model.ResourceHandler;
import com.velnenor.home.model.ResourceItem;
import com.velnenor.home.statistics.StatisticsItem;
import com.velnenor.home.statistics.StatisticsManager;
import com.velnenor.home.statistics.StatisticsManager.StatisticsObserver;
import com.velnenor.home.storage.StorageManager;
import com.velnenor.home.ui.pageview.PageLocation;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Takes care of sorting the apptray.
 * Listens to changes in the model and in the start statistics.
 */
public class AppTraySorter implements ModelObserver {

    /**
     * Source list for every sort mode: getItems gives the own order and getActivityItems the flat
     * activity list.
     */
    private final AppTrayModel mOwnOrderModel;

    /**
     * Taken from the model; the sort mode is re-read from here on every call instead of being
     * cached in this class.
     */
    private final AppTrayPreferenceManager mPreferences;

    private final AppTrayAdapter mAdapter;

    private final ResourceHandler mResourceHandler;

    private final PackageHandler mPackageHandler;

    /**
     * Statistics changes are re-sorted on the main looper regardless of which thread reports them.
     */
    private final Handler mMainThreadHandler;

    private final StatisticsManager mStatisticsManager;

    private final StatisticsObserver mStatisticsObserver;

    /**
     * Constructor
     * @param context the context to use
     * @param ownOrderModel the model that holds all items, including items inside folders
     * @param adapter the adapter that is using the ownOrderModel
     * @param resourceHandler the resourceHandler that provides labels for the items
     * @param packageHandler the packagehandler which will show status about packages
     */
    public AppTraySorter(Context context, AppTrayModel ownOrderModel, AppTrayAdapter adapter,
            ResourceHandler resourceHandler, PackageHandler packageHandler) {
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mOwnOrderModel = ownOrderModel;
        mAdapter = adapter;
        mResourceHandler = resourceHandler;
        mPackageHandler = packageHandler;
        mPreferences = mOwnOrderModel.getPreferences();
        mStatisticsManager = StorageManager.getStatistics(context, packageHandler);
        mStatisticsObserver = createStatisticsManagerCallbacks();
        // Stays registered until onDestroy removes it.
        mStatisticsManager.addStatisticsObserver(mStatisticsObserver);
    }

    public void onDestroy() {
        mAdapter.setModelItems(null, false);
        mStatisticsManager.removeStatisticsObserver(mStatisticsObserver);
        // Drops posted re-sort runnables so none run after destruction.
        mMainThreadHandler.removeCallbacksAndMessages(null);
    }

    private StatisticsObserver createStatisticsManagerCallbacks() {
        StatisticsObserver callbacks = new StatisticsObserver() {

            @Override
            public void onStatisticsItemChanged(final StatisticsItem changedItem) {
                // Start counts only affect the MOST_USED order, so other modes skip the re-sort.
                // The runnable re-reads the mode when it runs, so a mode switched in between sorts
                // with the new mode.
                if (getSortMode() == SortMode.MOST_USED) {
                    mMainThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            boolean change = sort(getSortMode());
                            if (change) {
                                mAdapter.onModelChanged();
                            }
                        }
                    });
                }
            }

        };
        return callbacks;
    }

    /**
     * Changes the sort mode for the apptray.
     * @param sortMode the mode to sort with
     */
    public void setSortMode(SortMode sortMode) {
        SortMode oldSortMode = getSortMode();
        if (sortMode != oldSortMode) {
            mPreferences.setSortMode(sortMode);
            // The new mode is stored asynchronously, but the in-memory value set just above is
            // what the following sort reads.
            mOwnOrderModel.storePreferencesAsync();
            boolean change = sort(getSortMode());
            if (change) {
                mAdapter.onModelChanged();
            }
        }
    }

    /**
     * Gets the current sort mode.
     * @return the current sort mode
     */
    public SortMode getSortMode() {
        return mPreferences.getSortMode();
    }

    /**
     * Returns true only when the adapter received a new list; callers use it to decide whether to
     * notify the adapter.
     */
    private boolean sort(SortMode sortMode) {
        List<Item> oldItems = mAdapter.getModelItems();

        List<Item> newItems = null;
        boolean ignoreLocation = false;

        switch (sortMode) {
            case OWN_ORDER:
                newItems = mOwnOrderModel.getItems();
                break;
            case MOST_USED:
            case ALPHABETICAL:
            case RECENTLY_INSTALLED:
                // Folders are left out in the sorted modes. The list is sorted and trimmed in
                // place, and locations are neither compared nor passed as relevant to the adapter.
                newItems = mOwnOrderModel.getActivityItems();
                Comparator<Item> comparator = getComparatorForSortMode(sortMode);
                Collections.sort(newItems, comparator);
                filterItemsIfNeeded(newItems, sortMode);
                ignoreLocation = true;
                break;
            default:
                newItems = mOwnOrderModel.getItems();
                break;
        }

        // compareLists returns true for equal lists, so changed is its negation.
        boolean changed = !compareLists(newItems, oldItems, ignoreLocation);
        if (changed) {
            mAdapter.setModelItems(newItems, ignoreLocation);
        }
        return changed;
    }

    /**
     * Returns null for OWN_ORDER; sort never asks for a comparator in that mode.
     */
    private Comparator<Item> getComparatorForSortMode(SortMode sortOrder) {
        Comparator<Item> comparatorToReturn = null;
        switch (sortOrder) {
            case ALPHABETICAL:
                comparatorToReturn = new Comparator<Item>() {

                    // A collator for the default locale at its default tertiary strength, so
                    // labels differing only in case or accents are still ordered rather than
                    // treated as equal.
                    private Collator collator = Collator.getInstance();

                    @Override
                    public int compare(Item lhs, Item rhs) {
                        ResourceItem lhsResourceItem = mResourceHandler.getResource(lhs);
                        ResourceItem rhsResourceItem = mResourceHandler.getResource(rhs);
                        // Both resources are required; a missing one throws out of
                        // Collections.sort and aborts the whole sort.
                        if (lhsResourceItem != null && rhsResourceItem != null) {
                            String lhsLabel = lhsResourceItem.getLabel();
                            String rhsLabel = rhsResourceItem.getLabel();
                            return collator.compare(lhsLabel, rhsLabel);
                        }
                        // This should never happen.
                        throw new NullPointerException("Resource items to compare are null");
                    }
                };
                break;
            case OWN_ORDER:
                // No comparator needed
                break;
            case MOST_USED:
                comparatorToReturn = new Comparator<Item>() {

                    @Override
                    public int compare(Item lhs, Item rhs) {
                        // Sorts descending by start count: with lhs started 3 times and rhs 10,
                        // the result is 10 - 3 = 7, which places lhs after rhs. The casts rely on
                        // the list holding only activity items.
                        int rhsCounter = mStatisticsManager.getStartCount(rhs.getPackageName(),
                                ((ActivityItem) rhs).getName());
                        int lhsCounter = mStatisticsManager.getStartCount(lhs.getPackageName(),
                                ((ActivityItem) lhs).getName());
                        return rhsCounter - lhsCounter;

                    }
                };
                break;
            case RECENTLY_INSTALLED:
                comparatorToReturn = new Comparator<Item>() {

                    @Override
                    public int compare(Item lhs, Item rhs) {
                        long lhsTime = mPackageHandler.getPackageInstallTime(lhs.getPackageName());
                        long rhsTime = mPackageHandler.getPackageInstallTime(rhs.getPackageName());
                        // Newest install first; the explicit comparisons avoid the overflow that
                        // subtracting two long times and narrowing to int could cause.
                        return (lhsTime > rhsTime ? -1 : (lhsTime < rhsTime ? 1 : 0));
                    }
                };
                break;
            // Unknown modes fall back to the same label order as ALPHABETICAL.
            default:
                comparatorToReturn = new Comparator<Item>() {

                    private Collator collator = Collator.getInstance();

                    @Override
                    public int compare(Item lhs, Item rhs) {
                        ResourceItem lhsResourceItem = mResourceHandler.getResource(lhs);
                        ResourceItem rhsResourceItem = mResourceHandler.getResource(rhs);
                        if (lhsResourceItem != null && rhsResourceItem != null) {
                            String lhsLabel = lhsResourceItem.getLabel();
                            String rhsLabel = rhsResourceItem.getLabel();
                            return collator.compare(lhsLabel, rhsLabel);
                        }
                        // This should never happen.
                        throw new NullPointerException("Resource items to compare are null");
                    }
                };
                break;
        }
        return comparatorToReturn;
    }

    /**
     * Mutates the given list in place; the returned flag only says whether anything was removed.
     */
    private boolean filterItemsIfNeeded(List<Item> itemsToFilter, SortMode sortMode) {
        boolean changed = false;
        switch (sortMode) {
            case OWN_ORDER:
            case ALPHABETICAL:
                // No filtering needed.
                break;
            case MOST_USED:
                // Only show as many items as fit on one page
                int cols = mAdapter.getCols();
                int rows = mAdapter.getRows();
                // For example, 4 columns by 5 rows keeps the 20 most started items. Since the list
                // is already sorted descending, removing from the end drops the least used. A zero
                // row or column count empties the list.
                int pageSize = cols * rows;
                while (itemsToFilter.size() > pageSize) {
                    itemsToFilter.remove(itemsToFilter.size() - 1);
                    changed = true;
                }
                break;
            case RECENTLY_INSTALLED:
                // We should only display the items for which the package is downloaded.
                List<Item> itemsToRemove = new ArrayList<Item>();
                for (Item itemToFilter : itemsToFilter) {
                    if (!mPackageHandler.isPackageDownloaded(itemToFilter.getPackageName())) {
                        itemsToRemove.add(itemToFilter);
                    }
                }
                // Removal happens after the loop so the list is not modified while it is being
                // iterated.
                itemsToFilter.removeAll(itemsToRemove);
                changed = !itemsToRemove.isEmpty();
                break;
            default:
                break;
        }
        return changed;
    }

    /**
     * Lists match only when sizes agree and items are equal position by position. When locations
     * are compared, the same items in the same order but at a moved location still count as a
     * change.
     */
    private static boolean compareLists(List<Item> itemList1, List<Item> itemList2,
            boolean ignoreLocation) {
        boolean result = false;
        int size1 = itemList1.size();
        int size2 = itemList2.size();
        if (size1 == size2) {
            result = true;
            for (int i = 0; i < size1; i++) {
                Item item1 = itemList1.get(i);
                Item item2 = itemList2.get(i);
                if (!item1.equals(item2)) {
                    result = false;
                    break;
                }
                if (!ignoreLocation) {
                    ItemLocation location1 = item1.getLocation();
                    ItemLocation location2 = item2.getLocation();
                    if (!location1.equals(location2)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gets the page for item.
     * @param item the item to check
     * @return the page that the item is located on, or Integer.MAX_VALUE if it is not in the
     *         adapter.
     */
    public int getPageFromItem(Item item) {
        // An index of -1 means the item is not in the adapter, which is reported as
        // Integer.MAX_VALUE.
        int index = mAdapter.getIndex(item.getUniqueId());
        int page = Integer.MAX_VALUE;
        if (index != -1) {
            // The PageLocation is obtained from a pool and recycled once its page has been read.
            PageLocation outLocation = PageLocation.obtain();
            mAdapter.getLocation(index, outLocation);
            page = outLocation.page;
            outLocation.recycle();
        }
        return page;
    }

    @Override
    public void onModelChanged() {
        // Unlike the other callbacks, this one notifies the adapter even when sort found the list
        // unchanged.
        sort(getSortMode());
        mAdapter.onModelChanged();
    }

    @Override
    public void onModelItemChanged(long uniqueId) {
        switch (getSortMode()) {
            case OWN_ORDER:
                // In own order the positions come from the model itself, so only the single item
                // needs a refresh.
                mAdapter.onModelItemChanged(uniqueId);
                break;
            case MOST_USED:
            case ALPHABETICAL:
            case RECENTLY_INSTALLED:
                // Make sure to sort and refresh the adapter -
                // the position of the item may not be the same.
                boolean change = sort(getSortMode());
                if (change) {
                    mAdapter.onModelChanged();
                } else {
                    // If there was no change to the order of the items
                    // we need to inform the adapter about a change of the item though.
                    mAdapter.onModelItemChanged(uniqueId);
                }
                break;
            default:
                mAdapter.onModelItemChanged(uniqueId);
                break;
        }
    }

    @Override
    public void onModelOrderChanged() {
        // The adapter is told about an order change only when the re-sort actually replaced its
        // list.
        boolean change = sort(getSortMode());
        if (change) {
            mAdapter.onModelOrderChanged();
        }
    }

}
