package com.velnenor.home.desktop;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadania.launcher.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to save and restore parameters that decide the general layout of the desktop.
 */
public class DesktopPreferenceManager {

    /**
     * The shared preference name for the desktop.
     */
    private static final String HOME_DESKTOP = "home_desktop_preferences";

    /**
     * The key for the last known home page id.
     */
    private static final String KEY_DESKTOP_HOME_PAGE = "desktop_home_page";

    /**
     * The key for the id of the leftmost desktop page.
     */
    private static final String KEY_DESKTOP_LEFT_MOST_PAGE = "desktop_left_most_page";

    /**
     * The key for the number of desktop pages.
     */
    private static final String KEY_DESKTOP_NUMBER_OF_PAGES = "desktop_number_of_pages";

    /**
     * The default home page.
     */
    private static final int DEFAULT_DESKTOP_HOME_PAGE = 2;

    /**
     * The default desktop-page-id of the leftmost page.
     */
    private static final int DEFAULT_LEFT_MOST_PAGE_ID = 0;

    /**
     * The maximum number of desktop pages.
     */
    private static final int MAX_NUMBER_OF_PAGES = 7;

    /**
     * The Context to run under.
     */
    private Context mContext;

    /**
     * Keeps track of whether any value needs to be stored by this instance.
     */
    private AtomicBoolean mChanged = new AtomicBoolean(false);

    /**
     * The current number of desktop pages, initialized from a resource.
     */
    private int mNumberOfPages;

    /**
     * The page number of the home page.
     */
    private int mHomePageId;

    /**
     * The page number of the left most page.
     */
    private int mLeftmostPageId;

    /**
     * Creates a new instance of the DesktopPreferenceManager.
     *
     * @param context The Context to run in.
     */
    public DesktopPreferenceManager(Context context) {
        mContext = context;
    }

    /**
     * Reads the layout parameters for the desktop from persistent storage.
     */
    public void read() {
        // The page count default comes from a resource, while home page and leftmost page use
        // fixed constants; with nothing stored, home page is 2 and leftmost page is 0.
        int defaultNbrOfPages = mContext.getResources().getInteger(R.integer.number_of_desktop_pages);
        SharedPreferences prefs = mContext.getSharedPreferences(HOME_DESKTOP, Context.MODE_PRIVATE);
        mNumberOfPages = prefs.getInt(KEY_DESKTOP_NUMBER_OF_PAGES, defaultNbrOfPages);
        mHomePageId = prefs.getInt(KEY_DESKTOP_HOME_PAGE, DEFAULT_DESKTOP_HOME_PAGE);
        mLeftmostPageId = prefs.getInt(KEY_DESKTOP_LEFT_MOST_PAGE, DEFAULT_LEFT_MOST_PAGE_ID);
    }

    /**
     * Writes data from this instance to persistent storage.
     */
    public void store() {
        SharedPreferences prefs = mContext.getSharedPreferences(HOME_DESKTOP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // getAndSet clears the dirty flag before writing, so a change made by another thread
        // during the write sets it again and is not lost.
        if(mChanged.getAndSet(false)) {
            edit.putInt(KEY_DESKTOP_HOME_PAGE, mHomePageId);
            edit.putInt(KEY_DESKTOP_LEFT_MOST_PAGE, mLeftmostPageId);
            edit.putInt(KEY_DESKTOP_NUMBER_OF_PAGES, mNumberOfPages);
            // A failed commit restores the dirty flag so the next store() call retries the whole
            // write.
            if(!edit.commit()) {
                mChanged.set(true);
            }
        }
    }

    /**
     * Get maximum number of desktop pages.
     *
     * @return The maximum number of desktop pages.
     */
    public int getMaxNumberOfPages() {
        return MAX_NUMBER_OF_PAGES;
    }

    /**
     * Get number of desktop pages.
     *
     * @return The number of desktop pages.
     */
    public int getNumberOfPages() {
        return mNumberOfPages;
    }

    /**
     * Sets the number of pages that shall be visible on the Desktop.
     *
     * @param nbrOfPages Number of pages.
     */
    public void setNumberOfPages(int nbrOfPages) {
        // The flag is only ever raised here, never lowered, so setting a value back to its
        // original still leaves an earlier change pending until store() runs.
        mChanged.set(mChanged.get() | mNumberOfPages != nbrOfPages);
        mNumberOfPages = nbrOfPages;
    }

    /**
     * Get desktop-page-id of the left page.
     *
     * @return The page id of the left most visible page.
     */
    public int getLeftPageId() {
        return mLeftmostPageId;
    }

    /**
     * Get desktop-page-id of the right page.
     *
     * @return The page id of the right most visible page
     */
    public int getRightPageId() {
        // Pages are assumed contiguous from the leftmost id; with leftmost 0 and 5 pages the right
        // page id is 4. With zero pages the result is one less than the left id.
        return mLeftmostPageId + mNumberOfPages - 1;
    }

    /**
     * Sets the leftmost Desktop-page-id to be used in the dynamic paging.
     *
     * @param id The page id of the left most page.
     */
    public void setLeftPageId(int id) {
        mChanged.set(mChanged.get() | mLeftmostPageId != id);
        mLeftmostPageId = id;
    }

    /**
     * Gets the page number of the home page.
     *
     * @return The home page.
     */
    public int getHomePageId() {
        return mHomePageId;
    }

    /**
     * Sets the home page in the Desktop.
     *
     * @param id The page id of the home page.
     */
    public void setHomePageId(int id) {
        mChanged.set(mChanged.get() | mHomePageId != id);
        mHomePageId = id;
    }

    /**
     * Get default home page.
     *
     * @return The default home page when clearAll() is invoked.
     */
    public int getDefaultHomePage() {
        return DEFAULT_DESKTOP_HOME_PAGE;
    }

    /**
     * Get default number of pages.
     *
     * @return The default number of pages when clearAll() is invoked.
     */
    public int getDefaultNbrOfPages() {
        // Read again from the resource on each call rather than cached, so it matches the default
        // that read() uses when nothing is stored.
        return mContext.getResources().getInteger(R.integer.number_of_desktop_pages);
    }

    /**
     * Clear any previously saved state of Desktop layout.
     *
     * @param context The Context to run in.
     */
    public static void clearAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(HOME_DESKTOP, Context.MODE_PRIVATE);
        // Removes all three stored values, so the next read() falls back to the defaults.
        prefs.edit().clear().commit();
    }
}
