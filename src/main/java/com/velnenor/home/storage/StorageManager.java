/*
 * Holds process-wide, lazily created instances of the database wrapper and of the statistics,
 * badge, shortcut and folder managers. Every getter is static synchronized, so they all share one
 * class lock and each instance is built at most once until clear runs. Each manager is built on
 * the Storage returned by getStorage, which also fills the serializer registry, so any getter can
 * be called first.
 */
package com.velnenor.home.storage;

import android.content.Context;

import com.quadania.launcher.R;
import com.velnenor.flix.util.Worker;
import com.velnenor.home.badge.BadgeManager;
import com.velnenor.home.data.ActivityItem;
import com.velnenor.home.data.AdvWidgetItem;
import com.velnenor.home.data.FolderItem;
import com.velnenor.home.data.ShortcutItem;
import com.velnenor.home.data.WidgetItem;
import com.velnenor.home.folder.FolderManager;
import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.shortcut.ShortcutManager;
import com.velnenor.home.statistics.StatisticsManager;

public class StorageManager {
    private static HomeDatabaseWrapper sWrapper = null;

    private static StatisticsManager sStatisticsManager = null;

    private static BadgeManager sBadgeManager = null;

    private static FolderManager sFolderManager = null;

    private static ShortcutManager sShortcutManager = null;

    public static synchronized Storage getStorage(Context context) {
        if (sWrapper == null) {
            // Serializers are keyed by simple class name, the same string the serializers write to
            // the item type column, so reading a row finds its serializer. Registration happens
            // before the wrapper exists, so it is in place for the first query.
            ItemSerializerFactory.registerSerializer(ActivityItem.class.getSimpleName(), new ActivitySerializer());
            ItemSerializerFactory.registerSerializer(AdvWidgetItem.class.getSimpleName(), new AdvWidgetSerializer());
            ItemSerializerFactory.registerSerializer(WidgetItem.class.getSimpleName(), new WidgetSerializer());
            ItemSerializerFactory.registerSerializer(FolderItem.class.getSimpleName(), new FolderSerializer());
            ItemSerializerFactory.registerSerializer(ShortcutItem.class.getSimpleName(), new ShortcutSerializer());
            sWrapper = new HomeDatabaseWrapper(new HomeSQLiteOpenHelper(context));
        }
        return sWrapper;
    }

    /**
     * The arguments are used only on the first call. Later calls return the existing manager and
     * ignore a different context or package handler.
     */
    public static synchronized StatisticsManager getStatistics(Context context, PackageHandler packageHandler) {
        if (sStatisticsManager == null) {
            sStatisticsManager = new StatisticsManager(getStorage(context), packageHandler);
        }
        return sStatisticsManager;
    }

    public static synchronized BadgeManager getBadgeManager(Context context) {
        if (sBadgeManager == null) {
            sBadgeManager = new BadgeManager(getStorage(context));
        }
        return sBadgeManager;
    }

    public static synchronized ShortcutManager getShortcutManager(Context context) {
        if (sShortcutManager == null) {
            sShortcutManager = new ShortcutManager(context, getStorage(context));
        }
        return sShortcutManager;
    }

    public static synchronized FolderManager getFolderManager(Context context, PackageHandler pm, Worker worker) {
        if (sFolderManager == null) {
            // The miniature limit is read from resources once, at creation, and later calls reuse
            // that first value.
            int maxNumberOfMiniatures = context.getResources().getInteger(R.integer.max_folder_miniatures);
            sFolderManager = new FolderManager(getStorage(context), pm, worker, maxNumberOfMiniatures);
        }
        return sFolderManager;
    }

    /**
     * The wrapper and the serializer registry are dropped together, so the next getStorage
     * registers the serializers again. Each manager gets onDestroy before its reference is
     * cleared, so the next getter builds a fresh one.
     */
    public static synchronized void clear() {
        if (sWrapper != null) {
            sWrapper = null;
            ItemSerializerFactory.clearSerializers();
        }

        if (sStatisticsManager != null) {
            sStatisticsManager.onDestroy();
            sStatisticsManager = null;
        }

        if (sBadgeManager != null) {
            sBadgeManager.onDestroy();
            sBadgeManager = null;
        }

        if (sShortcutManager != null) {
            sShortcutManager.onDestroy();
            sShortcutManager = null;
        }

        if (sFolderManager != null) {
            sFolderManager.onDestroy();
            sFolderManager = null;
        }
    }
}
