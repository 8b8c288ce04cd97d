package com.velnenor.gahelper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Helps the app with Google Analytics: it applies the user's choice whether the app is tracked
 * and reports uncaught exceptions with their stack trace through the EasyTracker.
 */
public class GaHelper {

    /** Key of the default shared preference that holds whether tracking is enabled. */
    public static final String KEY_GA_ENABLED = "ga_enabled";

    private final Context mContext;

    /**
     * @param context The context to read the settings with.
     */
    public GaHelper(Context context) {
        // The application context, so the helper never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Makes uncaught exceptions reach the tracker with the thread and the whole exception, before
     * the handler that was set before takes them.
     */
    public void enableDetailedExceptionTrackingEasyTracker() {
        // The earlier handler is kept so that it still runs after the report.
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Sent first, because the next handler may end the process. The true flag marks
                // the exception as fatal.
                EasyTracker.getTracker().sendException(thread.getName(), ex, true);
                // Null when no default handler was set; the exception then stops here.
                if (next != null) {
                    next.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Reads whether tracking is enabled (it is unless the user turned it off) and turns the
     * tracking of the app on or off to match.
     */
    public void readAndSetGaEnabled() {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(KEY_GA_ENABLED, true);
        // Opt-out is the inverse of enabled.
        GoogleAnalytics.getInstance(mContext).setAppOptOut(!enabled);
    }
}
