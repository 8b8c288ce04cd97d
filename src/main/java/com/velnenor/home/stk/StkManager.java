/*
 * Keeps the STK setup-menu title in application preferences, reading them lazily on the first
 * store or get. Storing rewrites all three preference values, passing back the current two enabled
 * flags, then tells the PackageHandler the STK package changed. Reading returns the title only
 * while STK is enabled, otherwise null. mStateLock guards the load-once state, and mPrefManager
 * itself guards every preference access.
 */
package com.velnenor.home.stk;

import android.content.Context;

import com.velnenor.home.ApplicationPreferenceManager;
import com.velnenor.home.model.PackageHandler;

/**
 * Handle STK related data and states.
 *
 */
public class StkManager {

    public static final String STK_PACKAGE = "com.android.stk";

    /**
     * Intent extra key shared by StkCommandReceiver and StkCommandService.
     */
    protected static final String SET_UP_MENU_TITLE = "set_up_menu_title";

    private enum State {
        UNINITIALIZED,
        INITIALIZED
    }

    private final PackageHandler mPackageHandler;

    private Object mStateLock = new Object();

    private State mState = State.UNINITIALIZED;

    private ApplicationPreferenceManager mPrefManager;

    public StkManager(Context context, PackageHandler packageHandler) {
        mPackageHandler = packageHandler;

        mPrefManager = new ApplicationPreferenceManager(context);
    }

    public void storeSetUpMenuTitle(String title) {
        // Loading first means the two flags written back next are the stored ones, not whatever
        // the manager held before any read.
        loadPreferences();
        synchronized (mPrefManager) {
            mPrefManager.setValues(mPrefManager.isAppShareEnabled(), mPrefManager.isStkEnabled(),
                    title);
            mPrefManager.store();
        }

        mPackageHandler.packageChanged(STK_PACKAGE);
    }

    public String getSetUpMenuTitle() {
        loadPreferences();

        String title = null;
        if (isStkSetUpMenuEnabled()) {
            synchronized (mPrefManager) {
                title = mPrefManager.getStkSetupMenuTitle();
            }
        }

        return title;
    }

    private void loadPreferences() {
        synchronized (mStateLock) {
            if (!isInitialized()) {
                // Locks are taken in the order mStateLock then mPrefManager; isInitialized
                // re-enters mStateLock, which Java monitors allow.
                synchronized (mPrefManager) {
                    mPrefManager.read();
                }
                mState = State.INITIALIZED;
            }
        }
    }

    private boolean isInitialized() {
        synchronized (mStateLock) {
            return mState == State.INITIALIZED;
        }
    }

    private boolean isStkSetUpMenuEnabled() {
        synchronized (mPrefManager) {
            return mPrefManager.isStkEnabled();
        }
    }

}
