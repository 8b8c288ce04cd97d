package com.sonyericsson.home.data;

import android.content.ComponentName;

import java.util.Collection;

import common.PackageMonitor;

/**
 * Helper class for synchronizing a collection of info objects against a collection
 * of {@link ActivityInfo} and {@link ComponentName}.
 * <p>
 * The info objects that are passed do not need to be of the same type that the
 * synchronization is done against. For example, a collection of {@link ShortcutInfo}
 * may be synced against a collection of {@link ActivityInfo}.
 * <p>
 * Removal itself is delegated to a {@link Syncable}, which reports back whether
 * the collection changed.
 */
public abstract class SyncHelper {

    /**
     * An interface used when syncing lists of info objects. The
     * synchronization may remove a given info or activity.
     */
    public interface Syncable {

        /**
         * Remove a info object. The info is the actual information about
         * the object (e.g. {@link ShortcutInfo}).
         * @param info The info object to be removed.
         * @return True if the collection has been changed. Otherwise, false.
         */
        public boolean removeInfo(Info info);

        /**
         * Remove an activity from the collection. The info is the actual information about
         * the activity (e.g. {@link ActivityInfo}).
         * @param info The info object to be removed.
         * @return True if the collection has been changed. Otherwise, false.
         */
        public boolean removeActivity(Info info);
    }

    /**
     * Synchronize the Info objects against the ActivityInfo objects.
     * Any stale info object is removed, and any activity that is not among
     * the info objects is removed as well.
     *
     * @param syncable The object to handle removal of info and activity.
     * @param infos The top level objects to be removed if they are stale.
     * @param activities The activities that scope what info objects should exist.
     * @param packageNames List of all packages on the device.
     * @param hiddenPackages Package names whose activities and widgets are kept.
     * @param ignoredPackages List of package names which should be ignored when syncing.
     * @param widgets List of all widgets.
     * @param deep Whether removable shortcuts should be removed as well.
     * @return True if the collection has been changed. Otherwise, false.
     */
    public static boolean syncInfos(Syncable syncable, Collection<Info> infos,
            Collection<ActivityInfo> activities,
            Collection<String> packageNames,
            Collection<String> hiddenPackages,
            Collection<String> ignoredPackages,
            Collection<ComponentName> widgets,
            boolean deep) {
        boolean changed = false;
        // A null entry is skipped in this pass but still reaches infos.contains in the second
        // loop, so collections holding nulls must support contains.
        for (Info info : infos) {
            // Staleness depends on the info's concrete type; see isStale for the per-type rules.
            if (null != info && isStale(info, packageNames, activities, hiddenPackages,
                    ignoredPackages, widgets, deep)) {
                // Removal is left to the Syncable, so "changed" only records what it reports, not
                // how many infos matched.
                changed |= syncable.removeInfo(info);
            }
        }

        // An activity is dropped when no info equals it, so this relies on ActivityInfo.equals
        // matching the same activity held in infos.
        for (ActivityInfo info : activities) {
            if (!infos.contains(info)) {
                // Runs after the info pass, so an activity whose info was just removed is still
                // matched against the original infos unless the Syncable also mutates that
                // collection.
                changed |= syncable.removeActivity(info);
            }
        }
        return changed;
    }

    /**
     * Synchronize the info objects against the PackageMonitor object. Any
     * info object that does not have a corresponding activity object within
     * PackageMonitor with the exact same package name and activity name
     * will be removed.
     * @param syncable The object to handle removal of info and activity.
     * @param infos The info objects to be removed if they are not in the packageMonitor.
     * @param packageMonitor The object that scope what info objects should exist.
     * @return True if the collection has been changed. Otherwise, false.
     */
    public static boolean syncFromSource(Syncable syncable, Collection<Info> infos,
            PackageMonitor packageMonitor) {
        // The fullness of the sync decides deep mode, so only a full sync drops removable
        // shortcuts.
        return syncInfos(syncable, infos, packageMonitor.getActivities(),
                packageMonitor.getPackageNames(), packageMonitor.getHiddenPackages(),
                packageMonitor.getIgnoredPackages(), packageMonitor.getComponents(),
                packageMonitor.isFullSync());
    }

