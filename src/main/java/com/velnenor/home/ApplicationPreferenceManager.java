package com.velnenor.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The application preference manager, responsible for retrieving
 * settings values from shared preference.
 */
public class ApplicationPreferenceManager {

    private static final String TAG = "Home preferences";

    private static final String APPLICATION_SHARED_PREFERENCES =  "home_application_preferences";
    private static final String APPSHARE_ENABLED_PREFERENCE = "appshare_preference";
    private static final String STK_ENABLED_PREFERENCE = "stk_preference";
    private static final String STK_PREFERENCE_SET_UP_MENU_TITLE = "stk_preference_set_up_menu_title";

    private Context mContext;
    private boolean mIsAppShareEnabled = true;
    private boolean mIsStkUSIMNameDisplayEnabled = true;
    private String mSetUpMenuTitle;
    /**
     * This stays false until read() or setValues(). The getters still return the defaults in that
     * state and only log the fact.
     */
    private boolean mInitialized = false;

   /**
    * Instantiates a new application preference manager.
    *
    * @param context the context
    */
    public ApplicationPreferenceManager(Context context) {
        mContext = context;
    }

    /**
     * Reads the data (initialize the manager).
     */
    public void read() {
        SharedPreferences settings = mContext.getSharedPreferences(
                APPLICATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // The defaults here (true, true, null) match the field defaults, so values that were never
        // stored read the same as an uninitialized manager.
        mIsAppShareEnabled = settings.getBoolean(APPSHARE_ENABLED_PREFERENCE, true);
        mIsStkUSIMNameDisplayEnabled = settings.getBoolean(STK_ENABLED_PREFERENCE, true);
        mSetUpMenuTitle = settings.getString(STK_PREFERENCE_SET_UP_MENU_TITLE, null);
        mInitialized = true;

    }

    /**
     * Store the data stored in this manager.
     */
    public void store() {
        SharedPreferences settings = mContext.getSharedPreferences(
                APPLICATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(APPSHARE_ENABLED_PREFERENCE, mIsAppShareEnabled);
        editor.putBoolean(STK_ENABLED_PREFERENCE, mIsStkUSIMNameDisplayEnabled);
        // Storing a null title removes that key, so a later read returns null.
        editor.putString(STK_PREFERENCE_SET_UP_MENU_TITLE, mSetUpMenuTitle);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * Clears the stored preferences.
     */
    public void clear() {
        SharedPreferences settings = mContext.getSharedPreferences(
                APPLICATION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only the stored file is cleared. The fields in memory and mInitialized keep their
        // values.
        editor.clear().commit();
    }

    /**
     * Returns whether app share is enabled or not.
     *
     * @return true, if is app share enabled
     */
    public boolean isAppShareEnabled() {
        if (!mInitialized) {
            Log.d(TAG, "Asking for data but haven't read preferences");
        }
        return mIsAppShareEnabled;
    }

    /**
     * Returns whether stk is enabled or not.
     *
     * @return true if stk is enabled, or false if not.
     */
    public boolean isStkEnabled() {
        if (!mInitialized) {
            Log.d(TAG, "Asking for data but haven't read preferences");
        }
        return mIsStkUSIMNameDisplayEnabled;
    }

    /**
     * Returns the custom name given to the Stk menu
     *
     * @return the custom name of the menu, or null if not set
     */
    public String getStkSetupMenuTitle() {
        if (!mInitialized) {
            Log.d(TAG, "Asking for data but haven't read preferences");
        }
        return mSetUpMenuTitle;
    }

    /**
     * Set all the values to be stored
     *
     * @param isAppshareEnable true, if app share is enabled
     * @param isStkEnabled true, if stk name is enabled
     * @param setUpMenuTitle the name given to the stk menu or null for default
     */
    public void setValues(boolean isAppshareEnable, boolean isStkEnabled, String setUpMenuTitle) {
        mIsAppShareEnabled = isAppshareEnable;
        mIsStkUSIMNameDisplayEnabled = isStkEnabled;
        mSetUpMenuTitle = setUpMenuTitle;

        // Setting the values counts as initialized, so the getters no longer log, even though
        // nothing has been read or stored yet.
        mInitialized = true;
    }
}
