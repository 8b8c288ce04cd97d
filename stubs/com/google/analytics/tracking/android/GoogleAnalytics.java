package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the GoogleAnalytics class of the Google Analytics SDK v2 for Android, which is
 * not on Maven Central. The stand-in sends nothing, so an opt-out has nothing to turn off.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    /**
     * @param context A context.
     * @return The one GoogleAnalytics of the process.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Turns all tracking of the app off or on.
     * @param optOut true to turn tracking off.
     */
    public void setAppOptOut(boolean optOut) {
    }
}