    /**
     * Synchronize the info objects with the PackageMonitor object, but only
     * for a specific package. Any info object representing an activity of
     * the package which is not represented by an {@link ActivityInfo}
     * in {@link PackageMonitor#getActivitiesForPackage(String)} will be removed.
     * @param syncable The object to handle removal of info and activity.
     * @param infos The info objects to be removed if they are not in the packageMonitor.
     * @param packageMonitor The object that scope what info objects should exist.
     * @param packageName The package to sync info for.
     * @return True if the collection has been changed. Otherwise, false.
     */
    public static boolean syncFromSourceForPackage(Syncable syncable, Collection<Info> infos,
            PackageMonitor packageMonitor, String packageName) {
        // Only infos of this package are checked; infos of other packages are never removed here.
        return syncComponents(syncable, infos, packageMonitor.getActivitiesForPackage(packageName),
                packageMonitor.getComponents(), packageName);
    }

    /**
     * Checks if the specified Info is stale or not.
     * @param info The Info to be checked
     * @param packageNames List of all packages on the device.
     * @param activities List of activities within the packageNames
     * @param hiddenPackages Package names whose activities and widgets are kept.
     * @param ignoredPackages List of package names which should be ignored when syncing.
     * @param widgets List of all widgets
     * @param deep Whether removable shortcuts count as stale.
     * @return True if the Info is stale, otherwise false.
     */
    private static boolean isStale(Info info, Collection<String> packageNames,
            Collection<ActivityInfo> activities,
            Collection<String> hiddenPackages,
            Collection<String> ignoredPackages,
            Collection<ComponentName> widgets,
            boolean deep) {
        String packageName = info.getPackageName();
        // Hidden packages win over every other rule, so their activities and widgets are never
        // stale even if uninstalled.
        if (((info instanceof ActivityInfo) || (info instanceof WidgetInfo))
            && hiddenPackages.contains(packageName)) {
            return false;
        }
        if (info instanceof ActivityInfo) {
            // Ignored packages keep their activities; a null ignoredPackages means nothing is
            // ignored.
            if (ignoredPackages != null && ignoredPackages.contains(packageName)) {
               return false;
            }
            // An activity info is stale exactly when the current activity list lacks it; the
            // package list is not consulted.
            return !activities.contains((ActivityInfo) info);
        } else {
            if (info instanceof WidgetInfo) {
                WidgetInfo widgetInfo = (WidgetInfo) info;
                String widgetPackage = widgetInfo.getPackageName();
                String componentName = widgetInfo.getName();
                // A widget with no component name skips this check and falls through to the
                // package test at the end.
                if (componentName != null && !widgets.contains(new ComponentName(widgetPackage,
                        componentName))) {
                    return true;
                }
            }

            if (info instanceof ShortcutInfo) {
                // Checked before the ignored list, so in deep mode a removable shortcut is removed
                // even from an ignored package.
                if (deep && ((ShortcutInfo) info).isRemovable()) {
                    return true;
                }

                if (ignoredPackages != null && ignoredPackages.contains(packageName)) {
                    return false;
                }
            }
            // Anything else is stale only when its package is gone; an info with a null package is
            // never stale.
            return (packageName != null) && (!packageNames.contains(packageName));
        }
    }

