package com.velnenor.home.model;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.util.ObserverList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Responsible for managing the application data as it is kept in the model. It provides methods to
 * query for applications and activities and keeps them updated when packages change.
 */
public class PackageHandler {

    /** Used to help with debugging */
    private static final boolean DEBUG_MODE = false;

    /** Defines an arbitrary tag to identify the log messages from this class. */
    private static final String LOG_TAG = "PackageHandler";

    /** Execution thread running the loader task. */
    private ExecutorService mThreadExecutor;

    /** The context for this instance. */
    private Context mContext;

    /** Used to query the installed packages and activities. */
    private PackageManager mPackageManager;

    /** Used to check for activated device manager apps. */
    private DevicePolicyManager mDevicePolicyManager;

    /**
     * Contains all {@link ActivityInfo}s from the packages installed on the device (available or
     * not). The activities are stored in a Map, with {@link ActivityItem}s as keys.
     */
    private ConcurrentHashMap<ActivityItem, ActivityInfo> mAllActivities;

    /** Contains the names of all packages that are installed on the device (available and
        not). The collection is a set, used as storage in order to avoid duplicated package
        names. */
    private CopyOnWriteArraySet<String> mAllPackages;

    /** Contains the names of all packages that have been downloaded. */
    private CopyOnWriteArraySet<String> mDownloadedPackages;

    /** Observable object that executes callback in clients that have
        registered {@link OnPackageChangeListener} */
    private ObserverList<OnPackageChangeListener> mPackageUpdateObservers;

    /** Observable object that executes callback in clients that have
    registered {@link OnPackagesLoadedListener} */
    private ObserverList<OnPackagesLoadedListener> mPackageLoadObservers;

    /** Flag expressing whether the class has been initiated and the list of packages have been
        loaded once. */
    private AtomicBoolean mInitialized;

    /**
     * Holds names of all packages that claim to contain an activity but are corrupt and can't be
     * launched.
     */
    private CopyOnWriteArraySet<String> mUnavailableApps;

    /**
     * Hold a map of all activity aliases that points to activities in other packages than the
     * package that defines the alias.
     */
    private HashMap<String, ComponentName> mAliases;

    /**
     * Creates a new instance. Call {@link #load()} to load the installed packages.
     * @param packageManager
     *            A package manager used to query the installed packages.
     */
    public PackageHandler(Context context, PackageManager packageManager) {
        mInitialized = new AtomicBoolean(false);
        mPackageUpdateObservers = new ObserverList<OnPackageChangeListener>();
        mPackageLoadObservers = new ObserverList<OnPackagesLoadedListener>();
        // A single worker thread runs every load, add, change and remove task in submission order,
        // so a change event queued after load() sees the fully built maps.
        mThreadExecutor = Executors.newSingleThreadExecutor();
        mAllActivities = new ConcurrentHashMap<ActivityItem, ActivityInfo>();
        mAllPackages = new CopyOnWriteArraySet<String>();
        mDownloadedPackages = new CopyOnWriteArraySet<String>();
        mUnavailableApps = new CopyOnWriteArraySet<String>();
        mAliases = new HashMap<String, ComponentName>();
        mContext = context;
        mPackageManager = packageManager;
        mDevicePolicyManager = (DevicePolicyManager) mContext
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The hard-coded alias table replaces the empty map assigned above, so aliases are fixed
        // for the life of this instance and are never refreshed on package changes.
        mAliases = getSupportedAliases();
    }

    /**
     * Adds the specified listener that will receive updates on all the installed packages at this
     * point in time.
     * Adding a listener registers it with a handler to allow multi-threading. Make sure to call
     * {@link #removeOnPackageChangeListener(OnPackageChangeListener)} when you don't want to receive
     * any further updates.
     * @param listener
     *            A listener to receive updates.
     * @param handler
     *            A handler to post an update on.
     */
    public void addOnPackageChangeListener(OnPackageChangeListener listener, Handler handler) {
        mPackageUpdateObservers.registerObserver(listener, handler);
    }

    /**
     * Removes the specified listener so it won't receive any further updates on the packages.
     * @param listener
     */
    public void removeOnPackageChangeListener(OnPackageChangeListener listener) {
        mPackageUpdateObservers.unregisterObserver(listener);
    }

