package com.velnenor.home.ui.widget;

import android.util.Log;

/**
 * The HomeWidgetManagerFactory can be used to store the home screen related {@link HomeAdvWidgetManager}
 * and the {@link HomeAppWidgetManager} instances. Logic instances can be stored by using
 * the getter/setter methods for the corresponding instance type.
 */
public final class HomeWidgetManagerFactory {

    /**
     * Log tag for this class.
     */
    private static final String LOG_TAG = "HomeWidgetManagerFactory";

    /**
     * Plain static fields with no synchronization: a set on one thread may not be visible to a get
     * on another.
     */
    private static HomeAdvWidgetManager sHomeAdvWidgetManager;
    private static HomeAppWidgetManager sHomeAppWidgetManager;

    private HomeWidgetManagerFactory() {
    }

    /**
     * Sets the HomeAdvWidgetManager instance as a singleton in this factory.
     *
     * @param homeAdvWidgetManager The {@link HomeAdvWidgetManager} instance to be set to this
     */
    public static void setHomeAdvWidgetManagerInstance(HomeAdvWidgetManager homeAdvWidgetManager) {
        sHomeAdvWidgetManager = homeAdvWidgetManager;
    }

    /**
     * Sets the HomeAppWidgetManager instance as a singleton in this factory.
     *
     * @param homeAppWidgetManager The {@link HomeAppWidgetManager} instance to be set to this
     */
    public static void setHomeAppWidgetManagerInstance(HomeAppWidgetManager homeAppWidgetManager) {
        sHomeAppWidgetManager = homeAppWidgetManager;
    }

    /**
     * Returns the HomeAdvWidgetManager as a singleton instance, or null if the
     * instance has not been set (need to use setHomeAdvWidgetManagerInstance first).
     *
     * @return The HomeAdvWidgetManager instance which has been set.
     */
    public static HomeAdvWidgetManager getHomeAdvWidgetManagerInstance() {
        // A null is only logged, never thrown, so callers must check the returned value
        // themselves.
        if (sHomeAdvWidgetManager == null) {
            Log.w(LOG_TAG, "HomeAdvWidgetManager instance is null");
        }
        return sHomeAdvWidgetManager;
    }

    /**
     * Returns the HomeAppWidgetManager as a singleton instance, or null if the
     * instance has not been set (need to use setHomeAppWidgetManagerInstance first).
     *
     * @return The HomeAppWidgetManager instance which has been set.
     */
    public static HomeAppWidgetManager getHomeAppWidgetManagerInstance() {
        // Returns null until setHomeAppWidgetManagerInstance has been called; the warning makes
        // such early calls show up in the log.
        if (sHomeAppWidgetManager == null) {
            Log.w(LOG_TAG, "HomeAppWidgetManager instance is null");
        }
        return sHomeAppWidgetManager;
    }
}