    /**
     * Synchronize by removing all info objects with given package name.
     *
     * @param syncable The object to handle removal of info and activity.
     * @param infos The info objects to check.
     * @param packageName Package name to remove info for.
     * @return True if the collection has been changed. Otherwise, false.
     */
    public static boolean syncByPackageName(Syncable syncable, Collection<Info> infos,
            String packageName) {
        boolean changed = false;
        // Unlike syncInfos, null entries are not skipped and would throw here.
        for (Info info : infos) {
            String infoPackageName = info.getPackageName();
            // Calling equals on the argument means a null packageName throws while a null info
            // package simply does not match.
            if (packageName.equals(infoPackageName)) {
                changed |= syncable.removeInfo(info);
            }
        }
        return changed;
    }

    /**
     * Synchronizes the activities represented by {@link ActivityInfo} with the corresponding
     * info object. Any activity that does not have a matching info will be removed.
     *
     * @param syncable The object to handle removal of info and activity.
     * @param infos The top level objects the activities are matched against.
     * @param activities The activities to check.
     * @return True if the collection has been changed. Otherwise, false.
     */
    public static boolean syncActivities(Syncable syncable, Collection<Info> infos,
            Collection<ActivityInfo> activities) {
        boolean changed = false;
        for (ActivityInfo info : activities) {
            // Same activity rule as the second pass of syncInfos, without the info pass.
            if (!infos.contains(info)) {
                changed |= syncable.removeActivity(info);
            }
        }
        return changed;
    }

    /**
     * Sync the application's represented here by {@link ComponentName}s.
     * Any activity or widget info object of the given package that has no
     * matching activity or component will be removed.
     *
     * @param syncable The object to handle removal of info and activity.
     * @param infos The collection of info objects.
     * @param activities The activities which scope the info objects that should exist.
     * @param components The set of components that widget info objects shall have a match with.
     * @param packageName The package to check sync info for.
     *
     * @return True if the collection has been changed. Otherwise, false.
     */
    public static boolean syncComponents(Syncable syncable,
            Collection<Info> infos,
            Collection<ActivityInfo> activities,
            Collection<ComponentName> components,
            String packageName) {
        boolean changed = false;
        for (Info info : infos) {
            if (info instanceof ActivityInfo) {
                ActivityInfo activityInfo = (ActivityInfo) info;
                String infoPackageName = activityInfo.getPackageName();
                // A null package name on an activity info throws here.
                if (infoPackageName.equals(packageName) && !activities.contains(activityInfo)) {
                    changed |= syncable.removeInfo(info);
                }
            } else if (info instanceof WidgetInfo) {
                WidgetInfo widgetInfo = (WidgetInfo) info;
                String widgetPackage = widgetInfo.getPackageName();
                String componentName = widgetInfo.getName();
                // A widget without a component name cannot be matched and is always kept.
                if (componentName != null) {
                    ComponentName comp = new ComponentName(widgetPackage, componentName);
                    if (widgetPackage.equals(packageName)
                            && !components.contains(comp)) {
                        changed |= syncable.removeInfo(info);
                    }
                }
            }
        }

        // Every activity of the package that no info equals is removed, for example after the
        // first loop has emptied it of stale ones.
        for (ActivityInfo info : activities) {
            if (!infos.contains(info)) {
                changed |= syncable.removeActivity(info);
            }
        }
        return changed;
    }

    /**
     * Synchronize the Info objects against the ActivityInfo objects.
     * Widgets whose component no longer exists are removed, and with deep
     * syncing also removable shortcuts. Any activity that is not among the
     * info objects is removed as well.
     * @param syncable The object to handle removal of info and activity.
     * @param infos The top level objects to be removed if they are removable.
     * @param activities The activities that scope what info objects should exist.
     * @param packageNames List of all packages on the device.
     * @param hiddenPackages Package names whose widgets are kept.
     * @param ignoredPackages List of package names which should be ignored when syncing.
     * @param widgets List of all widgets.
     * @param deep Whether removable shortcuts should be removed as well.
     * @return True if the collection has been changed. Otherwise, false.
     */
    public static boolean syncAll(Syncable syncable, Collection<Info> infos,
            Collection<ActivityInfo> activities,
            Collection<String> packageNames,
            Collection<String> hiddenPackages,
            Collection<String> ignoredPackages,
            Collection<ComponentName> widgets,
            boolean deep) {
        boolean changed = false;
        for (Info info : infos) {
            // Unlike syncInfos, activity infos are never removed here; only widgets and removable
            // shortcuts can be.
            if (null != info && isRemovable(info, packageNames, activities, hiddenPackages,
                    ignoredPackages, widgets, deep)) {
                changed |= syncable.removeInfo(info);
            }
        }

        for (ActivityInfo info : activities) {
            if (!infos.contains(info)) {
                changed |= syncable.removeActivity(info);
            }
        }
        return changed;
    }