    /**
     * Adds the specified listener that is notified when all packages have been loaded. If the
     * packages are already loaded the specified listener is notified immediately.<br>
     * <b>NOTE:</b> The listener is automatically removed as soon as it's notified unless
     * {@link #removeOnPackagesLoadedListener(OnPackagesLoadedListener)} is called.
     *
     * @param listener
     *            A listener that will be notified when all packages have been loaded.
     * @param handler
     *            A handler used to call the listener on the correct thread.
     */
    public void addOnPackagesLoadedListener(final OnPackagesLoadedListener listener,
            final Handler handler) {
        // Once loading has finished the listener is posted once and never registered, so it cannot
        // be notified twice; before that it waits in the observer list until the loader task
        // notifies and clears it.
        if (mInitialized.get()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPackagesLoaded();
                }
            });
        } else {
            mPackageLoadObservers.registerObserver(listener, handler);
        }
    }

    /**
     * Removes the specified listener so that it is never notified when all the packages have been
     * loaded.
     * @param listener
     *            The listener that was added with
     *            {@link #addOnPackagesLoadedListener(OnPackagesLoadedListener, Handler)}.
     */
    public void removeOnPackagesLoadedListener(OnPackagesLoadedListener listener) {
        mPackageLoadObservers.unregisterObserver(listener);
    }

    /**
     * Starts to load the installed packages.
     */
    public void load() {
        // This only checks the flag, which the loader sets when it finishes, so calling load()
        // twice before the first load completes queues two loader tasks.
        if (!mInitialized.get()) {
            loadAllPackages();
        }
    }

    /**
     * @return All packages that are not working.
     */
    public Set<String> getUnavailableApps() {
        return Collections.unmodifiableSet(mUnavailableApps);
    }

    /**
     * @return All packages that are installed at this point.
     */
    public Set<String> getPackages() {
        return Collections.unmodifiableSet(mAllPackages);
    }

    /**
     * @return An collection with all {@link ActivityInfo}s for the packages that are installed at
     *         this point. The collection is unmodifiable so the returned activities are
     *         preserved.
     */
    public Collection<ActivityInfo> getActivities() {
        return Collections.unmodifiableCollection(mAllActivities.values());
    }

    /**
     * @return An unmodifiable {@link Set} with all the {@link ActivityItem}s.
     * @see #getActivities()
     */
    public Set<ActivityItem> getActivityItemSet() {
        return Collections.unmodifiableSet(mAllActivities.keySet());
    }

    /**
     * @return A {@link Set} with all the {@link ActivityItem}s for the specified
     * package.
     * @see #getActivities()
     */
    public Set<ActivityItem> getActivityItemSet(String packageName) {
        // The result is a fresh mutable set, unlike the unmodifiable views returned by the other
        // getters.
        Set<ActivityItem> itemSubSet = new HashSet<ActivityItem>();
        Set<ActivityItem> itemSet = mAllActivities.keySet();
        for (ActivityItem item : itemSet) {
            if (item.getPackageName().equals(packageName)) {
                itemSubSet.add(item);
            }
        }
        return itemSubSet;
    }

    /**
     * Gets the {@link ActivityInfo} for the specified activityItem, or <code>null</code> if there
     * is no package installed with the specified package and activity qualified class name.
     * <p class="note"><strong>Note:</strong>
     * This method returns a defensive copy of the {@link ActivityInfo} that may have been changed
     * as it is the actual object that is stored internally.</p>
     * @param activityItem
     *            The requested {@link ActivityInfo}.
     * @return The {@link ActivityInfo}.
     */
    public ActivityInfo getActivityInfo(ActivityItem activityItem) {
        if (activityItem != null) {
            ActivityInfo info = mAllActivities.get(activityItem);
            if (info != null) {
                // A copy is returned so callers cannot change the stored activity data.
                return new ActivityInfo(info);
            }
        }
        return null;
    }

    /**
     * Test if an activity matching the specified package and activity name is installed.
     * @param packagename
     *            The name of the package.
     * @param activityname
     *            The name of the activity.
     * @return <code>true</code> if a matching activity was found.
     */
    public boolean isActivityInstalled(String packagename, String activityname) {
        ActivityItem item = new ActivityItem(packagename, activityname);
        return getActivityInfo(item) != null;
    }

    /**
     * Test if an activity matching the specified package and activity name is installed.
     * @param info
     *            The info describing the package and activity.
     * @return <code>true</code> if a matching activity was found.
     */
    public boolean isActivityInstalled(ActivityItem info) {
        return getActivityInfo(info) != null;
    }

    /**
     * Test if the activity matching the specified activityItem can be uninstalled. System
     * applications and activated device manager apps can't be uninstalled. An activity that is
     * not installed can only be uninstalled if its package is unavailable.
     * @param activityItem
     *            The activityItem to check.
     * @return <code>true</code> if the activity can be uninstalled.
     */
    public boolean isActivityUninstallable(ActivityItem activityItem) {
        boolean uninstallable = true;
        // An activity that is not in the map counts as uninstallable only when its package is
        // listed as unavailable, for example an app on external storage with no launcher activity.
        ActivityInfo info = mAllActivities.get(activityItem);
        if (info != null) {
            if (isSystemApplication(info.applicationInfo)
                    || isActivatedDeviceManagerApp(activityItem.getPackageName())) {
                uninstallable = false;
            }
        } else if (!mUnavailableApps.contains(activityItem.getPackageName())) {
            uninstallable = false;
        }
        return uninstallable;
    }

    /**
     * A special case check to see if the package name contains an application
     * registered with the device policy.
     * @param packageName
     *            the package name of the application that should not be uninstalled.
     * @return true if the packageName corresponds to a device manager app
     */
    private boolean isActivatedDeviceManagerApp(String packageName) {
        return mDevicePolicyManager.packageHasActiveAdmins(packageName);
    }

    /**
     * @param appInfo
     *            The {@link ApplicationInfo} to check.
     * @return <code>true</code> if the specified {@link ApplicationInfo} is a system application.
     */
    private boolean isSystemApplication(ApplicationInfo appInfo) {
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * @param appInfo
     *            The {@link ApplicationInfo} to check.
     * @return <code>true</code> if the specified {@link ApplicationInfo} is a downloaded
     *         application.
     */
    private boolean isDownloadedApplication(ApplicationInfo appInfo) {
        boolean isDownloaded = false;
        // A null info or package name yields false, so such packages never count as downloaded.
        if (appInfo != null && appInfo.packageName != null) {
            if (!(isSystemApplication(appInfo)
                    || isActivatedDeviceManagerApp(appInfo.packageName))) {
                isDownloaded = true;
            } else {
                isDownloaded = false;
            }
        }
        return isDownloaded;
    }

    /**
     * Resolves the target activity located in another package specified by the alias name.
     * @param aliasname
     *            the name of the activity alias that is used when installing the target activity.
     * @param packagename
     *            the name of the package (the target package).
     * @return the qualified activity name associated with the specified alias name and the
     *         target package. If the target activity can't be resolved <code>null</code> is
     *         returned.
     */
    public String getTargetActivityName(String aliasname, String packagename) {
        String result = null;
        if (aliasname != null && packagename != null) {
            ComponentName info = mAliases.get(aliasname);
            // The alias resolves only when the caller's package matches the alias target's
            // package.
            if (info != null && info.getPackageName() != null
                    && info.getPackageName().equals(packagename)) {
                result = getQualifiedName(info.getClassName(), packagename);
            }
        }
        return result;
    }

    /**
     * Creates a String that is the qualified activity name of the activity that matches the
     * specified parameters. If the name of the <code>activity</code> is not relative the activity's
     * name is returned. If the name is relative the qualified name will be
     * <code>packageName</code> . <code>activityName</code>.
     * @param name
     *            The activity name to construct the qualified name for.
     * @param packageName
     *            The name of the package where the activity is located.
     * @return A full qualified activity name.
     */
    private static String getQualifiedName(String name, String packageName) {
        String qualifiedName = name;
        // Only names with a leading dot are relative: ".Main" in package "com.example" becomes
        // "com.example.Main", while "Main" stays unchanged.
        if (packageName != null && name != null && name.startsWith(".")) {
            qualifiedName = packageName + name;
        }
        return qualifiedName;
    }

    /**
     * @return A list of supported aliases
     */
    private HashMap<String, ComponentName> getSupportedAliases() {
        HashMap<String, ComponentName> result = new HashMap<String, ComponentName>();
        result.put("com.google.android.youtube.HomeActivity", new ComponentName(
                "com.google.android.youtube",
                "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"));
        result.put("com.google.android.youtube.app.froyo.phone.HomeActivity", new ComponentName(
                "com.google.android.youtube",
                "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"));
        return result;
    }

    /**
     * Gets the first install time for a given package.
     * @param packageName
     *            The name of the package that install time is requested.
     * @return The first install time, or 0 if the package could not be found.
     */
    public long getPackageInstallTime(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = mPackageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Zero is returned for an unknown package, so callers cannot tell it apart from an
            // install time of zero.
            return 0;
        }
        return packageInfo.firstInstallTime;
    }

    /**
     * Checks if the specified package is downloaded.
     * @param packageName the name of the package to check.
     * @return <code>true</code> if the specified package was downloaded.
     */
    public boolean isPackageDownloaded(String packageName) {
        return mDownloadedPackages.contains(packageName);
    }

    /**
     * Starts loading all packages into memory on the background thread.
     */
    private void loadAllPackages() {
        PackageLoaderTask loader = new PackageLoaderTask();
        mThreadExecutor.execute(loader);
    }

    /**
     * Creates a new intent to use when looking for all packages that can be launched from the
     * all apps view.
     * @return A new intent to be used with the package manager.
     */
    private Intent getLauncherIntent() {
        Intent launcherIntent = new Intent();
        launcherIntent.setAction(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return launcherIntent;
    }

    /**
     * Creates a HashSet with all the packages that are installed on the device.
     * @param externallyStoredApps
     *            Will contain all packages that are installed on external memory card (SD card) when
     *            this method exits.
     * @return A set of all the packages.
     */
    private HashSet<String> getAllPackages(List<String> externallyStoredApps) {
        List<ApplicationInfo> allApps = mPackageManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        HashSet<String> allPackages = new HashSet<String>(allApps.size());
        for (ApplicationInfo appInfo : allApps) {
            if (appInfo.enabled) {
                File apkFile = new File(appInfo.sourceDir);
                // External-storage apps are handed to the caller even when their APK file is
                // missing; only internally stored apps must have an existing APK to count.
                if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    externallyStoredApps.add(appInfo.packageName);
                } else if (apkFile.exists()) {
                    allPackages.add(appInfo.packageName);
                }
                // The downloaded set is filled for every enabled app, including internal ones
                // whose APK file is missing.
                if (isDownloadedApplication(appInfo)) {
                    mDownloadedPackages.add(appInfo.packageName);
                }
            }
        }
        return allPackages;
    }

    /**
     * Builds a {@link HashMap} with all activities that can be launched from the launch icon.
     * @return The {@link HashMap} with the activities.
     */
    private HashMap<ActivityItem, ActivityInfo> getAllActivities() {
        Intent launcherIntent = getLauncherIntent();
        List<ResolveInfo> allActivities = mPackageManager.queryIntentActivities(launcherIntent, 0);
        HashMap<ActivityItem, ActivityInfo> result = new HashMap<ActivityItem, ActivityInfo>(
                allActivities.size());
        for (ResolveInfo info : allActivities) {
            // Entries without an activityInfo are skipped so the map never holds null values,
            // which the concurrent map built from it would reject.
            if (info.activityInfo != null) {
                result.put(new ActivityItem(info), info.activityInfo);
            }
        }
        return result;
    }

    /**
     * Adds a package and all of the found activities to the lists for all activities for that
     * specific package, and checks if it's a downloaded package.
     * @param resolveList
     *            A list of the found activities.
     * @param packagename
     *            The package that were detected.
     */
    private void addPackageInfo(List<ResolveInfo> resolveList, String packagename) {
        for (ResolveInfo info : resolveList) {
            // A package with no launcher activities still becomes installed and available, with no
            // activities added.
            mAllActivities.put(new ActivityItem(info), info.activityInfo);
        }
        mUnavailableApps.remove(packagename);
        mAllPackages.add(packagename);
        try {
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packagename, 0);
            if (isDownloadedApplication(appInfo)) {
                mDownloadedPackages.add(appInfo.packageName);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to check if package is downloaded");
        }
    }

    /**
     * Removes a package from all lists.
     * @param packagename
     *            The package to remove.
     */
    private void removePackageInfo(String packagename) {
        removeActivities(packagename);
        mAllPackages.remove(packagename);
        mUnavailableApps.remove(packagename);
        mDownloadedPackages.remove(packagename);
    }

    /**
     * Removes all the activities that belongs to a package with the specified package name
     * from all activities.
     * @param packagename
     *            The package name for the package to remove.
     */
    private void removeActivities(String packagename) {
        ArrayList<ActivityItem> toBeRemove = new ArrayList<ActivityItem>();
        // Matches are gathered first and removed in a second pass; the concurrent map would allow
        // removal while iterating, but the two passes keep the scan separate.
        Iterator<ActivityItem> iterator = mAllActivities.keySet().iterator();
        while (iterator.hasNext()) {
            ActivityItem item = iterator.next();
            if (packagename.equals(item.getPackageName())) {
                toBeRemove.add(item);
            }
        }
        iterator = toBeRemove.iterator();
        while (iterator.hasNext()) {
            ActivityItem info = iterator.next();
            mAllActivities.remove(info);
        }
    }

    /**
     * Prints a warning to the log if the specified condition is met.
     * @param warningOccurred
     *            If {@code true} then some invalid state is detected that needs to be fixed.
     * @param message
     *            A description of that warning.
     */
    private void print(boolean warningOccurred, String message) {
        if (warningOccurred) {
            Log.d(LOG_TAG, "********* PACKAGE HANDLER WARNING *********\n");
            Log.d(LOG_TAG, message);
        }
    }

    /**
     * Called when a package was added and will load it. It will notify any of the listeners with
     * the added package on complete.
     * @param add
     *            The package that was added and should be loaded.
     */
    public void packageAdded(String add) {
        mThreadExecutor.execute(new LoadAvailablePackageTask(add));
    }

    /**
     * Called when a package was changed and and should be reloaded. When the package are done
     * loading listeners will be notified with the new package.
     * @param change
     *            The package that was changed and should be reloaded.
     */
    public void packageChanged(String change) {
        mThreadExecutor.execute(new PackageChangedTask(change));
    }

    /**
     * Called when a package was removed and will remove its entries from the lists.
     * Will notify any listener when it is done.
     * @param remove
     *            The package that was removed and should be removed from the lists.
     */
    public void packageRemoved(String remove) {
        mThreadExecutor.execute(new PackageRemovedTask(remove));
    }

    /**
     * Called when packages on external storage became unavailable. Their activities are dropped
     * and the packages are kept in the unavailable set until they are added again, so items that
     * refer to them stay in the model. Listeners are not notified.
     * @param packages
     *            The packages that became unavailable.
     */
    public void packagesUnavailable(final String[] packages) {
        mThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String packagename : packages) {
                    removeActivities(packagename);
                    mAllPackages.remove(packagename);
                    mUnavailableApps.add(packagename);
                }
            }
        });
    }

    /**
     * A task that can be put in a queue to execute a package removed request on a background
     * thread. The task is protected against concurrent update and read operations.
     */
    private class PackageRemovedTask implements Runnable {

        /** The package that should be removed. */
        private String mPackagename;

        /**
         * Creates a new instance for the specified operation and package.
         * @param packagename
         *            The package that was removed.
         */
        public PackageRemovedTask(String packagename) {
            mPackagename = packagename;
        }

        @Override
        public void run() {
            removePackageInfo(mPackagename);
            notifyListeners();
        }

        /**
         * Notify listeners about that the package was removed.
         */
        private void notifyListeners() {
            ObserverList.DispatchRunnable<OnPackageChangeListener> runnable = new ObserverList.DispatchRunnable<OnPackageChangeListener>() {
                @Override
                public void run(OnPackageChangeListener listeners) {
                    // Only this dispatcher checks for a null listener; the change and add
                    // dispatchers call the listener directly.
                    if (listeners != null) {
                        listeners.onPackageRemoved(mPackagename);
                    }
                }
            };
            mPackageUpdateObservers.notifyObservers(runnable);
        }
    }

    /**
     * A task that can be put in a queue to execute a package changed request on a background
     * thread. The task is protected against concurrent update and read operations.
     */
    private class PackageChangedTask implements Runnable {

        /** The package that should be updated. */
        private String mPackagename;

        /**
         * Creates a new instance for the specified operation and package.
         * @param packagename
         *            The package that was changed.
         */
        public PackageChangedTask(String packagename) {
            mPackagename = packagename;
        }

        @Override
        public void run() {
            Intent intent = getLauncherIntent().setPackage(mPackagename);
            List<ResolveInfo> resolveList = mPackageManager.queryIntentActivities(intent, 0);
            // The launcher query runs before the old entries are removed, so the maps go without
            // this package's entries only for the short remove-and-add step.
            removePackageInfo(mPackagename);
            addPackageInfo(resolveList, mPackagename);
            notifyListeners();
        }

        /**
         * Notify listeners about that the package affected was changed.
         */
        private void notifyListeners() {
            ObserverList.DispatchRunnable<OnPackageChangeListener> runnable = new ObserverList.DispatchRunnable<OnPackageChangeListener>() {
                @Override
                public void run(OnPackageChangeListener listener) {
                    listener.onPackageChanged(mPackagename);
                }
            };
            mPackageUpdateObservers.notifyObservers(runnable);
        }
    }


    /**
     * This task takes care of fetching all activities that can be launched.
     */
    private class PackageLoaderTask implements Runnable {

        @Override
        public void run() {
            // Apps on external storage are kept out of the installed set until a launcher activity
            // proves they can be started; those without one are recorded as unavailable.
            List<String> potentiallyUnavailableApps = new ArrayList<String>();
            HashSet<String> allPackages = getAllPackages(potentiallyUnavailableApps);
            HashMap<ActivityItem, ActivityInfo> allActivities = getAllActivities();
            HashSet<String> unavailableApps = new HashSet<String>();
            for (String packageName : potentiallyUnavailableApps) {
                // Each check scans all activities, so the cost is the number of external apps
                // times the number of launcher activities.
                boolean available = isAvailable(packageName, allActivities.values());
                if (available) {
                    allPackages.add(packageName);
                } else {
                    unavailableApps.add(packageName);
                }
            }
            mAllPackages.addAll(allPackages);
            // The map is replaced rather than filled, so activities added by tasks before this
            // point are dropped; this relies on the single-thread executor running the loader
            // first.
            mAllActivities = new ConcurrentHashMap<ActivityItem, ActivityInfo>(allActivities);
            mUnavailableApps.addAll(unavailableApps);

            // Setting the flag before notifying means a listener added during or after
            // notification is posted directly instead of being registered after the list has been
            // cleared.
            mInitialized.set(true); // must be set before callbacks
            notifyListeners();
            // Load listeners are one-shot: after the first full load every registration is
            // discarded.
            mPackageLoadObservers.unregisterAll();
        }

        /**
         * Scans the specified packages and checks if we can find an Activity. Will return
         * <code>true</code> if the specified package contains at least one activity that can be
         * executed.
         * @param packagename
         *            The package to scan.
         * @param allActivities
         *            A list with all activities.
         * @return <code>true</code> if the package exists an valid.
         */
        private boolean isAvailable(String packagename, Collection<ActivityInfo> allActivities) {
            // This seems to be a terrible waste of performance but
            // most commonly the "bad" packages are those that are on SD card.
            boolean available = false;
            for (ActivityInfo info : allActivities) {
                String activityPackageName = info.packageName;
                // Package names are compared without regard to case here, unlike the exact match
                // used elsewhere in this class.
                if (activityPackageName != null
                        && activityPackageName.equalsIgnoreCase(packagename)) {
                    available = true;
                    break;
                }
            }
            return available;
        }

        /**
         * Notifies all the listeners that packages is loaded.
         */
        private void notifyListeners() {
            ObserverList.DispatchRunnable<OnPackagesLoadedListener> runnable
            = new ObserverList.DispatchRunnable<OnPackagesLoadedListener>() {
                @Override
                public void run(OnPackagesLoadedListener listener) {
                    listener.onPackagesLoaded();
                }
            };
            mPackageLoadObservers.notifyObservers(runnable);
        }
    }

    /**
     * Used to load the activities for a specific package that we did not know about previously.
     */
    private class LoadAvailablePackageTask implements Runnable {

        /** The package that should be loaded. */
        private String mPackagename;

        /**
         * Creates a new instance for the specified package.
         *
         * @param packagename
         *            The name of the package that will be loaded.
         */
        public LoadAvailablePackageTask(String packagename) {
            mPackagename = packagename;
        }

        @Override
        public void run() {
            Intent intent = getLauncherIntent().setPackage(mPackagename);
            List<ResolveInfo> resolveList = mPackageManager.queryIntentActivities(intent, 0);
            addPackageInfo(resolveList, mPackagename);
            notifyListeners();
        }

        /**
         * Notify the listeners about that a new package has been added.
         */
        private void notifyListeners() {
            ObserverList.DispatchRunnable<OnPackageChangeListener> runnable = new ObserverList.DispatchRunnable<OnPackageChangeListener>() {
                @Override
                public void run(OnPackageChangeListener listener) {
                    listener.onPackageAdded(mPackagename);
                }
            };
            mPackageUpdateObservers.notifyObservers(runnable);
        }
    }

    /**
     * A listener to get notified when all packages have been loaded.
     */
    public interface OnPackagesLoadedListener {
        /**
         * This callback should be called when the loading of all packaged are complete.
         */
        void onPackagesLoaded();
    }
}
