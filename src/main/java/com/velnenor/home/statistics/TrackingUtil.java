/*
 * Static wrapper around the EasyTracker analytics API that keeps class-wide state and synchronizes
 * every method on the class. setContext must run first: it caches the app version name and sample
 * rate, hands the context to EasyTracker and builds the GaHelper. startSession then starts
 * activity tracking, fills the four custom dimensions and opens the gate that lets sendEvent
 * through. stopSession closes that gate, so events sent outside a session are dropped rather than
 * queued.
 */
package com.velnenor.home.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.quadania.launcher.R;
import com.velnenor.gahelper.GaHelper;
import com.velnenor.home.apptray.AppTrayPreferenceManager;

public class TrackingUtil {

    public static final String SORT_MODE = "SortMode";

    public static final String ACTIVE_USER = "ActiveUser";

    public static final String APPLICATION_UNINSTALLED = "ApplicationUninstalled";

    public static final String WIDGET_ADDED = "WidgetAdded";

    public static final String WIDGET_REMOVED = "WidgetRemoved";

    private static Context sContext;

    private static GaHelper sGaHelper;

    private static String sVersionName;

    /**
     * Custom dimension slots filled by startSession: 1 sample rate, 2 device model, 3 build
     * display string, 4 current app tray sort mode.
     */
    private static final int CUSTOM_DIMENSION_SAMPLE_RATE_INDEX = 1;

    private static final int CUSTOM_DIMENSION_MODEL_INDEX = 2;

    private static final int CUSTOM_DIMENSION_BUILD_INDEX = 3;

    private static final int CUSTOM_DIMENSION_SORT_MODE_INDEX = 4;

    /**
     * Set only together with the version name, so it stays null if the package lookup throws
     * before this assignment is reached.
     */
    private static String sSampleRate;

    private static boolean sIsStarted = false;

    public static synchronized void setContext(Context context) {
        // The lookup runs once, because a failure stores "unknown", which is non-null, so later
        // calls do not retry it.
        if (sVersionName == null) {
            try {
                PackageInfo pi = context
                        .getPackageManager().getPackageInfo(context.getPackageName(), 0);
                sVersionName = pi.versionName;
                sSampleRate = context.getResources().getString(R.string.ga_sampleFrequency);
            } catch (PackageManager.NameNotFoundException e) {
                sVersionName = "unknown";
            }
        }

        sContext = context;
        EasyTracker.getInstance().setContext(context);

        // GaHelper is built only once, but the enabled setting is re-read on every call so it
        // follows the current preference.
        if (sGaHelper == null) {
            sGaHelper = new GaHelper(context);
            sGaHelper.enableDetailedExceptionTrackingEasyTracker();
        }
        sGaHelper.readAndSetGaEnabled();
    }

    public static synchronized void sendEvent(String category, String action, String label,
            long value) {
        if (sIsStarted) {
            EasyTracker.getTracker().sendEvent(category, action, label, value);
        }
    }

    public static synchronized void sendEvent(String action, String label, long value) {
        // Uses the version name as the event category, so events group by app version; the
        // category is null if setContext never ran.
        sendEvent(sVersionName, action, label, value);
    }

    public static synchronized void startSession(Activity activity) {
        Tracker tracker = EasyTracker.getTracker();
        EasyTracker.getInstance().activityStart(activity);
        tracker.setCustomDimension(CUSTOM_DIMENSION_SAMPLE_RATE_INDEX, sSampleRate);
        tracker.setCustomDimension(CUSTOM_DIMENSION_MODEL_INDEX, Build.MODEL);
        tracker.setCustomDimension(CUSTOM_DIMENSION_BUILD_INDEX, Build.DISPLAY);
        tracker.setCustomDimension(CUSTOM_DIMENSION_SORT_MODE_INDEX,
                AppTrayPreferenceManager.readSortOrderSync(sContext).getString());

        // sGaHelper is null until setContext has run, so this line throws if a session starts
        // first.
        sGaHelper.readAndSetGaEnabled();
        sIsStarted = true;
    }

    public static synchronized void stopSession(Activity activity) {
        EasyTracker.getInstance().activityStop(activity);
        sIsStarted = false;
    }

}
