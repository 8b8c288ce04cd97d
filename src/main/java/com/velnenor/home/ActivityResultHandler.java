package com.velnenor.home;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Keeps track of Activity results.
 * A user can add listeners listening on a specific request code.
 * Request codes from 100 and up are dynamic. When a listener for a dynamic
 * request code is notified of a result it is removed from the list of listeners.
 */
public class ActivityResultHandler {

    /** Listeners keyed by request code */
    private SparseArray<ActivityResultListener> mListeners = new SparseArray<ActivityResultListener>();

    /** The start number for dynamic result codes */
    private final int mDynamicStartRequestCode = 100;

    /**
     * A registered listener of the ActivityResultHandler can be notified
     * of the result of an activity started via startActivityForResult().
     */
    public interface ActivityResultListener {
        /**
         * Called when an activity you launched exits, giving you the requestCode
         * you started it with, the resultCode it returned, and any additional
         * data from it.
         *
         * @param requestCode The integer request code originally supplied to
         *                    startActivityForResult(), allowing you to identify who this
         *                    result came from.
         * @param resultCode The integer result code returned by the child activity
         *                            through its setResult().
         * @param data An Intent, which can return result data to the caller
         *               (various data can be attached to Intent "extras").
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Adds a listener to the ActivityResultHandler.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param listener The listener to be notified
     */
    public void addListener(int requestCode, ActivityResultListener listener) {
        // There is one listener per request code. Adding to a code that is already used replaces
        // the earlier listener.
        mListeners.put(requestCode, listener);
    }

    /**
     * Removes a listener from the ActivityResultHandler.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     */
    public void removeListener(int requestCode) {
        mListeners.remove(requestCode);
    }

    /**
     * Removes all listener objects.
     */
    public void removeAllListeners() {
        mListeners.clear();
    }

    /**
     * Method to inform the ActivityResultHandler about a new activity result.
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                            through its setResult().
     * @param data An Intent, which can return result data to the caller
     *               (various data can be attached to Intent "extras").
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no registered listener is dropped without any notice.
        ActivityResultListener listener = mListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
            // Dynamic codes are one-shot. The entry is removed after the callback, so a listener
            // that re-registers the same code during the callback is also removed.
            if (requestCode >= mDynamicStartRequestCode) {
                mListeners.delete(requestCode);
            }
        }
    }
}