    /**
     * Synchronize the info objects against all activities of the PackageMonitor
     * object.
     * @param syncable The object to handle removal of info and activity.
     * @param infos The info objects to be removed if they are removable.
     * @param packageMonitor The object that scope what info objects should exist.
     * @return True if the collection has been changed. Otherwise, false.
     */
     public static boolean syncAllFromSource(Syncable syncable, Collection<Info> infos,
            PackageMonitor packageMonitor) {
        // Uses every activity, not just the visible ones returned by getActivities.
        return syncAll(syncable, infos, packageMonitor.getAllActivities(),
                packageMonitor.getPackageNames(), packageMonitor.getHiddenPackages(),
                packageMonitor.getIgnoredPackages(),
                packageMonitor.getComponents(), packageMonitor.isFullSync());
    }

    /**
     * Synchronize the info objects with the PackageMonitor object, but only
     * for a specific package. Any info object representing an activity of
     * the package which is not represented by an {@link ActivityInfo}
     * in {@link PackageMonitor#getAllActivitiesForPackage(String)} will be removed.
     * @param syncable The object to handle removal of info and activity.
     * @param infos The info objects to be removed if they are not in the packageMonitor.
     * @param packageMonitor The object that scope what info objects should exist.
     * @param packageName The package to sync info for.
     * @return True if the collection has been changed. Otherwise, false.
     */
    public static boolean syncAllFromSourceForPackage(Syncable syncable, Collection<Info> infos,
            PackageMonitor packageMonitor, String packageName) {
        return syncComponents(syncable, infos,
                packageMonitor.getAllActivitiesForPackage(packageName),
                packageMonitor.getComponents(), packageName);
    }

    /**
     * Checks if the specified Info is remove-able or not.
     *
     * @param info The Info to be checked
     * @param packageNames List of all packages on the device.
     * @param activities List of activities within the packageNames
     * @param hiddenPackages Package names whose widgets are kept.
     * @param ignoredPackages List of package names which should be ignored when syncing.
     * @param widgets List of all widgets
     * @param deep Whether removable shortcuts count as removable.
     * @return True if the Info is removable, otherwise false.
     */
    private static boolean isRemovable(Info info, Collection<String> packageNames,
            Collection<ActivityInfo> activities,
            Collection<String> hiddenPackages, Collection<String> ignoredPackages,
            Collection<ComponentName> widgets, boolean deep) {
        String packageName = info.getPackageName();
        // Package presence is not checked here; a widget is removable only when its component is
        // gone.
        if (info instanceof WidgetInfo) {
            // Widgets of hidden packages are kept.
            if (hiddenPackages.contains(packageName)) {
                return false;
            }
            WidgetInfo widgetInfo = (WidgetInfo) info;
            String widgetPackage = widgetInfo.getPackageName();
            String componentName = widgetInfo.getName();
            // A missing component name means the widget cannot be checked, so it is kept.
            if (componentName == null
                    || widgets.contains(new ComponentName(widgetPackage, componentName))) {
                return false;
            }
            return true;
        } else if (info instanceof ShortcutInfo) {
            // Shortcuts are removed only in deep mode; any other type is always kept.
            if (deep && ((ShortcutInfo) info).isRemovable()) {
                return true;
            }
        }
        return false;
    }
}
