package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the EasyTracker of the Google Analytics SDK v2 for Android, which is not on
 * Maven Central. It lets the app's tracking code run and sends nothing: session starts and
 * stops are not reported anywhere.
 */
public class EasyTracker {

    private static final EasyTracker sInstance = new EasyTracker();

    private static final Tracker sTracker = new Tracker();

    private EasyTracker() {
    }

    /**
     * @return The one EasyTracker of the process.
     */
    public static EasyTracker getInstance() {
        return sInstance;
    }

    /**
     * @return The tracker that events are sent through.
     */
    public static Tracker getTracker() {
        return sTracker;
    }

    /**
     * Sets the context the tracker reads its settings from. The stand-in has none to read.
     * @param context The context.
     */
    public void setContext(Context context) {
    }

    /**
     * Marks the start of an activity's session. Nothing is sent.
     * @param activity The activity.
     */
    public void activityStart(Activity activity) {
    }

    /**
     * Marks the end of an activity's session. Nothing is sent.
     * @param activity The activity.
     */
    public void activityStop(Activity activity) {
    }
}
