package com.velnenor.home.statistics;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.Item;
import com.velnenor.home.model.OnPackageChangeListener;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.storage.Storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatisticsManager {

    /**
     * Observer for statistics updates.
     */
    public interface StatisticsObserver {
        public void onStatisticsItemChanged(StatisticsItem item);
    }

    /**
     * Map key for one activity. Both fields may be null, and equals and hashCode treat null
     * consistently so that lookups stay stable.
     */
    private static class StatisticsKey {
        private final String mPackageName;
        private final String mName;

        public StatisticsKey(String packageName, String name) {
            mPackageName = packageName;
            mName = name;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mName == null) ? 0 : mName.hashCode());
            result = prime * result + ((mPackageName == null) ? 0 : mPackageName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            StatisticsKey other = (StatisticsKey)obj;
            if (mName == null) {
                if (other.mName != null)
                    return false;
            } else if (!mName.equals(other.mName))
                return false;
            if (mPackageName == null) {
                if (other.mPackageName != null)
                    return false;
            } else if (!mPackageName.equals(other.mPackageName))
                return false;
            return true;
        }
    }

    private Storage mStorage;
    private ConcurrentMap<StatisticsKey, StatisticsItem> mStatisticsItems = new ConcurrentHashMap<StatisticsKey, StatisticsItem>();
    private List<StatisticsObserver> mStatisticsObservers = new ArrayList<StatisticsManager.StatisticsObserver>();
    private AtomicBoolean mIsLoaded = new AtomicBoolean(false);
    private PackageHandler mPackageHandler;
    private OnPackageChangeListener mPackageChangeListener;

    public StatisticsManager(Storage storage, PackageHandler packageHandler) {
        // Package change callbacks are posted to the main looper, so the listener methods run on
        // the UI thread.
        Handler workerHandler = new Handler(Looper.getMainLooper());
        mStorage = storage;
        mPackageHandler = packageHandler;
        mPackageChangeListener = new OnPackageChangeListener() {

            @Override
            public void onPackageRemoved(final String packagename) {
                removeStatisticsData(packagename);
            }

            // When a package changes, stats are dropped for activities it no longer has. If the
            // new activity set is empty, nothing is removed here.
            @Override
            public void onPackageChanged(final String packageName) {
                Set<ActivityItem> newSet = mPackageHandler.getActivityItemSet(packageName);
                if (!newSet.isEmpty()) {
                    Set<String> names = new HashSet<String>();
                    for (ActivityItem activityItem : newSet) {
                        names.add(activityItem.getName());
                    }
                    removeStatisticsData(packageName, names);
                }
            }

            @Override
            public void onPackageAdded(final String packagename) {
                // Not interested.
            }
        };

        mPackageHandler.addOnPackageChangeListener(mPackageChangeListener, workerHandler);
    }

    /**
     * Clears observers and cached statistics and stops listening for package changes.
     */
    public void onDestroy() {
        mStatisticsObservers.clear();
        mStatisticsItems.clear();
        mPackageHandler.removeOnPackageChangeListener(mPackageChangeListener);
        mPackageChangeListener = null;
    }

    /**
     * @param packagename The package in question.
     * @param activityName The name of the activity to check.
     * @return The number of times the specified activity item has been started
     */
    public int getStartCount(String packagename, String activityName) {
        int retValue = 0;
        StatisticsKey key = new StatisticsKey(packagename, activityName);
        StatisticsItem item = mStatisticsItems.get(key);
        if (item != null) {
            retValue = item.getStartCount();
        }
        return retValue;
    }

    /**
     * Increments the start count in the specified activity item.
     * Notifies any observing statistics manager observers.
     * Also updates the current statistics items.
     *
     * @param packagename The package in question.
     * @param activityName The name of the activity to update.
     */
    public void incrementStartCount(String packagename, String activityName) {
        StatisticsKey key = new StatisticsKey(packagename, activityName);
        StatisticsItem item = mStatisticsItems.get(key);
        if (item == null) {
            item = new StatisticsItem(key.mPackageName, key.mName);
            mStatisticsItems.put(key, item);
        }
        item.setStartCount(item.getStartCount() + 1);
        writeItemToStorage(key, item);
    }

    /**
     * Increments the start count in the activity item.
     * Notifies any observing statistics manager observers.
     * Also updates the current statistics items.
     *
     * @param item The item in question.
     */
    public void incrementStartCount(Item item) {
        if (item instanceof ActivityItem) {
            String packageName = item.getPackageName();
            String name = ((ActivityItem) item).getName();
            incrementStartCount(packageName, name);
        }
    }

    /**
     * @param observer A statistics observer.
     */
    public void addStatisticsObserver(StatisticsObserver observer) {
        mStatisticsObservers.add(observer);
    }

    /**
     * @param observer A statistics observer.
     */
    public void removeStatisticsObserver(StatisticsObserver observer) {
        mStatisticsObservers.remove(observer);
    }

    /**
     * Loads the statistics data synchronously.
     */
    public void readStatisticsDataFromStorageSync() {
        // Delete stored application usage statistics we no longer have activity handlers.
        List<StatisticsItem> statisticsItems = mStorage.getApplicationStatistics();
        for (StatisticsItem statisticsItem : statisticsItems) {
            String packagename = statisticsItem.getPackageName();
            String activityname = statisticsItem.getName();
            if (mPackageHandler.isActivityInstalled(packagename, activityname)) {
                StatisticsKey statisticsKey =
                        new StatisticsKey(statisticsItem.getPackageName(),
                                statisticsItem.getName());
                mStatisticsItems.put(statisticsKey, statisticsItem);
            } else {
                removeStatisticsData(packagename, activityname);
            }
        }
        
        // Set only after every stored entry has been checked, so isLoaded never reports true on a
        // partly filled map.
        mIsLoaded.set(true);
    }

    /**
     * @return True if statistics data has been loaded.
     */
    public boolean isLoaded() {
        return mIsLoaded.get();
    }

    /**
     * Removes the statistics data for the specified activity item from the storage.
     *
     * @param packagename The package in question.
     * @param activityname The activity name in question.
     */
    public void removeStatisticsData(final String packagename, final String activityname) {
        AsyncTask<Void, Void, Void> storeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                StatisticsItem item = new StatisticsItem(packagename, activityname);
                mStorage.deleteStatisticsItem(item);
                return null;            
            }
        };
        storeTask.execute();
    }

    /**
     * Removes the statistics data for the specified package. Items are
     * removed from statistics data manager and the storage.
     *
     * @param packagename The package in question.
     */
    public void removeStatisticsData(final String packagename) {
        AsyncTask<Void, Void, Void> storeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mStorage.deleteStatistics(packagename);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                List<StatisticsKey> toBeRemoved = new ArrayList<StatisticsManager.StatisticsKey>();
                for (StatisticsKey key : mStatisticsItems.keySet()) {
                    if (key != null && key.mPackageName.equals(packagename)) {
                        toBeRemoved.add(key);
                    }
                }
                for (StatisticsKey key : toBeRemoved) {
                    mStatisticsItems.remove(key);
                }
            }
        };
        storeTask.execute();
    }

    /**
     * Removes all the statistics data for the specified package with any activities that are not
     * included in a new list of activityNames. Items are removed both from statistics data manager
     * and the storage.
     *
     * @param packagename The package in question.
     * @param activityNames The new list for reference.
     */
    public void removeStatisticsData(final String packagename, final Set<String> activityNames) {
        AsyncTask<Void, Void, List<StatisticsKey>> storeTask = new AsyncTask<Void, Void, List<StatisticsKey>>() {
            @Override
            protected List<StatisticsKey> doInBackground(Void... params) {
                List<StatisticsKey> allKeys = new ArrayList<StatisticsManager.StatisticsKey>();
                List<StatisticsKey> toBeRemoved = new ArrayList<StatisticsManager.StatisticsKey>();
                for (StatisticsKey key : mStatisticsItems.keySet()) {
                    if (key != null && packagename.equals(key.mPackageName)) {
                        allKeys.add(key);
                    }
                }
                for (StatisticsKey key : allKeys) {
                    if (!activityNames.contains(key.mName)) {
                        toBeRemoved.add(key);
                    }
                }
                for (StatisticsKey key : toBeRemoved) {
                    StatisticsItem item = mStatisticsItems.get(key);
                    if (item != null) {
                        mStorage.deleteStatisticsItem(item);
                    }
                }
                return toBeRemoved;
            }

            @Override
            protected void onPostExecute(List<StatisticsKey> removed) {
                for (StatisticsKey key : removed) {
                    mStatisticsItems.remove(key);
                }
            }
        };
        storeTask.execute();
    }

    private void notifyStatisticsItemChanged(StatisticsItem item) {
        for (StatisticsObserver o : mStatisticsObservers) {
            o.onStatisticsItemChanged(item);
        }
    }

    /**
     * A null or -1 insert result counts as failure. remove(key, item) drops the entry only if it
     * still maps to this same item, so a newer item under the same key is kept.
     */
    private void writeItemToStorage(final StatisticsKey key, final StatisticsItem item) {
        AsyncTask<StatisticsItem, Void, Long> storeTask = new AsyncTask<StatisticsItem, Void, Long>() {
            @Override
            protected Long doInBackground(StatisticsItem... params) {
                StatisticsItem statisticsItemItem = params[0];
                return mStorage.insertStatisticsItem(statisticsItemItem);
            }

            @Override
            protected void onPostExecute(Long result) {
                if (result == null || result == -1L) {
                    // Failure to store, discard changes.
                    mStatisticsItems.remove(key, item);
                } else {
                    notifyStatisticsItemChanged(item);
                }
            }
        };

        storeTask.execute(item);
    }
}
