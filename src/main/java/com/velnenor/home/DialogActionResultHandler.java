package com.velnenor.home;

import android.os.Bundle;
import android.util.SparseArray;

/**
 * Keeps track of dialog actions. A user can add one listener per action code; a dialog button
 * that reports an action code reaches the listener of that code only.
 * {@link ActivityResultHandler} is the same for activity results.
 */
public class DialogActionResultHandler {

    /** Listeners keyed by action code */
    private SparseArray<DialogActionListener> mListeners = new SparseArray<DialogActionListener>();

    /**
     * A registered listener is notified when a dialog reports a button for its action code.
     */
    public interface DialogActionListener {
        /**
         * Called when a dialog button was clicked.
         *
         * @param dialogActionCode The action code the dialog was shown with.
         * @param data The values the dialog hands back, may be null.
         */
        void onDialogActionPerformed(int dialogActionCode, Bundle data);
    }

    /**
     * Adds a listener. Adding to a code that is already used replaces the earlier listener.
     *
     * @param actionCode The action code to listen on.
     * @param listener The listener to be notified
     */
    public void addListener(int actionCode, DialogActionListener listener) {
        // SparseArray.put replaces an earlier listener for the same code.
        mListeners.put(actionCode, listener);
    }

    /**
     * Removes the listener of an action code.
     *
     * @param actionCode The action code the listener was added for.
     */
    public void removeListener(int actionCode) {
        // Removing a code that has no listener does nothing.
        mListeners.remove(actionCode);
    }

    /**
     * Removes all listener objects.
     */
    public void removeAllListeners() {
        // Until listeners are added again, every dialog action is dropped.
        mListeners.clear();
    }

    /**
     * Hands a dialog action to the listener of its action code. An action with no registered
     * listener is dropped.
     *
     * @param actionCode The action code the dialog was shown with.
     * @param data The values the dialog hands back.
     */
    void handleDialogAction(int actionCode, Bundle data) {
        // Package-private, so only classes in this package dispatch. get returns null for a code
        // without a listener.
        DialogActionListener listener = mListeners.get(actionCode);
        if (listener != null) {
            // The code is passed on, so one listener added for several codes can tell them apart.
            listener.onDialogActionPerformed(actionCode, data);
        }
    }
}
