package com.velnenor.home;

import android.content.Intent;

/**
 * Handles intent and provides method for intent requests.
 */
public interface IntentHandler {

    /**
     * The highest possible value of requestCode that should be passed when
     * calling {@link #launchActivityForResult(Intent, int, String)}.
     */
    int MAX_STATIC_ID = 100;

    /**
     * Generates a unique number for the requestCode.
     * @return A number where to the caller should provide an activity result
     *         listener.
     * @see #addActivityResultListener(int, ActivityResultHandler.ActivityResultListener)
     */
    int generateUniqueRequestCode();

    /**
     * Calls for startActivityForResult with an receiving id.
     * @param intent Intent which should start activity with result.
     * @param requestCode Id in order to be separate from others.
     * @param crashMessage An optional message to show if the application
     *            cannot be launched.
     */
    void launchActivityForResult(Intent intent, int requestCode, String crashMessage);

    /**
     * Adds listener for a specific request code.
     * @param requestCode Id for listening on in order to get correct result
     *            handler.
     * @param listener Listener which will be called when activity result is
     *            received for the request code.
     */
    void addActivityResultListener(int requestCode, ActivityResultHandler.ActivityResultListener listener);

    /**
     * Check if a request to launch an activity has not been completed
     * @return is there a pending onActivityResult
     */
    boolean isRequestPending();
}
