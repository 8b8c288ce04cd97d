package com.velnenor.home.apptray;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class to manage preferences in any apptray related data.
 */
public class AppTrayPreferenceManager {
    private static final String LOG_TAG = "AppTrayPreferenceManager";

    private static final String APPTRAY_PREFERENCES = "apptray";

    private static final String PREFERENCE_APPTRAY_SORT_ORDER = "sort_order";

    private static final SortMode DEFAULT_SORT_MODE = SortMode.OWN_ORDER;

    private final Context mContext;
    private SortMode mSortMode = DEFAULT_SORT_MODE;
    private final Object mSortModeLock = new Object();
    /**
     * Starts true so the first store() writes the sort mode even if setSortMode was never called;
     * it is cleared only after a successful commit.
     */
    private final AtomicBoolean mHasChanged = new AtomicBoolean(true);

    /**
     * The supported apptray sort modes.
     */
    public enum SortMode {
        ALPHABETICAL("alpha"),
        MOST_USED("most-used"),
        RECENTLY_INSTALLED("recent-inst"),
        OWN_ORDER("free");

        private final String mText;

        private SortMode(String text) {
            mText = text;
        }

        /**
         * Get a String representation of this sort order.
         *
         * @return the sort order string representation.
         */
        public String getString() {
            return mText;
        }

        /**
         * Get sort mode from a string representation.
         *
         * @param text The string representation.
         * @return the corresponding sort mode.
         * @throws IllegalArgumentException Will be thrown if there is no
         * corresponding sort mode for the given string.
         */
        public static SortMode getSortMode(String text) throws IllegalArgumentException {
            // The strings must match the stored preference values exactly; renaming one makes
            // earlier stored values unreadable, and they fall back to the default.
            for (SortMode mode : values()) {
                if (mode.getString().equals(text)) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Not a valid sort mode");
        }
    }

    /**
     * Creates a new preference manager.
     *
     * @param context The context.
     */
    public AppTrayPreferenceManager(Context context) {
        mContext = context;
    }

    /**
     * Read the preferences. Do not do any heavy work while holding
     * {@link AppTrayPreferenceManager#mSortModeLock}.
     */
    public void read() {
        // The blocking preference read happens outside the lock; only the assignment is guarded.
        SortMode sortMode = readSortOrderSync();
        synchronized (mSortModeLock) {
            mSortMode = sortMode;
        }
    }

    /**
     * Store the preferences data onto the storage.
     */
    public void store() {
        // Nothing is written unless the mode changed or an earlier write failed.
        if (mHasChanged.get()) {
            SortMode sortMode;
            synchronized (mSortModeLock) {
                sortMode = mSortMode;
            }
            boolean success = storeSortOrderSync(sortMode);
            // On a failed commit the flag stays set, so the next store() tries again.
            mHasChanged.set(!success);
        }
    }

    /**
     * Get the sort mode currently used. Also, see how the read must be done
     * before priority use.
     *
     * @return The current sort mode.
     * @see #read()
     */
    public SortMode getSortMode() {
        synchronized (mSortModeLock) {
            return mSortMode;
        }
    }

    /**
     * Set the apptray sort mode. The change is marked so that the next
     * call to {@link #store()} writes it.
     *
     * @param sortMode The new sort mode.
     * @see #read
     */
    public void setSortMode(SortMode sortMode) {
        synchronized (mSortModeLock) {
            // Setting the same mode again does not mark the preferences dirty.
            if (sortMode != mSortMode) {
                mHasChanged.set(true);
            }
            mSortMode = sortMode;
        }
    }

    /**
     * Get the default sort order.
     *
     * @return the default sort order.
     */
    public static SortMode getDefaultSortOrder() {
        return DEFAULT_SORT_MODE;
    }

    /**
     * @see AppTrayPreferenceManager#readSortOrderSync(Context)
     */
    public SortMode readSortOrderSync() {
        return readSortOrderSync(mContext);
    }

    /**
     * Get the stored sort order for the applications in AppTray, or the default
     * sort order if none is stored.
     *
     * @param context The context
     * @return The sort order set for AppTray at the time of the call. Remember
     * that the value may have been changed by another thread before the state
     * is examined.
     */
    public static SortMode readSortOrderSync(Context context) {
        // Default used when nothing is stored or the stored string is not a known mode; a bad
        // value is logged, not thrown.
        SortMode sortMode = DEFAULT_SORT_MODE;

        SharedPreferences prefs = context.getSharedPreferences(APPTRAY_PREFERENCES,
                Context.MODE_PRIVATE);
        String convertedSortMode = prefs.getString(PREFERENCE_APPTRAY_SORT_ORDER, null);
        if (convertedSortMode != null) {
            try {
                sortMode = SortMode.getSortMode(convertedSortMode);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "Couldn't convert sort order preference");
            }
        }
        return sortMode;
    }

    /**
     * Store the AppTray sort order setting (blocking call).
     *
     * @param sortMode The new sort mode.
     * @return true if the sort mode was successfully stored.
     */
    public boolean storeSortOrderSync(SortMode sortMode) {
        return storeSortOrderSync(mContext, sortMode);
    }

    /**
     * Store the AppTray sort order setting (blocking call).
     *
     * @param context The context
     * @param sortMode The new sort mode.
     * @return true if the sort mode was successfully stored.
     */
    public static boolean storeSortOrderSync(Context context, SortMode sortMode) {
        SharedPreferences prefs = context.getSharedPreferences(APPTRAY_PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_APPTRAY_SORT_ORDER, sortMode.getString());
        // commit() writes synchronously and reports success, which is what lets store() decide
        // whether to retry.
        return editor.commit();
    }

    /**
     * Clear the preferences for Apptray.
     *
     * @param context The context.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(APPTRAY_PREFERENCES,
                Context.MODE_PRIVATE);
        // The result of commit() is ignored here, so a failed clear is not reported.
        prefs.edit().clear().commit();
    }
}
