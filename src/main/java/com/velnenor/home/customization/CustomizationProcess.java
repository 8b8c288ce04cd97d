package com.velnenor.home.customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.velnenor.home.model.PackageHandler;
import com.velnenor.home.util.ObserverList;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomizationProcess represents the Home customization process. The responsibility of a
 * customization process is to apply customizations to Home.
 *
 * {@link Customization} is part of this process. Customizations are instantiated in a
 * {@link CustomizationFactory} and are included in the CustomizationProcess by calling
 * {@link #customize(Context, PackageHandler, CustomizationFactory)}. The customizations are
 * executed once the {@link PackageHandler} has loaded its packages, see
 * {@link PackageHandler#addOnPackagesLoadedListener}.
 *
 * <p>CustomizationProcess will keep track of which customizations have been executed.
 * Executed customizations will not execute again.
 */
public class CustomizationProcess {
    /**
     * UPGRADE_BIT_SHIFT_VALUE is used as part of a bitmask being used for tracking that a customize
     * process is complete and what it contains.
     */
    private static final int UPGRADE_BIT_SHIFT_VALUE = 30;

    private static final String LOG_TAG = "CustomizationProcess";

    private static final String CUSTOMIZATION_SHARED_PREFS = "cust_shared_prefs";
    private static final String CUSTOMIZATION_COMPLETED = "cust_completed";
    private Handler mBackgroundHandler;
    private ArrayList<Customization> mCustomizations;
    private ObserverList<CustomizeListener> mCustomizationListeners;
    /**
     * Cached completion bitmask; -1 means not yet read from shared preferences, so
     * getCustomizationsCompleted and setCustomizationBitmask load it on first use.
     */
    private int mCustomizationCompleted;

    /**
     * A listener interface for the {@link CustomizationProcess}.
     */
    public static interface CustomizeListener {

        /**
         * Callback called after a customization run is complete.
         *
         * @param success Was it successful or not.
         * @param isProductCustomized True if customizations were executed in this run.
         */
        void onCustomizationCompleted(boolean success, boolean isProductCustomized);

        /**
         * Callback called before a customization run starts.
         *
         * @param isUpgrade True if the customization upgrades, false if it is product customization.
         */
        void onCustomizationStarted(boolean isUpgrade);
    }

    /**
     * Constructor.
     */
    public CustomizationProcess() {
        mCustomizationListeners = new ObserverList<CustomizeListener>();
        // Start unread so the first lookup loads the persisted value instead of treating the
        // process as fresh.
        mCustomizationCompleted = -1;
        mCustomizations = new ArrayList<Customization>();
    }

    /**
     * Starts the background thread of the CustomizationProcess.
     */
    public void initialize() {
        HandlerThread backgroundThread = new HandlerThread("CustomizationProcess");
        backgroundThread.start();
        Looper looper = backgroundThread.getLooper();
        if (looper == null) {
            // getLooper returns null only if the thread is not alive; without a looper no
            // customization work could ever be posted.
            throw new IllegalStateException();
        }
        mBackgroundHandler = new Handler(looper);
    }

    /**
     * Destroys the CustomizationProcess.
     */
    public void destroy() {
        mCustomizations.clear();
        mCustomizationListeners.unregisterAll();

        //remove all callbacks and messages
        mBackgroundHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Add a {@link CustomizeListener}.
     *
     * @param listener The listener to be added.
     * @param handler The handler to use when receiving callbacks.
     */
    public void addCustomizationListener(CustomizeListener listener, Handler handler) {
        mCustomizationListeners.registerObserver(listener, handler);
    }

    /**
     * Removes a {@link CustomizeListener}.
     *
     * @param listener The listener to be removed.
     */
    public void removeCustomizationListener(CustomizeListener listener) {
        mCustomizationListeners.unregisterObserver(listener);
    }

    /**
     * Starts the customization process based on the passed in CustomizationFactory.
     *
     * @param context The context used for the customization.
     * @param packageHandler The PackageHandler to use for customization.
     * @param customFactory The CustomizationFactory to use for customization.
     */
    public void customize(Context context, PackageHandler packageHandler,
            CustomizationFactory customFactory) {
        // Clear the previous run's list so finalizeCustomization only touches customizations from
        // this run.
        mCustomizations.clear();
        customize(context, packageHandler, customFactory.getProductCustomizations(),
                customFactory.getUpgradeCustomizations());
    }

    /**
     * Finalizes the customization process. This method will call finalizeCustomization on all
     * Customizations added through the current run of CustomizationProcess.
     */
    public void finalizeCustomization() {
        for (Customization cust : mCustomizations) {
            cust.finalizeCustomization();
        }
    }

    /**
     * Restarts the customization process. This will set a value in shared preferences.
     *
     * @param context The context used to set the shared preferences value.
     * @param bitmaskValue The initial bitmask value used for this customization process run. When
     * 0 is passed, all customizations are reset. Use {@link #readCustomization(Context)} to get all
     * values represented in a customization reset.
     */
    public static void resetCustomization(Context context, int bitmaskValue) {
        SharedPreferences preferences = context.getSharedPreferences(CUSTOMIZATION_SHARED_PREFS,
                Context.MODE_PRIVATE);
        // This writes the shared preference but not the cached mCustomizationCompleted, so an
        // instance that has already read the value keeps using its old copy.
        preferences.edit().putInt(CUSTOMIZATION_COMPLETED, bitmaskValue).commit();
    }

    /**
     * Returns current customization value.
     *
     * @param context The context used to read the shared preferences value.
     */
    public static int readCustomization(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CUSTOMIZATION_SHARED_PREFS,
                Context.MODE_PRIVATE);
        // Returns 0 when nothing was ever stored, which CheckCustomizationDone treats as a first
        // run.
        return preferences.getInt(CUSTOMIZATION_COMPLETED, 0);
    }

    /**
     * Starts the customization process, first checking if there are any customizations already
     * executed or if there are any upgrades to perform.
     *
     * @param packageHandler The PackageHandler to use for customization.
     * @param productCustomizations All possible product customizations to perform on Home.
     * @param upgradeCustomizations All possible upgrade customizations to perform on Home.
     */
    private void customize(final Context context, final PackageHandler packageHandler,
            final List<Customization> productCustomizations,
            final List<Customization> upgradeCustomizations) {
        CheckCustomizationDone checkCust = new CheckCustomizationDone(context, packageHandler,
                productCustomizations, upgradeCustomizations);
        // All completion checks and list building happen on the background thread, keeping
        // preference reads off the caller's thread.
        mBackgroundHandler.post(checkCust);
    }

    private void notifyListenersComplete(final boolean success, final boolean isProductCustomized) {
        ObserverList.DispatchRunnable<CustomizeListener> notifyListeners =
                new ObserverList.DispatchRunnable<CustomizeListener>() {

                    @Override
                    public void run(CustomizeListener observer) {
                        observer.onCustomizationCompleted(success, isProductCustomized);

                    }
                };
        mCustomizationListeners.notifyObservers(notifyListeners);
    }

    private void notifyListenersStarting(final boolean isUpgrade) {
        ObserverList.DispatchRunnable<CustomizeListener> notifyListeners =
                new ObserverList.DispatchRunnable<CustomizeListener>() {

                    @Override
                    public void run(CustomizeListener observer) {
                        observer.onCustomizationStarted(isUpgrade);

                    }
                };
        mCustomizationListeners.notifyObservers(notifyListeners);
    }

    /**
     * Is the customization supplied already executed previously.
     *
     * @param cust Customization to check.
     * @return True if the customization has already executed false otherwise.
     */
    private boolean isCustomizationCompleted(Context context, Customization cust) {
        int customizationsCompleted = getCustomizationsCompleted(context);
        int custIdentifer = cust.getCustomizationIdentifier();
        // Identifiers are expected to be bit flags. For example, identifier 4 with bitmask 6 gives
        // 4 & 6 = 4 > 0, so it counts as done. An identifier with the sign bit set gives a
        // negative result and never counts as done.
        return (custIdentifer & customizationsCompleted) > 0;
    }

    /**
     * Returns the bitmask of all completed customizations, reads value from SharedPreferences if
     * the internal value is not set.
     *
     * @return The customization bitmask of previous executed customizations.
     */
    private int getCustomizationsCompleted(Context context) {
        if (mCustomizationCompleted == -1) {
            SharedPreferences preferences = context.getSharedPreferences(CUSTOMIZATION_SHARED_PREFS,
                    Context.MODE_PRIVATE);
            mCustomizationCompleted = preferences.getInt(CUSTOMIZATION_COMPLETED, 0);
        }
        return mCustomizationCompleted;
    }

    /**
     * Sets a combined value for all completed Customizations.
     *
     * @param context The context.
     * @param customizationComplete Customization completion value, one of the values from the
     *            {@link Customization}.
     * @param completed Is customization completed or not.
     */
    private void setCustomizationBitmask(Context context, int customizationComplete,
            boolean completed) {
        SharedPreferences preferences = context.getSharedPreferences(CUSTOMIZATION_SHARED_PREFS,
                Context.MODE_PRIVATE);
        if (mCustomizationCompleted == -1) {
            mCustomizationCompleted = preferences.getInt(CUSTOMIZATION_COMPLETED, 0);
        }
        if (completed) {
            mCustomizationCompleted |= customizationComplete;
        } else {
            // Clearing uses the inverse mask, so only the given bits are removed and the other
            // completed flags stay as they are.
            mCustomizationCompleted &= ~customizationComplete;
        }
        // commit writes synchronously, so on return the bit is on disk unless it failed; a failure
        // is only logged and the cached value still holds the change.
        boolean editResult = preferences.edit()
                .putInt(CUSTOMIZATION_COMPLETED, mCustomizationCompleted).commit();
        if (!editResult) {
            Log.e(LOG_TAG, "Couldn't write preferences");
        }
    }

    /**
     * Resets the customization bitmask to an initial state.
     */
    private void resetCustomizationBitmask(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(CUSTOMIZATION_SHARED_PREFS,
                Context.MODE_PRIVATE);
        boolean result = preferences.edit().putInt(CUSTOMIZATION_COMPLETED, 0).commit();
        if (!result) {
            Log.e(LOG_TAG, "Couldn't reset customization bitmask preference");
        }
        // The cache is set to 0 even if the commit failed, so this process behaves as reset for
        // its own lifetime.
        mCustomizationCompleted = 0;
    }

    /**
     * Stores that a Customization is done in shared preferences.
     *
     * @param context The context.
     * @param completed Customization completed.
     * @param cust The customization whose identifier is stored.
     */
    private void setCustomizationComplete(Context context, boolean completed, Customization cust) {
        int custIdentifier = cust.getCustomizationIdentifier();
        setCustomizationBitmask(context, custIdentifier, completed);

    }

    /**
     * Stores whether upgrades are being run.
     *
     * @param upgrade Upgrade flag.
     */
    private void setUpgradeFlag(Context context, boolean upgrade) {
        // Rotating 1 left by 30 gives 0x40000000, the bit that marks an upgrade run. Customization
        // identifiers must not use this bit, or they would be confused with the upgrade state.
        int bitMask = Integer.rotateLeft(1, UPGRADE_BIT_SHIFT_VALUE);
        setCustomizationBitmask(context, bitMask, upgrade);
    }

    /**
     * Check flags for upgrade.
     *
     * @param customizationBitmask flag to check.
     * @return true if the upgrade flag is set.
     */
    private boolean isUpgradeFlag(int customizationBitmask) {
        int bitMask = Integer.rotateLeft(1, UPGRADE_BIT_SHIFT_VALUE);
        return (customizationBitmask & bitMask) != 0;
    }

    /**
     * Helper class checking which customization to add to the customization list, depending on
     * what has been run previously.
     */
    public class CheckCustomizationDone implements Runnable {

        private List<Customization> mProductCustomizations;
        private List<Customization> mUpgradeCustomizations;
        private Context mContext;
        private PackageHandler mPackageHandler;

        /**
         * Constructor that takes two lists of possible customizations.
         *
         * @param context Context to get SharedPreferences from.
         * @param packageHandler The PackageHandler to use for customization.
         * @param productCustomizations List of product customizations.
         * @param upgradeCustomizations List of upgrade customizations.
         */
        public CheckCustomizationDone(Context context, PackageHandler packageHandler,
                List<Customization> productCustomizations,
                List<Customization> upgradeCustomizations) {
            mProductCustomizations = new ArrayList<Customization>();
            mUpgradeCustomizations = new ArrayList<Customization>();
            Log.d(LOG_TAG, "CheckCustomizationDone");
            mContext = context;
            mPackageHandler = packageHandler;
            mProductCustomizations.addAll(productCustomizations);
            mUpgradeCustomizations.addAll(upgradeCustomizations);
        }

        @Override
        public void run() {
            // This reads the cached bitmask; if it is 0, nothing was recorded as run and the run
            // chooses between a full upgrade and the product customizations.
            int customizationsCompleted = getCustomizationsCompleted(mContext);
            boolean completeUpgrade = false;
            if (customizationsCompleted == 0) {
                completeUpgrade = isUpgrade(mContext, mUpgradeCustomizations);
                if (completeUpgrade) {
                    //Upgrade all!
                    mCustomizations.addAll(mUpgradeCustomizations);
                } else {
                    //Do the product customization instead
                    mCustomizations.addAll(mProductCustomizations);
                }
            } else {
                // A nonzero mask with the upgrade bit means an earlier upgrade run started;
                // without the bit it means product customizations were partly or fully done.
                completeUpgrade = isUpgradeFlag(customizationsCompleted);
                //We are in the middle of an upgrade
                if (completeUpgrade) {
                    //Check if there are any Customizations in mUpgradeCustomizations left to run
                    boolean upgradeIncomplete = false;
                    // Every upgrade customization must be recorded as done; one missing entry
                    // makes the whole upgrade count as incomplete.
                    for (Customization cust : mUpgradeCustomizations) {
                        if (!isCustomizationCompleted(mContext, cust)) {
                            upgradeIncomplete = true;
                        }
                    }

                    //All upgrades not run, perform product customization instead
                    if (upgradeIncomplete) {
                        //Reset all customization!
                        resetCustomizationBitmask(mContext);
                        //Do product customization instead
                        mCustomizations.addAll(mProductCustomizations);
                        // Make the runner store the upgrade bit as cleared, since product
                        // customizations run now.
                        completeUpgrade = false;
                    }
                } else {
                    //So we are not in upgrading state and not everything is done!
                    //Run the diff!
                    for (Customization cust : mProductCustomizations) {
                        boolean isCustDone = isCustomizationCompleted(mContext, cust);
                        if (!isCustDone) {
                            mCustomizations.add(cust);
                        }
                    }
                }
            }
            //Start the process with the constructed customization list
            //First check if there are anything to do
            Log.d(LOG_TAG, "CheckCustomizationDone:" + customizationsCompleted + " && "
                    + completeUpgrade + " && " + mCustomizations.isEmpty());
            // When nothing is left to run, listeners still get a success callback with
            // isProductCustomized false, so they never wait forever.
            if (mCustomizations.isEmpty()) {
                //To notify listeners
                notifyListenersComplete(true, false);
            } else {
                //We can start!
                CustomizationRunner custRunner = new CustomizationRunner(mContext, completeUpgrade,
                        mCustomizations);
                notifyListenersStarting(completeUpgrade);
                // The runner starts only once packages are loaded, and runs on the background
                // handler.
                mPackageHandler.addOnPackagesLoadedListener(custRunner, mBackgroundHandler);
            }
        }

        private boolean isUpgrade(Context context, List<Customization> upgradables) {
            int upgradeCount = 0;
            for (Customization cust : upgradables) {
                boolean isUpgradable = cust.isUpgradable();
                if (isUpgradable) {
                    upgradeCount++;
                }
            }
            // Upgrade only when every customization is upgradable; an empty list or a partial set
            // falls back to product customization.
            boolean completeUpgrade = upgradeCount > 0 && upgradeCount == upgradables.size();
            if (!completeUpgrade && (upgradeCount > 0)) {
                Log.w(LOG_TAG, "Incomplete upgrade, fallback to product customization");
            }
            return completeUpgrade;
        }
    }

    /**
     * This helper class is kicked off after the packages are loaded to perform the actual
     * customization.
     */
    public class CustomizationRunner implements PackageHandler.OnPackagesLoadedListener {
        private Context mContext;
        private boolean mIsUpgrade;
        private ArrayList<Customization> mDoCustomizations;

        /**
         * Constructor.
         *
         * @param context Context to use.
         * @param isUpgrade True if this is an upgrade run.
         * @param customizationList list with all the customizations to execute.
         */
        public CustomizationRunner(Context context, boolean isUpgrade,
                ArrayList<Customization> customizationList) {
            mContext = context;
            mIsUpgrade = isUpgrade;
            // This is the shared mCustomizations list, not a copy, so finalizeCustomization later
            // works on the same entries.
            mDoCustomizations = customizationList;
        }

        @Override
        public void onPackagesLoaded() {
            boolean customized = true;
            Log.d(LOG_TAG, "onPackagesLoaded");
            try {
                // Record the upgrade or product state before any work, so an interrupted run can
                // be recognised when the process next starts.
                setUpgradeFlag(mContext, mIsUpgrade);
                for (Customization c : mDoCustomizations) {
                    c.preCustomization();
                }
                for (Customization c : mDoCustomizations) {
                    c.clearData();
                    // A failed apply is only logged; the customization is still stored and marked
                    // complete, so it will not be retried.
                    if (!c.applyCustomization()) {
                        Log.e(LOG_TAG, "Couldn't customize " + c.getName());
                    }
                    c.storeData();
                    // Each customization's bit is written as soon as it finishes, so after a crash
                    // only the unfinished ones are treated as pending.
                    setCustomizationComplete(mContext, true, c);
                }
                for (Customization c : mDoCustomizations) {
                    c.postCustomization();
                }
            } catch (Throwable e) {
                // Any throwable, including errors, ends the run and is reported to listeners as a
                // failure instead of propagating.
                customized = false;
                Log.e(LOG_TAG, "Couldn't execute customization for customization " + e.toString());
            } finally {
                // Listeners are always notified, whether the run succeeded or failed; on success
                // both flags are true.
                notifyListenersComplete(customized, customized);
            }
        }
    }
}
